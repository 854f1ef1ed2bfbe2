/*
 * Covers TransCodePresenter's fallback from the Media3 path to software, and ConvertCallback.
 * ConvertCallback writes an output path and that file's MD5 into a CloudVideoInfo before setting
 * MediaConvertTask.conversionDone. Tests treat that flag as the signal that the entry is complete.
 * Sources are 64 zero bytes in temporary directories, so encoding fails and the source path is
 * what comes back.
 */
package app.media5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.media3.ConvertCallback;
import app.media3.MediaConvertTask;
import cn.galvivo.modules.short_film.bean.cloud.CloudVideoInfo;
import cn.galvivo.util.FileMd5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A video sent to the Media3 path (state 1): the export fails (this host has no encoder), so the
 * presenter retries the same input in software; the software job can't encode here either and
 * hands back the source, which reaches the presenter's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TransCodePresenterTest {

    @Test
    public void failedMedia3ExportFallsBackToSoftware() throws Exception {
        File source = new File(Files.createTempDirectory("trans").toFile(), "clip.mp4");
        Files.write(source.toPath(), new byte[64]);
        TransCodePresenter presenter = new TransCodePresenter(source.getPath(), 0, 0);
        AtomicReference<String> done = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        presenter.setListener(new TranscodeCallback() {
            @Override
            public void onProgress(long totalUs, long doneUs) {
            }

            @Override
            public void onDone(String outputPath) {
                // Keeps the first path even if onDone fires again.
                done.compareAndSet(null, outputPath);
                latch.countDown();
            }

            @Override
            public void onError(String errorDesc) {
            }
        });
        presenter.setState(1);
        presenter.start(RuntimeEnvironment.getApplication());
        // Right after start only the GPU task exists, set up with a frame change duration of 20;
        // the software task is created later.
        assertEquals(20.0, presenter.gpuTask.settings.frameChangeDuration, 0);
        assertEquals(null, presenter.softwareTask);

        // A single idle delivers the export failure on the main looper, which is enough to move
        // the presenter to state 2 and create the software task.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, presenter.state);
        assertNotNull(presenter.softwareTask);
        // The software job runs off the main thread and is given up to 20 s to finish.
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        assertEquals(source.getPath(), done.get());
    }

    @Test
    public void convertedEntryIsWrittenBeforeTheWaitEnds() throws Exception {
        File output = new File(Files.createTempDirectory("trans").toFile(), "out.mp4");
        // 16 << 20 is 16 MiB, large enough that hashing takes a noticeable time while the main
        // thread is already spinning on the flag.
        Files.write(output.toPath(), new byte[16 << 20]);
        MediaConvertTask task = new MediaConvertTask(null, null);
        CloudVideoInfo info = new CloudVideoInfo();
        ConvertCallback callback = new ConvertCallback(task, info, output.getPath(), null);
        // onDone runs on another thread while this thread waits for conversionDone; both fields
        // are read right after the flag flips, so they must already be written when it does.
        new Thread(() -> callback.onDone(output.getPath())).start();
        while (!task.conversionDone) {
            Thread.onSpinWait();
        }
        assertEquals(output.getPath(), info.path);
        assertEquals(FileMd5Util.getFileMd5(output.getPath()), info.convertEtag);
    }

    @Test
    public void convertThatFailsKeepsTheSourceTheTranscoderHandsBack() throws Exception {
        File dir = Files.createTempDirectory("trans").toFile();
        File source = new File(dir, "clip.mp4");
        Files.write(source.toPath(), new byte[64]);
        MediaConvertTask task = new MediaConvertTask(null, null);
        CloudVideoInfo info = new CloudVideoInfo();
        TransCodePresenter presenter = new TransCodePresenter(source.getPath(), 0, 0);
        // The output path names a file that never gets written, so the entry has to come from the
        // source the transcoder hands back.
        presenter.transVideoInfo.outputPath = new File(dir, "out.mp4").getPath();
        // ConvertCallback serves directly as the presenter's listener, so the presenter's onDone
        // fills info.
        presenter.setListener(new ConvertCallback(task, info, presenter.transVideoInfo.outputPath, null));
        presenter.start(RuntimeEnvironment.getApplication());
        // Polls up to 400 × 50 ms = 20 s, idling the main looper so posted steps run.
        for (int i = 0; i < 400 && !task.conversionDone; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(source.getPath(), info.path);
        assertEquals(FileMd5Util.getFileMd5(source.getPath()), info.convertEtag);
    }
}
