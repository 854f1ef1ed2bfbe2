/*
 * Shows a post bar's rules on a panel that slides up from the bottom, and closes through one
 * action button. The rules list and the "follow" flag come from the launching intent. The flag
 * picks the button label and whether the button gets its click listener only after a five-second
 * countdown. When following, the button finishes with RESULT_OK and echoes the flag back.
 * Otherwise it just closes the screen.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.util.AppUtil;

import java.util.ArrayList;

public class PostRegularActivity extends BaseActivity implements OnClickListener {

    private View rootView;
    private PostBar postBar;
    private boolean followFlag= false;
    private String actionLabel ;
    private ArrayList<String> rules = new ArrayList<String>();
    private TextView actionButton, ruleText1, ruleText2, ruleText3;
    private View closeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posted_regular);

        // The close view and the sliding panel both route taps to this activity's onClick.
        closeView = findViewById(R.id.close);

        rootView = findViewById(R.id.btn_share_wx_balloon);
        rootView.setOnClickListener(this);
        animateSlideIn(rootView);
        ruleText1 = (TextView) findViewById(R.id.rule_text_1);
        ruleText2 = (TextView) findViewById(R.id.rule_text_2);
        ruleText3 = (TextView) findViewById(R.id.rule_text_3);

        ruleThreeContainer = findViewById(R.id.rule_3_boundary);
        ruleHintView = findViewById(R.id.tv_rule_hint);

        closeView.setOnClickListener(this);
        actionButton = (TextView) rootView.findViewById(R.id.btn_share_wx);

        postBar = (PostBar) getIntent().getSerializableExtra("postBar");
        followFlag = (Boolean) getIntent().getSerializableExtra("follow");
        if (followFlag){
            actionLabel = MyApplication.getResString(R.string.i_follow);
        }else{
            actionLabel = MyApplication.getResString(R.string.submit);
        }
        // Zero rules show the hint view and two stock hint lines. One or two rules fill the first
        // slots. More than two also reveal the third row and show only the first three rules. The
        // third row is hidden for every count below three.
        rules = (ArrayList<String>) postBar.getRules();

        //大于2条规则 显示一、二、三
        if(rules == null || rules.size() == 0 ) {
            ruleHintView.setVisibility(View.VISIBLE);
            ruleText1.setText(MyApplication.getResString(R.string.rule_hint_1));
            ruleText2.setText(MyApplication.getResString(R.string.rule_hint_2));
        }
        if(rules != null && rules.size() == 1) {
            ruleText1.setText(rules.get(0));
            // Only the single-rule case hides the hint view explicitly. With two or more rules it
            // keeps whatever visibility the layout gives it.
            ruleHintView.setVisibility(View.GONE);
        }
        if(rules != null && rules.size() == 2){
            ruleText1.setText(rules.get(0));
            ruleText2.setText(rules.get(1));
        }
        if(rules != null && rules.size() > 2){
            ruleThreeContainer.setVisibility(View.VISIBLE);
            ruleText1.setText(rules.get(0));
            ruleText2.setText(rules.get(1));
            ruleText3.setText(rules.get(2));
        }else{
            ruleThreeContainer.setVisibility(View.GONE);
        }
        //是否启动定时器
        if (followFlag){
            // The timer ticks every 100 ms over 5 s. No listener is attached to the button before
            // onFinish, so the countdown must run out before this code handles a tap.
            new CountDownTimer(5000, 100) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The count rounds up to whole seconds: 4950 ms shows 5s, 1200 ms shows 2s and
                    // 999 ms shows 1s.
                    actionButton.setText(actionLabel + " (" + (millisUntilFinished / 1000 + 1) + "s)");
                }

                @Override
                public void onFinish() {
                    actionButton.setBackgroundResource(R.drawable.bg_share_wx_selector);
                    actionButton.setText(actionLabel);
                    actionButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Puts the follow flag into the result extras, so the result carries
                            // the value the screen was launched with.
                            intent.putExtra("follow", followFlag);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }.start();
        } else {
            actionButton.setBackgroundResource(R.drawable.bg_share_wx_selector);
            actionButton.setText(actionLabel);
            actionButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // This path sets no result before closing.
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            finish();
        } else if (v == rootView) {

        }
    }

    private void animateSlideIn(View v) {
        // h is the screen height minus the status bar. The view starts moved down by that full
        // height, so it begins below the visible area.
        int h = MyApplication.getScreenRect().height() - MyApplication.getStatusBarHeight(this);
        TranslateAnimation position = new TranslateAnimation(0, 0f, h, -AppUtil.dp2px(5f));
        TranslateAnimation calibrate = new TranslateAnimation(0, 0f, -AppUtil.dp2px(5f), 0);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(position);
        as.addAnimation(calibrate);
        v.setAnimation(as);
        // position runs from 0 to 500 ms and lifts the view to 5 dp above its place. calibrate
        // starts at 500 ms and drops it the last 5 dp over 100 ms, which gives a small overshoot
        // and settle.
        position.setDuration(500);
        calibrate.setDuration(100);
        calibrate.setStartOffset(500);
        as.startNow();
    }

    /**
     * These are the third rule row and the hint view, looked up in onCreate and toggled by the
     * rule count.
     */
    private View ruleThreeContainer;
    private View ruleHintView;
}
