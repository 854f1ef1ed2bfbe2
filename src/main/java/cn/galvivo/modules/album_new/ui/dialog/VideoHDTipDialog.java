/*
 * Prompts the user to open or upgrade membership before producing a high-definition work, with
 * title and description chosen by the showUpgrade flag. The constructor records a source tag from
 * the hosting activity type. onCreate inflates the layout and runs initViews, which picks the
 * texts, binds the two buttons and sets isVip and the action label from the logged-in user. A tap
 * on the action button records an analytics event carrying the member state, notifies the optional
 * callback and dismisses. The close button notifies the callback and dismisses.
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

import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity;
import cn.galvivo.modules.short_film.activity.ShortFilmEditMainActivity;
import cn.galvivo.modules.split_body.activity.SplitBodyMainEditActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.FixedPhotoAlbumActivity;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.util.LogUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;

/**
 * 生成高清作品提示弹窗，提示用户开通或升级会员
 */
public class VideoHDTipDialog extends BaseDialog implements View.OnClickListener {

    public TextView actionButton;
    public ImageView closeButton;
    public String source;
    public boolean isVip;
    public VideoHDTipCallback callback;
    /**
     * Read only in initViews during onCreate, so it can be set after the delegated constructor
     * returns.
     */
    public boolean showUpgrade;

    public interface VideoHDTipCallback {
        void onUpgrade();
        void onClose();
    }

    public VideoHDTipDialog(@NonNull Context context, boolean showUpgrade) {
        this(context, 0);
        // Assigned after this(context, 0) has run, which is still before the dialog is created.
        // Building with the two-argument constructor leaves it false and gives the non-upgrade
        // texts.
        this.showUpgrade = showUpgrade;
    }

    public VideoHDTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        determineSource(context);
    }

    public void setCallback(VideoHDTipCallback callback) {
        this.callback = callback;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            if (callback != null) {
                callback.onClose();
            }
            dismiss();
        } else if (id == 2131364423) {
            JSONObject map = new JSONObject();
            try {
                // The map records "up" for members and "open" for others. A failing put is logged
                // and the event is still sent.
                if (isVip) {
                    map.put("vip", "up");
                } else {
                    map.put("vip", "open");
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
            // The event carries the number of EVENT_SER_BUY_VIP_11 values and the ordinal of
            // open_up_vip, so adding or reordering constants in that enum changes what is sent.
            ColorvEvent.onEvent(103000,
                    ColorvEvent.EVENT_SER_BUY_VIP_11.values().length,
                    ColorvEvent.EVENT_SER_BUY_VIP_11.open_up_vip.ordinal(), map);

            // The callback runs after the event is recorded and before dismiss.
            if (callback != null) {
                callback.onUpgrade();
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131559150);
        initViews();
    }

    @Override
    public String getTitle() {
        return "生成高清作品弹窗";
    }

    public final void determineSource(Context context) {
        // Checks the activity types in order and uses the first match. Any other host gets "hd".
        if (context instanceof StudioPreviewActivity) {
            source = "studio_album_hd";
        } else if (context instanceof ShortFilmEditMainActivity) {
            source = "studio_video_hd";
        } else if (context instanceof FixedPhotoAlbumActivity) {
            source = "studio_oldphoto_hd";
        } else if (context instanceof SplitBodyMainEditActivity) {
            source = "studio_matting_hd";
        } else {
            source = "hd";
        }
    }

    public final void initViews() {
        this.getWindow().setGravity(Gravity.CENTER);

        // This id is the one matched in onClick, which makes this view the action button.
        actionButton = findViewById(2131364423);
        closeButton = findViewById(R.id.iv_close);
        getWindow().setBackgroundDrawableResource(2131235165);

        TextView titleTv = findViewById(2131370573);
        TextView descTv = findViewById(2131370572);

        if (showUpgrade) {
            titleTv.setText(2131886615);
            descTv.setText(2131886616);
        } else {
            titleTv.setText(2131886613);
            descTv.setText(2131886614);
        }

        actionButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // isVip becomes true only for a logged-in user whose user object is present and whose
        // getVip() is above zero. That case gets its own label, and every other path shows the
        // same non-member label.
        if (ServerHandler.isLoggedIn()) {
            if (ServerHandler.getCurrentUser() != null) {
                if (ServerHandler.getCurrentUser().getVip() > 0) {
                    actionButton.setText(2131888596);
                    isVip = true;
                } else {
                    actionButton.setText(2131886388);
                    isVip = false;
                }
            } else {
                actionButton.setText(2131886388);
                isVip = false;
            }
        } else {
            actionButton.setText(2131886388);
            isVip = false;
        }
    }
}
