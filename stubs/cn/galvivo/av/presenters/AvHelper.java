// Stand-in for the app's set-up of the live-video (AV) SDK, which cannot be had here.
// init starts no live-video engine.
package cn.galvivo.av.presenters;

import android.content.Context;

public class AvHelper {

    public static void init(Context ctx) {
    }
}
