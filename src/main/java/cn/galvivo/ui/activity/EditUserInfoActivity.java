package cn.galvivo.ui.activity;

import cn.galvivo.modules.main.ui.activity.UserInfoEditActivity;

/**
 * The user info screen under the name the "user_info" jump gives it (extra "user_id", answered to
 * request 10101): UserInfoEditActivity.
 */
public class EditUserInfoActivity extends UserInfoEditActivity {
}
