package listener;

/**
 * The KTV lyric view's listener (KrcView.setListener): told when the lyrics have played to their
 * end.
 */
public interface EventTracker {
    void onLyricsEnd();
}
