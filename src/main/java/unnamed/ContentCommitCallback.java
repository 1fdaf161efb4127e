/*
 * Lets an accessibility service trigger the same starred toggle as touching a sura card, by
 * forwarding the action to the card view.
 */
package unnamed;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/** The accessibility action of a sura card: adds it to or removes it from the playlist. */
public final class ContentCommitCallback implements AccessibilityViewCommand {
    public final StarPagerItemView view;

    public ContentCommitCallback(StarPagerItemView view) {
        this.view = view;
    }

    @Override
    public boolean perform(View v, CommandArguments arguments) {
        view.toggleStarred();
        // Returning true tells the accessibility framework that the action was handled.
        return true;
    }
}
