/*
 * Builds relative storage keys for media files by joining a fixed category folder, the configured
 * device id and the caller's name plus an extension. Every method is a pure string concatenation
 * with no I/O or validation. The video group also inserts a per-day folder taken from the current
 * clock, so those paths change from one day to the next.
 */
package app.media3;

import java.util.Date;

import app.config.AppConfig;
import cn.galvivo.util.DateUtils;

/**
 * 资源路径构造工具（纯静态字符串，无状态）
 */
public class ResourcePaths {

    // ---- material ----

    public static String materialAudioPath(String name) {
        // A null name or an unset device id appears as the text null, since Java string
        // concatenation does not reject nulls.
        return "material/audios/" + AppConfig.deviceId + "/" + name + ".m4a";
    }

    public static String materialPhotoPath(String name) {
        return "material/photos/" + AppConfig.deviceId + "/" + name + ".jpg";
    }

    public static String materialPngPath(String name) {
        return "material/photos/" + AppConfig.deviceId + "/" + name + ".png";
    }

    public static String materialVideoPath(String name, String suffix) {
        // The suffix is appended as-is, so it must carry its own dot: name clip with suffix .mov
        // gives material/video/<device>/clip.mov.
        return "material/video/" + AppConfig.deviceId + "/" + name + suffix;
    }

    public static String materialAudioPathWithSuffix(String name, String suffix) {
        return "material/audios/" + AppConfig.deviceId + "/" + name + suffix;
    }

    // ---- cloud ----

    public static String cloudPhotoPath(String name) {
        return "cloud/photos/" + AppConfig.deviceId + "/" + name + ".jpg";
    }

    public static String cloudGifPath(String name) {
        return "cloud/photos/" + AppConfig.deviceId + "/" + name + ".gif";
    }

    public static String cloudAacPath(String name) {
        return "cloud/audios/" + AppConfig.deviceId + "/" + name + ".aac";
    }

    public static String cloudAudioPath(String name) {
        return "cloud/audios/" + AppConfig.deviceId + "/" + name + ".m4a";
    }

    public static String cloudVideoPath(String name) {
        return "cloud/video/" + AppConfig.deviceId + "/" + name + ".mp4";
    }

    public static String cloudVideoPathWithSuffix(String name, String suffix) {
        return "cloud/video/" + AppConfig.deviceId + "/" + name + suffix;
    }

    public static String cloudPhotoPathWithSuffix(String name, String suffix) {
        return "cloud/photos/" + AppConfig.deviceId + "/" + name + suffix;
    }

    // ---- render ----

    public static String renderAudioPath(String name) {
        // Uses the singular folder render/audio, while renderAacPath below uses render/audios, so
        // the same name yields two different .aac paths.
        return "render/audio/" + AppConfig.deviceId + "/" + name + ".aac";
    }

    public static String renderAacPath(String name) {
        return "render/audios/" + AppConfig.deviceId + "/" + name + ".aac";
    }

    public static String renderM4aPath(String name) {
        return "render/audios/" + AppConfig.deviceId + "/" + name + ".m4a";
    }

    public static String renderPhotoPath(String name) {
        return "render/photos/" + AppConfig.deviceId + "/" + name + ".jpg";
    }

    public static String renderVideoPath(String name) {
        return "render/video/" + AppConfig.deviceId + "/" + name + ".mp4";
    }

    public static String renderPhotoPathWithSuffix(String name, String suffix) {
        return "render/photos/" + AppConfig.deviceId + "/" + name + suffix;
    }

    public static String renderVideoPathWithSuffix(String name, String suffix) {
        return "render/video/" + AppConfig.deviceId + "/" + name + suffix;
    }

    // ---- cloud template ----

    public static String cloudTemplatePath(String name) {
        return "cloud/template/" + AppConfig.deviceId + "/" + name + ".json";
    }

    // ---- video ----

    public static String videoJsonPath(String name) {
        // dailyVideoDir is evaluated on every call, so two calls made either side of midnight
        // place the same name under different day folders.
        return dailyVideoDir() + AppConfig.deviceId + "/" + name + ".json";
    }

    public static String videoFramePath(String name, int frameIndex) {
        // The frame index is joined with an underscore: name clip and index 3 end in clip_3.jpg.
        return dailyVideoDir() + AppConfig.deviceId + "/" + name + "_" + frameIndex + ".jpg";
    }

    /**
     * Unlike the WithSuffix methods, the dot is added here, so ext is passed bare, as mp4 rather
     * than .mp4.
     */
    public static String videoPathWithExt(String name, String ext) {
        return dailyVideoDir() + AppConfig.deviceId + "/" + name + "." + ext;
    }

    public static String videoMp4Path(String name) {
        return dailyVideoDir() + AppConfig.deviceId + "/" + name + ".mp4";
    }

    public static String dailyVideoDir() {
        // Formats the current date as eight digits, year then month then day, and keeps the
        // trailing slash so callers can append the device id directly.
        return "video2/" + DateUtils.formatDateWithPattern(new Date(), "yyyyMMdd") + "/";
    }

    public static String videoSerPath(String name) {
        return dailyVideoDir() + AppConfig.deviceId + "/" + name + ".ser";
    }
}
