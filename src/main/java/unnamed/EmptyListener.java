/*
 * Subclass of f00 whose three overridden callbacks all do nothing.
 */
package unnamed;

public final class EmptyListener extends f00 {

	@Override
	public final void b(float some_float, int some_int_1, int some_int_2) {}
	@Override
	public final void a(int some_int) {}
	@Override
	public final void c(int some_int) {}
}
