/*
 * Shows a bottom sheet with a two-item wheel of gender labels. The wheel starts at the index that
 * genderToIndex gives for the gender passed in. Confirm maps the selected label to "female" or
 * "male", hands it to the listener if one is set, and dismisses; cancel only dismisses. The dialog
 * spans the screen width and closes on an outside touch.
 */
package cn.galvivo.modules.main.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.views.CustomWheelView;
import cn.galvivo.ui.dialog.BaseDialog;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Arrays;
import java.util.List;

public class GenderPickerDialog extends BaseDialog {

    /**
     * The order is fixed: index 0 is the male label and index 1 the female label. Both
     * genderToIndex and the confirm mapping depend on it.
     */
    public static final List<String> genders = Arrays.asList("男", "女");

    /**
     * Optional and set through setListener; when it is null, confirm only dismisses and reports
     * nothing.
     */
    public GenderSelectListener listener;
    public final String gender;
    public CustomWheelView wheelView;

    public GenderPickerDialog(@NonNull Context context, String gender) {
        super(context);
        this.gender = gender;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131559025);
        setCanceledOnTouchOutside(true);

        // 设置宽度，铺满父容器底部
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The width comes from MyApplication's screen rect, and bottom gravity puts the sheet
            // edge to edge at the bottom; with no window this sizing is skipped.
            params.width = MyApplication.getScreenRect().width();
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
            window.setBackgroundDrawableResource(2131235165);
        }

        TextView cancelView = findViewById(R.id.cancel_txt);
        TextView confirmView = findViewById(R.id.confirm_txt);
        wheelView = findViewById(R.id.select_wheel);

        CustomWheelView.DividerConfig lc = new CustomWheelView.DividerConfig();
        lc.setColor(Color.parseColor("#f2f2f2"));
        lc.setAlpha(255);
        lc.setRatio(0);
        wheelView.setDividerConfig(lc);
        wheelView.setCycleDisable(true);

        wheelView.setUseWeight(true);
        wheelView.setOffset(2);
        wheelView.setLineSpaceMultiplier(3);
        wheelView.setTextColor(Color.parseColor("#333333"));
        wheelView.setTextSize(20);
        // The initial selection is genderToIndex(gender), so an unknown or null gender opens on
        // index 0.
        wheelView.setItems(genders, genderToIndex(gender));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the female label maps to "female"; any other selection, meaning index
                    // 0, maps to "male".
                    String selectedGender = "女".equals(genders.get(wheelView.getSelectedIndex())) ? "female" : "male";
                    listener.onGenderSelected(selectedGender);
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setListener(GenderSelectListener listener) {
        this.listener = listener;
    }

    public interface GenderSelectListener {
        void onGenderSelected(String newGender);
    }

    /**
     * Returns 1 for "female" or the female label and 0 for anything else, including null, "male"
     * or an empty string. TextUtils.equals makes the null case safe.
     */
    public static int genderToIndex(String gender) {
        return TextUtils.equals(gender, "female") || "女".equals(gender) ? 1 : 0;
    }

    @Override
    public String getTitle() {
        return "性别选择弹窗";
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return true;
    }
}
