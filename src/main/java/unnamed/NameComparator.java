/*
 * Orders NamedItem objects by their name field through the supplied Collator, so ordering follows
 * that collator's rules. Any other argument type fails the cast with ClassCastException.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

public final class NameComparator implements Comparator {
    public final Collator collator;

    public NameComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        String lhsName = ((NamedItem) lhs).name;
        String rhsName = ((NamedItem) rhs).name;
        return collator.compare(lhsName, rhsName);
    }
}
