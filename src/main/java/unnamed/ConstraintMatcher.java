/*
 * Checks x and y against lo and hi, where each nibble of mask lists the comparison results it
 * accepts; a zero nibble skips that comparison.
 */
package unnamed;

public final class ConstraintMatcher {

	public int lo;
	public int hi;
	public int x;
	public int y;
	public int mask;

	public final boolean matches() {
		int someint = 2;
		if ((mask & 0x7) != 0) {
			// Codes are 1 greater, 2 equal, 4 less; x=5, lo=3 gives 1, which passes only if mask
			// has bit 0x1.
			int j = x > lo ? 1 : (x == lo ? 2 : 4);
			if ((j & mask) == 0) return false;
		}
		if ((mask & 0x70) != 0) {
			int k = x > hi ? 1 : (x == hi ? 2 : 4);
			if (((k << 4) & mask) == 0) return false;
		}
		if ((mask & 0x700) != 0) {
			int j = y > lo ? 1 : (y == lo ? 2 : 4);
			if (((j << 8) & mask) == 0) return false;
		}
		if ((mask & 0x7000) != 0) {
			int k = y > hi ? 1 : (y == hi ? someint : 4);
			if (((k << 12) & mask) == 0) return false;
		}
		return true;
	}
}
