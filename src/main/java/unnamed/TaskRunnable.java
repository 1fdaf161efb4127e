/*
 * Scheduled action that runs one of two jobs by type. Type 0 marks a CardViewPager as changed and
 * its state as invalidated. Any other type calls update on a MetadataSource.
 */
package unnamed;

public final class TaskRunnable extends ScheduledAction {
    public final int type;
    public final Object target;

    public TaskRunnable(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                CardViewPager cardViewPager = (CardViewPager) obj;
                cardViewPager.changed = true;
                cardViewPager.state.invalidated = true;
                return;
            // Any nonzero type casts target to MetadataSource.
            default:
                ((MetadataSource) obj).update();
                return;
        }
    }
}
