package cn.galvivo.evvivo.ui.playerview;

import android.media.MediaPlayer;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * The media engine the app's players hand to Jzvd.setUp. ExoPlayer is not in this build, so it
 * plays through Jzvd's MediaPlayer engine; a playback error is recorded for its url, so the
 * players' error report (JZMediaUtil.getErrorMsg) can say what failed.
 */
public class JZMediaExo extends JZMediaSystem {

    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }

    /** Not playing before prepare() has made the player (the crop screen asks from onStart). */
    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && super.isPlaying();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (jzvd != null && jzvd.jzDataSource != null && jzvd.jzDataSource.getCurrentUrl() != null) {
            JZMediaUtil.putErrorMsg(jzvd.jzDataSource.getCurrentUrl().toString(), "what=" + what + ", extra=" + extra);
        }
        return super.onError(mp, what, extra);
    }
}
