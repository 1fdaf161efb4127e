/*
 * Turns a sequence of SVG-style path commands, each a letter plus a flat array of numbers, into
 * drawing calls on an android.graphics.Path. buildPath walks the commands in order and routes arc
 * letters to addArc. Between commands it keeps the current point, the last control point and the
 * start of the current subpath. addArc converts one elliptical arc between two points into cubic
 * Bezier segments appended to the same Path. Commands must be replayed in sequence, because
 * relative letters and smooth-curve letters depend on the state left by the previous command.
 */
package unnamed;

import android.graphics.Path;

public final class PathCommand {
    /**
     * Command letter. buildPath reads lowercase letters as relative to the current point and
     * uppercase letters as absolute.
     */
    public char command;
    /**
     * Numbers for one or more repetitions of the command. The length must be a whole multiple of
     * the letter's group size in buildPath.
     */
    public float[] params;

    /**
     * Draws the arc from (lastX, lastY) to (x2, y2) on an ellipse with radii rx and ry rotated by
     * phiDeg degrees, choosing among the candidate arcs by largeArc and sweep. It never moves the
     * Path, so the Path's current point must already be (lastX, lastY). The work happens in a
     * space where the ellipse becomes a unit circle: find the center there, take the start and end
     * angles, then map back and emit one cubic per 45-degree step.
     */
    public static void addArc(Path path, float lastX, float lastY, float x2, float y2, float rx, float ry, float phiDeg, boolean largeArc, boolean sweep) {
        double phi = Math.toRadians(phiDeg);
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);

        // Rotating by -phi and dividing by the radii maps both endpoints into unit-circle space.
        double x1p = (cos * lastX + sin * lastY) / rx;
        double y1p = (-sin * lastX + cos * lastY) / ry;
        double x2p = (cos * x2 + sin * y2) / rx;
        double y2p = (-sin * x2 + cos * y2) / ry;

        double dx = x1p - x2p;
        double dy = y1p - y2p;
        double xm = (x1p + x2p) / 2;
        double ym = (y1p + y2p) / 2;

        double dsq = dx * dx + dy * dy;
        // Coincident endpoints define no arc, so nothing is drawn.
        if (dsq == 0) {
            return;
        }
        // A unit circle through two points d apart has its center sqrt(1 - d*d/4) from the chord
        // midpoint. This value is that squared distance divided by dsq, so s * d below equals the
        // offset length.
        double disc = 1 / dsq - 0.25;

        if (disc < 0) {
            // radii too small: scale them up and retry
            float scale = (float)(Math.sqrt(dsq) / 1.99999);
            addArc(path, lastX, lastY, x2, y2, rx * scale, ry * scale, phiDeg, largeArc, sweep);
            return;
        }

        double s = Math.sqrt(disc);
        double sdx = s * dx;
        double sdy = s * dy;
        double cx;
        double cy;

        // The center lies on the chord's perpendicular bisector, offset by (-sdy, sdx) or its
        // negative. Equal flags pick one side and unequal flags the other.
        if (largeArc == sweep){
            cx = xm - sdy;
            cy = ym + sdx;
        } else {
            cx = xm + sdy;
            cy = ym - sdx;
        }

        double eta0 = Math.atan2((y1p - cy), (x1p - cx));
        double eta1 = Math.atan2((y2p - cy), (x2p - cx));
        double deta = eta1 - eta0;
        // If the sign of the raw angle difference disagrees with sweep, 2*pi is added or removed
        // so the arc runs positive when sweep is true and negative otherwise. Example: eta0 = 0
        // and eta1 = -pi/2 with sweep true gives deta = 3*pi/2.
        if (sweep != (deta >= 0)) {
            if (deta > 0) {
                deta -= 2 * 3.141592653589793;
            } else {
                deta += 2 * 3.141592653589793;
            }
        }

        // Only the center is mapped back to user coordinates by undoing the scaling and then the
        // rotation. The angles stay as ellipse parameters.
        cx *= rx;
        cy *= ry;

        double tcx = cx;
        cx = cx * cos - cy * sin;
        cy = tcx * sin + cy * cos;

        // One segment per 45 degrees of sweep, rounded up: deta = pi gives 4 segments and a full
        // turn gives 8.
        int segs = (int)Math.ceil(Math.abs(deta * 4 / 3.141592653589793));

        // Cosine and sine of phi, used to rotate ellipse points and tangents back into user space.
        double t = Math.cos(phi);
        double s2 = Math.sin(phi);
        
        double cosEta0 = Math.cos(eta0);
        double sinEta0 = Math.sin(eta0);
        
        // Derivative of the rotated ellipse point with respect to the angle at eta0, which is the
        // start tangent scaled by the radii.
        double ep1x = -rx * t * sinEta0 - ry * s2 * cosEta0;
        double ep1y = -rx * s2 * sinEta0 + ry * t * cosEta0;

        // The first segment starts from the given start point rather than a recomputed one, so it
        // joins the existing path exactly.
        double p1x = lastX;
        double p1y = lastY;

        double degPerSeg = deta / segs;

        // approximate the arc with one cubic Bezier per segment
        for (int i = 0; i < segs; i++) {
            eta1 = eta0 + degPerSeg;

            double sinEta1 = Math.sin(eta1);
            double cosEta1 = Math.cos(eta1);

            double p2x = cx + rx * t * cosEta1 - ry * s2 * sinEta1;
            double p2y = cy + rx * s2 * cosEta1 + ry * t * sinEta1;

            double ep2x = -rx * t * sinEta1 - ry * s2 * cosEta1;
            double ep2y = -rx * s2 * sinEta1 + ry * t * cosEta1;

            double tanDiff2 = Math.tan((eta1 - eta0) / 2);
            double sinDiff = Math.sin(eta1 - eta0);
            // alpha sets how far along each end tangent the two control points lie, so that the
            // cubic follows the ellipse over this step. For a 45-degree step, tanDiff2 is about
            // 0.414 and alpha about 0.265.
            double alpha = sinDiff * (Math.sqrt(4 + 3 * tanDiff2 * tanDiff2) - 1) / 3;

            double q1x = p1x + alpha * ep1x;
            double q1y = p1y + alpha * ep1y;
            double q2x = p2x - alpha * ep2x;
            double q2y = p2y - alpha * ep2y;

            path.rLineTo(0.0f, 0.0f);

            // Each segment's end point and tangent become the next segment's start, so consecutive
            // cubics join with matching tangents.
            eta0 = eta1;
            p1x = p2x;
            p1y = p2y;
            ep1x = ep2x;
            ep1y = ep2y;

            path.cubicTo((float)q1x, (float)q1y, (float)q2x, (float)q2y, (float)p2x, (float)p2y);
        }
    }

    /**
     * Replays the commands into path, consuming each command's numbers in groups whose size
     * depends on the letter. State between commands lives in temp: indices 0 and 1 hold the
     * current point, 2 and 3 the last control point reflected by s, S, t and T, and 4 and 5 the
     * subpath start restored by z. Everything starts at zero, so a leading relative m moves from
     * the origin.
     */
    public static void buildPath(PathCommand[] commands, Path path) {
        float[] temp = new float[6];
        // Starting as if a move came first means a leading smooth curve gets no reflected control
        // point.
        char lastCommand = 'm';

        for (int i = 0; i < commands.length; i++) {
            PathCommand command = commands[i];
            char type = command.command;
            float[] params = command.params;

            float lastX = temp[0];
            float lastY = temp[1];
            float ctrlX = temp[2];
            float ctrlY = temp[3];
            float startX = temp[4];
            float startY = temp[5];

            // Group size per repetition is 2 for move, line, t, T and any unlisted letter; 1 for h
            // and v; 4 for s, S, q and Q; 7 for arcs; and 6 for c. A params length that is not a
            // multiple of it reads past the array and throws ArrayIndexOutOfBoundsException.
            int increment = 2;
            switch(type) {
                case 'h':
                case 'v':
                case 'H':
                case 'V':
                increment = 1;
                break;

                case 's':
                case 'S':
                case 'q':
                case 'Q':
                increment = 4;
                break;

                case 'a':
                case 'A':
                increment = 7;
                break;

                case 'c':
                case 'C':
                increment = 6;
                break;

                case 'z':
                case 'Z':
                // Closes the subpath, puts the current and control points back at its start, and
                // begins a new contour there, so following relative commands measure from that
                // start.
                path.close();
                lastX = startX;
                lastY = startY;
                ctrlX = startX;
                ctrlY = startY;
                path.moveTo(lastX, lastY);
                break;
            }

            for (int k = 0; k < params.length; k += increment) {
                switch(type) {
                    case 'm': {
                        lastX += params[k];
                        lastY += params[k + 1];
                        // Only the first pair of an m is a move and sets the subpath start; later
                        // pairs are relative lines. Example: from (0, 0), m [10, 10, 5, 0] moves
                        // to (10, 10), then lines to (15, 10), with the start kept at (10, 10).
                        if (k > 0) {
                            path.rLineTo(params[k], params[k+1]);
                        } else {
                            path.rMoveTo(params[k], params[k + 1]);
                            startX = lastX;
                            startY = lastY;
                        }
                    }
                    break;

                    case 'M': {
                        lastX = params[k    ];
                        lastY = params[k + 1];
                        if (k > 0) {
                            path.lineTo(params[k], params[k + 1]);
                        } else {
                            path.moveTo(lastX, lastY);
                            startX = lastX;
                            startY = lastY;
                        }
                    }
                    break;
                    
                    case 'l':
                    path.rLineTo(params[k], params[k + 1]);
                    lastX += params[k];
                    lastY += params[k + 1];
                    break;

                    case 'L':
                    path.lineTo(params[k], params[k + 1]);
                    lastX   = params[k    ];
                    lastY   = params[k + 1];
                    break;

                    case 'v':
                    path.rLineTo(0.0f, params[k]);
                    lastY += params[k];
                    break;

                    case 'V':
                    path.lineTo(lastX, params[k]);;
                    lastY  = params[k];
                    break;
                    
                    case 'h':
                    path.rLineTo(params[k], 0.0f);
                    lastX += params[k];
                    break;

                    case 'H':
                    path.lineTo(params[k], lastY);
                    lastX  = params[k];
                    break;

                    case 'c': {
                        path.rCubicTo(params[k], params[k + 1], params[k + 2], params[k + 3], params[k + 4], params[k + 5]);
                        // Keeps the second control point in absolute terms, the current point plus
                        // its offset, for a later s or S to reflect.
                        ctrlX = lastX + params[k + 2];
                        ctrlY = lastY + params[k + 3];
                        lastX += params[k + 4];
                        lastY += params[k + 5];
                    }
                    break;

                    case 'C': {
                        path.cubicTo(params[k], params[k + 1], params[k + 2], params[k + 3], params[k + 4], params[k + 5]);
                        lastX = params[k + 4];
                        lastY = params[k + 5];
                        ctrlX = params[k + 2];
                        ctrlY = params[k + 3];
                    }
                    break;

                    case 's': {
                        float ppx = 0f;
                        float ppy = 0f;
                        // The reflected control is expressed relative to the current point, as
                        // current minus previous control. Example: a cubic that ended at (10, 10)
                        // with control (8, 6) gives an offset of (2, 4), so the first control
                        // lands at (12, 14). After any other command the offset is zero, putting
                        // the control on the current point.
                        if (lastCommand == 'c' || lastCommand == 's' || lastCommand == 'C' || lastCommand == 'S') {
                            ppx = lastX - ctrlX;
                            ppy = lastY - ctrlY;
                        }
                        path.rCubicTo(ppx, ppy, params[k], params[k + 1], params[k + 2], params[k + 3]);
                        ctrlX = lastX + params[k  ];
                        ctrlY = lastY + params[k + 1];
                        lastX += params[k + 2];
                        lastY += params[k + 3];
                    }
                    break;

                    case 'S':
                    if (lastCommand == 'c' || lastCommand == 's' || lastCommand == 'C' || lastCommand == 'S') {
                        // lastX and lastY temporarily hold the absolute reflected control point,
                        // 2*current - control. They are overwritten with the end point after
                        // drawing.
                        lastX = (2 * lastX) - ctrlX;
                        lastY = (2 * lastY) - ctrlY;
                    }
                    path.cubicTo(lastX, lastY, params[k], params[k + 1], params[k + 2], params[k + 3]);
                    ctrlX = params[k  ];
                    ctrlY = params[k + 1];
                    lastX = params[k + 2];
                    lastY = params[k + 3];
                    break;

                    case 'q': {
                        path.rQuadTo(params[k], params[k + 1], params[k + 2], params[k + 3]);
                        ctrlX = lastX + params[k];
                        ctrlY = lastY + params[k + 1];
                        lastX += params[k + 2];
                        lastY += params[k + 3];
                    }
                    break;

                    case 'Q':
                    path.quadTo(params[k], params[k + 1], params[k + 2], params[k + 3]);
                    ctrlX = params[k];
                    ctrlY = params[k + 1];
                    lastX = params[k + 2];
                    lastY = params[k + 3];
                    break;

                    case 't': {
                        float ppx = 0.0f;
                        float ppy = 0.0f;
                        if (lastCommand == 'q' || lastCommand == 't' || lastCommand == 'Q' || lastCommand == 'T') {
                            ppx = lastX - ctrlX;
                            ppy = lastY - ctrlY;
                        }
                        path.rQuadTo(ppx, ppy, params[k], params[k + 1]);
                        // The derived control is saved in absolute form, so a following t can
                        // reflect it again.
                        ctrlX = lastX + ppx;
                        ctrlY = lastY + ppy;
                        lastX += params[k];
                        lastY += params[k + 1];
                    }
                    break;

                    case 'T':
                    if (lastCommand == 'q' || lastCommand == 't' || lastCommand == 'Q' || lastCommand == 'T') {
                        // Same reflection as S, but against quadratic commands, again parked
                        // briefly in lastX and lastY.
                        lastX = (2 * lastX) - ctrlX;
                        lastY = (2 * lastY) - ctrlY;
                    }
                    path.quadTo(lastX, lastY, params[k], params[k + 1]);
                    ctrlX = lastX;
                    ctrlY = lastY;
                    lastX = params[k];
                    lastY = params[k + 1];
                    break;
                    
                    case 'a':
                    // Each group is rx, ry, rotation in degrees, large-arc flag, sweep flag, end x
                    // and end y. Flags are true when nonzero, and the relative end is made
                    // absolute before calling addArc.
                    addArc(path, lastX, lastY, params[k + 5] + lastX, params[k + 6] + lastY, params[k], params[k+1], params[k+2],
                           params[k + 3] != 0, params[k+4] != 0);
                    lastX += params[k + 5];
                    lastY += params[k + 6];
                    // The control point collapses onto the end point, so no curve control carries
                    // past an arc.
                    ctrlX = lastX;
                    ctrlY = lastY;
                    break;

                    case 'A':
                    addArc(path, lastX, lastY, params[k + 5], params[k + 6], params[k], params[k + 1], params[k + 2],
                        params[k + 3] != 0, params[k + 4] != 0);
                    lastX = params[k+5];
                    lastY = params[k+6];
                    ctrlX = lastX;
                    ctrlY = lastY;
                    break;
                }
                // Updated after every group, so later groups within one s or t command reflect
                // against the group before them.
                lastCommand = type;
            }
            // Writing the locals back carries the state into the next command.
            temp[0] = lastX;
            temp[1] = lastY;
            temp[2] = ctrlX;
            temp[3] = ctrlY;
            temp[4] = startX;
            temp[5] = startY;

            // Also covers commands with no numbers, such as z, whose inner loop never runs.
            lastCommand = commands[i].command;
        }
    }
}
