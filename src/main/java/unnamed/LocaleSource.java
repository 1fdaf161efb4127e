/*
 * Indexed source of Locale objects, plus size, emptiness, tag and value accessors.
 */
package unnamed;

import java.util.Locale;

public interface LocaleSource {
    String getTag();

    Locale get(int position);

    Object getValue();

    boolean isEmpty();

    int size();
}
