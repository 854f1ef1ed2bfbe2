package listener;

/**
 * The KTV lyric view's listener (KrcView.setListener): told when the lyrics have played to their
 * end. No file holds this type; written from its callers.
 */
public interface EventTracker {
    void onLyricsEnd();
}
