/*
 * ConfigBase subclass that adds only its two constructors.
 */
package unnamed;

public final class SimpleConfig extends ConfigBase {
    public SimpleConfig() { super(); }

    public SimpleConfig(ConfigBase n) { super(n); }
}
