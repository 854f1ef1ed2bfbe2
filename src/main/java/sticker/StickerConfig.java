package sticker;

/**
 * What StickerBuilder.build gives: the sticker settings that Sticker holds (no file holds this
 * type; nothing is called on it).
 */
public interface StickerConfig {
}
