/*
 * Image view that shows a spinning download icon. The constructor builds a linear rotation about
 * the view's centre and starts it if the view is visible. setVisibility restarts the rotation when
 * the view becomes visible and clears it when the view is hidden or gone.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class DownloadingIconView extends ImageView {

    public RotateAnimation rotateAnimation;

    public DownloadingIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Skips visibility changes that happen before the constructor has built the animation.
        if (rotateAnimation != null) {
            if (visibility == View.GONE) {
                //clear animation
                clearAnimation();
            } else if (visibility == View.VISIBLE) {
                //start animation
                clearAnimation();
                // Restarts the rotation from its beginning each time the view is made visible.
                startAnimation(rotateAnimation);
            } else if (visibility == View.INVISIBLE) {
                clearAnimation();

            }
        }
    }

    public DownloadingIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setImageResource(2131234834);

        // 3,600,000 degrees over 5,000,000 ms is 720 degrees per second, or two turns a second.
        // With the linear interpolator and infinite restart, the icon spins at that steady rate.
        rotateAnimation = new RotateAnimation(0f, 3600000,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(5000000);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        //repeat forever
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        if (getVisibility() == View.VISIBLE) {
            startAnimation(rotateAnimation);
        }
    }
}
