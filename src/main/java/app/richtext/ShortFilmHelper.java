/*
 * Reads a title from a short film's scenarios and copies a scenario's local vista file into a
 * draft's logo location.
 */
package app.richtext;

import android.text.TextUtils;

import app.config.AppConfig;
import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.util.FileUtil;

public class ShortFilmHelper {

    public static String getTitle(ShortFilmCache cache) {
        // The placeholder is kept unless a scenario of type header exists; the first such one
        // supplies the title, even if that title is null.
        String title = "暂无描述";
        for (LocalScenariosJSONBean scenario : cache.mShortFilmJSON.scenarios) {
            if ("header".equals(scenario.type)) {
                title = scenario.data.title;
                break;
            }
        }
        return title;
    }

    public static void copyLogo(ShortFilmJSONBean shortFilmJSON, Draft draft) {
        if (shortFilmJSON.scenarios.size() == 1 && "tail".equals(shortFilmJSON.scenarios.get(0).type)) {//只有片尾的空白片子
            return;
        }
        // 取第一个本地的 vista 路径
        String vistaPath = null;
        // The first scenario whose vista_path is non-empty and does not start with http is taken
        // as a local file; if none qualify, nothing is copied.
        for (LocalScenariosJSONBean scenario : shortFilmJSON.scenarios) {
            if (TextUtils.isEmpty(scenario.vista_path) || scenario.vista_path.startsWith("http")) continue;
            vistaPath = scenario.vista_path;
            break;
        }
        if (vistaPath != null) {
            FileUtil.INS.copyFile(vistaPath, AppConfig.externalDir+draft.getLogoPath(), true);
        }
    }
}
