package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import result.CallbackResult;

/**
 * Runs when a header honor view reports its show state; only a false value starts head timing.
 */
public class ShowHonorCallBack implements Function1<Boolean, CallbackResult> {
    private final HonorInfoCallback honorInfoCallback;

    public ShowHonorCallBack(HonorInfoCallback honorInfoCallback) {
        this.honorInfoCallback = honorInfoCallback;
    }

    @Override
    public CallbackResult invoke(Boolean aBoolean) {
        if (!aBoolean) {
            // Marks timing as not reset so the removal listener later restarts the video.
            UserVideoAdapter.setAutoResetEnabledFlag(honorInfoCallback.videoClickListener.adapter, true);
            honorInfoCallback.videoClickListener.timeInfo.setNotReset(true);
            honorInfoCallback.videoClickListener.timeInfo.setHeadTimeStart(System.currentTimeMillis());
            // Tail times are zeroed so the next tail report starts from a clean pair.
            honorInfoCallback.videoClickListener.timeInfo.setTailTimeStart(0);
            honorInfoCallback.videoClickListener.timeInfo.setTailTimeEnd(0);
            if (UserVideoAdapter.getPageCallbackOf(honorInfoCallback.videoClickListener.adapter) != null) {
                UserVideoAdapter.getPageCallbackOf(honorInfoCallback.videoClickListener.adapter).onHeaderHonorShown();
            }
        }
        return null;
    }
}
