/*
 * Abstract pair of hooks that subclasses fill in for activation and deactivation.
 */
package unnamed;

public abstract class ActivationCallbacks {
    public abstract void onActivate();

    public abstract void onDeactivate();
}
