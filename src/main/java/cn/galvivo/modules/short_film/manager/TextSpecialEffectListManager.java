/*
 * Exposes text style effects from TextStyleManager for the scenario being edited and applies the
 * chosen one. init takes the style source and the scenario and restores the scenario's stored
 * effect index. setSelectIndex writes the chosen style's value into the scenario's text and sends
 * the serialised data to the renderer at the current scenario index. destroy drops the style
 * source, so the getters return null or zero until the next init.
 */
package cn.galvivo.modules.short_film.manager;

import cn.galvivo.modules.short_film.bean.TextSpecialEffectBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;

import app.richtext.ShortFilmJsonUtils;

import app.textstyle.TextStyleManager;

import pelsario.FilmRenderManager;

public enum TextSpecialEffectListManager {
    INS;

    private LocalScenariosJSONBean mScenariosJSONBean;
    private TextStyleManager mTextSpecialEffectConstant;
    private int selectIndex;

    public void destroy() {
        selectIndex = -1;
        mTextSpecialEffectConstant = null;
    }

    public String getPath(int index) {
        if(mTextSpecialEffectConstant != null) {
            // Unlike getValue, this does not check the returned style for null.
            return mTextSpecialEffectConstant.getStyle(index).path;
        }
        return null;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public int getSize() {
        if(mTextSpecialEffectConstant != null) {
            return mTextSpecialEffectConstant.getStyleCount();
        }
        return 0;
    }

    public String getValue(int index) {
        if(mTextSpecialEffectConstant != null) {
            TextSpecialEffectBean item = mTextSpecialEffectConstant.getStyle(index);
            if(item != null) {
                return item.value;
            }
        }
        return null;
    }

    public void init() {
        mTextSpecialEffectConstant = TextStyleManager.getInstance();
        mScenariosJSONBean = VideoDetailEditManager.INS.getScenario();
        // init must run before setSelectIndex, because saveIndexChange reads the scenario set
        // here.
        selectIndex = mScenariosJSONBean.text_special_effect_index;
    }

    public void setSelectIndex(int position) {
        selectIndex = position;
        saveIndexChange(position);
    }

    /**
     * Only photo and video scenarios take a style; other types record just the index. A position
     * with no style, or a call after destroy, writes null as the style.
     */
    private void saveIndexChange(int position) {
        int index = VideoDetailEditManager.INS.scenarioIndex;
        switch (mScenariosJSONBean.type) {
            default:
                break;
            case "photo":
                mScenariosJSONBean.data.text.style = getValue(position);
                FilmRenderManager.getInstance().updateUserDataJson(ShortFilmJsonUtils.toJsonString(mScenariosJSONBean.data), index);
                break;
            case "video":
                mScenariosJSONBean.data.text.style = getValue(position);
                FilmRenderManager.getInstance().updateUserDataJson(ShortFilmJsonUtils.toJsonString(mScenariosJSONBean.data), index);
                break;
        }

        // The index is stored on the scenario so that the next init restores this selection.
        mScenariosJSONBean.text_special_effect_index = position;
    }
}
