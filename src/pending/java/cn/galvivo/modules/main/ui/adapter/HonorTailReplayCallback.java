/*
 * On tail replay, calls reset on the shared HonorTimeInfo first and then clears both completion
 * flags, the reverse of the header replay order.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function0;

import ri.h_2;

public class HonorTailReplayCallback implements Function0<h_2> {
    private final HonorPieceCallback callback;

    public HonorTailReplayCallback(HonorPieceCallback callback) {
        this.callback = callback;
    }

    @Override
    public h_2 invoke() {
        callback.videoClickListener.timeInfo.reset();
        callback.videoClickListener.timeInfo.setComplete(false);
        callback.videoClickListener.timeInfo.setVideoComplete(false);
        return null;
    }

}
