/* Stand-in for the Alibaba Cloud speech recognition SDK (NLS, com.alibaba.idst.util; not served on
   Maven Central): only the members the app calls. The recognition service can't be reached here, so
   start answers the SDK's connection failure to its callback (onTaskFailed) and returns it; with no
   token set it answers, as the service does, the failed sign-in (ERROR_TOKEN). */
package com.alibaba.idst.util;

public class SpeechRecognizer {
    /** The code start returns, and onTaskFailed is given, when the service can't be reached. */
    public static final int ERROR_CONNECT = -1;
    /** The code onTaskFailed is given for a missing or refused token. */
    public static final int ERROR_TOKEN = 40000001;

    private final SpeechRecognizerCallback callback;
    private String token;
    private String appKey;
    private boolean intermediateResult;

    SpeechRecognizer(SpeechRecognizerCallback callback) {
        this.callback = callback;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppkey(String appKey) {
        this.appKey = appKey;
    }

    public void enableIntermediateResult(boolean enable) {
        this.intermediateResult = enable;
    }

    /** Starts a recognition: here the service is out of reach, so the task fails at once. */
    public int start() {
        if (token == null || token.isEmpty()) {
            if (callback != null) callback.onTaskFailed("token invalid", ERROR_TOKEN);
            return ERROR_TOKEN;
        }
        if (callback != null) {
            callback.onTaskFailed("speech recognition service not reachable", ERROR_CONNECT);
        }
        return ERROR_CONNECT;
    }

    /** Audio for a started recognition; with none started nothing is taken. */
    public int sendAudio(byte[] data, int length) {
        return ERROR_CONNECT;
    }

    public int stop() {
        return 0;
    }
}
