/*
 * Binds a feed of HotItem entries into a staggered grid and picks one card section per item by its
 * target_type string. The section is one of: stream preview, activity, rank list, hourly rank with
 * countdown, image flipper, rotating rank banner, or plain image. For stream cards it tries to
 * keep one muted live preview running: playVideo records started IjkVideoViews in ijkVideoViewList
 * and sets hasVideoPlaying, while onPrepared, view detach, pauseBanner and releaseVideos stop and
 * release views from that list. Card sizes come from videoWidth, videoHeight and itemHeight, set
 * in the constructors from the screen width and recomputed on each bind on foldable screens.
 * Clicks go through onItemClick, which copies the scene and trace ids stored by onStationHotData
 * into the item's route before jumping and sending stats.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.DmRequestBody;
import cn.galvivo.bean.StationHot;
import cn.galvivo.modules.main.model.bean.HotItem;
import cn.galvivo.modules.main.model.bean.HotItemTargetLiveRankList;
import cn.galvivo.modules.main.model.bean.HotItemTargetLiveRankListBean;
import cn.galvivo.modules.main.model.bean.HotItemTargetLiveRankListBeanAnchor;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.IjkVideoView;
import cn.galvivo.ui.view.VipPendantHeaderViewV536;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.FoldScreenUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.SvgaUtil;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.galvivo.im.view.CircleImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.stx.xhb.androidx.XBanner;

import analytics2.StatUtil;
import app.richtext.RichTextHelper;
import app.stat.DataStatUtil;
import app.util2.ImageLoader;
import json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 热点列表适配器
 */
public class HotItemAdapter extends BaseItemAdapter<HotItem, HotItemAdapter.HotViewHolder> implements View.OnAttachStateChangeListener {
    /**
     * Holds the views of every card kind, because all kinds share one item layout; bindItem hides
     * each section and then shows only the one that matches the item. When init is false no view
     * is looked up, so every field stays null.
     */
    public class HotViewHolder extends XBaseViewHolder {
        public View rootLayout;
        public ImageView logoImage;
        public IjkVideoView videoView;
        public ImageView rewardLogo;
        public SVGAImageView rewardSvga;
        public ImageView tagImage;
        public ImageView tagIcon;
        public ImageView certIcon;
        public TextView titleText;
        public View userArea;
        public VipPendantHeaderViewV536 avatarView;
        public TextView nameText;
        public TextView infoText;
        public View activityLayout;
        public TextView activityTitle;
        public TextView activityTime;
        public TextView activityDesc;
        public ImageView activityDescImage;
        public ImageView activityBgImage;
        public View rankLayout;
        public TextView rankTitle;
        public TextView rankDesc;
        public RecyclerView rankList;
        public ImageView rankBg;
        public View hourRankLayout;
        public ImageView hourRankBg;
        public TextView hourRankCountdown;
        public RecyclerView hourRankList;
        public View xsLayout;
        public TextView xsTitle;
        public TextView xsDesc;
        public ViewFlipper imageFlipper;
        public ImageView otherImage;
        public XBanner banner;
        public ViewGroup liveFeedLayout;

        public HotViewHolder(View itemView, boolean init) {
            super(itemView, init);

            if (init) {
                // rootLayout has to be assigned before applyVideoRatio runs below, because that
                // method returns early while rootLayout is still null.
                rootLayout = itemView.findViewById(2131366104);
                logoImage = (ImageView) itemView.findViewById(2131366105);
                videoView = (IjkVideoView) itemView.findViewById(2131363531);
                // Uses the adapter's activity field, so both constructors must set activity before
                // any holder is created. The ratio is applied once when the holder is built, not
                // on every bind.
                applyVideoRatio(activity);
                rewardLogo = (ImageView) itemView.findViewById(2131363973);
                rewardSvga = (SVGAImageView) itemView.findViewById(2131368016);
                tagImage = (ImageView) itemView.findViewById(2131368214);
                tagIcon = (ImageView) itemView.findViewById(2131368215);
                certIcon = (ImageView) itemView.findViewById(2131368216);
                titleText = (TextView) itemView.findViewById(cn.galvivo.R.id.title);
                userArea = itemView.findViewById(2131362395);
                avatarView = (VipPendantHeaderViewV536) itemView.findViewById(2131370483);
                nameText = (TextView) itemView.findViewById(2131370496);
                infoText = (TextView) itemView.findViewById(cn.galvivo.R.id.info);
                activityLayout = itemView.findViewById(2131361887);
                activityDescImage = (ImageView) itemView.findViewById(2131363590);
                activityTime = (TextView) itemView.findViewById(2131369132);
                activityTitle = (TextView) itemView.findViewById(2131369133);
                activityDesc = (TextView) itemView.findViewById(2131369130);
                activityBgImage = (ImageView) itemView.findViewById(2131363589);
                rankLayout = itemView.findViewById(2131366857);
                rankTitle = (TextView) itemView.findViewById(2131370017);
                rankDesc = (TextView) itemView.findViewById(2131370016);
                rankList = (RecyclerView) itemView.findViewById(2131367491);
                // The layout manager is set once per holder, so bindItem only has to swap in a new
                // RankAdapter each time.
                rankList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                rankBg = (ImageView) itemView.findViewById(2131363702);
                hourRankLayout = itemView.findViewById(2131365659);
                hourRankCountdown = (TextView) itemView.findViewById(2131369719);
                hourRankBg = (ImageView) itemView.findViewById(2131364337);
                hourRankList = (RecyclerView) itemView.findViewById(2131366899);
                hourRankList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                xsLayout = itemView.findViewById(2131370917);
                xsTitle = (TextView) itemView.findViewById(2131370449);
                xsDesc = (TextView) itemView.findViewById(2131370448);
                imageFlipper = (ViewFlipper) itemView.findViewById(2131370536);
                otherImage = (ImageView) itemView.findViewById(2131363689);
                liveFeedLayout = (ViewGroup) itemView.findViewById(2131365371);
                banner = (XBanner) itemView.findViewById(2131366854);

            }
        }

        /**
         * 平板上把封面、视频、角标图和角标动画的宽高比设为 166:156
         */
        public void applyVideoRatio(android.content.Context ctx) {
            // Does nothing on non-tablet contexts or for holders built without init.
            if (!cn.galvivo.util.FoldScreenUtils.INSTANCE.isTabletContext(ctx) || rootLayout == null) return;
            // clone copies the current constraints of rootLayout, which must be a ConstraintLayout
            // or the cast throws ClassCastException.
            ConstraintSet set = new ConstraintSet();
            set.clone((ConstraintLayout) rootLayout);
            // The ids are those of logoImage, videoView, rewardLogo and rewardSvga found in the
            // constructor. "h,166:156" lets ConstraintLayout derive each height from its width,
            // for example width 332 px gives height 312 px.
            set.setDimensionRatio(2131366105, "h,166:156");
            set.setDimensionRatio(2131363531, "h,166:156");
            set.setDimensionRatio(2131363973, "h,166:156");
            set.setDimensionRatio(2131368016, "h,166:156");
            // Nothing changes on screen until the edited set is written back to the layout.
            set.applyTo((ConstraintLayout) rootLayout);
        }

    }

    /**
     * Preview height in px, always (int)(videoWidth * 1.2048193F); used for cover images and,
     * through the same formula, for the video view and the other card heights.
     */
    public int videoHeight;
    /**
     * Preview width in px: half the screen width minus 22 dp.
     */
    public int videoWidth;
    /**
     * Height forced onto rootLayout of stream cards: videoHeight plus 46 dp, minus 100 dp more on
     * foldable screens.
     */
    public int itemHeight;
    public Activity activity;
    /**
     * List view that supplies data in onItemClick and receives spanListener in the five-argument
     * constructor.
     */
    public XBaseView recyclerView;
    public AdapterListener listener;
    public String category;

    /**
     * Assigned only by the five-argument constructor.
     */
    public String sourceTag;

    public final String TAG = getClass().getSimpleName();
    /**
     * Stream URL most recently started by playVideo. onPrepared compares it with a view's tag to
     * decide whether that view may be shown.
     */
    public String currentRtmp = "";
    /**
     * Last video view found by onViewDetachedFromWindow; it is reassigned on every detach.
     */
    public IjkVideoView currentVideoView;
    /**
     * Gate for playVideo: a new preview starts only while this is false. Detach, onStationHotData
     * and playVideo itself change it.
     */
    public Boolean hasVideoPlaying = false;
    /**
     * Banner of the most recently bound live_feed_rank card; resumeBanner and pauseBanner act only
     * on this one.
     */
    public XBanner banner;
    /**
     * Holds back banner_exp events until banner page 1 has been loaded once. After that it stays
     * false for the life of the adapter.
     */
    public Boolean firstBannerFlag = true;
    /**
     * The same list object is given to dmRequestBody.item_id when dmRequestBody is first created.
     */
    public List<String> itemIds;
    /**
     * Created on the first station data that has both a scene id and a trace id. onItemClick
     * copies its ids into the clicked item's route.
     */
    public DmRequestBody dmRequestBody;

    /**
     * When set to "live_new" or "live_pk", adds the matching position events on bind, on avatar
     * click and on item click.
     */
    public String pageTag;

    @Override
    public void onViewAttachedToWindow(@NonNull View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // v is a detached item view, so this finds that item's video view by the same id the
        // holder uses for videoView.
        currentVideoView = v.findViewById(2131363531);
        // Only a view that playVideo recorded is stopped. It is removed from the list so that
        // onPrepared and pauseBanner no longer touch a released player.
        if(ijkVideoViewList != null && ijkVideoViewList.size()!=0 && ijkVideoViewList.contains(currentVideoView)){
            hasVideoPlaying = false;
            if(currentVideoView != null){
                currentVideoView.stopPlayback();
                currentVideoView.release();
                ijkVideoViewList.remove(currentVideoView);
                LogUtil.d(TAG, "onViewDetachedFromWindowTrue, ijkVideoViewList11.size = " + ijkVideoViewList.size() + ", currentIjkVideoView = " + currentVideoView);

                currentVideoView.setVisibility(View.GONE);
                // Shows the cover again (the id the holder uses for logoImage) so the card isn't
                // left blank while its video is hidden.
                v.findViewById(2131366105).setVisibility(View.VISIBLE);
            }
        }
        if(ijkVideoViewList !=null){
            // Clears the flag unless exactly one recorded view remains. Example: the only playing
            // view detaches, the list drops to 0 entries and the flag clears, so the next bound
            // stream card can start a preview.
            if(ijkVideoViewList.size()!=1){
                hasVideoPlaying = false;
            }
            LogUtil.d(TAG, "rtmp = r, ijkVideoViewList.size = " + ijkVideoViewList.size());

        }
    }

    /**
     * Example with a 1080 px wide screen at 3x density: videoWidth = 540 − 66 = 474, videoHeight =
     * (int)(474 × 1.2048193) = 571, itemHeight = 571 + 138 = 709. Unlike the five-argument
     * constructor, this one takes its width from MyApplication's screen rect and does not register
     * spanListener.
     */
    public HotItemAdapter(Activity activity, XBaseView recyclerView, AdapterListener listener, String category) {
        this.category = category;
        this.activity = activity;
        this.listener = listener;
        this.recyclerView = recyclerView;
        videoWidth = MyApplication.getScreenRect().width() / 2 - AppUtil.dp2px(22);
        videoHeight = (int)(videoWidth * 1.2048193F);
        itemHeight = videoHeight + AppUtil.dp2px(46);
    }

    /**
     * Makes rank, hour_live_rank and live_feed_rank cards span both grid columns; every other type
     * takes one column. It acts only when the item view's plain tag is a HotItem and its params
     * are staggered-grid ones; otherwise the span is left as it was.
     */
    public XBaseView.LayoutSpanListener spanListener = new XBaseView.LayoutSpanListener() {
        @Override
        public void onBindSpan(RecyclerView parent, RecyclerView.ViewHolder viewHolder) {

            ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams && viewHolder.itemView.getTag() != null && viewHolder.itemView.getTag() instanceof HotItem) {
                HotItem layoutType = (HotItem)viewHolder.itemView.getTag();
                if (layoutType.target_type.equals("rank") || layoutType.target_type.equals("hour_live_rank") || layoutType.target_type.equals("live_feed_rank")) {
                    ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                } else {
                    ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(false);
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        // One layout serves every card kind; the sections inside it are toggled in bindItem.
        return 2131560635;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onRefresh(boolean onCreate) {
        // Delegates to the base adapter's refresh helper, using the list view and listener this
        // adapter was built with.
        refreshData(recyclerView, listener, onCreate);
    }

    @Override
    public void onLoadMore(boolean isByUser) {
        // isByUser is not passed on; loading more always goes through the same base helper.
        loadMoreData(recyclerView, listener);
    }

    /**
     * 绑定条目数据
     */
    @Override
    public void bindItem(HotViewHolder holder, int position, HotItem item, int itemType) {
        // Filled from the route only for the log line below.
        String name = "";
        // 记录条目的 dm_item_id
        if (ValidationUtils.isStringNotEmpty(item.dm_item_id)) {
            // Uses a keyed tag, which is separate from the plain tag that spanListener reads, so
            // the span decision is unaffected. The tag is set only when the id is non-empty.
            holder.itemView.setTag(2131368210, item.dm_item_id);
        }
        // Used when the target has no is_bold entry.
        boolean defaultBold = false;
        // 直播条目曝光埋点
        try {
            User user = (User)item.target.get("user");
            if(user != null){
                StatUtil.trackKeyValueEvent("feed_live_item_exp", new KeyValueEvent("anchor_id",""+user.getUserId()), new KeyValueEvent("page_type", "live_feed"));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // 折叠屏按屏幕宽度重新计算条目尺寸
        if (FoldScreenUtils.INSTANCE.isFoldableActivity(activity)) {
            videoWidth = ScreenUtils.getScreenWidth() / 2 - AppUtil.dp2px(22);
            videoHeight = (int)(videoWidth * 1.2048193F);
            itemHeight = videoHeight + AppUtil.dp2px(46) - AppUtil.dp2px(100);
        }
        // Holders are recycled across card kinds, so every section is hidden first and only the
        // matching branch shows its own. An unknown target_type leaves the card empty.
        holder.rootLayout.setVisibility(View.GONE);
        holder.userArea.setVisibility(View.GONE);
        holder.activityLayout.setVisibility(View.GONE);
        holder.rankLayout.setVisibility(View.GONE);
        holder.hourRankLayout.setVisibility(View.GONE);
        holder.xsLayout.setVisibility(View.GONE);
        holder.otherImage.setVisibility(View.GONE);
        holder.liveFeedLayout.setVisibility(View.GONE);

        HashMap target = item.target;
        // Stream-style card, shared by four target types.
        if (item.target_type.equals("video")
                || item.target_type.equals("live")
                || item.target_type.equals("quiz")
                || item.target_type.equals("ktv_live") ) {

            // The position event is sent only when the host is MainActivity. If the user is
            // missing, the error is logged and the event is still sent without anchor_id.
            if(activity instanceof MainActivity){
                HashMap<String, String> map = new HashMap<>();
                map.put("position", position + "");
                try{
                    map.put("anchor_id", ""+((User)target.get("user")).getUserId());
                }catch(Exception e){
                    LogUtil.e(e);
                }
                StatUtil.onEvent(53604003, map);
            }

            // Extra position events for the two page tags; any other tag adds nothing.
            if(!TextUtils.isEmpty(pageTag)){
                switch (pageTag){
                    case "live_new":
                        reportPosition(53604012, position);
                        break;
                    case "live_pk":
                        reportPosition(53604015, position);
                        break;
                }
            }

            holder.rootLayout.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params =  holder.rootLayout.getLayoutParams();
            // Setting params only when the height differs avoids a layout request on every bind.
            if(params.height != this.itemHeight){
                params.height = this.itemHeight;
                holder.rootLayout.setLayoutParams(params);
            }
            // 平板上封面按 166:156 的比例计算高度
            int currentImageHeight;
            // On tablets the cover height is width × 1.060241, for example 474 → 502 px. Elsewhere
            // it is videoHeight, for example 571 px.
            if (FoldScreenUtils.INSTANCE.isTabletContext(activity)) {
                int imageWidth = videoWidth;
                currentImageHeight = (int)(imageWidth * 1.060241F);

                ImageLoader.loadImageWithRandomKey(activity, item.logo_url,
                        2131233923, imageWidth, currentImageHeight,
                        holder.logoImage);
            } else {
                currentImageHeight = videoHeight;
                ImageLoader.loadImageWithSizeTransform(activity, item.logo_url,
                        2131233923,
                        videoWidth, currentImageHeight, holder.logoImage);
            }

            // Reads rtmp and host_name from route.data. A null route or a missing key is ignored
            // silently, leaving empty strings.
            String rtmp = "";
            try {
                rtmp = item.route.getJSONObject("data").getString("rtmp");
                name = item.route.getJSONObject("data").getString("host_name");
            } catch (Exception e) {
            }
            LogUtil.d(TAG, ", rtmp = " + rtmp + ", position = " + position + ", isHaveIjkVideoView = " + hasVideoPlaying + ", holder.ijkVideoView = " + holder.videoView + ", name = " + name + ", holder = " + holder);
            // The view's tag carries its stream URL so that onPrepared can check whether this view
            // still matches the stream started last.
            holder.videoView.setTag(rtmp);

            // Playback is attempted only for a non-empty URL. Whether it actually starts depends
            // on hasVideoPlaying inside playVideo.
            if(ValidationUtils.isStringNotEmpty(rtmp)){
                playVideo(holder, rtmp, item, currentImageHeight);
            }

            // Both reward views are hidden first because of recycling. The SVGA animation takes
            // priority over the static logo when both URLs exist.
            holder.rewardLogo.setVisibility(View.GONE);
            holder.rewardSvga.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.reward_logo_svga_url)) {
                holder.rewardSvga.setVisibility(View.VISIBLE);
                SvgaUtil.INSTANCE.showSvga(item.reward_logo_svga_url, holder.rewardSvga, null);
            } else if (!TextUtils.isEmpty(item.reward_logo_url)) {
                holder.rewardLogo.setVisibility(View.VISIBLE);
                if (FoldScreenUtils.INSTANCE.isTabletContext(activity)) {
                    // Tablet reward logo size: videoWidth by cover height minus 80 px.
                    ImageLoader.loadImageWithRandomKey(activity, item.reward_logo_url,
                            0, videoWidth, (currentImageHeight - 80),
                            holder.rewardLogo);
                } else {
                    ImageLoader.loadImage(activity, item.reward_logo_url, 0, holder.rewardLogo);
                }
            }

            // Each of the three badges is shown only when its URL is non-empty; otherwise it is
            // hidden so a recycled view drops the old badge.
            if (ValidationUtils.isStringNotEmpty(item.tagImageUrl)){
                holder.tagImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(
                        activity,
                        item.tagImageUrl,
                        0,
                        holder.tagImage);
            }else{
                holder.tagImage.setVisibility(View.GONE);
            }
            if (ValidationUtils.isStringNotEmpty(item.tag_icon_url)) {
                holder.tagIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(
                        activity,
                        item.tag_icon_url,
                        0,
                        holder.tagIcon);
            }else{
                holder.tagIcon.setVisibility(View.GONE);
            }
            if (ValidationUtils.isStringNotEmpty(item.cert_icon_url)) {
                holder.certIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(
                        activity,
                        item.cert_icon_url,
                        0,
                        holder.certIcon);
            }else{
                holder.certIcon.setVisibility(View.GONE);
            }
            // Target values are cast directly, so title, desc_text, info and the other text
            // entries must be Strings when present.
            holder.titleText.setText((String)target.get("title"));
            if (target.get("user") != null) {
                User user = (User)target.get("user");
                holder.userArea.setVisibility(View.VISIBLE);
                holder.avatarView.refreshUserUrl(user.getIconUrl(), user.pendant_url);
                // A new listener replaces the previous one on every bind. It captures this bind's
                // user and position.
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        UserDetailActivity.Companion.start(activity, user.getUserId());

                        if(activity instanceof MainActivity){
                            HashMap<String, String> map = new HashMap<>();
                            map.put("position",position+"");
                            StatUtil.onEvent(53604005, map);
                        }

                        if(!TextUtils.isEmpty(pageTag)){
                            switch (pageTag){
                                case "live_new":
                                    reportPosition(53604014, position);
                                    break;
                                case "live_pk":
                                    reportPosition(53604017, position);
                                    break;
                            }
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // A vip value of 3 gets the red name color; getVip() must not return null here.
                if (3 == user.getVip().intValue()) {
                    holder.nameText.setTextColor(Color.parseColor("#f55a45"));
                } else {
                    holder.nameText.setTextColor(Color.parseColor("#ff1a1a1c"));
                }
                holder.nameText.setText(user.getName());
                // desc_text wins over info when it is non-empty.
                if(ValidationUtils.isStringNotEmpty((String)target.get("desc_text"))){
                    holder.infoText.setText((String)target.get("desc_text"));
                } else {
                    holder.infoText.setText((String)target.get("info"));
                }
                boolean isBold;
                if(target.get("is_bold")!=null){
                    // is_bold must be a Boolean when present; otherwise the cast fails.
                    isBold = (boolean)target.get("is_bold");
                }else{
                    isBold = defaultBold;
                }
                if(isBold) {
                    // The text appearance is chosen from two styles by the bold flag.
                    holder.infoText.setTextAppearance(getContext(), 2131952816);
                }else {
                    holder.infoText.setTextAppearance(getContext(), 2131952815);
                }
            } else {
                holder.userArea.setVisibility(View.GONE);
            }
        } else if (item.target_type.equals("activity")) {
            holder.activityLayout.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params =  holder.activityLayout.getLayoutParams();
            // Activity card height uses the same ratio as the preview, for example width 474 → 571
            // px.
            params.height = (int)(videoWidth * 1.2048193F);
            holder.activityLayout.setLayoutParams(params);
            holder.activityTitle.setText((String)target.get("title"));
            holder.activityTime.setText((String)target.get("time"));
            String desc = (String)target.get("desc_text");
            // Paints white the text between the first "有" and the first "人". Example: "已有128人参与"
            // has "有" at index 1 and "人" at index 5, so span 2..5 colours "128". If "人" is absent
            // its index is −1 and the plain text is used.
            if (desc.contains("有") && desc.indexOf("有") < desc.indexOf("人")) {
                SpannableString spannableString = new SpannableString(desc);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);
                spannableString.setSpan(span, desc.indexOf("有") + 1, desc.indexOf("人"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.activityDesc.setText(spannableString);
            } else {
                holder.activityDesc.setText(desc);
            }
            ImageLoader.loadImageWithCrossFade(
                    activity,
                    (String)target.get("desc_image_url"),
                    0,
                    holder.activityDescImage);
            ImageLoader.loadImageWithCrossFade(
                    activity,
                    (String)target.get("bg_image_url"),
                    0,
                    holder.activityBgImage);
        } else if (item.target_type.equals("rank")) {
            // Uses a vertical list of users inside the card. A new RankAdapter is created on every
            // bind.
            holder.rankLayout.setVisibility(View.VISIBLE);
            List rankUsers = (List)target.get("users");
            holder.rankTitle.setText((String)target.get("title"));
            holder.rankDesc.setText((String)target.get("desc_text"));
            RankAdapter rankAdapter = new RankAdapter(rankUsers, false);
            holder.rankList.setAdapter(rankAdapter);
            rankAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int pos) {
                    // Only taps on one specific child id open that user's detail page; other child
                    // taps are ignored. Rows hold User objects.
                    User user = (User)rankAdapter.getItem(pos);
                    if (view.getId() == 2131370484) {
                        UserDetailActivity.Companion.start(activity, user.getUserId());
                    }
                }
            });
            rankAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                    // A row tap is handled as a tap on the whole card, routing the outer item
                    // through onItemClick.
                    HotItemAdapter.this.onItemClick(view,item);
                }
            });
            ImageLoader.loadImageWithCrossFade(
                    activity,
                    (String)target.get("bg_image_url"),
                    0,
                    holder.rankBg);
        } else if (item.target_type.equals("hour_live_rank")) {
            // Sent on every bind of an hourly rank card.
            StatUtil.onEvent(53513005);
            holder.hourRankLayout.setVisibility(View.VISIBLE);

            // The cast requires the section's parent to be a LinearLayout. Height is the preview
            // ratio plus 43 dp, for example 571 px + 129 px at 3x.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.hourRankLayout.getLayoutParams();
            params.height = (int) (videoWidth * 1.2048193F) + AppUtil.dp2px(43);
            holder.hourRankLayout.setLayoutParams(params);
            List rankUsers = (List)target.get("users");
            // desc_text 为剩余秒数，显示为 mm:ss
            int countdownSeconds = Integer.parseInt((String)target.get("desc_text"));
            int minutes = countdownSeconds / 60;
            int seconds = countdownSeconds % 60;
            // Splitting into tens and units pads each part to two digits, for example 65 s →
            // "01:05". Minutes of 100 or more keep all digits: 6000 s → "100:00".
            String txtMin1 = minutes/10 + "";
            String txtMin2 = minutes%10 + ":";
            String txtSec1 = seconds/10 + "";
            String txtSec2 = seconds%10 + "";
            holder.hourRankCountdown.setText("距本段结束剩 " + txtMin1 + txtMin2 + txtSec1 + txtSec2);

            // Same rank list as above, built with the other flag value.
            RankAdapter rankAdapter = new RankAdapter(rankUsers, true);
            holder.hourRankList.setAdapter(rankAdapter);
            rankAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int pos) {
                    User user = (User)rankAdapter.getItem(pos);
                    if (view.getId() == 2131370484) {
                        UserDetailActivity.Companion.start(activity, user.getUserId());

                    }
                }
            });
            rankAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                    HotItemAdapter.this.onItemClick(view,item);

                }
            });
            ImageLoader.loadImageWithCrossFade(
                    activity,
                    (String)target.get("bg_image_url"),
                    0,
                    holder.hourRankBg);
        } else if (item.target_type.equals("xs_activity")) {
            holder.xsLayout.setVisibility(View.VISIBLE);
            holder.xsTitle.setText((String)target.get("title"));
            holder.xsDesc.setText((String)target.get("desc_text"));
            // desc_image_url here must be a list of Strings. The flipper is cleared and refilled
            // on each bind with one inflated page per URL.
            List<String> descImageUrl = (List)target.get("desc_image_url");
            holder.imageFlipper.removeAllViews();
            for (String url : descImageUrl) {
                View view = LayoutInflater.from(activity).inflate(2131559750, holder.imageFlipper, false);
                ImageView imageView = view.findViewById(2131363587);
                ImageLoader.loadImageWithCrossFade(
                        activity,
                        url,
                        0,
                        imageView);
                holder.imageFlipper.addView(view);
            }
            // startColor and endColor are stored without "#". Color.parseColor throws
            // IllegalArgumentException if the result is not a valid color string.
            String startColor = "#" + target.get("startColor");
            String endColor = "#" + target.get("endColor");
            int[] colors = new int[]{Color.parseColor(startColor), Color.parseColor(endColor)};
            //创建渐变的背景颜色
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            holder.xsLayout.setBackground(drawable);
        } else if (item.target_type.equals("live_feed_rank")) {
            // The whole banner setup is inside one try block: any failure, such as a wrong type
            // under "banners", is logged and the section stays visible without new data.
            holder.liveFeedLayout.setVisibility(View.VISIBLE);
            try {
                // The "banners" entry must be a HotItemTargetLiveRankList.
                HotItemTargetLiveRankList bannersHot = (HotItemTargetLiveRankList) item.target.get("banners");

                final List<HotItemTargetLiveRankListBean> banners = bannersHot.banners;

                // Stores this holder's banner in the adapter so resumeBanner and pauseBanner can
                // drive it. When several such cards are bound, the last one wins.
                banner = holder.banner;
                holder.banner.setmAdapter(new XBanner.XBannerAdapter() {
                    @Override
                    public void loadBanner(XBanner banner, Object model, View view, int position) {

                        if (banners != null && banners.size() != 0 && position >=0 && position < banners.size()) {
                            final HotItemTargetLiveRankListBean bean = banners.get(position);

                            ImageView banner_logo_image = view.findViewById(2131364170);
                            CircleImageView first_avatar = view.findViewById(2131362574);
                            ImageView first_circle = view.findViewById(2131364030);
                            CircleImageView second_avatar = view.findViewById(2131362575);
                            ImageView second_circle = view.findViewById(2131364031);
                            CircleImageView third_avatar = view.findViewById(2131362576);
                            ImageView third_circle = view.findViewById(2131364032);

                            ImageLoader.loadImage(
                                    activity,
                                    bean.bg_image_url,
                                    0,
                                    banner_logo_image);

                            List<HotItemTargetLiveRankListBeanAnchor> anchors = bean.anchors;

                            // The three avatar slots are filled and wired only when there are at
                            // least three anchors. With fewer, none of the slots is touched.
                            if (anchors != null && anchors.size() >= 3) {

                                HotItemTargetLiveRankListBeanAnchor anchor = anchors.get(0);
                                ImageLoader.loadImage(
                                        activity,
                                        anchor.user.user_or_default_icon_url,
                                        0,
                                        first_avatar);
                                ImageLoader.loadImage(
                                        activity,
                                        anchor.user.circle_icon_url,
                                        0,
                                        first_circle);

                                // A final copy is needed because anchor is reassigned for the next
                                // slot, and the anonymous listener can capture only an effectively
                                // final local.
                                final HotItemTargetLiveRankListBeanAnchor finalAnchor1 = anchor;
                                first_circle.setOnClickListener(new View.OnClickListener() {
                                    @SensorsDataInstrumented
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            StatUtil.trackKeyValueEvent("banner_click",
                                                    new KeyValueEvent("position", "live_second"),
                                                    new KeyValueEvent("banner_id", bean.id),
                                                    new KeyValueEvent("anchor_id", finalAnchor1.user.userid));
                                            // A tap on a ring records banner_click and jumps
                                            // through that anchor's route. Any exception, such as
                                            // a null user, is logged instead of thrown.
                                            UnifyJumpHandler.INS.jump(activity, finalAnchor1.user.route, false);
                                        } catch (Exception e) {
                                            LogUtil.e(e);
                                        }
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });

                                anchor = anchors.get(1);
                                ImageLoader.loadImage(
                                        activity,
                                        anchor.user.user_or_default_icon_url,
                                        0,
                                        second_avatar);
                                ImageLoader.loadImage(
                                        activity,
                                        anchor.user.circle_icon_url,
                                        0,
                                        second_circle);

                                final HotItemTargetLiveRankListBeanAnchor finalAnchor2 = anchor;
                                second_circle.setOnClickListener(new View.OnClickListener() {
                                    @SensorsDataInstrumented
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            StatUtil.trackKeyValueEvent("banner_click",
                                                    new KeyValueEvent("position", "live_second"),
                                                    new KeyValueEvent("banner_id", bean.id),
                                                    new KeyValueEvent("anchor_id", finalAnchor2.user.userid));
                                            UnifyJumpHandler.INS.jump(activity, finalAnchor2.user.route, false);
                                        } catch (Exception e) {
                                            LogUtil.e(e);
                                        }
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });

                                anchor = anchors.get(2);
                                ImageLoader.loadImage(
                                        activity,
                                        anchor.user.user_or_default_icon_url,
                                        0,
                                        third_avatar);
                                ImageLoader.loadImage(
                                        activity,
                                        anchor.user.circle_icon_url,
                                        0,
                                        third_circle);

                                final HotItemTargetLiveRankListBeanAnchor finalAnchor3 = anchor;
                                third_circle.setOnClickListener(new View.OnClickListener() {
                                    @SensorsDataInstrumented
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            StatUtil.trackKeyValueEvent("banner_click",
                                                    new KeyValueEvent("position", "live_second"),
                                                    new KeyValueEvent("banner_id", bean.id),
                                                    new KeyValueEvent("anchor_id", finalAnchor3.user.userid));
                                            UnifyJumpHandler.INS.jump(activity, finalAnchor3.user.route, false);
                                        } catch (Exception e) {
                                            LogUtil.e(e);
                                        }
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                            }
                            // An exposure stat per page load, chosen by bean.kind, with the bean
                            // serialised as JSON. Kinds other than the three listed send nothing
                            // here.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("position", position + "");
                            map.put("item", "" + JsonUtil.toJson(bean));
                            if ("pk_rank".equals(bean.kind)) {
                                StatUtil.onEvent(53604010, map);
                            }
                            if ("hour_rank".equals(bean.kind)) {
                                StatUtil.onEvent(53604006, map);
                            }
                            if ("weekly_rank".equals(bean.kind)) {
                                StatUtil.onEvent(53604008, map);
                            }
                            // Example: the first load of page 0 leaves the flag true, so no
                            // banner_exp is sent. Once page 1 loads, the flag turns false and
                            // every later load of any page, including 0, is reported.
                            if(position==1){
                                firstBannerFlag = false;
                            }
                            if(!firstBannerFlag){
                                // The banner_exp shape depends on the anchor count: 3, 2 or 1
                                // anchors, each with a non-null user. Any other case, such as 0
                                // anchors, more than 3, or a null user, sends only the banner id
                                // and route.
                                if(bean.anchors!=null && bean.anchors.size()==3 && bean.anchors.get(0)!=null && bean.anchors.get(0).user!=null && bean.anchors.get(1)!=null && bean.anchors.get(1).user!=null && bean.anchors.get(2)!=null && bean.anchors.get(2).user!=null){
                                    StatUtil.trackKeyValueEvent("banner_exp",
                                            new KeyValueEvent("position", "live_second"),
                                            new KeyValueEvent("banner_id", bean.id),
                                            new KeyValueEvent("route", bean.route),
                                            new KeyValueEvent("anchor_id_1", bean.anchors.get(0).user.userid),
                                            new KeyValueEvent("anchor_id_2", bean.anchors.get(1).user.userid),
                                            new KeyValueEvent("anchor_id_3", bean.anchors.get(2).user.userid));
                                }else if(bean.anchors!=null && bean.anchors.size()==2 && bean.anchors.get(0)!=null && bean.anchors.get(0).user!=null && bean.anchors.get(1)!=null && bean.anchors.get(1).user!=null){
                                    StatUtil.trackKeyValueEvent("banner_exp",
                                            new KeyValueEvent("position", "live_second"),
                                            new KeyValueEvent("banner_id", bean.id),
                                            new KeyValueEvent("route", bean.route),
                                            new KeyValueEvent("anchor_id_1", bean.anchors.get(0).user.userid),
                                            new KeyValueEvent("anchor_id_2", bean.anchors.get(1).user.userid));
                                }else if(bean.anchors!=null && bean.anchors.size()==1 && bean.anchors.get(0)!=null && bean.anchors.get(0).user!=null){
                                    StatUtil.trackKeyValueEvent("banner_exp",
                                            new KeyValueEvent("position", "live_second"),
                                            new KeyValueEvent("banner_id", bean.id),
                                            new KeyValueEvent("route", bean.route),
                                            new KeyValueEvent("anchor_id_1", bean.anchors.get(0).user.userid));
                                }else{
                                    StatUtil.trackKeyValueEvent("banner_exp",
                                            new KeyValueEvent("position", "live_second"),
                                            new KeyValueEvent("banner_id", bean.id),
                                            new KeyValueEvent("route", bean.route));
                                }
                            }
                        }
                    }
                });

                holder.banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                    @Override
                    public void onItemClick(XBanner banner, Object model, View view, int position) {
                        // Same bounds check as loadBanner. The jump happens first, then the stat
                        // by kind, then a data-finder banner_click event.
                        if (banners != null && banners.size() != 0 && position >=0 && position < banners.size()) {
                            HotItemTargetLiveRankListBean bean = banners.get(position);
                            UnifyJumpHandler.INS.jump(activity, bean.route, false);
                            if ("pk_rank".equals(bean.kind)) {
                                StatUtil.onEvent(53604011);
                            }
                            if ("hour_rank".equals(bean.kind)) {
                                StatUtil.onEvent(53604007);
                            }
                            if ("weekly_rank".equals(bean.kind)) {
                                StatUtil.onEvent(53604009);
                            }
                            DataStatUtil.onDataFinderBannerEvent("banner_click", "live_second", bean.id, bean.route);
                        }
                    }
                });
                holder.banner.setPointPosition(2);
                // Supplies the page layout and the bean list to the banner; loadBanner then fills
                // each page from it.
                holder.banner.setData(2131560634, banners, null);
            } catch (Exception e) {
                LogUtil.e(e);
            }

        } else if (item.target_type.equals("other")) {
            holder.otherImage.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params =  holder.otherImage.getLayoutParams();
            // The plain image card uses the same ratio as the preview, for example width 474 → 571
            // px.
            params.height = (int)(videoWidth * 1.2048193F);
            holder.otherImage.setLayoutParams(params);
            ImageLoader.loadImageWithCrossFade(
                    activity,
                    (String)target.get("desc_image_url"),
                    0,
                    holder.otherImage);
        }
    }

    /**
     * Video views started by playVideo. onPrepared, onViewDetachedFromWindow and pauseBanner
     * remove entries; releaseVideos only stops them.
     */
    public List<IjkVideoView> ijkVideoViewList = new ArrayList<>();

    /**
     * Synchronized on the adapter. A preview starts only while hasVideoPlaying is false. The error
     * and prepared listeners are attached on every call, even when nothing was started.
     */
    public final synchronized void playVideo(HotViewHolder holder, final String rtmp, HotItem item, int logoImageHeight) {
        // 当前没有播放中的视频时，开始播放
        if(!hasVideoPlaying){
            if(ijkVideoViewList!=null){
                // Recorded before starting, so onPrepared and detach can later find and stop this
                // view.
                ijkVideoViewList.add(holder.videoView);
            }
            ViewGroup.LayoutParams params =  holder.videoView.getLayoutParams();
            // Example: videoWidth 474 gives a 474 × 571 px video view.
            params.height = (int)(videoWidth * 1.2048193F);
            params.width = videoWidth;
            holder.videoView.setLayoutParams(params);
            holder.videoView.setVideoUri(activity, Uri.parse(rtmp));
            // Previews are muted.
            holder.videoView.setMute(true);
            int realWidth = 0;//默认宽，像素
            int realHeight = 0;//默认高，像素
            try {
                // The stream's own size comes from route.data.live_param. A missing key is logged
                // and both values stay 0.
                realWidth = item.route.getJSONObject("data").getJSONObject("live_param").getInt("videoWidth");
                realHeight = item.route.getJSONObject("data").getJSONObject("live_param").getInt("videoHeight");
            }catch (JSONException je){
                LogUtil.e(je);
            }
            // The size is applied only when both dimensions are non-zero; otherwise the view keeps
            // its default sizing.
            if(realWidth != 0 && realHeight !=0){
                holder.videoView.setVideoSize(realWidth, realHeight);
            }

            LogUtil.d(TAG, "holder.ijkVideoView.start()11");
            currentRtmp = rtmp;
            holder.videoView.start();
            // Set after start, which closes the gate until detach, onStationHotData or another
            // reset clears it.
            hasVideoPlaying = true;
        }
        holder.videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // On a player error the video view is hidden so the cover stays visible. Returning
                // false reports the error as not handled.
                holder.videoView.setVisibility(View.GONE);

                return false;
            }
        });
        holder.videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                LogUtil.d(TAG, "holder.ijkVideoView.start()22, holder.ijkVideoView.isPlaying() = " + holder.videoView.isPlaying() + "， holder.ijkVideoView = " + holder.videoView + "， rtmp = " + rtmp + "， rtmp0 = " + currentRtmp + "， holder.ijkVideoView.getTag() = " + holder.videoView.getTag());
                // When more than one view is recorded, every view other than this one is stopped,
                // released, hidden and removed. The loop runs backwards so that removing entries
                // does not shift the indices still to be visited.
                if (ijkVideoViewList != null && ijkVideoViewList.size() > 1) {
                    for (int i = ijkVideoViewList.size() - 1; i >= 0; i--) {
                        IjkVideoView videoView = ijkVideoViewList.get(i);
                        if (videoView != holder.videoView && videoView != null) {
                            videoView.stopPlayback();
                            videoView.release();
                            videoView.setVisibility(View.GONE);
                            ijkVideoViewList.remove(videoView);
                        }
                    }
                }
                // This view is shown only if its tag equals the URL started last and it is the
                // only recorded view left. Otherwise it stays hidden so a stale stream does not
                // cover the image.
                if (currentRtmp.equals(holder.videoView.getTag()) && holder.videoView.getTag() != "" && ijkVideoViewList != null && ijkVideoViewList.size() == 1) {
                    holder.videoView.setVisibility(View.VISIBLE);
                } else {
                    holder.videoView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 销毁视频资源
     */
    public void releaseVideos() {
        // Stops and releases every recorded view but leaves the list and hasVideoPlaying as they
        // are.
        LogUtil.d(TAG, "onDestroy111");
        if(ijkVideoViewList == null || ijkVideoViewList.size() ==0){
            return;
        }
        for(IjkVideoView videoView: ijkVideoViewList){
            if(videoView!=null) {
                videoView.stopPlayback();
                videoView.release();
            }
        }
    }

    public void onStationHotData(StationHot data) {
        LogUtil.d(TAG, "onGetStationHotData");
        // Clearing the flag lets the next bound stream card start a new preview.
        hasVideoPlaying = false;

        // Trace ids are updated only when both are non-empty; otherwise the previous values are
        // kept.
        if (ValidationUtils.isStringNotEmpty(data.dm_scene_id) && ValidationUtils.isStringNotEmpty(data.dm_trace_id)) {
            if (itemIds == null) {
                itemIds = new ArrayList<>();
            }
            // Created once. Its item_id points at itemIds, so later changes to that list show
            // through dmRequestBody.
            if (dmRequestBody == null) {
                dmRequestBody = new DmRequestBody();
                dmRequestBody.item_id = itemIds;
            }
            dmRequestBody.scene_id = data.dm_scene_id;
            dmRequestBody.trace_id = data.dm_trace_id;
        }
    }

    @Override
    public void onItemClick(View view,HotItem hot) {
        RichTextHelper.disableViewTemporarily(view);
        String  transId = "",traceId="",itemId="";
        // The trace fields are written into the item's own route.data, so they persist on the item
        // and travel with the jump below. Without dmRequestBody the report receives empty strings.
        if(dmRequestBody!=null && hot.route != null && hot.route.optJSONObject("data")!=null){
            JSONObject data = hot.route.optJSONObject("data");
            try {
                traceId = dmRequestBody.trace_id;
                transId = dmRequestBody.scene_id;
                itemId = hot.dm_item_id;

                data.put("dm_trace_id", traceId);
                data.put("dm_scene_id", dmRequestBody.scene_id);
                data.put("dm_item_id", hot.dm_item_id);
            } catch (JSONException je) {
                LogUtil.e(je);
            }
        }
        if (hot.route != null) {
            // The route report is sent before the jump, and the category stats follow it.
            reportItemRoute(hot.route,transId,traceId,itemId);
            UnifyJumpHandler.INS.jump(activity, hot.route, false);

            HashMap<String, String> map = new HashMap<>();
            map.put("route", hot.route.toString());
            // Each category label has its own event. The "直播" label sends a live-feed click only
            // in MainActivity and only when the list has data and the item has a user.
            switch (category) {
                case "热门":
                    StatUtil.onEvent(204, map);
                    break;
                case "同城":
                    StatUtil.onEvent(206, map);
                    break;
                case "直播":

                    if(activity instanceof MainActivity){
                        if(recyclerView!=null){
                            List oData = recyclerView.getData();
                            if(oData!=null && oData.size()!=0){
                                try {
                                    User user = (User)hot.target.get("user");
                                    if(user != null){
                                        StatUtil.trackKeyValueEvent("feed_live_item_click", new KeyValueEvent("anchor_id",""+user.getUserId()), new KeyValueEvent("page_type", "live_feed"));
                                    }
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }
                            }
                        }
                    }
                    break;
            }
            // Sent for hourly rank cards whatever the category is.
            if ("hour_live_rank".equals(hot.target_type)) {
                StatUtil.onEvent(53513006);
            }

            // Page-tag click events reuse the same route map.
            if(!TextUtils.isEmpty(pageTag)){
                switch (pageTag){
                    case "live_new":
                        StatUtil.onEvent(53604013, map);
                        break;
                    case "live_pk":
                        StatUtil.onEvent(53604016, map);
                        break;
                }
            }

        }
    }

    @Override
    public HotViewHolder createHolder(View view, boolean init) {
        // Passes the init flag through, so holders built without init have no views looked up.
        return new HotViewHolder(view, init);
    }

    /**
     * Restarts only the most recently bound banner.
     */
    public void resumeBanner() {
        if (banner != null) {
            banner.startAutoPlay();
        }
    }


    public void pauseBanner() {
        // Besides pausing the banner, this stops and releases every recorded preview.
        LogUtil.d(TAG, "onStop111, ijkVideoViewList.size() = " + ijkVideoViewList.size());
        if (banner != null) {
            banner.stopAutoPlay();
        }
        if(ijkVideoViewList ==null || ijkVideoViewList.size() ==0){
            return;
        }
        // The loop runs backwards for the same reason as in onPrepared: removal must not skip
        // entries.
        for (int i = ijkVideoViewList.size() - 1; i >= 0; i--) {
            IjkVideoView videoView = ijkVideoViewList.get(i);
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.release();
                videoView.setVisibility(View.GONE);
                ijkVideoViewList.remove(videoView);
            }
        }
    }
    /**
     * Sends the event id with the position as a string, for example position 3 → {"position":"3"}.
     */
    public final void reportPosition(int eventId, int position){
        Map<String, String> map = new HashMap<>();
        map.put("position",position+"");
        StatUtil.onEvent(eventId, map);
    }

    /**
     * route must be non-null, because toString is called on it. Callers pass empty strings when no
     * trace data exists.
     */
    public final void reportItemRoute(JSONObject route,String scene_id,String trace_id,String item_id ){
        Map<String, String> map = new HashMap<>();
        map.put("route", route.toString());
        map.put("sceneId",scene_id);
        map.put("traceId",trace_id);
        map.put("itemId",item_id);
        StatUtil.onEvent(51605001, map);
    }

    public HotItemAdapter(Activity activity, XBaseView recyclerView, AdapterListener listener, String category, String sourceTag) {
        this.category = category;
        this.sourceTag = sourceTag;
        this.activity = activity;
        this.listener = listener;
        this.recyclerView = recyclerView;
        // Width comes from ScreenUtils here instead of MyApplication's rect; the rest of the
        // sizing is the same as in the four-argument constructor.
        videoWidth = ScreenUtils.getScreenWidth() / 2 - AppUtil.dp2px(22);
        videoHeight = (int)(videoWidth * 1.2048193F);
        itemHeight = videoHeight + AppUtil.dp2px(46);

        // spanListener is a field initializer, so it is already set when this constructor body
        // runs. Without this call, rank cards would not span both columns.
        this.recyclerView.setLayoutManagerSpanSizeListener(spanListener);
    }
}
