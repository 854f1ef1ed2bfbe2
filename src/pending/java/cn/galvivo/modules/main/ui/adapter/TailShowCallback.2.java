package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import ri.h_2;

public class TailShowCallback implements Function1<Boolean, h_2> {
    public final VideoHonorPieceCallback parent;

    public TailShowCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
    }

    @Override
    public h_2 invoke(Boolean aBoolean) {
        // A true argument means the tail started showing, so the complete flags are cleared and
        // the tail start time is recorded.
        if (aBoolean) {
            parent.listener.honorInfo.setVideoComplete(false);
            parent.listener.honorInfo.setComplete(false);
            parent.listener.honorInfo.setTailTimeStart(System.currentTimeMillis());
            if (UserDynamicAdapter.getResetCallback(parent.listener.adapter) != null)
                UserDynamicAdapter.getResetCallback(parent.listener.adapter).onTailHonorShown();
        }
        return null;
    }
}
