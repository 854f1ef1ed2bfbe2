/*
 * Shows a notice dialog that cannot be cancelled, built from a LiveDialogBean. showDialog shows
 * the dialog first and then fills the icon, title, content and button text from the bean. The
 * button opens the bean's route, if it has one, and then dismisses the dialog.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.modules.live_trtc.bean.LiveDialogBean;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

public class LiveConsumeRemindDialog extends BaseDialog {

    public ImageView iconView;
    public TextView titleView;
    public TextView contentView;
    public TextView buttonView;

    public LiveDialogBean dialogBean;

    public Context context;

    public LiveConsumeRemindDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_consume_remind);
        // The back key and outside taps do not close the dialog, so in the UI only the button
        // dismisses it.
        setCancelable(false);

        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(2131369303);
        buttonView = findViewById(R.id.tv_ensure);
        buttonView.setOnClickListener( new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The route is opened only when both the bean and its route are set, but the
                // dialog is dismissed either way.
                if(dialogBean != null && dialogBean.route != null){
                    UnifyJumpHandler.INS.jump(context,dialogBean.route,false);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        getWindow().setBackgroundDrawableResource(2131235165);
    }

    @Override
    public String getTitle() {
        return "消费提醒";
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }

    public void showDialog(LiveDialogBean dialogBean){
        // show() comes first because on the first show it runs onCreate, which binds the views
        // written below. A null bean keeps the layout's own texts and any earlier bean.
        super.show();
        if(dialogBean != null){
            this.dialogBean = dialogBean;
            ImageLoader.loadImageWithDefaults(this.context, dialogBean.icon,0,iconView);
            titleView.setText(dialogBean.title);
            contentView.setText(dialogBean.content);
            buttonView.setText(dialogBean.button);
        }
    }
}
