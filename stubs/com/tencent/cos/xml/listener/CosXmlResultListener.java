// Stand-in for Tencent Cloud COS's Android SDK (com.tencent.cos.xml, com.tencent.qcloud.core), not on Maven
// Central; the whole stand-in is described in com/tencent/cos/xml/transfer/TransferManager.java.
package com.tencent.cos.xml.listener;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public interface CosXmlResultListener {

    void onSuccess(CosXmlRequest request, CosXmlResult result);

    void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException);
}
