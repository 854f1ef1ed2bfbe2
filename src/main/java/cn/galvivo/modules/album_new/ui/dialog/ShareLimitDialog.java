/*
 * Shows a centered dialog telling the user their share-duration limit, how much membership would
 * raise it, and whether the work would still need trimming. The constructor picks a source tag
 * from the type of the hosting activity. onCreate inflates the layout and runs initViews, which
 * binds the views and sets isVip from the logged-in user. Callers then fill the text through
 * updateLimitTexts, which reads isVip and the bound views, so it must run after the dialog has
 * been created. Taps on the close button or the upgrade icon go to onClick, which notifies the
 * optional callback and dismisses.
 */
package cn.galvivo.modules.album_new.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.modules.album_new.ui.activity.NewVideoShareActivity;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.modules.short_film.activity.ShortFilmEncodeActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.util.LogUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;

/**
 * 分享时长限制弹窗
 */
public class ShareLimitDialog extends BaseDialog implements View.OnClickListener {

    // 控件
    public TextView limitText;      // 第一行：当前分享时长上限
    public TextView benefitText;    // 第二行：会员特权
    public TextView tipText;        // 第三行：提示文案
    public ImageView vipIcon;       // VIP图标按钮
    public ImageView closeButton;   // 关闭按钮

    // 状态
    public boolean isVip;           // 是否是VIP用户
    /**
     * Chosen once in the constructor by determineSource and passed to the VIP order page when the
     * user taps upgrade.
     */
    public String source;           // 来源

    // 回调
    public ShareLimitCallback callback;

    /**
     * Optional listener. onClick checks it for null, so the dialog still dismisses when none is
     * set.
     */
    public interface ShareLimitCallback {
        void onUpgrade();  // 用户点击开通/升级
        void onClose();    // 用户点击关闭
    }

    public ShareLimitDialog(@NonNull Context context) {
        this(context, 0);
    }

    public ShareLimitDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        determineSource(context);
    }

    public void setCallback(ShareLimitCallback callback) {
        this.callback = callback;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Close reports onClose before calling dismiss, so the callback runs while the dialog is
        // still showing.
        if (id == R.id.iv_close) {
            if (callback != null) {
                callback.onClose();
            }
            dismiss();
        } else if (id == 2131364581) {
            // 跳转到VIP页面
            VipOrderActivity.showActivity(getContext(), source, 3);

            JSONObject map = new JSONObject();
            try {
                if (isVip) {
                    map.put("vip", "up");
                } else {
                    map.put("vip", "open");
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }

            // The upgrade path opens the order page first, then notifies the callback, then
            // dismisses.
            if (callback != null) {
                callback.onUpgrade();
            }
            dismiss();
        }
        // Runs for every click, including ids that neither branch handles.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initViews must follow setContentView, because its findViewById calls search the layout
        // set here.
        setContentView(2131559137);
        initViews();
    }

    @Override
    public String getTitle() {
        return "分享时长限制弹窗";
    }

    /**
     * 确定弹窗来源
     */
    public final void determineSource(Context context) {
        // The first matching activity type wins. Any other host, including a plain Context, falls
        // back to "duration".
        if (context instanceof StudioPreviewActivity || context instanceof NewVideoShareActivity) {
            source = "studio_album_duration";
        } else if (context instanceof ShortFilmEncodeActivity) {
            source = "studio_video_duration";
        } else {
            source = "duration";
        }
    }

    /**
     * 将秒数转换为用户友好的时长格式
     * @param seconds 秒数
     * @return 格式化后的时长字符串
     */
    public final String formatDuration(int seconds) {
        // Only values above 60 switch to minutes. 60 gives "60秒", 125 gives "2分钟5秒" and 120 gives
        // "2分钟". Zero and negative input fall through to the seconds branch, so -30 gives "-30秒".
        if (seconds > 60) {
            int minutes = seconds / 60;
            int remainingSeconds = seconds % 60;
            if (remainingSeconds != 0) {
                return minutes + "分钟" + remainingSeconds + "秒";
            } else {
                return minutes + "分钟";
            }
        } else {
            return seconds + "秒";
        }
    }

    public final void initViews() {
        this.getWindow().setGravity(Gravity.CENTER);

        limitText = findViewById(2131370148);
        benefitText = findViewById(2131370149);
        tipText = findViewById(2131370283);
        // This id is the one matched in onClick, so the icon is the upgrade trigger.
        vipIcon = findViewById(2131364581);

        closeButton = findViewById(R.id.iv_close);
        getWindow().setBackgroundDrawableResource(2131235165);

        // 点击事件
        vipIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // 设置VIP图标和状态
        if (ServerHandler.isLoggedIn()) {
            if (ServerHandler.getCurrentUser() != null) {
                if (ServerHandler.getCurrentUser().getVip() > 0) {
                    vipIcon.setImageResource(2131235309);
                    isVip = true;
                } else {
                    vipIcon.setImageResource(2131233815);
                    isVip = false;
                }
            } else {
                vipIcon.setImageResource(2131233815);
                isVip = false;
            }
        } else {
            vipIcon.setImageResource(2131233815);
            isVip = false;
        }
    }

    /**
     * 更新文案显示
     * @param currentLimitSeconds 当前时长上限（秒）
     * @param vipLimitSeconds VIP时长上限（秒）
     * @param videoSeconds 视频时长（秒）
     */
    public void updateLimitTexts(int currentLimitSeconds, int vipLimitSeconds, int videoSeconds) {
        // 第一行：您当前的分享时长上限：XX
        limitText.setText("您当前的分享时长上限：" + formatDuration(currentLimitSeconds));

        // 第二行：会员特权：分享时长上限增加XX
        int increased = vipLimitSeconds - currentLimitSeconds;
        // For example, limits of 60 and 180 seconds give an increase of 120, shown as "2分钟".
        benefitText.setText("会员特权：分享时长上限增加" + formatDuration(increased));

        // 第三行：提示文案
        int needCut = videoSeconds - vipLimitSeconds;

        // needCut compares the video with the member limit, not the current one. A 300-second
        // video against a 180-second member limit gives 120 and "仍需裁剪2分钟", while any needCut of
        // zero or less means the video fits. isVip only picks the upgrade or open wording.
        if (isVip) {
            // VIP用户提示："升级后..."
            if (needCut > 0) {
                tipText.setText("升级后仍需裁剪" + formatDuration(needCut));
            } else {
                tipText.setText("升级后可分享此作品");
            }
        } else {
            // 非VIP用户提示："开通后..."
            if (needCut > 0) {
                tipText.setText("开通后仍需裁剪" + formatDuration(needCut));
            } else {
                tipText.setText("开通后可分享此作品");
            }
        }
    }
}
