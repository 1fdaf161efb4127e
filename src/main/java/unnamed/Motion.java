package unnamed;

/** MainActivity's name for {@link ViewUtils}. */
public final class Motion extends ViewUtils {
}
