/*
 * Full-screen chooser for what to add to a post: work, video or photo. On resume the three option
 * buttons slide up from below the screen one after another. A tap sets the chosen option as the
 * result, slides the buttons off the top, then hides the menu and finishes. The back button sets
 * no result but still plays the exit animation before finishing.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;

public class PostHomeActivity extends BaseActivity implements View.OnClickListener {

    private View workButton;
    private View videoButton;
    private View photoButton;
    private View backButton;

    private RelativeLayout menuLayout;

    private List<View> buttonList;

    /**
     * Duration of the entrance slide. The exit slide in onClick uses 300 ms.
     */
    private int animDuration = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_home);

        workButton = findViewById(R.id.work);
        videoButton = findViewById(R.id.video);
        photoButton = findViewById(R.id.photo);
        backButton = findViewById(R.id.back);

        menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);

        workButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        setBackFuncView(backButton);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Each option button returns RESULT_OK with an "option" extra of "work", "video" or
        // "photo". Back leaves the result unset.
        if(v == workButton) {
            intent.putExtra("option", "work");
            setResult(Activity.RESULT_OK, intent);
        } else if(v == videoButton) {
            intent.putExtra("option", "video");
            setResult(Activity.RESULT_OK, intent);
        } else if(v == photoButton) {
            intent.putExtra("option", "photo");
            setResult(Activity.RESULT_OK, intent);
        } else if(v == backButton) {

        }

        int height = MyApplication.getScreenRect().height();
        // Moves each button up by one screen height, from its place to off the top. A single
        // animation object is shared by all three buttons.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -height);
        animation.setDuration(300);
        workButton.startAnimation(animation);
        videoButton.startAnimation(animation);
        photoButton.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu is hidden and the activity finished only after the exit animation ends,
                // so a tap does not close the screen at once.
                menuLayout.setVisibility(View.INVISIBLE);

                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        showButtons();
    }

    /**
     * Runs on every resume. Each button's animation is first cleared and the button made
     * invisible, so the entrance replays from hidden.
     */
    public void showButtons() {
        buttonList = new ArrayList<View>();
        buttonList.add(workButton);
        buttonList.add(videoButton);
        buttonList.add(photoButton);

        final Handler handler = new Handler();
        for (int i = 0; i < buttonList.size(); i++) {
            final View button = buttonList.get(i);
            button.clearAnimation();
            button.setVisibility(View.INVISIBLE);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateButtonIn(button);
                }
            }, i * 100);
        }
    }

    private void animateButtonIn(View button) {
        int height = MyApplication.getScreenRect().height();
        // Starts one screen height below the button's place and ends at it. The button is made
        // visible just before the slide begins.
        TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
        animation.setDuration(animDuration);
        button.setVisibility(View.VISIBLE);
        button.startAnimation(animation);
    }
}
