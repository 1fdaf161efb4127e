/*
 * Holds one object buffer that reset inspects: a non-empty buffer is passed to Logger.fail and
 * left as it is, while an empty one has its size set to zero.
 */
package unnamed;

public class ClearableBufferHolder extends ResourceRegistry {
    public final ObjectBuffer buffer = new ObjectBuffer();

    @Override
    public final void reset() {
        ObjectBuffer current = this.buffer;
        int n = current.size;
        Object[] items = current.items;
        if (n > 0) {
            items[0].getClass();
            Logger.fail();
            return;
        }
        for (int i = 0; i < n; i++) {
            items[i] = null;
        }
        current.size = 0;
    }
}
