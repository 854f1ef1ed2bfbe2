/*
 * On header replay, clears both completion flags in the shared HonorTimeInfo first and then calls
 * reset on it.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function0;

import ri.h_2;

public class HonorHeaderReplayCallback implements Function0<h_2> {
    private final HonorPieceCallback callback;

    public HonorHeaderReplayCallback(HonorPieceCallback callback) {
        this.callback = callback;
    }

    @Override
    public h_2 invoke() {
        callback.videoClickListener.timeInfo.setComplete(false);
        callback.videoClickListener.timeInfo.setVideoComplete(false);
        callback.videoClickListener.timeInfo.reset();
        return null;
    }

}
