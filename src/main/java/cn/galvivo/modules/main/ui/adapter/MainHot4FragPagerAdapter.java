/*
 * Supplies the pages and custom tab views of a tab strip driven by a list of MainHot3FragTitleBean
 * entries. getItem delegates to getFragment, which builds each page once per position and keeps it
 * in fragmentCache. It picks a web fragment when the tab has an h5 URL, a double-row flow fragment
 * when its layout is 1, and a plain sub-fragment otherwise. createTabView inflates one tab that
 * shows either an icon or a text label, and takes the red-mark view and selected styling from the
 * same bean. getCount and getPageTitle read the same titles list.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.MainHot3FragTitleBean;
import cn.galvivo.modules.main.ui.fragment.DoubleRowFlowFragment;
import cn.galvivo.modules.main.ui.fragment.H5SubFragment;
import cn.galvivo.modules.main.ui.fragment.MainHot4SubFragment;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.HashMap;
import java.util.List;

import app.util2.ImageLoader;

public class MainHot4FragPagerAdapter extends FragmentStatePagerAdapter {
    public Context context;

    public List<MainHot3FragTitleBean> titles;
    public MainHot3Bean mainData;
    /**
     * Maps each position to the fragment first built for it. Entries are only added, so later
     * calls for the same position return the same instance.
     */
    public HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

    public MainHot4FragPagerAdapter(FragmentManager fm,
                                    Context context, List<MainHot3FragTitleBean> titles, MainHot3Bean mainData) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.mainData = mainData;
    }

    public final Fragment getFragment(int position){
        Fragment result = fragmentCache.get(position);
        // A fragment is built only on a cache miss, so the type and URL are read once per
        // position.
        if(result == null){
            String type = "";
            String h5Url = "";
            int layout = 0;
            // A missing bean or tabs leaves type and h5Url empty and layout 0, which falls through
            // to MainHot4SubFragment.
            if(titles != null && titles.get(position) != null
                    && titles.get(position).getTabs() != null){
                MainHot3Bean.TabsBean tabs = titles.get(position).getTabs();
                h5Url = tabs.getH5Url();
                type = (!TextUtils.isEmpty(tabs.getType())) ?
                        tabs.getType() : "";
                layout = tabs.getLayout();
            }
            // The URL check wins over layout: a tab with both an h5Url and layout 1 becomes an
            // H5SubFragment.
            if(ValidationUtils.isStringNotEmpty(h5Url)){
                result = H5SubFragment.newInstance(h5Url, type);
            } else if(layout == 1) {
                result = new DoubleRowFlowFragment();
                Bundle args = new Bundle();
                args.putString("type",type);
                args.putString("place", "recommend");
                result.setArguments(args);
            }else{
                result = new MainHot4SubFragment();
                Bundle args = new Bundle();
                args.putString("type",type);
                result.setArguments(args);
            }
            fragmentCache.put(position, result);
        }
        return result;
    }

    /**
     * Unlike getFragment, this never creates a page and returns null for a position not yet built.
     */
    public Fragment getCachedFragment(int position) {
        if (fragmentCache != null) {
            return fragmentCache.get(position);
        }
        return null;
    }

    public View createTabView(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab_main_hot_4, null);
        ImageView tabBottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
        TextView tabName = (TextView) view.findViewById(R.id.tv_title);
        ImageView image = (ImageView) view.findViewById(R.id.iv_icon);
        View redMark = view.findViewById(R.id.ll_red_mark_image);
        View redMark1 = view.findViewById(R.id.ll_red_mark_text);

        View tabContainer = (RelativeLayout) view.findViewById(R.id.rlContainer);
        // An out-of-range position or a tab without data gives no view at all, so callers must
        // handle null.
        if(titles == null || position >= titles.size()){
            return null;
        }

        MainHot3FragTitleBean bean = titles.get(position);
        if(bean == null || bean.getTabs() == null){
           return null;
        }
        MainHot3Bean.TabsBean mainhotTab = bean.getTabs();
       if(mainhotTab.getName() != null){
           tabName.setText(mainhotTab.getName());
       }
       // The first tab is marked selected on the bean itself before styling is chosen, so position
       // 0 renders in the selected style unless it shows an image. Other beans keep whatever
       // selection state they already hold.
       if (position == 0) {
           bean.setSelected(true);
        }
        ImageLoader.loadImageNoPlaceholder(context,bean.getTabs().getNormal_large_url(), 0, tabBottomLine);
        // Image tabs size and load the icon and skip the text styling, since the label is hidden
        // further down.
        if(bean.isShowImage()){
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.height = AppUtil.dp2px(32);
            // Scales the icon to 32dp tall while keeping the tab's width:height ratio, e.g. 120x40
            // gives 96dp wide. A height of 0 keeps the layout's width.
            if (bean.getTabs().getHeight() > 0) {
                layoutParams.width =  AppUtil.dp2px(32) *bean.getTabs().getWidth()/bean.getTabs().getHeight();
            }
            image.setLayoutParams(layoutParams);
            ImageLoader.loadImage(context, bean.getTabs().getNormal_url(),0, image);
        }
        else if(bean.isSelected()){
            tabName.setTextColor(context.getResources().getColor(R.color.color_primary));
            tabName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tabName.setBackgroundResource(R.drawable.bg_title_tag_selecetd);
        } else {
            tabName.setTextColor(context.getResources().getColor(R.color.text_title));
            tabName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tabName.setBackgroundResource(R.drawable.bg_title_tag_normal);
        }

        // A red notice uses the image-side marker for image tabs and the text-side marker
        // otherwise, and any other value hides both.
        if(mainhotTab.getRed_notice() == 1){
            if(bean.isShowImage()) {
                redMark.setVisibility(View.VISIBLE);
                redMark1.setVisibility(View.GONE);
            } else {
                redMark.setVisibility(View.GONE);
                redMark1.setVisibility(View.VISIBLE);
            }
        } else {
            redMark.setVisibility(View.GONE);
            redMark1.setVisibility(View.GONE);
        }
        if(bean.isShowImage()){
            image.setVisibility(View.VISIBLE);
            tabName.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            tabName.setVisibility(View.VISIBLE);
        }

        // Only the last tab gets an extra 8dp right margin on its container.
        if(position == titles.size()-1){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabContainer.getLayoutParams();
            layoutParams.rightMargin = AppUtil.dp2px(8);
            tabContainer.setLayoutParams(layoutParams);
        }
        return view;
    }

    @Override
    public int getCount() {
        return titles != null ? titles.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Going through getFragment makes the pager reuse the cached instance for a position.
        return getFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing tab or an empty name falls back to the default title.
        CharSequence ret = titles != null &&
                titles.get(position) != null && titles.get(position).getTabs() != null
                ? titles.get(position).getTabs().getName() : "";
        if (ret == null || ret.length() <= 0)
            return super.getPageTitle(position);
        return ret;
    }
}
