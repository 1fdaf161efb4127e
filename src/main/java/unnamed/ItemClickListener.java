/*
 * A single-method interface, so a lambda can serve as the row callback.
 */
package unnamed;

/**
 * A list or sheet row was chosen; position is the row's index in the list it was built from.
 */
public interface ItemClickListener {
    void onItemSelected(int position);
}
