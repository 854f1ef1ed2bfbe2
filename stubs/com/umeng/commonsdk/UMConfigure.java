// Stand-in for the Umeng common SDK (com.umeng.commonsdk, not served). Records nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }
}
