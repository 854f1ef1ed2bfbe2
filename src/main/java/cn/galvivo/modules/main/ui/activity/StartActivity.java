package cn.galvivo.modules.main.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.ActManager;
import cn.galvivo.application.BaseActivity;

/**
 * The launcher: shows the launch screen, then goes on to the main screen.
 */
public class StartActivity extends BaseActivity {

    static final String MAIN_ACTIVITY = "cn.galvivo.modules.main.ui.activity.MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActManager.setFromStart(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
    }

    void goMain() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), MAIN_ACTIVITY));
        intent.putExtra("from_start", true);
        startActivity(intent);
        finish();
    }
}
