/*
 * Shows at most three viewer avatars in a RecyclerView, taken from the front of the list handed to
 * setUsers. Each bound row reports a tap through a listener callback that takes no arguments, so
 * every avatar leads to the same action.
 */
package cn.galvivo.modules.course_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.User;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import listener.TopViewerClickListener;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

public class CourseTopViewerAdapter extends RecyclerView.Adapter {

    public Context context;
    public TopViewerClickListener listener;
    public List<User> users;

    public CourseTopViewerAdapter(Context context, TopViewerClickListener listener) {
        this.context = context;
        this.listener = listener;
        users = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return users == null ? 0 : users.size();
    }

    public void setUsers(List<User> users) {
        // Lists longer than three are cut to their first three entries, so with 5 users indices 0
        // to 2 are kept. The cut uses subList, which is a view backed by the passed list rather
        // than a copy. The argument must not be null, since size() is called on it.
        if (users.size() > 3) {
            this.users = users.subList(0, 3);
        } else {
            this.users = users;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseTopViewerVh vh = (CourseTopViewerVh) holder;

        User user = users.get(position);
        // A null entry leaves the row as it was last bound, without loading an avatar.
        if (user == null) {
            return;
        }

        vh.root.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The tapped user is not passed on, so the callback cannot tell which avatar was
                // tapped.
                listener.onClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ImageLoader.loadImageSimple(context, user.icon_url, vh.avatar);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(2131560001, parent, false);
        return new CourseTopViewerVh(view);
    }

    public class CourseTopViewerVh extends RecyclerView.ViewHolder {

        public FrameLayout root;
        public CircleImageView avatar;

        public CourseTopViewerVh(View itemView) {
            super(itemView);
            // The root is found by its named id, and the avatar by the same numeric id the other
            // viewer rows use.
            root = itemView.findViewById(R.id.root);
            avatar = itemView.findViewById(2131362567);
        }
    }

}
