/*
 * Presents a five-step rating dialog and returns the chosen score to the caller. onCreate pairs
 * each tappable score view with a color, a label and a score from 1 to 5 in the items list.
 * onClick sends score taps to selectItem and lets the close button simply finish. selectItem hides
 * the other choices, enlarges the chosen one and positions a colored label over its column. It
 * then uses the handler to fade everything out and finally sets RESULT_OK with a "score" extra.
 * The selectedItem field carries the choice from selectItem into those delayed runnables.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.DialogActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.util.LogUtil;

import com.baidu.mobstat.StatService;
import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stays a View.OnClickListener because onCreate registers this activity on the close button and on
 * every score view.
 */
public class ScoreActivity extends DialogActivity implements View.OnClickListener {

    private List<ScoreItem> items = new ArrayList<ScoreItem>();
    private ScoreItem selectedItem;
    private View titleView;
    private TextView resultText;
    private View closeButton;
    private Handler handler;
    private View fadeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);

        fadeView = findViewById(R.id.fade_view);
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        resultText = (TextView) findViewById(R.id.result);
        titleView = findViewById(R.id.title);

        // The label-position math in selectItem uses each item's index in this list as its column,
        // so this order has to match the left-to-right order of the score views in the row.
        items.add(new ScoreItem(findViewById(R.id.score1), "#b9c3df", MyApplication.getResString(R.string.xk_mmrws), 1));
        items.add(new ScoreItem(findViewById(R.id.score2), "#d0b5e3", MyApplication.getResString(R.string.a_bangehaosma), 2));
        items.add(new ScoreItem(findViewById(R.id.score3), "#fcc7a2", MyApplication.getResString(R.string.it_mingminlaoli), 3));
        items.add(new ScoreItem(findViewById(R.id.score4), "#ff916a", MyApplication.getResString(R.string.a_zhenxiangyaozhu), 4));
        items.add(new ScoreItem(findViewById(R.id.score5), "#fd4b6d", MyApplication.getResString(R.string.a_yexulayong), 5));

        for (ScoreItem item : items) {
            item.view.setOnClickListener(this);
        }
        
        handler = new Handler();
    }

    @Override
    public void onClick(View v) {
        // All five score ids take the same path. selectItem finds the matching item by comparing
        // view ids, so these branches only keep out clicks from other views.
        if (v.getId() == R.id.score1) {
            selectItem(v);
        } else if (v.getId() == R.id.score2) {
            selectItem(v);
        } else if (v.getId() == R.id.score3) {
            selectItem(v);
        } else if (v.getId() == R.id.score4) {
            selectItem(v);
        } else if (v.getId() == R.id.score5) {
            selectItem(v);
        } else if (v == closeButton) {
        	// Closing logs a "scored_no" event and finishes without calling setResult, so the
        	// caller receives the default canceled result and no score.
        	StatService.onEvent(this, "scored_no", "0");
            finish();
        }
    }
    
    /**
     * Hides the title and every score view, then shows only the chosen one again. The loop also
     * sets selectedItem by matching ids, and the delayed runnables read that field when they fire.
     */
    private void selectItem(View v) {
    	titleView.setVisibility(View.INVISIBLE);
        for (ScoreItem item : items) {
            item.view.setVisibility(View.INVISIBLE);
            if (item.view.getId() == v.getId()) {
                selectedItem = item;
            }
        }
        if (selectedItem != null) {
        	StatService.onEvent(this, "scored_yes", String.valueOf(selectedItem.score));
        	
            // Grows the chosen view to 130% around its center over 100 ms. fillAfter keeps it at
            // that size after the animation ends.
            ScaleAnimation animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setFillAfter(true);
            animation.setDuration(100);
            selectedItem.view.setVisibility(View.VISIBLE);
            selectedItem.view.startAnimation(animation);
            
            resultText.setText(selectedItem.label);
            resultText.setTextColor(selectedItem.color);
            
            int sw = MyApplication.getScreenRect().width();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) selectedItem.view.getLayoutParams();
            int tw = selectedItem.view.getWidth() + lp.leftMargin;
            int stw = tw + lp.rightMargin;
            int txw = resultText.getWidth();
            int position = items.indexOf(selectedItem) + 1;
            // Sets the label's left edge so that its center lines up with the center of the chosen
            // column, treating the row as five equal columns of width stw centered on the screen.
            // Example: sw 1080 with a view width of 150 and 10 px margins gives stw 170. The row
            // spans 850, so it starts at 115. For position 3 the column center is 115 + 510 - 85 =
            // 540, and a 100 px label gives left 490. Every division here is integer division.
            int left = (sw - items.size()*stw)/2 + position*stw - stw/2 - txw/2;
            LogUtil.log((Object) ("sw: " + sw + ",stw: " + stw + ",tw: " + txw + ",position: " + position + ",left: " + left));
        	LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) resultText.getLayoutParams();
        	lparams.setMargins(left, 0, 0, 0);
        	resultText.setLayoutParams(lparams);
            resultText.setVisibility(View.VISIBLE);
            
            // At 500 ms the chosen view and the label fade to transparent over 300 ms. Both are
            // marked INVISIBLE as their animations start, so they stay hidden once the fade ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationSet as = new AnimationSet(true);
                    AlphaAnimation aa = new AlphaAnimation(1f, 0f);
                    aa.setFillAfter(true);
                    aa.setDuration(300);
                    as.addAnimation(aa);
                    // This scale runs from 1.3 to 1.3 and holds the enlarged size during the fade.
                    // Starting the new set replaces the view's earlier fill-after scale, and
                    // without it the view would return to normal size.
                    ScaleAnimation ma = new ScaleAnimation(1.3f, 1.3f, 1.3f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    ma.setFillAfter(true);
                    ma.setDuration(300);
                    as.addAnimation(ma);
                    selectedItem.view.setVisibility(View.INVISIBLE);
                    selectedItem.view.startAnimation(as);

                    resultText.setVisibility(View.INVISIBLE);
                    resultText.startAnimation(aa);
                }
            }, 500);
            // At 700 ms the backdrop view fades out over 300 ms, so it finishes at the same moment
            // as the 1000 ms finish below.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlphaAnimation aa = new AlphaAnimation(1f, 0f);
                    aa.setFillAfter(true);
                    aa.setDuration(300);
                    fadeView.startAnimation(aa);
                }
            }, 700);
            // At 1000 ms the choice is returned as RESULT_OK, with the 1-to-5 score under "score",
            // and the activity finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	Intent data = new Intent();
                	data.putExtra("score", selectedItem.score);
                	ScoreActivity.this.setResult(RESULT_OK, data);
                    finish();
                }
            }, 1000);
        }
    }

    /**
     * One rating choice: its tappable view, the label color as a parsed int, the label text and
     * the score that is returned.
     */
    public class ScoreItem {
        public View view;
        public int color;
        public String label;
        public int score;
        
        public ScoreItem(View view, String color, String label, int score) {
            this.view = view;
            // Color.parseColor converts the "#rrggbb" strings given in onCreate into the int
            // passed to setTextColor. A malformed string throws IllegalArgumentException here.
            this.color = Color.parseColor(color);
            this.label = label;
            this.score = score;
        }
    }
}
