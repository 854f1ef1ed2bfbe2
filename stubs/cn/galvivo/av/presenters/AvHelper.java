// Stand-in for the app's set-up of the live-video (AV) SDK, which cannot be had here.
// init keeps the context only; no live-video engine starts.
package cn.galvivo.av.presenters;

import android.content.Context;

public class AvHelper {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
