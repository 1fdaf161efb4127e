/*
 * Holds one particle's values as plain public fields with no logic; PatternLayout keeps them in
 * its dispersion list.
 */
package unnamed;

/** A drifting leaf sprite of the pattern (meanings in PatternView.onSizeChanged and onDraw). */
public final class Particle {
    public float startX, startY, length, width, period, phase, swayAmplitude, swayCycles, swayPhase, drift, swayRotation, spin, baseRotation, flipCycles, flipPhase;
    public int tier, maxAlpha;
}
