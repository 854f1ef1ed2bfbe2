package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public class TailReplayCallback implements Function0<Unit> {
    public final VideoHonorPieceCallback parent;

    public TailReplayCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
    }

    @Override
    public Unit invoke() {
        // Same flag clearing as the header replay, then reset().
        parent.listener.honorInfo.setVideoComplete(false);
        parent.listener.honorInfo.setComplete(false);
        parent.listener.honorInfo.reset();
        return null;
    }
}
