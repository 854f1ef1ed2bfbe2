/*
 * Lets the user pick a subtitle color from a six-column grid and records the choice in
 * MediaSingleInstance as colorId and colorCloudCode. onCreateView fills the list from a copy
 * cached in preferences. Each visibility change calls fetchColors, which replaces the list with
 * the server table and caches it again. Two indexes track state: selectedIndex is the current pick
 * and savedIndex is the committed one, set by resolveColorJson(true) and returned to by
 * restoreColorSelection. Picking a color or pressing the default button writes or clears the
 * stored id and cloud code and posts a TextColorEvent on EventBus.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import analytics2.StatUtil;

import api.ApiClient;

import app.config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.SubTitleColorBody;
import cn.galvivo.modules.album_new.model.bean.TextColorEvent;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.renderer.album.AlbumRenderContext;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.JsonUtils;
import json.JsonUtil;

import state.FragmentState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubTitleColorFragment extends BaseFragment implements View.OnClickListener {


    public RelativeLayout defaultButton;
    public GridView colorGrid;
    public ColorAdapter colorAdapter;
    /**
     * Backs the grid. Each entry's isSelect flag is rewritten by several methods and again by
     * getView on every redraw.
     */
    public List<SubTitleColorBody.SubTitleColor> colors = new ArrayList<>();
    /**
     * Index in colors of the current pick, -1 for none; set by selectColor, markSelectedColor and
     * restoreColorSelection.
     */
    public int selectedIndex = -1;
    /**
     * Index in colors of the committed color, -1 for none. Because it indexes colors,
     * markSelectedColor remaps it whenever the list is replaced.
     */
    public int savedIndex = -1;


    public Map<String, String> params = new HashMap<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_fragment_subtitle_color, container, false);

        params.put("udId", "" + AppConfig.deviceId);
        params.put("videoType", "album");
        if (ServerHandler.getCurrentUser() != null) {
            params.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        } else {
            params.remove("vip");
        }

        defaultButton = (RelativeLayout) view.findViewById(R.id.default_color_btn);
        defaultButton.setOnClickListener(this);
        colorGrid = (GridView) view.findViewById(R.id.grid_view);
        // Six swatches per row.
        colorGrid.setNumColumns(6);

        // The cached table shows colors before any network reply. colors is still empty at this
        // point, so markSelectedColor treats the stored color id as the committed one.
        List<SubTitleColorBody.SubTitleColor> cacheList = loadCachedColors();
        if (cacheList != null && ValidationUtils.isCollectionNotEmpty(cacheList)) {
            markSelectedColor(cacheList);
            colors.clear();
            colors.addAll(cacheList);
        }

        colorAdapter = new ColorAdapter();
        colorGrid.setAdapter(colorAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onFragmentVisibleChange(FragmentState state, boolean visible, boolean force) {
        super.onFragmentVisibleChange(state, visible, force);
        // Runs on every visibility change, whether the fragment became visible or hidden, so the
        // table is requested each time.
        fetchColors();
    }

    /**
     * 选中颜色
     */
    public final void selectColor(int index) {
        StatUtil.onEvent(61007018, params);
        for (SubTitleColorBody.SubTitleColor color : colors) {
            color.isSelect = false;
        }
        // index must lie within colors, or get throws IndexOutOfBoundsException; after the loop
        // only this entry has isSelect true.
        colors.get(index).isSelect = true;
        selectedIndex = index;
        colorAdapter.notifyDataSetChanged();
        // Notifies EventBus subscribers of the change; the event carries an empty string.
        EventBus.getDefault().post(new TextColorEvent(""));

        //存储数据
        MediaSingleInstance.INSTANCE.colorId = colors.get(index).color_id;
        MediaSingleInstance.INSTANCE.colorCloudCode = colors.get(index).cloud_code;
    }

    /**
     * Sets selectedIndex from the stored color id and moves savedIndex to the committed color in
     * table; on a first load the stored color counts as committed. If no id matches, both indexes
     * keep their old values.
     */
    public final void markSelectedColor(List<SubTitleColorBody.SubTitleColor> table) {
        // savedId is read from the current list before the caller replaces it, since savedIndex
        // still points into that list. Example: savedIndex 2 holds id X, and X sits at position 0
        // of the new table, so savedIndex becomes 0.
        String savedId = colors.isEmpty() ? MediaSingleInstance.INSTANCE.colorId
                : (savedIndex >= 0 && savedIndex < colors.size() ? colors.get(savedIndex).color_id : null);
        for (SubTitleColorBody.SubTitleColor color : table) {
            if (color.color_id.equals(MediaSingleInstance.INSTANCE.colorId)) {
                color.isSelect = true;
                selectedIndex = table.indexOf(color);
            } else {
                color.isSelect = false;
            }
            if (color.color_id.equals(savedId)) {
                savedIndex = table.indexOf(color);
            }
        }
    }

    /**
     * Returns the json_data of the first selected color as a JSONObject and records that color as
     * color_data. It returns null when the list is empty or nothing is selected, and it leaves
     * savedIndex unchanged.
     */
    public JSONObject getSelectedColorJson() {
        if (ValidationUtils.isCollectionNotEmpty(colors)) {
            for (SubTitleColorBody.SubTitleColor color : colors) {
                if (color.isSelect) {
                    MediaSingleInstance.INSTANCE.color_data = color;
                    return JsonUtils.mapToJsonObject(color.json_data);
                }
            }
        }
        return null;
    }

    /**
     * With isSave true, the selected color is committed: savedIndex moves to it, it becomes
     * color_data, and its JSON is returned. With isSave false, the committed color's JSON is
     * returned instead. Example: selected 3 and savedIndex 1 give color 3's JSON and savedIndex 3
     * for true, and color 1's JSON for false. Both return null when nothing is selected.
     */
    public JSONObject resolveColorJson(boolean isSave) {
        if (ValidationUtils.isCollectionNotEmpty(colors)) {
            for (SubTitleColorBody.SubTitleColor color : colors) {
                if (color.isSelect) {
                    if (isSave) {
                        savedIndex = colors.indexOf(color);
                        MediaSingleInstance.INSTANCE.color_data = color;
                        return JsonUtils.mapToJsonObject(color.json_data);
                    } else {
                        if (savedIndex >= 0) {
                            return JsonUtils.mapToJsonObject(colors.get(savedIndex).json_data);
                        }
                    }
                }
            }
        }
        return null;
    }

    public final void fetchColors() {
        // The request takes a fixed first argument of 1, the current render version and
        // MediaSingleInstance.place.
        ApiClient.getInstance().getApiService().getSubTitleColorTable(1, AlbumRenderContext.getRenderVersion(),MediaSingleInstance.INSTANCE.place).enqueue(new Callback<BaseResponse<SubTitleColorBody>>() {
            @Override
            public void onFailure(Call<BaseResponse<SubTitleColorBody>> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<SubTitleColorBody>> call, Response<BaseResponse<SubTitleColorBody>> response) {
                // A missing body or data, or an empty table, leaves both the current list and the
                // cache unchanged.
                if (response.body() == null || response.body().data == null) return;
                if (ValidationUtils.isCollectionNotEmpty(response.body().data.table)) {
                    // Must run before colors.clear(), because markSelectedColor finds the
                    // committed color id in the old list through savedIndex.
                    markSelectedColor(response.body().data.table);
                    colors.clear();
                    colors.addAll(response.body().data.table);
                    colorAdapter.notifyDataSetChanged();

                    // Caches the whole body so that loadCachedColors can rebuild the table at the
                    // next onCreateView.
                    cacheColors(response.body().data);
                }
            }
        });
    }


    public final List<SubTitleColorBody.SubTitleColor> loadCachedColors() {
        // Returns null when nothing is stored under the key, the parsed body is null or its table
        // is empty; the grid then starts empty.
        String subTitleColor = MyPreference.INSTANCE.getAttributeString("v1_subtitlecolor", null);
        if (subTitleColor != null) {
            SubTitleColorBody colorBody = JsonUtil.fromJson(subTitleColor, SubTitleColorBody.class);
            if (colorBody != null && ValidationUtils.isCollectionNotEmpty(colorBody.table)) {
                return colorBody.table;
            }
        }

        return null;
    }

    public void restoreColorSelection(boolean resume) {
        // An empty list leaves everything untouched, including MediaSingleInstance. Otherwise,
        // resume true or savedIndex -1 clears the pick and the stored id and cloud code; resume
        // false with a committed color selects that color again.
        if (ValidationUtils.isCollectionNotEmpty(colors)) {
            for (SubTitleColorBody.SubTitleColor color : colors) {
                color.isSelect = false;
            }
            if (savedIndex >= 0 && !resume) {
                selectedIndex = savedIndex;
                colors.get(savedIndex).isSelect = true;
                //存储数据
                MediaSingleInstance.INSTANCE.colorId = colors.get(savedIndex).color_id;
                MediaSingleInstance.INSTANCE.colorCloudCode = colors.get(savedIndex).cloud_code;
            } else {
                selectedIndex = -1;
                MediaSingleInstance.INSTANCE.colorId = null;
                MediaSingleInstance.INSTANCE.colorCloudCode = null;
            }
            // colorAdapter is only created in onCreateView, so it may still be null here.
            if (colorAdapter != null) {
                colorAdapter.notifyDataSetChanged();
            }
        }
    }

    public void cacheColors(SubTitleColorBody response_data) {
        if (response_data == null) return;
        // Stored as JSON under the same key that loadCachedColors reads.
        MyPreference.INSTANCE.setAttributeString("v1_subtitlecolor", JsonUtil.toJson(response_data));
    }

    public class ColorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the color entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ColorViewHolder viewHolder;
            SubTitleColorBody.SubTitleColor color = colors.get(position);
            // A holder is created and tagged only for new row views; recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.album_list_item_subtitle_color, parent, false);
                viewHolder = new ColorViewHolder();
                viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.container);
                viewHolder.swatch = convertView.findViewById(R.id.swatch);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ColorViewHolder) convertView.getTag();
            }

            // isSelect is derived again from the stored colorId, so the highlight follows
            // MediaSingleInstance rather than flags set elsewhere.
            if (color.color_id.equals(MediaSingleInstance.INSTANCE.colorId)) {
                color.isSelect = true;
            } else {
                color.isSelect = false;
            }

            GradientDrawable drawable = new GradientDrawable();
            // Two-stop gradient from color1 to color2; Color.parseColor throws
            // IllegalArgumentException for text it cannot parse.
            drawable.setColors(new int[]{Color.parseColor(color.color1), Color.parseColor(color.color2)});
            drawable.setCornerRadius(AppUtil.dp2px(5.0F));
            viewHolder.swatch.setBackground(drawable);
            if (color.isSelect) {
                viewHolder.container.setBackgroundResource(R.drawable.album_shape_subtitle_color_bg);
            } else {
                viewHolder.container.setBackground(null);
            }

            // A new listener is set on each bind, so a tap selects the row's current position even
            // in a recycled view.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    selectColor(position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            return convertView;
        }

    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Only the default button is handled here; any other view only reaches auto-tracking.
        if (view.getId() == R.id.default_color_btn) {
            StatUtil.onEvent(61007017, params);
            // Entries flagged _default are marked selected and all others are cleared.
            for (SubTitleColorBody.SubTitleColor color : colors) {
                if (color._default) {
                    color.isSelect = true;
                } else {
                    color.isSelect = false;
                }
            }
            //使用默认颜色，数据清空
            MediaSingleInstance.INSTANCE.colorId = null;
            MediaSingleInstance.INSTANCE.colorCloudCode = null;
            colorAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new TextColorEvent(""));

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Stored in each row view's tag by getView.
     */
    public class ColorViewHolder {
        public RelativeLayout container;
        public View swatch;
    }
}
