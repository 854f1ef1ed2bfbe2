package cn.galvivo.module_publish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import cn.galvivo.R;
import cn.galvivo.basics.BaseActivity;

/**
 * Plays a picked video full screen (the report and publish screens' media lists open it for a video item).
 */
public class PublishVideoPreviewActivity extends BaseActivity {

    public static void showActivity(Context context, String videoPath, int width, int height,
                                    String coverPath, String key, boolean fromReport) {
        Intent intent = new Intent(context, PublishVideoPreviewActivity.class);
        intent.putExtra("video_path", videoPath);
        context.startActivity(intent);
    }

    /** The topic publish screen's form (not from the report page). */
    public static void showActivity(Context context, String videoPath, int width, int height, String coverPath, String key) {
        showActivity(context, videoPath, width, height, coverPath, key, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_video_preview);
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoPath(getIntent().getStringExtra("video_path"));
        videoView.start();
    }
}
