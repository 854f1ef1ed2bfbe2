/*
 * Acts only when the show callback passes true, which is the opposite reading from
 * HonorHeaderShowCallback. It clears both completion flags and stamps the tail start time.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import ri.h_2;

public class HonorTailShowCallback implements Function1<Boolean, h_2> {
    private final HonorPieceCallback callback;

    public HonorTailShowCallback(HonorPieceCallback callback) {
        this.callback = callback;
    }

    @Override
    public h_2 invoke(Boolean isHeader) {
        if (isHeader) {
            callback.videoClickListener.timeInfo.setVideoComplete(false);
            callback.videoClickListener.timeInfo.setComplete(false);

            callback.videoClickListener.timeInfo.setTailTimeStart(System.currentTimeMillis());
        }
        return null;
    }

}
