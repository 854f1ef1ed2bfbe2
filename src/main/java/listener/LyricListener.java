package listener;

/**
 * The lyric view's listener as the KTV room writes it: onComplete is its onLyricsEnd.
 */
public interface LyricListener extends EventTracker {
    void onComplete();

    @Override
    default void onLyricsEnd() {
        onComplete();
    }
}
