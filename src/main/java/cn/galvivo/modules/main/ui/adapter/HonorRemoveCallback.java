package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import cn.galvivo.modules.main.ui.adapter.UserDynamicAdapter.MediaHolder;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

/**
 * Runs when the header honor piece reports removal; only a true argument acts. Always returns
 * null, so the Unit result carries nothing.
 */
public class HonorRemoveCallback implements Function1<Boolean, Unit> {
    public final VideoHonorPieceCallback parent;

    public HonorRemoveCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
    }


    @Override
    public Unit invoke(Boolean aBoolean) {
        if (aBoolean) {
            parent.listener.honorInfo.setHeadTimeEnd(System.currentTimeMillis());
            // onHeadHonorRemoved is called both before and after the playback restart, so the
            // reset callback sees it twice per removal.
            if (parent.listener.adapter.resetCallback != null)
                parent.listener.adapter.resetCallback.onLoadStart();
            // The player is rewound to the start only when it has a media interface and is not
            // already at position zero.
            if (parent.listener.holder.player != null && parent.listener.holder.player.mediaInterface != null) {
                if (parent.listener.holder.player.getCurrentPosition() != 0){
                    parent.listener.holder.player.mediaInterface.seekTo(0);
                }
            }
            // Playback restarts only if exposure is ready and the info has not been reset since
            // the header was shown.
            if (parent.listener.adapter.exposureReady && parent.listener.honorInfo.isNotReset()) {
                parent.listener.holder.player.startVideo();
                // This hides the start button so it does not cover the running video.
                parent.listener.holder.player.startButton.setVisibility(View.INVISIBLE);
                parent.listener.honorInfo.setVideoComplete(false);
            }
            if (parent.listener.adapter.resetCallback != null)
                parent.listener.adapter.resetCallback.onLoadStart();
        }
        return null;
    }

}
