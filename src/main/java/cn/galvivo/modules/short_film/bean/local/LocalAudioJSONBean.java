/*
 * Local record of a music track used in a short film. It holds identity and artist fields, file
 * location, size and trim window, lyric files with their URLs and offset, and font and colour
 * settings kept both as raw maps and as typed beans. toString delegates to
 * JsonUtils.toJson2(this), so the string form is whatever that serializer emits for these fields.
 */
package cn.galvivo.modules.short_film.bean.local;

import cn.galvivo.modules.short_film.bean.TextColorBean;
import cn.galvivo.modules.short_film.bean.TextFontBean;

import java.util.Map;

import app.util2.JsonUtils;

public class LocalAudioJSONBean {

    public String name;
    public String artist;
    public String artist_id;
    public String path;
    public String etag;
    public float size;
    public float start;
    public float end;
    public float duration;
    public long file_size;

    public String id;

    public String code;

    public String lyrics_etag;
    public String lyrics_path;

    //滚动歌词
    public String krc_jieba_path;
    //字幕歌词
    public String lrc_jieba_path;

    public String material_id;

    public String lyrics_type;
    public String artist_icon;

    public String url;
    //滚动歌词
    public String krc_jieba_url;
    //字幕歌词
    public String lrc_jieba_url;

    public int offset;//歌词偏移量

    public Map<?, ?> font;
    public Map<?, ?> text_color;

    public boolean local;//是否本地上传歌曲
    public boolean faved;//是否收藏过

    public TextFontBean.Font fontInfo;//字体信息
    public TextColorBean.Color colorInfo;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }

}
