// Stand-in for Tencent Cloud COS's Android SDK (com.tencent.cos.xml, com.tencent.qcloud.core), not on Maven
// Central; the whole stand-in is described in com/tencent/cos/xml/transfer/TransferManager.java.
// One file's upload (see TransferManager for where it goes).
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one PUT on a daemon worker thread, which start() launches. If cancel() gets to end() first,
 * it disconnects the connection; the copy loop then sees the state is no longer IN_PROGRESS and
 * returns without reporting again. Any exception caused by the broken connection reaches end(),
 * which ignores it because the first outcome has already been kept.
 */
public class COSXMLUploadTask extends COSXMLTask {

    private static final Pattern CODE = Pattern.compile("<Code>([^<]*)</Code>");

    private final CosXmlService service;
    private final PutObjectRequest request;
    private volatile HttpURLConnection connection;

    COSXMLUploadTask(CosXmlService service, PutObjectRequest request) {
        this.service = service;
        this.request = request;
    }

    void start() {
        state = TransferState.IN_PROGRESS;
        Thread worker = new Thread(this::run, "cos-upload");
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public void cancel() {
        if (end(TransferState.CANCELED, request, null, new CosXmlClientException(10000, "canceled", null), null)) {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private String url() {
        String endpoint = service.getConfig().getEndpointSuffix();
        String region = service.getConfig().getRegion();
        String lead = "cos." + (region == null || region.isEmpty() ? "" : region + ".");
        if (endpoint.startsWith(lead)) {
            endpoint = endpoint.substring(lead.length());
        }
        return "http://" + endpoint + "/" + request.getBucket() + "/" + request.getCosPath();
    }

    private void run() {
        File file = new File(request.getSrcPath() == null ? "" : request.getSrcPath());
        try {
            if (!file.isFile()) {
                throw new java.io.FileNotFoundException(file.getPath());
            }
            QCloudLifecycleCredentials credentials = service.getCredentialProvider().getCredentials();
            HttpURLConnection c = (HttpURLConnection) new URL(url()).openConnection();
            connection = c;
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            long total = file.length();
            c.setFixedLengthStreamingMode(total);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            // Authorization holds only the algorithm and the secret id, with no signature, key
            // time or header list. The COS SDK instead signs every request with q-signature from
            // the secret key.
            c.setRequestProperty("Authorization", "q-sign-algorithm=sha1&q-ak=" + credentials.getSecretId());
            if (credentials instanceof SessionQCloudCredentials && ((SessionQCloudCredentials) credentials).getToken() != null) {
                c.setRequestProperty("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
            }
            for (Map.Entry<String, String> h : request.getRequestHeaders().entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0 && state == TransferState.IN_PROGRESS) {
                    out.write(buf, 0, n);
                    sent += n;
                    CosXmlProgressListener progress = progressListener;
                    if (progress != null) {
                        progress.onProgress(sent, total);
                    }
                }
            }
            if (state != TransferState.IN_PROGRESS) {
                return;
            }
            int status = c.getResponseCode();
            if (status / 100 == 2) {
                CosXmlResult result = new CosXmlResult();
                result.httpCode = status;
                result.eTag = c.getHeaderField("ETag");
                result.accessUrl = url();
                end(TransferState.COMPLETED, request, result, null, null);
            } else {
                String body = read(c.getErrorStream());
                Matcher m = CODE.matcher(body);
                end(TransferState.FAILED, request, null, null, new CosXmlServiceException(status,
                        m.find() ? m.group(1) : String.valueOf(status), c.getHeaderField("x-cos-request-id"), body));
            }
        } catch (Exception e) {
            end(TransferState.FAILED, request, null, new CosXmlClientException(-1, String.valueOf(e), e), null);
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = s.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
