/* Stand-in for the Alibaba Cloud speech recognition SDK (com.alibaba.idst, NUI/NLS; not served on Maven Central): the client makes recognizers that answer "not available". */
package com.alibaba.idst.util;

public class NlsClient {

    public SpeechRecognizerWithRecorder createRecognizerWithRecorder(SpeechRecognizerWithRecorderCallback callback) {
        return new SpeechRecognizerWithRecorder(callback);
    }

    /** A recognizer fed with recorded audio by the app (sendAudio): the live room's voice messages. */
    public SpeechRecognizer createRecognizerRequest(SpeechRecognizerCallback callback) {
        return new SpeechRecognizer(callback);
    }

    public void release() {
    }
}
