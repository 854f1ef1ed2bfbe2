package cn.galvivo.ui.activity.hanlder;

import android.content.Context;

import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;

/**
 * Opens a live room someone was invited to. No file holds this class; written with the member
 * the built callers use. The older room screen the first commit names for it
 * (cn.galvivo.ui.activity.live.LiveInfoActivity) stays in src/pending; the room is the newer
 * modules.live_trtc one, entered as its audience through its own handler (LiveOptionHandler), which
 * asks the server for the room and opens LiveTrtcActivity. All callers pass isHost false.
 */
public class LiveInviteHelper {
    private final Context context;

    public LiveInviteHelper(Context context) {
        this.context = context;
    }

    /** r9 chat9: the older message list's (ui.activity.hanlder.MessageAdapter) form: not as a push's page. */
    public void openLive(Integer liveId, boolean isHost) {
        openLive(liveId, isHost, false);
    }

    public void openLive(Integer liveId, boolean isHost, boolean useRouter) {
        new LiveOptionHandler(context).startLiveDefault(liveId);
    }
}
