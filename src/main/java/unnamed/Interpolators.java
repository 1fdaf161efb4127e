package unnamed;

/** BackgroundTask's name for {@link ViewUtils}. */
public final class Interpolators extends ViewUtils {
}
