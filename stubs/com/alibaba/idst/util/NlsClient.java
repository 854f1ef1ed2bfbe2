/* Stand-in for the Alibaba Cloud speech recognition SDK (NLS, com.alibaba.idst.util; not served on
   Maven Central): only the members the app calls. Makes the recognizers, whose service can't be
   reached here (see SpeechRecognizer). */
package com.alibaba.idst.util;

public class NlsClient {

    public SpeechRecognizer createRecognizerRequest(SpeechRecognizerCallback callback) {
        return new SpeechRecognizer(callback);
    }

    public SpeechRecognizerWithRecorder createRecognizerWithRecorder(SpeechRecognizerWithRecorderCallback callback) {
        return new SpeechRecognizerWithRecorder(callback);
    }

    public void release() {
    }
}
