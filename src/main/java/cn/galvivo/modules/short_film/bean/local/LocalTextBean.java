/*
 * Text content of a shot with its style (defaulting to "marquee"), typed font info and raw font
 * and colour maps; toString delegates to JsonUtils.toJson2.
 */
package cn.galvivo.modules.short_film.bean.local;

import cn.galvivo.modules.short_film.bean.cloud.CloudFontInfo;

import java.util.Map;

import app.util2.JsonUtils;

public class LocalTextBean {

    public String style = "marquee";
    public String content;
    public CloudFontInfo fontInfo;
    public Map<?, ?> font;
    public Map<?, ?> text_color;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }

}
