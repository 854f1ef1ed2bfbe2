/*
 * Opening-title settings bean that keeps font and text colour as raw Gson JsonObject trees, while
 * font file and background reuse the typed cloud beans.
 */
package cn.galvivo.modules.short_film.bean.local;

import cn.galvivo.bean.BaseBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudFontInfo;

import com.google.gson.JsonObject;

/**
 * 片头配置的json
 */
public class LocalHeadJSONBean implements BaseBean {

    // 标题
    public String title;
    // 副标题
    public String sub_title;
    // 作者
    public String author_zh;
    /**
     * Author and star names come in Chinese and English pairs, and default to null here.
     */
    public String author_en;
    public String star_zh;
    public String star_en;
    // 字体颜色
    public JsonObject text_color;
    // 字体
    public JsonObject font;
    // 字体文件
    public CloudFontInfo fontInfo;
    // 背景
    public CloudBgVideo background_video;
    // 滤镜
    public String filter;
}
