/*
 * Shows an old-photo guide screen: a horizontal strip of example styles above a before/after
 * comparison view, plus a tip that jumps to a server-provided route. onCreate reads the "place"
 * extra, builds the views in initView, then loadData fetches the demo content; on success
 * showGuide fills the adapter and shows the first style, and only then does fetchRoute load the
 * jump route. routeBean is shared state: fetchRoute seeds it from SettingPreference, replaces and
 * saves it when the server answers with data, and keeps the stored copy otherwise. Load failures
 * show the retry layout, whose button runs loadData again.
 */
package cn.galvivo.modules.oldphoto.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.OldGuideBean;
import cn.galvivo.modules.album_new.ui.views.ImageCompareView;
import cn.galvivo.modules.main.ui.adapter.FixedPhotoExampleAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.BaseRouteBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.SettingPreference;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ClickUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.utils.event.LoginEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class OldPhotoGuideActivity extends BaseActivity implements FixedPhotoExampleAdapter.OnPhotoSelectedListener, ImageCompareView.MoveUpListener {
    /**
     * Spaces the horizontal strip: the first item gets double spacing on its left and single on
     * its right, middle items single on the right, the last item double on the right. With spacing
     * of 8dp, a three-item list gives 16dp before item 0, 8dp after items 0 and 1, and 16dp after
     * item 2; a one-item list only gets 16dp on the right, because the last-item branch wins.
     */
    public RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        public int spacing = AppUtil.dp2px(8.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == parent.getAdapter().getItemCount() - 1) { // Last item
                outRect.right = spacing << 1;
            } else {
                if (position == 0) { // First item
                    outRect.left = spacing << 1;
                }
                outRect.right = spacing;
            }
        }
    };
    public FixedPhotoExampleAdapter exampleAdapter;
    public ImageCompareView compareView;
    public RecyclerView exampleList;
    public String place;
    public OldGuideBean guideBean;
    public View retryLayout;
    public View emptyView;
    public View loadingView;
    public BaseRouteBean routeBean;

    /**
     * A non-Activity context has no task to start into, so the intent needs FLAG_ACTIVITY_NEW_TASK
     * there.
     */
    public static void showActivity(Context context, String place) {
        Intent intent = new Intent(context, OldPhotoGuideActivity.class);
        intent.putExtra("place", place);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public final void fetchRoute() {
        // Seeding from the stored route lets the make-video tip and the login jump work before the
        // request returns.
        this.routeBean = SettingPreference.INSTANCE.getOldPhotoRoute();

        Call<BaseResponse<BaseRouteBean>> call = ApiClient.getInstance().getApiService().getOldPhotoRoute(place, "-1");
        call.enqueue(new Callback<BaseResponse<BaseRouteBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<BaseRouteBean>> apiCall, Response<BaseResponse<BaseRouteBean>> apiResponse) {
                // The server route replaces the cached one only when state is 200 and data is
                // present, and that route is then saved for later launches.
                if (apiResponse.body() != null && apiResponse.body().state == 200 && apiResponse.body().data != null) {
                    routeBean = apiResponse.body().data;
                    if (null != routeBean) {
                        SettingPreference.INSTANCE.saveOldPhotoRoute(routeBean);
                    } else {
                        if (routeBean == null) {
                            routeBean = SettingPreference.INSTANCE.getOldPhotoRoute();
                        }
                    }
                } else {
                    // Any other response keeps the cached route if one exists.
                    if (routeBean == null) {
                        routeBean = SettingPreference.INSTANCE.getOldPhotoRoute();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<BaseRouteBean>> apiCall, Throwable throwable) {
                if (routeBean == null) {
                    routeBean = SettingPreference.INSTANCE.getOldPhotoRoute();
                }
            }


        });
    }

    /**
     * A null style or one missing either image URL only shows a toast and leaves the comparison
     * view as it was.
     */
    public final void showPhotoStyle(OldGuideBean.PhotoStyle photoStyle) {
        if (photoStyle == null || TextUtils.isEmpty(photoStyle.before_photo) || TextUtils.isEmpty(photoStyle.after_photo)) {
            ToastUtil.showShortToast("图片异常");
            return;
        }
        compareView.loadImages(getApplicationContext(), photoStyle.before_photo, photoStyle.after_photo);
    }


    @Override
    public boolean useEventBus() {
        return true;
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // Only a "login" message triggers the jump, using whatever route is held then, cached or
        // fresh; without a route nothing happens.
        if ("login".equals(event.getMsg())) {
            LogUtil.log("OldPhotoGuideActivity", "LoginEvent = " + event.getMsg());
            if (routeBean != null && routeBean.route != null) {
                Map router = routeBean.route;
                UnifyJumpHandler.INS.jump(this, router, false);
            }
        }
    }

    public final void initView() {
        TopBar topbar = (TopBar) findViewById(R.id.topbar);
        topbar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtil.onEvent(63010002);
                finish();
            }
        });
        compareView = (ImageCompareView) findViewById(R.id.image_compare_view);
        exampleList = (RecyclerView) findViewById(R.id.example_list);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        exampleList.setLayoutManager(manager);
        exampleList.addItemDecoration(itemDecoration);
        // The adapter starts empty and is filled by showGuide; passing this activity as listener
        // routes taps to onSelected.
        exampleAdapter = new FixedPhotoExampleAdapter(this, new ArrayList<OldGuideBean.PhotoStyle>(), this);
        exampleList.setAdapter(exampleAdapter);

        retryLayout = findViewById(R.id.retry_btn_layout);
        View retryBtn = retryLayout.findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry uses the same fixed key as onCreate, not the place extra.
                loadData("old_photo_guidance");
            }
        });
        emptyView = findViewById(R.id.String_empty);
        loadingView = findViewById(R.id.loading_view);
        View makeVideo = findViewById(R.id.tv_make_video_tip);
        makeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps return early, so neither the jump nor the stat event fires for
                // them.
                if (ClickUtil.isFastClick()) return;
                if (routeBean != null && routeBean.route != null) {
                    UnifyJumpHandler.INS.jump(OldPhotoGuideActivity.this, routeBean.route, false);
                }
                StatUtil.onEvent(63010005);
            }
        });
        compareView.setListener(this);
    }

    public final void showGuide(OldGuideBean guideBean) {
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        // A null or empty photo list shows the empty view with an error text and hides the strip;
        // otherwise the first style goes into the comparison view straight away.
        List<OldGuideBean.PhotoStyle> photoList = guideBean.photo_list;
        if (photoList != null && photoList.size() > 0) {
            exampleList.setVisibility(View.VISIBLE);
            exampleAdapter.updatePhotoStyles(photoList);
            showPhotoStyle(photoList.get(0));
        } else {
            emptyView.setVisibility(View.VISIBLE);
            TextView emptyText = (TextView) emptyView.findViewById(R.id.String_card_no_data_ok_tv);
            emptyText.setText("数据错误");
            exampleList.setVisibility(View.GONE);
        }
    }

    public final void loadData(String place) {
        Call<BaseResponse<OldGuideBean>> call = ApiClient.getInstance().getApiService().getOldPhotoDemo(place);
        call.enqueue(new Callback<BaseResponse<OldGuideBean>>() {
            @Override
            public void onResponse(Call<BaseResponse<OldGuideBean>> apiCall, Response<BaseResponse<OldGuideBean>> apiResponse) {
                if (apiResponse.body() != null && apiResponse.body().state == 200 && apiResponse.body().data != null) {
                    // The route is requested only after the demo data has been shown, so a failed
                    // guide load never fetches a route.
                    guideBean = apiResponse.body().data;
                    if (guideBean != null) {
                        showGuide(guideBean);
                        // fetchRoute runs on every successful load, including loads started by the
                        // retry button.
                        fetchRoute();
                    } else {
                        showErrorView();
                        LogUtil.log("zxy", "OldGuideBean == null");
                    }
                } else {
                    showErrorView();
                    LogUtil.log("zxy", apiResponse.toString());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<OldGuideBean>> apiCall, Throwable throwable) {
                showErrorView();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_photo_guide);
        // place may be null when the activity is started without the extra; it is only sent with
        // the route request.
        place = getIntent().getStringExtra("place");
        initView();
        loadData("old_photo_guidance");
        StatUtil.onEvent(63010001);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen resets it to the first example and clears the adapter
        // selection; on the first resume guideBean is usually still null because loading is
        // asynchronous.
        if (guideBean != null && guideBean.photo_list != null && guideBean.photo_list.size() > 0) {
            showPhotoStyle(guideBean.photo_list.get(0));
            exampleAdapter.resetSelection();
        }
    }

    @Override
    public void onSelected(int position) {
        // The adapter position indexes guideBean.photo_list directly, so this relies on the
        // adapter holding the same list showGuide passed to it.
        showPhotoStyle(guideBean.photo_list.get(position));
    }

    /**
     * Hides the empty view too, so only the retry layout is left visible after a failed load.
     */
    public final void showErrorView() {
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onMoveUp() {
        // Dragging the comparison view upward only records a stat event.
        StatUtil.onEvent(63010003);
    }
}
