/*
 * Lighter HonorPieceCallback that MediaClickListener uses when the player is not in state 0. It
 * hides the cover views, attaches header and tail honor views to the player, and starts the video
 * directly only when there is no header. It sets no remove, show or replay listeners and touches
 * no HonorTimeInfo or report.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import cn.galvivo.modules.album_new.ui.views.CustomHonorView;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;

import feed.callback.HonorPieceCallback;

public class SimpleHonorInfoCallback implements HonorPieceCallback {
    public final MediaClickListener listener;

    public SimpleHonorInfoCallback(MediaClickListener event) {
        this.listener = event;
    }

    @Override
    public void onPieceSelected(@Nullable HonorPieceInfo honorPieceInfo) {
        listener.holder.tagText.setVisibility(View.GONE);
        listener.holder.videoThumb.setVisibility(View.GONE);
        listener.holder.imageLeft.setVisibility(View.GONE);
        listener.holder.imageRight.setVisibility(View.GONE);

        // A null piece or a missing header leads to an immediate start click; when a header is
        // present, this class never clicks start itself.
        if (honorPieceInfo != null) {
            if (honorPieceInfo.getHeader() != null) {// 片头不空
                final CustomHonorView honorView = new CustomHonorView(listener.adapter.context);
                honorView.postAttachHonorPiece(honorPieceInfo.getHeader(), listener.holder.player, listener.holder.frameLayout);
                honorView.bindPlayCallback(honorPieceInfo.getHeader(), listener.holder.player, listener.holder.frameLayout);
            }
            if (honorPieceInfo.getTail() != null) {
                // The tail view only gets the finish binding, with no listeners.
                CustomHonorView tailView = new CustomHonorView(listener.adapter.context);
                tailView.bindFinishCallback(honorPieceInfo.getTail(), listener.holder.player, listener.holder.frameLayout);
            }
            if (honorPieceInfo.getHeader() == null) {
                listener.holder.player.startButton.performClick();
            }
        } else {
            listener.holder.player.startButton.performClick();
        }
    }
}
