package cn.galvivo.bean;

import java.util.Map;

/**
 * The photo cloud video's check answer (/photo/cloud/video/check): the video check's state and
 * finished video (its cover's etag is the video check's), and the route the server may give for sharing it.
 */
public class OldPhotoVideoCheckResponse extends VideoCheckResponse {
    public Map<?, ?> share_route;
}
