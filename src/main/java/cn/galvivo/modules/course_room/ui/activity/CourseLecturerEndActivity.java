/*
 * Shows a lecturer the end summary of one course room. showActivity puts the room id into the
 * intent. onCreate reads the id back, sets up the layout and the back button, and requests the
 * room's end info without waiting for it. When the reply passes the check and carries data, its
 * four values fill the page's text views.
 */
package cn.galvivo.modules.course_room.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import api.ApiClient;
import app.course.ResponseChecker;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.course_room.model.response.CourseLecturerEndInfo;
import cn.galvivo.network.bean.BaseResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The lecturer's page after a course ends: the course's length, viewers, income and new fans.
 */
public class CourseLecturerEndActivity extends BaseActivity {

    public static final String EXTRA_ROOM_ID = "room_id";

    /**
     * This puts the room id under EXTRA_ROOM_ID, the key onCreate reads back, so the two must stay
     * the same.
     */
    public static void showActivity(Context context, int roomId) {
        Intent intent = new Intent(context, CourseLecturerEndActivity.class);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_lecturer_end);
        findViewById(R.id.activity_course_ready_back).setOnClickListener(v -> finish());
        // An intent without the extra gives 0, which is then sent as room "0".
        int roomId = getIntent().getIntExtra(EXTRA_ROOM_ID, 0);
        // The id is sent as a string, so 42 becomes "42". On Android, Retrofit's enqueue calls
        // back on the main thread, so the views can be set directly.
        ApiClient.getInstance().getApiService().getCourseEndInfo("" + roomId).enqueue(new Callback<BaseResponse<CourseLecturerEndInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<CourseLecturerEndInfo>> call, Response<BaseResponse<CourseLecturerEndInfo>> response) {
                // Data is read only after the check passes and data is non-null. Otherwise the
                // texts stay as the layout has them.
                if (ResponseChecker.check(response.body(), "getCourseEndInfo") && response.body().data != null) {
                    CourseLecturerEndInfo info = response.body().data;
                    ((TextView) findViewById(R.id.course_lecturer_end_time)).setText(info.live_time);
                    ((TextView) findViewById(R.id.course_lecturer_end_watch)).setText(info.watch_count);
                    ((TextView) findViewById(R.id.course_lecturer_end_income)).setText(info.live_income);
                    ((TextView) findViewById(R.id.course_lecturer_end_fans)).setText(info.live_fans);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<CourseLecturerEndInfo>> call, Throwable t) {
            }
        });
    }
}
