/*
 * Splits a list of topic banners across two fragment pages. getItem cuts the banner list into
 * indices 0–3 and 4–9 and puts the chosen slice and the shared type into a
 * Hot3TopicFragment.ParamBean. That bean goes to a new Hot3TopicFragment as the string
 * JsonUtil.toJson produces, stored under the "param" argument key. getCount fixes the pager at two
 * pages.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.ui.fragment.Hot3TopicFragment;

import json.JsonUtil;

import java.util.List;

public class MainHot3TopicViewAdapter extends FragmentPagerAdapter {
    public List<MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean> banners;
    public List<MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean> firstHalfBanners;
    public List<MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean> secondHalfBanners;
    public String type;

    public MainHot3TopicViewAdapter(FragmentManager fm,List<MainHot3Bean.ItemsBean.TargetBean.TopicBannerDataBean> banners, String type) {
        super(fm);
        this.banners = banners;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {

        // Any list size other than exactly ten gives null instead of a fragment, because the fixed
        // slices below reach up to index 9.
        if(banners.size() !=10){
            return null;
        }
        else {
            // subList returns views backed by banners, so page 0 gets four items and page 1 gets
            // six, and both fields are overwritten on every getItem call.
            firstHalfBanners  = banners.subList(0,4);
            secondHalfBanners = banners.subList(4,10);

            Hot3TopicFragment myFragment1 = new Hot3TopicFragment();
            Hot3TopicFragment myFragment2 = new Hot3TopicFragment();


            if (position == 0) {

                Bundle bundle1 = new Bundle();
                Hot3TopicFragment.ParamBean paramBean1 = new Hot3TopicFragment.ParamBean();
                paramBean1.setBannerDataBeans(firstHalfBanners);
                paramBean1.setType(type);
                bundle1.putString("param", JsonUtil.toJson(paramBean1));
                myFragment1.setArguments(bundle1);

                return myFragment1;
            }
            else if (position == 1) {

                Bundle bundle2 = new Bundle();
                Hot3TopicFragment.ParamBean paramBean2 = new Hot3TopicFragment.ParamBean();
                paramBean2.setBannerDataBeans(secondHalfBanners);
                paramBean2.setType(type);
                bundle2.putString("param", JsonUtil.toJson(paramBean2));
                myFragment2.setArguments(bundle2);

                return myFragment2;
            }

            return myFragment1;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

}
