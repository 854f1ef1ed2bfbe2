package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import cn.galvivo.modules.main.ui.adapter.UserDynamicAdapter.MediaHolder;

import kotlin.jvm.functions.Function1;

import ri.h_2;

/**
 * Runs when the header honor piece reports removal; only a true argument acts. Always returns
 * null, so the h_2 result carries nothing.
 */
public class HonorRemoveCallback implements Function1<Boolean, h_2> {
    public final VideoHonorPieceCallback parent;

    public HonorRemoveCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
    }


    @Override
    public h_2 invoke(Boolean aBoolean) {
        if (aBoolean) {
            parent.listener.honorInfo.setHeadTimeEnd(System.currentTimeMillis());
            // onHeadHonorRemoved is called both before and after the playback restart, so the
            // reset callback sees it twice per removal.
            if (UserDynamicAdapter.getResetCallback(parent.listener.adapter) != null)
                UserDynamicAdapter.getResetCallback(parent.listener.adapter).onHeadHonorRemoved();
            // The player is rewound to the start only when it has a media interface and is not
            // already at position zero.
            if (MediaHolder.getPlayer(parent.listener.holder) != null && MediaHolder.getPlayer(parent.listener.holder).mediaInterface != null) {
                if (MediaHolder.getPlayer(parent.listener.holder).getCurrentPosition() != 0){
                    MediaHolder.getPlayer(parent.listener.holder).mediaInterface.seekTo(0);
                }
            }
            // Playback restarts only if exposure is ready and the info has not been reset since
            // the header was shown.
            if (UserDynamicAdapter.isExposureReady(parent.listener.adapter) && parent.listener.honorInfo.isNotReset()) {
                MediaHolder.getPlayer(parent.listener.holder).startVideo();
                // This hides the start button so it does not cover the running video.
                MediaHolder.getPlayer(parent.listener.holder).startButton.setVisibility(View.INVISIBLE);
                parent.listener.honorInfo.setVideoComplete(false);
            }
            if (UserDynamicAdapter.getResetCallback(parent.listener.adapter) != null)
                UserDynamicAdapter.getResetCallback(parent.listener.adapter).onHeadHonorRemoved();
        }
        return null;
    }

}
