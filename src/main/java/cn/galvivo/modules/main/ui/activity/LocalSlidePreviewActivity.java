package cn.galvivo.modules.main.ui.activity;

import android.os.Bundle;

import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.MyLocalVideoDetailActivity;

/**
 * A local work's page, opened from the drafts page's 本地作品 tab with the work as "slide". The local
 * work page MyLocalVideoDetailActivity fills its place; this name hands it the work under the
 * "video" extra it reads (a work that is no video closes it).
 */
public class LocalSlidePreviewActivity extends MyLocalVideoDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object slide = getIntent().getSerializableExtra("slide");
        if (slide instanceof Video) {
            getIntent().putExtra("video", (Video) slide);
        }
        super.onCreate(savedInstanceState);
    }
}
