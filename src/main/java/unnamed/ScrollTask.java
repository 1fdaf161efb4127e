/*
 * Runnable for a HadithPanel: kind 0 scrolls its scroll view to the top. Any other kind clears the
 * ready flag, then reruns the search filter and count label only while the activity remains and a
 * search is active.
 */
package unnamed;

public final class ScrollTask implements Runnable {
    public final int kind;
    public final HadithPanel target;

    public ScrollTask(HadithPanel hadithPanel, int kind) {
        this.kind = kind;
        this.target = hadithPanel;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.viewHolder.scrollView.scrollTo(0, 0);
                return;
            default:
                HadithPanel hadithPanel = this.target;
                // The flag is cleared even when the filter step is skipped.
                hadithPanel.ready = false;
                if (!hadithPanel.isActivityGone() && this.target.isSearching()) {
                    this.target.filterSearch();
                    this.target.updateCountLabel();
                    return;
                }
                return;
        }
    }
}
