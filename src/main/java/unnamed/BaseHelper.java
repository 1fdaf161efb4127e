/*
 * Abstract subclass of AdhanSettings that adds no members of its own.
 */
package unnamed;

public abstract class BaseHelper extends AdhanSettings {
}
