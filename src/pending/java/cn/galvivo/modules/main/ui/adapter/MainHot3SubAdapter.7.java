package cn.galvivo.modules.main.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import cn.galvivo.R;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.im.ui.views.CircleImageView;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.ui.views.OldFriendFuntionView;
import cn.galvivo.modules.main.ui.views.QuanPlayer;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.view.viewpager.AutoScrollViewPager;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose nested ViewHolder classes cache the views of each feed item layout;
 * the holders are inner classes, so each one keeps a reference to its adapter instance.
 */
public class MainHot3SubAdapter extends RecyclerView.Adapter{
    /**
     * Public mutable flags with no reads in this class; each defaults as declared, true for the
     * auto-play and guide flags and false for banner scrolling.
     */
    public boolean autoPlayEnabled2 = true;
    public boolean guideShown = true;
    public boolean bannerAutoScrolling = false;
    public boolean autoPlayEnabled3 = true;
    /**
     * 媒体帖子Holder
     */
    public class MediaHolder extends RecyclerView.ViewHolder {
        public LinearLayout contentLayout;

        public LinearLayout frameLayout;

        public LinearLayout likeLayout;

        public LinearLayout shareLayout;

        public LinearLayout tagLayout;

        public RelativeLayout photoLayout;

        public RelativeLayout videoLayout;

        public RoundRectImageView cardImage;
        public ImageView indicator1, indicator2, indicator3;
        public ImageView imageLeft, imageRight;

        public RoundRectImageView  bottomCardImage;

        public LinearLayout footerLayout;

        public LottieAnimationView animationView;

        public CircleImageView adAvatar;

        public TextView bottomCardTitle;

        public RelativeLayout adLayout, bottomCardLayout, cardLayout, indicatorLayout2;
        public TextView commentCount;
        public TextView cardSubtitle, cardDesc, cardTitle, extraText;
        public TextView footerName, footerText, footerTime;
        public TextView title, description, moreText;
        public TextView likeCount, shareCount, tagText;
        public TextView topicText;
        public TextView name;
        public ImageView avatar;
        public ImageView coverImage;
        public ImageView footerIcon;
        public ImageView levelIcon;
        public ImageView videoThumb;
        /**
         * Created once per holder at field initialization, so every view registered below shares
         * this one listener instance for the holder's whole lifetime.
         */
        public ClickListener clickHandler = new ClickListener();
        public FrameLayout flTopic;

        public QuanPlayer player;

        public TextView time;
        public TextView viewCount;
        public VipPendantHeaderView vipPendant;

    public ImageView playIcon;

        public RelativeLayout thumbLayout;
        public RoundRectImageView thumbImage;
        public TextView thumbTitle, thumbSubtitle, thumbDesc, thumbTime;

        public MediaHolder(View convertView) {
            super(convertView);
            contentLayout = convertView.findViewById(R.id.content_layout);
            coverImage = convertView.findViewById(R.id.cover_image);
            tagLayout = convertView.findViewById(R.id.tag_layout);
            avatar = convertView.findViewById(R.id.avatar);

            // Every findViewById result that receives a listener must exist in the inflated
            // layout; a missing id returns null and the setOnClickListener call throws during
            // holder construction.
            vipPendant = convertView.findViewById(R.id.vip_pendant);
            vipPendant.setOnClickListener(clickHandler);
            name = convertView.findViewById(R.id.name);
            name.setOnClickListener(clickHandler);
            levelIcon = convertView.findViewById(R.id.media_level_icon);
            time = convertView.findViewById(R.id.tv_time);
            footerIcon = convertView.findViewById(R.id.footer_icon);
            title = convertView.findViewById(R.id.title);
            title.setOnClickListener(clickHandler);
            description = convertView.findViewById(R.id.media_description);
            viewCount = convertView.findViewById(R.id.view_count);
            videoLayout = convertView.findViewById(R.id.video_layout);
            videoThumb = convertView.findViewById(R.id.video_thumb);

            // Looked up by the live_video_view id and cast to QuanPlayer, so the layout's view
            // with that id must be a QuanPlayer or the assignment fails with ClassCastException.
            player = convertView.findViewById(R.id.live_video_view);
            animationView = convertView.findViewById(R.id.animation_view);
            likeCount = convertView.findViewById(R.id.media_like_count);
            likeLayout = convertView.findViewById(R.id.media_like_layout);
            commentCount = convertView.findViewById(R.id.media_comment_count);
            shareCount = convertView.findViewById(R.id.share_count);
            shareLayout = convertView.findViewById(R.id.share_layout);
            // Both the count text and its enclosing layout get the same listener, so a tap on
            // either reaches clickHandler.
            likeCount.setOnClickListener(clickHandler);
            likeLayout.setOnClickListener(clickHandler);
            shareCount.setOnClickListener(clickHandler);
            shareLayout.setOnClickListener(clickHandler);
            footerText = convertView.findViewById(R.id.media_footer_text);
            moreText = convertView.findViewById(R.id.tv_more_icon);
            moreText.setOnClickListener(clickHandler);
            imageLeft = convertView.findViewById(R.id.image_left);
            imageRight = convertView.findViewById(R.id.image_right);

            frameLayout = convertView.findViewById(R.id.frame_layout);
            photoLayout = convertView.findViewById(R.id.media_photo_layout);
            tagText = convertView.findViewById(R.id.tag_text);

            footerLayout = convertView.findViewById(R.id.footer_layout);
            footerTime = convertView.findViewById(R.id.footer_time);
            footerName = convertView.findViewById(R.id.footer_name);

            cardLayout = convertView.findViewById(R.id.card_layout);
            // Only the views given clickHandler here respond to taps through it; the other fields
            // are read-only references for binding.
            cardLayout.setOnClickListener(clickHandler);
            cardImage = convertView.findViewById(R.id.card_image);
            cardTitle = convertView.findViewById(R.id.card_title);
            cardSubtitle = convertView.findViewById(R.id.card_subtitle);
            cardDesc = convertView.findViewById(R.id.card_desc);
            indicator1 = convertView.findViewById(R.id.indicator_1);
            indicator2 = convertView.findViewById(R.id.indicator_2);
            indicator3 = convertView.findViewById(R.id.indicator_3);
            // This indicator container is a separate field from indicator1..3; the trailing 2
            // keeps it apart from the indicatorLayout field of OldFriendBannerHolder.
            indicatorLayout2 = convertView.findViewById(R.id.indicator_layout);

            topicText = convertView.findViewById(R.id.topic_text);
            flTopic = convertView.findViewById(R.id.fl_topic);

            topicText.setOnClickListener(clickHandler);
            extraText = convertView.findViewById(R.id.extra_text);

            adLayout = convertView.findViewById(R.id.rl_advertiser);
            adLayout.setOnClickListener(clickHandler);
            adAvatar = convertView.findViewById(R.id.advertiser_avatar);
            bottomCardLayout = convertView.findViewById(R.id.bottom_card_layout);

            bottomCardImage = convertView.findViewById(R.id.bottom_card_image);
            bottomCardTitle = convertView.findViewById(R.id.bottom_card_title);

            thumbLayout = convertView.findViewById(R.id.thumb_layout);
            thumbImage = convertView.findViewById(R.id.thumb_image);
            thumbTitle = convertView.findViewById(R.id.thumb_title);
            thumbSubtitle = convertView.findViewById(R.id.thumb_subtitle);
            thumbDesc = convertView.findViewById(R.id.thumb_desc);
            thumbTime = convertView.findViewById(R.id.thumb_time);

            playIcon = convertView.findViewById(R.id.play_icon);
        }

    }

    /**
     * 双图帖子Holder
     */
    public class DoublePhotoHolder extends RecyclerView.ViewHolder {
        public ImageView photoLeft, photoRight;
        public CardView cardLeft;
        public CardView cardRight;

        public DoublePhotoHolder(View convertView) {
            super(convertView);
            photoLeft = convertView.findViewById(R.id.photo_left);
            photoRight = convertView.findViewById(R.id.photo_right);
            cardLeft = convertView.findViewById(R.id.card_left);
            cardRight = convertView.findViewById(R.id.card_right);
        }
    }

    /**
     * 带标题的横向列表Holder
     */
    public class HorizontalListHolder2 extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView titleText;
        public LinearLayout container;

        public HorizontalListHolder2(View convertView) {
            super(convertView);
            container = convertView.findViewById(R.id.container);
            recyclerView = convertView.findViewById(R.id.recycler_view);
            titleText = convertView.findViewById(R.id.title_text);
        }

    }

    /**
     * banner Holder
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        public ViewPager viewPager;
        public LinearLayout dotsLayout;

        public BannerHolder(View convertView) {
            super(convertView);
            // This id comes from com.meishu.sdk.R rather than the app's R, so the banner layout
            // must contain a view carrying that library's view_pager id or viewPager stays null.
            viewPager = convertView.findViewById(com.meishu.sdk.R.id.view_pager);
            dotsLayout = convertView.findViewById(R.id.dots_layout);
        }
    }
    public class OldFriendBannerHolder extends RecyclerView.ViewHolder {
        public AutoScrollViewPager autoViewPager;
        public LinearLayout indicatorLayout;
        public OldFriendFuntionView oldFriendFunctionView;
        /**
         * All three lookups are plain assignments without listeners, so a missing id leaves the
         * field null rather than failing here.
         */
        public OldFriendBannerHolder(View convertView) {
            super(convertView);
            autoViewPager = convertView.findViewById(R.id.auto_view_pager);
            indicatorLayout = convertView.findViewById(R.id.ll_indicator);
            oldFriendFunctionView = convertView.findViewById(R.id.old_friend_function_view);
        }
    }

    /**
     * 单图帖子Holder
     */
    public class TopicOnePhotoHolder extends TopicBaseHolder {
        public ImageView photo;
        public CardView photoCard;

        /**
         * super runs initViews first, so clickHandler is already assigned when photo registers it
         * below.
         */
        public TopicOnePhotoHolder(View convertView) {
            super(convertView);
            photo = convertView.findViewById(R.id.photo);
            // Reuses the listener created in the base holder, so photo taps go to the same handler
            // as the header and footer views.
            photo.setOnClickListener(clickHandler);
            photoCard = convertView.findViewById(R.id.photo_card);
        }
    }

    /**
     * 帖子基础Holder
     */
    public class TopicBaseHolder extends RecyclerView.ViewHolder {
        public ImageView avatar, levelIcon, footerIcon;
        public TextView shareText, nameText, hotText, contentText, timeText, footerText, titleText;
        public TextView likeText, commentText;
        public RelativeLayout footerContainer;
        public TextView dateText;
        public TextView viewCountText;

        public RelativeLayout photoLayout;
        public LottieAnimationView animationView;
        public LinearLayout footerLayout, likeLayout;
        public LinearLayout tagLayout;
        /**
         * Unlike MediaHolder, the listener is assigned inside initViews instead of at the
         * declaration, which makes it available to subclass constructors after super returns.
         */
        public ClickListener clickHandler;
        public VipPendantHeaderView vipPendant;
        public CircleImageView headerAvatar;
        public RelativeLayout userLayout;

        /**
         * Starts empty on every holder; initViews replaces it with a new list each time it runs.
         */
        public List<MainHot3Bean.ItemsBean.TargetBean.PhotosBean> photos;

        public TopicBaseHolder(View convertView) {
            super(convertView);
            initViews(convertView);
        }

        /**
         * Final so subclasses cannot override a method that runs from the base constructor, before
         * subclass fields are initialized.
         */
        public final void initViews(View convertView) {
            // Must come before any setOnClickListener call below, otherwise those views would
            // register a null listener.
            clickHandler = new ClickListener();
            userLayout = convertView.findViewById(R.id.user_layout);
            userLayout.setOnClickListener(clickHandler);
            tagLayout = convertView.findViewById(R.id.tag_layout);
            avatar = convertView.findViewById(R.id.avatar);
            vipPendant = convertView.findViewById(R.id.vip_pendant);
            vipPendant.setOnClickListener(clickHandler);
            nameText = convertView.findViewById(R.id.name);
            nameText.setOnClickListener(clickHandler);
            levelIcon = convertView.findViewById(R.id.level_icon);
            titleText = convertView.findViewById(R.id.title);
            titleText.setOnClickListener(clickHandler);
            contentText = convertView.findViewById(R.id.description);
            likeText = convertView.findViewById(R.id.like_count);
            likeLayout = convertView.findViewById(R.id.like_layout);
            commentText = convertView.findViewById(R.id.comment_count);
            shareText = convertView.findViewById(R.id.share_count);
            // The tv_more_icon view is stored as timeText, while MediaHolder stores the same id as
            // moreText; the field names here do not follow the ids.
            timeText = convertView.findViewById(R.id.tv_more_icon);
            timeText.setOnClickListener(clickHandler);
            photoLayout = convertView.findViewById(R.id.photo_layout);
            animationView = convertView.findViewById(R.id.animation_view);

            photos = new ArrayList<>();
            likeText.setOnClickListener(clickHandler);
            likeLayout.setOnClickListener(clickHandler);
            commentText.setOnClickListener(clickHandler);
            shareText.setOnClickListener(clickHandler);

            // The footer ids map crosswise to fields: footer_name goes to hotText, footer_time to
            // viewCountText, footer_text to dateText and tv_time to footerText, so binding code
            // must use these fields, not the ids, to pick a view.
            hotText = convertView.findViewById(R.id.footer_name);
            viewCountText = convertView.findViewById(R.id.footer_time);
            dateText = convertView.findViewById(R.id.footer_text);
            footerText = convertView.findViewById(R.id.tv_time);
            footerIcon = convertView.findViewById(R.id.footer_icon);
            footerLayout = convertView.findViewById(R.id.footer_layout);
            // The rl_advertiser layout serves as this holder's footer container and is clickable,
            // matching adLayout in MediaHolder.
            footerContainer = convertView.findViewById(R.id.rl_advertiser);
            footerContainer.setOnClickListener(clickHandler);
            headerAvatar = convertView.findViewById(R.id.advertiser_avatar);
        }
    }

}
