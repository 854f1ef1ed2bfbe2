/* Stand-in for the Alibaba Cloud speech recognition SDK (NLS, com.alibaba.idst.util; not served on
   Maven Central): the recognizer that records the microphone itself, only the members the app calls.
   As SpeechRecognizer, start fails at once here (the service can't be reached). */
package com.alibaba.idst.util;

public class SpeechRecognizerWithRecorder extends SpeechRecognizer {

    SpeechRecognizerWithRecorder(SpeechRecognizerWithRecorderCallback callback) {
        super(callback);
    }
}
