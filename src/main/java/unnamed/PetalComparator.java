/*
 * Sorts either petals or particles; the mode, fixed at construction, decides which cast compare
 * applies.
 */
package unnamed;

import java.util.Comparator;

/** Mode 0 orders petals along the branch by x; mode 1 orders particles by tier, so larger ones draw last. */
public final class PetalComparator implements Comparator<Object> {
    public final int mode;

    public PetalComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object a, Object b) {
        if (mode == 0) return Float.compare(((Petal) a).x, ((Petal) b).x);
        // Every mode other than 0 reads both arguments as Particle.
        return Integer.compare(((Particle) a).tier, ((Particle) b).tier);
    }
}
