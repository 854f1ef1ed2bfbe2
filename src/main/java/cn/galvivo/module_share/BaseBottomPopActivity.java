package cn.galvivo.module_share;

import android.view.View;

import cn.galvivo.application.BaseActivity;

/**
 * Base for activities shown as a bottom pop-up: the content rises from the bottom.
 */
public class BaseBottomPopActivity extends BaseActivity {

    /** Slides the container up from below the screen once it is laid out. */
    protected void setupPopViews(final View containerView, View rootView) {
        if (containerView == null) {
            return;
        }
        containerView.post(new Runnable() {
            @Override
            public void run() {
                containerView.setTranslationY(containerView.getHeight());
                containerView.animate().translationY(0).setDuration(200).start();
            }
        });
    }
}
