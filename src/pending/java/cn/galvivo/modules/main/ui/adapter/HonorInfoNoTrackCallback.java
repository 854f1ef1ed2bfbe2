package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

import feed.callback.HonorPieceCallback;

/**
 * Same flow as HonorInfoCallback but with no timing, watch report or removal callbacks; used when
 * the player was not in its idle state.
 */
public class HonorInfoNoTrackCallback implements HonorPieceCallback {

    private final VideoClickListener videoClickListener;

    public HonorInfoNoTrackCallback(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    @Override
    public void onPieceSelected(@Nullable HonorPieceInfo pieceInfo) {

        UserVideoAdapter.MediaHolder.getBannerLayout(videoClickListener.holder).setVisibility(View.GONE);
        UserVideoAdapter.MediaHolder.getPlayCountText(videoClickListener.holder).setVisibility(View.GONE);
        UserVideoAdapter.MediaHolder.getCardImage(videoClickListener.holder).setVisibility(View.GONE);
        UserVideoAdapter.MediaHolder.getPlayOverlay(videoClickListener.holder).setVisibility(View.GONE);
        UserVideoAdapter.MediaHolder.getFullscreenIcon(videoClickListener.holder).setVisibility(View.GONE);
        // A header delays the start until its view plays it; otherwise the start button is clicked
        // directly.
        if (pieceInfo != null) {
            if (pieceInfo.getHeader() != null) {
                CustomHonorView honorView = new CustomHonorView(UserVideoAdapter.getContextOf(videoClickListener.adapter));
                honorView.postAttachHonorPiece(pieceInfo.getHeader(), UserVideoAdapter.MediaHolder.getVideoPlayer(videoClickListener.holder), UserVideoAdapter.MediaHolder.getTemplateContainer(videoClickListener.holder));
                honorView.bindPlayCallback(pieceInfo.getHeader(), UserVideoAdapter.MediaHolder.getVideoPlayer(videoClickListener.holder), UserVideoAdapter.MediaHolder.getTemplateContainer(videoClickListener.holder));
            }

            // The tail view is bound to the player finish with no listeners, so tail events go
            // unrecorded.
            if (pieceInfo.getTail() != null) {
                CustomHonorView honorView = new CustomHonorView(UserVideoAdapter.getContextOf(videoClickListener.adapter));
                honorView.bindFinishCallback(pieceInfo.getTail(), UserVideoAdapter.MediaHolder.getVideoPlayer(videoClickListener.holder), UserVideoAdapter.MediaHolder.getTemplateContainer(videoClickListener.holder));
            }

            if (pieceInfo.getHeader() == null) {
                UserVideoAdapter.MediaHolder.getVideoPlayer(videoClickListener.holder).startButton.performClick();
            }
        } else {
            // No piece info still plays the video, so the card never stays on its cover.
            UserVideoAdapter.MediaHolder.getVideoPlayer(videoClickListener.holder).startButton.performClick();
        }

    }

}
