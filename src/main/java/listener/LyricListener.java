package listener;

/**
 * The lyric view's listener as the KTV room writes it: onComplete is its onLyricsEnd. No file
 * holds this type; written from its callers.
 */
public interface LyricListener extends EventTracker {
    void onComplete();

    @Override
    default void onLyricsEnd() {
        onComplete();
    }
}
