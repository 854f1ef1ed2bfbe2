/*
 * Shows a user's name, an optional gender icon, one info line and an optional intimacy tag, all
 * from one inflated layout whose child views are looked up once in initView. Every bind path,
 * whether from a User or from separate strings, ends in bindFields or bindLiveFields. Both set the
 * text and visibility of each part from scratch, so the same view can be rebound for another user.
 * They differ only in which gender icons they choose, and bindLiveFields reads liveFans at call
 * time. A non-empty intimacy caps the name width through setNameMaxEms, and that cap stays in
 * place for later binds.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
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
 * 包含了名字、性别、简介、亲密度标签
 */
public class NameMedalView extends LinearLayout {
    public ImageView genderIcon;
    public TextView nameView;
    public TextView infoView;
    public TextView tagView;
    public View tagLayout;
    public boolean liveFans;//是否使用直播粉丝的性别图标
    /**
     * Stays 0 until a cap is set. The bind methods apply their default of 6 ems only while it is
     * 0, so a value set earlier through setNameMaxEms is kept.
     */
    public int maxEms;

    public NameMedalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NameMedalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public final void initView(Context context) {
        // inflate with attachToRoot true returns the root, which is this view itself, so a lookup
        // on layout or on this finds the same children.
        View layout = LayoutInflater.from(context).inflate(R.layout.item_name, this, true);
        nameView = (TextView) layout.findViewById(R.id.name);
        genderIcon = (ImageView) findViewById(R.id.genderIcon);
        infoView = (TextView) layout.findViewById(R.id.info);
        tagLayout = layout.findViewById(R.id.tagLayout);
        tagView = (TextView) layout.findViewById(R.id.tagView);
    }

    //bind方法可以多次调用
    public void bindUser(User user, String extraInfo) {
        if (user != null) {
            // A null user changes nothing, and the view keeps showing its previous binding.
            bindFields(user.getName(), user.getGender(), extraInfo, user.summary, user.getIntimacy());
        }
    }

    /**
     * Each part is reset on every call. For example, gender "male" shows profile_male, while
     * gender "other" or an empty gender hides the icon.
     */
    public void bindFields(String dspName, String gender, String extraInfo, String summary, String intimacy) {
        //nameview
        nameView.setText(dspName);

        //gender
        if (ValidationUtils.isStringNotEmpty(gender)) {
            genderIcon.setVisibility(View.VISIBLE);
            // The match is exact and case-sensitive, so "Male" falls to the else branch and hides
            // the icon.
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
        // extraInfo wins over summary. With extraInfo "online" and summary "hi" the line shows
        // "online", and with both empty the info view is gone.
        if (ValidationUtils.isStringNotEmpty(extraInfo)) {
            infoView.setText(extraInfo);
        } else if (ValidationUtils.isStringNotEmpty(summary)) {
            infoView.setText(summary);
        } else {
            infoView.setVisibility(View.GONE);
        }

        //tag
        if (ValidationUtils.isStringNotEmpty(intimacy)) {
            tagLayout.setVisibility(View.VISIBLE);
            tagView.setText(intimacy);
            // Only a tagged bind made while no cap exists applies the default. After that the name
            // stays on one ellipsized line of 6 ems, even when a later bind has no tag.
            if (maxEms == 0) {
                setNameMaxEms(6);
            }
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /** The name's text size in sp (the older screens' form, e.g. CommentListActivity's rows). */
    public void setNameSize(float size) {
        nameView.setTextSize(size);
    }

    /** The name's colour as "#rrggbb". */
    public void setNameColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        nameView.setTextColor(android.graphics.Color.parseColor(color));
    }

    /** The older screens' name for bindUserDefault. */
    public void setUser(User user) {
        bindUserDefault(user);
    }

    public void bindUserDefault(User user) {
        // A null extraInfo makes the info line fall back to the user's summary.
        bindUser(user, null);
    }

    public void bindName(String name, String gender, String infoText) {
        // infoText is passed as summary with no extraInfo and no intimacy, so the tag is hidden
        // and infoText shows only when it is non-empty.
        bindFields(name, gender, null, infoText, null);
    }

    public void bindUserLive(User user) {
        // Uses the liveFans-aware path with no extraInfo, so the info line shows the user's
        // summary if it is non-empty.
        bindUserWithExtra(user, null);
    }

    public void bindUserWithExtra(User user, String extraInfo) {
        // This unpacks the User the same way bindUser does, but routes to bindLiveFields so the
        // gender icon follows liveFans.
        if (user != null) {
            bindLiveFields(user.getName(), user.getGender(), extraInfo, user.summary, user.getIntimacy());
        }
    }

    public int getNameWidth() {
        // UNSPECIFIED specs measure the width the current text asks for, ignoring the space the
        // parent offers. Because measure is called directly, the result does not depend on a
        // layout pass having run.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        nameView.measure(w, h);
        return nameView.getMeasuredWidth();
    }

    //性别图标按liveFans选择
    public void bindLiveName(String name, String gender, String infoText) {
        bindLiveFields(name, gender, null, infoText, null);
    }

    /**
     * Call setLiveFans before binding, because the flag is read only here and changing it later
     * does not swap an icon already shown. true picks live_fans_man or live_fans_woman, and false
     * picks profile_male_new or profile_female_new.
     */
    public void bindLiveFields(String name, String gender, String extraInfo, String summary, String intimacy) {
        //nameview
        nameView.setText(name);

        //gender
        if (ValidationUtils.isStringNotEmpty(gender)) {
            genderIcon.setVisibility(View.VISIBLE);
            if (liveFans) {
                if (gender.equals("male")) {
                    genderIcon.setImageResource(R.drawable.live_fans_man);
                } else if (gender.equals("female")) {
                    genderIcon.setImageResource(R.drawable.live_fans_woman);
                } else {
                    genderIcon.setVisibility(View.GONE);
                }
            } else {
                if (gender.equals("male")) {
                    genderIcon.setImageResource(R.drawable.profile_male_new);
                } else if (gender.equals("female")) {
                    genderIcon.setImageResource(R.drawable.profile_female_new);
                } else {
                    genderIcon.setVisibility(View.GONE);
                }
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
        if (ValidationUtils.isStringNotEmpty(intimacy)) {
            tagLayout.setVisibility(View.VISIBLE);
            tagView.setText(intimacy);
            if (maxEms == 0) {
                setNameMaxEms(6);
            }
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    public void setLiveFans(boolean b) {
        liveFans = b;
    }

    public void setNameMaxEms(int maxEms) {
        // The value is stored before the null check, so the bind methods treat the cap as set.
        // Passing 0 records no cap, so the next tagged bind sets 6 again.
        this.maxEms = maxEms;
        if (nameView != null) {
            nameView.setMaxEms(maxEms);
            // Single-line mode with a trailing ellipsis is set along with the cap and is never
            // undone in this class.
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
