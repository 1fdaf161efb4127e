/*
 * Callback for a row's action button, given the row's item and its position.
 */
package unnamed;

/** The action button of a list row. */
public interface ActionHandler {
    void onAction(DialogItem item, int pos);
}
