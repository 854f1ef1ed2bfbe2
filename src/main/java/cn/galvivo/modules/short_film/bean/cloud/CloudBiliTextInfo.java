/*
 * Text block for a scene: content, font, untyped colour map and style string.
 */
package cn.galvivo.modules.short_film.bean.cloud;

import java.util.Map;

public class CloudBiliTextInfo {
    public String content;
    public CloudFontInfo font;
    public Map<?, ?> text_color;
    public String style;
}
