/*
 * A segment's text, vista_path and type string, with constants for the kind strings.
 */
package cn.galvivo.modules.short_film.bean;

public class ShortFilmSegmentInfoBean {

    public static final String TYPE_TEXT = "text";//文字画面
    public static final String TYPE_PHOTO = "photo";//图片画面
    public static final String TYPE_VIDEO = "video";//视频片段画面
    public static final String TYPE_TAIL = "tail";//结尾 Logo 片段
    /**
     * The string value is header, not head, and TYPE_CUSTOM's value is ae, so compare against the
     * constants, not their names.
     */
    public static final String TYPE_HEAD = "header";//头部 Logo 片段
    public static final String TYPE_CUSTOM = "ae";//ae模板
    public static final String TYPE_ADD = "add";

    public String text;
    public String vista_path;
    public String type;

}
