/*
 * Shows the receipt for one cloud storage purchase. The trade number and pay method come from the
 * launching intent's "trade" and "way" extras and are sent to the receipt endpoint as soon as the
 * views are bound. A success fills the text views; a non-200 state, an empty body or a network
 * failure hides the data layout and shows the blank view with a message instead. Both the top
 * bar's left button and the system back key leave through openWorksPage, which opens the works
 * page and finishes this screen.
 */
package cn.galvivo.modules.cloud_storage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.cloud_storage.activity.bean.StorageTradeBackInfo;
import cn.galvivo.modules.main.ui.activity.WorksNewActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.TopBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class StorageDetailActivity extends BaseActivity {

    public TopBar topBar;
    public TextView priceText;
    public TextView userNameText;
    public TextView titleText;
    public TextView userIdText;
    public TextView orderNumberText;
    public TextView dealTimeText;
    public TextView validTimeText;
    /**
     * Set once in onCreate from intent extras; getStringExtra returns null when an extra is
     * absent, and the value is then passed to the request unchanged.
     */
    public String tradeNo;
    public String payWay;
    public BlankView blankView;
    public LinearLayout dataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_detail);

        priceText = findViewById(R.id.tv_price);
        userNameText = findViewById(R.id.tv_user_name);
        titleText = findViewById(R.id.tv_title);
        userIdText = findViewById(R.id.tv_user_id);
        orderNumberText = findViewById(R.id.tv_order_number);
        dealTimeText = findViewById(R.id.tv_deal_time);
        validTimeText = findViewById(R.id.tv_valid_time);
        blankView = findViewById(R.id.blank_view);
        dataLayout = findViewById(R.id.layout_data);
        topBar = (TopBar) findViewById(R.id.tb_title);
        // The left button does not just finish; like back, it routes to the works page.
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWorksPage();
            }
        });
        tradeNo = getIntent().getStringExtra("trade");
        payWay = getIntent().getStringExtra("way");
        loadData();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the works page is started and this activity
        // finished.
        super.onBackPressed();
        openWorksPage();
    }

    public final void openWorksPage() {
        Intent intent = new Intent(this, WorksNewActivity.class);
        // With CLEAR_TOP, if a works page is already in the task, the activities above it are
        // removed rather than stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Expects a non-null info, because each field is read directly and passed to setText; Retrofit
     * delivers these callbacks on the main thread, so the views can be touched here.
     */
    public final void bindInfo(StorageTradeBackInfo info) {
        dealTimeText.setText(info.deal_time);
        orderNumberText.setText(info.order_number);
        priceText.setText(info.price);
        validTimeText.setText(info.cloud_valid_time);
        titleText.setText(info.title);
        userNameText.setText(info.user_name);
        userIdText.setText(info.user_id);
    }

    public final void loadData() {
        ApiClient.getInstance().getApiService().getStorageTradeBackInfo(tradeNo, payWay).enqueue(new Callback<BaseResponse<StorageTradeBackInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<StorageTradeBackInfo>> call, Response<BaseResponse<StorageTradeBackInfo>> response) {
                // Only an HTTP body carrying state 200 counts as success; any other state, or a
                // missing body, falls through to the blank view.
                if (response.body() != null && response.body().state == 200) {
                    StorageTradeBackInfo info = response.body().data;
                    bindInfo(info);
                }else {
                    // Swapping the two views means the empty receipt layout is never shown next to
                    // the error message.
                    dataLayout.setVisibility(View.GONE);
                    blankView.setVisibility(View.VISIBLE);
                    blankView.setInfo("服务端异常");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<StorageTradeBackInfo>> call, Throwable t) {
                // Network or parsing failures take the same view swap as a server error but show a
                // different message.
                dataLayout.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                blankView.setInfo("回执请求失败");

            }
        });
    }
}
