/*
 * Scans the device's regular codec list on every call, caching nothing, and answers through one
 * shared instance.
 */
package cn.galvivo.renderer.android;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Whether the device's hardware H.264 decoders take a given frame size.
 */
public class VideoCapabilitiesHelper {

    private static final VideoCapabilitiesHelper INSTANCE = new VideoCapabilitiesHelper();

    public static VideoCapabilitiesHelper getInstance() {
        return INSTANCE;
    }

    public boolean isSizeSupported(int width, int height) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Encoders are skipped, so only decoding support for the size counts.
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // The MIME type comparison ignores case.
                if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                    // A codec with no video capabilities is passed over. The first AVC decoder
                    // that accepts the size ends the scan with true; false comes only after every
                    // codec has been checked.
                    if (caps != null && caps.isSizeSupported(width, height)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
