/*
 * Plain data holder for a reply about producing a video, with public snake_case fields and no
 * logic apart from toString. It carries a result URL and position, a status code and message,
 * encoding settings such as bit rate, QP, CRF, rate-control bounds, frame size and profile, and
 * flags for cloud and hardware handling. It also holds a render config and two maps of per-file
 * check results keyed by string.
 */
package cn.galvivo.ormlite.bean;

import cn.galvivo.util.RenderConfigUtils;

import java.util.Map;

public class VideoCloudAskResponse {

    public String cdn_url;
    public String position;
    public String mode;
    public String cloud_code;
    public String cloud_code_msg;
    public String temp_id;
    public int async_produce;
    public int bit_rate;
    public int qp_value;
    public int rc_max_rate;
    public int rc_min_rate;
    public int crf_value;
    public int width_pixel;
    public int height_pixel;
    public int profile_type;
    public boolean cloud;
    public boolean hardware;

    public RenderConfigUtils.RenderConfig video_param;
    public Map<String, TransInfo> source_check;
    public Map<String, TransInfo> audio_check;

    /**
     * Per-file check result stored as a value in source_check and audio_check: the file path, its
     * bit rate, and flags for cropping and conversion.
     */
    public static class TransInfo {
        public String path;
        public int bit_rate;
        public boolean is_crop;
        public boolean is_convert;
    }

    @Override
    public String toString() {
        // Strings are printed in quotes, and so is the int async_produce; nested objects and maps
        // print through their own toString.
        return "VideoCouldAskResponse{" +
                "async_produce='" + async_produce + '\'' +
                ", cloud=" + cloud +
                ", position='" + position + '\'' +
                ", cdn_url='" + cdn_url + '\'' +
                ", bit_rate=" + bit_rate +
                ", qp_value=" + qp_value +
                ", rc_max_rate=" + rc_max_rate +
                ", rc_min_rate=" + rc_min_rate +
                ", mode='" + mode + '\'' +
                ", crf_value=" + crf_value +
                ", width_pixel=" + width_pixel +
                ", height_pixel=" + height_pixel +
                ", profile_type=" + profile_type +
                ", hardware=" + hardware +
                ", cloud_code_msg='" + cloud_code_msg + '\'' +
                ", cloud_code='" + cloud_code + '\'' +
                ", temp_id='" + temp_id + '\'' +
                ", video_param=" + video_param +
                ", source_check=" + source_check +
                ", audio_check=" + audio_check +
                '}';
    }
}
