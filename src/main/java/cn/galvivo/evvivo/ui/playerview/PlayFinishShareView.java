/*
 * Builds the end-of-playback panel from the play_finish_share_view layout and routes taps on its
 * four share icons and its replay label to one registered callback. Every click lands in onClick,
 * which maps the tapped view id either to a partner string for onShareClick or to onReplyClick.
 * Each click is also handed to the Sensors Data tracker, whatever the outcome. Until
 * setPlayFinishShareViewCallBack is called, taps are only tracked.
 */
package cn.galvivo.evvivo.ui.playerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.R;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PlayFinishShareView extends RelativeLayout implements View.OnClickListener{

    public ImageView shareMomentsView;
    public ImageView shareWechatView;
    public ImageView shareQqView;
    public ImageView shareQzoneView;

    public TextView replayView;

    public Context context;

    public PlayFinishShareViewCallBack callBack;

    public PlayFinishShareView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        this.context = context;

        // Inflating with attachToRoot true makes the layout's views children of this
        // RelativeLayout, so the findViewById lookups below must come after this call or they
        // return null.
        LayoutInflater.from(context).inflate(R.layout.play_finish_share_view,this,true);

        this.shareMomentsView = findViewById(R.id.img_share_pengyouquan);
        shareMomentsView.setOnClickListener(this);

        this.shareWechatView = findViewById(R.id.img_share_wechat);
        shareWechatView.setOnClickListener(this);

        this.shareQqView = findViewById(R.id.img_share_qq);
        shareQqView.setOnClickListener(this);

        this.shareQzoneView = findViewById(R.id.img_share_qzone);
        shareQzoneView.setOnClickListener(this);

        this.replayView = findViewById(R.id.tv_replay);
        replayView.setOnClickListener(this);

        // The container gets a listener too, but its id matches no branch in onClick, so its taps
        // are only tracked; being clickable, it also takes touches that would otherwise reach
        // views behind it.
        findViewById(R.id.ll_share_box).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // Tracking must also happen on this early exit, because the return skips the tracking call
        // at the end of the method.
        if (callBack == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // Each share branch passes its own fixed partner string, here "1", and calls the callback
        // only when isShareAllowed returns true.
        if (v.getId() == R.id.img_share_pengyouquan) {
            if (isShareAllowed()) {
                callBack.onShareClick("1");
            }


        } else if (v.getId() == R.id.img_share_wechat) {
            if (isShareAllowed()) {
                callBack.onShareClick("2");
            }


        } else if (v.getId() == R.id.img_share_qq) {
            if (isShareAllowed()) {
                callBack.onShareClick("6");
            }


        } else if (v.getId() == R.id.img_share_qzone) {
            if (isShareAllowed()) {
                callBack.onShareClick("7");
            }


        } else if (v.getId() == R.id.tv_replay) {
            // Replay is not gated by isShareAllowed, so it reaches the callback whenever one is
            // set.
            callBack.onReplyClick();

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final boolean isShareAllowed() {

        return false;
    }

    public void setPlayFinishShareViewCallBack(PlayFinishShareViewCallBack callBack) {
        this.callBack = callBack;

    }

    public PlayFinishShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    public interface PlayFinishShareViewCallBack{
        void onShareClick(String partnerId);
        void onReplyClick();

    }
}
