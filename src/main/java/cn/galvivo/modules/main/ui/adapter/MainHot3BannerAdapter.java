/*
 * Supplies the pages of a banner ViewPager from a list of banner beans. With more than one banner
 * it reports a near-endless page count and wraps positions back into the list. Each page is a
 * freshly inflated view, added to the container here and removed on destroy. A tap logs two
 * analytics events and then hands the banner's route to the app's jump handler.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import analytics2.StatUtil;

import app.stat.DataStatUtil;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.HashMap;
import java.util.List;

public class MainHot3BannerAdapter extends PagerAdapter {
    public Context context;
    public List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean> banners;
    public String channelType;

    public MainHot3BannerAdapter(Context context, List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean> banners, String channelType) {
        this.context = context;
        this.banners = banners;
        this.channelType = channelType;
    }

    public static String getChannelType(MainHot3BannerAdapter adapter) {
        return adapter.channelType;
    }

    public static Context getContext(MainHot3BannerAdapter adapter) {
        return adapter.context;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages fake an endless loop, and position modulo the size maps each
        // page back to a banner. An empty list reports zero pages, so instantiateItem is never
        // called for it.
        return banners.size() > 1 ? Integer.MAX_VALUE : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the inflated page view itself
        // as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the virtual position into the list: with 3 banners, position 7 maps to 7 % 3 = 1.
        final MainHot3Bean.ItemsBean.TargetBean.BannerDataBean item =
                banners.get(position % banners.size());
        View view = View.inflate(context, R.layout.item_main_banner_head_viewpager, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_banner_pic);
        // Built once per page and captured by the listener, so every tap on this page sends the
        // same map.
        final HashMap<String, String> params = new HashMap<>();
        params.put("scene_id", "1");
        params.put("channelType", channelType);
        params.put("bannerId", item.getId()+ "");
        params.put("url", item.getLogo_url());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.debug("MainHot3BannerAdapter---", "instantiateItem item " + item);
                StatUtil.onEvent(52805009, params);
                // A non-empty position on the banner is used as its location label; otherwise the
                // channel type stands in.
                if (ValidationUtils.isStringNotEmpty(item.getPosition())) {
                    DataStatUtil.onDataFinderBannerEvent("banner_click", item.getPosition(), item.getId() + "", item.getRoute());
                } else {
                    DataStatUtil.onDataFinderBannerEvent("banner_click", channelType, item.getId() + "", item.getRoute());
                }
                UnifyJumpHandler.INS.jump(context, item.getRoute(), false);
            }
        });
        ImageLoader.loadBlurredImageLegacy(context, item.getLogo_url(), R.drawable.image_loading_failed, 4, imageView);
        // PagerAdapter requires the page to be attached to the container here; destroyItem removes
        // this same view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
