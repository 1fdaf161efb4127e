/*
 * FlatTable subtype with no added members; EmojiMetadata casts its root table to this type.
 */
package unnamed;

public final class MetadataTable extends FlatTable {
}
