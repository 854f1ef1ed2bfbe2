/*
 * Shows a finished song room's end summary. showActivity passes the room id, and onCreate binds
 * the views and then starts loadEndComment. That call fetches the summary off the main thread and
 * hands it to showEndComment back on it. The close button only finishes the page.
 */
package cn.galvivo.modules.song_room.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.song_room.model.bean.KtvEndCommentInfo;

import app.ktv.KtvApi;
import app.util2.ImageLoader;

/**
 * 歌房解散界面: the song room has ended. Shows the room's host and what the room gathered (gifts,
 * viewers, singers on the mic) from the room's end summary, and the rooms recommended next.
 */
public class KtvDisbandActivity extends BaseActivity {

    public int roomId;
    public ImageView avatarImage;
    public TextView nameText;
    public TextView giftsCountText;
    public TextView watchCountText;
    public TextView micCountText;
    public LinearLayout recommendLayout;

    /**
     * Opens this page for roomId, carried in the "room_id" extra that onCreate reads back.
     */
    public static void showActivity(Context context, int roomId) {
        Intent intent = new Intent(context, KtvDisbandActivity.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ktv_disband);
        // A missing extra gives room 0, which is still sent to getEndComment.
        roomId = getIntent().getIntExtra("room_id", 0);
        avatarImage = findViewById(R.id.iv_disband_avatar);
        nameText = findViewById(R.id.tv_disband_name);
        giftsCountText = findViewById(R.id.tv_disband_gifts);
        watchCountText = findViewById(R.id.tv_disband_watch);
        micCountText = findViewById(R.id.tv_disband_mic);
        recommendLayout = findViewById(R.id.ll_disband_recommend);
        findViewById(R.id.tv_disband_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The views are bound above first, because the loaded summary is written straight into
        // them.
        loadEndComment();
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadEndComment() {
        new AsyncTask<String, Void, KtvEndCommentInfo>() {
            @Override
            public KtvEndCommentInfo doInBackground(String... strings) {
                // The id goes to the API as a string, so room 1024 is sent as "1024".
                return KtvApi.getEndComment("" + roomId);
            }

            @Override
            public void onPostExecute(KtvEndCommentInfo info) {
                // If the page was closed while loading, or the call gave no summary, nothing is
                // written and the layout keeps what it was inflated with.
                if (isFinishing() || info == null) {
                    return;
                }
                showEndComment(info);
            }
        }.execute();
    }

    public final void showEndComment(KtvEndCommentInfo info) {
        if (info.user != null) {
            nameText.setText(info.user.name);
            ImageLoader.loadCircleImage(this, info.user.icon_url, R.drawable.img_default_avatar_face, avatarImage);
        }
        // A missing count shows as "0" rather than as an empty field.
        giftsCountText.setText(info.gifts_count == null ? "0" : info.gifts_count);
        watchCountText.setText(info.watch_count == null ? "0" : info.watch_count);
        micCountText.setText(info.mic_count == null ? "0" : info.mic_count);
        // The layout is cleared first so that a second summary replaces the rows instead of adding
        // to them.
        recommendLayout.removeAllViews();
        if (info.list == null) {
            return;
        }
        for (KtvEndCommentInfo.CommendRoom room : info.list) {
            TextView roomText = new TextView(this);
            // A room whose user is known reads "title · name"; without a user it shows just the
            // title.
            roomText.setText(room.user != null ? room.title + " · " + room.user.name : room.title);
            roomText.setTextColor(0xFF333333);
            roomText.setTextSize(14);
            // The padding is in pixels, while text size 14 is in scaled pixels.
            roomText.setPadding(0, 12, 0, 12);
            recommendLayout.addView(roomText);
        }
    }
}
