// Stand-in for Tencent Cloud COS's Android SDK (com.tencent.cos.xml, com.tencent.qcloud.core), which
// is not on Maven Central. No COS is reached from here: the object goes to the server the app's
// endpoint names, which here is the backend stand-in (the app takes the endpoint from the upload
// signature its server answers). Only the members the app calls are here.
//
// upload() starts the transfer at once on a worker thread, as the SDK does: one HTTP PUT of the
// whole file (the SDK's part uploads for large files are not done) to
//   http://ENDPOINT/BUCKET/KEY
// path-style and plain http (no TLS here), where ENDPOINT is the service's endpoint suffix less the
// "cos.REGION." labels the SDK puts first. The request carries the user metadata headers
// (x-cos-meta-*), the session token as x-cos-security-token and the secret id in Authorization.
// Progress goes to the progress listener as the bytes are written; a 2xx answer is onSuccess, any
// other answer onFail with a CosXmlServiceException (status, error code from the body), a local
// error or cancel() onFail with a CosXmlClientException. Listeners are called on the worker
// thread; a result listener set after the task ended is called at once.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class TransferManager {

    private final CosXmlService service;
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    /** uploadId (to resume an earlier part upload) is not used. */
    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(service, request);
        task.start();
        return task;
    }
}
