package unnamed;

/** A drifting leaf sprite of the pattern (meanings in PatternView.onSizeChanged and onDraw). */
public final class Particle {
    public float eX, eY, wL, wW, glissT, gpPh, oA, oT, oPph, glissX, rotCtl, pulseT, static0, splitT, splitPh;
    public int tier, glitterW;
}
