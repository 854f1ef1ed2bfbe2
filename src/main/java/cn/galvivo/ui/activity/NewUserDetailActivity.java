package cn.galvivo.ui.activity;

/**
 * The user's page under the name the "user" jump and search results give it (extra "user_id"):
 * the same page as UserDetailActivity.
 */
public class NewUserDetailActivity extends UserDetailActivity {
}
