package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * A user's info page (extra "user_id"; the "user_info" jump, answered to request 10101). No file
 * holds this screen (slide.UserInfoEditActivity is the own-profile form, fed a "user" bundle);
 * UnifyJumpHandler opens it by class only, so it shows its title bar.
 */
public class EditUserInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.jump_page_user_info));
    }
}
