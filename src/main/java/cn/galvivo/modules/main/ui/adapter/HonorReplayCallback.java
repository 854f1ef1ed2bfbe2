/*
 * Handles a replay of the header honor piece by clearing the complete and video-complete flags and
 * then calling reset() on the shared timing info. It is built for either a VideoHonorPieceCallback
 * or a HonorInfoCallback; invoke checks infoCallback first and otherwise uses parent.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public class HonorReplayCallback implements Function0<Unit> {
    public final VideoHonorPieceCallback parent;
    public final HonorInfoCallback infoCallback;

    public HonorReplayCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
        this.infoCallback = null;
    }

    public HonorReplayCallback(HonorInfoCallback parent) {
        this.parent = null;
        this.infoCallback = parent;
    }

    @Override
    public Unit invoke() {
        if (infoCallback != null) {
            return invokeFeed();
        }
        // Both flags are cleared before reset() is called; the Unit result is always null.
        parent.listener.honorInfo.setComplete(false);
        parent.listener.honorInfo.setVideoComplete(false);
        parent.listener.honorInfo.reset();
        return null;
    }

    /**
     * Feed twin that works on listener.info instead of parent.listener.honorInfo.
     */
    private Unit invokeFeed() {
        infoCallback.listener.info.setComplete(false);
        infoCallback.listener.info.setVideoComplete(false);
        infoCallback.listener.info.reset();
        return null;
    }
}
