/*
 * Opens the live-room report screen for one room by hosting a report fragment that receives the
 * room id as its argument.
 */
package cn.galvivo.modules.live_trtc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.live_trtc.ui.fragment.LiveReportManagerFragment;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.FragmentUtil;

import cn.galvivo.R;

/**
 * 直播间举报Activity
 */
public class LiveReportActivity extends BaseActivity {
    public static final String PARAM_KEY = "PARAM_KEY";

    public static void showActivity(Context from, String roomId) {
        // Any open report screen is finished first, so only the new one remains.
        ActivityUtils.finishActivities(LiveReportActivity.class);
        Intent intent = new Intent(from, LiveReportActivity.class);
        intent.putExtra(PARAM_KEY, roomId);
        ActivityUtils.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558619);
        // The room id from the intent is copied into the fragment's arguments under the same
        // PARAM_KEY, then the fragment is added to the root container.
        Fragment fragment = new LiveReportManagerFragment();
        String roomId = getIntent().getStringExtra(PARAM_KEY);
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_KEY, roomId);
        fragment.setArguments(bundle);
        FragmentUtil.add(getFMManager(), fragment, R.id.root);
    }
}
