package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function0;

import result.CallbackResult;

/**
 * Replay from the tail piece; flags are cleared before reset, the reverse order of ReplayCallBack.
 */
public class TailReplayCallBack implements Function0<CallbackResult> {
    private final HonorInfoCallback honorInfoCallback;

    public TailReplayCallBack(HonorInfoCallback honorInfoCallback) {
        this.honorInfoCallback = honorInfoCallback;
    }

    @Override
    public CallbackResult invoke() {
        honorInfoCallback.videoClickListener.timeInfo.setComplete(false);
        honorInfoCallback.videoClickListener.timeInfo.setVideoComplete(false);
        honorInfoCallback.videoClickListener.timeInfo.reset();
        return null;
    }
}
