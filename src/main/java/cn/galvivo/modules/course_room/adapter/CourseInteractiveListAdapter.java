/*
 * Lists course-room users with an avatar, a name and an action button whose background follows
 * each user's state. The list is replaced by setUsers or extended by addUsers, and every change is
 * reported to RecyclerView so rows are rebound. Both buttons only forward the tapped user's id to
 * a ViewerActionListener, along with the current state for the action button. The adapter itself
 * sends no request and changes no state.
 */
package cn.galvivo.modules.course_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.User;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import listener.ViewerActionListener;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

public class CourseInteractiveListAdapter extends RecyclerView.Adapter {

    public Context context;
    public ViewerActionListener listener;
    public List<User> users;

    public CourseInteractiveListAdapter(Context context, ViewerActionListener listener) {
        this.context = context;
        this.listener = listener;
        users = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Treats a null list, possible after setUsers(null), as empty.
        return users == null ? 0 : users.size();
    }

    public void addUsers(List<User> newUsers) {
        // The new users are appended after the current ones: with 4 rows and 2 new users, rows 4
        // and 5 are reported as inserted. Both lists must be non-null.
        int startIndex = users.size();
        users.addAll(newUsers);
        notifyItemRangeInserted(startIndex, newUsers.size());
    }

    public void setUsers(List<User> users) {
        // The passed list is used directly, so later addUsers calls append into it.
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseInteractiveVH vh = (CourseInteractiveVH) holder;
        User user = users.get(position);
        // Clears both click targets, so a recycled row keeps nothing from its previous user.
        if (user == null) {
            vh.actionView.setOnClickListener(null);
            vh.avatar.setOnClickListener(null);
            return;
        }

        ImageLoader.loadImageSimple(context, user.icon_url, vh.avatar);
        vh.nameView.setText(user.name);

        // A state of 1 chooses one background; every other value chooses the other.
        if (user.state == 1) {
            vh.actionView.setBackgroundResource(2131232050);
        } else {
            vh.actionView.setBackgroundResource(2131232051);
        }

        vh.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Passes the state as it was bound; any change must come back through setUsers or
                // addUsers before it is drawn.
                listener.toggleViewerState(user.id, user.state);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        vh.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                listener.onViewerClick(user.id);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same layout and child ids as the bottom viewer adapter's rows.
        View view = LayoutInflater.from(context)
                .inflate(2131560000, parent, false);
        return new CourseInteractiveVH(view);
    }

    public class CourseInteractiveVH extends RecyclerView.ViewHolder {

        public CircleImageView avatar;
        public TextView nameView;
        public ImageView actionView;

        public CourseInteractiveVH(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(2131362567);
            nameView = itemView.findViewById(2131369832);
            actionView = itemView.findViewById(2131363588);

        }
    }

}
