/*
 * AbstractWrapper subtype that only passes a FontProvider to its parent constructor.
 */
package unnamed;

public final class PresenterWrapper extends AbstractWrapper {
    public PresenterWrapper(FontProvider fontProvider) {
        super(fontProvider);
    }
}
