// Stand-in for the ShanYan one-tap sign-in SDK's listener for the app's own views on its page
// (see OneKeyLoginManager).
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
