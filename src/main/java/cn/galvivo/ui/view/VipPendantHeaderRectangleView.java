/*
 * Shows a user avatar under a decorative pendant frame, using a rectangular layout. Both
 * constructors run initView, which inflates the layout into this view and caches the two image
 * views. refreshUserUrl loads each image from either a full or a relative address. In this variant
 * it also adjusts the avatar margins depending on whether a pendant is present.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils;
import app.config.AppConfig;
import app.util2.ImageLoader;

/**
 * 展示头像及挂件框的自定义View（矩形头像）
 */
public class VipPendantHeaderRectangleView extends RelativeLayout {
    /**
     * Kept for the ImageLoader calls in refreshUserUrl.
     */
    public Context context;
    public ImageView avatarView,pendantView;

    public VipPendantHeaderRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public VipPendantHeaderRectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public final void initView(Context context) {
        this.context = context;
        // With attachToRoot set to true, the layout's children are added to this RelativeLayout,
        // so the lookups below search inside this view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_top_pendant_dd_rect, this,
                true);
        avatarView = (ImageView) view.findViewById(R.id.userAvatar);
        pendantView = (ImageView) view.findViewById(R.id.pendant_view);
    }

    public void refreshUserUrl(String url, String vipUrl) {
        LogUtil.log("VipPendantHeaderView","refreshuserUrl=" +url);
        // The cast requires the avatar's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams userAvatarLayoutParams= (LinearLayout.LayoutParams) avatarView.getLayoutParams();
        if (ValidationUtils.isStringNotEmpty(url)) {
            String header_url;
            // An address that does not start with http is treated as relative and resolved through
            // AppConfig. Addresses starting with http, including https, are used unchanged.
            if (!url.startsWith("http")) {
                header_url = AppConfig.resolveUrl(url);
            } else {
                header_url = url;
            }
            ImageLoader.loadImageWithCrossFade(context, header_url, 0, avatarView);
        } else {
            // When the url fails the emptiness check, the default avatar drawable is shown
            // instead.
            avatarView.setImageResource(R.drawable.ic_default_male);
        }

        if (ValidationUtils.isStringNotEmpty(vipUrl)) {
            String vip_url;
            if (!vipUrl.startsWith("http")) {
                vip_url = AppConfig.resolveUrl(vipUrl);
            } else {
                vip_url = vipUrl;
            }
            ImageLoader.loadImageWithCrossFade(context, vip_url, 0, pendantView);
            // When a pendant is loaded, all three of the avatar's margins are cleared.
            userAvatarLayoutParams.leftMargin=0;
            userAvatarLayoutParams.rightMargin=0;
            userAvatarLayoutParams.topMargin=0;
        } else {
            pendantView.setImageResource(R.drawable.ic_pendant_default);
            //无挂件时给头像留出外边距
            userAvatarLayoutParams.leftMargin= DensityUtils.dp2px(3.0F);
            // Uses the same 3dp for the right and top margins as for the left one.
            userAvatarLayoutParams.rightMargin=DensityUtils.dp2px(3.0F);
            userAvatarLayoutParams.topMargin=DensityUtils.dp2px(3.0F);
        }
        // Setting the params again applies the changed margins and triggers a new layout pass.
        avatarView.setLayoutParams(userAvatarLayoutParams);
    }



}
