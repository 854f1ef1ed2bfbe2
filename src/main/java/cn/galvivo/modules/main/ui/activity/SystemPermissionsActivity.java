/*
 * Shows the app's permission rows and a clipboard switch. Tapping any of the five rows opens the
 * system settings page for this app through AppNavigator. The switch shows the inverse of the
 * disable-clipboard flag in MyPreference and writes the inverse back.
 */
package cn.galvivo.modules.main.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.util2.AppNavigator;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.CheckBoxView;
import cn.galvivo.util.MyPreference;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 应用授权详情
 */
public class SystemPermissionsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout permissionRow1, permissionRow2, permissionRow3, permissionRow4, permissionRow5;
    private CheckBoxView clipboardCheckBox;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_permissions);
        permissionRow1 = findViewById(R.id.permission_row1);
        permissionRow2 = findViewById(R.id.permission_row2);
        permissionRow3 = findViewById(R.id.permission_row3);
        permissionRow4 = findViewById(R.id.permission_row4);
        permissionRow5 = findViewById(R.id.permission_row5);
        clipboardCheckBox = findViewById(R.id.clipboardCheckView);

        // A stored disable flag of false shows the switch as checked, and true shows it unchecked.
        clipboardCheckBox.setChecked(!MyPreference.INSTANCE.isDisableClipboard());

        permissionRow1.setOnClickListener(this);
        permissionRow2.setOnClickListener(this);
        permissionRow3.setOnClickListener(this);
        permissionRow4.setOnClickListener(this);
        permissionRow5.setOnClickListener(this);
        clipboardCheckBox.setOnCheckedChangeListener(new CheckBoxView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckBoxView view, boolean isChecked) {
                // Written back inverted and saved on each change, so unchecking stores disable =
                // true.
                MyPreference.INSTANCE.setDisableClipboard(!isChecked);
            }
        });
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // All five rows share one target; a click on any other view does nothing here but is still
        // tracked.
        switch (v.getId()) {
            case R.id.permission_row1:
            case R.id.permission_row2:
            case R.id.permission_row3:
            case R.id.permission_row4:
            case R.id.permission_row5:
                openPermissionSettings();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void openPermissionSettings(){
        AppNavigator.openAppSettings(this);
    }
}
