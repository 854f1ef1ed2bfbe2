package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * The users who follow a user (粉丝). No file holds this screen; the profile tab (MineFragment) opens it by class only, so it
 * shows its title bar.
 */
public class FollowerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        // The opener names the list ("topTitle"), e.g. 我的粉丝; the user it is about is "byUserId".
        String title = getIntent().getStringExtra("topTitle");
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(title != null ? title : getString(R.string.mine_page_followers));
    }
}
