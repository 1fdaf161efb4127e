/*
 * Byte value whose superclass gets a copy of the first 25 bytes, while getBytes returns the full
 * array.
 */
package unnamed;

import java.util.Arrays;

public final class PrefixByteArray extends ByteArrayValue {
    public final byte[] bytes;

    public PrefixByteArray(byte[] bytes) {
        // Arrays shorter than 25 bytes are padded with zeros.
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override
    public final byte[] getBytes() {
        return this.bytes;
    }
}
