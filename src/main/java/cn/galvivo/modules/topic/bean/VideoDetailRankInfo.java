/*
 * One rank or honor entry for the video detail list: type 1 picks an honor row and 0 a rank row.
 * Its color strings may come with or without a leading '#'.
 */
package cn.galvivo.modules.topic.bean;

import java.io.Serializable;
import java.util.Map;

public class VideoDetailRankInfo implements Serializable {
    public int type;
    public String name;
    public String name_color;
    public String desc;
    public String desc_color;
    public String background_start;
    public String background_end;
    public String icon_url;
    public String more_url;
    public Map route;
    public String honor_type;
}
