package cn.galvivo.modules.im.model.bean;

import java.io.Serializable;

/**
 * A group red packet as the signed-in user sees it: its code, status (409005 can be opened, 409006
 * opened with diamond_count diamonds, 409007 all handed out, 409004 expired), sender, greeting
 * (desc), the line under it (red_desc), its look (background_type "spring" or a background image)
 * and the page of who got what (red_gain_url).
 */
public class RedBagResponse implements Serializable {
    public String code;
    public int red_status;
    public String red_gain_url;
    public SimpleUser user;
    public String background_type;
    public String background_image_url;
    public String desc;
    public String red_desc;
    public int diamond_count;
}
