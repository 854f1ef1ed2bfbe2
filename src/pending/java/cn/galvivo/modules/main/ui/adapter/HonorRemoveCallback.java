package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import kotlin.jvm.functions.Function1;

import runtime.Unit;

/**
 * Runs when the header piece is removed; true means it finished, and the player is then rewound
 * and restarted.
 */
public class HonorRemoveCallback implements Function1<Boolean, Unit> {
    public final HonorInfoCallback parent;

    public HonorRemoveCallback(HonorInfoCallback parent) {
        this.parent = parent;
    }

    @Override
    public Unit invoke(Boolean aBoolean) {
        if (aBoolean) {
            // Records when the header ended, pairing with the start time set in HonorShowCallback.
            parent.listener.info.setHeadTimeEnd(System.currentTimeMillis());

            if (MainHot3SubAdapter.getLikeManager(parent.listener.adapter) != null) {
                MainHot3SubAdapter.getLikeManager(parent.listener.adapter).onHonorHidden();
            }
            // 在显示完家喻户晓后，需要将视频重置到0
            if (MainHot3SubAdapter.MediaHolder.getPlayer(parent.listener.holder) != null && MainHot3SubAdapter.MediaHolder.getPlayer(parent.listener.holder).mediaInterface != null && MainHot3SubAdapter.MediaHolder.getPlayer(parent.listener.holder).getCurrentPosition() != 0) {
                MainHot3SubAdapter.MediaHolder.getPlayer(parent.listener.holder).mediaInterface.seekTo(0);
            }
            // Auto-play resumes only if the show callback has marked the item with
            // setNotReset(true).
            if (MainHot3SubAdapter.isAutoPlayEnabled(parent.listener.adapter) && parent.listener.info.isNotReset()) {
                MainHot3SubAdapter.MediaHolder.getPlayer(parent.listener.holder).startVideo();
                MainHot3SubAdapter.MediaHolder.getPlayer(parent.listener.holder).startButton.setVisibility(View.INVISIBLE);
                parent.listener.info.setVideoComplete(false);
            }
        }
        return null;
    }
}
