/*
 * Shows the media of one album bucket, named by the 'bucket' intent extra, in a
 * DateSortedMediaPickerFragment below a title bar showing that name. The activity listens on
 * EventBus from onCreate until onDestroy. A sticky SelectorUpdateEvent reloads the fragment's
 * media, and a FinishActivityEvent closes the screen.
 */
package cn.galvivo.modules.short_film.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.short_film.event.FinishActivityEvent;
import cn.galvivo.modules.short_film.event.SelectorUpdateEvent;
import cn.galvivo.modules.short_film.fragment.DateSortedMediaPickerFragment;
import cn.galvivo.ui.view.TopBar;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class PhotoSelectorBucketActivity extends BaseActivity {


    public TopBar topBar;
    public FrameLayout container;

    public DateSortedMediaPickerFragment mediaPickerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_selector_bucket);
        topBar = (TopBar) findViewById(R.id.top_bar);
        container = (FrameLayout) findViewById(R.id.container);

        // Registering delivers any pending sticky SelectorUpdateEvent at once on the main thread,
        // before mediaPickerFragment is assigned below, so the handler has to check for null.
        EventBus.getDefault().register(this);

        String bucketName = getIntent().getStringExtra("bucket");
        mediaPickerFragment = new DateSortedMediaPickerFragment();
        Bundle createArgs = new Bundle();
        createArgs.putString("bucket", bucketName);
        createArgs.putString("id", mediaPickerFragment.getFragmentId());
        mediaPickerFragment.setArguments(createArgs);
        // commitNow attaches the fragment before onCreate returns; the fragment receives the
        // bucket name and its own id through its arguments.
        getSupportFragmentManager().beginTransaction().add(R.id.container, mediaPickerFragment).commitNow();


        topBar.setTitle(bucketName);
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Stat 20905 is sent only when PhotoSelectorActivity.type is "all".
                if ("all".equals(PhotoSelectorActivity.type)) {
                    StatUtil.onEvent(20905);
                }
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /* 选中状态更新 */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectorUpdateEvent selectorUpdateEvent) {
        // Skipped while the fragment is not yet assigned, which is the case during register in
        // onCreate.
        if (mediaPickerFragment != null)
            mediaPickerFragment.loadBucketMedia();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishActivityEvent finishActivityEvent) {
        // 完成选取， finish 掉
        finish();
    }
}
