/*
 * Pager adapter for a looping VIP center banner. It reports an effectively unbounded page count
 * and maps each page to a banner entry by position modulo list size. Each page inflates a layout,
 * loads the entry's logo, and on tap routes through UnifyJumpHandler and sends statistic events.
 * Pages are their own key objects, which destroyItem removes and isViewFromObject matches by
 * identity.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import analytics2.StatUtil;

import app.stat.DataStatUtil;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class VipCenterBannerAdapter extends PagerAdapter {
    private Context context;

    public VipCenterBannerAdapter(Context context, List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Stored by reference as passed in, and read on every instantiateItem call.
     */
    private List<MainHot3Bean.ItemsBean.TargetBean.BannerDataBean> list;

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the pager keep scrolling almost without end; the real item count
        // only enters through list.size() below.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Positions wrap. With 3 banners, position 7 gives 7 % 3 = 1, the second entry. The list
        // must hold at least one entry before any page is built.
        MainHot3Bean.ItemsBean.TargetBean.BannerDataBean item = list.get(position % list.size());
        View layoutItem = View.inflate(context, R.layout.viewpager_banner_vip_center, null);

        ImageView ivLogo = layoutItem.findViewById(R.id.iv_logo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // The captured item is the wrapped entry, so a tap on any repeat of a page opens
                // that entry's route; false is passed to the jump handler as given.
                LogUtil.log("VipCenterBannerAdapter", "instantiateItem item " + item);
                UnifyJumpHandler.INS.jump(context, item.getRoute(), false);
                // After the jump, a numeric stat event and a banner_click event tagged vip_center
                // with the entry's id and route are sent.
                StatUtil.onEvent(65002012);
                DataStatUtil.onDataFinderBannerEvent("banner_click", "vip_center", item.getId() + "", item.getRoute());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The logo is loaded through the blurred loader, with 4 and default_image passed as given.
        ImageLoader.loadBlurredImageLegacy(context, item.getLogo_url(), R.drawable.default_image, 4, ivLogo);

        // The page is added to the container here and returned as the key object, which
        // destroyItem and isViewFromObject both depend on.
        container.addView(layoutItem);
        return layoutItem;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key object is the page view itself, so it is cast back and removed.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Identity comparison works because instantiateItem returns the view itself as the key.
        return view == o;
    }
}
