package cn.galvivo.modules.short_film.bean.local;

import cn.galvivo.bean.BaseBean;
import cn.galvivo.modules.short_film.bean.Rect;
import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.modules.short_film.bean.cloud.CloudFontInfo;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * photo 模板
 */
public class LocalPhotoJSONBean implements BaseBean {

    // [photos]: 照片列表
    public List<Photo> photos;
    // [text]: 滚动字幕
    public Text text;
    // [background_video]: 背景视频
    public CloudBgVideo background_video;
    // [filter]: 滤镜
    public String filter;

    /**
     * One entry in the photos list. The path, rect, rotate and etag fields travel together as one
     * item.
     */
    public static class Photo implements BaseBean {
        // [originPath]: 原图路径
        public String originPath;
        // [path]: 图片路径
        public String path;
        // [rect];裁剪参数
        public Rect rect;
        // [rotate]: 旋转角度
        public int rotate = 0;
        // [etag]: ETag 唯一标识
        public String etag;

        /**
         * originPath and rect are left null by this constructor and must be set afterwards when
         * they are needed.
         */
        public Photo(String path, int rotate, String etag) {
            this.path = path;
            this.rotate = rotate;
            this.etag = etag;
        }

        /**
         * The no-arg constructor stays for JSON parsers and callers that fill fields one by one.
         */
        public Photo() {

        }
    }

    /**
     * style defaults to marquee, so a missing style in the JSON still gives a scrolling caption.
     */
    public static class Text implements BaseBean {
        // [font]: 滚动字幕——字体
        public JsonObject font;
        // [fontInfo] 下载的字体文件
        public CloudFontInfo fontInfo;
        // [text_color]: 滚动字幕——字体颜色
        public JsonObject text_color;
        // [style]: 滚动字幕——展示方式 [marquee - 流水]
        public String style = "marquee";
        // [content]: 滚动字幕——文案
        public String content;
    }
}
