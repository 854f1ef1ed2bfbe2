package cn.galvivo.cache;

import cn.galvivo.bean.IntentRouter;

/**
 * What the app keeps in memory across screens. No file holds this class; written with the member
 * the built callers use: a push tapped while the app was not running, kept for the start screen.
 */
public class AppCache {
    public static IntentRouter pushRouter;
}
