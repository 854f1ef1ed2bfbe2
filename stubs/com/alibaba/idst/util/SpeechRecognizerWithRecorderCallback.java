/* Stand-in for the Alibaba Cloud speech recognition SDK (com.alibaba.idst): the recognizer's callback, as the SDK declares it. */
package com.alibaba.idst.util;

public interface SpeechRecognizerWithRecorderCallback {

    void onChannelClosed(String msg, int code);

    void onRecognizedCompleted(String msg, int code);

    void onRecognizedResultChanged(String msg, int code);

    void onRecognizedStarted(String msg, int code);

    void onTaskFailed(String msg, int code);

    void onVoiceData(byte[] data, int length);

    void onVoiceVolume(int volume);
}
