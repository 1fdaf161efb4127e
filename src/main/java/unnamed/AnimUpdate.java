/*
 * Adds no behaviour: kind and target go unchanged to ViewUpdateListener.
 */
package unnamed;

/** MainActivity's name for {@link ViewUpdateListener}. */
public final class AnimUpdate extends ViewUpdateListener {
    public AnimUpdate(int kind, Object target) {
        super(kind, target);
    }
}
