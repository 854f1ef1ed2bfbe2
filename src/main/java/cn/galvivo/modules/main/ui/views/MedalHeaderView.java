/*
 * Shows a user's medal summary as a header: help text, an active count, a progress bar with white
 * tick marks and count labels at percent positions, and three medal images. The constructor
 * inflates the layout, reads the current user id and sizes the images from the screen width.
 * bindMedals fills the views and keeps the Medals object that the click handlers read. Until it
 * runs, clicks are only tracked for analytics.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.Medals;
import cn.galvivo.modules.main.ui.activity.MedalInfoActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ScreenUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import app.util2.ImageLoader;

public class MedalHeaderView extends LinearLayout implements View.OnClickListener {
    public Context context;
    /**
     * Read once in the constructor from ServerHandler and passed to MedalInfoActivity when a medal
     * without a route is opened.
     */
    public int userId;

    public TextView helpTextView;
    public ImageView medalImage1;
    public ImageView medalImage2;
    public ImageView medalImage3;
    public TextView activeCountView;
    public ProgressBar progressBar;
    public AbsoluteLayout markerLayout;
    public AbsoluteLayout countLayout;
    /**
     * Stays null until bindMedals; onClick uses it to ignore taps before binding.
     */
    public Medals medals;

    public MedalHeaderView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.medal_header_view, this, true);

        userId = ServerHandler.getCurrentUserId();
        helpTextView = (TextView) findViewById(R.id.help_text);
        helpTextView.setOnClickListener(this);
        medalImage1 = (ImageView) findViewById(R.id.medal_image_1);
        medalImage1.setOnClickListener(this);
        medalImage2 = (ImageView) findViewById(R.id.medal_image_2);
        medalImage2.setOnClickListener(this);
        medalImage3 = (ImageView) findViewById(R.id.medal_image_3);
        medalImage3.setOnClickListener(this);
        activeCountView = (TextView) findViewById(R.id.activeCountText);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        markerLayout = (AbsoluteLayout) findViewById(R.id.marker_layout);
        countLayout = (AbsoluteLayout) findViewById(R.id.count_layout);

        // Must come after the findViewById calls, because it reads the image views' layout params.
        applyLayoutSizes();
    }

    /**
     * Each call adds another set of tick marks and count labels next to any earlier ones, because
     * nothing is removed from the two absolute layouts.
     */
    public void bindMedals(Medals medals) {
        this.medals = medals;
        helpTextView.setText(medals.help_info.help_text);
        activeCountView.setText(String.valueOf(medals.active_count));
        progressBar.setProgress(medals.progress);
        List<Medals.MedalProgress> pp = medals.progress_count_pos;
        addProgressMarks(pp);
        addProgressCounts(pp);
        List<Medals.MedalInfo> muMedals = medals.my_medals;
        // When the list is non-empty, entries 0, 1 and 2 go to the three image views in that
        // order.
        if (ValidationUtils.isCollectionNotEmpty(muMedals)) {
            ImageLoader.loadImageWithCrossFade(
                    context, muMedals.get(0).logo_url, 0, medalImage1);
            ImageLoader.loadImageWithCrossFade(
                    context, muMedals.get(1).logo_url, 0, medalImage2);
            ImageLoader.loadImageWithCrossFade(
                    context, muMedals.get(2).logo_url, 0, medalImage3);
        }
    }

    /**
     * Places one 1 dp, full-height white mark per entry at x = width * pos / 100, using the
     * progress bar's current width; for example width 600 and pos 25 give x 150.
     */
    public final void addProgressMarks(List<Medals.MedalProgress> pp) {
        int width = progressBar.getWidth();
        for (int i = 0; i < pp.size(); i++) {
            Medals.MedalProgress p = pp.get(i);
            int xPos = (int) (width * (p.pos / 100f));
            AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                    AppUtil.dp2px(1), LayoutParams.MATCH_PARENT, xPos, 0);
            View markerView = new View(context);
            markerView.setBackgroundColor(0xffffffff);
            markerLayout.addView(markerView, lp);
        }
    }

    public final void addProgressCounts(List<Medals.MedalProgress> pp) {
        // A fixed "0" label at x 0 marks the start of the bar, ahead of the per-entry counts.
        final TextView zeroCountTextView = new TextView(context);
        zeroCountTextView.setTextSize(12f);
        zeroCountTextView.setTextColor(context.getResources().getColor(R.color.grey_cc));
        zeroCountTextView.setText("0");
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
        countLayout.addView(zeroCountTextView, lp);

        int width = progressBar.getWidth();
        for (int i = 0; i < pp.size(); i++) {
            Medals.MedalProgress p = pp.get(i);
            TextView countTextView = new TextView(context);
            countTextView.setTextSize(12f);
            countTextView.setTextColor(context.getResources().getColor(R.color.grey_cc));
            countTextView.setText("" + p.count);
            // Measures with no limit to get the label's natural width before layout, so it can be
            // centered on its mark.
            countTextView.measure(MeasureSpec.makeMeasureSpec (0, MeasureSpec.UNSPECIFIED ),
                    MeasureSpec.makeMeasureSpec (0, MeasureSpec.UNSPECIFIED));
                    int w = countTextView.getMeasuredWidth ();

            AbsoluteLayout.LayoutParams lp2 = new AbsoluteLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (int) (width * (p.pos / 100f) - w/2), 0);
            countLayout.addView(countTextView, lp2);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (medals == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        switch (view.getId()) {
            case R.id.help_text:
                StatUtil.onEvent(52506002);
                UnifyJumpHandler.INS.jump(context, medals.help_info.route, false);
                break;
            case R.id.medal_image_1:
                // Image 1, 2 and 3 open entries 0, 1 and 2 of my_medals.
                openMedal(0);
                break;
            case R.id.medal_image_2:
                openMedal(1);
                break;
            case R.id.medal_image_3:
                openMedal(2);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The analytics event is sent for every tap, but only an owned medal navigates: to its route
     * when there is one, otherwise to MedalInfoActivity with its medal_id and this view's userId.
     */
    public final void openMedal(int index) {
        StatUtil.onEvent(52506003);
        Medals.MedalInfo medal = medals.my_medals.get(index);
        if (medal.owned) {
            if (medal.route != null) {
                UnifyJumpHandler.INS.jump(getContext(), medal.route, false);
            } else {
                MedalInfoActivity.showActivity(getContext(), medal.medal_id, userId, false);
            }
        }
    }

    /**
     * Makes the header as wide as the screen. The side images get 22.61% and the middle one 28.27%
     * of the screen width, square; on a 1080 px screen that is 244 and 305 px after truncation.
     */
    public void applyLayoutSizes() {
        int width = ScreenUtils.getScreenWidth();
        this.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        int half = (int) (width * 0.2261);
        ViewGroup.LayoutParams lp = medalImage1.getLayoutParams();
        lp.width = half;
        lp.height = half;
        medalImage1.setLayoutParams(lp);

        half = (int) (width * 0.2827);
        lp = medalImage2.getLayoutParams();
        lp.width = half;
        lp.height = half;
        medalImage2.setLayoutParams(lp);

        half = (int) (width * 0.2261);
        lp = medalImage3.getLayoutParams();
        lp.width = half;
        lp.height = half;
        medalImage3.setLayoutParams(lp);
    }
}
