/*
 * Drives CloudAdapter against the shared BackendStandIn server, whose UploadEndpoints keep the
 * bytes each upload stores. Each test starts an upload, polls with await until a callback has
 * reported an outcome, then compares the stored objects with the local files. The @Before hook
 * points every server address at that server and installs a new ApiClient before each test.
 * Because the main looper is paused, main-thread callbacks run only when await idles it. Batch
 * records a batch's callbacks, count tallies logged requests, and file writes patterned test data
 * into the app cache.
 */
package cn.galvivo.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import cn.galvivo.bean.UploadFile;
import network.ApiClient;
import network.ServerConfig;
import server.BackendStandIn;
import server.UploadEndpoints;

/**
 * Uploads through the app's upload code (CloudAdapter: the server's signature, then the storage
 * it names): the file arrives whole; the queue's rules for groups, a failed file, a retry, cancel
 * and an expired token.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudUploadTest {

    /**
     * The server is shared across tests, so its request log keeps growing; a test that counts
     * requests takes a count before its upload and compares the difference.
     */
    private BackendStandIn server;

    @Before
    public void pointTheAppAtTheStandIn() throws Exception {
        server = BackendStandIn.shared();
        // All four addresses get the same base URL, so every request the app builds from these
        // settings reaches this server.
        ServerConfig.INSTANCE.updateServers(server.baseUrl(), server.baseUrl(), server.baseUrl(), server.baseUrl());
        // A new client is installed for each test, after the addresses above are set.
        ApiClient.INSTANCE.setClient(ApiClient.INSTANCE.createClient(60L));
    }

    @Test
    public void aFileUploadedToOssArrivesWhole() throws Exception {
        // The file holds 300,000 patterned bytes, and every byte is compared after the upload.
        File photo = file("oss.jpg", 300_000);
        UploadFile file = new UploadFile("photos/test/oss.jpg", photo.getPath());
        // One-element arrays let the anonymous callback hand its results to the test thread.
        final UploadFile[] uploaded = new UploadFile[1];
        final String[] failed = new String[1];
        CloudAdapter.INSTANCE.upload(file, CloudAdapter.UPLOAD_STORAGE_ALI, CloudAdapter.UPLOAD_PLACE_FEEDBACK, new CloudAdapter.UploadCallback() {
            @Override
            public void onFileUploaded(String key, UploadFile f) {
                uploaded[0] = f;
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(String err) {
                failed[0] = err;
            }
        });
        // This waits for either outcome, so a failure is reported by the assertNull below rather
        // than by await timing out.
        await(() -> uploaded[0] != null || failed[0] != null);
        assertNull(failed[0]);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // UploadEndpoints.object returns the bytes stored under the key, so equal arrays show the
        // file arrived whole.
        assertArrayEquals(bytes, UploadEndpoints.object("photos/test/oss.jpg"));
    }

    @Test
    public void twelveFilesGoInTwoSignedGroupsAndAllArrive() throws Exception {
        List<UploadFile> files = new ArrayList<>();
        // Sizes 1000 to 1011 and distinct names give every file different content, so a file
        // stored under the wrong key would fail the byte comparison.
        for (int i = 0; i < 12; i++) {
            files.add(new UploadFile("photos/test/group" + i + ".jpg", file("group" + i + ".jpg", 1000 + i).getPath()));
        }
        // This counts the signature posts already in the shared log, because earlier tests add to
        // it.
        int signaturesBefore = count("POST /cv_common/upload/signature");
        Batch batch = new Batch();
        CloudAdapter.INSTANCE.batchUpload(files, "", CloudAdapter.UPLOAD_PLACE_FEEDBACK, batch);
        await(() -> batch.done != null);

        assertTrue(batch.done);
        // Twelve files needing exactly two signature requests shows the adapter signs files in
        // groups rather than one request per file or one for all.
        assertEquals(2, count("POST /cv_common/upload/signature") - signaturesBefore);
        // await stops at the first onGroupDone, since that is what sets done, so the list it
        // carries must already hold all twelve files.
        assertEquals(12, batch.files.size());
        for (int i = 0; i < 12; i++) {
            assertArrayEquals(Files.readAllBytes(new File(files.get(i).localPath).toPath()),
                    UploadEndpoints.object("photos/test/group" + i + ".jpg"));
        }
    }

    @Test
    public void aBatchInTwoGroupsReportsProgressUpToTheWhole() throws Exception {
        List<UploadFile> files = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            files.add(new UploadFile("photos/test/share" + i + ".jpg", file("share" + i + ".jpg", 1000 + i).getPath()));
        }
        Batch batch = new Batch();
        CloudAdapter.INSTANCE.batchUpload(files, "", CloudAdapter.UPLOAD_PLACE_FEEDBACK, batch);
        await(() -> batch.done != null);

        assertTrue(batch.done);
        // maxProgress keeps the highest value reported, and reaching 90 or more shows progress is
        // measured against the whole batch rather than starting again for each group.
        assertTrue("highest progress " + batch.maxProgress, batch.maxProgress >= 90);
    }

    @Test
    public void aFailedFileEndsTheBatchAndARetryUploadsIt() throws Exception {
        // The file is deleted so the second entry points at nothing and its upload fails.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "later.jpg");
        missing.delete();
        List<UploadFile> files = new ArrayList<>();
        files.add(new UploadFile("photos/test/first.jpg", file("first.jpg", 2000).getPath()));
        files.add(new UploadFile("photos/test/later.jpg", missing.getPath()));
        files.add(new UploadFile("photos/test/third.jpg", file("third.jpg", 3000).getPath()));
        Batch batch = new Batch();
        CloudAdapter.INSTANCE.batchUpload(files, "", CloudAdapter.UPLOAD_PLACE_FEEDBACK, batch);
        await(() -> batch.done != null);

        // The batch ends at the failing file: first.jpg is stored, third.jpg is never sent, and
        // failure carries the failed key.
        assertFalse(batch.done);
        assertEquals("photos/test/later.jpg", batch.failure);
        assertTrue(UploadEndpoints.object("photos/test/first.jpg") != null);
        assertNull(UploadEndpoints.object("photos/test/third.jpg"));

        // Once the file is there, the same upload again takes it and the files after it.
        Files.write(missing.toPath(), new byte[]{1, 2, 3});
        Batch retry = new Batch();
        CloudAdapter.INSTANCE.batchUpload(files, "", CloudAdapter.UPLOAD_PLACE_FEEDBACK, retry);
        await(() -> retry.done != null);
        assertTrue(retry.done);
        // All three files are reported, including first.jpg, which the first run had already
        // stored.
        assertEquals(3, retry.files.size());
        assertArrayEquals(new byte[]{1, 2, 3}, UploadEndpoints.object("photos/test/later.jpg"));
        assertTrue(UploadEndpoints.object("photos/test/third.jpg") != null);
    }

    @Test
    public void cancelStopsTheRunningUploadAndNothingIsKept() throws Exception {
        List<UploadFile> files = new ArrayList<>();
        files.add(new UploadFile("videos/test/cancel.mp4", file("cancel.mp4", 4 * 1024 * 1024).getPath()));
        // onProgress is overridden to cancel at the first report, so cancelUpload runs while the 4
        // MiB file is being sent; maxProgress is not tracked for this batch.
        Batch batch = new Batch() {
            @Override
            public void onProgress(int progress) {
                CloudAdapter.INSTANCE.cancelUpload();
            }
        };
        CloudAdapter.INSTANCE.batchUpload(files, "", CloudAdapter.UPLOAD_PLACE_FEEDBACK, batch);
        await(() -> batch.done != null);

        // A cancel is reported as a failure of the running file's key, and nothing is stored under
        // it.
        assertFalse(batch.done);
        assertEquals("videos/test/cancel.mp4", batch.failure);
        assertNull(UploadEndpoints.object("videos/test/cancel.mp4"));
    }

    @Test
    public void anExpiredTokenIsRefusedAndTheFailureReported() throws Exception {
        // The signature's session token expires before the file is sent (OSS refuses it, 403).
        File photo = file("expired.jpg", 5000);
        List<UploadFile> files = new ArrayList<>();
        files.add(new UploadFile("photos/test/expired.jpg", photo.getPath()));
        Batch batch = new Batch();
        // Calling getSign and batchUploadToALi separately lets expireTokens run after the
        // signature is issued but before any bytes are sent.
        CloudAdapter.getSign(files, CloudAdapter.UPLOAD_STORAGE_ALI, CloudAdapter.UPLOAD_PLACE_FEEDBACK, new CloudAdapter.SignCallback() {
            @Override
            public void onSuccess2(cn.galvivo.upload.bean.UploadSignatureBean data) {
                UploadEndpoints.expireTokens();
                CloudAdapter.INSTANCE.batchUploadToALi(data, batch);
            }

            @Override
            public void onFailure(String err) {
                // Only failure is set here, so a signing failure leaves done null and the test
                // fails in await.
                batch.failure = err;
            }
        });
        await(() -> batch.done != null);
        assertFalse(batch.done);
        assertEquals("photos/test/expired.jpg", batch.failure);
        assertNull(UploadEndpoints.object("photos/test/expired.jpg"));
    }

    /**
     * Records one batch's callbacks for the test thread. The fields are volatile so that values
     * written by callbacks are visible to the test thread while await polls. done stays null until
     * onGroupDone, which is what each await watches.
     */
    static class Batch implements CloudAdapter.BatchUploadCallback {
        volatile Boolean done;
        volatile String failure;
        volatile List<UploadFile> files;
        volatile int maxProgress;

        @Override
        public void onGroupDone(String storage, List<UploadFile> uploaded, boolean success) {
            // The copy keeps what the test asserts fixed, even if the adapter's list changes
            // later.
            files = new ArrayList<>(uploaded);
            // done is written after files, and both are volatile, so a reader that sees done set
            // also sees this list.
            done = success;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int progress) {
            // Keeping the maximum means a later, lower report cannot hide the peak.
            maxProgress = Math.max(maxProgress, progress);
        }

        @Override
        public void onError3(String path) {
        }

        @Override
        public void onFailure3(String err) {
            failure = err;
        }
    }

    /**
     * In Robolectric the test runs on the main thread. getSignAndWriteFile must return true
     * without waiting for the upload, and the object appears only later, when await idles the
     * looper.
     */
    @Test
    public void aShareImageWrittenFromTheMainThreadGoesUpWithoutBlockingIt() throws Exception {
        // CommonSharePresenter signs a share picture this way on the main thread.
        File picture = new File(app.config.AppConfig.externalDir + "share/test/main.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{4, 5, 6});
        // The call returns before the object is stored, which is why await follows.
        assertTrue(CloudAdapter.INSTANCE.getSignAndWriteFile("share/test/main.jpg", null, "", null));
        await(() -> UploadEndpoints.object("share/test/main.jpg") != null);
        assertArrayEquals(new byte[]{4, 5, 6}, UploadEndpoints.object("share/test/main.jpg"));
    }

    /**
     * Counts entries in the server's request log that exactly equal the given method-and-path
     * string.
     */
    private int count(String request) {
        int n = 0;
        for (String r : server.requests()) {
            if (r.equals(request)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Overwrites the named file in the cache with size bytes, each (i * 31 + name.hashCode()) cut
     * to a byte, so names and sizes give different contents; for a name hashing to 0, byte 2 is
     * 62.
     */
    private static File file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + name.hashCode());
        }
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Polls up to 800 times, 25 ms apart (about 20 seconds), idling the paused main looper each
     * time so posted callbacks run, then asserts the condition holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
