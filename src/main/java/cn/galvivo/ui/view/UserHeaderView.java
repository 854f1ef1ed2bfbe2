/*
 * Shows a user's name and follower, following and like counts in an inflated layout and reports
 * taps on them to a listener. The views exist only after initViews, and taps are wired only by
 * initEvents. setUserHeaderListener and setUser both reach into the embedded MineHeaderView, so
 * initViews must run before any of them. onClick matches the tapped view by identity to pick the
 * callback.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.modules.main.ui.views.MineHeaderView;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.CountFormatter;

/**
 * The head of the "me" screen: the user's background, name and followers / followings / likes
 * counts, each tappable; with no user it asks to sign in. It holds MineHeaderView
 * (bound to the same user and listener), whose name opens one's own page.
 */
public class UserHeaderView extends LinearLayout implements View.OnClickListener {

    /** What the screen does when a part of the head is tapped. */
    public interface UserHeaderListener {
        void onFollowersClicked();

        void onFollowingClicked();

        void onLikesClicked();

        void onUserInfoClicked();

        void onBackgroundClicked();
    }

    /**
     * Every view field stays null until initViews runs; initEvents, setUserHeaderListener or
     * setUser called earlier would throw a NullPointerException.
     */
    private View backgroundView;
    private TextView nameView;
    private TextView followersView;
    private TextView followingsView;
    private TextView likesView;
    private UserHeaderListener listener;
    private MineHeaderView mineHeader;

    public UserHeaderView(Context context) {
        this(context, null);
    }

    public UserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_user_header, this, true);
        backgroundView = findViewById(R.id.user_header_background);
        nameView = (TextView) findViewById(R.id.user_header_name);
        followersView = (TextView) findViewById(R.id.user_header_followers);
        followingsView = (TextView) findViewById(R.id.user_header_followings);
        likesView = (TextView) findViewById(R.id.user_header_likes);
        mineHeader = (MineHeaderView) findViewById(R.id.user_header_mine);
    }

    /**
     * Makes this view the click handler of the five parts; onClick still ignores taps until a
     * listener is set.
     */
    public void initEvents() {
        backgroundView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        followersView.setOnClickListener(this);
        followingsView.setOnClickListener(this);
        likesView.setOnClickListener(this);
    }

    public void setUserHeaderListener(UserHeaderListener listener) {
        this.listener = listener;
        // MineHeaderView gets the same listener, so both heads report to one screen.
        mineHeader.setUserHeaderListener(listener);
    }

    /** Shows the user's name and counts; null shows the sign-in prompt and no counts. */
    public void setUser(User user) {
        Context context = getContext();
        // Bound even for a null user, so MineHeaderView shows the signed-out state as well.
        mineHeader.bindUser(user);
        if (user == null) {
            nameView.setText(context.getString(R.string.main_mine_login));
            // A signed-out head fills the same format strings as a signed-in one, with "0" in
            // place of each count.
            followersView.setText(context.getString(R.string.main_mine_followers, "0"));
            followingsView.setText(context.getString(R.string.main_mine_followings, "0"));
            likesView.setText(context.getString(R.string.main_mine_likes, "0"));
        } else {
            nameView.setText(user.getName());
            // the background the user picked (ChangeBackGroundActivity), else the layout's colour
            ImageLoader.loadBackground(context, ImageLoader.toImageUrl(user.getLogoPath()), R.color.main_accent, backgroundView);
            // CountFormatter turns each raw count into its display text before it fills the format
            // string.
            followersView.setText(context.getString(R.string.main_mine_followers, CountFormatter.format(user.getFollowersCount())));
            followingsView.setText(context.getString(R.string.main_mine_followings, CountFormatter.format(user.getFollowingsCount())));
            likesView.setText(context.getString(R.string.main_mine_likes, CountFormatter.format(user.getLikeCount())));
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps are dropped, though the views stay clickable.
        if (listener == null) {
            return;
        }
        // Views are compared by reference, so only the five views wired in initEvents reach a
        // branch, and any other view does nothing.
        if (v == followersView) {
            listener.onFollowersClicked();
        } else if (v == followingsView) {
            listener.onFollowingClicked();
        } else if (v == likesView) {
            listener.onLikesClicked();
        } else if (v == nameView) {
            listener.onUserInfoClicked();
        } else if (v == backgroundView) {
            listener.onBackgroundClicked();
        }
    }
}
