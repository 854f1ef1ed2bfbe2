/*
 * Lists the custom film templates in a two-column grid. onCreate builds the grid and then requests
 * the template list from the API, passing the render context's version. Each successful response
 * with data replaces the grid's contents. Tapping a card opens that template's detail screen by
 * id. The right top bar button opens the user's own templates, or login when signed out, and the
 * left button closes the screen.
 */
package cn.galvivo.modules.short_film.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import app.config.AppConfig;
import app.util2.ImageLoader;
import analytics2.StatUtil;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.short_film.bean.CustomListInfo;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelsario.FilmRenderManager;

/**
 * <p>Title:CustomListActivity</p>
 * <p>Description:定制主页面 </p>
 */
public class CustomListActivity extends BaseActivity {


    public RecyclerView recyclerView;
    public TopBar topBar;
    public TemplateAdapter adapter;
    public CustomListInfo listInfo;
    /**
     * Analytics parameters sent with the top bar and item click events. vip is present only when a
     * user is signed in.
     */
    public Map<String, String> params = new HashMap<>();


    public static void showActivity(Context context) {
        Intent intent = new Intent(context, CustomListActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_list);

        params.put("udId", AppConfig.deviceId + "");
        params.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            params.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }

        initView();
        loadTemplateList();
        setListener();
    }

    public void loadTemplateList() {

        String version = FilmRenderManager.getInstance().getRenderContext().getVersion();
        // The request carries the current render version.
        ApiClient.getInstance().getApiService().getCustomTemplateList(version).enqueue(new Callback<BaseResponse<CustomListInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<CustomListInfo>> call, Response<BaseResponse<CustomListInfo>> response) {
                // A missing body or missing data, as well as a network failure, leaves the grid
                // unchanged.
                if (response.body() != null && response.body().data != null) {
                    listInfo = response.body().data;
                    updateList();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<CustomListInfo>> call, Throwable t) {

            }
        });
    }


    public void updateList() {
        // The adapter's contents are replaced by the returned template list.
        adapter.setNewData(listInfo.getTemplate_list());
        adapter.notifyDataSetChanged();
    }

    public void initView() {

        topBar = (TopBar) findViewById(R.id.top_bar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        adapter = new TemplateAdapter(R.layout.item_custom_list);
        recyclerView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        final int itemSpace = AppUtil.dp2px(10);
        // The space left beside two 167dp cards, halved. For example, a 1080px screen at density 3
        // gives (1080 - 501 * 2) / 2 = 39.
        final int horizentalSpace = (MyApplication.getScreenRect().width() - AppUtil.dp2px(167) * 2) / 2;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);

                // Only the first row, positions 0 and 1, gets space above it. Other rows rely on
                // the bottom space of the row before.
                if (position == 0 || position == 1) {
                    outRect.top = itemSpace;
                } else {
                    outRect.top = 0;
                }

                // Even positions are the left column. With 39 this gives left 26, right 13, and
                // the right column gets the mirror, so the row's outer margins are twice the gap
                // between the cards.
                if (position % 2 == 0) {
                    outRect.left = horizentalSpace / 3 * 2;
                    outRect.right = horizentalSpace / 3;
                } else {
                    outRect.left = horizentalSpace / 3;
                    outRect.right = horizentalSpace / 3 * 2;
                }

                outRect.bottom = itemSpace;
            }
        });

    }

    public void setListener() {
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(21002, params);
                // Signed-out users are sent to login instead of their own templates.
                if (ServerHandler.isLoggedIn()) {
                    CustomListMineActivity.showActivity(CustomListActivity.this);
                } else {
                    RegisterAndLoginActivity.showActivity(CustomListActivity.this, true, false);
                }
            }
        });

        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(21001, params);
                finish();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StatUtil.onEvent(61010003, params);
                // The tapped item is read from the adapter's current data, and only its template
                // id is passed on.
                CustomListInfo.TemplateListBean bean = (CustomListInfo.TemplateListBean) adapter.getData().get(position);
                CustomDetailActivity.showActivity(CustomListActivity.this, bean.getTemplate_id());
            }
        });
    }

    /**
     * Binds each card's template name and logo image.
     */
    public class TemplateAdapter extends BaseQuickAdapter<CustomListInfo.TemplateListBean, BaseViewHolder> {
        public TemplateAdapter(int layout) {
            super(layout);
        }

        @Override
        public void convert(BaseViewHolder holder, CustomListInfo.TemplateListBean item) {
            holder.setText(R.id.template_name_text_view, item.getName());
            ImageView vista = holder.getView(R.id.vista_image_view);
            // The image is loaded only when a logo URL exists. Otherwise the recycled ImageView
            // is cleared.
            if (ValidationUtils.isStringNotEmpty(item.getLogo_url())) {
                ImageLoader.loadImage(CustomListActivity.this, item.getLogo_url(), 0, vista);
            } else {
                vista.setImageDrawable(null);
            }
        }
    }
}
