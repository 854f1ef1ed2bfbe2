package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.fragment.FeedBackFragment;
import cn.galvivo.ui.view.TopBar;

/**
 * Questions and feedback (反馈), opened for a result that only makes the profile recount. No file
 * holds this screen; the profile tab (MineFragment) opens it by class only. It holds the
 * first-commit feedback thread, FeedBackFragment, under its title bar.
 */
public class FQAActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fqa);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.mine_page_advice));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new FeedBackFragment()).commit();
        }
    }
}
