package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.modules.main.ui.fragment.UserVideoFragment;
import cn.galvivo.ui.view.TopBar;

/**
 * The user's creations (我的创作), opened by the mine tab (MineFragment): the user page's works list
 * (UserVideoFragment) on the signed-in user; its rows open the works as there.
 */
public class MyStudioActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_studio);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.mine_page_studio));
        Integer userId = LoginChecker.getUserId();
        if (savedInstanceState == null && userId != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.my_studio_works, UserVideoFragment.newInstance(userId)).commit();
        }
    }
}
