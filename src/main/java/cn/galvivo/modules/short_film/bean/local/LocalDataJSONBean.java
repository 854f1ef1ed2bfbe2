/*
 * Local per-shot data for a short film. It holds clip trim, volume, filter and source paths,
 * output size and rotation, and the shot contents: users, photos, text and background video. It
 * also holds source material credits, lyric font and colour settings, and title and credit text
 * used when syncing a video over the network. toString delegates to JsonUtils.toJson2 on the whole
 * bean.
 */
package cn.galvivo.modules.short_film.bean.local;

import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudFontInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.short_film.bean.cloud.CloudTailUser;

import java.util.List;
import java.util.Map;

import app.util2.JsonUtils;

public class LocalDataJSONBean {

    public float start;
    public float end;
    public float volume;
    public String etag;
    public String filter;
    public String path;
    public String mask_video;
    public String text_video;
    public int width_pixel;
    public int height_pixel;
    public int bit_rate;
    /**
     * Stored as a float here, while CloudVideoInfo keeps rotate as an int, so converting between
     * them needs a cast.
     */
    public float rotate;
    public CloudRect rect;

    public String md5;

    public String scene_id;

    public List<CloudTailUser> users;
    public List<LocalPhotoBean> photos;
    public LocalTextBean text;
    public CloudBgVideo background_video;

    public String material_user_name_zh;
    public String material_user_name_en;
    public long material_id;
    public String material_code;

    //歌词字体、尾字动态明暗颜色、静态颜色、直接使用字段
    public Map<?, ?> font;
    public Map<?, ?> text_color;
    public CloudFontInfo fontInfo;

    //------------------ 以下是用于网络同步视频的信息
    public String title;
    public String sub_title;
    public String project_name;
    public String star_zh;
    public String star_en;
    public String author_zh;
    public String author_en;
    public String scenario_text;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }

}
