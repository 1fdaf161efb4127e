/*
 * Wraps a list of locales behind a LocaleSource chosen by platform level, built from locale
 * objects or a comma-separated tag string; equality, hashing and text all delegate to that source.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;

public final class LocaleListWrapper {
    public static final LocaleListWrapper EMPTY = forLocales();
    public final LocaleSource impl;

    public LocaleListWrapper(LocaleSource source) {
        this.impl = source;
    }

    public static LocaleListWrapper forLanguageTags(String tags) {
        if (tags == null || tags.isEmpty()) {
            return EMPTY;
        }
        // Limit -1 keeps trailing empty parts, so "en," gives two parts and the empty one is still
        // passed to the parser.
        String[] parts = tags.split(",", -1);
        int size = parts.length;
        Locale[] locales = new Locale[size];
        for (int i = 0; i < size; i++) {
            locales[i] = LocaleTagParser.parse(parts[i]);
        }
        return forLocales(locales);
    }

    public static LocaleListWrapper forLocales(Locale... locales) {
        // API 24 and up get a platform-backed source, older levels an array-backed one; EMPTY is
        // this call with no locales.
        if (Build.VERSION.SDK_INT >= 24) {
            return new LocaleListWrapper(new PlatformLocaleSource(LocaleListFactory.create(locales)));
        }
        return new LocaleListWrapper(new ArrayLocaleSource(locales));
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof LocaleListWrapper) && this.impl.equals(((LocaleListWrapper) obj).impl);
    }

    @Override
    public final int hashCode() {
        return this.impl.hashCode();
    }

    @Override
    public final String toString() {
        return this.impl.toString();
    }
}
