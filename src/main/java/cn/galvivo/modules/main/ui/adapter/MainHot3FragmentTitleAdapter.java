/*
 * Renders each tab of a title strip as either an image or a text label, chosen per bean by
 * isShowImage. convert sets up the active form: an image scaled to a 32dp height loading the
 * selected or normal URL, or text whose colour, background and weight follow isSelected. It then
 * shows a red-dot view beside the active form when red_notice is 1, and hides the other form. A
 * tap on either form passes the bean and its list index to the TitleClickListener, hides the dot
 * and sets red_notice to 0 on the bean, so later binds keep the dot hidden. The listener has to be
 * set before any tab is tapped.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.modules.live_trtc.util.ScreenUtil;
import cn.galvivo.modules.main.model.bean.MainHot3FragTitleBean;
import cn.galvivo.util.LogUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

public class MainHot3FragmentTitleAdapter extends BaseQuickAdapter<MainHot3FragTitleBean, BaseViewHolder> {
    /**
     * Called from both click handlers built in convert; it can be assigned directly or through
     * setClickListener.
     */
    public TitleClickListener clickListener;

    public MainHot3FragmentTitleAdapter() {
        // The item layout must contain every view id that convert looks up.
        super(R.layout.item_main_hot_3_fragment_title);
    }

    @Override
    public void convert(BaseViewHolder helper, final MainHot3FragTitleBean item) {

        LogUtil.log("MainHot3FragmentTitleAd", "convert  item = " + item);

        // indexOf matches by equality, so two equal beans both report the first matching index.
        // The value is captured by the click handlers at bind time and is not refreshed until the
        // item is bound again.
        final int position = getData().indexOf(item);

        TextView tv = helper.getView(R.id.tv_title);
        ImageView imageView = helper.getView(R.id.iv_tab);
        View viewFormImg = helper.getView(R.id.tab_img_form);
        final View viewFormText = helper.getView(R.id.tab_word_form);
        RelativeLayout layout = helper.getView(R.id.rl_main_hot_3_title_container);

        // A null name leaves whatever text the reused view already held.
        if (item.getTabs().getName() != null) {
            tv.setText(item.getTabs().getName());
        }

        if (item.isShowImage()) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // 32dp is turned into pixels for this screen, and the width below is derived from this
            // same figure.
            layoutParams.height = ScreenUtil.dp2px(getContext(), 32f);
            // Width keeps the tab image's aspect ratio at a fixed 32dp height, e.g. a 96x48 image
            // gives 64dp wide; integer division truncates, and a zero height keeps the layout's width.
            if (item.getTabs().getHeight() > 0) {
                layoutParams.width = ScreenUtil.dp2px(getContext(), 32f) * item.getTabs().getWidth() / item.getTabs().getHeight();
            }
            imageView.setLayoutParams(layoutParams);
            if (item.isSelected()) {
                // Placeholder resource 0 is passed in both branches, so only the URL differs
                // between selected and unselected tabs.
                ImageLoader.loadImage(getContext(), item.getTabs().getSelected_url(), 0, imageView);
            } else {
                ImageLoader.loadImage(getContext(), item.getTabs().getNormal_url(), 0, imageView);
            }
        } else {
            // Text tabs show selection only through colour, background shape and bold weight.
            // Image tabs show it only through which URL is loaded.
            if (item.isSelected()) {
                tv.setTextColor(getContext().getResources().getColor(R.color.text_color_brand_base));
                tv.setBackgroundResource(R.drawable.shape_tab_title_bg_selected);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tv.setTextColor(getContext().getResources().getColor(R.color.text_color_sub));
                tv.setBackgroundResource(R.drawable.shape_tab_title_bg_normal);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        // The red dot is shown next to whichever form (image or text) the tab uses
        if (item.getTabs().getRed_notice() == 1) {
            if (item.isShowImage()) {
                viewFormImg.setVisibility(View.VISIBLE);
                viewFormText.setVisibility(View.GONE);
            } else {
                viewFormImg.setVisibility(View.GONE);
                viewFormText.setVisibility(View.VISIBLE);
            }
        } else {
            viewFormImg.setVisibility(View.GONE);
            viewFormText.setVisibility(View.GONE);
        }

        // Exactly one of the two forms is visible, and it matches the dot view chosen above.
        if (item.isShowImage()) {
            imageView.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The listener runs before the dot is hidden, so at that moment the bean still has
                // red_notice set.
                clickListener.onTabClick(item, position);
                viewFormText.setVisibility(View.GONE);
                // Clearing the flag on the bean itself is what keeps the dot hidden when this item
                // is bound again.
                item.getTabs().setRed_notice(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Same sequence as the text handler, but it hides the dot that sits beside the
                // image form.
                clickListener.onTabClick(item, position);
                viewFormImg.setVisibility(View.GONE);
                item.getTabs().setRed_notice(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }

    public void setClickListener(TitleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the tapped bean and the index computed in convert.
     */
    public interface TitleClickListener {
        void onTabClick(final MainHot3FragTitleBean bean, int position);
    }
}
