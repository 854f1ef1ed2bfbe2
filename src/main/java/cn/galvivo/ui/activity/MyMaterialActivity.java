package cn.galvivo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * The user's materials (我的素材). No file holds this screen; the profile tab (MineFragment) opens it by class only, so it
 * shows its title bar.
 */
public class MyMaterialActivity extends BaseActivity {

    /** Opened after a material is published (MusicUploadActivity); the flag and the tab are kept in the intent. */
    public static void showActivity(Context context, boolean fromRoute, int tab) {
        Intent intent = new Intent(context, MyMaterialActivity.class);
        intent.putExtra("from_route", fromRoute);
        intent.putExtra("tab", tab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.mine_page_material));
    }
}
