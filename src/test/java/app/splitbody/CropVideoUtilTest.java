/*
 * Runs CropVideoUtil.cropVideo on a temporary file holding the five bytes "video", with a null
 * second argument, and finds the cut it wrote through media.videoTempPath. The checks fix the
 * cut's name pattern, which is the source name, an underscore, cropSuffix and ".mp4", and show
 * that its bytes match the source. deleteCropFiles is then given the output directory and must
 * remove the cut while the source outside that directory stays.
 */
package app.splitbody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;

/** A clip cut for the split-body maker lands beside the others under its own name, and the clean-up removes it. */
@RunWith(RobolectricTestRunner.class)
public class CropVideoUtilTest {

    @Test
    public void cutClipIsNamedForCleanUpAndRemoved() throws Exception {
        File dir = Files.createTempDirectory("crop").toFile();
        File clip = new File(dir, "clip.mp4");
        Files.write(clip.toPath(), "video".getBytes(StandardCharsets.UTF_8));
        File out = new File(dir, "out");
        MediaInfo media = new MediaInfo();
        media.videoPath = clip.getPath();
        media.videoClipStart = 0.5f;
        // This sets a clip range of 0.5 s to 2 s. The content check below shows the cut still
        // holds the source's bytes unchanged.
        media.videoClipEnd = 2f;

        // The output directory is not created beforehand and its path is passed with a trailing
        // slash; the test reads back where the cut went from media.videoTempPath.
        CropVideoUtil.cropVideo(media, null, out.getPath() + "/");

        File cut = new File(media.videoTempPath);
        assertTrue(cut.getName().startsWith("clip_"));
        assertTrue(cut.getName().endsWith(CropVideoUtil.cropSuffix + ".mp4"));
        assertEquals("video", new String(Files.readAllBytes(cut.toPath()), StandardCharsets.UTF_8));

        // Here the directory is passed without the slash. The source clip sits one level up in dir
        // and must survive the clean-up.
        CropVideoUtil.deleteCropFiles(out.getPath());
        assertFalse(cut.exists());
        assertTrue(clip.exists());
    }

    @Test
    public void clipWithoutExtensionIsCutAsMp4() throws Exception {
        File dir = Files.createTempDirectory("crop").toFile();
        // The source has no extension, but the cut is still expected to end in cropSuffix followed
        // by ".mp4".
        File clip = new File(dir, "clip");
        Files.write(clip.toPath(), "video".getBytes(StandardCharsets.UTF_8));
        MediaInfo media = new MediaInfo();
        media.videoPath = clip.getPath();
        media.videoClipStart = 0f;
        media.videoClipEnd = 1f;

        CropVideoUtil.cropVideo(media, null, new File(dir, "out").getPath() + "/");

        File cut = new File(media.videoTempPath);
        assertTrue(cut.getName().startsWith("clip_"));
        assertTrue(cut.getName().endsWith(CropVideoUtil.cropSuffix + ".mp4"));
        assertEquals("video", new String(Files.readAllBytes(cut.toPath()), StandardCharsets.UTF_8));
    }
}
