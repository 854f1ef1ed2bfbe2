/*
 * Shows a name, a gender icon and an info line just as NameMedalView does, from its own layout.
 * Here the tag is a User.Tag that carries its own text, text colour and background colour, in
 * place of an intimacy string. bindUser and bindUserDefault unpack a User into bindFields, which
 * resets every part on each call so the view can be rebound. A shown tag caps the name at 6 ems
 * unless a cap was already set.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;

/**
 * 用户名字组件，
 * 包含了名字、性别、简介、标签
 */
public class NameMedalViewFriends extends LinearLayout {
    public ImageView genderIcon;
    public TextView nameView;
    public TextView infoView;
    public TextView tagView;
    /**
     * Stays 0 until a cap is set, and bindFields applies its default of 6 only while it is 0.
     */
    public int maxEms;


    public NameMedalViewFriends(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NameMedalViewFriends(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public final void initView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_name2, this, true);
        nameView = (TextView) layout.findViewById(R.id.name);
        genderIcon = (ImageView) findViewById(R.id.genderIcon);
        infoView = (TextView) layout.findViewById(R.id.info);
        // inflate with attachToRoot true returns this view, so looking up tagView on this finds
        // the same child as looking it up on layout.
        tagView = (TextView) findViewById(R.id.tagView);
    }

    //bind方法可以多次调用
    public void bindUser(User user, String extraInfo) {
        if (user != null) {
            // A null user changes nothing. A null user.tag hides the tag.
            bindFields(user.getName(), user.getGender(), extraInfo, user.summary, user.tag);
        }
    }

    /**
     * Gender and info follow the same rules as NameMedalView.bindFields: only an exact "male" or
     * "female" shows an icon, and extraInfo wins over summary.
     */
    public void bindFields(String dspName, String gender, String extraInfo, String summary, User.Tag tag) {
        //nameview
        nameView.setText(dspName);

        //gender
        if (ValidationUtils.isStringNotEmpty(gender)) {
            genderIcon.setVisibility(View.VISIBLE);
            if (gender.equals("male")) {
                genderIcon.setImageResource(R.drawable.profile_male);
            } else if (gender.equals("female")) {
                genderIcon.setImageResource(R.drawable.profile_female);
            } else {
                genderIcon.setVisibility(View.GONE);
            }
        } else {
            genderIcon.setVisibility(View.GONE);
        }

        //info
        infoView.setVisibility(View.VISIBLE);
        if (ValidationUtils.isStringNotEmpty(extraInfo)) {
            infoView.setText(extraInfo);
        } else if (ValidationUtils.isStringNotEmpty(summary)) {
            infoView.setText(summary);
        } else {
            infoView.setVisibility(View.GONE);
        }

        //tag
        if (tag != null && ValidationUtils.isStringNotEmpty(tag.text)) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tag.text);
            tagView.setTextColor(Color.parseColor(tag.text_color));
            // The cast requires the tagView background in item_name2 to be a GradientDrawable,
            // such as a shape drawable, whose fill setColor then replaces.
            GradientDrawable drawable = (GradientDrawable)tagView.getBackground();
            drawable.setColor(Color.parseColor(tag.background_color));
            // Only the first tagged bind made while no cap exists sets the 6-em limit, and the
            // limit then stays for untagged binds.
            if (maxEms == 0) {
                setNameMaxEms(6);
            }
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    public void bindUserDefault(User user) {
        bindUser(user, null);
    }

    public int getNameWidth() {
        // UNSPECIFIED specs return the width the name's text asks for, without the parent's limit
        // and without needing a layout pass.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        nameView.measure(w, h);
        return nameView.getMeasuredWidth();
    }

    public void setNameMaxEms(int maxEms) {
        // The value is stored even if nameView is null, so the bind methods treat the cap as set.
        this.maxEms = maxEms;
        if (nameView != null) {
            nameView.setMaxEms(maxEms);
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
