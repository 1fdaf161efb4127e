package unnamed;

public interface SelectionListener {
	
	/**
	 * Called with the DialogItem that was chosen and its position.
	 */
	void onSelected(DialogItem item, int pos);
}
