/*
 * Kotlin Function1 callback run when the tail honor piece goes away. On a false flag, it stamps
 * the tail end time, reports watch time, marks the video complete and signals refresh end.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class TailHonorRemoveListener implements Function1<Boolean, Unit> {
    private final HonorInfoCallback honorInfoCallback;

    public TailHonorRemoveListener(HonorInfoCallback honorInfoCallback) {
        this.honorInfoCallback = honorInfoCallback;
    }

    @Override
    public Unit invoke(Boolean aBoolean) {
        if (!aBoolean) {
            // The end stamp is set before reportWatchTime, so the report already holds both tail
            // times.
            honorInfoCallback.videoClickListener.timeInfo.setTailTimeEnd(System.currentTimeMillis());
            // The arguments 2 and true are passed to the adapter's report method as given.
            honorInfoCallback.videoClickListener.videoAdapter.reportWatchTime(honorInfoCallback.videoClickListener.timeInfo,
                    honorInfoCallback.videoClickListener.video,
                    honorInfoCallback.videoClickListener.videoHolder, 2, true);
            // Completion flags are set only after reporting, so the report reads the state before
            // completion.
            honorInfoCallback.videoClickListener.timeInfo.setComplete(true);
            honorInfoCallback.videoClickListener.timeInfo.setVideoComplete(true);
            if (honorInfoCallback.videoClickListener.videoAdapter.pageCallback != null) {
                honorInfoCallback.videoClickListener.videoAdapter.pageCallback.onRefreshEnd();
            }
        }

        return null;
    }
}
