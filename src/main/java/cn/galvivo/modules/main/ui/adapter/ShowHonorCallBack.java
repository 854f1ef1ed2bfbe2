/*
 * Kotlin Function1 callback for the header honor piece. On a false flag, it enables the adapter's
 * auto-reset, marks timing as not reset, stamps the header start time, zeroes both tail times and
 * signals load start.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class ShowHonorCallBack implements Function1<Boolean, Unit> {
    private final HonorInfoCallback honorInfoCallback;

    public ShowHonorCallBack(HonorInfoCallback honorInfoCallback) {
        this.honorInfoCallback = honorInfoCallback;
    }

    @Override
    public Unit invoke(Boolean aBoolean) {
        // Only false triggers these updates; true returns with nothing changed.
        if (!aBoolean) {
            honorInfoCallback.videoClickListener.videoAdapter.autoResetEnabled = true;
            honorInfoCallback.videoClickListener.timeInfo.setNotReset(true);
            honorInfoCallback.videoClickListener.timeInfo.setHeadTimeStart(System.currentTimeMillis());
            // Both tail times are zeroed together with the new header start, so the tail values
            // set during an earlier play are cleared.
            honorInfoCallback.videoClickListener.timeInfo.setTailTimeStart(0);
            honorInfoCallback.videoClickListener.timeInfo.setTailTimeEnd(0);
            if (honorInfoCallback.videoClickListener.videoAdapter.pageCallback != null) {
                honorInfoCallback.videoClickListener.videoAdapter.pageCallback.onLoadStart();
            }
        }
        return null;
    }
}
