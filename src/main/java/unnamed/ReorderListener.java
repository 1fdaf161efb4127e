/*
 * Example: moving item 0 to the end of 5 items passes to = 4.
 */
package unnamed;

/** Moves the item at {@code from} to {@code to}, an index into the list without the moved item. */
public interface ReorderListener {
    void onReorder(int from, int to);
}
