package cn.galvivo.av.presenters;

import android.content.Context;

import com.tencent.rtmp.TXLiveBase;

/**
 * The app's set-up of the live-video SDK (Tencent LiteAV) at start-up (MyApplication): the SDK's
 * licence, which its players, recorders and rooms (the live, KTV and course rooms) check before
 * they run.
 */
public class AvHelper {
    /** The licence issued to the app, set here as the app's other SDK keys are. */
    static final String LICENCE_URL = "YOUR_LITEAV_LICENCE_URL";
    static final String LICENCE_KEY = "YOUR_LITEAV_LICENCE_KEY";

    public static void init(Context ctx) {
        TXLiveBase.getInstance().setLicence(ctx, LICENCE_URL, LICENCE_KEY);
    }
}
