/*
 * Shows a prompt whose confirm label counts down for three seconds before it reacts to taps. A tap
 * after the countdown clears the "the_first_post_add" flag, returns RESULT_OK to the caller and
 * closes the screen.
 */
package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.util.MyPreference;

/**
 * 描述：首次上传作品提示分享页面
 */
public class PostShareRegularActivity extends BaseActivity {
    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_share_regular);
        confirmButton = (TextView) findViewById(R.id.text);
        new CountDownTimer(3000, 100) { // 三秒倒计时

            public void onTick(long millisUntilFinished) {
                // Integer division plus one rounds the remaining time up: 2950 ms gives "OK (3s)"
                // and 950 ms gives "OK (1s)".
                confirmButton.setText("OK (" + (millisUntilFinished / 1000 + 1) + "s)");
            }

            public void onFinish() {
                confirmButton.setBackgroundResource(R.drawable.btn_default_bg_yellow);
                confirmButton.setText("OK");
                // The click listener is attached only here, so this code gives the button no
                // action until the timer ends.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyPreference.INSTANCE.setAttributeBoolean("the_first_post_add", false);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }.start();
    }
}
