/*
 * Shows a student the end-of-class screen for a course room: the teacher's header, the teacher's
 * live courses, recommended courses and, only when both lists are empty, up to two collection
 * cards. onCreate reads the room id, builds the views and adapters, then loadInfo fetches the end
 * info and showInfo fills everything in. The follow button's text doubles as its state: the follow
 * label runs a background follow call, which switches the label to the message label on success,
 * and the message label opens a one-to-one chat. Click tracking shares buildTrackParams, which
 * reads userId and roomId at the moment of the click.
 */
package cn.galvivo.modules.course_room.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.course_room.adapter.CourseRecommendAdapter;
import cn.galvivo.modules.course_room.model.response.CourseStudentEndInfo;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import app.ktv.KtvApi;

import analytics2.StatUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.course.ResponseChecker;

import app.util2.ImageLoader;

import app.media3.ChatLauncher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class CourseStudentEndActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key for the room id; showActivity writes it as an int and onCreate reads it back with
     * a default of 0.
     */
    public static String EXTRA_ROOM_ID = "room_id";
    /**
     * Zero until showInfo copies the teacher id from the server reply; the follow call, the chat
     * and the tracking all read it.
     */
    public int userId;
    public int roomId;
    /**
     * Both adapters are built in initView with roomId and receive the teacher id in showInfo; they
     * differ only by the boolean passed at construction.
     */
    public CourseRecommendAdapter liveAdapter;
    public CourseRecommendAdapter recommendAdapter;

    public ImageView avatarImage;
    public TextView nameText;
    public TextView descText;
    public TextView followButton;
    public LinearLayout liveSection;
    public RecyclerView liveList;
    public LinearLayout recommendSection;
    public RecyclerView recommendList;
    public ImageView collectionLogo1;
    public ImageView collectionLogo2;
    public ImageView collectionAvatar1;
    public ImageView collectionAvatar2;
    public TextView collectionName1;
    public TextView collectionName2;
    public RelativeLayout collectionCard1;
    public RelativeLayout collectionCard2;
    public LinearLayout collectionSection;
    public LinearLayout collectionUser1;
    public LinearLayout collectionUser2;

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so the context must be an Activity; startActivity from
     * any other context throws.
     */
    public static void showActivity(Context context, int roomId) {
        Intent intent = new Intent(context, CourseStudentEndActivity.class);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_student_end);
        // Read before initView, because initView constructs both adapters with roomId.
        roomId = getIntent().getIntExtra(EXTRA_ROOM_ID, 0);
        initView();
        // Runs after initView, because showInfo writes into the views and adapters that initView
        // creates.
        loadInfo();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow uses the id from the ready screen's layout, so this case must match
            // that id.
            case R.id.activity_course_ready_back:
                finish();
                break;
            case R.id.activity_course_student_end_item_follow_button:
                // A logged-out user is sent to the login screen, and the tap goes no further.
                if (checkLoginRequired()) {
                    return;
                }

                // The button text is the follow state: the follow label tracks and follows, the
                // message label tracks and opens chat, and any other text does nothing.
                if (TextUtils.equals(followButton.getText(), "关注")) {
                    StatUtil.trackKeyValueEventsWithParams("course_live_end_element_click", buildTrackParams(), new KeyValueEvent("element_type", "follow"), new KeyValueEvent("anchor_id", "" + userId), new KeyValueEvent("anchor_room_id", "" + roomId), new KeyValueEvent("target_course_id", ""));
                    doFollow();
                } else if (TextUtils.equals(followButton.getText(), "发私信")) {
                    StatUtil.trackKeyValueEventsWithParams("course_live_end_element_click", buildTrackParams(), new KeyValueEvent("element_type", "chat"), new KeyValueEvent("anchor_id", "" + userId), new KeyValueEvent("anchor_room_id", "" + roomId), new KeyValueEvent("target_course_id", ""));
                    new ChatLauncher(this).startC2CChat("" + userId, false);
                }
                break;
            // A no-op for now; once the teacher loads, showInfo replaces the avatar's listener
            // with one that opens the teacher's route.
            case R.id.activity_course_student_end_item_avatar:
                break;
        }
    }

    /**
     * Shows a progress dialog, runs KtvApi.follow on AsyncTask's background thread, then dismisses
     * the dialog in onPostExecute on the main thread. Example: a result of 1 switches the button
     * to the message label, while 0 or a negative result shows the failure toast.
     */
    public void doFollow() {
        final Dialog progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.text_in_request));
        new AsyncTask<String, Void, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                return KtvApi.follow("" + userId, "ktv", "" + userId, roomId);
            }

            @Override
            public void onPostExecute(final Integer result) {
                AppUtil.safeDismiss(progressDialog);
                if (result > 0) {
                    followButton.setText("发私信");
                    ToastUtils2.showShortToast(CourseStudentEndActivity.this, "关注成功");
                } else {
                    ToastUtils2.showShortToast(CourseStudentEndActivity.this, "关注失败");
                }
            }
        }.execute();
    }

    /**
     * Builds a fresh map on each call, with both ids as strings; before the info loads, teacher_id
     * is "0".
     */
    public final Map<String, Object> buildTrackParams() {
        Map<String, Object> trackMap = new HashMap<>();
        trackMap.put("teacher_id", "" + userId);
        trackMap.put("room_id", "" + roomId);
        return trackMap;
    }

    /**
     * ResponseChecker decides success; the reply's data goes to showInfo, which returns early on
     * null, and a network failure leaves the screen unfilled.
     */
    public final void loadInfo() {
        ApiClient.getInstance().getApiService()
                .getCourseEndRecommend("" + roomId)
                .enqueue(new Callback<BaseResponse<CourseStudentEndInfo>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<CourseStudentEndInfo>> call, Response<BaseResponse<CourseStudentEndInfo>> response) {
                        if (ResponseChecker.check(response.body(), "getData")) {
                            showInfo(response.body().data);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<CourseStudentEndInfo>> call, Throwable t) {
                    }
                });
    }

    public final boolean checkLoginRequired() {
        if (!ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(this, true, false);
            return true;
        }
        return false;
    }

    public final void showInfo(final CourseStudentEndInfo info) {
        if (info == null) {
            return;
        }
        // The teacher id reaches both adapters before their course lists are set further down.
        if (info.user != null) {
            userId = info.user.id;
            recommendAdapter.setTeacherId(userId);
            liveAdapter.setTeacherId(userId);
            final User user = info.user;
            ImageLoader.loadImageNoPlaceholder(this, user.icon_url, 0, avatarImage);
            nameText.setText(user.name);
            // A follow_state above 0 means the student already follows, so the button offers a
            // message; 0 or below offers a follow.
            if (info.user.follow_state > 0) {
                followButton.setText("发私信");
            } else {
                followButton.setText("关注");
            }
            // These listeners replace the activity-wide one that initView set on the avatar, so
            // after the load, taps open the teacher's route.
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(CourseStudentEndActivity.this, user.route, false);
                }
            });
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(CourseStudentEndActivity.this, user.route, false);
                }
            });
        }
        // The description is set even when the reply has no user.
        descText.setText(info.desc);
        // Each list shows its section only when it has entries, so an empty or null list hides
        // that section.
        if (ValidationUtils.isCollectionNotEmpty(info.live_list)) {
            liveSection.setVisibility(View.VISIBLE);
            liveAdapter.setCourses(info.live_list);
        } else {
            liveSection.setVisibility(View.GONE);
        }
        if (ValidationUtils.isCollectionNotEmpty(info.recommend_list)) {
            recommendSection.setVisibility(View.VISIBLE);
            recommendAdapter.setCourses(info.recommend_list);
        } else {
            recommendSection.setVisibility(View.GONE);
        }
        //推荐直播间处理
        if (!ValidationUtils.isCollectionNotEmpty(info.live_list) && !ValidationUtils.isCollectionNotEmpty(info.recommend_list)) {
            if (ValidationUtils.isCollectionNotEmpty(info.collection_list)) {
                bindCollection(info.collection_list);
            }
        }
    }

    /**
     * The caller has checked that the list is non-empty, so get(0) cannot go out of range; the
     * second card is bound only when the size is above 1, and entries past two are ignored.
     * Example: a list of one binds card 1 and leaves card 2 without a listener or image.
     */
    public final void bindCollection(List<CourseStudentEndInfo.CommendRoom> collectionList) {
        collectionSection.setVisibility(View.VISIBLE);
        if (collectionList.get(0) != null) {
            final CourseStudentEndInfo.CommendRoom room = collectionList.get(0);
            collectionCard1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A room without a user sends an empty anchor_id, and element_type is
                    // recorded as "follow" for a card tap.
                    StatUtil.trackKeyValueEventsWithParams("course_live_end_element_click", buildTrackParams(), new KeyValueEvent("element_type", "follow"), new KeyValueEvent("anchor_id", room.user != null ? "" + room.user.id : ""), new KeyValueEvent("anchor_room_id", "" + room.anchor_room_id));
                    UnifyJumpHandler.INS.jump(CourseStudentEndActivity.this, room.route, false);
                }
            });
            ImageLoader.loadImageNoPlaceholder(this, room.logo_url, 0, collectionLogo1);
            // The teacher block is optional; without a user, the card still opens the room's
            // route, but the avatar, name and teacher link stay unset.
            if (room.user != null) {
                ImageLoader.loadImageNoPlaceholder(this, room.user.icon_url, 0, collectionAvatar1);
                collectionName1.setText(room.user.name);
                collectionUser1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UnifyJumpHandler.INS.jump(CourseStudentEndActivity.this, room.user.route, false);
                    }
                });
            }
        }
        // The size check must come before get(1), or a one-item list would throw.
        if (collectionList.size() > 1 && collectionList.get(1) != null) {
            final CourseStudentEndInfo.CommendRoom room = collectionList.get(1);
            collectionCard2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtil.trackKeyValueEventsWithParams("course_live_end_element_click", buildTrackParams(), new KeyValueEvent("element_type", "follow"), new KeyValueEvent("anchor_id", room.user != null ? "" + room.user.id : ""), new KeyValueEvent("anchor_room_id", "" + room.anchor_room_id));
                    UnifyJumpHandler.INS.jump(CourseStudentEndActivity.this, room.route, false);
                }
            });
            ImageLoader.loadImageNoPlaceholder(this, room.logo_url, 0, collectionLogo2);
            if (room.user != null) {
                ImageLoader.loadImageNoPlaceholder(this, room.user.icon_url, 0, collectionAvatar2);
                collectionName2.setText(room.user.name);
                collectionUser2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UnifyJumpHandler.INS.jump(CourseStudentEndActivity.this, room.user.route, false);
                    }
                });
            }
        }
    }

    /**
     * Looks up all views and builds both lists; the back button is kept only as a local, because
     * nothing else reads it.
     */
    public final void initView() {
        ImageView backButton = (ImageView) findViewById(R.id.activity_course_ready_back);
        backButton.setOnClickListener(this);

        followButton = (TextView) findViewById(R.id.activity_course_student_end_item_follow_button);
        followButton.setOnClickListener(this);
        avatarImage = (ImageView) findViewById(R.id.activity_course_student_end_item_avatar);
        avatarImage.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.activity_course_student_end_teacher_name);
        descText = (TextView) findViewById(R.id.activity_course_student_end_teacher_desc);

        liveSection = (LinearLayout) findViewById(R.id.activity_course_student_end_live_section);
        recommendSection = (LinearLayout) findViewById(R.id.activity_course_student_end_recomment_section);

        MyLinearLayoutManager liveLayoutManager = new MyLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        liveList = (RecyclerView) findViewById(R.id.activity_course_student_end_live_list);
        // Built with roomId, which is why onCreate assigns roomId before calling initView.
        liveAdapter = new CourseRecommendAdapter(this, roomId, true);
        liveList.setAdapter(liveAdapter);
        liveList.setLayoutManager(liveLayoutManager);
        //不能嵌套滑动
        liveList.setNestedScrollingEnabled(false);

        MyLinearLayoutManager recommendLayoutManager = new MyLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recommendList = (RecyclerView) findViewById(R.id.activity_course_student_end_recommend_list);
        recommendAdapter = new CourseRecommendAdapter(this, roomId, false);
        recommendList.setAdapter(recommendAdapter);
        recommendList.setLayoutManager(recommendLayoutManager);

        collectionSection = (LinearLayout) findViewById(R.id.activity_course_student_end_collection_section);
        collectionCard1 = (RelativeLayout) findViewById(R.id.activity_course_student_end_collection_card1);
        collectionCard2 = (RelativeLayout) findViewById(R.id.activity_course_student_end_collection_card2);
        collectionUser1 = (LinearLayout) findViewById(R.id.activity_course_student_end_collection_teacher1);
        collectionUser2 = (LinearLayout) findViewById(R.id.activity_course_student_end_collection_teacher2);
        collectionLogo1 = (ImageView) findViewById(R.id.activity_course_student_end_collection_logo1);
        collectionLogo2 = (ImageView) findViewById(R.id.activity_course_student_end_collection_logo2);
        collectionAvatar1 = (ImageView) findViewById(R.id.activity_course_student_end_collection_teacher_avatar1);
        collectionAvatar2 = (ImageView) findViewById(R.id.activity_course_student_end_collection_teacher_avatar2);
        collectionName1 = (TextView) findViewById(R.id.activity_course_student_end_collection_teacher_name1);
        collectionName2 = (TextView) findViewById(R.id.activity_course_student_end_collection_teacher_name2);
    }
}
