/*
 * Builds and updates the drawables behind a MaterialCardView: a background shape, a border shape,
 * and a lazily built layer holding the ripple, the border and the checked icon. The constructor
 * takes the corner radius from the card attributes, applies the result through setShapeModel, and
 * resolves the check-animation interpolator and durations from the theme. setShapeModel pushes
 * shapeModel to each existing shape drawable, and getMaxEdgeInset combines its corner treatments
 * with the background's corner sizes. That inset feeds createInsetDrawable, updateContentPadding
 * and updateLayerInset under compat padding. buildContentLayer must run before updateLayerInset or
 * a checked-icon swap has any effect.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.alrerex.app.R;
import com.google.android.material.card.MaterialCardView;

/** Implementation layer for {@link com.google.android.material.card.MaterialCardView}. */
public final class MaterialCardHelper {

    /**
     * About 0.7071. 1 - COS_45_DEGREES ≈ 0.2929 is the distance, as a fraction of radius, between
     * a rounded corner's 45-degree point and the card edges.
     */
    public static final double COS_45_DEGREES = Math.cos(Math.toRadians(45.0));
    /**
     * An empty ColorDrawable on API 28 and lower, null on later versions.
     */
    public static final ColorDrawable TRANSPARENT =
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? new ColorDrawable() : null;
    public final MaterialCardView cardView;
    /**
     * Requested content padding; updateContentPadding adds the computed inset to each side.
     */
    public final Rect contentPadding = new Rect();
    public boolean frozen;
    /**
     * When true, updateBackground leaves the card's background alone and replaces only the
     * foreground.
     */
    public boolean backgroundSet = false;
    public ShapeModel shapeModel;
    public Drawable foreground;
    public Drawable checkedIcon;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    public ColorStateList checkedIconTint;
    public LayerDrawable contentLayer;
    /**
     * Ripple mask; null until buildContentLayer creates it.
     */
    public MaterialShapeDrawable rippleShape;
    /** The {@link MaterialShapeDrawable} that serves as the main background. */
    public final MaterialShapeDrawable backgroundShape;
    public final MaterialShapeDrawable borderShape;
    /** The {@link RippleDrawable} that serves as the content background. Can be null. */
    public RippleDrawable rippleDrawable;
    public int cornerInset;
    /** Inset for the checked layer drawable. */
    public int insetStart;
    public int insetEnd;
    /** Gravity of {@link #checkedIcon} on the card. */
    public int gravity;
    public final Interpolator motionInterpolator;
    /**
     * At most one check animator exists; animateCheckedIcon cancels a running one before starting
     * another.
     */
    public ValueAnimator checkAnimator = null;
    public final int durationIn;
    public final int durationOut;
    /**
     * Runs from 0 (icon alpha 0) to 1 (alpha 255) and is kept, so an interrupted animation resumes
     * from where it stopped.
     */
    public float checkAnimationProgress = 0f;

    /**
     * Creates the helper for the given card and its attributes.
     */
    public MaterialCardHelper(MaterialCardView card, AttributeSet attrs) {
        this.cardView = card;

        backgroundShape =
                new MaterialShapeDrawable(
                        ShapeModel.builder(card.getContext(), attrs, R.attr.materialCardViewStyle, R.style.Widget_MaterialComponents_CardView)
                                .build());
        // Initializing Elevation overlay
        backgroundShape.initializeElevationOverlay(card.getContext());
        backgroundShape.initializePaints();
        // The built shape is copied into a builder so that a CardView corner radius, when present,
        // can override all four corner sizes.
        ShapeAppearanceBuilder shapeAppearanceBuilder = backgroundShape.state.shapeModel.toBuilder();
        TypedArray a = card.getContext().obtainStyledAttributes(attrs, StyleableAttrs.CARD_VIEW, R.attr.materialCardViewStyle, R.style.CardView);
        // Index 3 holds the card's corner radius
        if (a.hasValue(3)) {
            float cornerRadius = a.getDimension(3, 0);
            shapeAppearanceBuilder.topLeftCornerSize = new FixedCornerSize(cornerRadius);
            shapeAppearanceBuilder.topRightCornerSize = new FixedCornerSize(cornerRadius);
            shapeAppearanceBuilder.bottomRightCornerSize = new FixedCornerSize(cornerRadius);
            shapeAppearanceBuilder.bottomLeftCornerSize = new FixedCornerSize(cornerRadius);
        }
        // The border starts as a square-cornered rectangle; setShapeModel below gives it the
        // card's shape at once.
        ShapeModel borderModel = new ShapeModel();
        borderModel.topLeftCorner = new RoundedCornerTreatment();
        borderModel.topRightCorner = new RoundedCornerTreatment();
        borderModel.bottomRightCorner = new RoundedCornerTreatment();
        borderModel.bottomLeftCorner = new RoundedCornerTreatment();
        borderModel.topLeftCornerSize = new FixedCornerSize(0.0F);
        borderModel.topRightCornerSize = new FixedCornerSize(0.0F);
        borderModel.bottomRightCornerSize = new FixedCornerSize(0.0F);
        borderModel.bottomLeftCornerSize = new FixedCornerSize(0.0F);
        borderModel.topEdge = new StraightEdge();
        borderModel.rightEdge = new StraightEdge();
        borderModel.bottomEdge = new StraightEdge();
        borderModel.leftEdge = new StraightEdge();
        borderShape = new MaterialShapeDrawable(borderModel);
        // Runs after borderShape is assigned so the border receives the shape too; rippleShape is
        // still null here.
        setShapeModel(shapeAppearanceBuilder.build());

        Context context = card.getContext();
        // Linear stays in place when the theme doesn't resolve motionEasingLinearInterpolator.
        Interpolator interpolator = MotionInterpolators.LINEAR;
        TypedValue easingValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.motionEasingLinearInterpolator, easingValue, true)) {
            if (easingValue.type != TypedValue.TYPE_STRING) {
                Errors.fail("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
                throw null;
            }
            String easing = String.valueOf(easingValue.string);
            if (!EmojiLoader.isEasingType(easing, "cubic-bezier") && !EmojiLoader.isEasingType(easing, "path")) {
                // A string in neither format is loaded as an interpolator resource through
                // resourceId.
                interpolator = AnimationUtils.loadInterpolator(context, easingValue.resourceId);
            } else if (EmojiLoader.isEasingType(easing, "cubic-bezier")) {
                // 13 and 5 are the lengths of "cubic-bezier(" and "path(", and the last character
                // is dropped. So "cubic-bezier(0.4,0,0.2,1)" yields "0.4,0,0.2,1", which has four
                // control points.
                String[] controlPoints = easing.substring(13, easing.length() - 1).split(",");
                if (controlPoints.length != 4) {
                    throw new IllegalArgumentException(
                            "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: "
                                    + controlPoints.length);
                }
                interpolator = InterpolatorFactory.cubicBezier(
                        EmojiLoader.controlPoint(controlPoints, 0),
                        EmojiLoader.controlPoint(controlPoints, 1),
                        EmojiLoader.controlPoint(controlPoints, 2),
                        EmojiLoader.controlPoint(controlPoints, 3));
            } else {
                if (!EmojiLoader.isEasingType(easing, "path")) {
                    Errors.fail("Invalid motion easing type: ".concat(easing));
                    throw null;
                }
                interpolator = InterpolatorFactory.fromPath(
                        EmojiLoader.createPathFromData(easing.substring(5, easing.length() - 1)));
            }
        }
        motionInterpolator = interpolator;

        // Falls back to 300 ms when the theme defines no duration.
        TypedValue durationInValue = EmojiLoader.resolveAttribute(card.getContext(), R.attr.motionDurationShort2);
        // Only a TYPE_INT_DEC value is taken as the duration; a value of any other type also falls
        // back.
        durationIn =
                durationInValue != null && durationInValue.type == TypedValue.TYPE_INT_DEC ? durationInValue.data : 300;
        TypedValue durationOutValue = EmojiLoader.resolveAttribute(card.getContext(), R.attr.motionDurationShort1);
        durationOut =
                durationOutValue != null && durationOutValue.type == TypedValue.TYPE_INT_DEC ? durationOutValue.data : 300;

        // Recycled only at the end; the corner radius is its only read.
        a.recycle();
    }

    /**
     * Inset a corner adds to the edges. A rounded corner of radius 10 gives about 2.93, a cut
     * corner of size 10 gives half, 5, and any other treatment gives 0.
     */
    public static float edgeShadowInset(EmojiLoader cornerTreatment, float cornerRadius) {
        if (cornerTreatment instanceof RoundedCornerTreatment) {
            return (float) ((1 - COS_45_DEGREES) * cornerRadius);
        } else if (cornerTreatment instanceof CutCornerTreatment) {
            return cornerRadius / 2;
        }
        return 0f;
    }

    /**
     * True only when corner overlap prevention and compat padding are both on and the background
     * is a round rectangle.
     */
    public final boolean shouldAddCompatPadding() {
        return cardView.getPreventCornerOverlap()
                && backgroundShape.isRoundRect()
                && cardView.getUseCompatPadding();
    }

    /**
     * Maximum inset on any edge, taken from the corner treatments of the shape model and the
     * resolved corner sizes of the background.
     */
    public final float getMaxEdgeInset() {
        // Corner treatments come from this.shapeModel, but sizes are resolved against the
        // background's current bounds, so the result can change when those bounds change.
        return Math.max(
                Math.max(
                        edgeShadowInset(
                                shapeModel.topLeftCorner,
                                backgroundShape.state.shapeModel.topLeftCornerSize.getCornerSize(backgroundShape.getBoundsAsRectF())),
                        edgeShadowInset(
                                shapeModel.topRightCorner,
                                backgroundShape.state.shapeModel.topRightCornerSize.getCornerSize(backgroundShape.getBoundsAsRectF()))),
                Math.max(
                        edgeShadowInset(
                                shapeModel.bottomRightCorner,
                                backgroundShape.state.shapeModel.bottomRightCornerSize.getCornerSize(backgroundShape.getBoundsAsRectF())),
                        edgeShadowInset(
                                shapeModel.bottomLeftCorner,
                                backgroundShape.state.shapeModel.bottomLeftCornerSize.getCornerSize(backgroundShape.getBoundsAsRectF()))));
    }

    public final void updateBackground() {
        if (!backgroundSet) {
            // Background and foreground are wrapped by the same inset logic, so both layers stay
            // aligned.
            cardView.setBackgroundInternal(createInsetDrawable(backgroundShape));
        }
        cardView.setForeground(createInsetDrawable(foreground));
    }

    public final LayerDrawable buildContentLayer() {
        // Built once and reused; the ripple has no content and masks with rippleShape, so it
        // follows the card shape.
        if (rippleDrawable == null) {
            rippleShape = new MaterialShapeDrawable(shapeModel);
            rippleDrawable =
                    new RippleDrawable(rippleColor, /* content= */ null, rippleShape);
        }
        if (contentLayer == null) {
            // The checked icon is layer index 2 and carries the checked-layer id used by
            // setCheckedIcon and updateLayerInset.
            contentLayer = new LayerDrawable(new Drawable[]{rippleDrawable, borderShape, checkedIcon});
            contentLayer.setId(2, R.id.mtrl_card_checked_layer_id);
        }
        return contentLayer;
    }

    public final CardInsetDrawable createInsetDrawable(Drawable drawable) {
        int dx;
        int dy;
        // With compat padding the vertical inset is 1.5 × max elevation and the horizontal inset 1
        // ×, each plus the edge inset when shouldAddCompatPadding holds, then rounded up.
        // Elevation 4 with an edge inset of 2.93 gives dy = 9 and dx = 7.
        if (cardView.getUseCompatPadding()) {
            float cardElevation = cardView.getMaxCardElevation() * 1.5F;
            if (shouldAddCompatPadding()) {
                cardElevation += getMaxEdgeInset();
            }
            dy = (int) Math.ceil(cardElevation);
            float cardBackgroundElevation = cardView.getMaxCardElevation();
            if (shouldAddCompatPadding()) {
                cardBackgroundElevation += getMaxEdgeInset();
            }
            dx = (int) Math.ceil(cardBackgroundElevation);
        } else {
            dx = 0;
            dy = 0;
        }
        // Passed as dx, dy, dx, dy.
        return new CardInsetDrawable(drawable, dx, dy, dx, dy);
    }

    public final void updateContentPadding() {
        // The edge inset is added for a non-round-rect shape under overlap prevention, or when
        // shouldAddCompatPadding holds. (1 - cos 45°) × card radius is subtracted when overlap
        // prevention and compat padding are both on. The difference is truncated, so 2.93 - 2.93
        // gives 0.
        int xPadding =
                (int) (((cardView.getPreventCornerOverlap() && !backgroundShape.isRoundRect())
                        || shouldAddCompatPadding() ? getMaxEdgeInset() : 0.0F)
                        - (cardView.getPreventCornerOverlap() && cardView.getUseCompatPadding()
                        ? (float) ((1 - COS_45_DEGREES) * cardView.getCardViewRadius()) : 0.0F));
        // The same amount goes onto all four sides of contentPadding and is stored into
        // cardView.c.
        cardView.c.set(contentPadding.left + xPadding, contentPadding.top + xPadding, contentPadding.right + xPadding, contentPadding.bottom + xPadding);
        Dhikr dh = cardView.e;
        // This local cardView shadows the field; from here on it is the CardView held by dh, not
        // the MaterialCardView.
        CardView cardView = (CardView) dh.card;
        if (cardView.getUseCompatPadding()) {
            ShadowDrawable shadowDrawable = (ShadowDrawable) dh.background;
            float maxShadowSize = shadowDrawable.maxShadowSize;
            float radius = shadowDrawable.cornerRadius;
            // The shadow drawable's maximum shadow size and corner radius give the padding,
            // rounded up; without compat padding, it is zeroed.
            int hPadding = (int) Math.ceil(ShadowMath.horizontalInset(maxShadowSize, radius, cardView.getPreventCornerOverlap()));
            int vPadding = (int) Math.ceil(ShadowMath.verticalInset(maxShadowSize, radius, cardView.getPreventCornerOverlap()));
            dh.setPadding(hPadding, vPadding, hPadding, vPadding);
        } else {
            dh.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Insets the checked icon layer according to its gravity, the compat padding and the layout
     * direction of the card.
     */
    public final void updateLayerInset(int width, int height) {
        // No-op until buildContentLayer has created the layer.
        if (contentLayer != null) {
            int verticalCornerShift = 0;
            int cornerShift = 0;
            if (cardView.getUseCompatPadding()) {
                // Both shifts are twice the compat inset: 1.5 × max elevation vertically, 1 ×
                // horizontally, each plus the edge inset when shouldAddCompatPadding holds.
                verticalCornerShift =
                        (int) Math.ceil((cardView.getMaxCardElevation() * 1.5F + (shouldAddCompatPadding() ? getMaxEdgeInset() : 0.0F)) * 2.0F);
                cornerShift =
                        (int) Math.ceil((cardView.getMaxCardElevation() + (shouldAddCompatPadding() ? getMaxEdgeInset() : 0.0F)) * 2.0F);
            }

            boolean isCheckedIconAtEnd = (gravity & Gravity.END) == Gravity.END;
            boolean isCheckedIconAtBottom = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
            // Top-end gravity with width 100, height 80, insetStart 8, insetEnd 24 and no compat
            // padding gives left 68, right 8, top 8 and bottom 48. That leaves a 24 by 24 box 8 px
            // from the top and end edges.
            int left = isCheckedIconAtEnd ? width - insetStart - insetEnd - cornerShift : insetStart;
            int bottom = isCheckedIconAtBottom ? insetStart : height - insetStart - insetEnd - verticalCornerShift;
            int right = isCheckedIconAtEnd ? insetStart : width - insetStart - insetEnd - cornerShift;
            int top = isCheckedIconAtBottom ? height - insetStart - insetEnd - verticalCornerShift : insetStart;

            // In right-to-left layout the horizontal insets swap, so an END icon lands on the
            // left.
            if (ViewDirection.getLayoutDirection(cardView) == View.LAYOUT_DIRECTION_RTL) {
                int tempLeft = left;
                left = right;
                right = tempLeft;
            }
            contentLayer.setLayerInset(2, left, top, right, bottom);
        }
    }

    public final void animateCheckedIcon(boolean isChecked, boolean animated) {
        if (checkedIcon != null) {
            if (animated) {
                // Duration scales with the distance left to travel. With 300 ms durations,
                // checking from progress 0.25 takes 225 ms and unchecking from 0.25 takes 75 ms.
                float newProgress = isChecked ? 1 : 0;
                float oldProgress =
                        isChecked ? (1 - checkAnimationProgress) : checkAnimationProgress;
                long duration =
                        (long) ((isChecked ? durationIn : durationOut) * oldProgress);

                // Cancelling leaves checkAnimationProgress at its last value, which becomes the
                // new start.
                if (checkAnimator != null) {
                    checkAnimator.cancel();
                    checkAnimator = null;
                }
                checkAnimator = ValueAnimator.ofFloat(checkAnimationProgress, newProgress);
                checkAnimator.addUpdateListener(
                        animation -> {
                            checkAnimationProgress = ((float) animation.getAnimatedValue());
                            checkedIcon.setAlpha((int)
                                    (255 * checkAnimationProgress));
                        });
                checkAnimator.setInterpolator(motionInterpolator);
                checkAnimator.setDuration(duration);
                checkAnimator.start();
            } else {
                // Without animation, alpha and progress jump straight to the end state.
                checkedIcon.setAlpha((isChecked ? 255 : 0));
                checkAnimationProgress = (isChecked ? 1f : 0f);
            }
        }
    }

    public final void setCheckedIcon(Drawable checkedIcon) {
        if (checkedIcon != null) {
            // mutate gives this drawable its own state, so tint and alpha changes don't reach
            // other drawables sharing it.
            this.checkedIcon = (EmojiLoader.wrapForTinting(checkedIcon)).mutate();
            DrawableTint.setTintList(this.checkedIcon, checkedIconTint);
            // Sets the new icon's alpha to match cardView.i without animating.
            animateCheckedIcon(cardView.i, false);
        } else {
            this.checkedIcon = TRANSPARENT;
        }
        // If the layer isn't built yet, buildContentLayer picks up this.checkedIcon later.
        if (contentLayer != null) {
            contentLayer.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, this.checkedIcon);
        }
    }

    /**
     * Applies the shape model to the card's shape drawables.
     */
    public final void setShapeModel(ShapeModel shapeModel) {
        this.shapeModel = shapeModel;

        // Update shape appearance model of all drawables
        backgroundShape.setShapeAppearanceModel(shapeModel);
        // A shape that isn't a round rectangle is flagged as needing compat padding.
        backgroundShape.requiresCompatPadding = !backgroundShape.isRoundRect();
        if (borderShape != null) {
            borderShape.setShapeAppearanceModel(shapeModel);
        }
        // rippleShape stays null until buildContentLayer runs.
        if (rippleShape != null) {
            rippleShape.setShapeAppearanceModel(shapeModel);
        }
    }
}
