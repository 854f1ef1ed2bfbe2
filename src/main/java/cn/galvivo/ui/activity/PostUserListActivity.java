package cn.galvivo.ui.activity;

import android.os.Bundle;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * A post bar's members ("postBar"; the title "topTitle"): the PostMemberFragment under a title
 * bar, handed this screen's extras as its arguments.
 */
public class PostUserListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_user_list);
        String topTitle = getIntent().getStringExtra("topTitle");
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(topTitle != null ? topTitle : getString(R.string.post_member_list));
        if (savedInstanceState == null) {
            PostMemberFragment fragment = new PostMemberFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.post_member_container, fragment).commit();
        }
    }
}
