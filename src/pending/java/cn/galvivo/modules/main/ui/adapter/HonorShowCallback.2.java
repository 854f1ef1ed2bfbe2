package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import ri.h_2;

public class HonorShowCallback implements Function1<Boolean, h_2> {
    public final VideoHonorPieceCallback parent;


    public HonorShowCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
    }

    @Override
    public h_2 invoke(Boolean aBoolean) {
        // A false argument means the header is now showing. Tail times are zeroed so a new cycle
        // does not keep stale tail timestamps.
        if (!aBoolean) {
            // Setting autoplay to true marks that a header cycle has begun.
            UserDynamicAdapter.setAutoPlay(parent.listener.adapter, true);
            parent.listener.honorInfo.setHeadTimeStart(System.currentTimeMillis());
            parent.listener.honorInfo.setTailTimeStart(0L);
            parent.listener.honorInfo.setTailTimeEnd(0L);
            parent.listener.honorInfo.setNotReset(true);
            if (UserDynamicAdapter.getResetCallback(parent.listener.adapter) != null)
                UserDynamicAdapter.getResetCallback(parent.listener.adapter).onHeadHonorShown();
        }
        return null;
    }
}
