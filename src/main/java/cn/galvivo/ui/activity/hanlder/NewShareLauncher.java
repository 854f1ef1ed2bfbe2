package cn.galvivo.ui.activity.hanlder;

import android.content.Context;

import cn.galvivo.modules.short_video_record.ShortVideoRecordMainActivity;

/**
 * Starts sharing a new short video (the post bar's and the circle's 分享视频): the short video
 * recorder, with its place "post". The recorder keeps no post bar, so the video is published as
 * the user's own.
 */
public class NewShareLauncher {

    public static void launch(Context context, Object fragment, Integer postId) {
        ShortVideoRecordMainActivity.showActivity(context, 0, "post");
    }
}
