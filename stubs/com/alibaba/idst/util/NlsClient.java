/* Stand-in for the Alibaba Cloud speech recognition SDK (com.alibaba.idst, NUI/NLS; not served on Maven Central): the client makes recognizers that answer "not available". */
package com.alibaba.idst.util;

public class NlsClient {

    public SpeechRecognizerWithRecorder createRecognizerWithRecorder(SpeechRecognizerWithRecorderCallback callback) {
        return new SpeechRecognizerWithRecorder(callback);
    }

    public void release() {
    }
}
