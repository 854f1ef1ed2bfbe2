/*
 * Hosts a two-page pager, with the video import fragment at index 0 and the camera capture
 * fragment at index 1, above two tab labels with underline indicators. start passes the first tab
 * through the "index" extra, and onCreate selects it once both fragments are added. Tab clicks are
 * ignored while the camera page is showing and its camera is not ready. Back presses go to the
 * current fragment, and a LyricCreateEvent closes the screen.
 */
package cn.galvivo.modules.lyric_video.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.bean.PushHelper;
import cn.galvivo.modules.lyric_video.model.LyricCreateEvent;
import cn.galvivo.modules.lyric_video.ui.fragment.VideoImportCameraFragment;
import cn.galvivo.modules.lyric_video.ui.fragment.VideoImportFragment;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.ui.view.ControlHorizontalScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoImportActivity extends BaseFullScreenActivity implements View.OnClickListener {

    private ControlHorizontalScrollViewPager viewPager;
    private TextView videoTab;
    private TextView cameraTab;
    private View videoSelector;
    private View cameraSelector;

    /**
     * Unselected tabs use white at alpha 0x88; the selected tab is opaque white.
     */
    private int unselectedColor = Color.parseColor("#88ffffff");
    private int selectedColor = Color.parseColor("#ffffff");

    private List<BaseFragment> fragments;
    /**
     * Starts at 0, so selectTab(0) during onCreate changes nothing; the pager and tab styles stay
     * as the layout and pager set them.
     */
    private int currentIndex;

    private VideoImportFragment videoFragment;
    private VideoImportCameraFragment cameraFragment;

    public static void start(Context context, boolean clearTask, int index) {
        Intent intent = new Intent(context, VideoImportActivity.class);
        intent.putExtra("index", index);
        PushHelper.startActivity(context, intent, clearTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_import);
        EventBus.getDefault().register(this);
        // Falls back to 0, the video page, when the extra is absent.
        int index = getIntent().getIntExtra("index", 0);
        videoTab = findViewById(R.id.tv_video);
        videoTab.setOnClickListener(this);
        cameraTab = findViewById(R.id.tv_camera);
        cameraTab.setOnClickListener(this);
        videoSelector = findViewById(R.id.tv_video_selector);
        cameraSelector = findViewById(R.id.tv_camera_selector);
        viewPager = findViewById(R.id.view_pager);
        fragments = new ArrayList<>();
        videoFragment = VideoImportFragment.newInstance();
        fragments.add(videoFragment);
        cameraFragment = VideoImportCameraFragment.newInstance();
        fragments.add(cameraFragment);
        // The order in which fragments are added fixes the tab index: 0 is video and 1 is camera.
        viewPager.setAdapter(new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        selectTab(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LyricCreateEvent event) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing when i is already current. Otherwise it moves the pager and styles both tabs
     * together, so only one tab is ever highlighted.
     */
    private void selectTab(int i) {
        if (currentIndex != i) {
            currentIndex = i;
            viewPager.setCurrentItem(i);
            videoTab.setTextColor(i == 0 ? selectedColor : unselectedColor);
            videoSelector.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            cameraTab.setTextColor(i == 1 ? selectedColor : unselectedColor);
            cameraSelector.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // This check runs before the switch, so while the camera is not ready even tapping the
        // camera tab itself is ignored.
        if (currentIndex == 1 && !cameraFragment.cameraReady) {
            return;
        }
        switch (v.getId()) {
        case R.id.tv_video:
            selectTab(0);
            break;
        case R.id.tv_camera:
            selectTab(1);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so leaving the screen is up to the current fragment's exit or
        // finishActivity.
        if (currentIndex == 1)
            cameraFragment.exit();
        else if (currentIndex == 0)
            videoFragment.finishActivity();
    }

    /**
     * Shows or hides both labels. An indicator shows only when tabs are visible and its tab is
     * current; for example, visible with currentIndex 1 shows the camera indicator and hides the
     * video one.
     */
    public void setTabsVisible(boolean visible) {
        videoTab.setVisibility(visible ? View.VISIBLE : View.GONE);
        cameraTab.setVisibility(visible ? View.VISIBLE : View.GONE);
        cameraSelector.setVisibility(!visible || currentIndex != 1 ? View.GONE : View.VISIBLE);
        videoSelector.setVisibility(!visible || currentIndex != 0 ? View.GONE : View.VISIBLE);
    }
}
