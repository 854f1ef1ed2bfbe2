package memory;

/**
 * What a pool that can give memory back is, as BitmapPool extends it (no file holds this type;
 * nothing calls a member of it).
 */
public interface MemoryTrimmable {
}
