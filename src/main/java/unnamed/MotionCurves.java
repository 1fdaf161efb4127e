package unnamed;

/** The press curve of the sura cards is ViewUtils.pressInterpolator: one curves class. */
public final class MotionCurves extends ViewUtils {
}
