package unnamed;

/** Listener of the navigation orb: only RadialMenuOpener implements it. */
public interface OrbListener {
}
