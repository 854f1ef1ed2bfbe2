/*
 * Shows course-room viewers in a RecyclerView list. Each row holds an avatar, a name and, when
 * showAction is set, an action button whose background reflects the viewer's state. Rows come from
 * a list that setUsers replaces and addUsers appends to, and a null entry leaves its row without
 * click handlers. Tapping the action button tells the listener and also sends a server request
 * with the flipped state; the reply writes the new state back into the matching User and redraws
 * that row. Tapping the avatar only reports the viewer's id to the listener.
 */
package cn.galvivo.modules.course_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.modules.course_room.model.post.CourseRelationshipEdit;
import cn.galvivo.im.view.CircleImageView;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import listener.ViewerActionListener;

import java.util.ArrayList;
import java.util.List;

import app.course.ResponseChecker;

import app.util2.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class CourseBottomViewerAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Sent as a decimal string in every relationship request.
     */
    public int roomId;
    public ViewerActionListener listener;
    public List<User> users;
    /**
     * Fixed at construction; when false, every bound row hides its action button.
     */
    public final boolean showAction;

    public CourseBottomViewerAdapter(
            Context context,
            int roomId,
            boolean showAction,
            ViewerActionListener listener
    ) {
        this.context = context;
        this.roomId = roomId;
        this.listener = listener;
        this.showAction = showAction;
        this.users = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // The list may be null after setUsers(null), so it counts as empty instead of throwing.
        return users == null ? 0 : users.size();
    }

    public void addUsers(List<User> newUsers) {
        // Rebuilds the list if setUsers left it null, so appending still works.
        if (users == null) {
            users = new ArrayList<>();
        }
        // Inserted rows are announced as a range: with 5 rows and 3 new users, the adapter reports
        // 3 insertions starting at index 5, so existing rows keep their views.
        int startIndex = users.size();
        users.addAll(newUsers);
        notifyItemRangeInserted(startIndex, newUsers.size());
    }

    public void setUsers(List<User> users) {
        // Keeps the caller's list itself rather than a copy, so later addUsers calls and state
        // updates write into that list; a full redraw follows because nothing says which rows
        // changed.
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseViewerVh vh = (CourseViewerVh) holder;
        User user = users.get(position);
        // Clearing both listeners stops a recycled view from acting on the user it showed before.
        if (user == null) {
            vh.actionView.setOnClickListener(null);
            vh.avatar.setOnClickListener(null);
            return;
        }

        ImageLoader.loadImageSimple(context, user.icon_url, vh.avatar);
        vh.nameView.setText(user.name);
        if (!showAction) {
            vh.actionView.setVisibility(View.GONE);
        } else {
            // State 1 picks one background and any other value picks the second.
            if (user.state == 1) {
                vh.actionView.setBackgroundResource(2131232052);
            } else {
                vh.actionView.setBackgroundResource(2131232049);
            }
        }

        vh.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener receives the state before the toggle, while the request is sent
                // with 1 - state, so a state of 1 is requested as 0 and a state of 0 as 1.
                listener.toggleViewerState(user.id, user.state);
                // The reply finds the row by user id, so rows inserted or removed before it
                // arrives do not misplace the update.
                requestRelationship(user.id, 1 - user.state, position);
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
        View view = LayoutInflater.from(context).inflate(2131560000, parent, false);
        return new CourseViewerVh(view);
    }

    // Sends the "mute" relationship change and updates the row's state on success
    public final void requestRelationship(int userId, final int state, final int position) {
        CourseRelationshipEdit relationshipEdit = new CourseRelationshipEdit();
        // The action field carries the target state chosen by the caller, not the current one.
        relationshipEdit.action = state;
        relationshipEdit.kind = "mute";
        // Both ids are sent as decimal strings, built by concatenating with an empty string.
        relationshipEdit.room_id = "" + roomId;
        relationshipEdit.user_id = "" + userId;
        ApiClient.getInstance()
                .getApiService()
                .editCourseRelationship(relationshipEdit)
                .enqueue(new Callback<BaseResponse<String>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<String>> call,
                            Throwable t) {
                        // A network failure only shows a fixed toast, and the local state stays as
                        // it was.
                        ToastUtils2.showShortToast("设置失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<String>> call,
                            Response<BaseResponse<String>> response) {
                        // A body rejected by ResponseChecker ends the callback with no toast and
                        // no state change.
                        if (!ResponseChecker.check(response.body(), "setRelationship")) {
                            return;
                        }
                        // The server's message is shown before the row lookup, so it appears even
                        // if the list has since been cleared.
                        ToastUtils2.showShortToast(response.body().msg);
                        if (users == null) {
                            return;
                        }
                        // Only the first entry with a matching id is updated and redrawn; if the
                        // user is no longer listed, nothing changes.
                        for (int i = 0; i < users.size(); i++) {
                            User u = users.get(i);
                            if (u != null && u.id == userId) {
                                u.state = state;
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not search the layout
     * again.
     */
    public class CourseViewerVh extends RecyclerView.ViewHolder {

        public CircleImageView avatar;
        public TextView nameView;
        public ImageView actionView;

        public CourseViewerVh(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(2131362567);
            nameView = itemView.findViewById(2131369832);
            actionView = itemView.findViewById(2131363588);
        }
    }

}
