// Stand-in for the QQ Connect SDK (com.tencent.tauth), which cannot be had here: the listener
// through which the SDK reports a QQ authorization or share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    /** The SDK's non-fatal notice (e.g. an old QQ version); the stand-in never sends one. */
    default void onWarning(int code) {
    }
}
