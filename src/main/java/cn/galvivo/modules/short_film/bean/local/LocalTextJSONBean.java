package cn.galvivo.modules.short_film.bean.local;

import cn.galvivo.bean.BaseBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudFontInfo;

import com.google.gson.JsonObject;

/**
 * Text模板  json 数据
 */
public class LocalTextJSONBean implements BaseBean {

    // 字幕文案
    public String scenario_text = "如果时间\n" +
            "可以让你忘记\n" +
            "该记住的人\n" +
            "我们失去的青春还有什么意义";
    // 字体
    public JsonObject font;
    // 下载所需字体信息
    public CloudFontInfo fontInfo;
    // 字体颜色
    public JsonObject text_color;
    // 背景视频
    public CloudBgVideo background_video;
    // 滤镜
    public String filter;

    /**
     * Text模板 图片链接
     */
    public static class Image implements BaseBean {
        // 图片路径
        public String path;
        // ETag 唯一标识
        public String etag;
    }
}
