package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * Registration with a phone number, opened from the login screen (request 4008) with the typed
 * number as "phone_number". No file holds this screen; the login screen opens it by class only and
 * reads no result from it, so it shows its title bar.
 */
public class PhoneRegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.login_phone_register));
    }
}
