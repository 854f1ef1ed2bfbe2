package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import runtime.Unit;

/**
 * A true flag means the tail is starting, so both completion flags are cleared and the start time
 * recorded.
 */
public class TailShowCallback implements Function1<Boolean, Unit> {
    public final HonorInfoCallback parent;

    public TailShowCallback(HonorInfoCallback parent) {
        this.parent = parent;
    }

    @Override
    public Unit invoke(Boolean aBoolean) {
        if (aBoolean) {
            parent.listener.info.setVideoComplete(false);
            parent.listener.info.setComplete(false);
            parent.listener.info.setTailTimeStart(System.currentTimeMillis());
        }
        return null;
    }
}
