/*
 * Shows one template's detail screen: it reads a template id from the launching intent, fetches
 * the detail from the API and fills in the title, description and a looping 16:9 preview player.
 * onCreate binds the views, then runs initData, initView, loadDetail and setListener in that
 * order, and onDestroy undoes the EventBus registration made in initData. Login and VIP purchase
 * events fetch the detail again. The edit button sends logged-out users to login, opens the editor
 * when the fetched detail is available, and otherwise shows an alert that can lead to the VIP
 * center.
 */
package cn.galvivo.modules.short_film.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import analytics2.StatUtil;

import app.config.AppConfig;

import api.ApiClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.modules.short_film.bean.CustomListDetailInfo;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.utils.event.LoginEvent;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomDetailActivity extends BaseActivity {
    public FrameLayout playerContainer;
    public TextView titleView;
    public TextView descView;
    public FrameLayout editButton;
    public ColorvPlayView playView;
    public TopBar topBar;

    /**
     * Created lazily by showLoadingDialog on first use and reused for every later fetch.
     */
    public CustomProgressDialog loadingDialog;

    /**
     * Stays null until the first fetch returns data; the edit click checks for this before using
     * it.
     */
    public CustomListDetailInfo detailInfo;

    /**
     * Taken from the "template_id" extra in initData; it stays null when the activity is started
     * without extras.
     */
    public String templateId;

    /**
     * Analytics attributes filled once in onCreate and sent with the unavailable-dialog events.
     */
    public Map<String, String> trackParams = new HashMap<>();



    /**
     * The extra key written here must match the one initData reads.
     */
    public static void showActivity(Activity activity, String templateId) {
        Intent intent = new Intent(activity, CustomDetailActivity.class);
        intent.putExtra("template_id", templateId);
        activity.startActivity(intent);
    }


    public final void dismissLoadingDialog() {
        AppUtil.safeDismiss(loadingDialog);
    }


    /**
     * Both callbacks dismiss the dialog first. A missing body or null data returns early, so the
     * previous detailInfo and views are kept. Each login or VIP event calls this again and
     * replaces detailInfo on success.
     */
    public final void loadDetail() {
        showLoadingDialog();
        ApiClient.getInstance().getApiService().getCustomTemplateInfo(templateId)
                .enqueue(new Callback<BaseResponse<CustomListDetailInfo>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<CustomListDetailInfo>> call, Throwable t) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<CustomListDetailInfo>> call, Response<BaseResponse<CustomListDetailInfo>> response) {
                        dismissLoadingDialog();
                        if (response.body() == null) return;
                        if (response.body().data == null) return;
                        detailInfo = response.body().data;
                        bindDetail();
                    }
                });
    }

    /**
     * Needs a non-null detailInfo; loadDetail only calls it after checking the response data.
     */
    public final void bindDetail() {
        titleView.setText(detailInfo.getName());
        descView.setText(detailInfo.getDesc());
        playView.setCoverAndVideo(detailInfo.getLogo_url(), detailInfo.getPreview_video());
        playView.setShowLandIcon(false);
        playView.setLooping(true);
    }

    /**
     * Hands over the fetched detail and the id; the editor finishes at once if it finds no detail
     * in its bundle.
     */
    public final void navigateToEdit() {
        CustomDetailEditActivity.showActivity(this, detailInfo, templateId);
    }

    public final void initData() {
        // Registered here and unregistered in onDestroy, so each onCreate pairs with exactly one
        // onDestroy.
        EventBus.getDefault().register(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            templateId = extras.getString("template_id");
        }
    }


    public final void initView() {
        // playView must exist before onStart, onResume and onDestroy touch it; creating it here in
        // onCreate guarantees that.
        playView = new ColorvPlayView(activity, null, 0, false);
        playerContainer.addView(playView);
        playView.setShowLandIcon(false);
        ViewGroup.LayoutParams layoutParams = playView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 16:9 player across the screen width
        layoutParams.height = MyApplication.getScreenRect().width() / 16 * 9;
        playView.setLayoutParams(layoutParams);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_detail);


        // Prefixing "" turns the device id into a String; the vip attribute is added only when a
        // user is present.
        trackParams.put("udId", "" + AppConfig.deviceId);
        trackParams.put("videoType", "short");
        if (ServerHandler.getCurrentUser()!=null) {
            trackParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
        playerContainer = findViewById(R.id.play_container);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        editButton = findViewById(R.id.btn_edit);
        topBar = findViewById(R.id.top_bar);

        // Order matters: initView needs playerContainer from findViewById, and loadDetail needs
        // templateId from initData.
        initData();
        initView();
        loadDetail();
        setListener();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        playView.release();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        loadDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BuyVipSuccessEvent event) {
        loadDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is called from both onStart and onResume, so returning from a stopped state calls
        // it twice.
        playView.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        playView.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paused only on stop, so playback keeps running while the activity is merely paused.
        playView.pause();
    }

    public final void setListener() {
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                StatUtil.onEvent(21003);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                StatUtil.onEvent(21004);
                // Every return path calls trackViewOnClick, so each click is tracked exactly once.
                if (!ServerHandler.isLoggedIn()) {
                    RegisterAndLoginActivity.showActivity(CustomDetailActivity.this, true, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                // The detail has not loaded yet or the fetch failed, so the click does nothing.
                if (detailInfo == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                if (detailInfo.isAvailable()) {
                    navigateToEdit();
                } else {
                    showDialog();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }


    /**
     * Logs an exposure event, then shows the server-provided alert text. Cancel and confirm each
     * log their own event; confirm opens the VIP center unless the detail sets no_jump.
     */
    public final void showDialog() {

        StatUtil.onEvent(61010020,trackParams);

        CommonDialog.showSingleButton(this, detailInfo.getAlert_msg(), new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
                StatUtil.onEvent(21005,trackParams);
            }

            @Override
            public void onConfirm() {
                if (!detailInfo.isNo_jump()) {
                    NewVipCenterActivity.showActivity(CustomDetailActivity.this, "short_film");
                }

                StatUtil.onEvent(21006,trackParams);
            }
        });
    }


    public final void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = AppUtil.getProgressDialog(this, MyApplication.getAppContext().getString(R.string.loading));
        }
        AppUtil.safeShow(loadingDialog);
    }
}
