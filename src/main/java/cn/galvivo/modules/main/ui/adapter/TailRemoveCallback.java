/*
 * Runs when the tail honor piece reports removal, and only a false argument acts. It stamps the
 * tail end time, reports with 2 and true, and marks the info as complete and video-complete; the
 * video path also calls resetCallback.onRefreshEnd. Built for either parent kind, and invoke
 * checks infoCallback first.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class TailRemoveCallback implements Function1<Boolean, Unit> {
    public final VideoHonorPieceCallback parent;
    public final HonorInfoCallback infoCallback;

    public TailRemoveCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
        this.infoCallback = null;
    }

    public TailRemoveCallback(HonorInfoCallback parent) {
        this.parent = null;
        this.infoCallback = parent;
    }


    @Override
    public Unit invoke(Boolean aBoolean) {
        if (infoCallback != null) {
            return invokeFeed(aBoolean);
        }
        if (!aBoolean) {
            // The end time is stamped before the report, so the report sees the finished tail
            // interval.
            parent.listener.honorInfo.setTailTimeEnd(System.currentTimeMillis());
            parent.listener.adapter.updateHonorTimes(parent.listener.honorInfo, parent.listener.mediaVideo, parent.listener.holder, 2, true);
            parent.listener.honorInfo.setComplete(true);
            parent.listener.honorInfo.setVideoComplete(true);
            // Pairs with onRefreshStart in TailShowCallback's video path.
            if (parent.listener.adapter.resetCallback != null)
                parent.listener.adapter.resetCallback.onRefreshEnd();
        }
        return null;
    }

    private Unit invokeFeed(Boolean aBoolean) {
        if (!aBoolean) {
            infoCallback.listener.info.setTailTimeEnd(System.currentTimeMillis());
            // The feed path reports through reportPlayDuration and notifies no adapter callback.
            infoCallback.listener.adapter.reportPlayDuration(infoCallback.listener.info, infoCallback.listener.target, infoCallback.listener.holder, 2, true);
            infoCallback.listener.info.setComplete(true);
            infoCallback.listener.info.setVideoComplete(true);
        }
        return null;
    }
}
