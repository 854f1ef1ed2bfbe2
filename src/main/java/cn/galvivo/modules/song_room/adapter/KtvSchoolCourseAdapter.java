/*
 * Lists courses with a cover, an optional duration badge, a title, a description and an action
 * button, and hands the chosen CourseInfo to the CourseListener when that button is pressed. The
 * list starts empty. setCourses swaps in the caller's list and redraws all rows, while
 * appendCourses grows the current list in place and reports only the inserted range. Both work on
 * the same courses field, so after setCourses the caller's own list object is the one
 * appendCourses adds to.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.util.AppUtil;

import cn.galvivo.R;

import live.ktv.listener.CourseListener;

import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class KtvSchoolCourseAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty ArrayList; setCourses may replace it with any list, including null.
     */
    public List<KtvCourseBean.CourseInfo> courses;

    public Context context;
    public CourseListener listener;

    public KtvSchoolCourseAdapter(Context context, CourseListener listener) {
        this.context = context;
        this.listener = listener;

        courses = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return courses == null ? 0 : courses.size();
    }

    public void appendCourses(List<KtvCourseBean.CourseInfo> courses) {
        // After setCourses(null), appending does nothing. Otherwise the held list must support
        // addAll, or the call throws UnsupportedOperationException.
        if (this.courses == null) return;

        // Example: with 10 courses held and 5 appended, items 10 to 14 are reported as inserted.
        int oldCount = this.courses.size();
        this.courses.addAll(courses);
        // courses here is the parameter, so the count is the number just added.
        notifyItemRangeInserted(oldCount, courses.size());
    }

    public void setCourses(List<KtvCourseBean.CourseInfo> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof KtvSchoolCourseVh)) return;

        KtvSchoolCourseVh vh = (KtvSchoolCourseVh) holder;

        //读取课程
        KtvCourseBean.CourseInfo courseInfo = courses.get(position);

        //封面
        ImageLoader.loadImageWithCrossFade(context, courseInfo.logo_url, 0, vh.coverView);

        //时长
        if (courseInfo.duration > 0) {
            // Only a positive duration shows the badge. Zero or a negative value clears the text
            // and hides the container, so a recycled row does not keep an old time.
            vh.durationView.setText(AppUtil.intToStringTime(courseInfo.duration, true));
            vh.durationContainer.setVisibility(View.VISIBLE);
        } else {
            vh.durationView.setText("");
            vh.durationContainer.setVisibility(View.GONE);
        }

        //标题
        vh.titleView.setText(courseInfo.name);

        //描述
        vh.descView.setText(courseInfo.info);

        //操作
        int actionImageId = courseInfo.enable == 1 ? 2131231246 : 2131231248;
        // An enable of 1 picks one background and any other value picks the other. The click
        // listener is attached either way, so the listener also receives courses whose enable is
        // not 1.
        vh.actionView.setBackgroundResource(actionImageId);
        vh.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChooseCourseSuccess(courseInfo);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131559966, parent, false);

        return new KtvSchoolCourseVh(view);
    }

    public class KtvSchoolCourseVh extends RecyclerView.ViewHolder {

        public LinearLayout containerLayout;
        public ImageView coverView;
        public View durationContainer;
        public TextView durationView;
        public TextView titleView;
        public TextView descView;
        public TextView actionView;

        public KtvSchoolCourseVh(View view) {
            super(view);

            containerLayout = view.findViewById(R.id.ll_container);
            coverView = view.findViewById(2131363600);
            durationContainer = view.findViewById(2131367984);
            durationView = view.findViewById(2131369427);
            titleView = view.findViewById(R.id.tv_title);
            descView = view.findViewById(2131369654);
            actionView = view.findViewById(2131370350);
        }
    }
}
