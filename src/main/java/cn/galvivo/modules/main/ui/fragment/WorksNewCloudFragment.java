/*
 * Shows a cloud-storage card whose content depends on two chained requests: on every start it asks
 * the server whether the card should be displayed, and only when it should does it fetch
 * CloudInfo, cache it in cloudInfo and render it. updateCloudInfoViews picks between an offer
 * layout (buy, or claim VIP free space) and a usage layout with primary and secondary progress. A
 * failed display check quietly hides the card, while a failed cloud-info load shows an error panel
 * whose refresh link calls loadCloudInfo again. All clicks go through one onClick that branches on
 * view id, and the views must be bound in onCreateView before any callback touches them.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.StatUtil;
import api.ApiClient;
import app.config.WebUrls;
import app.richtext.RichTextHelper;
import cn.galvivo.R;
import cn.galvivo.modules.cloud_storage.activity.StorageBuyActivity;
import cn.galvivo.modules.cloud_storage.activity.StorageManageActivity;
import cn.galvivo.modules.cloud_storage.activity.bean.CloudInfo;
import cn.galvivo.modules.cloud_storage.activity.bean.DisplayInfo;
import cn.galvivo.modules.main.model.bean.VipCloudBackInfo;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.modules.main.ui.event.ShowBuyCloudDialogEvent;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorksNewCloudFragment extends BaseFragment implements View.OnClickListener {

    public RelativeLayout materialLayout; // 获取的对应数据
    public RelativeLayout vipLayout; // vip 用户 未使用 布局
    public RelativeLayout manageLayout; // 管理云空间 点击
    public RelativeLayout errorLayout; // 当前界面数据加载失败

    public TextView usageText; // 已使用 /总容量
    public TextView priceText; // 价格
    public TextView actionButton; // 使用/去购买
    public TextView materialLabel; // 加载标题
    public View usageBarGroup; // 已使用进度 对应 布局
    /**
     * Made visible only in the purchased-space branch of updateCloudInfoViews, together with
     * usageBarGroup.
     */
    public TextView usageTip;
    public ProgressBar usageProgress; //进度
    public TextView helpLink; // 帮助 链接
    public TextView statusText; // 提示信息
    public TextView refreshText; // 重新加载
    /**
     * Spun once by startRefreshAnimation each time the refresh link is tapped.
     */
    public ImageView refreshIcon;

    /**
     * Cached result of the last successful cloud-info load; null until one succeeds, and onClick
     * reads it to choose between claiming VIP space and buying.
     */
    public CloudInfo cloudInfo;

    public static WorksNewCloudFragment newInstance() {
        WorksNewCloudFragment fragment = new WorksNewCloudFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Because this runs on every start, coming back from the buy or manage screen re-runs the
     * display check and, if shown, the cloud-info fetch.
     */
    @Override
    public void onStart() {
        super.onStart();
        // 重新加载 云空间信息
        loadDisplayInfo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 绑定布局
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_cloud_materiall_info, container, false);
        // bindViews must come first because bindClickListeners dereferences the fields it fills.
        bindViews(view);
        bindClickListeners();
        return view;
    }

    /**
     * Each cast assumes the id resolves to that widget type in layout_cloud_materiall_info.
     */
    public final void bindViews(ViewGroup root) {
        materialLayout = (RelativeLayout) root.findViewById(R.id.rl_material_layout);
        materialLabel = (TextView) root.findViewById(R.id.tv_material_label);
        priceText = (TextView) root.findViewById(R.id.tv_price);
        actionButton = (TextView) root.findViewById(R.id.btn_action);

        vipLayout = (RelativeLayout) root.findViewById(R.id.rl_vip_layout);
        usageBarGroup = root.findViewById(R.id.ll_vip_usage_group);
        usageTip = (TextView) root.findViewById(R.id.tv_vip_usage_tip);
        helpLink = (TextView) root.findViewById(R.id.tv_help);
        usageText = (TextView) root.findViewById(R.id.tv_vip_usage_text);
        usageProgress = (ProgressBar) root.findViewById(R.id.pb_usage);
        statusText = (TextView) root.findViewById(R.id.tv_vip_notice);

        manageLayout = (RelativeLayout) root.findViewById(R.id.rl_manage);
        errorLayout = (RelativeLayout) root.findViewById(R.id.rl_error);
        refreshIcon = (ImageView) root.findViewById(R.id.iv_refresh_icon);
        refreshText = (TextView) root.findViewById(R.id.tv_refresh);
        // setPaintFlags replaces the existing flags with the underline flag alone.
        refreshText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    /**
     * Six views share this fragment as their listener, and onClick tells them apart by id;
     * priceText, usageText and the progress bar get no listener.
     */
    public final void bindClickListeners() {
        actionButton.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        helpLink.setOnClickListener(this);
        statusText.setOnClickListener(this);
        manageLayout.setOnClickListener(this);
        refreshText.setOnClickListener(this);
    }

    /**
     * Opens WebUrls.helpCenterUrl in H5Activity, using the hosting activity as context.
     */
    public final void openHelpPage() {
        H5Activity.showActivity(getActivity(), WebUrls.helpCenterUrl, false);
    }

    public final void startBuyActivity() {
        Intent intent = new Intent(getActivity(), StorageBuyActivity.class);
        ActivityUtils.startActivity(intent);
    }

    // 加载云空间信息
    public final void loadCloudInfo() {
        // Success requires a non-null response and body, state 200 and non-null data; anything
        // else, like a transport failure, falls through to the error panel.
        ApiClient.getInstance().getApiService().getCloudInfoSync().enqueue(new Callback<BaseResponse<CloudInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<CloudInfo>> call, Response<BaseResponse<CloudInfo>> response) {
                // 如果服务器请求成功显示返回信息 否则如果失败显示数据加载失败View
                if (response != null && response.body() != null && response.body().state == 200 && response.body().data != null) {
                    @NonNull CloudInfo data = response.body().data;
                    // Cached before rendering so later clicks act on the same data the views show.
                    cloudInfo = data;
                    // Clears an error panel left by an earlier failed load or refresh.
                    errorLayout.setVisibility(View.GONE);
                    updateCloudInfoViews(cloudInfo);
                    if (cloudInfo != null) {
                        LogUtil.log("WorksNewCloudFragment--", "loadCloudData, mCurrentCloudInfo.notices_status = " + cloudInfo.notices_status + ", MyPreference.INSTANCE.getShowCloudStorageDialog() = " + MyPreference.INSTANCE.getShowCloudStorageDialog());
                    } else {
                        LogUtil.log("WorksNewCloudFragment--", "loadCloudData, mCurrentCloudInfo = null");
                    }
                    // The renewal dialog is requested only when notices_status is 1 and the stored
                    // preference is false; this fragment posts the event but never sets that
                    // preference itself.
                    if (cloudInfo.notices_status == 1 && (!MyPreference.INSTANCE.getShowCloudStorageDialog())) {
                        // 展示续费dialog
                        EventBus.getDefault().post(new ShowBuyCloudDialogEvent());
                    }
                } else {
                    // Hides the offer card and its label and shows the error panel with its
                    // refresh link.
                    materialLayout.setVisibility(View.GONE);
                    materialLabel.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<BaseResponse<CloudInfo>> call, Throwable t) {
                materialLayout.setVisibility(View.GONE);
                materialLabel.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    // 加载云空间信息的展示状态
    public final void loadDisplayInfo() {
        // A light check made before any cloud-info request; loadCloudInfo runs only when display
        // is true.
        ApiClient.getInstance().getApiService().getDisplayInfo().enqueue(new Callback<BaseResponse<DisplayInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<DisplayInfo>> call, Response<BaseResponse<DisplayInfo>> response) {
                // Unlike loadCloudInfo, every failure here hides the card without showing the
                // error panel.
                if (response.body() != null && response.body().state == 200 && response.body().data != null) {
                    @NonNull DisplayInfo data = response.body().data;
                    boolean display = data.display;
                    LogUtil.log("WorksNewCloudFragment--", "displayInfo.display = " + display);
                    if (display) {
                        // 需要显示的时候需要访问网络获得剩余费容量
                        loadCloudInfo();
                    } else {
                        hideMaterialViews();
                    }
                } else {
                    hideMaterialViews();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<DisplayInfo>> call, Throwable t) {
                hideMaterialViews();
            }
        });
    }

    /**
     * Touches only the offer card and its label; errorLayout and the usage views keep whatever
     * visibility they had.
     */
    public final void hideMaterialViews() {
        materialLayout.setVisibility(View.GONE);
        materialLabel.setVisibility(View.GONE);
    }

    /**
     * Example: status 2 with vip 1 and vip_used 0 takes the offer branch despite the nonzero
     * status, while status 3 with vip 1 and vip_used 1 takes the usage branch.
     */
    public final void updateCloudInfoViews(@NonNull CloudInfo data) {
        if (data.status == 0 || (data.vip == 1 && data.vip_used == 0)) {
            // 当前未购买云空间
            materialLayout.setVisibility(View.VISIBLE);
            materialLabel.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            usageBarGroup.setVisibility(View.GONE);
            usageTip.setVisibility(View.GONE);

            CloudInfo.MaterialSpaceInfo material_space_info = data.material_space_info;
            // This branch reads used and total from material_space_info, not the account-wide
            // total_used_str and total used in the other branch.
            String usage = "已使用 " + material_space_info.used + "/总容量" + material_space_info.total;
            usageText.setText(usage);
            float material_percent = data.material_space_info.material_percent;
            // The cast truncates, so 0.4 gives 0, which is raised to 1 so a sliver of bar remains,
            // while 37.9 gives 37.
            int materialProgress = (int) material_percent;
            if (materialProgress == 0) {
                materialProgress = 1;
            }
            usageProgress.setProgress(materialProgress);
            if (data.vip == 1 && data.vip_used == 0) {
                vipLayout.setVisibility(View.VISIBLE);
                // A null or empty vip_free_space falls back to the fixed 3GB wording.
                if (TextUtils.isEmpty(data.vip_free_space)) {
                    priceText.setText("超级会员免费拥有3GB");
                } else {
                    priceText.setText("超级会员免费拥有" + data.vip_free_space);
                }
                actionButton.setText("使用");
                StatUtil.onEvent(53720019);
            } else {
                StatUtil.onEvent(53720017);
                vipLayout.setVisibility(View.GONE);
                float single_price = data.single_price;
                // A missing or non-positive price falls back to 28, and Math.round prints whole
                // units, so 27.5 shows as 28 and 19.4 as 19.
                if (single_price <= 0) {
                    single_price = 28;
                }
                String format = "20GB存储空间·" + Math.round(single_price) + "元/年";
                priceText.setText(format);
                actionButton.setText("购买");
            }
        } else {
            // 当前购买了云空间
            materialLayout.setVisibility(View.GONE);
            materialLabel.setVisibility(View.GONE);
            // 显示云空间进度条数据
            usageBarGroup.setVisibility(View.VISIBLE);
            usageTip.setVisibility(View.VISIBLE);
            // Shows the preformatted total_used_str against total, not the material-space numbers.
            String usage = "已使用 " + data.total_used_str + "/总容量" + data.total;
            usageText.setText(usage);
            float material_percent = data.material_percent;
            int intMaterialPercent = (int) material_percent;
            if (intMaterialPercent == 0) {
                intMaterialPercent = 1;
            }
            //获取素材比率
            usageProgress.setProgress(intMaterialPercent);
            //获取总比率
            float cloud_percent = data.cloud_percent;
            // The secondary layer stacks cloud usage on top of material usage: material 12.6 and
            // cloud 30.2 sum to 42.8, giving 42, while the primary bar shows 12. A zero sum is
            // raised to 2, one above the primary bar's minimum of 1.
            int totalPercent = (int) (cloud_percent + material_percent);
            if (totalPercent == 0) {
                totalPercent = 2;
            }
            usageProgress.setSecondaryProgress(totalPercent);

            StatUtil.onEvent(53720015);
            int status = data.status;
            // Status 0 never reaches here, and status 1 hides the hint; any value above 1 shows
            // the view, even when getStatusHint returns an empty string.
            if (status > 1) {
                statusText.setText(getStatusHint(status));
                statusText.setVisibility(View.VISIBLE);
                StatUtil.onEvent(53720013);
            } else {
                statusText.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Statuses 2 and 3 prompt an upgrade for low or full capacity, and 4 and 5 prompt renewal for
     * near or past expiry; any other value yields an empty string.
     */
    public final String getStatusHint(int status) {
        switch (status) {
            case 2:
                return "容量将用尽，点击升级";
            case 3:
                return "容量已满，点击升级";
            case 4:
                return "即将过期，点击续费";

            case 5:
                return "已过期，点击续费";
            default:
                return "";
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            //购买
            case R.id.btn_action:
                // Uses the cached cloudInfo, so while no load has succeeded yet the button always
                // opens the purchase screen.
                if (cloudInfo != null && cloudInfo.vip == 1 && cloudInfo.vip_used == 0) {
                    loadVipBackInfo();//使用
                    StatUtil.onEvent(53720020);
                } else {
                    startBuyActivity();
                    StatUtil.onEvent(53720018);
                }
                break;

            case R.id.tv_help://帮助
                StatUtil.onEvent(53720012);
                openHelpPage();
                break;
            case R.id.rl_vip_layout://购买
                StatUtil.onEvent(53720021);
                startBuyActivity();
                break;
            case R.id.tv_vip_notice://点击提示
                StatUtil.onEvent(53720014);
                startBuyActivity();
                break;
            case R.id.rl_manage://管理云空间
                StatUtil.onEvent(53720016);
                StorageManageActivity.showActivity(getActivity());
                break;
            case R.id.tv_refresh:// 刷新
                // RichTextHelper temporarily disables the tapped link before the icon spins; this
                // path calls loadCloudInfo directly and skips the display check.
                RichTextHelper.disableViewTemporarily(v);
                startRefreshAnimation();
                loadCloudInfo();
                break;
        }
        // Runs after every branch, including ids with no case, so the analytics SDK records each
        // click.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // 开始刷新按钮动画
    public final void startRefreshAnimation() {
        // One full turn about the icon's centre in 500 ms at constant speed; fillAfter keeps the
        // final 360-degree pose, which matches the starting one.
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        refreshIcon.startAnimation(animation);
    }

    //使用会员空间
    public final void loadVipBackInfo() {
        // Claims the VIP free space; only the response state is checked, and the returned
        // VipCloudBackInfo is never read.
        ApiClient.getInstance().getApiService().getSsvipCover().enqueue(new Callback<BaseResponse<VipCloudBackInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<VipCloudBackInfo>> call,
                                   Response<BaseResponse<VipCloudBackInfo>> response) {
                // On success, it reloads so the card switches to the usage view. A network failure
                // shows a short message.
                if (response.body() != null && response.body().state == 200) {
                    //重新加载云空间信息
                    loadCloudInfo();
                } else {
                    // A non-200 state or empty body gives a server-fault message, distinct from
                    // the network message in onFailure.
                    ToastUtils2.showShortToast("服务端故障！");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<VipCloudBackInfo>> call, Throwable t) {
                ToastUtils2.showShortToast("网络异常，请重试");
            }
        });
    }
}
