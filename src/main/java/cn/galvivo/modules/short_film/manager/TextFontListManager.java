/*
 * Manages the list of downloadable text fonts for the scenario being edited. init reads the
 * scenario's stored font index, loads a list cached in preferences, then fetches a fresh list from
 * the server. Each load checks which fonts are already on disk with matching MD5s and inserts a
 * local "none" entry at position 0. setSelectedIndex builds the chosen font's CloudFontInfo and
 * parsed config map, stores them in the scenario's text data by type, and pushes the serialised
 * data to the renderer. destroy clears the index, the list and the listener.
 */
package cn.galvivo.modules.short_film.manager;

import cn.galvivo.modules.short_film.bean.ConfigJSONBean;
import cn.galvivo.modules.short_film.bean.TextFontBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudFontInfo;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalTextBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;

import api.ApiClient;

import app.config.AppConfig;

import app.richtext.ShortFilmJsonUtils;

import json.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelsario.FilmRenderManager;

public enum TextFontListManager {
    INS;

    private final static String DAO_KEY = "short_film_text_font";

    private TextFontRefreshListener mRefreshListener;
    private LocalScenariosJSONBean mScenariosJSONBean;
    /**
     * This is a position in the table, which includes the none entry at 0 once a list has loaded.
     */
    private int selectedIndex;
    private TextFontBean mTextFontList;

    public interface TextFontRefreshListener{
        void onListRefresh2();
    }

    public void destroy() {
        selectedIndex = -1;
        mTextFontList = null;
        mRefreshListener = null;
    }

    public TextFontBean.Font getFontItem(int index) {
        // Only the upper bound is checked; a negative index still throws.
        if(mTextFontList != null && mTextFontList.table != null && index < getSize()) {
            return mTextFontList.table.get(index);
        }
        return null;
    }

    /**
     * A font is marked downloaded only when its unzipped config file exists, that file's MD5
     * equals config_etag, the file parses, and every resource it lists passes isResourceAvailable.
     * The first failing step sets isDownload to false. Entries without a config_path keep whatever
     * flag they already had.
     */
    private void getDownloadState() {
        if(mTextFontList == null) return;

        for(int i = 0; i < getSize(); i++) {
            TextFontBean.Font fontItem = getFontItem(i);
            if(fontItem == null) continue;
            if(fontItem.config_path == null) continue;

            // Every ".gz" in the path is removed because the file is stored unzipped. For example,
            // config_path "fonts/a.json.gz" maps to externalDir + "fonts/a.json".
            String configLocalPath = AppConfig.externalDir + fontItem.config_path.replace(".gz", "");

            File configFile = new File(configLocalPath);
            if(!configFile.exists()) {
                fontItem.isDownload = false;
                continue;
            }

            String currJsonMD5 = FileMd5Util.getFileMd5(configLocalPath);

            // config_etag is compared as the file's MD5, so a changed or incomplete file counts as
            // not downloaded.
            if(!currJsonMD5.equals(fontItem.config_etag)) {
                fontItem.isDownload = false;
                continue;
            }

            ConfigJSONBean configJsonBean = JsonUtil.fromJson(ShortFilmJsonUtils.readTextFile(configLocalPath), ConfigJSONBean.class);
            if(configJsonBean == null || !isResourceAvailable(configJsonBean.resource)) {
                fontItem.isDownload = false;
                continue;
            }

            fontItem.isDownload = true;

        }

    }

    /**
     * Returns false for a null list, or as soon as one resource is missing or has an MD5 different
     * from its etag. An empty list counts as available.
     */
    private boolean isResourceAvailable(List<ConfigJSONBean.Resource> resource) {
        if(resource == null) return false;

        for(ConfigJSONBean.Resource r : resource) {
            String localPath = AppConfig.externalDir + r.path;

            localPath = localPath.replace(".gz", "");

            File res = new File(localPath);
            if(!res.exists()) return false;

            String fileMD5 = FileMd5Util.getFileMd5(localPath);

            if(!r.etag.equals(fileMD5)) return false;
        }

        return true;
    }

    public void getListFromLocal() {
        String jsonString = MyPreference.INSTANCE.getAttributeString(DAO_KEY, null);

        // With nothing cached, no list is loaded, no none entry is added and the listener is not
        // called.
        if(jsonString == null) return;

        mTextFontList = JsonUtil.fromJson(jsonString, TextFontBean.class);

        // Download flags are recomputed from disk rather than taken from the cached JSON.
        getDownloadState();

        // The none entry is added after the disk check, so it is never checked itself.
        addNoneItem();

        if(mRefreshListener != null) {
            mRefreshListener.onListRefresh2();
        }
    }

    public void getListFromServer() {
        ApiClient.getInstance().getApiService().getTextFontTable(1, FilmRenderContext.getRenderVersion()).enqueue(new Callback<BaseResponse<TextFontBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<TextFontBean>> call, Response<BaseResponse<TextFontBean>> response) {
                // A missing or empty table is ignored, leaving the current list, including its
                // none entry, in place.
                if(response.body() != null && response.body().data != null && ValidationUtils.isCollectionNotEmpty(response.body().data.table)) {
                    mTextFontList = response.body().data;

                    getDownloadState();

                    // The list is saved before addNoneItem so the cache never holds the none
                    // entry; otherwise every local load would insert one more.
                    saveListToLocal();

                    addNoneItem();

                    if(mRefreshListener != null) {
                        mRefreshListener.onListRefresh2();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<TextFontBean>> call, Throwable t) {

            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getSize() {
        if(mTextFontList != null && mTextFontList.table != null)
            return mTextFontList.table.size();
        else
            return 0;
    }

    public void init() {
        mScenariosJSONBean = VideoDetailEditManager.INS.getScenario();
        // The stored index counts the none entry as 0, matching the table once a load has run
        // addNoneItem.
        this.selectedIndex = this.mScenariosJSONBean.text_font_index;

        getListFromLocal();
        getListFromServer();
    }

    public void setOnTextFontListRefreshListener(TextFontRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        saveIndexChange(position);
    }

    private void saveIndexChange(int position) {
        CloudFontInfo font = null;
        Map configJSON = null;

        // Position 0 is the none entry, which has no config_path, so font and configJSON stay null
        // and the text loses its font. Out-of-range positions give the same result.
        if(mTextFontList != null && mTextFontList.table != null && position >= 0 && position < mTextFontList.table.size()) {
            TextFontBean.Font f = mTextFontList.table.get(position);

            if(ValidationUtils.isStringNotEmpty(f.config_path)) {
                font = new CloudFontInfo(f.config_path, f.config_etag, f.cloud_code);
                // The config map is read from the resolved local path with ".gz" removed.
                String filterJSONLocalPath = FilePathUtil.resolvePath(f.config_path.replace(".gz", ""));
                configJSON = ShortFilmJsonUtils.loadJsonMap(filterJSONLocalPath);
            }
        }

        int index = VideoDetailEditManager.INS.scenarioIndex;

        // Photo and video scenarios keep the font in data.text, while text and header scenarios
        // keep it on data itself. Other types change only the stored index.
        switch (mScenariosJSONBean.type) {
            case "photo":
                LocalTextBean photoText = mScenariosJSONBean.data.text;

                photoText.fontInfo = font;
                photoText.font = configJSON;

                FilmRenderManager.getInstance().updateUserDataJson(ShortFilmJsonUtils.toJsonString(mScenariosJSONBean.data), index);
                break;
            case "video":
                LocalTextBean videoText = mScenariosJSONBean.data.text;

                videoText.fontInfo = font;
                videoText.font = configJSON;

                FilmRenderManager.getInstance().updateUserDataJson(ShortFilmJsonUtils.toJsonString(mScenariosJSONBean.data), index);
                break;
            case "text":
                LocalDataJSONBean textBean = mScenariosJSONBean.data;

                textBean.fontInfo = font;
                textBean.font = configJSON;

                FilmRenderManager.getInstance().updateUserDataJson(ShortFilmJsonUtils.toJsonString(mScenariosJSONBean.data), index);
                break;
            case "header":
                LocalDataJSONBean headerBean = mScenariosJSONBean.data;

                // An empty header title is given a default before the header data is serialised.
                if (!ValidationUtils.isStringNotEmpty(headerBean.title)) {
                    headerBean.title = "我的悦动音乐相册";
                }

                headerBean.fontInfo = font;
                headerBean.font = configJSON;

                FilmRenderManager.getInstance().updateUserDataJson(ShortFilmJsonUtils.toJsonString(headerBean), index);
                break;
        }

        // The index is stored on the scenario so that the next init restores this selection.
        mScenariosJSONBean.text_font_index = position;
    }

    private void saveListToLocal() {
        if(mTextFontList == null) return;
        MyPreference.INSTANCE.setAttributeString(DAO_KEY, JsonUtil.toJson(mTextFontList));
    }

    /**
     * Creates the list or table when missing, so every load ends with at least the none entry.
     * Both pictures point to a local logo under externalDir, and isDownload is true so the entry
     * can be chosen without a download.
     */
    private void addNoneItem() {
        if(mTextFontList == null) mTextFontList = new TextFontBean();
        if(mTextFontList.table == null) mTextFontList.table = new ArrayList<>();

        TextFontBean.Font font = new TextFontBean.Font();
        font.isDownload = true;
        font.pic_0_url = AppConfig.externalDir + "local/none_font_logo.png";
        font.pic_1_url = AppConfig.externalDir + "local/none_font_logo.png";
        mTextFontList.table.add(0, font);
    }
}
