/*
 * Reacts when a honor piece view is removed, and acts only when the flag marks the header. It
 * stamps the header end time, notifies the adapter's listener, and rewinds the main player to 0 if
 * it has moved. Then, if the adapter's isFeedFlagA is set and the time info reports not reset, it
 * starts the main video, hides the start button and clears the video-complete flag.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import kotlin.jvm.functions.Function1;

import ri.h_2;

public class HonorHeaderRemoveCallback implements Function1<Boolean, h_2> {
    private final HonorPieceCallback callback;

    public HonorHeaderRemoveCallback(HonorPieceCallback callback) {
        this.callback = callback;
    }

    @Override
    public h_2 invoke(Boolean isHeader) {
        if (isHeader) {
            callback.videoClickListener.timeInfo.setHeadTimeEnd(System.currentTimeMillis());
            if (QuanAdapterV5.getListener(callback.videoClickListener.adapter) != null) {
                QuanAdapterV5.getListener(callback.videoClickListener.adapter).onHonorHeadShown();
            }
            // The seek runs only when the player and its media interface both exist and the
            // position is not already 0.
            if (QuanAdapterV5.MediaHolder.getPlayer(callback.videoClickListener.holder) != null
                    && QuanAdapterV5.MediaHolder.getPlayer(callback.videoClickListener.holder).mediaInterface != null
                    && QuanAdapterV5.MediaHolder.getPlayer(callback.videoClickListener.holder).getCurrentPosition() != 0) {
                QuanAdapterV5.MediaHolder.getPlayer(callback.videoClickListener.holder).mediaInterface.seekTo(0);
            }
            if (QuanAdapterV5.isFeedFlagA(callback.videoClickListener.adapter)) {
                if (callback.videoClickListener.timeInfo.isNotReset()) {
                    QuanAdapterV5.MediaHolder.getPlayer(callback.videoClickListener.holder).startVideo();
                    QuanAdapterV5.MediaHolder.getPlayer(callback.videoClickListener.holder).startButton.setVisibility(View.INVISIBLE);
                    callback.videoClickListener.timeInfo.setVideoComplete(false);
                }

            }
        }
        // The h_2 result is always null.
        return null;
    }

}
