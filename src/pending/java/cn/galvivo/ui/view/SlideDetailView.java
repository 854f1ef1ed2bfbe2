/*
 * Abstract base for a slide detail layout: it inflates a shared layout, looks up the header, video
 * box and footer controls into fields that subclasses can use, and then calls bindContent so a
 * subclass fills them. Clicks on the footer controls all go to onClick, which forwards each one to
 * a DetailListener method only when a listener is set and reports itself clickable.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ui.fragment.NameMedalView;

public abstract class SlideDetailView<T extends Slide> extends LinearLayout implements View.OnClickListener {

    /**
     * Saved in initViews so subclasses have it inside bindContent.
     */
    protected Context context;

    protected View headerView;
    protected VideoBoxView2 videoBox;

    protected View footerView;
    protected NameMedalView nameMedalView;
    protected TextView titleView;
    protected View likeContainer;
    protected ImageView badgeIcon;
    protected ImageView likeButton;
    protected TextView likeCountView;
    protected ImageView shareIcon;
    protected View moreContainer;

    protected ImageView commentButton;
    protected ImageView followButton;
    protected ImageView favoriteButton;
    protected TextView descriptionView;
    protected TextView favoriteCountView;
    protected TextView commentCountView;
    private ImageView shareButton;
    private View moreView;

    protected ImageView avatarView;
    /**
     * Null until setDetailListener is called; while it is null every click is dropped.
     */
    protected DetailListener detailListener;

    /**
     * Both constructors run initViews, so every instance has its views looked up and wired before
     * the constructor returns.
     */
    public SlideDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SlideDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Can be set or replaced at any time; onClick reads the field at click time, so the newest
     * listener gets later clicks.
     */
    public void setDetailListener(DetailListener detailListener) {
        this.detailListener = detailListener;
    }

    private void initViews(Context context) {
        this.context = context;
        // Attaches the inflated layout to this view, so the lookups below search it directly.
        LayoutInflater.from(context).inflate(R.layout.slide_detail_view, this, true);

        headerView = this.findViewById(R.id.toolbar_detail);
        videoBox = (VideoBoxView2) findViewById(R.id.videoBox);

        footerView = this.findViewById(R.id.slide_footer_container);
        avatarView = (ImageView) this.findViewById(R.id.icon);
        // Eight views get this as click listener: avatar, like, more container, more button,
        // share, favorite, follow and comment; likeContainer, shareIcon and badgeIcon get none.
        avatarView.setOnClickListener(this);

        nameMedalView = (NameMedalView) this.findViewById(R.id.name_medal);
        titleView = (TextView) this.findViewById(R.id.slide_title);
        likeContainer = this.findViewById(R.id.likeContainer);
        likeButton = (ImageView) this.findViewById(R.id.likeButton);
        likeButton.setOnClickListener(this);
        likeCountView = (TextView) this.findViewById(R.id.likeCount);
        shareIcon = (ImageView) this.findViewById(R.id.shareIcon);
        badgeIcon = (ImageView) this.findViewById(R.id.badgeIcon);
        moreContainer = this.findViewById(R.id.moreContainer);
        moreContainer.setOnClickListener(this);
        moreView = this.findViewById(R.id.more_button);
        moreView.setOnClickListener(this);
        shareButton = (ImageView) this.findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);
        favoriteButton = (ImageView) this.findViewById(R.id.favoriteButton);
        favoriteButton.setOnClickListener(this);
        favoriteCountView = (TextView) this.findViewById(R.id.favoriteStatic);
        followButton = (ImageView) this.findViewById(R.id.followButton);
        followButton.setOnClickListener(this);
        commentCountView = (TextView) this.findViewById(R.id.commentStatic);
        commentButton = (ImageView) this.findViewById(R.id.commentButton);
        commentButton.setOnClickListener(this);
        descriptionView = (TextView) this.findViewById(R.id.slide_description);

        // bindContent runs from the superclass constructor, before a subclass's field initializers
        // and constructor body, so it can rely only on the views found above and on context.
        bindContent();
    }

    protected abstract void bindContent();

    @Override
    public void onClick(View v) {
        // isClickable is asked on every click, so the listener can block all callbacks at once.
        if (detailListener == null || !detailListener.isClickable()) {
            return;
        }

        // The more view calls onMoreClick and the share button calls onShareClick. Clicks on
        // moreContainer call onExtraClick.
        if (v == moreView) {
            detailListener.onMoreClick();
        } else if (v == shareButton) {
            detailListener.onShareClick();
        } else if (v == commentButton) {
            detailListener.onCommentClick();
        } else if (v == favoriteButton) {
            detailListener.onFavoriteClick();
        } else if (v == followButton) {
            detailListener.onFollowClick();
        } else if (v == avatarView) {
            detailListener.onAvatarClick();
        } else if (v == likeButton) {
            detailListener.onLikeClick();
        } else if (v == moreContainer) {
            detailListener.onExtraClick();
        }
    }

    protected abstract int getFirstPageHeight();

    /**
     * Receives the forwarded clicks; isClickable gates all eight callbacks.
     */
    public interface DetailListener {
        boolean isClickable();

        void onAvatarClick();

        void onLikeClick();

        void onCommentClick();

        void onShareClick();

        void onMoreClick();

        void onFollowClick();

        void onFavoriteClick();

        void onExtraClick();
    }
}
