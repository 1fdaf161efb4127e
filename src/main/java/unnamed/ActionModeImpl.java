/*
 * Implements an action mode shown in a DecorActionBar's context view. Title, subtitle, custom view
 * and title-optional are passed through to parent.contextView. The mode owns a MenuBuilder whose
 * item selections go to callback's delegate. finish() and invalidate() act only while this
 * instance is the parent's current actionMode. finish() either hands the destroy callback to the
 * parent for later or calls it at once, then clears callback, animates the bar back and clears the
 * parent's actionMode. invalidate() pauses menu item-change dispatch while onPrepareActionMode
 * runs.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public final class ActionModeImpl extends BaseActionMode implements MenuPresenterCallback {
    /**
     * Set to null by finish(). After that, onMenuItemSelected returns false and onMenuModeChanged
     * does nothing.
     */
    public Dhikr callback;
    public final Context context;
    public final DecorActionBar parent;
    /**
     * Held weakly, so getCustomView returns null if no view was ever set or if the view has been
     * collected.
     */
    public WeakReference viewRef;
    public final MenuBuilder menu;

    public ActionModeImpl(DecorActionBar parent, Context context, Dhikr dhikr) {
        this.parent = parent;
        this.context = context;
        this.callback = dhikr;
        MenuBuilder menuBuilder = new MenuBuilder(context);
        menuBuilder.defaultShowAsAction = 1;
        this.menu = menuBuilder;
        // Registers this mode as the menu's callback, so the menu can reach onMenuItemSelected and
        // onMenuModeChanged.
        menuBuilder.callback = this;
    }

    @Override
    public final void finish() {
        DecorActionBar actionBar = this.parent;
        // Only the mode currently installed on the parent may finish. Because actionMode is nulled
        // at the end, a second finish() call returns here.
        if (actionBar.actionMode != this) {
            return;
        }
        // When the parent defers destruction, it keeps this mode and its callback and calls
        // onDestroyActionMode later. The callback field is cleared in both branches.
        if (actionBar.deferDestroy) {
            actionBar.deferredActionMode = this;
            actionBar.deferredDestroyCallback = callback;
        } else {
            callback.onDestroyActionMode(this);
        }
        callback = null;
        actionBar.animateToMode(false);
        ActionBarContextView actionBarContextView = actionBar.contextView;
        if (actionBarContextView.k == null) {
            actionBarContextView.e();
        }
        // Puts back the parent's own hide-on-content-scroll setting.
        actionBar.overlayLayout.setHideOnContentScrollEnabled(actionBar.hideOnContentScroll);
        // Cleared last. From here on, finish() and invalidate() on this instance return early.
        actionBar.actionMode = null;
    }

    @Override
    public final View getCustomView() {
        WeakReference weakReference = this.viewRef;
        if (weakReference != null) {
            return (View) weakReference.get();
        }
        return null;
    }

    @Override
    public final MenuBuilder getMenu() {
        return menu;
    }

    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        Dhikr dhikr = this.callback;
        if (dhikr != null) {
            // The callback's delegate is cast to MetadataSource, which decides whether the item
            // was handled.
            return ((MetadataSource) dhikr.delegate).onActionItemClicked(this, menuItem);
        }
        return false;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        // Returns a new inflater on every call, bound to the context given at construction.
        return new ContextMenuInflater(this.context);
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.parent.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.parent.contextView.getTitle();
    }

    @Override
    public final void invalidate() {
        // Uses the same current-mode guard as finish(), so a finished or replaced mode never calls
        // onPrepareActionMode.
        if (this.parent.actionMode != this) {
            return;
        }
        MenuBuilder menuBuilder = this.menu;
        // Item-change dispatch is paused while the callback edits the menu. The finally block
        // resumes it even if the callback throws.
        menuBuilder.stopDispatchingItemsChanged();
        try {
            this.callback.onPrepareActionMode(this, menuBuilder);
        } finally {
            menuBuilder.startDispatchingItemsChanged();
        }
    }

    @Override
    public final boolean isTitleOptional() {
        return this.parent.contextView.s;
    }

    @Override
    public final void onMenuModeChanged(MenuBuilder menuBuilder) {
        // Once finish() has cleared callback, a menu mode change triggers no invalidate.
        if (this.callback != null) {
            invalidate();
            ActionMenuPresenter actionMenuPresenter = this.parent.contextView.d;
            if (actionMenuPresenter != null) {
                actionMenuPresenter.showOverflowMenu();
            }
        }
    }

    @Override
    public final void setCustomView(View view) {
        this.parent.contextView.setCustomView(view);
        this.viewRef = new WeakReference(view);
    }

    @Override
    public final void setSubtitle(int i) {
        // The string is resolved with the parent's context resources, not with this mode's
        // context.
        setSubtitle(this.parent.context.getResources().getString(i));
    }

    @Override
    public final void setSubtitle(CharSequence subTitle) {
        this.parent.contextView.setSubtitle(subTitle);
    }

    @Override
    public final void setTitle(int i) {
        setTitle(this.parent.context.getResources().getString(i));
    }

    @Override
    public final void setTitle(CharSequence title) {
        this.parent.contextView.setTitle(title);
    }

    @Override
    public final void setTitleOptional(boolean z) {
        // The hint is kept in the inherited field and also pushed to the context view.
        this.titleOptionalHint = z;
        this.parent.contextView.setTitleOptional(z);
    }
}
