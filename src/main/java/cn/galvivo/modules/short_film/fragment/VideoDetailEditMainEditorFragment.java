/*
 * Builds a two-page pager editor for one element of the video detail editor, chosen by the
 * "local_type" argument. The first page depends on the type (photo, video, text, header, ae); the
 * second is a shared EditorPage2Fragment, left out for "ae". Pages are made in onCreate, swapped
 * for child fragments the pager restored after recreation, and given to EditorPagerAdapter in
 * onCreateView. Scrolling updates a two-tab bar and sends statistics events when off the first
 * page, and the host can read or refresh the text page.
 */
package cn.galvivo.modules.short_film.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import app.config.AppConfig;

import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.activity.VideoDetailEditActivity;
import cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor.EditorPage1AlbumFragment;
import cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor.EditorPage1CustomFragment;
import cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor.EditorPage1HeadFragment;
import cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor.EditorPage1TextFragment;
import cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor.EditorPage1VideoFragment;
import cn.galvivo.modules.short_film.fragment.video_detail_edit_text_editor.EditorPage2Fragment;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.util.LogUtil;

import cn.galvivo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDetailEditMainEditorFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Index 0 is the type-specific page and index 1 the shared page; the adapter holds this same
     * list, so replacements made in onCreate are what it returns.
     */
    public List<Fragment> pages;
    public String localType;
    public View leftTab;
    public View rightTab;
    public View tabBar;

    public Map<String, String> eventParams = new HashMap<>();  // 曝光打点

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present with "local_type" set; a null type makes the string switches
        // in initPages and onPageScrolled throw.
        localType = getArguments().getString("local_type");
        pages = new ArrayList<>();
        initPages();
        if (savedInstanceState != null) {
            // The pager adapter reuses the pages restored by the child manager, so keep those.
            for (int i = 0; i < pages.size(); i++) {
                // The tag is the one FragmentPagerAdapter gives a page at that position in this
                // pager. The adapter reuses a fragment found under it rather than calling getItem,
                // so without this swap getTextContent and refreshTextPage would act on fresh,
                // unattached copies.
                Fragment restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i);
                if (restored != null) {
                    pages.set(i, restored);
                    // The restored video page gets the activity listener again, just as initPages
                    // sets it on a new one.
                    if (restored instanceof EditorPage1VideoFragment && getActivity() instanceof VideoDetailEditActivity) {
                        ((EditorPage1VideoFragment) restored).setListener((VideoDetailEditActivity) getActivity());
                    }
                }
            }
        }
        // 曝光打点
        eventParams.put("udId", AppConfig.deviceId+"");
        eventParams.put("videoType", "short"); //长视频或者短视频
        if (ServerHandler.getCurrentUser() != null) {
            eventParams.put("vip", ServerHandler.getCurrentUser().getVip()+""); //会员身份
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(2131559344, container, false);
        ViewPager viewPager = fragmentView.findViewById(R.id.view_pager);
        // The listener is added even when no adapter is set, which happens only if pages is empty.
        viewPager.addOnPageChangeListener(this);
        if (pages != null && pages.size() != 0) {
            FragmentManager fragmentManager = getChildFragmentManager();
            EditorPagerAdapter adapter = new EditorPagerAdapter(fragmentManager, pages);
            viewPager.setAdapter(adapter);
        }
        leftTab = fragmentView.findViewById(R.id.tab1);
        rightTab = fragmentView.findViewById(R.id.tab2);
        tabBar = fragmentView.findViewById(R.id.tab_bar);
        // Runs after the three tab views are found because updateTabs reads them; the first tab
        // starts selected.
        updateTabs(0);
        return fragmentView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The position is the page at the left edge and this callback fires repeatedly during a
        // drag, so events may be sent many times per gesture and only while page 1 is leftmost.
        updateTabs(position);
        if (position != 0) {
            switch (localType) {
                case "photo":
                    // 曝光打点
                    StatUtil.onEvent(20415, eventParams);
                    break;
                case "video":
                    // 曝光打点
                    StatUtil.onEvent(20310, eventParams);
                    break;
                case "text":
                    // 曝光打点
                    StatUtil.onEvent(20509);
                    break;
                case "header":
                    // 曝光打点
                    StatUtil.onEvent(20611);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public class EditorPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;
        /**
         * Used only as the log tag.
         */
        public final String tag = this.getClass().getSimpleName();

        public EditorPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            LogUtil.debug(tag, "getCount");
            if (fragments == null || fragments.size() == 0) {
                return 0;
            }
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            LogUtil.debug(tag, "getItem,position");
            if (fragments == null || fragments.size() == 0) {
                return null;
            }
            int pageCount = fragments.size();
            // Positions outside the list return null instead of throwing.
            return position >= 0 && position < pageCount ? fragments.get(position) : null;
        }
    }

    /**
     * The first page is picked by type. For "video" and "text" it also takes state from a
     * VideoDetailEditActivity host, only when one is attached at this point.
     */
    public final void initPages() {
        BaseFragment page1 = null;

        switch (localType) {
            case "photo":
                page1 = new EditorPage1AlbumFragment();
                break;
            case "video":
                page1 = new EditorPage1VideoFragment();
                if (getActivity() instanceof VideoDetailEditActivity) {
                    ((EditorPage1VideoFragment) page1).setListener((VideoDetailEditActivity)getActivity());
                }
                break;
            case "text":
                page1 = new EditorPage1TextFragment();
                if (getActivity() instanceof VideoDetailEditActivity) {
                    ((EditorPage1TextFragment) page1).isAddText = ((VideoDetailEditActivity) getActivity()).isAddText;
                }
                break;
            case "header":
                page1 = new EditorPage1HeadFragment();
                break;
            case "ae":
                page1 = new EditorPage1CustomFragment();
                break;
        }

        pages.add(page1);

        // "ae" 类型只有一页，不添加第二页
        if (!"ae".equals(localType)) {
            // Type and both indexes go through arguments, so the second page gets them back after
            // recreation; both indexes start at -1.
            Bundle arg = new Bundle();
            arg.putString("local_type", localType);
            arg.putInt("font_index", -1);
            arg.putInt("colorIndex", -1);
            Fragment page2 = new EditorPage2Fragment();
            page2.setArguments(arg);
            pages.add(page2);
        }

    }

    /**
     * For "ae" the bar is hidden whatever the position. Otherwise position 0 selects the left tab
     * and any other value selects the right one; for example, 1 selects the right tab.
     */
    public final void updateTabs(int position) {
        if ("ae".equals(localType)) {
            tabBar.setVisibility(View.GONE);
        } else {
            tabBar.setVisibility(View.VISIBLE);
            if (position == 0) {
                leftTab.setSelected(true);
                rightTab.setSelected(false);
            } else {
                leftTab.setSelected(false);
                rightTab.setSelected(true);
            }
        }
    }

    /**
     * Returns the first text page's content, or null when this editor has no text page, which
     * happens for every type except "text".
     */
    public String getTextContent() {
        EditorPage1TextFragment fragment1 = null;
        for (Fragment fragment : pages) {
            if (fragment instanceof EditorPage1TextFragment) {
                fragment1 = (EditorPage1TextFragment) fragment;
                break;
            }
        }
        if (fragment1 != null) {
            return fragment1.getTextContent();
        }
        return null;
    }

    /**
     * Does nothing when no text page exists.
     */
    public void refreshTextPage() {
        EditorPage1TextFragment fragment1 = null;
        for (Fragment fragment : pages) {
            if (fragment instanceof EditorPage1TextFragment) {
                fragment1 = (EditorPage1TextFragment) fragment;
                break;
            }
        }
        if (fragment1 != null) {
            fragment1.refreshText();
        }
    }
}
