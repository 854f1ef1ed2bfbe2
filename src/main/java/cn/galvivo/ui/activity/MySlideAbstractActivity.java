/*
 * Adapts the generic grid screen to Slide items. getLogo, getTitle and getSubtitle cast each row
 * to Slide and pass it to overridable getSlide hooks. getColumnWidth gives two columns unless mode
 * is 4 or 5. Any returned activity result makes the subclass reload through reloadData before the
 * adapter redraws.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.galvivo.application.MyApplication;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的视频列表通用抽象类
 */
public abstract class MySlideAbstractActivity extends GridViewActivity<Slide>{

    protected int pageSize = 20;
    protected abstract void reloadData();


    protected int mode;

    @Override
    protected String getLogo(Object data) {
        return getSlideLogo((Slide) data);
    }

    @Override
    protected String getTitle(Object data) {
        return getSlideTitle((Slide) data);
    }

    @Override
    protected String getSubtitle(Object data) {
        return getSlideSubtitle((Slide) data);
    }

    @Override
    protected boolean usesGridLayout() {
        return true;
    }

    @Override
    protected int getColumnWidth() {
        // modes 4 and 5 use no fixed column width
        if (mode == 4 || mode == 5) {
            return 0;
        } else {
            // Half the screen width minus a 7dp gap; e.g. if dp2px(7) gives 21, a 1080-pixel-wide
            // screen yields 540 - 21 = 519 pixels per column.
            return MyApplication.getScreenRect().width() / 2 - AppUtil.dp2px(7);
        }
    }

    protected String getSlideLogo(Slide slide) {
        return slide.getLogoPath();
    }

    protected String getSlideSubtitle(Slide slide) {
        return null;
    }


    protected String getSlideTitle(Slide slide) {
        String title = slide.getName();
        try {
            if (slide instanceof Video) {
                // For a Video the first tag replaces the name: tags ["a","b"] give "a"; an empty
                // array makes getString(0) throw, and the catch keeps the name.
                JSONArray array = new JSONArray(((Video)slide).getTags());
                title = array.getString(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slideMode = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every request and result code, so any child screen that returns triggers a
        // reload.
        reloadData();
        adapter.notifyDataSetChanged();
    }

}
