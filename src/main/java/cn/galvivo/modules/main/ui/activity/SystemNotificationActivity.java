/*
 * Hosts the system message list in a SystemFragment and returns RESULT_OK to the caller, whether
 * the user leaves through the on-screen back button or the system back key. Opening the page posts
 * a NotificationCountEvent with an empty string and 0 on the default EventBus.
 */
package cn.galvivo.modules.main.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.NotificationCountEvent;
import cn.galvivo.modules.main.ui.fragment.message_page.SystemFragment;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 系统消息
 */
public class SystemNotificationActivity extends BaseActivity {

    private SystemFragment systemFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notification);

        // The fragment is added only on first creation; after a recreate, the FragmentManager
        // restores the existing one and the systemFragment field stays null.
        if (savedInstanceState == null) {
            systemFragment = new SystemFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container, systemFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        findViewById(R.id.backBtn).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Posted on every onCreate, including after a recreate.
        EventBus.getDefault().post(new NotificationCountEvent("", 0));
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
