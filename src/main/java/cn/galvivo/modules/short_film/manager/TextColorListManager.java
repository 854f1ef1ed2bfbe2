/*
 * Manages the text colour palette for the scenario being edited. init reads that scenario and its
 * stored colour index, loads a palette cached in preferences, then asks the server for a fresh
 * one. A non-empty server table replaces and re-caches the palette. setSelectedIndex writes the
 * chosen colour's json_data into the scenario data according to scenario type and pushes the
 * serialised data to the renderer. The listener fires after each successful load. init must run
 * before setSelectedIndex, because saveIndexChange reads the scenario reference it sets.
 */
package cn.galvivo.modules.short_film.manager;

import cn.galvivo.modules.short_film.bean.TextColorBean;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;

import api.ApiClient;

import app.richtext.ShortFilmJsonUtils;

import json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelsario.FilmRenderManager;

public enum  TextColorListManager {
    INS;
    /**
     * Preference key under which the palette is cached as JSON.
     */
    private final static String DAO_KEY = "short_film_text_color";

    private TextColorRefreshListener mRefreshListener;
    private LocalScenariosJSONBean mScenariosJSONBean;
    private TextColorBean mTextColorList;
    /**
     * A value of -1 means no colour; saveIndexChange then stores an empty colour map.
     */
    private int selectIndex;

    public interface TextColorRefreshListener{
        void onListRefresh();
    }


    public void destroy() {
        selectIndex = -1;
        mTextColorList = null;
        mRefreshListener = null;
    }

    /**
     * There is no bounds check: an index outside the table throws IndexOutOfBoundsException. The
     * method returns null only while no palette is loaded.
     */
    public TextColorBean.Color getColorItem(int index) {
        if(mTextColorList != null && mTextColorList.table != null) {
            return mTextColorList.table.get(index);
        }
        return null;
    }

    public void getListFromLocal() {
        String mJson = MyPreference.INSTANCE.getAttributeString(DAO_KEY, null);

        // With nothing cached, the current list stays as it is and the listener is not called.
        if (mJson == null) return;

        mTextColorList = JsonUtil.fromJson(mJson, TextColorBean.class);

        if(mRefreshListener != null) {
            mRefreshListener.onListRefresh();
        }
    }

    public void getListFromServer() {
        // The request is asynchronous. A reply with no body, no data or an empty table is ignored,
        // and so is a failure, which keeps the cached palette in place.
        ApiClient.getInstance().getApiService().getTextColorTable(1, FilmRenderContext.getRenderVersion()).enqueue(new Callback<BaseResponse<TextColorBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<TextColorBean>> call, Response<BaseResponse<TextColorBean>> response) {
                if(response.body() != null && response.body().data != null && ValidationUtils.isCollectionNotEmpty(response.body().data.table)) {
                    mTextColorList = response.body().data;

                    // Only a non-empty server table reaches this point, so the cache is never
                    // overwritten with an empty list.
                    saveListToLocal();

                    if(mRefreshListener != null) {
                        mRefreshListener.onListRefresh();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<TextColorBean>> call, Throwable t) {

            }
        });
    }

    public int getListSize() {
        if(mTextColorList != null && mTextColorList.table != null) {
            return mTextColorList.table.size();
        }
        return 0;
    }

    public int getSelectedIndex() {
        return selectIndex;
    }

    /**
     * The cached palette is loaded first so there is something to show at once; the server reply
     * may replace it later. getScenario must return a scenario here.
     */
    public void init() {
        mScenariosJSONBean = VideoDetailEditManager.INS.getScenario();
        selectIndex = mScenariosJSONBean.text_color_index;

        getListFromLocal();
        getListFromServer();
    }

    public void saveListToLocal() {
        if(mTextColorList == null) return;

        MyPreference.INSTANCE.setAttributeString(DAO_KEY, JsonUtil.toJson(mTextColorList));
    }

    public void setOnTextColorListRefreshListener(TextColorRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setSelectedIndex(int position) {
        selectIndex = position;
        saveIndexChange(position);
    }

    private void saveIndexChange(int position) {
        Map json_data = null;
        // Any position outside the table leaves json_data null. -1 is handled below with an empty
        // map, but, for example, position 5 with a three-entry table writes null as the colour.
        if(mTextColorList != null && mTextColorList.table != null && position >= 0 && position < mTextColorList.table.size()) {
            json_data = mTextColorList.table.get(position).json_data;
        }

        // The renderer is addressed by the editor's current scenario index, not by the palette
        // position.
        int index = VideoDetailEditManager.INS.scenarioIndex;

        // Photo and video scenarios keep the colour in the nested text object, while text and
        // header scenarios keep it on data itself. Any other type changes only the stored index
        // below.
        switch (mScenariosJSONBean.type) {
            case "photo":
                LocalDataJSONBean photoBean = mScenariosJSONBean.data;
                if(position == -1)
                    photoBean.text.text_color = new HashMap<>();
                else
                    photoBean.text.text_color = json_data;

                FilmRenderManager.getInstance().updateUserDataJson(ShortFilmJsonUtils.toJsonString(mScenariosJSONBean.data), index);
                break;
            case "video":
                LocalDataJSONBean videoBean = mScenariosJSONBean.data;
                if(position == -1)
                    videoBean.text.text_color = new HashMap<>();
                else
                    videoBean.text.text_color = json_data;

                FilmRenderManager.getInstance().updateUserDataJson(ShortFilmJsonUtils.toJsonString(mScenariosJSONBean.data), index);
                break;
            case "text":
                LocalDataJSONBean textBean = mScenariosJSONBean.data;
                if(position == -1)
                    textBean.text_color = new HashMap<>();
                else
                    textBean.text_color = json_data;

                FilmRenderManager.getInstance().updateUserDataJson(ShortFilmJsonUtils.toJsonString(mScenariosJSONBean.data), index);
                break;
            case "header":
                LocalDataJSONBean headerBean = mScenariosJSONBean.data;
                if(position == -1) {
                    headerBean.text_color = new HashMap<>();
                } else {
                    headerBean.text_color = json_data;
                }

                // An empty header title is replaced with a default before the header data is
                // serialised.
                if (!ValidationUtils.isStringNotEmpty(headerBean.title)) {
                    headerBean.title = "我的悦动音乐相册";
                }

                FilmRenderManager.getInstance().updateUserDataJson(ShortFilmJsonUtils.toJsonString(headerBean), index);
                break;
        }

        // The index is stored on the scenario so that the next init restores this selection.
        mScenariosJSONBean.text_color_index = position;
    }
}
