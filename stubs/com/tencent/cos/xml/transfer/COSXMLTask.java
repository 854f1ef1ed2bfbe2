// Stand-in for Tencent Cloud COS's Android SDK (com.tencent.cos.xml, com.tencent.qcloud.core), not on Maven
// Central; the whole stand-in is described in com/tencent/cos/xml/transfer/TransferManager.java.
// A transfer in flight: its state, its listeners, and cancel().
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

/**
 * Keeps a transfer's outcome under the task's lock so that end() records only the first one. The
 * result listener is called on the thread that ends the task, or, if the task has already ended,
 * on the thread that sets the listener.
 */
public abstract class COSXMLTask {

    protected volatile TransferState state = TransferState.WAITING;
    protected volatile CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private CosXmlRequest endRequest;
    private CosXmlResult endResult;
    private CosXmlClientException endClientException;
    private CosXmlServiceException endServiceException;
    private boolean ended;

    public TransferState getTaskState() {
        return state;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        boolean tell;
        synchronized (this) {
            resultListener = listener;
            tell = ended;
        }
        if (tell && listener != null) {
            deliver(listener);
        }
    }

    public abstract void cancel();

    /** Ends the task once: the first of success, failure or cancel wins. */
    protected final boolean end(TransferState endState, CosXmlRequest request, CosXmlResult result,
                                CosXmlClientException clientException, CosXmlServiceException serviceException) {
        CosXmlResultListener listener;
        synchronized (this) {
            if (ended) {
                return false;
            }
            ended = true;
            state = endState;
            endRequest = request;
            endResult = result;
            endClientException = clientException;
            endServiceException = serviceException;
            listener = resultListener;
        }
        if (listener != null) {
            deliver(listener);
        }
        return true;
    }

    private void deliver(CosXmlResultListener listener) {
        if (state == TransferState.COMPLETED) {
            listener.onSuccess(endRequest, endResult);
        } else {
            listener.onFail(endRequest, endClientException, endServiceException);
        }
    }
}
