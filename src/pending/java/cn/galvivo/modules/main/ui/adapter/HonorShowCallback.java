package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import runtime.Unit;

/**
 * Runs when the header piece is shown; false starts the header timing and clears the tail times.
 */
public class HonorShowCallback implements Function1<Boolean, Unit> {
    public final HonorInfoCallback parent;

    public HonorShowCallback(HonorInfoCallback parent) {
        this.parent = parent;
    }

    @Override
    public Unit invoke(Boolean aBoolean) {
        if (!aBoolean) {
            MainHot3SubAdapter.setHonorShowing(this.parent.listener.adapter, true);
            parent.listener.info.setNotReset(true);
            parent.listener.info.setHeadTimeStart(System.currentTimeMillis());
            // Zeroing the tail times keeps a replay from carrying over the previous tail's
            // timings.
            parent.listener.info.setTailTimeStart(0);
            parent.listener.info.setTailTimeEnd(0);
            if (MainHot3SubAdapter.getLikeManager(parent.listener.adapter) != null) {
                MainHot3SubAdapter.getLikeManager(parent.listener.adapter).onHonorShown();
            }
        }
        return null;
    }
}
