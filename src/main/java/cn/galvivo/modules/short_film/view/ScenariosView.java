/*
 * Shows one scenario card, with a blurred cover, a duration label and corner icons bound from the
 * layout in the constructor. setData fills the cover, the duration and the type icon from a
 * LocalScenariosJSONBean and hides the badge. Callers who want a badge or other icons must
 * therefore set them through the public setters after setData.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;

import app.util2.ImageLoader;

public class ScenariosView extends FrameLayout {
    public ImageView coverView;
    public ImageView topLeftIcon;
    public ImageView secondaryIcon;
    public TextView durationText;
    public ImageView bottomRightIcon;
    public ImageView centerIcon;
    public TextView topRightText;
    public ImageView badgeView;

    /**
     * The last bean passed to setData; null until the first call.
     */
    public LocalScenariosJSONBean data;

    public ScenariosView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScenariosView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_scenarios, this);

        coverView = rootView.findViewById(R.id.iv_cover);
        topLeftIcon = rootView.findViewById(R.id.tv_logo);
        secondaryIcon = rootView.findViewById(R.id.iv_secondary_logo);
        durationText = rootView.findViewById(R.id.tv_scenarios_time);
        bottomRightIcon = rootView.findViewById(R.id.iv_scenarios_logo);
        centerIcon = rootView.findViewById(R.id.iv_center_logo);
        topRightText = rootView.findViewById(R.id.tv_num);
        badgeView = rootView.findViewById(R.id.iv_badge);
    }

    /**
     * These setters only change the image; setData leaves topLeftIcon and centerIcon as they were.
     */
    public void setTopLeftIcon(int res) {
        topLeftIcon.setImageResource(res);
    }

    public void setBottomRightIcon(int res) {
        bottomRightIcon.setImageResource(res);
    }

    public void setCenterIcon(int res) {
        centerIcon.setImageResource(res);
    }

    /**
     * Call after setData, which hides the badge again on every bind.
     */
    public void showBadge() {
        badgeView.setVisibility(VISIBLE);
    }

    public void setTopRightTv(String res) {
        topRightText.setText(res);
    }

    /**
     * Returns -1 when no type icon applies, including null type, and setData clears the current
     * icon then.
     */
    public final int getTypeIconRes(String type) {
        if (type == null) {
            return -1;
        }
        switch (type) {
            case "photo":
                return R.drawable.icon_short_photo;
            default:
                return -1;
        }
    }

    public void setData(LocalScenariosJSONBean data) {
        this.data = data;

        // set resource
        ImageLoader.loadImageWithBlurTransform(getContext(), data.vista_path, R.mipmap.bg_fragment_image, 4, coverView);
        durationText.setText(data.duration);

        // A type with no icon clears bottomRightIcon, so a recycled view shows no stale icon.
        int typeIcon = getTypeIconRes(data.type);
        if (typeIcon != -1) {
            bottomRightIcon.setImageResource(typeIcon);
        } else {
            bottomRightIcon.setImageDrawable(null);
        }

        // hide badge
        badgeView.setVisibility(View.GONE);
    }
}
