/*
 * Shows one live-room notice as a tap target. bindNotify puts the notice text and an optional icon
 * into the inflated layout, then sizes the text and its container to fit. A tap on the info child
 * hands the bound notice to the registered listener. initView must run before bindNotify, because
 * bindNotify uses the views it looks up. The notify field is shared with onClick, so a tap always
 * reports the notice bound most recently.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.live_trtc.bean.LiveNotify;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

public class LiveNotifyView extends LinearLayout implements View.OnClickListener {

    public Context context;
    public View rootView;

    public RoundRectImageView iconView;
    public TextView textView;

    public int width;

    public LiveNotify notify;

    public LiveNotifyListener callback;

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // With no listener registered, the tap is only tracked. Taps on children other than info
        // are also only tracked.
        if (null == callback) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view.getId() == R.id.info) {
            // If bindNotify has not run yet, the listener receives null.
            callback.onNotifyClick(notify);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public interface LiveNotifyListener {
        void onNotifyClick(LiveNotify notify);
    }

    public LiveNotifyView(Context context) {
        super(context);
        initView(context);
    }

    public LiveNotifyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveNotifyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setLiveNotifyCallBack(LiveNotifyListener callback) {
        this.callback = callback;
    }

    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(2131560821, this, true);
        iconView = findViewById(2131363659);
        textView = findViewById(2131370261);
        rootView = findViewById(R.id.root_view);
        findViewById(R.id.info).setOnClickListener(this);
    }

    public void bindNotify(LiveNotify notify) {
        this.notify = notify;
        // Adding 0.5 before rounding pushes the measured width up: 100.2 px becomes round(100.7) =
        // 101. The 13 dp, converted to pixels, is then added as room around the text.
        width = Math.round(textView.getPaint().measureText(notify.text) + 0.5f) + AppUtil.dp2px(13);
        textView.setText(notify.text);
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        layoutParams.width = width;
        textView.setLayoutParams(layoutParams);

        if (ValidationUtils.isStringNotEmpty(notify.icon_url)) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithCrossFade(context, notify.icon_url, 0, iconView);
            // The 24 dp icon allowance goes into the container width only; the text view keeps the
            // width set above.
            width += AppUtil.dp2px(24);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // The root view's width is the text width plus the icon allowance, so with no icon the
        // container is exactly as wide as the text view.
        ViewGroup.LayoutParams layoutParams1 = rootView.getLayoutParams();
        layoutParams1.width = width;
        rootView.setLayoutParams(layoutParams1);
    }

}
