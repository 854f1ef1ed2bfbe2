/*
 * Shows a verification prompt whose content panel slides up 242 dp when opened and slides back
 * down before the activity finishes. onCreate wires both the outer container and the large button
 * to the same dismiss path, and slideIn starts the entry animation. slideOutAndFinish cancels that
 * animation if it is still running, plays the reverse and calls finish when it ends. finish then
 * applies a custom exit transition, and isDismissing keeps the exit from running twice.
 */
package cn.galvivo.modules.main.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import analytics2.StatUtil;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.util.AppUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import navigation.PushJumpHandler;

/**
 * 认证提示界面，打开时内容上滑，关闭时滑回后结束
 */

public class VideoVerifyActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Entry animator, kept so that a dismiss during the slide-in can cancel it.
     */
    public ObjectAnimator slideAnimator;
    public LinearLayout container;
    /**
     * Set on the first dismiss and never reset, so later taps return at once.
     */
    public boolean isDismissing;

    /**
     * Launches that come from a push go through PushJumpHandler; all others start the activity
     * directly from the given context.
     */
    public static void launchActivity(Context context, boolean fromPush) {
        Intent intent = new Intent(context, VideoVerifyActivity.class);
        if(fromPush) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558854);
        findViewById(R.id.rl_container).setOnClickListener(this);
        container = (LinearLayout)findViewById(R.id.ll_container);
        findViewById(R.id.btn_large).setOnClickListener(this);
        // container must be looked up before this call, since the animator targets it.
        slideIn();
    }

    public final void slideOutAndFinish() {
        if(isDismissing) {
            return;
        }
        isDismissing = true;
        container.clearAnimation();
        // Cancelling the entry animation stops the two animators from competing over translationY.
        if(slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        // Always starts from -242 dp, even if the entry was cut short, so a panel at -100 dp jumps
        // to -242 before sliding to 0 over 500 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(container, "translationY", AppUtil.dp2px(-242.0F), 0.0F).setDuration(500);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // finish runs only on a normal end; onAnimationCancel does nothing.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public final void slideIn() {
        slideAnimator = ObjectAnimator
                .ofFloat(container, "translationY", 0.0F, AppUtil.dp2px(-242.0F)).setDuration(500);
        slideAnimator.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the custom exit transition replaces the default one.
        overridePendingTransition(2130772104, 2130772105);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Taps on the background and on the button are handled alike: one analytics event, then
        // the slide-out.
        switch (v.getId()) {
            case R.id.btn_large:
            case R.id.rl_container:
                StatUtil.onEvent(52509004);
                slideOutAndFinish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
