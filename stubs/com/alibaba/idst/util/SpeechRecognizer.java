/* Stand-in for the Alibaba Cloud speech recognition SDK (com.alibaba.idst): the recognizer the app feeds with its own recorded audio. No recognition service can be had here, so start() answers "not available" through onTaskFailed and returns an error code. */
package com.alibaba.idst.util;

public class SpeechRecognizer {

    public static final int NOT_AVAILABLE = -1;

    private final SpeechRecognizerCallback callback;

    SpeechRecognizer(SpeechRecognizerCallback callback) {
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

    public int sendAudio(byte[] data, int length) {
        return NOT_AVAILABLE;
    }

    public int stop() {
        return 0;
    }
}
