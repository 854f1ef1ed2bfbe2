/*
 * Hosts a two-tab material picker, with a network recommendation page and a local material page,
 * in a ViewPager, and collects the materials the user picks. Both the tab taps and the page swipes
 * write currentTab, which selects both the pager page and the visible tab views. Picks arrive as
 * MaterialAddEvent posts on EventBus and build up in selectedConfs; on back they return to the
 * caller as the SELECT_CONFS extra. The static category field passes the starting tab from
 * showActivityForResult to onCreate, and onDestroy resets it to the network tab.
 */
package cn.galvivo.ui.activity.slide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.config.AppConfig;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.MaterialBeanResponse;
import cn.galvivo.bean.eventbus.MaterialAddEvent;
import cn.galvivo.bean.eventbus.MaterialFavEvent;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import analytics2.StatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import navigation.PushJumpHandler;

public class MaterialActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final String SELECT_CONFS = "selectConfs";
    public static final int ADD_MATERIAL = 1;
    public static final int MATERIAL_REQUEST_CODE = 0xf57;
    public static final int selectLocal = 1;
    public static final int selectNet = 0;
    /**
     * Read once in onCreate as the starting tab; showActivity does not set it, so that path opens
     * on whatever value is left, which is selectNet after any earlier instance has been destroyed.
     */
    public static int category;

    /**
     * A max of 0 means addConf allows any number of picks.
     */
    public static void showActivity(Context context, String actCode, int max, boolean isPush) {
        Intent intent = new Intent(context, MaterialActivity.class);
        intent.putExtra("max", max);
        intent.putExtra(IntentActCodeKey, actCode);
        PushJumpHandler.startActivity(context, intent, isPush);
    }

    /**
     * The caller receives the picks in onActivityResult under MATERIAL_REQUEST_CODE, but only if
     * at least one material was chosen.
     */
    public static void showActivityForResult(Activity context, boolean showLocal) {
        if (showLocal) {
            category = MaterialActivity.selectLocal;
        } else {
            category = MaterialActivity.selectNet;
        }
        Intent intent = new Intent(context, MaterialActivity.class);
        context.startActivityForResult(intent, MATERIAL_REQUEST_CODE);
    }

    public List<Normal> selectedConfs;
    /**
     * Holds both the pager position and the tab id: fragment 0 is the network page (selectNet) and
     * fragment 1 is the local page (selectLocal), so the fragment order in onCreate must match
     * these constants.
     */
    public int currentTab;
    public int maxCount = 0;
    public Map<String, String> eventParams = new HashMap<>();
    public View manageBar;
    public View selectBar;
    public TextView netTab;
    public TextView localTab;
    public View netContent;
    public View localContent;
    public ViewPager pager;
    public MaterialFragment materialFragment;
    public MaterialRecommendFragment recommendFragment;
    public List<BaseFragment> fragments;

    public final void hideBottomBars() {
        if (manageBar != null) {
            manageBar.setVisibility(View.GONE);
        }
        if (selectBar != null) {
            selectBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does not change the pager when it is already on currentTab, so calling this from
     * onPageSelected does not trigger another page change.
     */
    public final void updateTabs() {
        pager.setCurrentItem(currentTab);
        netTab.setSelected(currentTab == MaterialActivity.selectNet);
        localTab.setSelected(currentTab == MaterialActivity.selectLocal);
        netContent.setVisibility(currentTab == MaterialActivity.selectNet ? View.VISIBLE : View.GONE);
        localContent.setVisibility(currentTab == MaterialActivity.selectLocal ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the list on first use even when mConf is null, so onBackPressed always finds an
     * ArrayList for its cast. With maxCount 3 and three picks already held, a fourth pick only
     * shows the toast.
     */
    public void addConf(Conf mConf) {
        if (null == selectedConfs) {
            selectedConfs = new ArrayList<>();
        }
        if (maxCount > 0 && selectedConfs.size() >= maxCount) {
            ToastUtils2.showShortToast(mContext, "最多能选择1个素材哦！");
            return;
        }
        if (mConf != null) {
            // The cast needs every posted conf to be a Normal.
            selectedConfs.add((Normal) mConf);
        }
    }

    /**
     * Edit mode shows the done bar in place of the manage bar. The flag also goes to the local
     * fragment, which reloads its data so its items redraw in the new mode.
     */
    public final void setEditMode(boolean edit) {
        if (null != manageBar) {
            if (edit) {
                manageBar.setVisibility(View.GONE);
            } else {
                manageBar.setVisibility(View.VISIBLE);
            }
        }
        if (null != selectBar) {
            if (edit) {
                selectBar.setVisibility(View.VISIBLE);
            } else {
                selectBar.setVisibility(View.GONE);
            }
        }
        if (null != materialFragment) {
            materialFragment.setAdapterFlag(edit);
            materialFragment.loadData(true);
        }
    }

    /**
     * Delivered on the main thread, so selectedConfs is only changed on the UI thread. Delivery
     * starts only after onCreate registers this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MaterialAddEvent event) {
        addConf(event.conf);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material);

        eventParams.put("udId", "" + AppConfig.deviceId);
        eventParams.put("videoType", "short");
        // The vip entry is only added when a user is logged in.
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }

        // Sets the pick limit; an intent with no "max" extra gives 0, which means no limit.
        maxCount = getIntent().getIntExtra("max", 0);
        manageBar = findViewById(R.id.material_edit);
        manageBar.setOnClickListener(this);
        selectBar = findViewById(R.id.material_done);
        selectBar.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        netTab = (TextView) findViewById(R.id.material_net_tab);
        netTab.setOnClickListener(this);
        localTab = (TextView) findViewById(R.id.material_local_tab);
        localTab.setOnClickListener(this);
        netContent = findViewById(R.id.material_net);
        localContent = findViewById(R.id.material_local);

        pager = (ViewPager) findViewById(R.id.view_pager);
        fragments = new ArrayList<>();
        recommendFragment = new MaterialRecommendFragment();
        fragments.add(recommendFragment);
        materialFragment = MaterialFragment.newCategoryInstance(false, null, true, false);
        fragments.add(materialFragment);
        CommonFragmentPagerAdapter adapter =
                new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        //有两个tab 一个是网络 一个是本地
        StatUtil.onEvent(61009002, eventParams);

        // Starts on the tab given by category and syncs the tab views before any page-change
        // callback runs.
        currentTab = category;
        updateTabs();
        // Registered last, so events cannot arrive before the fragments and views exist; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads the local list so a favourite change made elsewhere shows up there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MaterialFavEvent event) {
        if (materialFragment != null) {
            materialFragment.loadData(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Resets the shared start tab so the next launch without showActivityForResult opens on
        // the network tab.
        category = MaterialActivity.selectNet;
    }

    @Override
    public void onBackPressed() {
        StatUtil.onEvent(61009001, eventParams);
        // With no picks, no result is set and the caller gets the default cancelled result.
        if (ValidationUtils.isCollectionNotEmpty(selectedConfs)) {
            Intent intent = new Intent();
            intent.putExtra(SELECT_CONFS, (ArrayList<Normal>) selectedConfs);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // The stat event fires only when the tab actually changes, and leaving the local tab
            // hides both of its bars.
            case R.id.material_net_tab:
                if (currentTab != MaterialActivity.selectNet) {
                    StatUtil.onEvent(61009002, eventParams);
                    currentTab = MaterialActivity.selectNet;
                    updateTabs();
                    hideBottomBars();
                }
                break;
            // Unlike the network tab, this stat event fires on every tap. Switching here leaves
            // edit mode, which shows the manage bar and reloads the local list.
            case R.id.material_local_tab:
                StatUtil.onEvent(61009003, eventParams);
                if (currentTab != MaterialActivity.selectLocal) {
                    currentTab = MaterialActivity.selectLocal;
                    updateTabs();
                    setEditMode(false);
                }
                break;
            case R.id.material_edit:
                setEditMode(true);
                break;
            case R.id.material_done:
                setEditMode(false);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps currentTab in step when the user swipes instead of tapping a tab.
     */
    @Override
    public void onPageSelected(int position) {
        if (currentTab != position) {
            currentTab = position;
            updateTabs();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void onCatClick(MaterialBeanResponse.MaterialCat cat) {
        // Indexes the fragment list by currentTab, relying on the tab ids matching the pager
        // positions. The visible page is marked hidden before another activity covers it.
        fragments.get(currentTab).setUserVisibleHint(false);
        MaterialCatActivity.showActivity(mContext, cat, false);
    }

    public void onSearchClick() {
        fragments.get(currentTab).setUserVisibleHint(false);

        MaterialSearchActivity.showActivity(mContext, false);
    }
}
