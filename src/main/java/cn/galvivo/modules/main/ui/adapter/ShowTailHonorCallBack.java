/*
 * Kotlin Function1 callback for the tail honor piece. On a true flag, it clears both completion
 * flags, records the tail start time, and signals refresh start to the page callback if one is
 * set.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class ShowTailHonorCallBack implements Function1<Boolean, Unit> {
    private final HonorInfoCallback honorInfoCallback;

    public ShowTailHonorCallBack(HonorInfoCallback honorInfoCallback) {
        this.honorInfoCallback = honorInfoCallback;
    }

    @Override
    public Unit invoke(Boolean aBoolean) {
        // A false flag leaves timing untouched.
        if (aBoolean) {
            honorInfoCallback.videoClickListener.timeInfo.setVideoComplete(false);
            honorInfoCallback.videoClickListener.timeInfo.setComplete(false);
            // Wall-clock start, paired with the tail end stamp set in TailHonorRemoveListener.
            honorInfoCallback.videoClickListener.timeInfo.setTailTimeStart(System.currentTimeMillis());
            if (honorInfoCallback.videoClickListener.videoAdapter.pageCallback != null) {
                honorInfoCallback.videoClickListener.videoAdapter.pageCallback.onRefreshStart();
            }
        }
        return null;
    }
}
