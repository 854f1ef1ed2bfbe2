package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * Picking a contact to chat with (extras "byUserId", "topTitle"; the message screen's right
 * button). No file holds this screen; it is opened by class only, so it shows its title bar.
 */
public class ContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        String title = getIntent().getStringExtra("topTitle");
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(title == null ? "" : title);
    }
}
