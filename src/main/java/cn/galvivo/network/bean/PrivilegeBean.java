/*
 * Plain holder of int limits that are all zero until a parser or caller sets them; toString prints
 * them as JSON. An unset limit looks the same as a limit sent as zero.
 */
package cn.galvivo.network.bean;

import app.util2.JsonUtils;

public class PrivilegeBean {
    public int album_photos_limit;
    public int album_new_assets_limit;
    public int album_new_video_max_limit;
    public int album_new_video_min_limit;
    public int create_video_limit;
    public int shoot_video_min_limit;
    public int shoot_video_max_limit;
    public int share_video_limit;
    public int share_video_second_limit;
    public int live_room_size_limit;
    public int ssvip_share_video_second_limit;
    public int ssvip_matting_video_cut_limit;
    public int matting_video_cut_limit;
    public int create_video_second_limit;
    public int post_create_limit;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }
}
