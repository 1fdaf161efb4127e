/*
 * Creates views during layout inflation. Factory methods return Compat widget subclasses.
 * createViewByName loads a View class by name, optionally with a package prefix, and builds it
 * through its (Context, AttributeSet) constructor. Constructors are cached by name in a static
 * map. Attribute arrays and common widget package prefixes are public for callers.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alrerex.app.R;

import java.lang.reflect.Constructor;

public class ViewInflater {
    public static final Class[] constructorSignature = {Context.class, AttributeSet.class};
    /**
     * Keyed by the bare name without its prefix. If "Button" first resolves with
     * "android.widget.", a later call with "android.view." reuses that cached constructor.
     */
    public static final SimpleMap constructorCache = new SimpleMap();
    public static final int[] onClickAttrs = {android.R.attr.onClick};
    public static final int[] accessibilityHeadingAttrs = {android.R.attr.accessibilityHeading};
    public static final int[] paneTitleAttrs = {android.R.attr.accessibilityPaneTitle};
    public static final int[] screenReaderFocusableAttrs = {android.R.attr.screenReaderFocusable};
    public static final String[] widgetPrefixes = {"android.widget.", "android.view.", "android.webkit."};
    /**
     * createViewByName passes this array to the constructor, so callers fill slot 0 with the
     * context and slot 1 with the attributes first; the context argument itself only supplies the
     * class loader.
     */
    public final Object[] constructorArgs = new Object[2];

    public CompatAutoCompleteTextView createAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        return new CompatAutoCompleteTextView(context, attributeSet);
    }

    public CompatButton createButton(Context context, AttributeSet attributeSet) {
        // Passes buttonStyle as the default style attribute; the other factories use two-argument
        // constructors.
        return new CompatButton(context, attributeSet, R.attr.buttonStyle);
    }

    public CompatCheckBox createCheckBox(Context context, AttributeSet attributeSet) {
        return new CompatCheckBox(context, attributeSet);
    }

    public CompatRadioButton createRadioButton(Context context, AttributeSet attributeSet) {
        return new CompatRadioButton(context, attributeSet);
    }

    public CompatTextView createTextView(Context context, AttributeSet attributeSet) {
        return new CompatTextView(context, attributeSet);
    }

    public final View createViewByName(Context context, String name, String prefix) {
        SimpleMap simpleMap = constructorCache;
        Constructor constructor = (Constructor) simpleMap.getOrDefault(name, null);
        try {
            if (constructor == null) {
                // initialize=false loads the class without running its static initializers yet;
                // asSubclass throws for a class that is not a View.
                constructor = Class.forName(prefix != null ? prefix.concat(name) : name, false, context.getClassLoader()).asSubclass(View.class).getConstructor(constructorSignature);
                simpleMap.put(name, constructor);
            }
            constructor.setAccessible(true);
            return (View) constructor.newInstance(this.constructorArgs);
        } catch (Exception unused) {
            return null;
        }
    }
}
