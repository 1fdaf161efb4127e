/*
 * Holds a segment's outline and two progress values; the Path is final, so it is refilled in
 * place.
 */
package unnamed;

import android.graphics.Path;

/** One arc segment of the radial menu; RadialMenuOpener builds its path on each opening. */
public final class MenuSegment {
    public final Path path = new Path();
    public float hoverProgress;
    public float pressProgress;
}
