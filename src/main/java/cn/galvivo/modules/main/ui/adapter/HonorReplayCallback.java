package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public class HonorReplayCallback implements Function0<Unit> {
    public final VideoHonorPieceCallback parent;

    public HonorReplayCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
    }

    @Override
    public Unit invoke() {
        // Both complete flags are cleared before reset() so the header can play through again.
        parent.listener.honorInfo.setComplete(false);
        parent.listener.honorInfo.setVideoComplete(false);
        parent.listener.honorInfo.reset();
        return null;
    }
}
