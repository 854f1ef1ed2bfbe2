/* Stand-in for the Alibaba Cloud speech recognition SDK (com.alibaba.idst): no recognition service can be had here, so start() answers "not available" through onTaskFailed and returns an error code. */
package com.alibaba.idst.util;

public class SpeechRecognizerWithRecorder {

    public static final int NOT_AVAILABLE = -1;

    private final SpeechRecognizerWithRecorderCallback callback;

    SpeechRecognizerWithRecorder(SpeechRecognizerWithRecorderCallback callback) {
        this.callback = callback;
    }

    public void setToken(String token) {
    }

    public void setAppkey(String appKey) {
    }

    public void enableIntermediateResult(boolean enable) {
    }

    public int start() {
        if (callback != null) {
            callback.onTaskFailed("not available", NOT_AVAILABLE);
        }
        return NOT_AVAILABLE;
    }

    public int stop() {
        return 0;
    }
}
