package cn.galvivo.modules.main.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callback.GuideCallback;
import cn.galvivo.modules.im.ui.activity.IMVideoDetailActivity;
import cn.jzvd.JZUtils;
import cn.jzvd.JzvdStd;

/**
 * The player of the full-screen video pages (a chat's video, a material's video): a JzvdStd with a guide
 * bar over the video (back leaves the page, 更多 opens its menu), a landscape mode, and a rotation the
 * page sets from the device orientation the player reports.
 */
public class MaterialPlayer extends JzvdStd {

    private GuideCallback guideCallback;
    private TextView moreButton;
    private IMVideoDetailActivity.OrientationListener orientationListener;
    private OrientationEventListener orientationEventListener;

    public MaterialPlayer(Context context) {
        super(context);
    }

    public MaterialPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGuideView(GuideCallback callback) {
        guideCallback = callback;
    }

    /** Shows the guide bar: the back button and a 更多 button in the top bar. */
    public void initGuideView() {
        if (moreButton == null) {
            moreButton = new TextView(getContext());
            moreButton.setText("更多");
            moreButton.setTextColor(Color.WHITE);
            moreButton.setPadding(24, 0, 24, 0);
            moreButton.setOnClickListener(v -> {
                if (guideCallback != null) {
                    guideCallback.onMoreClick();
                }
            });
            topContainer.addView(moreButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton && guideCallback != null) {
            guideCallback.onExit();
            return;
        }
        super.onClick(v);
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
        if (guideCallback != null) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /** A landscape video: the page turns to landscape. */
    public void setLandscapeMode() {
        Activity activity = JZUtils.scanForActivity(getContext());
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public IMVideoDetailActivity.OrientationListener getOrientationListener() {
        return orientationListener;
    }

    /** The listener hears the device orientation in degrees while the player is on screen. */
    public void setOrientationListener(IMVideoDetailActivity.OrientationListener listener) {
        orientationListener = listener;
        if (orientationEventListener == null) {
            orientationEventListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (orientationListener != null && orientation != ORIENTATION_UNKNOWN) {
                        orientationListener.onOrientationChanged(orientation);
                    }
                }
            };
            if (isAttachedToWindow() && orientationEventListener.canDetectOrientation()) {
                orientationEventListener.enable();
            }
        }
    }

    public int getRotate() {
        return videoRotation;
    }

    /** Turns the video picture by the given degrees. */
    public void setRotate(int rotate) {
        videoRotation = rotate;
        if (textureView != null) {
            textureView.setRotation(rotate);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (orientationEventListener != null && orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    /** The place and the material this player shows (the group material pages say "material" and the material id). */
    public String materialPlace;
    public int materialId;

    public void setMaterialSource(String place, int materialId) {
        this.materialPlace = place;
        this.materialId = materialId;
    }
}
