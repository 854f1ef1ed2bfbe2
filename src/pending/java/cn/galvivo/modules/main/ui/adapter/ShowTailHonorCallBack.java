package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import result.CallbackResult;

/**
 * Runs when the tail honor view is shown; a true value clears completion and starts tail timing.
 */
public class ShowTailHonorCallBack implements Function1<Boolean, CallbackResult> {
    private final HonorInfoCallback honorInfoCallback;

    public ShowTailHonorCallBack(HonorInfoCallback honorInfoCallback) {
        this.honorInfoCallback = honorInfoCallback;
    }

    @Override
    public CallbackResult invoke(Boolean aBoolean) {
        if (aBoolean) {
            honorInfoCallback.videoClickListener.timeInfo.setVideoComplete(false);
            honorInfoCallback.videoClickListener.timeInfo.setComplete(false);
            honorInfoCallback.videoClickListener.timeInfo.setTailTimeStart(System.currentTimeMillis());
            if (UserVideoAdapter.getPageCallbackOf(honorInfoCallback.videoClickListener.adapter) != null) {
                UserVideoAdapter.getPageCallbackOf(honorInfoCallback.videoClickListener.adapter).onTailHonorShown();
            }
        }
        return null;
    }
}
