/*
 * Keeps tint state for a view's background and applies it to the background drawable.
 * backgroundTint comes from a resource's tint list looked up through DrawableTintManager.
 * imageTint is set through the image-tint setters. tmpTint is scratch space for the view's own
 * compat background tint. Every setter ends with applyBackgroundTint, which applies the first
 * source that applies: the view's compat tint (under an SDK condition), then imageTint, then
 * backgroundTint. loadFromAttributes reads indices 0 (background resource), 1 (tint list) and 2
 * (tint mode) of Styleables.BACKGROUND_HELPER.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.WeakHashMap;

public final class ViewBackgroundHelper {

    public final View view;
    public final DrawableTintManager tintHelper;
    public TintState tmpTint;
    public TintState backgroundTint;
    public TintState imageTint;
    /**
     * -1 means no background resource is recorded. clearBackground resets it to -1.
     */
    public int backgroundResId;

    public ViewBackgroundHelper(View view) {
        backgroundResId = -1;
        this.view = view;
        this.tintHelper = DrawableTintManager.get();
    }

    public final void applyBackgroundTint() {
        View view = this.view;
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            int i = Build.VERSION.SDK_INT;
            // Above API 21 this branch runs only when backgroundTint is set. At exactly 21 it
            // always runs. Below 21 it never runs, so SDK 19 goes straight to imageTint.
            if (i > 21 ? backgroundTint != null : i == 21) {
                if (tmpTint == null) {
                    tmpTint = new TintState();
                }
                // The scratch state is reset on every call, so values from an earlier call never
                // carry over.
                TintState tint = tmpTint;
                tint.tintList = null;
                tint.hasTintList = false;
                tint.tintMode = null;
                tint.hasTintMode = false;
                WeakHashMap weakHashMap = ViewCompatHelper.REGISTRY;
                ColorStateList tintList = ViewTintCompat.getBackgroundTintList(view);
                if (tintList != null) {
                    tint.hasTintList = true;
                    tint.tintList = tintList;
                }
                PorterDuff.Mode tintMode = ViewTintCompat.getBackgroundTintMode(view);
                if (tintMode != null) {
                    tint.hasTintMode = true;
                    tint.tintMode = tintMode;
                }
                // If the view reports neither a tint list nor a mode, control falls through to
                // imageTint and then backgroundTint.
                if (tint.hasTintList || tint.hasTintMode) {
                    DrawableTinting.tint(drawable, tint, view.getDrawableState());
                    return;
                }
            }
            // imageTint outranks backgroundTint, and only one of the two is applied.
            if (imageTint != null) {
                DrawableTinting.tint(drawable, imageTint, view.getDrawableState());
                return;
            }
            if (backgroundTint != null) {
                DrawableTinting.tint(drawable, backgroundTint, view.getDrawableState());
            }
        }
    }


    public final ColorStateList getSupportBackgroundTintList() {
        // Reads imageTint, not backgroundTint. The result is null until an image tint has been
        // set.
        TintState tint = imageTint;
        return tint != null ? tint.tintList : null;
    }

    public final PorterDuff.Mode getSupportBackgroundTintMode() {
        TintState tint = imageTint;
        return tint != null ? tint.tintMode : null;
    }

    public final void loadFromAttributes(AttributeSet attributeSet, int i) {
        View view = this.view;
        Context context = view.getContext();
        int[] iArr = Styleables.BACKGROUND_HELPER;
        ChildTracker attrs = ChildTracker.obtain(context, attributeSet, iArr, i);
        TypedArray typedArray = (TypedArray) attrs.typedArray;
        View view1 = this.view;
        // Saves the attribute data for the view before any attribute values are read.
        ViewCompatHelper.saveAttributeData(view1, view1.getContext(), iArr, attributeSet, (TypedArray) attrs.typedArray, i);
        try {
            ColorStateList tintList;
            // The tint list for the resource id is looked up while holding the tintHelper lock. A
            // null list leaves backgroundTint unchanged. The setter applies the tint itself.
            if (typedArray.hasValue(0)) {
                backgroundResId = typedArray.getResourceId(0, -1);
                DrawableTintManager tintHelper = this.tintHelper;
                Context context2 = view.getContext();
                int resId = backgroundResId;
                synchronized (tintHelper) {
                    tintList = tintHelper.manager.getTintList(context2, resId);
                }
                if (tintList != null) {
                    setSupportBackgroundTintList(tintList);
                }
            }
            if (typedArray.hasValue(1)) {
                ViewTintCompat.setBackgroundTintList(view, attrs.getColorStateList(1));
                // Only on API 21, the background is set again if the view now reports a tint list
                // or mode, after syncing a stateful drawable's state.
                if (Build.VERSION.SDK_INT == 21) {
                    Drawable background = view.getBackground();
                    boolean z = true;
                    if (ViewTintCompat.getBackgroundTintList(view) == null && ViewTintCompat.getBackgroundTintMode(view) == null) {
                        z = false;
                    }
                    if (background != null && z) {
                        if (background.isStateful()) {
                            background.setState(view.getDrawableState());
                        }
                        ViewBackgroundCompat.setBackground(view, background);
                    }
                }
            }
            if (typedArray.hasValue(2)) {
                // Index 2 is read with -1 as its default and parsed by TintModes.parse with null
                // as the fallback.
                ViewTintCompat.setBackgroundTintMode(view, TintModes.parse(typedArray.getInt(2, -1), null));
                if (Build.VERSION.SDK_INT == 21) {
                    Drawable background2 = view.getBackground();
                    boolean z2 = true;
                    if (ViewTintCompat.getBackgroundTintList(view) == null && ViewTintCompat.getBackgroundTintMode(view) == null) {
                        z2 = false;
                    }
                    if (background2 != null && z2) {
                        if (background2.isStateful()) {
                            background2.setState(view.getDrawableState());
                        }
                        ViewBackgroundCompat.setBackground(view, background2);
                    }
                }
            }
        } finally {
            // Recycled in the finally block, so the typed array is released even if a read throws.
            attrs.recycle();
        }
    }

    public final void clearBackground() {
        backgroundResId = -1;
        // A null list removes backgroundTint. applyBackgroundTint also runs inside that setter, so
        // here it runs twice.
        setSupportBackgroundTintList(null);
        applyBackgroundTint();
    }

    public final void setBackgroundResource(int i) {
        ColorStateList tintList;
        backgroundResId = i;
        DrawableTintManager tintHelper = this.tintHelper;
        // With no tintHelper the list is null, which clears backgroundTint.
        if (tintHelper != null) {
            Context context = view.getContext();
            synchronized (tintHelper) {
                tintList = tintHelper.manager.getTintList(context, i);
            }
        } else {
            tintList = null;
        }
        setSupportBackgroundTintList(tintList);
        applyBackgroundTint();
    }

    public final void setSupportBackgroundTintList(ColorStateList colorStateList) {
        // A null list drops the whole state object, so applyBackgroundTint skips it. Above API 21,
        // that also turns off the view-tint branch.
        if (colorStateList != null) {
            if (backgroundTint == null) {
                backgroundTint = new TintState();
            }
            TintState tint = backgroundTint;
            tint.tintList = colorStateList;
            tint.hasTintList = true;
        } else {
            backgroundTint = null;
        }
        applyBackgroundTint();
    }

    public final void setSupportImageTintList(ColorStateList colorStateList) {
        if (imageTint == null) {
            imageTint = new TintState();
        }
        TintState tint = imageTint;
        // imageTint is never set back to null, so once created it always outranks backgroundTint.
        // A null list still marks hasTintList true.
        tint.tintList = colorStateList;
        tint.hasTintList = true;
        applyBackgroundTint();
    }

    public final void setSupportImageTintMode(PorterDuff.Mode mode) {
        if (imageTint == null) {
            imageTint = new TintState();
        }
        TintState tint = imageTint;
        // Sets only the mode. Any list already stored in imageTint is kept.
        tint.tintMode = mode;
        tint.hasTintMode = true;
        applyBackgroundTint();
    }
}
