/*
 * Tests the finishing step of TranscodeSession by setting its fields directly: the muxer is
 * released, the test writes the temporary output itself, and the finished flags of the encode
 * threads are set by hand before remuxAndFinish is called. Recorder keeps only the first onDone
 * path and can release a latch. Because of that, the double-finish test checks the file on disk,
 * not the callback. The last test runs the real start on 16 bytes that cannot be decoded.
 */
package app.media5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.transcode.VideoEncodeThread;
import cn.galvivo.modules.short_film.bean.TransVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A transcode session: once both the audio and the video side have finished it hands over the
 * output, using the temp file when the remux made none; when a side fails (here the host has no
 * codec) it hands back the source path, so the caller goes on with the untouched video.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscodeSessionTest {

    /**
     * All three paths sit in the given directory; only the failure test writes the input file.
     */
    private static TransVideoInfo info(File dir) {
        TransVideoInfo info = new TransVideoInfo();
        info.inputPath = new File(dir, "in.mp4").getPath();
        info.tempOutputPath = new File(dir, "in_tmp.mp4").getPath();
        info.outputPath = new File(dir, "in_trans.mp4").getPath();
        return info;
    }

    @Test
    public void finishedSessionHandsOverTheTempFileWhenTheRemuxMadeNone() throws Exception {
        File dir = Files.createTempDirectory("transcode").toFile();
        TransVideoInfo info = info(dir);
        TranscodeSession session = new TranscodeSession(info);
        AtomicReference<String> done = new AtomicReference<>();
        session.setCallback(new Recorder(done, null));
        // With the muxer released before any output is written, the session has no remux result of
        // its own, which is the case this test covers.
        session.releaseMuxer();
        // 2048 bytes act as a marker to recognise the same file after the hand-over.
        Files.write(new File(info.tempOutputPath).toPath(), new byte[2048]);

        session.audioThread = new AudioEncodeThread(info, null);
        session.videoThread = new VideoEncodeThread(info, null);
        // Neither thread has finished yet, so nothing is handed over.
        session.remuxAndFinish();
        assertEquals(null, done.get());

        // Audio is marked finished through its setter, video through its field.
        session.audioThread.setDecodeFinished(true);
        session.videoThread.finished = true;
        session.remuxAndFinish();
        assertEquals(info.outputPath, done.get());
        // The output holds the temporary file's 2048 bytes and the temporary file is gone, so it
        // was moved into place.
        assertEquals(2048, new File(info.outputPath).length());
        assertFalse(new File(info.tempOutputPath).exists());
    }

    @Test
    public void secondFinishCallKeepsTheHandedOverFile() throws Exception {
        File dir = Files.createTempDirectory("transcode").toFile();
        TransVideoInfo info = info(dir);
        TranscodeSession session = new TranscodeSession(info);
        AtomicReference<String> done = new AtomicReference<>();
        session.setCallback(new Recorder(done, null));
        session.releaseMuxer();
        Files.write(new File(info.tempOutputPath).toPath(), new byte[2048]);
        session.audioThread = new AudioEncodeThread(info, null);
        session.videoThread = new VideoEncodeThread(info, null);
        session.audioThread.setDecodeFinished(true);
        session.videoThread.finished = true;

        session.remuxAndFinish();
        // The second call must leave the handed-over file at its full 2048 bytes.
        session.remuxAndFinish();
        assertEquals(info.outputPath, done.get());
        assertEquals(2048, new File(info.outputPath).length());
    }

    @Test
    public void failingSessionHandsBackTheSource() throws Exception {
        File dir = Files.createTempDirectory("transcode").toFile();
        TransVideoInfo info = info(dir);
        Files.write(new File(info.inputPath).toPath(), new byte[16]);
        TranscodeSession session = new TranscodeSession(info);
        AtomicReference<String> done = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        session.setCallback(new Recorder(done, latch));
        // Runs in the background; the latch releases when onDone arrives.
        session.start();

        assertTrue(latch.await(20, TimeUnit.SECONDS));
        assertEquals(info.inputPath, done.get());
        // A failed side leaves the session marked cancelled as well as handing back the input.
        assertTrue(session.cancelled);
    }

    private static class Recorder implements TranscodeCallback {
        private final AtomicReference<String> done;
        /**
         * Null in the tests that call remuxAndFinish directly and do not wait.
         */
        private final CountDownLatch latch;

        Recorder(AtomicReference<String> done, CountDownLatch latch) {
            this.done = done;
            this.latch = latch;
        }

        @Override
        public void onProgress(long totalUs, long doneUs) {
        }

        @Override
        public void onDone(String outputPath) {
            // Later calls cannot overwrite the first path.
            done.compareAndSet(null, outputPath);
            if (latch != null) {
                latch.countDown();
            }
        }

        @Override
        public void onError(String errorDesc) {
        }
    }
}
