/*
 * Reacts to a selected honor piece for one video item by hiding the holder's banner, play count,
 * card, play overlay and cover views, then either wiring header and tail honor views onto the
 * player or starting playback at once. All state is reached through the wrapped
 * VideoClickListener's holder and adapter.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

import feed.callback.HonorPieceCallback;

public class HonorInfoNoTrackCallback implements HonorPieceCallback {

    private final VideoClickListener videoClickListener;

    public HonorInfoNoTrackCallback(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    @Override
    public void onPieceSelected(@Nullable HonorPieceInfo pieceInfo) {

        // These views are hidden first on every path, including a null piece.
        videoClickListener.videoHolder.bannerContainer.setVisibility(View.GONE);
        videoClickListener.videoHolder.playCountText.setVisibility(View.GONE);
        videoClickListener.videoHolder.cardImage.setVisibility(View.GONE);
        videoClickListener.videoHolder.playOverlay.setVisibility(View.GONE);
        videoClickListener.videoHolder.coverImage.setVisibility(View.GONE);
        if (pieceInfo != null) {
            if (pieceInfo.getHeader() != null) {
                // A header gets its own CustomHonorView, which is attached to the player and
                // template container and bound to the play callback with the same header.
                CustomHonorView honorView = new CustomHonorView(videoClickListener.videoAdapter.context);
                honorView.postAttachHonorPiece(pieceInfo.getHeader(), videoClickListener.videoHolder.videoPlayer, videoClickListener.videoHolder.templateContainer);
                honorView.bindPlayCallback(pieceInfo.getHeader(), videoClickListener.videoHolder.videoPlayer, videoClickListener.videoHolder.templateContainer);
            }

            if (pieceInfo.getTail() != null) {
                // The tail uses a separate CustomHonorView bound only to the finish callback,
                // whether or not a header exists.
                CustomHonorView honorView = new CustomHonorView(videoClickListener.videoAdapter.context);
                honorView.bindFinishCallback(pieceInfo.getTail(), videoClickListener.videoHolder.videoPlayer, videoClickListener.videoHolder.templateContainer);
            }

            // Without a header, playback starts through a programmatic start-button click; with a
            // header this click is skipped.
            if (pieceInfo.getHeader() == null) {
                videoClickListener.videoHolder.videoPlayer.startButton.performClick();
            }
        } else {
            // A null piece means no honor content, so playback starts right away the same way.
            videoClickListener.videoHolder.videoPlayer.startButton.performClick();
        }

    }

}
