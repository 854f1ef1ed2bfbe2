/*
 * Shows a pushed image with a close control. Tapping the image follows the image's route and
 * closes the dialog. Before the picture loads, the image view's height is set to 285dp scaled by
 * the image's height-to-width ratio. show() then makes the window fill the screen, anchored at the
 * bottom. imageInfo must be non-null before onCreate, because both the layout and click handling
 * read it.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.util2.ImageLoader;

import cn.galvivo.modules.main.model.bean.PushImageInfo;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PushImageDialog extends BaseDialog implements View.OnClickListener{

    public ImageView imageView;

    public ImageView closeButton;

    /**
     * Supplies the image URL, its pixel size for the height ratio, and the route followed on tap.
     */
    public PushImageInfo imageInfo = null;

    public PushImageDialog(@NonNull Context context, PushImageInfo imageInfo) {
        super(context);
        this.imageInfo = imageInfo;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Dispatches on the clicked view's id: the image view jumps through its route, with the
        // third argument true, then dismisses. The close view only dismisses. Any other id does
        // nothing but is still tracked.
        switch (v.getId()) {
            case 2131363587:
                UnifyJumpHandler.INS.jump(getContext(), imageInfo.getRoute(), true);
                dismiss();
                break;

            case 2131363610:
                dismiss();
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131559128);
        imageView = findViewById(2131363587);
        closeButton = findViewById(2131363610);
        imageView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Height-to-width ratio, with the 1.0f forcing float division; for example height 300 and
        // width 600 give 0.5, where integer division would give 0.
        float scale = imageInfo.getImage_height() * 1.0f / imageInfo.getImage_width();
        ViewGroup.LayoutParams viewGroup = imageView.getLayoutParams();
        // For example a ratio of 0.5 makes the view half of 285dp, converted to pixels.
        viewGroup.height = (int)(AppUtil.dp2px(285) * scale);
        imageView.setLayoutParams(viewGroup);
        ImageLoader.loadImageWithCrossFade(getContext(), imageInfo.getImage_url(), 0, imageView);
        getWindow().setBackgroundDrawableResource(2131100648);
    }

    @Override
    public void show() {
        // Window attributes are changed after super.show() so they act on the window being shown;
        // zero decor padding lets the content reach the window edges.
        super.show();
        WindowManager.LayoutParams params  = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(params);
    }

    @Override
    public String getTitle() {
        return "推送图片弹窗";
    }
}
