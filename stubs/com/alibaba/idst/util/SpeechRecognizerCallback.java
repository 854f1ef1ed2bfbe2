/* Stand-in for the Alibaba Cloud speech recognition SDK (com.alibaba.idst): the callback of a recognizer fed by the app, as the live room's voice messages implement it. */
package com.alibaba.idst.util;

public interface SpeechRecognizerCallback {

    void onChannelClosed(String msg, int code);

    void onRecognizedCompleted(String msg, int code);

    void onRecognizedResultChanged(String msg, int code);

    void onRecognizedStarted(String msg, int code);

    void onTaskFailed(String msg, int code);
}
