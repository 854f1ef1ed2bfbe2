package memory;

/**
 * What a pool that can give memory back is, as BitmapPool extends it (nothing calls a member
 * of it).
 */
public interface MemoryTrimmable {
}
