// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player, Bilibili's native player),
// which is not on Maven Central and loads native code: the player interface and the listener types
// the app's players register (prepared, completion, size, error), with only the members the build calls.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }
}
