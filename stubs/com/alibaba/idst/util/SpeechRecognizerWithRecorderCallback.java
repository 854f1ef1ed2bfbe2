/* Stand-in for the Alibaba Cloud speech recognition SDK (NLS, com.alibaba.idst.util; not served on
   Maven Central): the callback of the recognizer that records itself, only the members the app calls. */
package com.alibaba.idst.util;

public interface SpeechRecognizerWithRecorderCallback extends SpeechRecognizerCallback {
    void onVoiceData(byte[] data, int length);

    void onVoiceVolume(int volume);
}
