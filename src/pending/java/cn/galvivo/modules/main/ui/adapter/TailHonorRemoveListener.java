package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import result.CallbackResult;

/**
 * Runs when the tail honor view reports removal; only a false value finalizes the watch.
 */
public class TailHonorRemoveListener implements Function1<Boolean, CallbackResult> {
    private final HonorInfoCallback honorInfoCallback;

    public TailHonorRemoveListener(HonorInfoCallback honorInfoCallback) {
        this.honorInfoCallback = honorInfoCallback;
    }

    @Override
    public CallbackResult invoke(Boolean aBoolean) {
        if (!aBoolean) {
            // The tail end time must be set before reporting, since the report reads it from
            // timeInfo.
            honorInfoCallback.videoClickListener.timeInfo.setTailTimeEnd(System.currentTimeMillis());
            // Report kind 2 with true marks a tail-end report; the header path uses 1 with false.
            UserVideoAdapter.reportWatchTimeFrom(honorInfoCallback.videoClickListener.adapter,
                    honorInfoCallback.videoClickListener.timeInfo,
                    honorInfoCallback.videoClickListener.video,
                    honorInfoCallback.videoClickListener.holder, 2, true);
            // Completion flags are set after the report so the report itself sees the earlier
            // state.
            honorInfoCallback.videoClickListener.timeInfo.setComplete(true);
            honorInfoCallback.videoClickListener.timeInfo.setVideoComplete(true);
            if (UserVideoAdapter.getPageCallbackOf(honorInfoCallback.videoClickListener.adapter) != null) {
                UserVideoAdapter.getPageCallbackOf(honorInfoCallback.videoClickListener.adapter).onTailHonorRemoved();
            }
        }

        return null;
    }
}
