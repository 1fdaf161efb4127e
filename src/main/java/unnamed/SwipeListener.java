package unnamed;

/** Listener of the pages host's tab swipe: SwipeFrameLayout reads its activity. */
public interface SwipeListener {
}
