package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.util2.ImageLoader;

/**
 * A user's avatar (HeadIconView) with the user's pendant, the frame picture drawn over it.
 */
public class HeadIconWithPendantView extends HeadIconView {

    public ImageView pendantView;

    public HeadIconWithPendantView(Context context) {
        this(context, null);
    }

    public HeadIconWithPendantView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        pendantView = new ImageView(context);
        pendantView.setVisibility(View.GONE);
        addView(pendantView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The user's avatar and, when there is one, the pendant over it. */
    public void setIconAndPendant(int userId, String iconUrl, String pendantPath) {
        setUserIcon(userId, iconUrl, 0);
        if (ImageLoader.isEmptyUrl(pendantPath)) {
            pendantView.setVisibility(View.GONE);
        } else {
            pendantView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(getContext(), pendantPath, 0, pendantView);
        }
    }

    /** The names the newer chat's rows use for setIconAndPendant. */
    public void setHeadIcon(int userId, String iconUrl, String pendantPath) {
        setIconAndPendant(userId, iconUrl, pendantPath);
    }

    public void setAvatar(int userId, String iconUrl, String pendantPath) {
        setIconAndPendant(userId, iconUrl, pendantPath);
    }

    /** The name the live room's chat rows (app.chat2.MessageAdapter) use for setIconAndPendant. */
    public void bindIcon(int userId, String iconUrl, String pendantPath) {
        setIconAndPendant(userId, iconUrl, pendantPath);
    }

    /** Draws the avatar again after its size changed (the chat rows resize it). */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** The user's avatar and pendant (the visitor rows). */
    public void bindUser(int userId, String iconUrl, String pendantPath) {
        setIconAndPendant(userId, iconUrl, pendantPath);
    }

    /** The user's avatar, vip badge and pendant, from boxed values as the user models hold them. */
    public void bindUser(Integer userId, String iconUrl, String pendantPath, Integer vip) {
        setIconAndPendant(userId == null ? 0 : userId, iconUrl, pendantPath);
        vipIconView.setVisibility(vip != null && vip > 0 ? View.VISIBLE : View.GONE);
    }

    /** Told first when a tap on a shown user's avatar leads to the user's info (the mine header's sheet). */
    public interface OnHeaderIconPreClickListener {
        void onPreClick();
    }

    public boolean isToUserInfo;
    public OnHeaderIconPreClickListener preClickListener;
    public OnHeaderIconClickListener clickListener;

    public void setIsToUserInfo(boolean isToUserInfo) {
        this.isToUserInfo = isToUserInfo;
    }

    public void setOnHeaderIconPreClick(OnHeaderIconPreClickListener listener) {
        this.preClickListener = listener;
        updateClick();
    }

    @Override
    public void setOnHeaderIconClick(OnHeaderIconClickListener listener) {
        this.clickListener = listener;
        updateClick();
    }

    private void updateClick() {
        setOnClickListener(v -> {
            if (isToUserInfo && userId != 0 && preClickListener != null) {
                preClickListener.onPreClick();
            }
            if (clickListener != null) {
                clickListener.onClick();
            }
        });
    }
}
