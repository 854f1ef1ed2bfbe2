package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class HonorShowCallback implements Function1<Boolean, Unit> {
    public final VideoHonorPieceCallback parent;


    public HonorShowCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
    }

    @Override
    public Unit invoke(Boolean aBoolean) {
        // A false argument means the header is now showing. Tail times are zeroed so a new cycle
        // does not keep stale tail timestamps.
        if (!aBoolean) {
            // Setting autoplay to true marks that a header cycle has begun.
            parent.listener.adapter.autoPlay = true;
            parent.listener.honorInfo.setHeadTimeStart(System.currentTimeMillis());
            parent.listener.honorInfo.setTailTimeStart(0L);
            parent.listener.honorInfo.setTailTimeEnd(0L);
            parent.listener.honorInfo.setNotReset(true);
            if (parent.listener.adapter.resetCallback != null)
                parent.listener.adapter.resetCallback.onLoadEnd();
        }
        return null;
    }
}
