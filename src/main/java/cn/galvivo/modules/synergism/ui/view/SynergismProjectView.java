/*
 * Shows one SynergismProject as a card and sends taps on it to the project's route. Construction
 * inflates the item layout into this frame, caches its child views in public fields and may apply
 * a background colour from XML. bindProject, or setProject with no listener, then fills those
 * views and installs a new click handler on the container on each bind. A tap runs the caller's
 * listener, then the route jump, an optional debug toast and the analytics hook, in that order.
 */
package cn.galvivo.modules.synergism.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.synergism.model.bean.SynergismProject;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.ToastUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import app.util2.ImageLoader;

/**
 * initView fills the child view fields once, and they are public, so outside code can change them
 * between binds; context is the one given at construction and is reused for image loading and
 * jumps.
 */
public class SynergismProjectView extends FrameLayout {
    public ImageView icon;
    public TextView projectName;
    public TextView region;
    public TextView msgBadge;
    public TextView userCount;
    public ImageView avatarFirst;
    public ImageView avatarSecond;
    public ImageView avatarThird;
    public RelativeLayout container;
    public Context context;

    /**
     * All three constructors take an AttributeSet and lead into the four-argument one, so there is
     * no constructor that takes only a Context.
     */
    public SynergismProjectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SynergismProjectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SynergismProjectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Being final, this can't be overridden, so calling it from the constructor never runs
     * subclass code; it must run before any bind, because bindProject dereferences every field it
     * sets.
     */
    public final void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // attachToRoot is true, so the layout's views become children of this frame and the
        // findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(cn.galvivo.R.layout.synergism_project_item, this, true);
        container = (RelativeLayout) findViewById(R.id.container);
        icon = (ImageView) findViewById(cn.galvivo.R.id.icon);
        projectName = (TextView) findViewById(cn.galvivo.R.id.project_name);
        msgBadge = (TextView) findViewById(cn.galvivo.R.id.msg_badge);
        userCount = (TextView) findViewById(cn.galvivo.R.id.user_count);
        region = (TextView) findViewById(cn.galvivo.R.id.region);
        avatarThird = (ImageView) findViewById(cn.galvivo.R.id.avatar_third);
        avatarSecond = (ImageView) findViewById(cn.galvivo.R.id.avatar_second);
        avatarFirst = (ImageView) findViewById(cn.galvivo.R.id.avatar_first);

        TypedArray ta = context.obtainStyledAttributes(attrs, cn.galvivo.R.styleable.SynergismProjectView);
        // Only index 0 of the SynergismProjectView styleable is read; when the XML leaves it
        // unset, the container keeps the layout's own background.
        if (ta.hasValue(0)) {
            int color = ta.getColor(0, 0xFFFFFFFF);
            container.setBackgroundColor(color);
        }
        // The TypedArray is released once the colour is read and must not be touched afterwards.
        ta.recycle();
    }

    public void setProject(final SynergismProject project) {
        SynergismProjectView.this.bindProject(project, null);
    }

    public void bindProject(final SynergismProject project, final View.OnClickListener onRouteClickListener) {
        // A null project hides the card and returns before any child is touched, so the previous
        // bind's text, images and click handler stay in place while it is hidden.
        if (project == null) {
            setVisibility(GONE);
            return;
        }
        // Visibility is set back explicitly because a reused card may have been hidden by an
        // earlier null bind.
        setVisibility(VISIBLE);
        // An empty or null icon URL skips loading and clears the icon.
        if (EmptyCheckUtil.isStringNotEmpty(project.icon_url)) {
            ImageLoader.loadImageSimple(context, project.icon_url, icon);
        } else {
            icon.setImageDrawable(null);
        }
        // Zero or negative counts hide the badge; 7 shows "7" and 100 shows "+99".
        if (project.msg_num > 0) {
            msgBadge.setVisibility(VISIBLE);
            msgBadge.setText(project.msg_num > 99 ? "+99" : project.msg_num + "");
        } else {
            msgBadge.setVisibility(GONE);
        }
        projectName.setText(project.project_name);
        // The int becomes its decimal text, so a count of 0 still shows "0".
        userCount.setText(project.user_count + "");

        // TextUtils.isEmpty treats null and "" alike, so either hides the region label.
        if (!TextUtils.isEmpty(project.region)) {
            region.setText(project.region);
            region.setVisibility(VISIBLE);
        } else {
            region.setVisibility(GONE);
        }

        // This runs after the capped block and applies the same cap. For example, 150 is shown
        // as "+99".
        if (project.msg_num > 0) {
            msgBadge.setVisibility(VISIBLE);
            msgBadge.setText(project.msg_num > 99 ? "+99" : project.msg_num + "");
        } else {
            msgBadge.setVisibility(GONE);
        }

        // Fall-through on purpose: a list of 3 fills the third, second and first avatar, and a
        // list of 2 fills the second and first. Sizes above 3 fill all three avatars. All avatars
        // are hidden first, so unused ones stay hidden.
        avatarFirst.setVisibility(GONE);
        avatarSecond.setVisibility(GONE);
        avatarThird.setVisibility(GONE);
        if (EmptyCheckUtil.isCollectionNotEmpty(project.user_list)) {
            // Math.min caps the switch value at 3, so a longer list only ever uses entries 0 to 2,
            // each loaded with the default avatar drawable as its placeholder.
            switch (Math.min(project.user_list.size(), 3)) {
                case 3:
                    avatarThird.setVisibility(VISIBLE);
                    ImageLoader.loadImageLegacyNoTransform(context, project.user_list.get(2).getIconUrl(), cn.galvivo.R.drawable.default_avatar_50dp, avatarThird);
                case 2:
                    avatarSecond.setVisibility(VISIBLE);
                    ImageLoader.loadImageLegacyNoTransform(context, project.user_list.get(1).getIconUrl(), cn.galvivo.R.drawable.default_avatar_50dp, avatarSecond);
                case 1:
                    avatarFirst.setVisibility(VISIBLE);
                    ImageLoader.loadImageLegacyNoTransform(context, project.user_list.get(0).getIconUrl(), cn.galvivo.R.drawable.default_avatar_50dp, avatarFirst);
                    break;
            }
        }
        // Replaced on every bind, this handler captures the current project and listener, so a
        // recycled card always routes to the project it shows now.
        container.setOnClickListener((v) -> {
            onProjectClick(onRouteClickListener, project, v);
        });
    }

    @SensorsDataInstrumented
    private void onProjectClick(View.OnClickListener onRouteClickListener, SynergismProject project, View v) {
        // The caller's listener runs first and can't stop the jump that follows.
        if (onRouteClickListener != null) {
            onRouteClickListener.onClick(v);
        }

        // The jump is made even when project.route is null; the check below only adds a hint.
        UnifyJumpHandler.INS.jump(context, project.route, false);
        // When the flag is on, show a hint for projects that carry no route
        if (AppConfig.enableStats) {
            if (project.route == null) {
                // The toast is posted to the application's UI handler rather than shown inline.
                MyApplication.getUiHandler().post(() -> {
                    ToastUtil.showShortToast("route == null");
                });
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
