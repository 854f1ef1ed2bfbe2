package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * Questions and feedback (反馈), opened for a result that only makes the profile recount. No file holds this screen; the profile tab (MineFragment) opens it by class only, so it
 * shows its title bar. (The other version's modules.main FAQActivity hosts a HelpFragment that no
 * file holds and opens through navigation.PushJumpHandler, which is not in the build.)
 */
public class FQAActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.mine_page_advice));
    }
}
