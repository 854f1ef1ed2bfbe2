/*
 * Shows recommended courses, each with the owner's avatar, its title, its signed-up count and up
 * to two tags. Tapping the avatar jumps to the owner's route. Tapping the card jumps to the course
 * route and logs a stat event. That event carries this adapter's pgcUserId and the course's goods
 * id. Each bind creates both click listeners anew, so they capture the course at that position.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.util2.ImageLoader;

import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.model.bean.UserRecommendCourseBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRecommendCourseAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<UserRecommendCourseBean.PgcCourse> courses;
    public int pgcUserId;

    public UserRecommendCourseAdapter(Context context, List<UserRecommendCourseBean.PgcCourse> courses, int pgcUserId) {
        this.context = context;
        this.courses = courses;
        this.pgcUserId = pgcUserId;
    }

    @Override
    public int getItemCount() {
        // A null course list gives zero items, so onBindViewHolder is never asked for a position.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CourseViewHolder.
        CourseViewHolder mCourseViewHolder = (CourseViewHolder) holder;
        UserRecommendCourseBean.PgcCourse course = courses.get(position);
        // A null entry returns early, leaving the holder's views and click listeners as an earlier
        // bind set them.
        if (course == null) {
            return;
        }
        ImageLoader.loadImageNoPlaceholder(
                context, course.user_icon_url, 0,
                mCourseViewHolder.avatar
        );

        mCourseViewHolder.titleView.setText(course.getTitle());
        // The count is concatenated with the label, e.g. a signed count of 120 gives "120人已报名".
        mCourseViewHolder.countView.setText(course.getSigned_count() + "人已报名");
        // One tag shows the first tag view; two or more tags show the first two. A null or empty
        // list hides both tag views.
        if (course.getCrs_goods_tags() != null && !course.getCrs_goods_tags().isEmpty()) {
            if (course.getCrs_goods_tags().size() == 1) {
                mCourseViewHolder.tagView1.setVisibility(View.VISIBLE);
                mCourseViewHolder.tagView2.setVisibility(View.GONE);
                mCourseViewHolder.tagView1.setText(course.getCrs_goods_tags().get(0));
            } else if (course.getCrs_goods_tags().size() >= 2) {
                mCourseViewHolder.tagView1.setVisibility(View.VISIBLE);
                mCourseViewHolder.tagView2.setVisibility(View.VISIBLE);
                mCourseViewHolder.tagView1.setText(course.getCrs_goods_tags().get(0));
                mCourseViewHolder.tagView2.setText(course.getCrs_goods_tags().get(1));
            }
        } else {
            mCourseViewHolder.tagView1.setVisibility(View.GONE);
            mCourseViewHolder.tagView2.setVisibility(View.GONE);
        }

        mCourseViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The listener uses the course captured at bind time, not a position looked up on
                // click.
                UnifyJumpHandler.INS.jump(context, course.getUser_route(), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mCourseViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                UnifyJumpHandler.INS.jump(UserRecommendCourseAdapter.this.context, course.getRoute(), false);
                // Both values are turned into strings by concatenation, e.g. pgcUserId 42 becomes
                // "42".
                Map map = new HashMap<>();
                map.put("pgc_user_id", "" + pgcUserId);
                map.put("goods_id", "" + course.getCrs_goods_id());
                StatUtil.onEvent(63003007, map);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params but not attached, since
        // RecyclerView attaches it itself.
        return new CourseViewHolder(
                LayoutInflater.from(context).inflate(R.layout.user_recommend_course_item, parent, false)
        );
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {

        public RoundRectImageView avatar;
        public TextView titleView;
        public TextView countView;
        public TextView tagView1;
        public TextView tagView2;
        public RelativeLayout container;

        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        public CourseViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            titleView = itemView.findViewById(R.id.tv_title);
            countView = itemView.findViewById(R.id.tv_student_number);
            tagView1 = itemView.findViewById(R.id.tv_tag1);
            tagView2 = itemView.findViewById(R.id.tv_tag2);
            container = itemView.findViewById(R.id.container);
        }
    }
}
