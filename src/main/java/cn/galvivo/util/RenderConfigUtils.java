package cn.galvivo.util;

import cn.galvivo.consts.Settings;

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

    /** The album's config (Settings.albumParam); before the server gives one, all modes unset. */
    public static RenderConfig getPrimaryRenderConfig() {
        RenderConfig config = Settings.getInstance().albumParam;
        return config != null ? config : new RenderConfig();
    }

    /** The video's config (Settings.videoParam); before the server gives one, all modes unset. */
    public static RenderConfig getSecondaryRenderConfig() {
        RenderConfig config = Settings.getInstance().videoParam;
        return config != null ? config : new RenderConfig();
    }
}
