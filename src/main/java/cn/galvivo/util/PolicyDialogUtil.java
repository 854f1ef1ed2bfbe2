/*
 * Shows the privacy-policy consent dialog and records the user's choice. show builds a
 * non-cancelable AlertDialog whose two text views carry clickable spans. These open the user
 * agreement, privacy policy and third-party SDK pages in SimpleH5Activity. Agree and disagree
 * store the choice in MyPreference and PrivacyConsent, submit it to UMConfigure, then call the
 * listener given to the constructor.
 */
package cn.galvivo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.utilcode.util.SpanUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.commonsdk.UMConfigure;

import app.config.AppConfig;
import app.config.WebUrls;
import privacy.PrivacyConsent;
import cn.galvivo.consts.PathConsts;

/**
 * 隐私协议弹窗工具
 */
public class PolicyDialogUtil {

    public interface PolicyDialogListener {
        /**
         * 用户同意协议
         */
        void onAccepted();

        /**
         * 用户拒绝协议
         */
        void onRejected();
    }

    /**
     * May be null; both handlers check it before calling.
     */
    public PolicyDialogListener listener;

    public PolicyDialogUtil(PolicyDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 显示隐私协议弹窗
     * @param activity 宿主Activity
     */
    public void show(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = View.inflate(activity, R.layout.layout_dialog_privacy_policy, null);

        TextView tvDialogPolicy = dialogView.findViewById(R.id.tvDialogPolicy);
        tvDialogPolicy.setText(buildPolicyText(activity));
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the
        // links render but do nothing.
        tvDialogPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvDialogThirdParty = dialogView.findViewById(R.id.tvDialogThirdParty);
        tvDialogThirdParty.setText(buildThirdPartyText(activity));
        tvDialogThirdParty.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvAgree = dialogView.findViewById(R.id.tvAgree);
        TextView tvDisagree = dialogView.findViewById(R.id.tvDisagree);

        // Created before the click listeners so both lambdas dismiss this same dialog.
        AlertDialog policyDialog = builder.create();
        tvAgree.setOnClickListener(v -> onAgree(policyDialog, activity, v));
        tvDisagree.setOnClickListener(v -> onDisagree(policyDialog, activity, v));

        // Back press and outside touches are disabled, so the dialog closes only through agree or
        // disagree.
        policyDialog.setCanceledOnTouchOutside(false);
        policyDialog.setCancelable(false);

        // Window background and size (295 x 494 dp, converted to pixels) are set after showing.
        // The inflated layout replaces the dialog's content last.
        AppUtil.safeShow(policyDialog);
        if (policyDialog.getWindow() != null) {
            policyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            policyDialog.getWindow().setLayout(AppUtil.dp2px(295.0F), AppUtil.dp2px(494.0F));
        }
        policyDialog.setContentView(dialogView);
    }

    /**
     * Builds the first paragraph. The policy_ver2 text links to the privacy policy and the
     * user_agreement text to the user agreement. Each click span applies to the segment appended
     * just before it.
     */
    public final SpannableStringBuilder buildPolicyText(Activity activity) {
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                // Rapid repeated taps open the page only once, but the click is tracked either
                // way.
                if (!ClickUtil.isFastClick()) {
                    SimpleH5Activity.showActivity(activity, WebUrls.userAgreementUrl);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Link color with no underline, the same for every span in this class.
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                if (!ClickUtil.isFastClick()) {
                    SimpleH5Activity.showActivity(activity, WebUrls.privacyPolicyUrl);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan thirdPartySdk = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                if (!ClickUtil.isFastClick()) {
                    SimpleH5Activity.showActivity(activity, WebUrls.thirdPartySdkUrl);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };

        return new SpanUtils()
                .append("\t\t\t\t欢迎使用星影！请您务必审慎阅读充分理解")
                .append(activity.getText(R.string.policy_ver2))
                .setClickSpan(privacyPolicy)
                .append("和")
                .append(activity.getText(R.string.user_agreement))
                .setClickSpan(userAgreement)
                .append("的各条款，包括但不限于：")
                .create();
    }

    /**
     * Only the center_space segment is clickable; it opens the third-party SDK page. The text
     * before and after it is plain.
     */
    public final SpannableStringBuilder buildThirdPartyText(Activity activity) {
        ClickableSpan thirdPartySdk = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                if (!ClickUtil.isFastClick()) {
                    SimpleH5Activity.showActivity(activity, WebUrls.thirdPartySdkUrl);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#5588be"));
                ds.setUnderlineText(false);
            }
        };

        return new SpanUtils()
                .append(activity.getText(R.string.thirdparty_comment))
                .append(activity.getText(R.string.center_space))
                .setClickSpan(thirdPartySdk)
                .append("了解本软件接入的第三方SDK服务商的具体信息以及其他我们与第三方共享信息的情况。")
                .create();
    }

    /**
     * Dismisses first, then saves consent in preferences and PrivacyConsent and reports it to
     * UMConfigure. Only then is the listener notified, so it sees the stored choice.
     */
    @SensorsDataInstrumented
    private void onAgree(AlertDialog policyDialog, Activity activity, View view) {
        AppUtil.safeDismiss(policyDialog);
        MyPreference.INSTANCE.setIsAgreePolicy(true);

        PrivacyConsent.getInstance().setAgreed(true);
        UMConfigure.submitPolicyGrantResult(activity.getApplicationContext(), true);

        if (listener != null) {
            listener.onAccepted();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Saves a refusal the same way. When neither AppConfig nor preferences holds a device id, it
     * takes PathConsts.udid as the id and persists it. Providers are reinstalled with false before
     * onRejected runs.
     */
    @SensorsDataInstrumented
    private void onDisagree(AlertDialog policyDialog, Activity activity, View view) {
        AppUtil.safeDismiss(policyDialog);
        MyPreference prefs = MyPreference.INSTANCE;
        prefs.setIsAgreePolicy(false);

        PrivacyConsent.getInstance().setAgreed(false);
        UMConfigure.submitPolicyGrantResult(activity.getApplicationContext(), false);
        if (TextUtils.isEmpty(AppConfig.deviceId) && TextUtils.isEmpty(prefs.getDeviceId())) {
            String uuid = PathConsts.udid;
            AppConfig.deviceId = uuid;
            prefs.setDeviceId(AppConfig.deviceId);
        }
        ProviderHook.reinstallProviders(MyApplication.sInstance, false);
        if (listener != null) {
            listener.onRejected();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
