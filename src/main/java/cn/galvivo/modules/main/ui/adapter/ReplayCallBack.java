/*
 * Kotlin Function0 replay callback that resets the shared timing info and clears its complete and
 * video-complete flags.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public class ReplayCallBack implements Function0<Unit> {
    private final HonorInfoCallback honorInfoCallback;

    public ReplayCallBack(HonorInfoCallback honorInfoCallback) {
        this.honorInfoCallback = honorInfoCallback;
    }

    @Override
    public Unit invoke() {
        // reset() runs first, so the explicit false values set next are what remain.
        honorInfoCallback.videoClickListener.timeInfo.reset();
        honorInfoCallback.videoClickListener.timeInfo.setComplete(false);
        honorInfoCallback.videoClickListener.timeInfo.setVideoComplete(false);
        return null;
    }
}
