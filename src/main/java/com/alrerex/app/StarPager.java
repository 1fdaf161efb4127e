/*
 * Lays out the filtered DialogItem rows as a paged grid of reusable item views and draws a page
 * indicator under them. Each page holds ten items in rows of three, two, three and two, with page
 * 0 at the right and later pages to its left. setRows and setFilter both go through populate,
 * which rebuilds the filtered list, binds the child views and resets to page 0. onMeasure sizes
 * the cells and caches the public shape path, region and shaders. Horizontal drags are claimed in
 * onInterceptTouchEvent, followed in onTouchEvent and snapped by goToPage, and computeScroll steps
 * its OverScroller.
 */
package com.alrerex.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdhanSettings;
import unnamed.DialogItem;
import unnamed.DrawableUtils;
import unnamed.EmojiLoader;
import unnamed.ItemListAdapter;
import unnamed.SelectionListener;
import unnamed.SheetDialogs;
import unnamed.ShapePathFactory;
import unnamed.StarPagerItemView;
import unnamed.PlaylistGem;
import unnamed.ViewInvalidator;
import unnamed.ViewUtils;

public class StarPager extends ViewGroup {
    public final Path shapePath = new Path();
    public final Region shapeRegion = new Region();
    public final Paint shapePaint;
    public final Paint strokePaint;
    public final Paint fillPaint;
    public final Paint textPaint;
    public final Paint dotPaint;
    public final RectF dotRect = new RectF();
    /**
     * Every row given to setRows, in order; populate filters it into filtered, and only filtered
     * drives binding and layout.
     */
    public final ArrayList<DialogItem> items = new ArrayList<DialogItem>();
    public final ArrayList<DialogItem> filtered = new ArrayList<DialogItem>();
    /**
     * Child views are created on demand and never removed, so after populate this list is at least
     * as long as filtered. Index i of both lists belongs together, and views past filtered.size()
     * are GONE.
     */
    public final ArrayList<StarPagerItemView> itemViews = new ArrayList<StarPagerItemView>();
    public final int bottomBarHeight;
    public final int accentColor;
    public final int containerColor;
    public final Drawable addIcon;
    public final Drawable checkIcon;
    public final float textScale;
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public final OverScroller scroller;
    public PlaylistGem gem;
    public SelectionListener listener;
    public String[] filterTerms = new String[0];
    /**
     * Cell edge length in pixels; it and the shadow margin, margins and spacing below are
     * recomputed on every onMeasure.
     */
    public float itemSize;
    public float shadowOffset;
    public float marginTop;
    public float marginStart;
    public float itemSpacing;
    /**
     * Item size the cached shape and shaders were built for; -1 never equals a measured size, so
     * the first measure always builds them.
     */
    public float lastSize = -1f;
    public LinearGradient highlightGradient;
    public RadialGradient dotGlow;
    /**
     * Compared with each item's position to mark at most one value as dark; it stays -1 until
     * setSelectedTag is called.
     */
    public int selectedTag = -1;
    public int pageCount = 1;
    /**
     * Page p's items sit (pageCount - 1 - p) widths from the left, so page 0 is shown when scrollX
     * is at its maximum.
     */
    public int currentPage = 0;
    public float downX;
    public float downY;
    public float lastX;
    public boolean dragging;
    public VelocityTracker velocityTracker;
    /**
     * Static, so once any pager changes page the swipe hint stays hidden on every pager for the
     * rest of the process.
     */
    public static boolean hintDismissed = false;

    public StarPager(Context context) {
        this(context, null);
    }

    public StarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context, ViewUtils.interpolator);

        bottomBarHeight = SheetDialogs.dpToPx(context, 34);
        accentColor = AdhanSettings.getColor(context, R.color.quran_end);
        containerColor = AdhanSettings.getColor(context, R.color.quran_container);

        Drawable drawable = DrawableUtils.getDrawable(context, R.drawable.ic_pl_add);
        // mutate() gives each icon its own drawable state, so tinting it does not change other
        // drawables loaded from the same resource.
        addIcon = drawable == null ? null : EmojiLoader.tint(drawable.mutate());
        drawable = DrawableUtils.getDrawable(context, R.drawable.ic_pl_check);
        checkIcon = drawable == null ? null : EmojiLoader.tint(drawable.mutate());
        // Font scale is clamped to 1.0–1.2 and used only for the hint text size, so large system
        // fonts grow the hint by at most 20%.
        textScale = Math.max(1f, Math.min(1.20f, context.getResources().getConfiguration().fontScale));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Fixed to left-to-right; the right-to-left page and column order comes from onLayout's
        // arithmetic instead.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        setWillNotDraw(false);
        setClipChildren(true);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running page animation so computeScroll no longer moves a detached view.
        scroller.forceFinished(true);
    }

    public void setGem(PlaylistGem gem) {
        this.gem = gem;
        // Lets each bound item view update its starred state through refreshStarred.
        refreshItems();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /** Shows only the items whose title or number holds every word of the query. */
    public void setFilter(CharSequence query) {
        // Rebinds without the entrance animation and always returns to page 0.
        filterTerms = ItemListAdapter.splitQuery(query.toString());
        populate(false);
    }

    public void setRows(List<DialogItem> rows) {
        items.clear();
        items.addAll(rows);
        // The rows are copied, so later changes to the caller's list do not reach the pager; the
        // rebind animates the first page in.
        populate(true);
    }

    public void setSelectedTag(int tag) {
        // Nothing to redraw when the selection is unchanged.
        if (selectedTag == tag) {
            return;
        }
        selectedTag = tag;
        // Only the bound views, the first filtered.size(), are checked, and only those whose dark
        // flag flips are invalidated.
        for (int i = 0; i < filtered.size(); i++) {
            StarPagerItemView child = itemViews.get(i);
            if (child.item != null) {
                boolean dark = child.item.position == child.pager.selectedTag;
                if (dark != child.dark) {
                    child.dark = dark;
                    child.invalidate();
                }
            }
        }
    }

    public final void refreshItems() {
        for (int i = 0; i < filtered.size(); i++) {
            itemViews.get(i).refreshStarred();
        }
    }

    /**
     * Rebuilds filtered, recomputes paging and rebinds the views in place. It must run after items
     * or filterTerms change, since measuring, layout and drawing read only filtered and pageCount.
     */
    public final void populate(boolean animate) {
        filtered.clear();
        for (DialogItem item : items) {
            if (ItemListAdapter.matchesQuery(item, filterTerms)) {
                filtered.add(item);
            }
        }
        // Ceiling of size / 10 with at least one page: 23 items give (23 + 9) / 10 = 3 pages, and
        // an empty result still gives 1.
        pageCount = Math.max(1, (filtered.size() + 9) / 10);
        currentPage = 0;

        // Views are only added, so a later shorter list reuses existing views and hides the rest.
        while (itemViews.size() < filtered.size()) {
            StarPagerItemView view = new StarPagerItemView(this, getContext());
            itemViews.add(view);
            addView(view);
        }
        for (int i = 0; i < itemViews.size(); i++) {
            StarPagerItemView child = itemViews.get(i);
            if (i < filtered.size()) {
                DialogItem item = filtered.get(i);
                child.item = item;
                // Each shown string is prefixed with U+200F, the right-to-left mark; an empty
                // subtitle or badge stays empty instead of holding a lone mark.
                child.title = "\u200f" + item.id;
                child.text = "\u200f" + item.title;
                child.firstDetail = item.subtitle.isEmpty() ? "" : "\u200f" + item.subtitle;
                child.secondDetail = item.badge.isEmpty() ? "" : "\u200f" + item.badge;
                child.dark = child.item.position == child.pager.selectedTag;
                PlaylistGem pagerGem = child.pager.gem;
                child.starred = pagerGem != null && pagerGem.contains(child.item);
                child.updateAccessibility();
                child.invalidate();
                child.setVisibility(View.VISIBLE);
            } else {
                // Unused views are hidden; onLayout also skips them because it stops at
                // filtered.size().
                child.setVisibility(View.GONE);
            }
        }
        scroller.forceFinished(true);
        // Jumps to page 0 without animation; with 3 pages on a 1080 px view, scrollX becomes 2160.
        // Before the first layout getWidth() is 0, and onSizeChanged recomputes the offset.
        scrollTo((pageCount - 1 - currentPage) * getWidth(), 0);
        requestLayout();
        invalidate();
        // Only the current page's items, at most ten, are passed to the staggered animation.
        if (animate) {
            ArrayList<View> added = new ArrayList<View>();
            for (int i = currentPage * 10; i < Math.min(filtered.size(), (currentPage + 1) * 10); i++) {
                added.add(itemViews.get(i));
            }
            ViewUtils.animateStagger(0L, 28L, true, added.toArray(new View[0]));
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroller.forceFinished(true);
        // Page offsets are multiples of the width, so a size change must recompute scrollX to keep
        // the current page in view.
        scrollTo((pageCount - 1 - currentPage) * getWidth(), 0);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The indicator's position depends on scrollX, so every scroll step must redraw it.
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no height limit the pager falls back to 420 dp.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = SheetDialogs.dpToPx(getContext(), 420);
        }
        setMeasuredDimension(width, height);

        float margin = SheetDialogs.dpToPx(getContext(), 5);
        float available = Math.max(0, height - bottomBarHeight);
        // The cell is the smaller of the width fit and the height fit, but never under 64 dp. For
        // example, width 1080, height 1260 and density 3 give min((1080 - 30) / 3.12, 1158 /
        // 3.499) ≈ min(336.5, 331.0) = 331.
        itemSize = Math.max(SheetDialogs.dpToPx(getContext(), 64), Math.min((width - margin * 2f) / 3.12f, available / 3.4989998f));
        shadowOffset = itemSize * 0.06f;
        itemSpacing = margin;
        // Centres a three-item row by splitting the space left after three cells and two gaps
        // evenly.
        marginStart = (width - (itemSize * 3f + margin * 2f)) / 2f;
        // The four rows span 2.379 * itemSize (three row steps of 0.793) plus one cell height.
        // They are centred in the area above the bottom bar, with at least shadowOffset at the
        // top.
        marginTop = Math.max(shadowOffset, (available - (2.379f * itemSize + itemSize)) / 2f);

        // The shape, region and shaders depend only on itemSize, so they are rebuilt only when it
        // changes.
        if (lastSize != itemSize) {
            lastSize = itemSize;
            float pathSize = itemSize + shadowOffset * 2f;
            Path path = ShapePathFactory.create(itemSize, 0f);
            shapePath.set(path);
            // Shifted by the shadow margin so the shape sits inside a child square of itemSize + 2
            // * shadowOffset.
            shapePath.offset(shadowOffset, shadowOffset);
            // The region covers the shape, clipped to that child square.
            shapeRegion.setPath(shapePath, new Region(0, 0, Math.round(pathSize), Math.round(pathSize)));
            highlightGradient = new LinearGradient(shadowOffset, 0, shadowOffset + itemSize, 0, SheetDialogs.colorBlue, accentColor, Shader.TileMode.CLAMP);
            int color = SheetDialogs.colorBlue;
            // A ring: transparent inside 70% of the radius, peaking in translucent colorBlue at
            // 86%, and fading out again by the edge.
            dotGlow = new RadialGradient(pathSize / 2f, pathSize / 2f, pathSize / 2f, new int[] {0, Color.argb(120, Color.red(color), Color.green(color), Color.blue(color)), 0}, new float[] {0.7f, 0.86f, 1f}, Shader.TileMode.CLAMP);
        }

        // Every child, visible or not, is measured to the same exact square, shadow margin
        // included.
        int childSize = MeasureSpec.makeMeasureSpec(Math.round(itemSize + shadowOffset * 2f), MeasureSpec.EXACTLY);
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).measure(childSize, childSize);
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int index = 0; index < filtered.size() && index < itemViews.size(); index++) {
            int page = index / 10;
            int offset = index % 10;
            int row = 0;
            // Walks ROW_PATTERN to turn the slot within the page into a row and column. Slot 6
            // gives 6 - 3 = 3, then 3 - 2 = 1, so row 2, column 1.
            while (offset >= ROW_PATTERN[row]) {
                offset -= ROW_PATTERN[row];
                row++;
            }
            // Shorter rows are shifted by half a cell to interlock with their neighbours
            float indent = ROW_PATTERN[row] == 2 ? (itemSize + itemSpacing) / 2f : 0;
            // Columns run right to left: column 0 of a three-item row is placed 3 - 1 - 0 = 2 cell
            // steps from marginStart, the rightmost slot. Subtracting shadowOffset puts the shape
            // itself, not the child's shadow margin, on the grid.
            float childLeft = marginStart + indent + (ROW_PATTERN[row] - 1 - offset) * (itemSize + itemSpacing) - shadowOffset;
            // Rows step by 0.793 of a cell rather than a full cell, so neighbouring rows overlap
            // vertically.
            float childTop = row * 0.793f * itemSize + marginTop - shadowOffset;
            // Page p is moved (pageCount - 1 - p) widths to the right, which puts page 0
            // rightmost.
            childLeft += (pageCount - 1 - page) * width;
            View child = itemViews.get(index);
            child.layout(Math.round(childLeft), Math.round(childTop), Math.round(childLeft) + child.getMeasuredWidth(), Math.round(childTop) + child.getMeasuredHeight());
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A single page gets no indicator.
        if (pageCount < 2) {
            return;
        }
        float scale = getResources().getDisplayMetrics().density;
        float dotWidth = 14f * scale;
        float barWidth = 30f * scale;
        float dotSpacing = 5f * scale;
        float clusterWidth = getWidth() - 32f * scale;
        float gap = dotSpacing;
        boolean scaled = false;
        // Dots and gaps shrink by one factor when the indicator would be wider than clusterWidth.
        // At density 3 on a 1080 px view this starts at 17 pages, since 16 * 57 + 90 > 984.
        if ((pageCount - 1) * (dotWidth + dotSpacing) + barWidth > clusterWidth) {
            float factor = Math.max(0f, (clusterWidth - barWidth) / ((pageCount - 1) * (dotWidth + dotSpacing)));
            dotWidth *= factor;
            gap = factor * dotSpacing;
            // Below 3 dp per dot the track style is used instead; with the same numbers that
            // happens from 75 pages.
            scaled = dotWidth < 3f * scale;
        }
        // Converts scrollX to a fractional page index: 3 pages, width 1080 and scrollX 1620 give 2
        // - 1.5 = 0.5, halfway between pages 0 and 1. Math.max avoids dividing by zero before
        // layout.
        float position = pageCount - 1 - (float) getScrollX() / Math.max(1, getWidth());
        // Adding scrollX keeps the indicator fixed on screen while the content scrolls.
        float x = getScrollX() + getWidth() / 2f;
        float y = getHeight() - bottomBarHeight / 2f;
        // The indicator is centred on the bottom bar's mid-line, then moved 4 dp down.
        float barY = 4f * scale + (y - dotSpacing / 2f);
        int inactiveColor = Color.argb(36, 255, 255, 255);
        int activeColor = SheetDialogs.colorBlue;
        if (scaled) {
            // Too many pages for dots: draw a thin track with a sliding bar
            float trackRight = x + clusterWidth / 2f;
            float inactiveY = barY + dotSpacing / 2f;
            dotRect.set(trackRight - clusterWidth, inactiveY - scale, trackRight, inactiveY + scale);
            dotPaint.setColor(inactiveColor);
            canvas.drawRoundRect(dotRect, scale, scale, dotPaint);
            // The bar slides from the right end at page 0 to the left end at the last page, and is
            // clamped during overscroll.
            float activeInset = (clusterWidth - barWidth) * Math.max(0f, Math.min(1f, position / (pageCount - 1)));
            float right = trackRight - activeInset;
            dotRect.set(right - barWidth, barY, right, barY + dotSpacing);
            dotPaint.setColor(activeColor);
            canvas.drawRoundRect(dotRect, dotSpacing / 2f, dotSpacing / 2f, dotPaint);
        } else {
            // Starts at the right edge of a cluster centred on x. Its total width stays constant
            // because the two dots nearest position widen by fractions that add to one; at 0.5
            // each gains half of barWidth - dotWidth.
            float cursor = x + ((pageCount - 1) * gap + ((pageCount - 1) * dotWidth + barWidth)) / 2f;
            for (int i = 0; i < pageCount; i++) {
                // 1 at the current page, falling to 0 one page away, so at most two dots are
                // partly active.
                float fraction = Math.max(0f, 1f - Math.abs(position - i));
                float width = dotWidth + (barWidth - dotWidth) * fraction;
                dotRect.set(cursor - width, barY, cursor, barY + dotSpacing);
                // Each colour channel is blended linearly from inactive to active by the same
                // fraction.
                int alpha = Math.round(Color.alpha(inactiveColor) + (Color.alpha(activeColor) - Color.alpha(inactiveColor)) * fraction);
                int red = Math.round(Color.red(inactiveColor) + (Color.red(activeColor) - Color.red(inactiveColor)) * fraction);
                int green = Math.round(Color.green(inactiveColor) + (Color.green(activeColor) - Color.green(inactiveColor)) * fraction);
                int blue = Math.round(Color.blue(inactiveColor) + (Color.blue(activeColor) - Color.blue(inactiveColor)) * fraction);
                dotPaint.setColor(Color.argb(alpha, red, green, blue));
                canvas.drawRoundRect(dotRect, dotSpacing / 2f, dotSpacing / 2f, dotPaint);
                // Moving the cursor leftward puts page 0 at the right, matching the page order.
                cursor -= width + gap;
            }
        }

        // The hint line above the indicator is drawn until the first page change sets
        // hintDismissed.
        if (!hintDismissed) {
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(11f * scale * textScale);
            textPaint.setColor(SheetDialogs.colorDim);
            canvas.drawText("\u200fاسحب يمينًا ويسارًا للانتقال بين الصفحات", x, barY - 9f * scale, textPaint);
        }
    }

    public final void goToPage(int page) {
        // Out-of-range pages are clamped, so callers may pass page - 1 or page + 1 freely.
        page = Math.max(0, Math.min(pageCount - 1, page));
        if (page != currentPage) {
            hintDismissed = true;
        }
        currentPage = page;
        int end = (pageCount - 1 - page) * getWidth();
        // Before layout the width is 0 and there is nothing to animate, so the scroll jumps
        // straight to the target.
        if (getWidth() == 0) {
            scroller.forceFinished(true);
            scrollTo(end, 0);
            return;
        }
        int start = getScrollX();
        // Animates over 320 ms from the current offset, which may be mid-drag; computeScroll
        // applies each step.
        scroller.startScroll(start, 0, end - start, 0, 320);
        ViewInvalidator.postInvalidate(this);
    }

    @Override
    public final void computeScroll() {
        // Keeps posting invalidations until the scroller finishes, moving scrollX to its current
        // value on each frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            ViewInvalidator.postInvalidate(this);
        }
    }

    public final void scrollToTag(int id) {
        // Goes to the page of the first filtered item whose position equals id, and does nothing
        // if no filtered item matches.
        for (int i = 0; i < filtered.size(); i++) {
            if (filtered.get(i).position == id) {
                goToPage(i / 10);
                return;
            }
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A touch during a running page animation stops the content at once and counts as
                // a drag from the start.
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pageCount > 1 && !dragging) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // Claims the gesture only when the horizontal movement exceeds the slop and is
                    // 1.2 times the vertical movement, so vertical gestures are left to other
                    // views.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 1.2f) {
                        dragging = true;
                        lastX = ev.getX();
                        if (getParent() != null) {
                            // Keeps ancestors from taking the gesture once the pager owns it.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
        }
        // Returning true diverts the rest of the gesture from the children to onTouchEvent.
        return dragging;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Obtained lazily and recycled at the end of each gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the slop is checked here, with no vertical ratio.
                if (!dragging && pageCount > 1 && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    float dx = ev.getX() - lastX;
                    lastX = ev.getX();
                    // Resist dragging past the first and last page
                    float factor = dx > 0 && getScrollX() <= 0 || dx < 0 && getScrollX() >= (pageCount - 1) * getWidth() ? 0.35f : 1f;
                    // At scrollX 0 the last page is showing and at (pageCount - 1) * width the
                    // first, so a 100 px pull beyond either end moves the content only 35 px.
                    scrollTo(Math.round(getScrollX() - dx * factor), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Velocity in pixels per second, capped at the system's maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    float position = pageCount - 1 - (float) getScrollX() / Math.max(1, getWidth());
                    // A slow release snaps to the nearest page, so position 1.3 goes to page 1.
                    int target = Math.round(position);
                    if (Math.abs(velocity) > minFlingVelocity * 4) {
                        // A fast release moves one page past the whole page in the fling
                        // direction. Position 1.3 with positive velocity goes to 2, and with
                        // negative velocity to ceil(1.3) - 1 = 1; goToPage clamps at both ends.
                        target = velocity > 0 ? (int) Math.floor(position) + 1 : (int) Math.ceil(position) - 1;
                    }
                    goToPage(target);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Consumes every event it receives, so the rest of the gesture keeps coming to the pager.
        return true;
    }

    // Items per row on a page, alternating three and two
    public static final int[] ROW_PATTERN = new int[] {3, 2, 3, 2};
}
