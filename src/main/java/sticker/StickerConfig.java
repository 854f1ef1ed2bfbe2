package sticker;

/**
 * What StickerBuilder.build gives: the sticker settings that Sticker holds (nothing is called
 * on it).
 */
public interface StickerConfig {
}
