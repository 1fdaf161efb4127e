package unnamed;

public interface SelectionListener {
	
	/**
	 * Called with the DialogItem that was chosen.
	 */
	void onSelected(DialogItem item);
}
