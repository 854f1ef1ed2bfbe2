package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * The user's materials (我的素材). No file holds this screen; the profile tab (MineFragment) opens it by class only, so it
 * shows its title bar.
 */
public class MyMaterialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.mine_page_material));
    }
}
