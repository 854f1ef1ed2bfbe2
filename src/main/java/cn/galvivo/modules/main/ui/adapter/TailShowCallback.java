package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class TailShowCallback implements Function1<Boolean, Unit> {
    public final VideoHonorPieceCallback parent;

    public TailShowCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
    }

    @Override
    public Unit invoke(Boolean aBoolean) {
        // A true argument means the tail started showing, so the complete flags are cleared and
        // the tail start time is recorded.
        if (aBoolean) {
            parent.listener.honorInfo.setVideoComplete(false);
            parent.listener.honorInfo.setComplete(false);
            parent.listener.honorInfo.setTailTimeStart(System.currentTimeMillis());
            if (parent.listener.adapter.resetCallback != null)
                parent.listener.adapter.resetCallback.onRefreshStart();
        }
        return null;
    }
}
