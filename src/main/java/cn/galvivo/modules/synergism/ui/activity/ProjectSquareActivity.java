/*
 * Hosts two tab pages in a ViewPager, the user's projects first and the discover page second. The
 * TabLayout takes its labels from the pager adapter's page titles. The "tab" extra from
 * showActivity picks which page opens.
 */
package cn.galvivo.modules.synergism.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter;
import cn.galvivo.modules.short_film.bean.FragmentItem;
import cn.galvivo.modules.synergism.ui.fragment.FindProjectFragment;
import cn.galvivo.modules.synergism.ui.fragment.MyProjectFragment;
import cn.galvivo.ui.view.TopBar;

/**
 * The project square (协同项目): the signed-in user's projects (MyProjectFragment) and the projects to
 * discover by category (FindProjectFragment). The feed's project rows open it on "mine" or "find"
 * (SynergismInditeAdapter's 更多 when the server gives no route).
 */
public class ProjectSquareActivity extends BaseActivity {

    /**
     * A tab of "find" opens on the discover page; any other value opens on the user's projects.
     */
    public static void showActivity(Context context, String tab) {
        Intent intent = new Intent(context, ProjectSquareActivity.class);
        intent.putExtra("tab", tab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_square);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.project_square_title));
        // The order here fixes the page indices that the tab extra maps to: 0 is mine, 1 is find.
        ArrayList<FragmentItem> fragments = new ArrayList<>();
        fragments.add(new FragmentItem(new MyProjectFragment(), getString(R.string.project_square_mine)));
        fragments.add(new FragmentItem(new FindProjectFragment(), getString(R.string.project_square_find)));
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabFragmentPageAdapter(getSupportFragmentManager(), fragments, 0));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        // This is set after the adapter is attached, because the pager has no pages before that. A
        // missing or unknown tab gives page 0.
        viewPager.setCurrentItem("find".equals(getIntent().getStringExtra("tab")) ? 1 : 0);
    }
}
