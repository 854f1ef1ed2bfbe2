package cn.galvivo.util;

/**
 * Render settings the server gives for video and album making (Settings.videoParam/albumParam).
 */
public class RenderConfigUtils {

    /** Decode modes: preview (ForegroundDecode), background (BackgroundDecode), export (UserDecode). */
    public static class RenderConfig {
        public String previewMode;
        public String decodeMode;
        public String exportMode;
    }
}
