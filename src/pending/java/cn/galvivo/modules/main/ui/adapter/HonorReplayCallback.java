package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function0;

import runtime.Unit;

/**
 * Replay of the header clears both completion flags before resetting the time info.
 */
public class HonorReplayCallback implements Function0<Unit> {
    public final HonorInfoCallback parent;

    public HonorReplayCallback(HonorInfoCallback parent) {
        this.parent = parent;
    }

    @Override
    public Unit invoke() {
        parent.listener.info.setComplete(false);
        parent.listener.info.setVideoComplete(false);
        parent.listener.info.reset();
        return null;
    }
}
