/*
 * Shows a user avatar with a VIP level badge and opens a profile screen when the avatar is tapped.
 * The three setHeadInfo methods all lead into setHeadInfoFull. That method parses the user id,
 * attaches the click handler, loads the avatar or a default image, and sets the badge. onClick
 * then picks a screen based on isToUserInfo and on whether the id belongs to the logged-in user.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvivo.modules.main.ui.activity.UserInfoActivity;
import cn.galvivo.modules.main.ui.activity.UserInfoEditActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.UserDetailActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import callback.FragmentState;

/**
 * 用户头像显示view
 * @see HeaderIconClickListener
 * @see HeaderIconPreClickListener
 */
public class LiveHeadIconView extends RelativeLayout implements View.OnClickListener {
    public Context context;
    public ImageView avatarView;
    public ImageView vipIconView;
    public Integer userId;
    /**
     * Once true, it stays true through later setHeadInfoFull calls, because each one ORs in its
     * own flag. Only setIsToUserInfo can turn it off.
     */
    public boolean isToUserInfo;

    public LiveHeadIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }
    public LiveHeadIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(2131560273, this, true);
        this.vipIconView = root.findViewById(2131370821);
        this.avatarView = root.findViewById(2131363442);
    }

    public void setHeadInfo(String userId, String imageUrl, int vipLevel) {
        this.setHeadInfoWithFlag(userId, imageUrl, vipLevel, false);
    }

    public void setHeadInfoWithFlag(String userId, String imageUrl, int vipLevel, boolean isToUserInfo) {

        this.setHeadInfoFull(userId, imageUrl, vipLevel, isToUserInfo, null);
    }


    public void setHeadInfoFull(String uid, String avatarUrl, int vipLevel, boolean isToUserInfo, FragmentState state) {
        this.isToUserInfo = this.isToUserInfo || isToUserInfo;
        // An empty or non-numeric uid sets userId to 0, so abc gives 0, and onClick ignores an id
        // of 0.
        try {
            if (ValidationUtils.isStringNotEmpty(uid)) {
                this.userId = Integer.valueOf(uid);
            } else {
                this.userId = 0;
            }
        } catch (Exception e) {
            this.userId = 0;
        }

        // The listener is attached for any non-empty uid, including one that parsed to 0. It is
        // not removed here when a later uid is empty.
        if (ValidationUtils.isStringNotEmpty(uid)) {
            avatarView.setOnClickListener(this);
        }

        if (ValidationUtils.isStringEmpty(avatarUrl)) {
            this.avatarView.setImageResource(2131689541);
        } else {

            // If the hosting activity is destroyed or finishing, the method returns before loading
            // the image and before setting the VIP badge.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            ImageLoader.loadImageLegacy(context, avatarUrl, 0, avatarView);
        }

        AppUtil.setVipLevel(vipIconView, vipLevel);
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // isToUserInfo is set by setIsToUserInfo, or when true is passed to setHeadInfoFull.
        if (v == avatarView && userId != null && userId != 0) {
            // When true, the logged-in user's own id opens the edit screen and any other id opens
            // the profile screen, each with the id as the user_id extra. When false, the id goes
            // to UserDetailActivity instead.
            if (isToUserInfo) {
                Intent intent;
                if (ServerHandler.isLoggedIn() && userId.equals(ServerHandler.getCurrentUserId())) {
                    intent = new Intent(context, UserInfoEditActivity.class);
                } else {
                    intent = new Intent(context, UserInfoActivity.class);
                }

                intent.putExtra("user_id", userId);
                // NEW_TASK lets the start succeed even when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }else{
                UserDetailActivity.Companion.start(context, this.userId);
            }


        }

        // Runs for every click, including clicks that open nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
    public interface HeaderIconClickListener{

    }
    public interface HeaderIconPreClickListener{

    }
    public void setOnHeaderIconClick(HeaderIconClickListener listener){}

    public void setOnHeaderIconPreClick(final HeaderIconPreClickListener listener){}

    public void setVipSize(int value) {

        // The cast requires the badge's parent to be a RelativeLayout. Width and height both get
        // the same dp value, so the badge stays square.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) this.vipIconView.getLayoutParams();

        layoutParams.width = AppUtil.dp2px((float) value);

        layoutParams.height = AppUtil.dp2px((float) value);

        this.vipIconView.setLayoutParams(layoutParams);

    }

    public void setIsToUserInfo(boolean isToUserInfo){
        this.isToUserInfo=isToUserInfo;
    }
}
