/*
 * Runs when the header honor piece reports its show state, and only a false argument acts. In that
 * case it sets the adapter's playback flag (autoPlay or pageVisible), restarts the header clock,
 * zeroes the tail start and end times, sets notReset to true and notifies the adapter's callback.
 * The constructor sets exactly one of parent and infoCallback.
 */
package cn.galvivo.modules.main.ui.adapter;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public class HonorShowCallback implements Function1<Boolean, Unit> {
    public final VideoHonorPieceCallback parent;
    public final HonorInfoCallback infoCallback;


    public HonorShowCallback(VideoHonorPieceCallback parent) {
        this.parent = parent;
        this.infoCallback = null;
    }

    public HonorShowCallback(HonorInfoCallback parent) {
        this.parent = null;
        this.infoCallback = parent;
    }

    @Override
    public Unit invoke(Boolean aBoolean) {
        if (infoCallback != null) {
            return invokeFeed(aBoolean);
        }
        if (!aBoolean) {
            parent.listener.adapter.autoPlay = true;
            parent.listener.honorInfo.setHeadTimeStart(System.currentTimeMillis());
            // The tail times are zeroed so values from an earlier pass do not mix into the new
            // timing.
            parent.listener.honorInfo.setTailTimeStart(0L);
            parent.listener.honorInfo.setTailTimeEnd(0L);
            // HonorRemoveCallback requires isNotReset() before it starts the video after the
            // header, so this flag is what allows playback to resume.
            parent.listener.honorInfo.setNotReset(true);
            if (parent.listener.adapter.resetCallback != null)
                parent.listener.adapter.resetCallback.onLoadEnd();
        }
        return null;
    }

    private Unit invokeFeed(Boolean aBoolean) {
        if (!aBoolean) {
            this.infoCallback.listener.adapter.pageVisible = true;
            infoCallback.listener.info.setNotReset(true);
            infoCallback.listener.info.setHeadTimeStart(System.currentTimeMillis());
            infoCallback.listener.info.setTailTimeStart(0);
            infoCallback.listener.info.setTailTimeEnd(0);
            // Calls onLoadStart, which pairs with the onLoadEnd call in HonorRemoveCallback's feed
            // path.
            if (infoCallback.listener.adapter.dataCallback != null) {
                infoCallback.listener.adapter.dataCallback.onLoadStart();
            }
        }
        return null;
    }
}
