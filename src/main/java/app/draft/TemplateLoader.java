package app.draft;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.MusicBean;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppConfig;

/**
 * 模板加载器 — 负责模板 JSON 的读取和当前模板的加载。
 * <p>
 * 作为全局会话单例 {@link MediaSingleInstance} 的辅助类，
 * 协调模板状态的维护（templateKey、template_data、MV 相关）。
 */
public class TemplateLoader {

    // =====================================================================
    //                                MV 状态重置
    // =====================================================================

    /**
     * 重置 MV 相关的所有状态字段，清除之前留下的 MV 数据。
     */
    public static void resetMvState() {
        MediaSingleInstance inst = MediaSingleInstance.INSTANCE;
        inst.mv_data = null;
        inst.mvTemplateId = null;
        inst.mvTemplatePath = null;
        inst.mvTemplateEtag = null;
        inst.mvTemplateCloudCode = null;
        inst.mvAlertMsg = null;
        inst.mvMusicBean = null;
        inst.mvAvailable = false;
        inst.isMvMusic = false;
    }

    // =====================================================================
    //                                默认模板
    // =====================================================================

    /**
     * 加载默认模板（id=1002），并更新模板相关字段。
     * <p>
     * 同时更新 {@link MediaSingleInstance} 的以下字段：
     * - {@code templateKey = null}（默认模板无 key）
     * - {@code template_data}
     * - {@code templateCouldCode}
     * - 若启用了 MV 则调用 {@link #resetMvState()} 清空 MV 数据
     * <p>
     * 模板 ID：1002
     * <p>
     * JSON 文件路径：{@code <externalDir>local/default_template_2.json}
     */
    public static JSONObject loadDefaultTemplate() {
        TemplateListBody.TemplateItem defaultTemplate = new TemplateListBody.TemplateItem();
        defaultTemplate.template_id = 1002;
        defaultTemplate.name = "默认";
        defaultTemplate.config_path = "local/default_template_2.json.gz";
        defaultTemplate.config_etag = "93dca6bd3fbb5823fb47b3900fed39d5";
        defaultTemplate.logo_path = "local/default_template_logo.png";
        defaultTemplate.logo_url = AppConfig.resolveUrl(defaultTemplate.logo_path);
        defaultTemplate.code = defaultTemplate.config_etag;
        // The cloud code joins id, config path and etag with commas, e.g.
        // "1002,local/default_template_2.json.gz," followed by the etag; code and cloud_code both
        // derive from the etag, so changing the etag changes both.
        defaultTemplate.cloud_code = defaultTemplate.template_id + "," + defaultTemplate.config_path + "," + defaultTemplate.config_etag;
        defaultTemplate.available = true;

        // The default template has no key; loadCurrentTemplate treats a null templateKey as "use
        // the default", so this keeps the two paths consistent.
        String templateKey = null;
        MediaSingleInstance inst = MediaSingleInstance.INSTANCE;
        inst.templateKey = templateKey;
        inst.template_data = defaultTemplate;
        inst.templateCouldCode = defaultTemplate.cloud_code;
        // MV state is cleared only when inner MV mode is on; otherwise any earlier MV fields are
        // left untouched.
        if (inst.useTemplateInnerMv) {
            resetMvState();
        }
        // The stored config_path keeps its ".gz" suffix for the cloud code, but the file read from
        // disk is the unpacked copy, so the suffix is stripped before reading; a null from
        // readJsonFile is returned as is, with no further fallback.
        String path = AppConfig.externalDir + defaultTemplate.config_path;
        path = path.replace(".gz", "");
        return readJsonFile(path);
    }

    // =====================================================================
    //                              JSON 文件读取
    // =====================================================================

    /**
     * 从文件路径读取 JSON 内容并解析为 {@link JSONObject}。
     *
     * @param path 文件绝对路径
     * @return 解析后的 JSONObject；文件不存在或解析失败时返回 null
     */
    public static JSONObject readJsonFile(String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(new File(path));
        } catch (FileNotFoundException e) {
            LogUtil.logError(e);
        }
        // A missing file has already been logged; returning here avoids wrapping a null stream in
        // a reader.
        if (is == null) return null;

        String content;
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators; this is harmless for JSON, where line
                // breaks are only whitespace, but would merge content in a value spanning lines.
                sb.append(line);
            }
            content = sb.toString();
        } catch (Exception e) {
            LogUtil.logError(e);
            return null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                LogUtil.logError(e);
            }
            try {
                is.close();
            } catch (IOException e) {
                LogUtil.logError(e);
            }
        }

        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            LogUtil.logError(e);
            return null;
        }
    }

    // =====================================================================
    //                           当前模板加载
    // =====================================================================

    /**
     * 加载当前选中的模板 JSON。
     * <p>
     * 逻辑：
     * <ol>
     *   <li>若 templateKey 为空或模板为 templateId=1001，委托 {@link #loadDefaultTemplate()}</li>
     *   <li>否则根据 config_path 读取模板 JSON</li>
     *   <li>若启用了 MV 内嵌：
     *       <ul>
     *           <li>模板自带 MV 且音频含歌词 → 调用 {@link #setMvData}</li>
     *           <li>否则模板自带音频 → 调用 {@link #setSingleMusic}</li>
     *           <li>无音频 → 调用 {@link #resetMvState}</li>
     *       </ul>
     *   </li>
     * </ol>
     * <p>
     * 若 JSON 读取失败，Toast 提示并降级到 {@link #loadDefaultTemplate()}。
     *
     * @return 模板 JSON 对象；失败时统一降级到默认模板
     */
    public static JSONObject loadCurrentTemplate() {
        MediaSingleInstance inst = MediaSingleInstance.INSTANCE;
        // Template id 1001 and a missing key or data all route to the default template (id 1002),
        // so 1001 is never read from its own config path.
        if (inst.templateKey == null || inst.template_data == null
                || inst.template_data.template_id == 1001) {
            return loadDefaultTemplate();
        } else {
            JSONObject jobj = loadTemplateJson(inst.template_data.config_path);
            // A missing or unparsable template file falls back to the default, which also
            // overwrites templateKey and template_data, so the session no longer points at the
            // broken template.
            if (jobj == null) {
                ToastUtils2.showShortToast("模板异常，切换回默认模板");
                jobj = loadDefaultTemplate();
            } else if (inst.useTemplateInnerMv) {
                // MV mode needs both an MV item and audio with lyrics; audio without lyrics falls
                // to single-music mode, and no audio clears MV state.
                if (inst.template_data != null && inst.template_data.mv != null && inst.template_data.audio != null
                        && inst.template_data.audio.hasLyric()) {
                    setMvData(inst.template_data.mv, inst.template_data.audio);
                } else if (inst.template_data != null && inst.template_data.audio != null) {
                    setSingleMusic(inst.template_data.audio);
                } else {
                    resetMvState();
                }
            }
            return jobj;
        }
    }

    /**
     * 根据模板配置路径读取模板 JSON。
     *
     * @param path 模板配置路径（含 .gz 后缀）
     * @return 模板 JSON；读取失败时返回 null
     */
    public static JSONObject loadTemplateJson(String path) {
        // The path must be non-null; the ".gz" suffix is removed because the unpacked file is what
        // sits on disk.
        String fullPath = FilePathUtil.resolvePath(path.replace(".gz", ""));
        return readJsonFile(fullPath);
    }

    // =====================================================================
    //                              内部工具方法
    // =====================================================================

    /**
     * 设置多曲目音乐列表并更新全局状态。
     * <p>
     * 清空已有的 musicBeanList，将传入的 MusicBean 列表逐条转换为
     * {@link MusicBean} 并添加到全局列表。
     * 同时设置 {@code isMvMusic = false}（多曲目模式）。
     *
     * @param musicBeans 多个 {@link MusicNetBeanResponse.MusicBean}
     */
    public static void setMusicList(List<MusicNetBeanResponse.MusicBean> musicBeans) {
        MediaSingleInstance inst = MediaSingleInstance.INSTANCE;
        if (inst.musicBeanList == null) {
            inst.musicBeanList = new LinkedList<>();
        } else {
            inst.musicBeanList.clear();
        }
        // The global list is rebuilt in the order given; an empty input leaves it empty but
        // non-null.
        for (MusicNetBeanResponse.MusicBean bean : musicBeans) {
            MusicBean mediaMusicBean = bean.transToMediaSingleMusicBean();
            MediaSingleInstance.INSTANCE.musicBeanList.add(mediaMusicBean);
        }
        // Writing to the global list rather than a local copy matters: the list was cleared or
        // created just above, so this only ever holds the new beans.
        MediaSingleInstance.INSTANCE.isMvMusic = false;
    }

    /**
     * 设置单曲目音乐并更新全局状态。
     * <p>
     * 清空已有的 musicBeanList，将传入的 MusicBean 转换为
     * {@link MusicBean} 添加到全局列表。
     * 同时设置 {@code isMvMusic = false}。
     *
     * @param musicBean {@link MusicNetBeanResponse.MusicBean}
     */
    public static void setSingleMusic(MusicNetBeanResponse.MusicBean musicBean) {
        MediaSingleInstance inst = MediaSingleInstance.INSTANCE;
        if (inst.musicBeanList == null) {
            inst.musicBeanList = new LinkedList<>();
        } else {
            inst.musicBeanList.clear();
        }
        MusicBean mediaMusicBean = musicBean.transToMediaSingleMusicBean();
        inst.musicBeanList.add(mediaMusicBean);
        inst.isMvMusic = false;
    }

    /**
     * 设置 MV 模式数据（包含 MV 模板信息和歌词音乐） 并更新全局状态。
     * <p>
     * 将 MV 模板的各元数据字段（template_id / config_path / config_etag 等）
     * 赋值到全局 MV 相关字段，同时将音乐记录到 {@code mvMusicBean}，
     * 并设置 {@code isMvMusic = true}。
     *
     * @param mvItem    MV 模板条目 {@link ShortFilmTemplateListBean.ShortFilmTemplateItemBean}
     * @param musicBean 歌词音乐 {@link MusicNetBeanResponse.MusicBean}
     */
    public static void setMvData(ShortFilmTemplateListBean.ShortFilmTemplateItemBean mvItem,
                                 MusicNetBeanResponse.MusicBean musicBean) {
        MediaSingleInstance inst = MediaSingleInstance.INSTANCE;
        // Every MV field is overwritten together, so they always describe the same MV item; mvItem
        // and musicBean must be non-null.
        inst.mvTemplateId = mvItem.template_id;
        inst.mvTemplatePath = mvItem.config_path;
        inst.mvTemplateEtag = mvItem.config_etag;
        inst.mvTemplateCloudCode = mvItem.cloud_code;
        inst.mvAvailable = mvItem.available;
        inst.mvAlertMsg = mvItem.alert_msg;
        inst.mv_data = mvItem;
        inst.mvMusicBean = musicBean;
        inst.isMvMusic = true;
    }
}
