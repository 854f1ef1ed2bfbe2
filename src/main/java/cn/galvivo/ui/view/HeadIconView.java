package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util2.ImageLoader;

import cn.galvivo.R;

/**
 * A user's round avatar with a VIP badge at its lower right corner (shown for a VIP level above 0).
 * The children are made here, so a layout only places the view itself.
 */
public class HeadIconView extends RelativeLayout {

    public ImageView avatarView;
    public ImageView vipIconView;
    public int userId;
    public int vip;

    public HeadIconView(Context context) {
        this(context, null);
    }

    public HeadIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setImageResource(R.drawable.head_icon_default);
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int badgeSize = Math.round(14 * getResources().getDisplayMetrics().density);
        vipIconView = new ImageView(context);
        vipIconView.setImageResource(R.drawable.head_icon_vip);
        vipIconView.setVisibility(View.GONE);
        LayoutParams badgeParams = new LayoutParams(badgeSize, badgeSize);
        badgeParams.addRule(ALIGN_PARENT_RIGHT);
        badgeParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(vipIconView, badgeParams);
    }

    /**
     * Shows the user's avatar cut to a circle (a relative icon path is completed with the image
     * host); an empty url shows the default avatar. vip above 0 shows the badge.
     */
    public void setUserIcon(int userId, String iconUrl, int vip) {
        this.userId = userId;
        this.vip = vip;
        if (ImageLoader.isEmptyUrl(iconUrl)) {
            avatarView.setImageResource(R.drawable.head_icon_default);
        } else {
            ImageLoader.loadTransformedImageFromPath(getContext(), iconUrl, R.drawable.head_icon_default, avatarView);
        }
        vipIconView.setVisibility(vip > 0 ? View.VISIBLE : View.GONE);
    }

    /** The same binding from boxed values, as the user models hold them (no vip counts as 0). */
    public void bindUser(Integer userId, String iconUrl, Integer vip) {
        setUserIcon(userId == null ? 0 : userId, iconUrl, vip == null ? 0 : vip);
    }

    /** r7 post7: PostMemberFragment's (and r7 friends7: ContactsFriendsAdapter's) name for bindUser. */
    public void setHeadIcon(Integer userId, String iconUrl, Integer vip) {
        bindUser(userId, iconUrl, vip);
    }

    /** The help wall's names for bindUser: the user id as text (HelpListActivity), or as a number (HelpDetailActivity). */
    public void setUser(String userId, String iconUrl, int vip) {
        setUserIcon(userId == null || userId.isEmpty() ? 0 : Integer.parseInt(userId), iconUrl, vip);
    }

    public void setUserInfo(int userId, String iconUrl, Integer vip) {
        bindUser(userId, iconUrl, vip);
    }

    /** What a tap on the avatar tells the list holding it (e.g. the group page's member row counts the tap). */
    public interface OnHeaderIconClickListener {
        void onClick();
    }

    public void setOnHeaderIconClick(final OnHeaderIconClickListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onClick());
    }

    /** A tap on the avatar follows this jump route (the group member list's rows); null: no jump. */
    public void setRoute(final java.util.Map<?, ?> route) {
        setOnClickListener(route == null ? null : v -> cn.galvivo.ui.handler.UnifyJumpHandler.INS.jump(getContext(), route, false));
    }

    /** The VIP badge's size in dp (the group work rows use 13). */
    public void setVipSize(int sizeDp) {
        int size = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        vipIconView.getLayoutParams().width = size;
        vipIconView.getLayoutParams().height = size;
        vipIconView.requestLayout();
    }
}
