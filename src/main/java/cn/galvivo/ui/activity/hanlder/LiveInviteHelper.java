package cn.galvivo.ui.activity.hanlder;

import android.content.Context;

import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;

/**
 * Opens a live room someone was invited to. All callers pass isHost false. The room is the
 * modules.live_trtc one, entered as its audience through its own handler (LiveOptionHandler), which
 * asks the server for the room and opens LiveTrtcActivity.
 */
public class LiveInviteHelper {
    private final Context context;

    public LiveInviteHelper(Context context) {
        this.context = context;
    }

    /** The older message list's (ui.activity.hanlder.MessageAdapter) form: not as a push's page. */
    public void openLive(Integer liveId, boolean isHost) {
        openLive(liveId, isHost, false);
    }

    public void openLive(Integer liveId, boolean isHost, boolean useRouter) {
        new LiveOptionHandler(context).startLiveDefault(liveId);
    }
}
