/*
 * Shows one topic post: an image pager with a page counter, title, text, author avatar and badges,
 * topic and tip links, time, location, weekly-rank label and view count. Every constructor runs
 * initView, which inflates the layout, caches the child views and wires the fixed click handlers
 * while leaving the view INVISIBLE. bindContent then stores the bean, refreshes the pager, fills
 * the sections and makes the view visible. The adapter, page listener and later click handlers all
 * read the stored content field, so they rely on bindContent having run. Like and share taps go to
 * a host-set TopicShareListener.
 */
package cn.galvivo.modules.topic.view;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.galvivo.evvivo.ui.ColorvBlurImageView;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.ui.activity.PhotoMultiPreviewActivity;
import cn.galvivo.modules.main.ui.activity.TopicRankingActivity;
import cn.galvivo.modules.topic.activity.TopicDetailActivity;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.modules.topic.bean.TopicContentBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.AITips;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.ui.view.likebutton.LikeTextButton;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.CollectionUtils;

import com.airbnb.lottie.LottieAnimationView;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Date;

import app.util2.ImageLoader;

/**
 * 单条话题内容显示
 */
public class TopicContentView extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /** 相册 */
    public RelativeLayout photoContainer;
    public ViewPager photoPager;
    /**
     * The adapter reads its pages straight from the content field, so it shows nothing until
     * bindContent stores a bean.
     */
    public PhotoPagerAdapter photoAdapter;
    public TextView photoCountText;

    /** 标题 */
    public TextView titleText;

    public TextView descText;

    public VipPendantHeaderView authorPendant;
    /** 作者 */
    public TextView authorName;
    public ImageView vipImage, stampImage;

    /** 发表时间 */
    public TextView timeText;

    public LinearLayout container;

    /** 点赞与分享 */
    public LinearLayout likeLayout;
    public LinearLayout shareQuanLayout, shareWxLayout;
    public LottieAnimationView animationView;

    public LikeTextButton likeButton; //点赞按钮

    /** 话题 */
    public LinearLayout topicLayout;
    public TextView topicNameText;
    public LinearLayout aiTipsLayout;
    public ImageView aiTipsIcon;

    /** 地址 */
    public LinearLayout locationLayout;
    public TextView locationText;
    public TextView viewCountText; //阅读量
    public TextView rankText; // 话题排名

    /**
     * The context passed at construction; it is used to load images, launch screens and check the
     * host activity in trackEvent.
     */
    public Context context;

    /**
     * The like and share handlers check this callback at tap time. While it is null they do
     * nothing but the analytics call, and they do not show the login redirect either.
     */
    public void setShareCallback( TopicShareListener shareCallback ) {
        this.shareCallback = shareCallback;
    }

    /**
     * These static accessors let the anonymous listeners and the inner adapter read this view's
     * fields.
     */
    public static TopicShareListener getShareCallback( TopicContentView view ) {
        return view.shareCallback;
    }

    public static Context contextOf( TopicContentView view ) {
        return view.context;
    }

    public static LottieAnimationView getAnimationView( TopicContentView view ) {
        return view.animationView;
    }

    /**
     * Forwards an analytics event code only when this view is hosted by a TopicDetailActivity that
     * is neither finishing nor destroyed. With any other context the call does nothing.
     */
    public void trackEvent( int defaultEvent ) {
        Context context = this.context;
        if (context instanceof TopicDetailActivity) {
            TopicDetailActivity activity = (TopicDetailActivity) context;
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.sendEvent(defaultEvent);
            }
        }
    }

    public static TopicContentBean getContent( TopicContentView view ) {
        return view.content;
    }

    /**
     * Host callbacks for the like button and the two share buttons; the handlers invoke them only
     * for logged-in users.
     */
    public interface TopicShareListener {

        void shareQuan();

        void shareWx();

        void like();
    }


    public Typeface font;

    /**
     * Runs once per instance from each constructor. The view starts INVISIBLE so that an unbound
     * view shows nothing. The method then inflates the layout into this view, caches each child
     * and wires the handlers that do not depend on the bound content.
     */
    public final void initView( Context context ) {
        setVisibility(INVISIBLE);
        this.context = context;
        font = ResourcesCompat.getFont(context, 2131296256);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(2131560875, this, true);

        titleText = view.findViewById(R.id.tv_title);
        descText = view.findViewById(R.id.tv_desc);
        photoPager = view.findViewById(R.id.view_pager);

        photoContainer = view.findViewById(R.id.photo_container);
        photoCountText = view.findViewById(R.id.count);
        // The adapter is attached before any content exists; getCount returns 0 while content is
        // null, so the pager stays empty until the first bind.
        photoAdapter = new PhotoPagerAdapter();
        photoPager.setAdapter(photoAdapter);
        // This view receives page changes so that it can keep the counter text in step with the
        // pager.
        photoPager.addOnPageChangeListener(this);
        animationView = view.findViewById(R.id.lottie_more_video);
        authorPendant = view.findViewById(R.id.author_pendant);
        authorPendant.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick( View view ) {
                /**
                 * 点击头像统计
                 */
                trackEvent(51604003);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        stampImage = view.findViewById(R.id.stamp_image);

        authorName = view.findViewById(R.id.author_name);
        // Fake bold draws the title bold at the paint level, whatever typeface the text view uses.
        titleText.getPaint().setFakeBoldText(true);
        timeText = view.findViewById(R.id.time);

        container = view.findViewById(R.id.container);

        likeLayout = view.findViewById(R.id.ll_like);
        shareQuanLayout = view.findViewById(R.id.ll_share_quan);
        shareWxLayout = view.findViewById(R.id.ll_share_wx);
        likeButton = view.findViewById(R.id.like_button);
        vipImage = view.findViewById(R.id.vip_image);

        /** 话题 */
        topicLayout = view.findViewById(R.id.topic_layout);
        // The topic row uses this class's own onClick, which switches on the view id.
        topicLayout.setOnClickListener(this);
        topicNameText = view.findViewById(R.id.tv_topic_name);
        aiTipsLayout = view.findViewById(R.id.ll_ai_tips);
        aiTipsIcon = view.findViewById(R.id.iv_ai_tips_icon);

        /** 点赞 */
        likeLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick( View view ) {
                // Without a callback the tap is ignored. With a callback, a guest is sent to the
                // register-and-login screen instead of liking.
                if (getShareCallback(TopicContentView.this) != null) {
                    if (ServerHandler.isLoggedIn()) {
                        getShareCallback(TopicContentView.this).like();
                    } else {
                        RegisterAndLoginActivity.showActivity(context, true, false);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        /** 微信圈分享 */
        shareQuanLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick( View view ) {
                if (getShareCallback(TopicContentView.this) != null) {
                    // A guest is sent to the WeChat login screen with the tag "share" instead of
                    // sharing. The WeChat share button below follows the same rule.
                    if (ServerHandler.isLoggedIn()) {
                        getShareCallback(TopicContentView.this).shareQuan();
                    } else {
                        DefaultWechatLoginActivity.showActivity(context, "share", false);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        /** 微信分享 */
        shareWxLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick( View view ) {
                if (getShareCallback(TopicContentView.this) != null) {
                    if (ServerHandler.isLoggedIn()) {
                        getShareCallback(TopicContentView.this).shareWx();
                    } else {
                        DefaultWechatLoginActivity.showActivity(context, "share", false);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        /** 地址 */
        locationLayout = view.findViewById(R.id.location_layout);
        locationText = view.findViewById(R.id.tv_location);

        viewCountText = view.findViewById(R.id.view_count);
        rankText = view.findViewById(R.id.text_top);
    }

    /** 话题点击 */
    @Override
    @SensorsDataInstrumented
    public void onClick( View view ) {

        // Only the topic row is routed through this method; any other id falls straight through to
        // the analytics call.
        switch (view.getId()) {

            case R.id.topic_layout:
                // Before the first bind content is null, so the tap only records analytics.
                if (content != null) {
                    UnifyJumpHandler.INS.jump(context, content.topic_route, false);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * Pager adapter backed by the photos of the bound content. Each page is an image view tagged
     * with its index, so a tap can open the preview at that photo.
     */
    public class PhotoPagerAdapter extends PagerAdapter implements View.OnClickListener {
        @Override
        public Object instantiateItem( ViewGroup container, int position ) {
            // The page is inflated against the container so that it gets layout params, but it is
            // not attached; it is added explicitly below, as PagerAdapter expects.
            View view = LayoutInflater.from(contextOf(TopicContentView.this)).inflate(2131559523, container, false);
            ColorvBlurImageView cImageView = view.findViewById(R.id.image_view);
            // onClick reads this tag back as the start index for the preview.
            cImageView.setTag(position);
            cImageView.setOnClickListener(this);
            String thumb_img_url =
                getContent(TopicContentView.this).photos.get(position).thumb_img_url;

            // Uses the thumbnail URL, or the full image URL when the thumbnail is null or empty.
            cImageView.setImageURI(
                TextUtils.isEmpty(thumb_img_url) ?
                    getContent(TopicContentView.this).photos.get(position).img_url :
                    thumb_img_url);


            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object view ) {

            // Removes the same view that instantiateItem added and returned for this position.
            container.removeView((View) view);
        }

        @Override
        public int getCount() {

            // Returns 0 when no content is bound or its photo list is empty, and otherwise the
            // photo count; for example, 3 photos give 3 pages.
            return getContent(TopicContentView.this) == null ? 0 : ValidationUtils.isCollectionNotEmpty(getContent(TopicContentView.this).photos) ? getContent(TopicContentView.this).photos.size() : 0;
        }

        @Override
        public boolean isViewFromObject( View view, Object o ) {

            // A page is matched by identity with the view that instantiateItem returned.
            return view == o;
        }

        @Override
        public int getItemPosition( Object object ) {
            // POSITION_NONE makes ViewPager drop and recreate every page on notifyDataSetChanged,
            // so rebinding with different photos rebuilds all pages.
            return POSITION_NONE;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick( View view ) {
            trackEvent(51604005);
            // Builds two lists, of full-size URLs and of download URLs, in photo order, so the
            // tapped index points to the same photo in both.
            ArrayList<String> imgUrlList = new ArrayList<>();
            ArrayList<String> downloadUrlList = new ArrayList<>();
            for (int i = 0; i < getContent(TopicContentView.this).photos.size(); i++) {
                imgUrlList.add(getContent(TopicContentView.this).photos.get(i).img_url);
                downloadUrlList.add(getContent(TopicContentView.this).photos.get(i).download_img_url);
            }

            // These empty strings are what the preview receives when the content has no tips.
            String tipiconUrl = "";
            String tipiconTitle = "";

            if (getContent(TopicContentView.this) != null && getContent(TopicContentView.this).ai_tips != null) {
                tipiconUrl = getContent(TopicContentView.this).ai_tips.tip_icon_url;
                tipiconTitle = getContent(TopicContentView.this).ai_tips.title;
            }

            // Opens the multi-photo preview at the tapped photo, whose index comes from the tag
            // set in instantiateItem.
            PhotoMultiPreviewActivity.showActivity(
                contextOf(TopicContentView.this),
                tipiconUrl,
                tipiconTitle,
                imgUrlList,
                downloadUrlList,
                false,
                false,
                (int) view.getTag(),
                false);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * The bean from the last bindContent call, shared by the adapter, the page listener and the
     * click handlers; it is null until the first bind.
     */
    public TopicContentBean content;

    public TopicShareListener shareCallback;

    /**
     * Binds one item and makes the view visible. content must be non-null. A null or empty photos
     * list hides the album and empties the pager.
     */
    public void bindContent( final TopicContentBean content, boolean relativeTime ) {
        if (ValidationUtils.isCollectionEmpty(content.photos)) {
            // In both branches content is stored before notifyDataSetChanged, because the adapter
            // takes its count and photos from this field.
            this.content = content;
            photoAdapter.notifyDataSetChanged();
            // With no photos the album is hidden, and notify still runs so that pages from an
            // earlier bind are removed.
            photoContainer.setVisibility(GONE);
        } else {
            ViewGroup.LayoutParams params = photoPager.getLayoutParams();
            // The pager is sized to the full screen width with a 3:4 width-to-height ratio; for
            // example, a 1080-pixel width gives a height of 1080*4/3 = 1440.
            params.width = AppUtil.getScreenWidth(context);
            params.height = params.width * 4 / 3;
            photoPager.setLayoutParams(params);
            this.content = content;
            photoAdapter.notifyDataSetChanged();
            // The counter shows page 1 of N on bind, for example 1/4 for four photos;
            // onPageSelected keeps it in step after that.
            photoCountText.setText("1/" + content.photos.size());
            photoContainer.setVisibility(VISIBLE);
        }
        // Only at this point does the view leave the INVISIBLE state set in initView.
        setVisibility(VISIBLE);
        String title = content.title;
        LogUtil.log("TopicContentView", "title " + title);
        // A missing or empty title collapses the title view with GONE rather than leaving a blank
        // row; the text below follows the same rule.
        if (ValidationUtils.isStringNotEmpty(title)) {
            titleText.setVisibility(VISIBLE);
            titleText.setText(title);
        } else {
            titleText.setVisibility(GONE);
        }

        String desc = content.text;
        LogUtil.log("TopicContentView", "text " + desc);
        if (ValidationUtils.isStringNotEmpty(desc)) {
            descText.setVisibility(VISIBLE);
            descText.setText(desc);
        } else {
            descText.setVisibility(GONE);
        }

        TopicContentBean.TopicContentUser publisher = content.publisher;
        TopicBaseBean topic = content.topic;

        // With no publisher, the author views keep whatever the layout or the previous bind left
        // in them.
        if (publisher != null) {
            // The avatar and its pendant frame refresh from the publisher's URLs, and the VIP
            // badge level comes from publisher.vip.
            authorPendant.refreshUserUrl(publisher.icon_url, publisher.pendant_url);
            authorName.setText(publisher.name);

            /** 等级标签 */
            AppUtil.setVipLevel(vipImage, publisher.vip);

            // The stamp is shown and loaded with a cross-fade only when a stamp URL is present.
            if (ValidationUtils.isStringNotEmpty(publisher.stamp_url)) {
                stampImage.setVisibility(VISIBLE);
                ImageLoader.loadImageWithCrossFade(context, publisher.stamp_url, 0, stampImage);
            } else {
                stampImage.setVisibility(GONE);
            }
        }

        // The topic row and the tips row follow the topic: both are shown or both are hidden.
        if (topic != null) {
            topicLayout.setVisibility(VISIBLE);
            aiTipsLayout.setVisibility(VISIBLE);
            topicNameText.setText(topic.name);
        } else {
            aiTipsLayout.setVisibility(GONE);
            topicLayout.setVisibility(GONE);
        }

        AITips tips = content.ai_tips;

        // A tip icon URL forces the topic row visible even when topic is null; aiTipsLayout keeps
        // the visibility set above.
        if (tips != null && ValidationUtils.isStringNotEmpty(tips.icon_url)) {
            topicLayout.setVisibility(VISIBLE);

            aiTipsIcon.setVisibility(VISIBLE);

            ImageLoader.loadImageSimple(context, content.ai_tips.icon_url, aiTipsIcon);

            // The handler reads content.ai_tips through the final parameter at tap time and jumps
            // to the tip's route.
            aiTipsIcon.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick( View view ) {

                    UnifyJumpHandler.INS.jump(contextOf(TopicContentView.this), content.ai_tips.route, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        } else {
            aiTipsIcon.setVisibility(GONE);
        }

        /**
         * 发表时间设置
         */
        if (relativeTime) {
            // In relative mode created_at is parsed and formatted by the ormlite helper; otherwise
            // the raw string is shown unchanged.
            Date date = DateUtils.parseDateTime(content.created_at);
            timeText.setText(OrmliteUtils.getMySringTime(date));
        } else {
            timeText.setText(content.created_at);
        }

        /**
         * 地理位置
         */
        TopicContentBean.Location location = content.location;
        // The location row shows only for a location with a non-empty full name, and a tap on it
        // jumps to content.location_route.
        if (location != null) {
            if (TextUtils.isEmpty(location.full_name)) {
                locationLayout.setVisibility(GONE);
            } else {
                locationLayout.setVisibility(VISIBLE);
                locationLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick( View v ) {
                        UnifyJumpHandler.INS.jump(contextOf(TopicContentView.this), content.location_route, false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                locationText.setText(location.full_name);
            }
        } else {
            locationLayout.setVisibility(GONE);
        }

        // Only the value 1 shows the weekly-rank label, and any other value hides it; a tap on the
        // label opens the ranking screen.
        if (content.is_week_rank_content == 1) { // 周榜排名标签
            rankText.setVisibility(VISIBLE);
            rankText.setText(2131886752);
            rankText.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick( View v ) {
                    Intent intent = new Intent(contextOf(TopicContentView.this), TopicRankingActivity.class);
                    contextOf(TopicContentView.this).startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            rankText.setVisibility(GONE);
        }

        // The view count fills the single format argument of a string resource.
        String viewCount = getResources().getString(2131888556, content.view_count); //显示阅读量
        viewCountText.setText(viewCount);
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

    }

    @Override
    public void onPageSelected( int i ) {
        /**
         * 更新页码
         */
        photoCountText.setText((i + 1) + "/" + content.photos.size());
    }

    @Override
    public void onPageScrollStateChanged( int i ) {

    }

    /**
     * Passes the pair to the like button only when both drawables are non-null; otherwise the call
     * does nothing.
     */
    public void mergeDrawables( Drawable headDrawable, Drawable footDrawable ) {
        if (headDrawable != null && footDrawable != null) {
            likeButton.setDrawables(headDrawable, footDrawable);
        }
    }

    /**
     * Every constructor ends in initView, so the child fields are set however the view is created.
     */
    public TopicContentView( Context context ) {
        super(context);
        initView(context);
    }

    public TopicContentView( Context context, @Nullable AttributeSet attrs ) {
        super(context, attrs);
        initView(context);
    }

    public TopicContentView( Context context, @Nullable AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Skipped while the animation is already running. Each playback replaces the listener of the
     * one before.
     */
    public void playAnimation() {
        // Does nothing when the layout has no animation view.
        if (animationView != null) {
            if (!animationView.isAnimating()) {
                animationView.removeAllAnimatorListeners();
                // The animation view is visible only while playing: it turns visible on start and
                // GONE on end or cancel, and a repeat changes nothing.
                animationView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart( Animator animation ) {
                        getAnimationView(TopicContentView.this).setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd( Animator animation ) {
                        getAnimationView(TopicContentView.this).setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel( Animator animation ) {
                        getAnimationView(TopicContentView.this).setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat( Animator animation ) {
                    }
                });
                animationView.playAnimation();
            }
        }
    }
}
