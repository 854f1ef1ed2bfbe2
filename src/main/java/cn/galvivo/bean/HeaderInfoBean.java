package cn.galvivo.bean;

import java.util.Map;

/**
 * What a HEAD request to a media url answered: its status code and, when it succeeded, its
 * response headers by name.
 */
public class HeaderInfoBean {
    public int status_code;
    public Map<String, Object> header_info;
    /** Set by a player reporting a playback failure: the url, where it played, the video and the error. */
    public String mp4_url;
    public String place;
    public int video_id;
    public String error_msg;
}
