/*
 * Implementers take the same four arguments as the platform's uniform auto-size call.
 */
package unnamed;

/** A text view with its own copy of uniform text auto-size, for platforms before API 27. */
public interface AutoSizingText {
    void setAutoSizeTextTypeUniformWithConfiguration(int min, int max, int step, int unit);
}
