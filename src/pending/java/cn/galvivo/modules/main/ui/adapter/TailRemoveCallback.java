package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import runtime.Unit;

/**
 * A false flag marks the tail as ended, records the end time and shows the like panel as mode 2,
 * completion.
 */
public class TailRemoveCallback implements Function1<Boolean, Unit> {
    public final HonorInfoCallback parent;

    public TailRemoveCallback(HonorInfoCallback parent) {
        this.parent = parent;
    }

    @Override
    public Unit invoke(Boolean aBoolean) {
        if (!aBoolean) {
            parent.listener.info.setTailTimeEnd(System.currentTimeMillis());
            MainHot3SubAdapter.callShowLikePanel(parent.listener.adapter, parent.listener.info, parent.listener.target, parent.listener.holder, 2, true);
            // Completion is set after the panel call, so the panel sees the state from before
            // completion.
            parent.listener.info.setComplete(true);
            parent.listener.info.setVideoComplete(true);
        }
        return null;
    }
}
