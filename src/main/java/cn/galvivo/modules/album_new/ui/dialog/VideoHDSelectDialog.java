/*
 * Presents a full-width, vertically centered picker with three quality options and reports the
 * choice through the item listener inherited from PopDialog. onCreate inflates the layout, sizes
 * the window and wires each option to send a PopItem keyed "normal", "hd" or "fhd" before
 * dismissing. show does nothing when ActivityUtils reports the context as not alive; otherwise it
 * shows the dialog and plays an entry animation on the root layout.
 */
package cn.galvivo.modules.album_new.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import popup.PopItem;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 选择视频清晰度的弹窗
 */
public class VideoHDSelectDialog extends PopDialog {

    /**
     * Assigned in onCreate and animated in show, so the animation depends on onCreate having
     * already run.
     */
    public LinearLayout rootLayout;
    public RelativeLayout normalOption;
    public RelativeLayout hdOption;
    public RelativeLayout fhdOption;

    public VideoHDSelectDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        setContentView(2131560148);
        
        // 设置窗口宽度为屏幕全宽
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width comes from the application's screen rectangle, so the dialog spans the full screen
        // width whatever width the layout requests.
        lp.width = MyApplication.getScreenRect().width();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setAttributes(lp);
        
        rootLayout = findViewById(2131362403);
        normalOption = findViewById(2131367205);
        hdOption = findViewById(2131367147);
        fhdOption = findViewById(2131367124);
        getWindow().setBackgroundDrawableResource(2131235165);
        
        // 设置点击监听器
        normalOption.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // itemClickListener is inherited from PopDialog. Without one set, a tap only closes the
                // dialog.
                if (itemClickListener != null) {
                    // Each option sends only its key. The second PopItem argument is empty in all
                    // three.
                    itemClickListener.onItemClick(new PopItem("normal", ""));
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        
        hdOption.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(new PopItem("hd", ""));
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        
        fhdOption.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(new PopItem("fhd", ""));
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public String getTitle() {
        return "选择作品清晰度";
    }

    @Override
    public void show() {
        Context context = this.getContext();
        // Returns before anything is shown or animated when the host activity is no longer alive.
        if (!ActivityUtils.isActivityAlive(context)) return;
        // On first use super.show() creates the dialog and runs onCreate, so rootLayout is set
        // before the animation below starts.
        super.show();
        
        // 加载进入动画
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.video_hd_dialog_in);
        rootLayout.startAnimation(animation);
    }

    @Override
    public boolean isCancelableOnTouchOutside() {
        // Returning true marks the dialog as cancelable by touches outside it.
        return true;
    }
}
