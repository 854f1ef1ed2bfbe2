/*
 * Shows the user's wealth level page. onCreate hides the three content sections and shows a
 * cancelable loading dialog while WealthLevelLoader fetches a WealthLevelInfoList; onDataResponse
 * binds the result through initView once it arrives. initView looks up every view and fills the
 * texts, SVGA images, highlighted level description and progress bar. It also builds two grid
 * adapters from lists of maps and wires click listeners that route through UnifyJumpHandler, using
 * routes taken from levelInfo. Cancelling the dialog closes the screen. The first over-scroll
 * plays a one-time animation with delayed sparkles.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.policy.WealthLevelLoader;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.live_trtc.ui.views.LiveImageOrSVGAImageView;
import cn.galvivo.modules.main.model.bean.WealthLevelInfoList;
import cn.galvivo.ui.adapter.ImageAdapter;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.OverListenScrollView;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.utilcode.util.StatusBarUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

import navigation.PushJumpHandler;

public class WealthLevelActivity extends BaseActivity
        implements WealthLevelLoader.WealthLevelCallback, OverListenScrollView.OnOverScrolledListener,
        DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Null until onDataResponse gets a non-null result; the click listeners that read routes from
     * it are attached only inside initView, which runs only once it is set.
     */
    public WealthLevelInfoList levelInfo;
    public LinearLayout topLayout;
    public LinearLayout middleLayout;
    public RelativeLayout bottomLayout;
    public TopBar topBar;
    public OverListenScrollView scrollView;
    public TextView friendRichDescText;
    public ProgressBar progressBar;
    public TextView friendRichTextView;
    public ImageView friendRichDescIcon;
    public TextView privilegeTextView;
    public TextView levelTextView;
    public TextView upgradeTextView;
    public TextView upgradeDescTextView;
    /**
     * Fraction copied from levelInfo; updateProgress scales it by 100 for the bar.
     */
    public float upgradeProgress;
    public ImageView overScrollImage;
    public ImageView sparkleLeftImage;
    public ImageView sparkleRightImage;
    /**
     * Latch so the over-scroll animation plays once per activity instance; nothing resets it.
     */
    public boolean overScrolled = false;

    public LinearLayout wealthListLayout;
    public TextView levelDescTextView;
    public TextView currentLevelTextView;
    public TextView nextLevelTextView;

    public GridView levelGridView;
    public GridView privilegeGridView;
    public ImageAdapter levelAdapter;
    public ImageAdapter privilegeAdapter;
    /**
     * Row maps for the two grids, keyed by the from-strings given to ImageAdapter plus an
     * "item_route" entry read by the click listeners; created empty here and filled in initView.
     */
    public List<Map<String, Object>> levelItems;
    public List<Map<String, Object>> privilegeItems;
    /**
     * Kept so onDataResponse can dismiss the same dialog that loadData showed.
     */
    public CustomProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wealth_level_1);
        // The white status bar and top-margin adjustment apply only on API 23 and later, where a
        // light status bar with dark icons is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarPadding();
        }
        topLayout = findViewById(R.id.top_layout);
        middleLayout = findViewById(R.id.middle_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        // The sections stay invisible until data arrives; a null result leaves them hidden.
        topLayout.setVisibility(View.INVISIBLE);
        middleLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        levelItems = new ArrayList<>();
        privilegeItems = new ArrayList<>();
        loadData();
    }

    /**
     * Makes the status bar white with dark icons, then pushes ll_container down by the status bar
     * height so the content is not drawn under it. It also sets the title to 18 in unit 1, which
     * is TypedValue.COMPLEX_UNIT_DIP.
     */
    public final void applyStatusBarPadding() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarUtil.setStatusBarLightMode(activity, true);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.getTitleView().setTextSize(1, 18f);
        LinearLayout layout =
                (LinearLayout) findViewById(R.id.ll_container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        layout.setLayoutParams(layoutParams);
    }

    public final void updateProgress() {
        // The cast truncates toward zero, so 0.375 gives 37 and 0.999 gives 99.
        int progress = (int) (upgradeProgress * 100);
        progressBar.setProgress(progress);
    }

    /**
     * Called only from onDataResponse with a non-null levelInfo; every levelInfo field read below
     * relies on that.
     */
    public final void initView() {
        topLayout.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

        topBar = findViewById(R.id.top_bar);
        scrollView = findViewById(R.id.scroll_view);
        friendRichDescText = findViewById(R.id.friend_rich_desc_text);
        progressBar = findViewById(R.id.progress_bar);

        friendRichTextView = findViewById(R.id.friend_rich_text);
        friendRichDescIcon = findViewById(R.id.friend_rich_desc_icon);
        privilegeTextView = findViewById(R.id.privilege_text);
        levelTextView = findViewById(R.id.level_text);
        upgradeTextView = findViewById(R.id.upgrade_text);
        upgradeDescTextView = findViewById(R.id.upgrade_desc_text);

        overScrollImage = findViewById(R.id.over_scroll_image);
        sparkleLeftImage = findViewById(R.id.sparkle_left);
        sparkleRightImage = findViewById(R.id.sparkle_right);
        wealthListLayout = findViewById(R.id.wealth_list_layout);
        levelDescTextView = findViewById(R.id.level_desc_text);
        currentLevelTextView = findViewById(R.id.current_level);
        nextLevelTextView = findViewById(R.id.next_level);
        LiveImageOrSVGAImageView levelSvgaImageView = findViewById(R.id.level_svga_image_view);
        LiveImageOrSVGAImageView backgroundSvgaImageView = findViewById(R.id.level_background_svga_image_view);

        backgroundSvgaImageView.setImageUrl(levelInfo.bg_svga_url, false);
        levelSvgaImageView.setImageUrl(levelInfo.icon_svga_url, false);

        // Colours length characters starting at start_index; both bounds must lie inside
        // level_desc, or setSpan throws. For example, start_index 5 and length 3 colour characters
        // 5 to 7.
        if (!TextUtils.isEmpty(levelInfo.level_desc)) {
            SpannableString spannableString = new SpannableString(levelInfo.level_desc);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color
                    .parseColor("#f55a45"));
            spannableString.setSpan(colorSpan, levelInfo.start_index, levelInfo.start_index +
                    levelInfo.
                            length,
                    Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
            levelDescTextView.setText(spannableString);
        }
        currentLevelTextView.setText(levelInfo.current_level);
        nextLevelTextView.setText(levelInfo.next_level);
        wealthListLayout.setOnClickListener(this);
        scrollView.setOnOverScrolledListener(this);
        friendRichTextView.setText(levelInfo.friend_rich_text);
        ImageLoader.loadImageWithDefaults(this, levelInfo.friend_rich_desc_icon,
                0, friendRichDescIcon);
        friendRichDescText.setText(levelInfo.friend_rich_desc_text);
        privilegeTextView.setText(levelInfo.privilege_text);
        levelTextView.setText(levelInfo.level_text);
        upgradeTextView.setText(levelInfo.upgrade_text);
        upgradeDescTextView.setText(levelInfo.upgrade_desc_text);
        // Stored in the field before updateProgress reads it.
        upgradeProgress = levelInfo.upgrade_progress;
        updateProgress();

        levelGridView = findViewById(R.id.level_grid_view);
        privilegeGridView = findViewById(R.id.privilege_grid_view);
        // The loader fills levelItems through addPrivileges and privilegeItems through addLevels.
        // Each list then backs the grid of the matching name below, and that grid's click listener
        // indexes the same list by position.
        WealthLevelLoader.addPrivileges(levelItems, levelInfo);
        WealthLevelLoader.addLevels(privilegeItems, levelInfo);

        // Each from-key maps to the view id at the same index, for example "tv_name" to
        // R.id.tv_name, so the two arrays must stay the same length and order.
        levelAdapter = new ImageAdapter(
                this, levelItems, R.layout.grid_view_item_cutom,
                new String[]{"item_icon", "tv_name"},
                new int[]{
                        R.id.item_icon, R.id.tv_name});
        privilegeAdapter = new ImageAdapter(
                this, privilegeItems, R.layout.grid_view_item_wealth_level,
                new String[]{"item_icon", "name_text", "lock_icon", "lock_summary"},
                new int[]{R.id.item_icon, R.id.name_text, R.id.lock_icon, R
                        .id.lock_summary});
        levelGridView.setAdapter(levelAdapter);
        privilegeGridView.setAdapter(privilegeAdapter);
        levelGridView.setOnItemClickListener(new LevelItemClickListener());
        privilegeGridView.setOnItemClickListener(new PrivilegeItemClickListener());
        // Set up here and not in onCreate, because the click handler needs levelInfo's route.
        topBar.setRightBtnText(getResources().getString(R.string.growth_record));
        topBar.getRightBtn().setOnClickListener(this);
    }

    /**
     * AppUtil may return no dialog, in which case nothing is shown; the load starts either way,
     * and the result comes back through onDataResponse on this activity.
     */
    public final void loadData() {
        progressDialog = AppUtil.getCancelableProgressDialog(
                this, getString(R.string.loading));
        if (progressDialog != null) {
            progressDialog.setOnCancelListener(this);
            AppUtil.safeShow(progressDialog);
        }
        WealthLevelLoader.loadWealthLevels(this);
    }

    @Override
    public void onDataResponse(WealthLevelInfoList levelInfo) {
        this.levelInfo = levelInfo;
        if (this.levelInfo != null) {
            initView();
        }
        // Dismissed whether or not data arrived, so a null result closes the dialog and leaves the
        // sections hidden.
        AppUtil.safeDismiss(progressDialog);
    }

    @Override
    public void onOverScrolled() {
        // Later over-scroll callbacks return here, so the animations are not restarted while they
        // play.
        if (overScrolled) {
            return;
        }
        overScrolled = true;

        final Animation leftSparkleAnim = AnimationUtils
                .loadAnimation(this, R.anim.anim_sparkle_left);
        final Animation rightSparkleAnim = AnimationUtils
                .loadAnimation(this, R.anim.anim_sparkle_right);
        final Animation overScrollAnim = AnimationUtils
                .loadAnimation(this, R.anim.anim_over_scroll);
        overScrollImage.setVisibility(View.VISIBLE);
        overScrollImage.startAnimation(overScrollAnim);

        // Show the sparkles shortly after the over-scroll animation starts.
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's looper, so the sparkle animations start on
        // that thread 100 ms after the over-scroll image begins.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sparkleLeftImage.setVisibility(View.VISIBLE);
                sparkleRightImage.setVisibility(View.VISIBLE);
                sparkleLeftImage.startAnimation(leftSparkleAnim);
                sparkleRightImage.startAnimation(rightSparkleAnim);
            }
        }, 100);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The right-button check returns early, so each click reaches trackViewOnClick once,
        // whichever branch runs.
        if (v == topBar.getRightBtn()) {
            UnifyJumpHandler.INS.jump(activity, levelInfo.growth_record_route, false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == wealthListLayout) {
            UnifyJumpHandler.INS.jump(activity, levelInfo.wealth_list_route, false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Reads the "item_route" map of the tapped row from levelItems and hands it to
     * UnifyJumpHandler; the unchecked cast assumes the loader stored a Map under that key.
     */
    public class LevelItemClickListener implements AdapterView.OnItemClickListener {
        @SuppressWarnings("unchecked")
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long
                id) {
            Map<String, Object> route = (Map<String, Object>) levelItems.get
                    (position).get
                            ("item_route");
            UnifyJumpHandler.INS.jump(activity, route, false);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    }

    public class PrivilegeItemClickListener implements AdapterView.OnItemClickListener {
        @SuppressWarnings("unchecked")
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long
                id) {
            // The last cell gets a fixed toast and no jump; with 8 items, position 7 shows the
            // toast and positions 0 to 6 follow their routes.
            if (position == privilegeItems.size() - 1) {
                Toast.makeText(WealthLevelActivity.this, "更多特权，敬请期待！", Toast
                        .LENGTH_SHORT).show();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            Map<String, Object> route = (Map<String, Object>) privilegeItems.get
                    (position).get
                    ("item_route");
            UnifyJumpHandler.INS.jump(activity, route, false);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    }

    /**
     * When need is true, the intent goes through PushJumpHandler.launchIntent; otherwise it is
     * started directly from the given context.
     */
    public static void showActivityInNewTask(Context context, boolean need) {
        Intent intent = new Intent(context, WealthLevelActivity.class);
        if (need){
            PushJumpHandler.launchIntent(context, intent);
        }else {
            context.startActivity(intent);
        }
    }

    /**
     * Cancelling the loading dialog finishes the activity, because the page shows nothing until
     * data arrives.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }
}
