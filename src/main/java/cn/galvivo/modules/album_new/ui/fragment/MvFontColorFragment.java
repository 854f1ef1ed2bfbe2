/*
 * Shows a horizontally scrolling two-row grid of text colour swatches fetched from the server and
 * reports the chosen colour through EventBus. onViewCreated wires the clear button, reads
 * arguments to preselect the colour of a passed music bean and build analytics parameters, sets up
 * the adapter, then requests the colour table, which replaces the adapter data on a successful
 * response. selectedColor is the shared state: item clicks and the clear button update it, redraw
 * the grid so the adapter highlights the match by color_id, and post MvFontColorChangeEvent with
 * the colour and its position, or null and -1.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.msgevent.MvFontColorChangeEvent;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.bean.TextColorBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.util.AppUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.AppConfig;

import api.ApiClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MvFontColorFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public RelativeLayout clearButton;

    public ColorAdapter adapter;
    /**
     * Null means no colour is chosen; the adapter compares it to each item by color_id.
     */
    public TextColorBean.Color selectedColor;

    /**
     * Replaced by the bundle value, which is null when the key is absent.
     */
    public String videoType = "";

    /**
     * Base analytics parameters; item clicks send a copy with colorId added.
     */
    public Map<String, String> params = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_mv_font_color ,container , false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        clearButton = view.findViewById(R.id.btn_clear);
        // Clears the choice, redraws to remove the highlight, logs, then posts a null colour with
        // position -1.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor = null;
                adapter.notifyDataSetChanged();

                // 统计事件
                StatUtil.onEvent(61012018, params);
                selectColor(selectedColor, -1);
            }
        });
        // initArguments runs before loadColors so the preselected colour is known when items are
        // first drawn, and the adapter must exist before the request callback fills it.
        initArguments();
        initRecyclerView();
        loadColors();
    }

    /**
     * initialize arguments(bundle)
     */
    public final void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            MusicNetBeanResponse.MusicBean bgmMusic = bundle.getParcelable("mvMusicBean");
            videoType = bundle.getString("video_type");
            if (bgmMusic != null) {
                // Preselects the colour stored on the passed music bean.
                selectedColor = bgmMusic.colorInfo;
            }
        }
        params.put("udId", "" + AppConfig.deviceId);
        params.put("videoType", videoType);

        if (ServerHandler.getCurrentUser() != null) {
            // vip is removed when no user is logged in so the map never carries a stale value.
            params.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        } else {
            params.remove("vip");
        }
    }

    public final void initRecyclerView() {
        // Starts empty; loadColors fills it when the server answers.
        adapter = new ColorAdapter(null);

        // In horizontal orientation the span count of 2 means two rows that scroll sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TextColorBean.Color color = (TextColorBean.Color) adapter.getItem(position);

                // 统计事件
                Map params = new HashMap(MvFontColorFragment.this.params);
                // colorId goes only into this copy, so the shared params used by the clear button
                // stay without it.
                params.put("colorId", color.color_id);
                StatUtil.onEvent(61012019, params);
                selectedColor = color;
                // The whole grid is redrawn because both the old and the new highlight change.
                MvFontColorFragment.this.adapter.notifyDataSetChanged();
                // Receivers get the adapter position. The clear button alone sends -1.
                selectColor(color, position);
            }
        });
    }

    /**
     * Wraps the colour and its position in one event and posts it to the default EventBus.
     */
    public final void selectColor(TextColorBean.Color color, int position) {
        MvFontColorChangeEvent event = new MvFontColorChangeEvent(color, position);
        EventBus.getDefault().post(event);
    }

    public final void loadColors() {
        ApiClient.getInstance().getApiService()
                .getTextColorTable(1, FilmRenderContext.getRenderVersion())
                .enqueue(new Callback<BaseResponse<TextColorBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<TextColorBean>> call, Response<BaseResponse<TextColorBean>> response) {
                        // Only a body with state 200 and data updates the grid; other responses
                        // and network failures leave the list unchanged without any message.
                        if (response.body() != null && response.body().data != null && response.body().state == 200) {
                            TextColorBean textColorBean = response.body().data;
                            List<TextColorBean.Color> colors = textColorBean.table;
                            // Replaces the adapter contents with the fetched table.
                            adapter.setNewData(colors);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<TextColorBean>> call, Throwable t) {
                    }
                });
    }

    public class ColorAdapter extends BaseQuickAdapter<TextColorBean.Color, BaseViewHolder> {

        public ColorAdapter(@Nullable List<TextColorBean.Color> data) {
            super(R.layout.item_mv_font_color, data);
        }

        @Override
        public void convert(BaseViewHolder helper, TextColorBean.Color item) {
            String color1 = item.color1;
            String color2 = item.color2;

            // Each swatch is a top-to-bottom gradient from color1 to color2; both strings must be
            // in a format Color.parseColor accepts, such as #RRGGBB, or it throws
            // IllegalArgumentException.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(color1), Color.parseColor(color2)});
            gd.setCornerRadius(AppUtil.dp2px(5));
            RelativeLayout container = helper.getView(R.id.item_font_color_rl_container);
            container.setBackground(gd);

            RelativeLayout selectedContainer = helper.getView(R.id.v2_color_fl_selected);
            // Non-matching items get a transparent background so a recycled holder loses any
            // earlier highlight.
            if (selectedColor != null && selectedColor.color_id.equals(item.color_id)) {
                Drawable drawable = MvFontColorFragment.this.getResources().getDrawable(R.drawable.bg_mv_styles_selected);
                selectedContainer.setBackground(drawable);
            } else {
                selectedContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
