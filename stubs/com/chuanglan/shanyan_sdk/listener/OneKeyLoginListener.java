// Stand-in for the ShanYan one-tap sign-in SDK's answer listener (see OneKeyLoginManager).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    /** code 1000 with the token in result (JSON), 1011 when the user closed the page, else a failure. */
    void getOneKeyLoginStatus(int code, String result);
}
