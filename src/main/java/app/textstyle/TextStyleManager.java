/*
 * Holds a fixed catalogue of four text animation styles for video. Each style pairs a preview GIF
 * path under the external directory with the value string that names the effect. A lazily created
 * shared instance serves the catalogue, and getStyle looks styles up by position.
 */
package app.textstyle;

import app.config.AppConfig;
import cn.galvivo.modules.short_film.bean.TextSpecialEffectBean;

import java.util.ArrayList;
import java.util.List;

public class TextStyleManager {
    /**
     * Field initializers run before the constructor body, so basePath is already set when the
     * paths below are built.
     */
    public String basePath = AppConfig.externalDir + "video_text_style/";
    public List<TextSpecialEffectBean> styles = new ArrayList<TextSpecialEffectBean>();
    public static TextStyleManager instance;

    public static TextStyleManager getInstance() {
        if (instance == null) {
            instance = new TextStyleManager();
        }
        return instance;
    }

    public TextStyleManager() {
        // Insertion order fixes the indexes: 0 marquee, 1 roll_up, 2 roll_right, 3 line_by_line.
        TextSpecialEffectBean style;
        // 走马灯
        style = new TextSpecialEffectBean();
        style.path = basePath + "video_text_style_black_0.gif";
        style.value = "marquee";
        styles.add(style);

        // 向上滚动
        style = new TextSpecialEffectBean();
        style.path = basePath + "video_text_style_black_1.gif";
        style.value = "roll_up";
        styles.add(style);

        // 向右滚动
        style = new TextSpecialEffectBean();
        style.path = basePath + "video_text_style_black_2.gif";
        style.value = "roll_right";
        styles.add(style);

        // 逐行显示
        style = new TextSpecialEffectBean();
        style.path = basePath + "video_text_style_black_3.gif";
        style.value = "line_by_line";
        styles.add(style);
    }

    public TextSpecialEffectBean getStyle(int index) {
        // Out-of-range indexes return null instead of throwing; with four styles, getStyle(4) and
        // getStyle(-1) both return null.
        if (styles == null || styles.size() == 0 || index < 0 || index >= styles.size()) {
            return null;
        }
        return styles.get(index);
    }

    public List<TextSpecialEffectBean> getStyles() {
        // Returns the live list, so a change made by one caller is seen by every user of the
        // instance.
        return this.styles;
    }

    public int getStyleCount() {
        return this.styles.size();
    }
}
