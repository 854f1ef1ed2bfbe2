/*
 * Binds comment rows showing user name, content, time and avatar. createdTime is parsed with the
 * pattern "yyyy-MM-dd HH:mm:ss", and formatTime then chooses a label relative to the device's
 * current date and default time zone.
 */
package cn.galvivo.modules.topic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.bean.RelationBean;
import cn.galvivo.util.DateUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 评论列表适配器
 */
public class RelationCommentAdapter extends BaseRecyclerAdapter<RelationCommentAdapter.CommentViewHolder> {
    
    private Context context;
    private List<RelationBean.Comment> comments;

    public RelationCommentAdapter(Context context, List<RelationBean.Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentViewHolder getViewHolder(View view) {
        return new CommentViewHolder(view, false);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isVisibility) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_relation_comment, parent, false);
        return new CommentViewHolder(view, isVisibility);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, @SuppressLint("RecyclerView") int position, boolean isVisibility) {
        RelationBean.Comment comment = comments.get(position);
        
        // 设置用户名
        holder.nameView.setText(comment.user.name);
        
        // 设置评论内容
        holder.contentView.setText(comment.content);
        
        // 设置时间
        holder.timeView.setText(formatTime(DateUtils.parseDate(comment.createdTime, "yyyy-MM-dd HH:mm:ss")));
        
        // 加载用户头像
        ImageLoader.loadImageLegacyNoTransform(context, comment.user.icon, R.mipmap.default_user_img, holder.avatarView);
    }

    @Override
    public int getAdapterItemCount() {
        return comments.size();
    }

    /**
     * 格式化时间显示
     * 今天、昨天、月日、年月日
     */
    private String formatTime(Date date) {
        String result = "";
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            // Today's day-of-year and year are read before the calendar is reused for the
            // comment's date.
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            int year = calendar.get(Calendar.YEAR);
            Calendar yesterday = Calendar.getInstance();
            // Calendar.add rolls back across the year boundary, so on the first day of a year
            // "yesterday" is the last day of the previous year; that is why its own year is
            // compared below.
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            calendar.setTime(date);
            int c_day = calendar.get(Calendar.DAY_OF_YEAR);
            int c_year = calendar.get(Calendar.YEAR);
            
            // Both day and year must match, because the same day-of-year recurs every year.
            if (c_day == day && c_year == year) {
                result = "今天 " + DateUtils.formatDateWithPattern(date, "HH:mm");
            } else if (c_day == yesterday.get(Calendar.DAY_OF_YEAR) && c_year == yesterday.get(Calendar.YEAR)) {
                result = "昨天 " + DateUtils.formatDateWithPattern(date, "HH:mm");
            } else {
                // A future date in the current year that is not today also falls into this
                // month-day branch.
                if (year == c_year) {
                    String dateString = DateUtils.formatDateWithPattern(date, "MM-dd");
                    // The "MM-dd" pattern yields exactly two parts, so indexes 0 and 1 are month
                    // and day.
                    String[] dateArray = dateString.split("-");
                    result = dateArray[0] + "月" + dateArray[1] + "日 " + DateUtils.formatDateWithPattern(date, "HH:mm");
                } else {
                    String dateString = DateUtils.formatDateWithPattern(date, "yyyy-MM-dd");
                    // The "yyyy-MM-dd" pattern yields three parts: year, month and day.
                    String[] dateArray = dateString.split("-");
                    result = dateArray[0] + "年" + dateArray[1] + "月" + dateArray[2] + "日 " + DateUtils.formatDateWithPattern(date, "HH:mm");
                }
            }
        }
        return result;
    }

    /**
     * 评论ViewHolder
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Every view is looked up only when isVisibility is true; otherwise all four fields stay
         * null.
         */
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
        TextView timeView;

        public CommentViewHolder(View itemView, boolean isVisibility) {
            super(itemView);
            if (isVisibility) {
                avatarView = itemView.findViewById(R.id.user_icon);
                nameView = itemView.findViewById(R.id.user_name);
                contentView = itemView.findViewById(R.id.user_content);
                timeView = itemView.findViewById(R.id.user_time);
            }
        }
    }
}
