/*
 * Supplies pages for a ViewPager banner that appears endless: the count is Integer.MAX_VALUE and
 * each position maps onto the banner list by modulo, so the pages repeat in order. Each page
 * inflates an image view and loads the banner logo blurred. A tap on the page logs an analytics
 * event and hands the banner's route to the shared jump handler. The caller sets banners and
 * context directly before the pager first asks for a page.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.NewLiveBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

import app.util2.ImageLoader;
import app.util2.JsonUtils;

public class NewLiveBannerAdapter extends PagerAdapter {
    public List<NewLiveBean.HotItemsBean.TargetBean.DataBeanXX> banners;
    public Context context;


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Position p shows banner p % size, so with three banners the positions 0, 3 and 6 all
        // show the first banner.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // banners must be non-empty here, since a size of zero makes the modulo throw
        // ArithmeticException.
        final NewLiveBean.HotItemsBean.TargetBean.DataBeanXX item = banners.get(position % banners.size());

        View view = View.inflate(context, R.layout.item_banner_new_live, null);
        ImageView picview = (ImageView) view.findViewById(R.id.ivImage);

        // Fires on every page creation, including repeats of the same banner, and sends the whole
        // list serialized to JSON rather than just this item.
        HashMap<String,String>map=new HashMap<String,String>();
        map.put("banner_array",JsonUtils.toJson2(banners));
        StatUtil.onEvent(52703002,map);

        picview.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                LogUtil.debug("NewLiveBannerAdapter---", "instantiateItem item "+item);

                HashMap<String,String>map=new HashMap<String,String>();
                map.put("banner_route",item.getRoute().toString());
                StatUtil.onEvent(52703003,map);

                // The route object is passed as is to the jump handler; false is its third
                // argument here, as in the other adapters.
                UnifyJumpHandler.INS.jump(context, item.getRoute(), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ImageLoader.loadBlurredImageLegacy(context, item.getLogo_url(), R.drawable.pic_defalt, 4, picview);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
