// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent, not served): the
// signed-in user's id is told to the analytics account; records nothing.
package com.umeng.analytics;

public class MobclickAgent {

    public static void onProfileSignIn(String userId) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(android.content.Context context) {
    }

    public static void onPause(android.content.Context context) {
    }
}
