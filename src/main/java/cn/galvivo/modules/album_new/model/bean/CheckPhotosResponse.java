/*
 * Check result: a CDN string, per-key photo locations and a position.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.util.Map;

public class CheckPhotosResponse {
    public String cdn;
    public Map<String, CheckPhotoTagBean> source_check;
    public String position;
}
