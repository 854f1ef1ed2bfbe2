package cn.galvivo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The story share's music conversion (is_convert): an MP3 track is decoded and encoded again as
 * AAC into the m4a file, an AAC track is copied, and a file with no audio leaves no file behind.
 * The device's media reader and codecs are Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioConverterTest {

    private static String track(String name, String mime) throws Exception {
        File src = File.createTempFile(name, ".audio");
        MediaFormat format = MediaFormat.createAudioFormat(mime, 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src.getPath()), format, new byte[64 * 1024]);
        return src.getPath();
    }

    @Test
    public void aSongIsConvertedToM4aAndAFileWithoutAudioIsNot() throws Exception {
        File mp3 = File.createTempFile("mp3", ".m4a"), aac = File.createTempFile("aac", ".m4a"), none = File.createTempFile("none", ".m4a");
        assertTrue(AudioConverter.convert(track("song", MediaFormat.MIMETYPE_AUDIO_MPEG), mp3.getPath()));
        assertTrue(mp3.length() > 0);
        assertTrue(AudioConverter.convert(track("aac", MediaFormat.MIMETYPE_AUDIO_AAC), aac.getPath()));
        assertTrue(aac.length() > 0);
        File silent = File.createTempFile("silent", ".audio");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(silent.getPath()), MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[16]);
        assertFalse(AudioConverter.convert(silent.getPath(), none.getPath()));
        assertFalse(none.exists());
    }
}
