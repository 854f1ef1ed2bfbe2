package cn.galvivo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import cn.galvivo.R;
import cn.galvivo.utils.ActivityManagerUtils;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.main.ui.fragment.MaterialUploadListFragment;
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter;
import cn.galvivo.modules.short_film.bean.FragmentItem;
import cn.galvivo.modules.short_film.fragment.MaterialCollectFragment;
import cn.galvivo.modules.short_film.fragment.MaterialSquareFragment;
import cn.galvivo.ui.view.TopBar;

/**
 * The user's materials (我的素材), opened from the profile tab and after a material is published. It pages the
 * material pages that name it as their host: the favourites (MaterialCollectFragment, whose empty view turns to
 * the square, page 2), the user's uploads (MaterialUploadListFragment, page 1, where a published material lands)
 * and the material square (MaterialSquareFragment). The pages load when shown, through setUserVisibleHint, so
 * the pager calls it.
 */
public class MyMaterialActivity extends BaseActivity {

    private ViewPager viewPager;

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
        // a publish closes the upload screens and this page with them (finishAllActivity), then opens it anew on 上传
        ActivityManagerUtils.INS.addActivity(this);
        setContentView(R.layout.activity_my_material);
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(getString(R.string.mine_page_material));
        ArrayList<FragmentItem> fragments = new ArrayList<>();
        fragments.add(new FragmentItem(new MaterialCollectFragment(), getString(R.string.my_material_collect)));
        fragments.add(new FragmentItem(MaterialUploadListFragment.newInstance("main"), getString(R.string.my_material_upload)));
        fragments.add(new FragmentItem(MaterialSquareFragment.newInstance("main", "all", null), getString(R.string.my_material_square)));
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabFragmentPageAdapter(getSupportFragmentManager(), fragments, 0));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        setViewPagerCurrentPage(getIntent().getIntExtra("tab", 0));
    }

    /** Shows the page at index (the pager keeps it within its pages). */
    public void setViewPagerCurrentPage(int index) {
        viewPager.setCurrentItem(index);
    }
}
