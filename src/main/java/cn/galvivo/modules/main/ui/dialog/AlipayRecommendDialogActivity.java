/*
 * Shows a promotional dialog-styled activity whose texts and images come from a JSON payload. Taps
 * can close it, open Alipay, or follow a server-supplied continue route. showActivity stores the
 * payload in the static dialogData and then starts the activity. onCreate reads title, money,
 * money_desc, image_url and continue_icon_url from that payload, and onClick reads continue_route
 * from it again. So showActivity must run before the activity is created, and dialogData must
 * still hold the payload when the continue button is tapped.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import cn.galvivo.DialogActivity;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.ChannelUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import org.json.JSONObject;

public class AlipayRecommendDialogActivity extends DialogActivity implements View.OnClickListener {
    public ImageView ivClose;
    public RelativeLayout layoutBackground;
    public TextView tvTitle;
    public TextView tvMoney;
    public ImageView ivAlipay;
    public ImageView ivContinue;
    /**
     * Static so the payload reaches the new instance without an Intent extra; each showActivity
     * call overwrites it, so the activity reads whichever object was passed last.
     */
    public static JSONObject dialogData;

    /**
     * The passed context only names the target class; the start goes through the application
     * context, which is not an activity, so FLAG_ACTIVITY_NEW_TASK is required for Android to
     * launch it.
     */
    public static void showActivity(Context context, JSONObject data) {
        dialogData = data;
        Intent intent = new Intent(context, AlipayRecommendDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getAppContext().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131559001);
        getWindow().setBackgroundDrawableResource(2131100648);

        layoutBackground = findViewById(R.id.layout_main);
        ivClose = findViewById(2131364156);
        ivClose.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvMoney = findViewById(R.id.tv_money);
        ivAlipay = findViewById(R.id.iv_go_alipay);
        ivAlipay.setOnClickListener(this);
        ivContinue = findViewById(R.id.iv_continue);
        ivContinue.setOnClickListener(this);

        // optString returns an empty string for missing keys, so absent fields show as blank text
        // rather than failing. When dialogData is null, the dialog closes.
        if (dialogData == null) {
            finish();
            return;
        }
        String title = dialogData.optString("title");
        String money = dialogData.optString("money");
        String moneyDesc = dialogData.optString("money_desc");
        String continueIconUrl = dialogData.optString("continue_icon_url");
        String imageUrl = dialogData.optString("image_url");

        // The background image is fetched only for a non-empty URL; otherwise layout_main keeps
        // the background defined in the layout.
        if (ValidationUtils.isStringNotEmpty(imageUrl)) {
            ImageLoader.loadAsDrawable(AlipayRecommendDialogActivity.this, imageUrl,
                    0, null, new CustomTarget<Drawable>() {

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // Glide calls this when it releases the loaded drawable, for example
                            // when the load is cleared along with the activity, so the view
                            // switches to a placeholder and stops drawing the released resource.
                            if(layoutBackground != null) {
                                layoutBackground.setBackground(RichTextHelper.loadPlaceholderDrawable());
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable picture,
                                                    @Nullable Transition<? super Drawable> transition) {
                            layoutBackground.setBackground(picture);
                        }
                    });
        }

        if (ValidationUtils.isStringNotEmpty(continueIconUrl)) {
            // The continue icon is loaded only when a URL is given; otherwise the image from the
            // layout stays.
            ImageLoader.loadImage(AlipayRecommendDialogActivity.this, continueIconUrl, 2131689503, ivContinue);
        }

        tvTitle.setText(title);
        // Amount and description are joined with no separator: money "50" and money_desc " yuan"
        // give "50 yuan", and a missing key adds nothing.
        tvMoney.setText(money + moneyDesc);
    }

    /**
     * Opens the URL with an implicit ACTION_VIEW intent, so the system picks a handler such as a
     * browser; since it starts from this activity, no new-task flag is needed.
     */
    public final void openUrl(String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each branch breaks rather than returns, so the analytics call after the switch runs for
        // every click, including ids not listed here.
        switch (v.getId()) {
            case 2131364156:
                finish();
                break;
            case R.id.iv_go_alipay:
                // Neither branch finishes the activity, so the dialog is still there when the user
                // comes back; if Alipay is missing, a toast asks the user to install it and its
                // web page opens through openUrl.
                if (ChannelUtils.isAlipayInstalled(this)) {
                    ToastUtils2.showShortToast("正在打开支付宝");
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
                    startActivity(intent);
                } else {
                    ToastUtils2.showShortToast(this, "请先安装支付宝后注册领取红包");
                    openUrl("https://ds.alipay.com/?from=pc");
                }
                break;
            case R.id.iv_continue:
                // optJSONObject yields null when continue_route is absent or not an object, and
                // that value goes to the jump handler as is; this branch also leaves the dialog
                // open.
                JSONObject continue_route = dialogData.optJSONObject("continue_route");
                UnifyJumpHandler.INS.jump(this,continue_route,false);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
