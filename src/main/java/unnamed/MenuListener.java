package unnamed;

/** Host of the radial menu: only RadialMenuOpener implements it. */
public interface MenuListener {
}
