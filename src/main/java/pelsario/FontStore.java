/*
 * Persists a font list as a set of JSON strings under key "data" in the private "_font"
 * preferences, and reads it back.
 */
package pelsario;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.short_film.bean.TextFontBean;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FontStore {

    public static List<TextFontBean.Font> loadFonts() {
        SharedPreferences pref = MyApplication.getAppContext().getSharedPreferences("_font", Context.MODE_PRIVATE);
        HashSet<String> json = (HashSet<String>) pref.getStringSet("data", null);
        // null means nothing was ever saved, while a saved empty list comes back as an empty list;
        // the set keeps no order, so font order is not preserved.
        if (json == null) {
            return null;
        } else {
            List<TextFontBean.Font> fonts = new ArrayList<>();
            for (String one : json) {
                fonts.add(JsonUtil.fromJson(one, TextFontBean.Font.class));
            }
            return fonts;
        }
    }

    public static void saveFonts(List<TextFontBean.Font> fonts) {
        SharedPreferences pref = MyApplication.getAppContext().getSharedPreferences("_font", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Fonts that serialize to the same JSON collapse into one entry; apply() writes in the
        // background.
        HashSet<String> builder = new HashSet<>();
        for (TextFontBean.Font one : fonts) {
            String json = JsonUtil.toJson(one);
            builder.add(json);
        }
        editor.putStringSet("data", builder);
        editor.apply();
    }
}
