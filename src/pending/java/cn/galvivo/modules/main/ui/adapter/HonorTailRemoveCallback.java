/*
 * When removal passes false, marking the tail, it stamps the tail end time, reports play time with
 * type 2 and true, and then sets both completion flags. A true flag does nothing.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import ri.h_2;

public class HonorTailRemoveCallback implements Function1<Boolean, h_2> {
    private final HonorPieceCallback callback;

    public HonorTailRemoveCallback(HonorPieceCallback callback) {
        this.callback = callback;
    }

    @Override
    public h_2 invoke(Boolean isHeader) {
        if (!isHeader) {
            callback.videoClickListener.timeInfo.setTailTimeEnd(System.currentTimeMillis());
            // The report runs before the completion flags are set, so it sees them in their
            // earlier state.
            QuanAdapterV5.reportPlayTime(callback.videoClickListener.adapter, callback.videoClickListener.timeInfo, callback.videoClickListener.video, callback.videoClickListener.holder, 2, true);
            callback.videoClickListener.timeInfo.setComplete(true);
            callback.videoClickListener.timeInfo.setVideoComplete(true);
        }
        return null;
    }
}
