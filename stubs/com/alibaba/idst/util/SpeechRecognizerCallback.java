/* Stand-in for the Alibaba Cloud speech recognition SDK (NLS, com.alibaba.idst.util; not served on
   Maven Central): the recognizer's callback, only the members the app calls. */
package com.alibaba.idst.util;

public interface SpeechRecognizerCallback {
    void onRecognizedStarted(String msg, int code);

    void onTaskFailed(String msg, int code);

    void onRecognizedCompleted(String msg, int code);

    void onRecognizedResultChanged(String msg, int code);

    void onChannelClosed(String msg, int code);
}
