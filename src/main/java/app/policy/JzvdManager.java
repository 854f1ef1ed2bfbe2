/*
 * Lazily created process-wide holder that parks the current JzvdStd player view, its media
 * interface, player state, screen type and a video width and height. One screen can store them
 * here and another can pick them up through getInstance.
 */
package app.policy;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JzvdStd;

public class JzvdManager {
    public JZMediaInterface mediaInterface;
    public JzvdStd jzvd;
    public int playerState;
    public int screenType;
    public static JzvdManager instance;

    /**
     * Creates the instance on first call without locking, so it assumes all calls come from one
     * thread.
     */
    public static JzvdManager getInstance() {
        if (instance == null) {
            instance = new JzvdManager();
        }
        return instance;
    }

    public JZMediaInterface getMediaInterface() {
        return mediaInterface;
    }

    public JzvdStd getJzvd() {
        return jzvd;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getScreenType() {
        return screenType;
    }

    /**
     * Clears only the player and media interface references; state, screen type and video size
     * keep their last values.
     */
    public void release() {
        jzvd = null;
        mediaInterface = null;
    }

    public void setJzvd(JzvdStd jzvd) {
        this.jzvd = jzvd;
    }

    public void setMediaInterface(JZMediaInterface mediaInterface) {
        this.mediaInterface = mediaInterface;
    }

    public void setPlayerState(int state) {
        this.playerState = state;
    }

    public void setScreenType(int type) {
        this.screenType = type;
    }

    // The decoded size of the video the list hands to the full page (UserCourseAdapter)
    public int videoWidth;
    public int videoHeight;

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }
}
