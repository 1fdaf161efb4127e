/*
 * Describes one entry of a binary metadata table: getCursor points a per-thread TableCursor at the
 * entry chosen by index, and getCodepoint and toString read fields through that cursor. Fields are
 * found by vtable slot (4 for the id, 16 for the codepoint vector), and a slot offset of 0 means
 * the field is absent and reads as 0. Each thread shares one cursor, and every getCursor call
 * moves it, so a cursor obtained earlier is moved by a later call on the same thread.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class EmojiMetadata {
    /**
     * One TableCursor per thread, created lazily in getCursor and then reused, so threads never
     * share a cursor.
     */
    public static final ThreadLocal readers;
    public final MetadataSource metadata;
    public final int index;
    public volatile int cachedHash = 0;

    static {
        ThreadLocal threadLocal = new ThreadLocal();
        readers = threadLocal;
    }

    public EmojiMetadata(MetadataSource metadataSource, int i) {
        this.metadata = metadataSource;
        this.index = i;
    }

    public final int getCodepoint(int i) {
        TableCursor cursor = getCursor();
        FlatTable flatTable = cursor;
        int offset = flatTable.offset(16);
        if (offset != 0) {
            ByteBuffer byteBuffer = (ByteBuffer) flatTable.buffer;
            int i2 = offset + flatTable.position;
            // i2 is the field's location, and the int stored there is a relative offset to the
            // vector, whose first 4 bytes hold its length; element i is at i2 + offset + 4 + 4*i,
            // so with i2 = 100, offset 20 and i = 2 it is read at 132.
            return byteBuffer.getInt((i * 4) + i2 + byteBuffer.getInt(i2) + 4);
        }
        // With no vector, every codepoint reads as 0.
        return 0;
    }

    // Positions the thread's reusable cursor on this entry's table in the metadata buffer.
    public final TableCursor getCursor() {
        ThreadLocal threadLocal = readers;
        TableCursor tableCursor = (TableCursor) threadLocal.get();
        if (tableCursor == null) {
            tableCursor = new TableCursor();
            threadLocal.set(tableCursor);
        }
        MetadataTable metadataTable = (MetadataTable) this.metadata.table;
        // Slot 6 of the root table holds the vector of references to entry tables.
        int offset = metadataTable.offset(6);
        // If the root has no such field, the cursor keeps whatever position it last had.
        if (offset != 0) {
            int i = offset + metadataTable.position;
            int i2 = this.index * 4;
            // Skip the vector's 4-byte length and step index*4 bytes to this entry's reference;
            // index 3 adds 12.
            int i3 = i + ((ByteBuffer) metadataTable.buffer).getInt(i) + 4 + i2;
            // Follow that relative reference to the start of the entry table.
            int i4 = i3 + ((ByteBuffer) metadataTable.buffer).getInt(i3);
            ByteBuffer byteBuffer = (ByteBuffer) metadataTable.buffer;
            tableCursor.buffer = byteBuffer;
            if (byteBuffer != null) {
                tableCursor.position = i4;
                // The table's first int is a signed distance back to its vtable, and the vtable's
                // first short is its length.
                int i5 = i4 - byteBuffer.getInt(i4);
                tableCursor.vtablePos = i5;
                tableCursor.vtableLength = ((ByteBuffer) tableCursor.buffer).getShort(i5);
            } else {
                // With no buffer, the cursor is reset to zeros.
                tableCursor.position = 0;
                tableCursor.vtablePos = 0;
                tableCursor.vtableLength = 0;
            }
        }
        return tableCursor;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", id:");
        TableCursor cursor2 = getCursor();
        FlatTable flatTable = cursor2;
        int offset = flatTable.offset(4);
        int i = 0;
        // The id int is read directly at its field location and printed in hex.
        sb.append(Integer.toHexString(offset != 0 ? ((ByteBuffer) flatTable.buffer).getInt(offset + flatTable.position) : 0));
        sb.append(", codepoints:");
        TableCursor cursor3 = getCursor();
        FlatTable flatTable2 = cursor3;
        int offset2 = flatTable2.offset(16);
        int i2 = 0;
        if (offset2 != 0) {
            int i3 = offset2 + flatTable2.position;
            // Vector length: follow the reference stored at the field and read the vector's
            // leading int.
            i2 = ((ByteBuffer) flatTable2.buffer).getInt(((ByteBuffer) flatTable2.buffer).getInt(i3) + i3);
        }
        while (i < i2) {
            sb.append(Integer.toHexString(getCodepoint(i)));
            sb.append(" ");
            i++;
        }
        return sb.toString();
    }
}
