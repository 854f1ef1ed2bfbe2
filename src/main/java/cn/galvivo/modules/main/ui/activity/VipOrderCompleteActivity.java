/*
 * Shows the receipt for a finished VIP purchase. showActivity puts the order id and pay way into
 * the intent extras "orderid" and "way", and onCreate reads them back. onCreate then binds the
 * views and asks the API for the order details. The Retrofit callback passes the response body to
 * fillOrderInfo, which copies each field into its TextView and loads the icon. initView must run
 * before fetchOrderInfo, because the callback writes into the view fields that initView assigns.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.model.bean.OrderInfoBody;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class VipOrderCompleteActivity extends BaseActivity implements View.OnClickListener {
    public TextView userNameText;
    public TextView vipNameTimeText;
    public TextView orderPriceText;
    public TextView userIdText;
    public TextView orderIdText;
    public TextView dealTimeText;
    public TextView vipValidTimeText;
    public ImageView vipIconImage;
    /**
     * Both come from intent extras in onCreate and are passed to getPayTicket unchanged; either is
     * null if the caller left that extra out.
     */
    public String orderId;
    public String payWay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_order_complete);
        orderId = getIntent().getStringExtra("orderid");
        payWay = getIntent().getStringExtra("way");

        // Order matters: the views must be looked up before the request goes out, so the response
        // has fields to fill.
        initView();
        fetchOrderInfo();
    }

    public final void fetchOrderInfo() {
        ApiClient.getInstance().getApiService().getPayTicket(orderId, payWay).enqueue(new Callback<OrderInfoBody>() {
            @Override
            public void onResponse(Call<OrderInfoBody> call, Response<OrderInfoBody> apiResponse) {
                // body() is null for a non-2xx reply; fillOrderInfo ignores null, so the screen
                // keeps the preloaded name and the layout's empty fields.
                OrderInfoBody bodyBaseResponse = apiResponse.body();
                fillOrderInfo(bodyBaseResponse);
            }

            // Failures are dropped with no retry or message, leaving the screen as initView set
            // it.
            @Override
            public void onFailure(Call<OrderInfoBody> call, Throwable t) {
            }
        });
    }

    /**
     * Overwrites every text field, including the name preloaded from the local user, with server
     * values; does nothing when orderInfo is null.
     */
    public final void fillOrderInfo(OrderInfoBody orderInfo) {
        if (orderInfo != null) {
            vipNameTimeText.setText(orderInfo.vip_name_time);
            orderPriceText.setText(orderInfo.order_price);
            userIdText.setText(orderInfo.user_id);
            userNameText.setText(orderInfo.user_name);
            orderIdText.setText(orderInfo.order_id);
            dealTimeText.setText(orderInfo.deal_time);
            vipValidTimeText.setText(orderInfo.vip_valid_time);
            // Only a non-empty URL starts a load, with ic_vip_cool as the placeholder; otherwise
            // the image view keeps whatever the layout gives it.
            if (ValidationUtils.isStringNotEmpty(orderInfo.vip_icon_url)) {
                ImageLoader.loadImageWithCrossFade(this, orderInfo.vip_icon_url,
                        R.drawable.ic_vip_cool, vipIconImage);
            }
        }
    }

    public final void initView() {

        userNameText = findViewById(R.id.userNameText);
        // Shows the locally stored user's name right away, before the server reply arrives; a null
        // user leaves the field blank until fillOrderInfo runs.
        User user = ServerHandler.getCurrentUser();
        if (user != null) {
            userNameText.setText(user.getName());
        }
        vipNameTimeText = findViewById(R.id.vip_name_time_text);
        orderPriceText = findViewById(R.id.order_price_text);
        userIdText = findViewById(R.id.userIdText);
        orderIdText = findViewById(R.id.order_id_text);
        dealTimeText = findViewById(R.id.deal_time_text);
        vipValidTimeText = findViewById(R.id.vip_valid_time_text);
        vipIconImage = findViewById(R.id.vip_icon_image);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // No view ids are handled, so a click only reaches the Sensors analytics call below.
        switch (v.getId()) {
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Entry point for other screens; the extra keys here must match the ones read in onCreate.
     */
    public static void showActivity(Context context, String orderId, String payWay) {

        Intent intent = new Intent(context, VipOrderCompleteActivity.class);
        intent.putExtra("orderid", orderId);
        intent.putExtra("way", payWay);
        context.startActivity(intent);

    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
