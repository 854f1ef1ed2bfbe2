package cn.galvivo.modules.short_film.bean.local;

import cn.galvivo.bean.BaseBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudFontInfo;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 *  视频 json 数据
 */
public class LocalVideoJSONBean implements BaseBean, Serializable {

    // 视频路径
    public String path;
    // ETag 唯一标识
    public String etag;
    // 场景ID
    public String scene_id;
    // 开始裁剪位置
    public float start;
    // 结束裁剪位置
    public float end;
    // 旋转角度
    public float rotate;
    // 文字数据
    public Text text;
    // 音量
    public float volume;
    // md5
    public String md5;
    // 裁剪数据
    public Rect rect;
    // 码率
    public int bit_rate;
    // 宽度
    public int videoWidth;
    // 高度
    public int videoHeight;
    // 滤镜
    public String filter;


    /**
     * 文字数据
     */
    public static class Text implements BaseBean, Serializable {
        // 字体
        public JsonObject font;
        // 下载所需字体信息
        public CloudFontInfo fontInfo;
        // 字体颜色
        public JsonObject text_color;
        // 字幕文案
        public String content;

        // 展示方式, 默认为 marquee
        public String style = "marquee";
    }

    /**
     * 裁剪信息
     */
    public static class Rect implements BaseBean, Serializable {
        /**
         * This nested Rect has the same shape as the bean Rect but is a different type, and the
         * two are not interchangeable.
         */
        public int x;
        public int y;
        public int w;
        public int h;
    }
}
