/*
 * Shows a banner carousel above a horizontal row of buttons, filling and hiding each part through
 * setData. The view itself is the XBanner adapter and item-click listener, so loadBanner and
 * onItemClick both read the banners list that setData stores. Button taps and banner clicks
 * navigate through UnifyJumpHandler and record stats events. Banner bindings also send exposure
 * events. setViewPagerScrollStatus starts or stops the carousel's autoplay.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.DigestBanner;
import cn.galvivo.bean.StationHostButtonList;
import cn.galvivo.bean.StationHostButtonListBean;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.SvgaUtil;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import cn.galvivo.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.stx.xhb.androidx.XBanner;

import analytics2.StatUtil;
import app.stat.DataStatUtil;
import app.util2.ImageLoader;
import app.util2.JsonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间首页banner，附带楼梯按钮
 */
public class DigestLiveBannerViewV536 extends LinearLayout implements XBanner.XBannerAdapter, XBanner.OnItemClickListener {
    public String tag = getClass().getSimpleName();
    public Context context;
    /**
     * Assigned only by setData when it gets a non-empty list, and kept when a later call hides the
     * banner, so it stays null until the first non-empty data arrives.
     */
    public List<DigestBanner> banners;
    public XBanner banner;
    public RecyclerView recyclerView;

    /**
     * 直播间按钮点击监听器。
     */
    public interface ButtonClickListener {
        /**
         * @param position 点击的是第几个按钮。
         * @param data     被点击的按钮数据
         */
        void onButtonClick(int position, StationHostButtonListBean data);
    }

    /**
     * 直播间按钮适配器。
     */
    public static class ButtonAdapter extends BaseQuickAdapter<StationHostButtonListBean, BaseViewHolder> {
        public String tag = getClass().getSimpleName();
        public Context context;
        public ButtonClickListener listener;

        /**
         * listener may be null, in which case button taps do nothing.
         */
        public ButtonAdapter(Context context, int layoutResId, ButtonClickListener listener) {
            super(layoutResId);
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void convert(BaseViewHolder helper, final StationHostButtonListBean item) {
            LogUtil.d(tag, "convert,helper=" + helper + ",item=" + item);
            if (helper == null || item == null) return;

            // The index is looked up once per bind with equals, so of two equal items both report
            // the first one's index, and an item missing from the data reports -1.
            final int position = getData().indexOf(item);
            helper.getView(R.id.root_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onButtonClick(position, item);
                }
            });
            ImageView currentIcon = helper.getView(R.id.item_station_button_icon);
            SVGAImageView svgaIcon = helper.getView(R.id.iv_svga);
            // When both URLs are empty, both icon views are hidden.
            if (!TextUtils.isEmpty(item.svga_url)) {
                // svga_url takes priority: an item with both URLs shows only the animation.
                SvgaUtil.INSTANCE.showSvga(item.svga_url, svgaIcon, null);
                svgaIcon.setVisibility(VISIBLE);
                currentIcon.setVisibility(GONE);

            } else if (!TextUtils.isEmpty(item.icon_url)) {
                svgaIcon.setVisibility(GONE);
                currentIcon.setVisibility(VISIBLE);
                ImageLoader.loadImage(context, item.icon_url, 0, currentIcon);
            } else {
                svgaIcon.setVisibility(GONE);
                currentIcon.setVisibility(GONE);
            }
            TextView label = helper.getView(R.id.item_station_button_text);
            label.setText(item.label);
        }
    }

    /**
     * Chains to the three-argument constructor, where Java runs the field initializers below right
     * after super returns and before init.
     */
    public DigestLiveBannerViewV536(Context context) {
        this(context, null);
    }

    public DigestLiveBannerViewV536(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigestLiveBannerViewV536(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // banner的宽高比，宽度为屏幕宽度减去左右各16dp的padding
    public float aspectRatio = 2.9568965f;
    /**
     * Gap between four 72dp buttons across the screen minus 16dp padding per side: on a 1080px
     * screen at 3px per dp, (1080 - 96 - 864) / 3 = 40px. The value is fixed at construction from
     * the app's screen width.
     */
    public final int spacingFour = (AppUtil.getScreenWidth(MyApplication.getAppContext()) - AppUtil.dp2px(16f) * 2 - AppUtil.dp2px(72f) * 4) / 3;
    /**
     * Same for three buttons with two gaps: (1080 - 96 - 648) / 2 = 168px on that screen.
     */
    public final int spacingThree = (AppUtil.getScreenWidth(MyApplication.getAppContext()) - AppUtil.dp2px(16f) * 2 - AppUtil.dp2px(72f) * 3) / 2;
    /**
     * Banner height from the padded width and aspectRatio: 984 / 2.9568965 ≈ 332.8, truncated to
     * 332px.
     */
    public final int bannerHeight = (int) ((AppUtil.getScreenWidth(MyApplication.getAppContext()) - AppUtil.dp2px(16f) * 2) / aspectRatio);

    public final void init(Context context) {
        this.context = context;
        // attachToRoot is true, so the returned view is this layout and the lookups below search
        // its inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_live_banner_with_tunnel, this, true);
        banner = (XBanner) view.findViewById(R.id.home_banner);
        recyclerView = (RecyclerView) view.findViewById(R.id.view_live_tab_with_banner_recycler_view);
        // Registers this view as the page binder, so loadBanner is called for each banner page.
        banner.loadImage(this);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        banner.setmAdapter(this);
        banner.setOnItemClickListener(this);
        banner.setPointPosition(2);
    }

    /**
     * 填充banner和直播间按钮
     *
     * @param banners    banner数据，为空时不显示banner
     * @param buttonList 按钮数据，为空时不显示按钮
     */
    public void setData(List<DigestBanner> banners, StationHostButtonList buttonList) {
        //填充banner
        if (ValidationUtils.isCollectionNotEmpty(banners)) {
            banner.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = banner.getLayoutParams();
            // Height is set from bannerHeight on every non-empty call, which also restores it
            // after an earlier empty call set it to 1.
            lp.height = bannerHeight;
            banner.setLayoutParams(lp);
            // Stored before the banner gets its data so loadBanner and onItemClick index the same
            // list.
            this.banners = banners;
            banner.setData(R.layout.item_live_banner_holder_view, banners, null);
        } else {
            // 没有数据时不显示Banner
            ViewGroup.LayoutParams lp = banner.getLayoutParams();
            lp.height = 1;
            banner.setLayoutParams(lp);
            banner.setVisibility(View.GONE);
        }

        //填充按钮
        LogUtil.d(tag, "setData,button_list=" + buttonList);
        // Banner handling has already run, so a null button list hides only the row. A non-null
        // empty list still shows the row, with the four-button spacing.
        if (buttonList == null || buttonList.buttons == null) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        // Only one decoration is ever added here, so removing index 0 keeps repeated setData calls
        // from stacking spacing.
        if (recyclerView.getItemDecorationCount() != 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        // Exactly three buttons use the three-button spacing; any other count, such as 2 or 5,
        // uses the four-button spacing.
        if (buttonList.buttons.size() == 3) {
            recyclerView.addItemDecoration(threeItemDecoration);
        } else {
            recyclerView.addItemDecoration(fourItemDecoration);
        }
        recyclerView.setVisibility(View.VISIBLE);
        int layoutResId = R.layout.item_station_host_button_layout;
        // A new adapter is built each call; its listener navigates by the tapped item's route and
        // logs its type.
        ButtonAdapter adapter = new ButtonAdapter(context, layoutResId, new ButtonClickListener() {
            @Override
            public void onButtonClick(int position, StationHostButtonListBean data) {
                UnifyJumpHandler.INS.jump(context, data.route, false);
                StatUtil.trackKeyValueEvent("live_button_click", new KeyValueEvent("button_type", data.type));
            }
        });

        adapter.setNewData(buttonList.buttons);
        recyclerView.setAdapter(adapter);
        adapter.setNewData(buttonList.buttons);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("position", "0");
        StatUtil.onEvent(53604001, extra);
    }

    /**
     * Adds spacingFour to the right of every button except layout position 3, so four 72dp buttons
     * plus three gaps fill the padded width exactly. Positions past 3 get the gap again.
     */
    public RecyclerView.ItemDecoration fourItemDecoration = new RecyclerView.ItemDecoration() {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int childLayoutPosition = parent.getChildLayoutPosition(view);
            if (childLayoutPosition == 3) {
                outRect.right = 0;
            } else {
                outRect.right = spacingFour;
            }
        }
    };

    /**
     * Same scheme for three buttons: no right gap at layout position 2.
     */
    public RecyclerView.ItemDecoration threeItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int childLayoutPosition = parent.getChildLayoutPosition(view);
            if (childLayoutPosition == 2) {
                outRect.right = 0;
            } else {
                outRect.right = spacingThree;
            }
        }
    };

    @Override
    public void loadBanner(XBanner banner, Object model, View view, int position) {
        // Out-of-range or missing data leaves the page view untouched.
        if (banners == null || banners.size() == 0 || position < 0 || position >= banners.size()) return;
        DigestBanner bannerItem = banners.get(position);
        // A page without a logo URL records no exposure and loads no image.
        if (bannerItem == null || bannerItem.getLogoUrl() == null) return;
        HashMap<String, String> extra = new HashMap<>();
        // routeObj is preferred for the logged route, with the route field serialized only as a
        // fallback.
        if (bannerItem.getRouteObj() != null) {
            extra.put("route", bannerItem.getRouteObj().toString());
        } else if (bannerItem.route != null) {
            extra.put("route", JsonUtils.toJson2(bannerItem.route));
        }
        extra.put("bannerIndex", "" + position);
        // Sent on every bind, including rebinds of the same page.
        StatUtil.onEvent(52102001, extra);
        // firstExposure starts true, so the data-finder exposure is skipped until position 1 is
        // first bound. From then on it is sent for every position. For example, bind order 0, 1,
        // 2, 0 sends it for 1, 2 and 0. No shown code sets it back to true.
        if (position == 1) {
            firstExposure = false;
        }
        if (!firstExposure) {
            DataStatUtil.onDataFinderBannerEvent("banner_exp", "live_top", bannerItem.getId() + "", bannerItem.getRouteObj());
        }

        if (view != null) {
            final SVGAImageView svgaView = view.findViewById(R.id.iv_svga);
            ImageView bannerImgView = view.findViewById(R.id.iv_type_image);
            // The suffix check is case-sensitive and has no dot, so only URLs ending in lowercase
            // "svga" take the animation path.
            if (bannerItem.getLogoUrl().endsWith("svga")) {
                svgaView.setVisibility(VISIBLE);
                bannerImgView.setVisibility(GONE);
                SvgaUtil.INSTANCE.showSvga(bannerItem.getLogoUrl(), svgaView, new SvgaUtil.SvgaCallback() {
                    @Override
                    public void onStart() {

                    }

                    // After the animation finishes or fails to load, the SVGA view stays visible
                    // and the image view stays hidden.
                    @Override
                    public void onFinished(int loops) {
                        svgaView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onError() {
                        svgaView.setVisibility(VISIBLE);
                    }
                });
            } else {
                bannerImgView.setVisibility(VISIBLE);
                svgaView.setVisibility(GONE);
                ImageLoader.loadImageWithCrossFade(context, bannerItem.getLogoUrl(), R.drawable.bg_security_official_banner_default, bannerImgView);
            }
        }
    }

    public boolean firstExposure = true;

    @Override
    public void onItemClick(XBanner banner, Object model, View view, int position) {
        // Only emptiness is checked here, so position must be a valid index into banners.
        if (!ValidationUtils.isCollectionNotEmpty(banners)) return;
        DigestBanner item = banners.get(position);
        // Stats are recorded only for items with an id, but navigation below runs either way. A
        // JSONException skips the remaining stats and is only logged.
        if (item.getId() != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", item.getId());
                StatUtil.onEvent(113, json);
                HashMap<String, String> extra = new HashMap<>();
                if (item.getRouteObj() != null) {
                    extra.put("banner_route", item.getRouteObj().toString());
                } else if (item.route != null) {
                    extra.put("banner_route", JsonUtils.toJson2(item.route));
                }
                extra.put("bannerIndex", "" + position);

                StatUtil.onEvent(52102002, extra);
                DataStatUtil.onDataFinderBannerEvent("banner_click", "live_top", item.getId() + "", item.getRouteObj());
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }

        // Navigation prefers the route field and falls back to routeObj, the reverse of the order
        // used for the logged route.
        if (item.route != null) {
            UnifyJumpHandler.INS.jump(context, item.route, false);
        } else {
            UnifyJumpHandler.INS.jump(context, item.getRouteObj(), false);
        }
    }

    /**
     * isScroll must be non-null because it is unboxed by the if. A null banner makes the call a
     * no-op.
     */
    public void setViewPagerScrollStatus(Boolean isScroll) {
        if (banner == null) return;

        if (isScroll) {
            banner.startAutoPlay();
        } else {
            banner.stopAutoPlay();
        }
    }
}
