/*
 * Checks MaterialConverter and DownloadManager against real files in a temporary directory. The
 * static AppConfig roots point at that directory, so the relative paths in a Material resolve
 * there and file presence can be switched by writing a file. The first test converts a hand-built
 * Material and then feeds the result to dispatchConf, using a new ResourceCollector before and
 * after the config file exists. The last test swaps the global DownloadManager.instance for a stub
 * and restores it in finally.
 */
package app.media3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.AppConfig;
import app.film.download.DownloadManager;
import app.film.download.DownloadTask;
import app.film.download.ResourceCollector;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.Transition;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.server.bean.film.parent.ResourceFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/**
 * A stored material becomes the film config the renderer reads: a special-type material plays its
 * HD video when that file is there (5 s, 75 frames, when it has no length), and a config whose
 * file is missing is queued for download (status 3) while one already on disk is not.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialConverterTest {

    @Test
    public void specialMaterialPlaysItsHdVideoAndMissingConfigIsQueued() throws Exception {
        File dir = Files.createTempDirectory("materials").toFile();
        // Static fields: every later test in the same JVM sees these roots unless it sets them
        // again.
        AppConfig.storageRoot = dir.getPath() + "/";
        AppConfig.externalDir = dir.getPath() + "/";
        File hd = new File(dir, "m/hd.mp4");
        hd.getParentFile().mkdirs();
        // Only the file's presence matters; the three bytes are not a real video.
        Files.write(hd.toPath(), new byte[]{1, 2, 3});

        Material material = new Material();
        material.setMaterialType(5);
        material.setMaterialCode("m1");
        material.setCreatedAt(new Date());
        material.setConfigPath("m/conf.xml");
        material.setConfigEtag("e1");
        material.hd_mp4_path = "m/hd.mp4";
        material.mp4_path = "m/sd.mp4";
        // A zero length takes the fallback: 75 frames over 5 s is 15 frames a second.
        material.setDuration(0f);

        Conf conf = MaterialConverter.materialToConf(material);
        Normal normal = (Normal) conf;
        assertEquals("m1", normal.getId());
        assertEquals("m/hd.mp4", normal.getBack().getVideo().getPath());
        assertEquals(75, normal.getBack().getFrameCount().intValue());

        ResourceCollector collector = new ResourceCollector();
        // With the back layer cleared, the config file is the resource the collector's list is
        // checked for.
        normal.setBack(null);
        MaterialConverter.dispatchConf(normal, collector);
        assertEquals(3, collector.getStatus());
        assertEquals("m/conf.xml", collector.removeDuplicates().get(0).getPath());

        // Once the config exists on disk, a new collector reports status 1 and collects nothing.
        Files.write(new File(dir, "m/conf.xml").toPath(), new byte[]{1});
        ResourceCollector present = new ResourceCollector();
        MaterialConverter.dispatchConf(normal, present);
        assertEquals(1, present.getStatus());
        assertTrue(present.removeDuplicates().isEmpty());
    }

    @Test
    public void blackFlashTransitionPlaysInTurnOverTheBlackVideo() {
        Material material = new Material();
        material.setMaterialType(101);
        material.setMaterialCode("shanhei");
        material.setCreatedAt(new Date());
        Transition t = (Transition) MaterialConverter.materialToConf(material);
        assertEquals(Transition.TransInTurn, t.getType());
        assertEquals("inner/transition_black.mov", t.getFront().getVideo().getPath());
        assertEquals(15, t.getLastFrame().getPositions().size());
        assertNull(t.getBack());
    }

    @Test
    public void filesOfOneBatchFinishingTogetherBothCount() throws Exception {
        // Kept so that the global can be put back even if an assertion fails.
        DownloadManager saved = DownloadManager.instance;
        DownloadManager manager = new DownloadManager() {
            @Override
            public boolean downloadResource(String resourceUrl, String expectedMd5, boolean isGzipped) {
                return true;
            }
        };
        // Reading the progress takes a while, so two files that finish together overlap there.
        manager.tasks.put("t", manager.new DownloadTaskState("t", 0L, 2) {
            @Override
            public int getProgress() {
                // The value is held for 100 ms before being returned, so both threads can read the
                // same number; the task counts complete only if both finishes survive, for example
                // two reads of 0 must still end at 2, not 1.
                int read = progress;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return read;
            }
        });
        DownloadManager.instance = manager;
        try {
            DownloadTask first = new DownloadTask(new ResourceFile("a.png", 1, "e1"), "t");
            DownloadTask second = new DownloadTask(new ResourceFile("b.png", 1, "e2"), "t");
            // Both threads start before either is joined so that their progress updates overlap.
            first.start();
            second.start();
            first.join();
            second.join();
            assertTrue(manager.isTaskComplete("t"));
        } finally {
            DownloadManager.instance = saved;
        }
    }
}
