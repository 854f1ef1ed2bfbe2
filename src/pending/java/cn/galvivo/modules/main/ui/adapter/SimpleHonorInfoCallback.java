package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

import feed.callback.HonorPieceCallback;

/**
 * Used when the player is not idle; sets up the same pieces without timing, like panel or show and
 * remove callbacks.
 */
public class SimpleHonorInfoCallback implements HonorPieceCallback {
    public final MediaClickListener listener;

    public SimpleHonorInfoCallback(MediaClickListener event) {
        this.listener = event;
    }

    @Override
    public void onPieceSelected(@Nullable HonorPieceInfo honorPieceInfo) {
        MainHot3SubAdapter.MediaHolder.getTagText(listener.holder).setVisibility(View.GONE);
        MainHot3SubAdapter.MediaHolder.getVideoThumb(listener.holder).setVisibility(View.GONE);
        MainHot3SubAdapter.MediaHolder.getImageLeft(listener.holder).setVisibility(View.GONE);
        MainHot3SubAdapter.MediaHolder.getImageRight(listener.holder).setVisibility(View.GONE);

        if (honorPieceInfo != null) {
            if (honorPieceInfo.getHeader() != null) {// 片头不空
                final CustomHonorView honorView = new CustomHonorView(MainHot3SubAdapter.getContext2(listener.adapter));
                honorView.postAttachHonorPiece(honorPieceInfo.getHeader(), MainHot3SubAdapter.MediaHolder.getPlayer(listener.holder), MainHot3SubAdapter.MediaHolder.getFrameLayout(listener.holder));
                honorView.bindPlayCallback(honorPieceInfo.getHeader(), MainHot3SubAdapter.MediaHolder.getPlayer(listener.holder), MainHot3SubAdapter.MediaHolder.getFrameLayout(listener.holder));
            }
            if (honorPieceInfo.getTail() != null) {
                CustomHonorView tailView = new CustomHonorView(MainHot3SubAdapter.getContext2(listener.adapter));
                tailView.bindFinishCallback(honorPieceInfo.getTail(), MainHot3SubAdapter.MediaHolder.getPlayer(listener.holder), MainHot3SubAdapter.MediaHolder.getFrameLayout(listener.holder));
            }
            if (honorPieceInfo.getHeader() == null) {
                // With no header, playback is started by clicking the player's start button.
                MainHot3SubAdapter.MediaHolder.getPlayer(listener.holder).startButton.performClick();
            }
        } else {
            MainHot3SubAdapter.MediaHolder.getPlayer(listener.holder).startButton.performClick();
        }
    }
}
