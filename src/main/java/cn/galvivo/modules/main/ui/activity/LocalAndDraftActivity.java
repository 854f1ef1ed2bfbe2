package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.ui.adapter.DraftFragmentPagerAdapter;
import cn.galvivo.ui.view.TopBar;

/**
 * One's drafts and works (the make screen's draft box, Make3Activity's rl_draft). It pages the
 * DraftFragmentPagerAdapter: 未发布 (the drafts), 已发布 and, when opened with hasLocal, 本地作品.
 * DraftFragment's upload button reads mStatus, the cloud service's state (0, 3 and 5 refuse an
 * upload); nothing sets another state, so it stays 1 and uploads go to the cloud.
 */
public class LocalAndDraftActivity extends BaseActivity {

    public int mStatus = 1;

    public static void showActivity(Context context, boolean hasLocal) {
        Intent intent = new Intent(context, LocalAndDraftActivity.class);
        intent.putExtra("has_local", hasLocal);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_and_draft);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.my_tab_item_draft));
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new DraftFragmentPagerAdapter(getSupportFragmentManager(), this,
                getIntent().getBooleanExtra("has_local", false)));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
