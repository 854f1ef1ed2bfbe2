/*
 * Shows cloud storage usage and the published and unpublished work counts, or an offer to buy or
 * claim storage when no plan is in use. loadCloudInfo fetches a CloudInfo into the cloudInfo field
 * and renderCloudInfo switches between the usage layout and the offer layout based on status, vip
 * and vip_used. onClick reads the same cached cloudInfo to decide whether a tap opens a works
 * list, the buy page or the VIP claim request. A successful claim calls loadCloudInfo again, and
 * onResume refetches too, so the screen redraws whenever it returns to the foreground.
 */
package cn.galvivo.modules.cloud_storage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.cloud_storage.activity.bean.CloudInfo;
import cn.galvivo.modules.main.model.bean.VipCloudBackInfo;
import cn.galvivo.modules.main.ui.activity.CloudDraftActivity;
import cn.galvivo.modules.main.ui.activity.CloudWorkActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.utilcode.util.ActivityUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class StorageManageActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request code passed with startActivityForResult when the buy button opens
     * StorageBuyActivity.
     */
    public static final int BUY_STORAGE_CODE = 3234;

    public TextView unpublishedCountText;
    public TextView publishedCountText;
    public TextView totalCapacityText;
    public TextView materialTotalText;
    public TextView usedText;
    public TextView materialUsedText;
    public TextView buyStorageButton;
    public ProgressBar cloudProgress;
    public ProgressBar materialProgress;
    public TopBar topBar;
    public TextView cloudStatusText;
    public RelativeLayout usageLayout;
    public RelativeLayout unsubscribedLayout;
    public TextView priceText;
    public TextView actionText;
    /**
     * Null until the first response with state 200 and non-null data; onClick checks it before
     * routing and shows a toast while it is still null.
     */
    public CloudInfo cloudInfo;
    public RelativeLayout vipFreeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_manage);
        unpublishedCountText = findViewById(R.id.tv_unpublished_count);
        publishedCountText = findViewById(R.id.tv_published_count);
        totalCapacityText = findViewById(R.id.tv_total);
        materialTotalText = findViewById(R.id.tv_material_total);
        usedText = findViewById(R.id.tv_used);
        materialUsedText = findViewById(R.id.tv_material_used);
        buyStorageButton = findViewById(R.id.tv_buy);
        cloudProgress = findViewById(R.id.pb_cloud);
        materialProgress = findViewById(R.id.pb_material);
        topBar = findViewById(R.id.tb_title);
        cloudStatusText = findViewById(R.id.tv_cloud_status);
        usageLayout = findViewById(R.id.layout_usage);
        unsubscribedLayout = findViewById(R.id.layout_unsubscribed);
        priceText = findViewById(R.id.tv_price_desc);
        actionText = findViewById(R.id.tv_action);
        vipFreeLayout = findViewById(R.id.layout_vip_free);
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs a stat event before closing the screen.
                StatUtil.onEvent(51802004);
                finish();
            }
        });
        unpublishedCountText.setOnClickListener(this);
        this.publishedCountText.setOnClickListener(this);
        this.buyStorageButton.setOnClickListener(this);
        this.actionText.setOnClickListener(this);
        this.vipFreeLayout.setOnClickListener(this);
        loadCloudInfo();
    }

    /**
     * Integer counts are turned into a string before formatting; for example, 5 gives "有5个作品".
     */
    public final String formatWorkCount(int count) {
        return String.format("有%s个作品", count + "");
    }

    /**
     * On a non-200 state or null data, neither cloudInfo nor the views change, so whatever was
     * shown before stays.
     */
    public final void loadCloudInfo() {
        ApiClient.getInstance().getApiService().getCloudInfoSync().enqueue(new Callback<BaseResponse<CloudInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<CloudInfo>> call, Response<BaseResponse<CloudInfo>> response) {
                if (response.body() != null && response.body().state == 200) {
                    if (response.body().data != null) {
                        cloudInfo = response.body().data;
                        renderCloudInfo(cloudInfo);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<CloudInfo>> call, Throwable t) {
                // Only the cloud usage texts get placeholders here; the layouts and cloudInfo are
                // left as they were.
                usedText.setText("已使用 --");
                totalCapacityText.setText("总容量--");
            }
        });
    }

    public final void renderCloudInfo(CloudInfo value) {
        // The offer layout is shown either when status is 0 or when the user is VIP with vip_used
        // 0; the inner check gives the VIP case priority, so status 0 with an unused VIP still
        // shows the free offer.
        if (value.status == 0 || (value.vip == 1 && value.vip_used == 0)) {
            cloudStatusText.setVisibility(View.GONE);
            usageLayout.setVisibility(View.GONE);
            unsubscribedLayout.setVisibility(View.VISIBLE);
            if (value.vip == 1 && value.vip_used == 0) {
                vipFreeLayout.setVisibility(View.VISIBLE);
                unpublishedCountText.setText("未使用");
                publishedCountText.setText("未使用");
                // An empty or null vip_free_space falls back to a fixed 3GB text; otherwise the
                // server string is appended as sent.
                if (TextUtils.isEmpty(value.vip_free_space)) {
                    priceText.setText("超级会员免费拥有3GB");
                } else {
                    priceText.setText("超级会员免费拥有" + value.vip_free_space);
                }
                actionText.setText("使用");
                StatUtil.onEvent(53720019);
            } else {
                vipFreeLayout.setVisibility(View.GONE);
                unpublishedCountText.setText("未开通");
                publishedCountText.setText("未开通");
                float singlePrice = value.single_price;
                // A zero or negative price falls back to 28, so a missing price still yields text;
                // for example, 27.6 rounds to 28 and gives "20GB存储空间·28元/年".
                if (singlePrice <= 0) {
                    singlePrice = 28;
                }
                int priceValue = Math.round(singlePrice);
                String priceDesc = "20GB存储空间·" + priceValue + "元/年";
                priceText.setText(priceDesc);
                actionText.setText("购买");
            }
        } else {
            cloudStatusText.setVisibility(View.VISIBLE);
            usageLayout.setVisibility(View.VISIBLE);
            unsubscribedLayout.setVisibility(View.GONE);
            String totalUsedStr = value.total_used_str;
            String total = value.total;
            usedText.setText("已使用 " + totalUsedStr);
            totalCapacityText.setText("总容量" + total);
            unpublishedCountText.setText(formatWorkCount(value.un_published_count));
            publishedCountText.setText(formatWorkCount(value.published_count));
            // The secondary progress is the sum of the cloud and material percents and the primary
            // is the material percent alone, both truncated; for example, 30.5 and 10.2 give
            // secondary 40 and primary 10.
            int cloudPercent = (int) (value.cloud_percent + value.material_percent);
            int unPublishedCount = (int) value.material_percent;
            // A zero is replaced by 1 for the primary and 2 for the secondary, so neither bar is
            // drawn completely empty.
            cloudProgress.setProgress(unPublishedCount == 0 ? 1 : unPublishedCount);
            cloudProgress.setSecondaryProgress(cloudPercent == 0 ? 2 : cloudPercent);
        }
        // This block runs in both the offer and the usage branch; a missing material_space_info
        // leaves the material views untouched and shows a toast.
        CloudInfo.MaterialSpaceInfo materialSpaceInfo = value.material_space_info;
        if (materialSpaceInfo == null) {
            ToastUtil.showShortToast("素材空间使用信息获取失败，请稍后重试");
        } else {
            String used = materialSpaceInfo.used;
            String total = materialSpaceInfo.total;
            materialUsedText.setText("已使用 " + used);
            materialTotalText.setText("总容量" + total);
            int materialPrivate = (int) value.material_space_info.material_percent;
            // Same zero-to-1 substitution as the cloud bar, using the truncated material percent.
            materialProgress.setProgress(materialPrivate == 0 ? 1 : materialPrivate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate also calls loadCloudInfo, so the first launch sends two requests; later returns
        // to the screen send one.
        loadCloudInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // Each count's branch order is status 0 first, then unused VIP, then the works list, so a
        // user with status 0 is sent to buy even when a VIP claim is open.
        switch (v.getId()) {
            case R.id.tv_unpublished_count:
                if (cloudInfo != null) {
                    StatUtil.onEvent(51802005);
                    if (cloudInfo.status == 0) {
                        openBuyPage();
                    } else if (cloudInfo.vip == 1 && cloudInfo.vip_used == 0) {
                        requestVipCloud();
                    } else {
                        startActivity(new Intent(this, CloudDraftActivity.class));
                    }
                } else {
                    ToastUtil.showShortToast("请求失败，请稍后再试");
                }
                break;
            case R.id.tv_published_count:
                if (cloudInfo != null) {
                    StatUtil.onEvent(51802006);
                    if (cloudInfo.status == 0) {
                        openBuyPage();
                    } else if (cloudInfo.vip == 1 && cloudInfo.vip_used == 0) {
                        requestVipCloud();
                    } else {
                        startActivity(new Intent(this, CloudWorkActivity.class));
                    }
                } else {
                    ToastUtil.showShortToast("请求失败，请稍后再试");
                }
                break;
            case R.id.tv_buy:
                StatUtil.onEvent(51802007);
                // Only the buy button launches for a result with BUY_STORAGE_CODE; the other
                // routes to the buy page use openBuyPage.
                startActivityForResult(new Intent(this, StorageBuyActivity.class), BUY_STORAGE_CODE);
                break;
            case R.id.layout_vip_free:
                openBuyPage();
                break;
            case R.id.tv_action:
                // The action text claims VIP space only when cloudInfo is loaded and VIP is
                // unused; in every other case, including a null cloudInfo, it opens the buy page.
                if (cloudInfo != null && cloudInfo.vip == 1 && cloudInfo.vip_used == 0) {
                    requestVipCloud();
                } else {
                    openBuyPage();
                }
                break;
        }
    }

    public final void openBuyPage() {
        // Starts the buy page through the ActivityUtils helper using the inherited mContext,
        // without a request code.
        ActivityUtils.startActivity(new Intent(mContext, StorageBuyActivity.class));
    }

    public final void requestVipCloud() {
        ApiClient.getInstance().getApiService().getSsvipCover().enqueue(new Callback<BaseResponse<VipCloudBackInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<VipCloudBackInfo>> call, Response<BaseResponse<VipCloudBackInfo>> response) {
                // On success the screen does not change itself; it refetches CloudInfo and lets
                // renderCloudInfo redraw from the server's new state.
                if (response.body() != null && response.body().state == 200) {
                    loadCloudInfo();
                }else {
                    ToastUtil.showShortToast("服务端故障！");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<VipCloudBackInfo>> call, Throwable t) {
                ToastUtil.showShortToast("请求失败，请稍后再试");
            }
        });
    }

    /**
     * Static entry point that starts this screen from any given activity with no extras.
     */
    public static void showActivity(Activity activity) {
        Intent intent = new Intent(activity, StorageManageActivity.class);
        activity.startActivity(intent);
    }
}
