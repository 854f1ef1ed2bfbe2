/*
 * Describes one audio track for a cloud render. It covers the file path and etag, its time range
 * and offsets, lyric file paths in several forms, and the chosen font and colour for lyrics. It
 * also holds artist and material details. The class has no behaviour beyond a readable toString.
 */
package cn.galvivo.modules.short_film.bean.cloud;

import cn.galvivo.modules.short_film.bean.TextColorBean;
import cn.galvivo.modules.short_film.bean.TextFontBean;

public class CloudAudioInfo {

    public String path;
    public String etag;
    /**
     * Starts as "cloud" for each new instance unless something overwrites it.
     */
    public String type = "cloud";
    public float size;
    public float start;
    public float end;
    public float length;
    public boolean local;
    public int bit_rate;
    public float duration;
    public int offset;
    public String lyrics_path;
    public String lyrics_type;
    public String krc_path;
    public String lrc_path;
    public String convert_etag;
    public String id;
    public String name;
    public String code;


    public String url;
    public TextFontBean.Font font;
    public TextColorBean.Color color;
    public String lyrics_etag;
    public String lrc_jieba_path;
    public String lrc_jieba_url;
    public String krc_jieba_path;
    public String krc_jieba_url;

    public String artist;
    public String artist_icon;
    public boolean faved;
    public String material_id;
    public String artist_id;
    public long file_size;

    /**
     * Prints convert_etag under the label convertEtag and leaves out lrc_path and file_size. font
     * and color appear through their own toString, which neither class overrides, so they print in
     * the default Object form.
     */
    @Override
    public String toString() {
        return "CloudAudioInfo{" +
                "path='" + path + '\'' +
                ", etag='" + etag + '\'' +
                ", type='" + type + '\'' +
                ", size=" + size +
                ", start=" + start +
                ", end=" + end +
                ", length=" + length +
                ", local=" + local +
                ", bit_rate=" + bit_rate +
                ", duration=" + duration +
                ", offset=" + offset +
                ", lyrics_path='" + lyrics_path + '\'' +
                ", lyrics_type='" + lyrics_type + '\'' +
                ", krc_path='" + krc_path + '\'' +
                ", convertEtag='" + convert_etag + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", url='" + url + '\'' +
                ", font=" + font +
                ", color=" + color +
                ", lyrics_etag='" + lyrics_etag + '\'' +
                ", lrc_jieba_path='" + lrc_jieba_path + '\'' +
                ", lrc_jieba_url='" + lrc_jieba_url + '\'' +
                ", krc_jieba_path='" + krc_jieba_path + '\'' +
                ", krc_jieba_url='" + krc_jieba_url + '\'' +
                ", artist='" + artist + '\'' +
                ", faved=" + faved +
                ", material_id='" + material_id + '\'' +
                ", artist_id='" + artist_id + '\'' +
                ", artist_icon='" + artist_icon + '\'' +
                '}';
    }
}
