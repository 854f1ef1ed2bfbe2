/*
 * Clears the completion flags and resets the timing info of whichever owner it was built with, so
 * a tail honor piece can replay. Each constructor sets one owner reference and leaves the other
 * null.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public class TailReplayCallback implements Function0<Unit> {
    public final VideoHonorPieceCallback parent;
    private final HonorInfoCallback honorInfoCallback;

    public TailReplayCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
        this.honorInfoCallback = null;
    }

    public TailReplayCallback(HonorInfoCallback honorInfoCallback) {
        this.parent = null;
        this.honorInfoCallback = honorInfoCallback;
    }

    @Override
    public Unit invoke() {
        // The HonorInfoCallback path wins whenever that reference is set; the parent path runs
        // only when it is null, so an instance built with the first constructor always reaches it.
        if (honorInfoCallback != null) {
            honorInfoCallback.videoClickListener.timeInfo.setComplete(false);
            honorInfoCallback.videoClickListener.timeInfo.setVideoComplete(false);
            honorInfoCallback.videoClickListener.timeInfo.reset();
            return null;
        }
        parent.listener.honorInfo.setVideoComplete(false);
        parent.listener.honorInfo.setComplete(false);
        parent.listener.honorInfo.reset();
        return null;
    }
}
