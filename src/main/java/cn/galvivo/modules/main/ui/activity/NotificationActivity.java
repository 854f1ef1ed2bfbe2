package cn.galvivo.modules.main.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.ui.fragment.NotificationFragment;

/**
 * The notification page: NotificationFragment (comments, likes, fans) opened on the tab the
 * "tab" extra names (0 comments, 1 likes, 2 fans; 0 when absent).
 */
public class NotificationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // After a restore the fragment manager puts the old fragment back itself.
        if (savedInstanceState == null) {
            NotificationFragment fragment = new NotificationFragment();
            Bundle args = new Bundle();
            args.putInt("tab", getIntent().getIntExtra("tab", 0));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
        }
    }
}
