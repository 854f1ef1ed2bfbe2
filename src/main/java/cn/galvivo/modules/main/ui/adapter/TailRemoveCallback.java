package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class TailRemoveCallback implements Function1<Boolean, Unit> {
    public final VideoHonorPieceCallback parent;

    public TailRemoveCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
    }


    @Override
    public Unit invoke(Boolean aBoolean) {
        // Only a false argument counts as the tail being removed. Its end time must be set before
        // applyHonorTimes reads the info.
        if (!aBoolean) {
            parent.listener.honorInfo.setTailTimeEnd(System.currentTimeMillis());
            // Passes 2 with true here, while the piece-selected paths pass 1 with false.
            parent.listener.adapter.updateHonorTimes(parent.listener.honorInfo, parent.listener.mediaVideo, parent.listener.holder, 2, true);
            // Both complete flags are set after the times are applied.
            parent.listener.honorInfo.setComplete(true);
            parent.listener.honorInfo.setVideoComplete(true);
            if (parent.listener.adapter.resetCallback != null)
                parent.listener.adapter.resetCallback.onRefreshEnd();
        }
        return null;
    }
}
