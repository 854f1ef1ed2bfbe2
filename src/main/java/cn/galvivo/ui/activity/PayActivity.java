package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * Paying for a VIP membership (opened from the side menu with the "place" and "currentUser" extras). No file holds this screen; the socket's MessageHandler names it only to hold back server
 * notices while it is open (it must not be interrupted), so it shows its title bar.
 */
public class PayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.socket_page_pay));
    }
}
