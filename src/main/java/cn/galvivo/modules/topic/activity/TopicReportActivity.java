/*
 * Report screen built on BaseReportActivity. initData fills the inherited reportItems with five
 * fixed reasons, keyed "2" through "6". The window keeps the screen on from onResume until onStop.
 * showActivity builds an intent for VideoReportActivity with "id" and "kind" extras and hands it
 * to PushJumpHandler.launchIntent.
 */
package cn.galvivo.modules.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import cn.galvivo.modules.main.ui.activity.BaseReportActivity;
import cn.galvivo.modules.main.ui.activity.VideoReportActivity;

import navigation.PushJumpHandler;

import popup.PopItem;

public class TopicReportActivity extends BaseReportActivity {
    public static void showActivity(Context context, String type, String id) {
        Intent intent = new Intent(context, VideoReportActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("kind", type);

        PushJumpHandler.launchIntent(context, intent);
    }

    @Override
    public void initData() {
        // Each PopItem pairs the id string with its label text.
        reportItems.add(new PopItem("2", "质量太差"));
        reportItems.add(new PopItem("3", "有色情内容"));
        reportItems.add(new PopItem("4", "抄袭他人作品"));
        reportItems.add(new PopItem("5", "反动政治"));
        reportItems.add(new PopItem("6", "传销邪教"));
    }

    @Override
    public void onResume() {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cleared in onStop to match the flag added in onResume, so the screen-on flag lasts only
        // while the activity is visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
