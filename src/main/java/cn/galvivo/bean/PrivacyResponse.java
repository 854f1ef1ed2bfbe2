package cn.galvivo.bean;

/**
 * The server's answer to setting a work public or private (GET /video/{video_id}/visibility): the
 * text to show, the work's new privacy type and the text its share line shows under that type.
 */
public class PrivacyResponse {
    public String set_privacy_text;
    public int privacy_type;
    public String privacy_share_text;
}
