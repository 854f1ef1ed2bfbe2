package cn.galvivo.host;

import android.media.MediaPlayer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's media, set up before each application starts (Robolectric runs this for every test):
 * the device's player plays the files and addresses it is given, 15 s long, and, as a device's
 * player does once it draws the first frame, says the video renders.
 */
public class DeviceMedia implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(15000, 0);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }
}
