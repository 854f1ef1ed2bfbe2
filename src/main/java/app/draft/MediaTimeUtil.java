package app.draft;

import cn.galvivo.modules.album_new.model.bean.VideoInfo;
import cn.galvivo.renderer.VideoReader;

/**
 * 媒体时长工具 — 媒体相关的格式化和信息读取工具方法。
 * <p>
 * 所有方法静态、无状态。
 */
public class MediaTimeUtil {

    // =====================================================================
    //                              时长格式化
    // =====================================================================

    /**
     * 将秒数格式化为 "分:秒" 字符串。
     * <p>
     * 输出格式：{@code MM:SS}（分钟补零到 2 位，秒补零到 2 位）。
     * 若秒数 ≤ 0 返回 "00:00"，若分钟 ≥ 60 返回 "59:59"。
     *
     * @param seconds 总秒数
     * @return 格式化后的时长字符串
     */
    public static String formatDuration(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        // Casting to int truncates values beyond the int range, which can turn them negative.
        int secondCount = (int) seconds;
        int min = secondCount / 60;
        int sec;
        // Anything of an hour or more clamps to "59:59"; e.g. 125 seconds gives "02:05".
        if (min < 60) {
            sec = secondCount % 60;
            return padTwoDigits(min) + ":" + padTwoDigits(sec);
        } else {
            return "59:59";
        }
    }

    /**
     * 将秒数（可含小数）格式化为 "分:秒.十分之一秒" 字符串。
     * <p>
     * 输出格式：{@code M:S.T}（如 "1:30.5"），
     * 小数部分取第一位（即十分之一秒）。
     * 若秒数 < 0.1 返回 "0:0.0"。
     *
     * @param seconds 秒数（可含小数）
     * @return 格式化后的时长字符串
     */
    public static String formatSeconds(float seconds) {
        // Tenths are taken before the guard; e.g. 90.57 gives tenths 5 and "1:30.5", with seconds
        // not zero-padded.
        int subSec = (int) ((seconds * 10) % 10);
        if (seconds < 0.1) {
            return "0:0.0";
        }
        int sec2 = (int) seconds;
        int min2 = sec2 / 60;
        int sec3 = sec2 % 60;
        return min2 + ":" + sec3 + "." + subSec;
    }

    /**
     * 将秒数格式化为 "分:秒" 字符串。
     * <p>
     * 与 {@link #formatDuration(long)} 的区别是：当分钟 ≥ 60 时不直接返回 59:59，
     * 而是输出去掉整小时后的"分钟:秒"；小时数超过 99 时返回 "59:59"。
     * 若秒数 ≤ 0 返回 "00:00"。
     *
     * @param seconds 总秒数
     * @return 格式化后的时长字符串
     */
    public static String formatLongDuration(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        int secondCount = (int) seconds;
        int min = secondCount / 60;
        int sec;
        if (min < 60) {
            sec = secondCount % 60;
            return padTwoDigits(min) + ":" + padTwoDigits(sec);
        } else {
            // From one hour on, hours are dropped from the display, e.g. 3725 seconds gives
            // "02:05"; above 99 hours it clamps to "59:59".
            int hour = min / 60;
            if (hour > 99) {
                return "59:59";
            }
            int displayMin = min % 60;
            int restSecond = (int) (seconds - hour * 3600 - displayMin * 60);
            return padTwoDigits(displayMin) + ":" + padTwoDigits(restSecond);
        }
    }

    /**
     * 格式化单位补零。
     * <p>
     * 若数值在 0~9 之间，高位补 0（如 9 → "09"）。
     *
     * @param second 某个时间单位的数值
     * @return 补零后的字符串
     */
    public static String padTwoDigits(int second) {
        // Negative values are returned without padding, e.g. -5 gives "-5".
        if (second < 10 && second >= 0) {
            return "0" + Integer.toString(second);
        }
        return "" + second;
    }

    // =====================================================================
    //                           视频信息读取
    // =====================================================================

    /**
     * 读取视频文件的元信息（宽度、高度、时长）。
     *
     * @param videoPath 视频文件路径
     * @return {@link VideoInfo}，包含宽度、高度、时长
     */
    public static VideoInfo readVideoInfo(String videoPath) {
        VideoReader videoReader = new VideoReader(videoPath);
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.videoWidth = videoReader.getVideoWidth();
        videoInfo.videoHeight = videoReader.getVideoHeight();
        videoInfo.videoDuration = (float) videoReader.getDuration();
        // The reader is closed only on the normal path; an exception from a getter would leave it
        // open.
        videoReader.close();
        return videoInfo;
    }
}
