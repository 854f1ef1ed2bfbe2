/*
 * Response describing VIP level, availability of HD and full-HD output, whether to show a popup, a
 * VIP route map and alert settings.
 */
package cn.galvivo.modules.album_new.model.bean;

import java.util.Map;

public class VideoHDResponse {

    public int vip;
    public boolean available;
    public boolean hd;
    public boolean fhd;
    public boolean show_pop;
    public Map<?, ?> vip_route;
    public AlertConfig alert_config;

}
