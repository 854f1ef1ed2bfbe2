/*
 * Fills a list of recommended courses. Each row shows the lecturer's avatar, the title, the
 * lecturer text, a status badge and, for live lists, a time. A row whose course is null is made
 * invisible and inert until it is rebound with a course. Tapping a row first records an analytics
 * event built from the room, teacher and course ids, then hands the course's route to the app's
 * jump handler. The same adapter serves live and recommended lists, told apart by isLive, which
 * changes both the time display and the reported element type.
 */
package cn.galvivo.modules.course_room.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.modules.course_room.model.response.CourseStudentEndInfo;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.LogUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

public class CourseRecommendAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<CourseStudentEndInfo.RecommendCourse> courses;
    /**
     * Fixed at construction and reported with every click event.
     */
    public int roomId;
    /**
     * Also fixed at construction: true shows each course's time and tags clicks as live_list,
     * while false hides the time and tags clicks as recommend_list.
     */
    public boolean isLive;
    /**
     * Stays 0 until setTeacherId is called, so clicks before that report a teacher_id of 0.
     */
    public int teacherId;

    public CourseRecommendAdapter(Context context, int roomId, boolean isLive) {
        this.context = context;
        this.isLive = isLive;
        this.roomId = roomId;
        courses = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A null list from setCourses counts as empty.
        return courses == null ? 0 : courses.size();
    }

    public final Map<String, Object> buildStatParams() {
        // A fresh map is built on every call, so its values reflect the current teacherId and
        // roomId; both are stored as strings, so teacherId 42 becomes "42".
        Map<String, Object> params = new HashMap<>();
        params.put("teacher_id", teacherId + "");
        params.put("room_id", roomId + "");
        return params;
    }

    public void setCourses(List<CourseStudentEndInfo.RecommendCourse> courses) {
        // Stores the caller's list as it is and redraws every row.
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseRecommendVH vh = (CourseRecommendVH) holder;
        CourseStudentEndInfo.RecommendCourse course = courses.get(position);
        // Logs the position, hides the row and drops its click target before returning, so a
        // recycled row shows nothing of its previous course.
        if (course == null) {
            LogUtil.log("CourseRecommendAdapter", "recommendCourse is null " + position);
            vh.container.setOnClickListener(null);
            vh.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // Needed because the null branch hides the view; without it, a recycled row that once
        // showed a null course would stay invisible.
        vh.itemView.setVisibility(View.VISIBLE);

        // Reads course.user directly, so each non-null course must carry a user.
        ImageLoader.loadImageSimple(context, course.user.icon_url, vh.avatar);
        vh.titleView.setText(course.title);
        if (isLive) {
            vh.timeView.setVisibility(View.VISIBLE);
            vh.timeView.setText(course.time);
        } else {
            vh.timeView.setVisibility(View.GONE);
        }

        vh.lecturerView.setText(course.lecturer);
        // State 1 gets the first label with white text and one background; every other value gets
        // the second label, a text colour parsed from an ARGB hex string, and another background.
        if (course.state == 1) {
            vh.statusView.setText("授课中");
            vh.statusView.setTextColor(Color.WHITE);
            vh.statusView.setBackgroundResource(2131231165);
        } else {
            vh.statusView.setText("报名中");
            vh.statusView.setTextColor(Color.parseColor("#FFF0201E"));
            vh.statusView.setBackgroundResource(2131231275);
        }

        vh.container.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The event is sent before navigating and combines the room and teacher params
                // with the list type and the anchor and target course ids, all as strings.
                StatUtil.trackKeyValueEventsWithParams("course_live_end_element_click", buildStatParams(),
                        new KeyValueEvent("element_type", isLive ? "live_list" : "recommend_list"),
                        new KeyValueEvent("anchor_id", course.user.id + ""),
                        new KeyValueEvent("anchor_room_id", course.anchor_room_id + ""),
                        new KeyValueEvent("target_course_id", course.target_course_id + ""));
                UnifyJumpHandler.INS.jump(context, course.route, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseRecommendVH(LayoutInflater.from(context)
                .inflate(2131558981, parent, false));
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public class CourseRecommendVH extends RecyclerView.ViewHolder {

        public CircleImageView avatar;
        public TextView titleView, timeView, lecturerView, statusView;
        public LinearLayout container;

        public CourseRecommendVH(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(2131363657);
            titleView = itemView.findViewById(2131369332);
            timeView = itemView.findViewById(2131369334);
            lecturerView = itemView.findViewById(2131369683);
            statusView = itemView.findViewById(2131370193);
            // Unlike the other views, the container is found by its named resource id.
            container = itemView.findViewById(R.id.ll_container);
        }
    }

}
