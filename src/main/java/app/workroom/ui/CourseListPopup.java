/*
 * Shows a dropdown popup that lists courses in a RecyclerView below an anchor view. The
 * constructor inflates the layout and attaches a CourseAdapter holding the list and a
 * back-reference to this popup. It also sets up the PopupWindow to wrap its content. showAt
 * records a stat event carrying the course type, then shows the window. Tapping a row opens
 * WorkRoomCourseActivity with that course's video, dismisses the popup through the back-reference,
 * and records a second stat event with the video id and course number.
 */
package app.workroom.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import analytics2.StatUtil;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.workroom.activity.WorkRoomCourseActivity;
import cn.galvivo.modules.workroom.bean.WorkRoomCourseListBean;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

public class CourseListPopup {

    public Context context;
    public View contentView;
    public RecyclerView recyclerView;
    public PopupWindow popupWindow;

    public String courseType;

    /**
     * Built once in the constructor with only the courseType entry, and sent with every showAt
     * event.
     */
    public HashMap<String, String> params;

    public CourseListPopup(Context context, List<WorkRoomCourseListBean.WorkRoomCourseBean> courses, String courseType) {
        this.context = context;
        this.courseType = courseType;
        this.params = new HashMap<>();
        params.put("courseType", this.courseType);

        // Inflated from the application context with no parent, while row views use the context
        // passed in.
        contentView = LayoutInflater.from(MyApplication.sInstance).inflate(R.layout.dialog_courses, null);
        recyclerView = contentView.findViewById(R.id.courseRecycler);

        recyclerView.setAdapter(new CourseAdapter(this.context, courses, this));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable and focusable together, with a background set, let a tap outside the
        // window or the back key close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(MyApplication.sInstance.getResources().getDrawable(android.R.color.transparent));
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Nothing is shown or recorded if the window is null. Otherwise the event is sent before the
     * window appears, offset by x and y from the anchor's lower-left corner.
     */
    public void showAt(View view, int x, int y) {
        if (popupWindow != null) {
            StatUtil.onEvent(53511002, params);
            popupWindow.showAsDropDown(view, x, y);
        }
    }

    public static class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

        public Context context;
        public List<WorkRoomCourseListBean.WorkRoomCourseBean> courses;
        public CourseListPopup popup;

        public CourseAdapter(Context context, List<WorkRoomCourseListBean.WorkRoomCourseBean> courses, CourseListPopup popup) {
            this.context = context;
            this.courses = courses;
            this.popup = popup;
        }

        @NonNull
        @Override
        public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_workroom_course, parent, false);
            CourseViewHolder viewHolder = new CourseViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
            // The divider shows on every row but the last. With three courses, rows 0 and 1 show
            // it and row 2 hides it.
            holder.bind(courses.get(position), position != courses.size() - 1);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so no rows are bound.
            return courses == null ? 0 : courses.size();
        }

        /**
         * Inner, not static, so onClick can reach the adapter's context and popup.
         */
        public class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView numberView;
            public TextView titleView;
            public View divider;

            /**
             * Set on each bind, because the holder is reused for other rows and clicks must act on
             * the course now shown.
             */
            public WorkRoomCourseListBean.WorkRoomCourseBean course;

            public CourseViewHolder(@NonNull View itemView) {
                super(itemView);
                numberView = itemView.findViewById(R.id.number);
                titleView = itemView.findViewById(R.id.title);
                divider = itemView.findViewById(R.id.divider);
                itemView.setOnClickListener(this);
            }

            public void bind(WorkRoomCourseListBean.WorkRoomCourseBean course, boolean isVisible) {
                this.course = course;
                numberView.setText(String.valueOf(course.num));
                titleView.setText(course.title);
                divider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Casts the adapter's context to an Activity to start the course screen, then
                // closes the popup.
                Activity activity = (Activity) context;
                WorkRoomCourseListBean.VideoInfo videoInfo = course.video_info;
                WorkRoomCourseActivity.showActivity(activity, videoInfo.mp4_url, videoInfo.logo_url, String.valueOf(videoInfo.id), String.valueOf(course.num));
                CourseAdapter.this.popup.dismiss();

                HashMap<String, String> param = new HashMap<>();
                param.put("videoId", String.valueOf(course.video_info.id));
                param.put("location", String.valueOf(course.num));
                StatUtil.onEvent(53511003, param);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }
    }
}
