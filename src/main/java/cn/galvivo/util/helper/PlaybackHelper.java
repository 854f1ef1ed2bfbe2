package cn.galvivo.util.helper;

import cn.jzvd.Jzvd;

/**
 * The feeds' video playback as the home tab comes back (NewHomeFragment.onResume): the player that
 * was playing when the tab was left goes on.
 */
public class PlaybackHelper {
    private static final PlaybackHelper INSTANCE = new PlaybackHelper();

    public static PlaybackHelper getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        Jzvd.goOnPlayOnResume();
    }
}
