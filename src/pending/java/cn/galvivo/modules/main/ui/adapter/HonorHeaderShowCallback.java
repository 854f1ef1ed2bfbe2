/*
 * Acts only when the show callback passes false. It re-enables auto-play on the adapter, marks the
 * time info as not reset, starts the header timer, zeroes both tail timestamps, and then tells the
 * adapter's listener that the header is hidden.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import ri.h_2;

public class HonorHeaderShowCallback implements Function1<Boolean, h_2> {
    private final HonorPieceCallback callback;

    public HonorHeaderShowCallback(HonorPieceCallback callback) {
        this.callback = callback;
    }

    @Override
    public h_2 invoke(Boolean isHeader) {
        // A true flag leaves all state untouched.
        if (!isHeader) {
            QuanAdapterV5.setAutoPlayEnabled(callback.videoClickListener.adapter, true);
            callback.videoClickListener.timeInfo.setNotReset(true);
            callback.videoClickListener.timeInfo.setHeadTimeStart(System.currentTimeMillis());
            callback.videoClickListener.timeInfo.setTailTimeEnd(0L);
            callback.videoClickListener.timeInfo.setTailTimeStart(0L);

            if (QuanAdapterV5.getListener(callback.videoClickListener.adapter) != null) {
                QuanAdapterV5.getListener(callback.videoClickListener.adapter).onHonorHeadHidden();
            }

        }
        return null;
    }

}
