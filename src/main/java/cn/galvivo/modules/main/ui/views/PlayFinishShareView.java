/*
 * A row of four share icons and a reply button for the end of playback. This view is the click
 * listener for all of them and forwards taps to the ShareCallback set through
 * setPlayFinishShareViewCallBack. A share tap first needs a logged-in session; without one, the
 * login screen opens and the callback is not called. A reply tap goes straight to the callback
 * with no login check. Until a callback is set, every tap is ignored.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.R;
import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.net.ServerHandler;

/**
 * 播放结束后的分享和回复组件
 */
public class PlayFinishShareView extends RelativeLayout implements View.OnClickListener {
    public Context context;
    public ImageView shareFriendIcon;
    public ImageView shareMomentsIcon;
    public ImageView shareQqIcon;
    public ImageView shareQzoneIcon;
    public TextView replyView;
    public ShareCallback callback;

    public interface ShareCallback {
        void onReplyClick();

        /**
         * actionId is the fixed code that onClick picks for the tapped icon: 1, 2, 6 or 7.
         */
        void onShareClick(int actionId);
    }

    public PlayFinishShareView(Context context) {
        super(context);
        initView(context);
    }

    public PlayFinishShareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayFinishShareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_play_share, this, true);
        shareFriendIcon = (ImageView) findViewById(R.id.share_friend_icon);
        shareFriendIcon.setOnClickListener(this);
        shareMomentsIcon = (ImageView) findViewById(R.id.share_moments_icon);
        shareMomentsIcon.setOnClickListener(this);
        shareQqIcon = (ImageView) findViewById(R.id.share_qq_icon);
        shareQqIcon.setOnClickListener(this);
        shareQzoneIcon = (ImageView) findViewById(R.id.share_qzone_icon);
        shareQzoneIcon.setOnClickListener(this);
        replyView = (TextView) findViewById(R.id.reply_view);
        replyView.setOnClickListener(this);
        // The listener makes the container clickable, so it consumes taps on its empty space. Its
        // id matches no case in onClick, so those taps do nothing.
        findViewById(R.id.play_share_container).setOnClickListener(this);
    }

    public void setPlayFinishShareViewCallBack(ShareCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // This check comes before the login test, so with no callback a share tap does not open
        // the login screen either.
        if (callback == null)
            return;
        switch (v.getId()) {
            // The codes are fixed per icon: share_friend_icon 1, share_moments_icon 2,
            // share_qq_icon 6, share_qzone_icon 7.
            case R.id.share_friend_icon:
                if (checkLoginForShare())
                    callback.onShareClick(1);
                break;
            case R.id.share_moments_icon:
                if (checkLoginForShare())
                    callback.onShareClick(2);
                break;
            case R.id.share_qq_icon:
                if (checkLoginForShare())
                    callback.onShareClick(6);
                break;
            case R.id.share_qzone_icon:
                if (checkLoginForShare())
                    callback.onShareClick(7);
                break;
            case R.id.reply_view:
                // Reply needs no login check.
                callback.onReplyClick();
                break;
        }
    }

    public final boolean checkLoginForShare() {
        // Returns true when logged in. Otherwise it opens the login screen with "share" and false,
        // then returns false so the caller skips the share.
        if (ServerHandler.isLoggedIn()) {
            return true;
        } else {
            DefaultWechatLoginActivity.showActivity(context, "share", false);
            return false;
        }
    }
}
