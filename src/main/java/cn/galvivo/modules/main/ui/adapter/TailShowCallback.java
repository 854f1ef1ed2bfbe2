/*
 * Runs when the tail honor piece shows, and only a true argument acts. It clears both completion
 * flags and stamps the tail start time, which TailRemoveCallback later closes with the end time
 * and complete flags. The video path also calls resetCallback.onRefreshStart.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class TailShowCallback implements Function1<Boolean, Unit> {
    public final VideoHonorPieceCallback parent;
    public final HonorInfoCallback infoCallback;

    public TailShowCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
        this.infoCallback = null;
    }

    public TailShowCallback(HonorInfoCallback parent) {
        this.parent = null;
        this.infoCallback = parent;
    }

    @Override
    public Unit invoke(Boolean aBoolean) {
        if (infoCallback != null) {
            return invokeFeed(aBoolean);
        }
        if (aBoolean) {
            // Both flags are cleared so a completion set earlier does not remain while the tail
            // plays.
            parent.listener.honorInfo.setVideoComplete(false);
            parent.listener.honorInfo.setComplete(false);
            parent.listener.honorInfo.setTailTimeStart(System.currentTimeMillis());
            if (parent.listener.adapter.resetCallback != null)
                parent.listener.adapter.resetCallback.onRefreshStart();
        }
        return null;
    }

    private Unit invokeFeed(Boolean aBoolean) {
        if (aBoolean) {
            // Feed twin of the branch above, with no adapter callback notified.
            infoCallback.listener.info.setVideoComplete(false);
            infoCallback.listener.info.setComplete(false);
            infoCallback.listener.info.setTailTimeStart(System.currentTimeMillis());
        }
        return null;
    }
}
