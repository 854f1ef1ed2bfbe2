package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

import feed.callback.HonorPieceCallback;

/**
 * Sets up header and tail pieces for a play click from the idle state, with timing and like panel
 * callbacks.
 */
public class HonorInfoCallback implements HonorPieceCallback {
    public final MediaClickListener listener;

    public HonorInfoCallback(MediaClickListener event) {
        this.listener = event;
    }

    @Override
    public void onPieceSelected(@Nullable HonorPieceInfo honorPieceInfo) {
        // Stores the piece info and marks the honor as showing before any branch, even when the
        // info is null.
        listener.info.setInfo(honorPieceInfo);
        MainHot3SubAdapter.setHonorShowing(listener.adapter, true);
        // Hides the tag, thumbnail and side images so the pieces and the player show alone.
        MainHot3SubAdapter.MediaHolder.getTagText(listener.holder).setVisibility(View.GONE);
        MainHot3SubAdapter.MediaHolder.getVideoThumb(listener.holder).setVisibility(View.GONE);
        MainHot3SubAdapter.MediaHolder.getImageLeft(listener.holder).setVisibility(View.GONE);
        MainHot3SubAdapter.MediaHolder.getImageRight(listener.holder).setVisibility(View.GONE);

        if (honorPieceInfo != null) {
            if (honorPieceInfo.getHeader() != null) {// 片头不空
                listener.info.setHeadTimeStart(System.currentTimeMillis());
                // With a header, the like panel is shown in mode 1 at once, and playback is left
                // to the header view.
                MainHot3SubAdapter.callShowLikePanel(listener.adapter, listener.info, listener.target, listener.holder, 1, false);
                final CustomHonorView honorView = new CustomHonorView(MainHot3SubAdapter.getContext2(listener.adapter));
                honorView.postAttachHonorPiece(honorPieceInfo.getHeader(), MainHot3SubAdapter.MediaHolder.getPlayer(listener.holder), MainHot3SubAdapter.MediaHolder.getFrameLayout(listener.holder));
                honorView.bindPlayCallback(honorPieceInfo.getHeader(), MainHot3SubAdapter.MediaHolder.getPlayer(listener.holder), MainHot3SubAdapter.MediaHolder.getFrameLayout(listener.holder));
                honorView.setHonorPieceRemoveListener(new HonorRemoveCallback(HonorInfoCallback.this));
                honorView.setShowHonorCallBack(new HonorShowCallback(HonorInfoCallback.this));
                honorView.setReplayCallBack(new HonorReplayCallback(HonorInfoCallback.this));
            }
            // A tail view is bound independently of the header, so either can exist alone.
            if (honorPieceInfo.getTail() != null) {
                CustomHonorView tailView = new CustomHonorView(MainHot3SubAdapter.getContext2(listener.adapter));
                tailView.bindFinishCallback(honorPieceInfo.getTail(), MainHot3SubAdapter.MediaHolder.getPlayer(listener.holder), MainHot3SubAdapter.MediaHolder.getFrameLayout(listener.holder));
                tailView.setHonorPieceRemoveListener(new TailRemoveCallback(HonorInfoCallback.this));
                tailView.setShowHonorCallBack(new TailShowCallback(HonorInfoCallback.this));
            }
            // Without a header nothing starts the player, so the start button is clicked directly.
            if (honorPieceInfo.getHeader() == null) {
                MainHot3SubAdapter.MediaHolder.getPlayer(listener.holder).startButton.performClick();
                MainHot3SubAdapter.callShowLikePanel(listener.adapter, listener.info, listener.target, listener.holder, 1, false);
            }
        } else {
            // Null info falls back to plain playback with the like panel.
            MainHot3SubAdapter.MediaHolder.getPlayer(listener.holder).startButton.performClick();
            MainHot3SubAdapter.callShowLikePanel(listener.adapter, listener.info, listener.target, listener.holder, 1, false);
        }
    }
}
