/*
 * Shows a round-cornered avatar under a pendant frame, inflated from the v536 layout. Both
 * constructors run initView to cache the two image views. refreshUserUrl logs the avatar url, then
 * loads both images, resolving relative addresses through AppConfig and using local drawables when
 * a url is empty. Unlike the rectangle variant, it does not change any margins.
 */
package cn.galvivo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import app.config.AppConfig;
import app.util2.ImageLoader;

/**
 * 展示头像及挂件框的自定义View
 */
public class VipPendantHeaderViewV536 extends RelativeLayout {
    public Context context;
    /**
     * Cast from the layout's userAvatar view, so that view must be a RoundRectImageView.
     */
    public RoundRectImageView avatarView;
    public ImageView pendantView;

    public VipPendantHeaderViewV536(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public VipPendantHeaderViewV536(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public final void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_top_pendant_dd_v536, this,
                true);
        avatarView = (RoundRectImageView) view.findViewById(R.id.userAvatar);
        pendantView = (ImageView) view.findViewById(R.id.pendant_view);
    }

    public void refreshUserUrl(String url, String vipUrl) {
        // Logs under the same tag that the rectangle header view uses.
        LogUtil.log("VipPendantHeaderView","refreshuserUrl=" +url);
        if (ValidationUtils.isStringNotEmpty(url)) {
            String header_url;
            // Addresses not starting with http are resolved as relative. Addresses starting with
            // http or https are used as they are.
            if (!url.startsWith("http")) {
                header_url = AppConfig.resolveUrl(url);
            } else {
                header_url = url;
            }
            // The avatar is loaded without a placeholder, while the pendant below uses a
            // cross-fade.
            ImageLoader.loadImageNoPlaceholder(context, header_url, 0, avatarView);
        } else {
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
        } else {
            pendantView.setImageResource(R.drawable.ic_pendant_default);
        }
    }



}
