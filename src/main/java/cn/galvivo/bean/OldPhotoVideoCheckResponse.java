package cn.galvivo.bean;

import java.util.Map;

/**
 * The photo cloud video's check answer (/photo/cloud/video/check): the video check's state and
 * finished video, with the cover's etag and the route the server may give for sharing it.
 */
public class OldPhotoVideoCheckResponse extends VideoCheckResponse {
    public String logo_etag;
    public Map<?, ?> share_route;
}
