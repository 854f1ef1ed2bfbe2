/*
 * Horizontal layout that renders one coloured bullet comment. It inflates its row layout into
 * itself once; refreshUI then fills the name, avatar, pendant and message text from a
 * ColorBarrageIM and applies its colour scheme. When both are present, hidden-user info takes
 * precedence over real-user info. Any field left null in the message keeps whatever the views last
 * showed, so a reused view keeps its old text or colours unless the new message overrides them.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.R;
import cn.galvivo.modules.live_trtc.bean.ColorBarrageIM;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import app.util2.ImageLoader;

/**
 * 彩色弹幕
 */
public class ColorBarrageView extends LinearLayout {

    public final String TAG = "ColorBarrageView";
    public TextView nameText, contentText;
    public ImageView avatarImage,pendantImage;
    public Context context;
    public ColorBarrageIM barrage;

    public ColorBarrageView(Context context) {
        this(context, null);
    }

    public ColorBarrageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBarrageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's contents become children of this view and
     * the findViewById calls that follow search them.
     */
    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_mask_barrage, this, true);
        nameText = findViewById(R.id.tv_name);
        contentText = findViewById(R.id.tv_desc);
        avatarImage = findViewById(R.id.header);
        pendantImage = findViewById(R.id.iv_pendant);
    }

    public void refreshUI(ColorBarrageIM barrageIM) {
        if (barrageIM == null) {
            return;
        }
        // Keeps the last message shown on this view; a null message returns earlier and leaves the
        // previous one in place.
        this.barrage = barrageIM;

        String content = barrage.text;
        if (content != null) {
            contentText.setText(content);
        }

        // Only one identity is shown: the hidden name and icon when present, otherwise the real
        // ones; the pendant is loaded only in the real-user branch.
        if (barrage.hideUserInfo != null) {
            nameText.setText(barrage.hideUserInfo.hide_name);

            ImageLoader.loadImageLegacy(context, barrage.hideUserInfo.hide_icon, R.drawable.header_image, avatarImage);
        } else if (barrage.realUserInfo != null) {
            LogUtil.log(TAG, "refreshUI,mColorBarrageIM.realUserInfo=" + barrage.realUserInfo);
            nameText.setText(barrage.realUserInfo.name);
            ImageLoader.loadImageLegacy(context, barrage.realUserInfo.icon, R.drawable.header_image, avatarImage);
            // Passes 0 as the placeholder resource, unlike the avatar loads, which fall back to
            // the default header image.
            ImageLoader.loadImageWithDefaults(context,barrage.realUserInfo.pendant_path,0, pendantImage);
        }

        if (barrage.color != null) {
            if (ValidationUtils.isStringNotEmpty(barrage.color.text)) {
                // Color.parseColor throws IllegalArgumentException for anything other than a
                // #RRGGBB, #AARRGGBB or named colour; the emptiness check filters out only blank
                // values.
                contentText.setTextColor(Color.parseColor(barrage.color.text));
            }
            if (ValidationUtils.isStringNotEmpty(barrage.color.name)) {
                nameText.setTextColor(Color.parseColor(barrage.color.name));
            }
            // The gradient needs both stops; if only one of back1 and back2 is set, the text
            // background is left unchanged.
            if (ValidationUtils.isStringNotEmpty(barrage.color.back1) && ValidationUtils.isStringNotEmpty(barrage.color.back2)) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColors(new int[]{Color.parseColor(barrage.color.back1), Color.parseColor(barrage.color.back2)});
                // Runs from back1 on the left to back2 on the right and replaces only the content
                // text's background, not the whole row.
                drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                contentText.setBackground(drawable);
            }
        }
    }
}
