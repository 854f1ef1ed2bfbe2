/*
 * Album-specific render context on the native side. init takes an ArgumentSet, update methods push
 * JSON configs, and clear methods drop some of them. Each String overload parses the text into a
 * JsonValue, passes it to the JsonValue overload of the same name, then destroys the parsed value.
 * The caller of a String overload therefore never holds that JsonValue.
 */
package cn.galvivo.renderer.renderer.album;

import cn.galvivo.renderer.library.json.JsonValue;
import cn.galvivo.renderer.renderer.argument.ArgumentSet;
import cn.galvivo.renderer.renderer.core.RenderContext;

public class AlbumRenderContext extends RenderContext {
    /**
     * Two int codes, 0 and 1; updateVideoTextTypeConfig below takes an int text type.
     */
    public static final int VIDEO_TEXT_TYPE_MARQUEE = 0;
    public static final int VIDEO_TEXT_TYPE_ROLL_UP = 1;

    public native AlbumRenderContext init(ArgumentSet argumentSet);
    public native void updateTemplateConfig(JsonValue config);
    public void updateTemplateConfig(String config) {
        JsonValue json = JsonValue.parse(config);
        updateTemplateConfig(json);
        // Destroyed only after the native call returns, so the parsed value exists for the whole
        // update.
        json.__destroy__();
    }
    public native void updateUserConfig(JsonValue config);
    public void updateUserConfig(String config) {
        JsonValue json = JsonValue.parse(config);
        updateUserConfig(json);
        json.__destroy__();
    }
    public native void updateVideoTextTypeConfig(int textType);
    public native void updateMvConfig(JsonValue config);
    public void updateMvConfig(String config) {
        JsonValue json = JsonValue.parse(config);
        updateMvConfig(json);
        json.__destroy__();
    }
    /**
     * The audio and record-audio updates have no String overload here, so a caller parses, passes
     * and destroys the JsonValue itself, as the overloads above do.
     */
    public native void updateAudioConfig(JsonValue config);
    public native void updateRecordAudioConfig(JsonValue config);
    public native void updateTextFontConfig(JsonValue config);
    public void updateTextFontConfig(String config) {
        JsonValue json = JsonValue.parse(config);
        updateTextFontConfig(json);
        json.__destroy__();
    }
    public native void updateTextColorConfig(JsonValue config);
    public void updateTextColorConfig(String config) {
        JsonValue json = JsonValue.parse(config);
        updateTextColorConfig(json);
        json.__destroy__();
    }
    public native void updateTextStyleConfig(JsonValue config);
    public void updateTextStyleConfig(String config) {
        JsonValue json = JsonValue.parse(config);
        updateTextStyleConfig(json);
        json.__destroy__();
    }

    /**
     * Clears exist only for text font, color, style, video text type, MV and record audio;
     * template, user and audio configs have no clear method in this class.
     */
    public native void clearTextFontConfig();
    public native void clearTextColorConfig();
    public native void clearTextStyleConfig();
    public native void clearVideoTextTypeConfig();
    public native void clearMvConfig();
    public native void clearRecordAudioConfig();

    /**
     * Static, so it can be read without an instance, unlike the inherited getVersion.
     */
    public static native String getRenderVersion();
}
