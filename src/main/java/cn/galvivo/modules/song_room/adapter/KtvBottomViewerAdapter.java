/*
 * Binds a list of room viewers to rows showing an avatar with pendant, wealth-level and role
 * icons, the name and, when showStatus is set, one of three status labels chosen by user.state.
 * The user list is either appended to with addUsers or replaced outright with setUsers, and each
 * bind reads it by position. Clicks go to the SeatListener with the user's id: tapping the row
 * calls onSeatOccupied, while tapping the apply label first switches the row to the waiting label
 * and then calls onSeatVacated.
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

import app.util2.ImageLoader;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.ui.view.VipPendantHeaderView;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import live.ktv.listener.SeatListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 观众列表适配器
 */
public class KtvBottomViewerAdapter extends RecyclerView.Adapter {

    private Context context;
    private SeatListener listener;
    /**
     * Fixed at construction; when false, every status label is hidden whatever the user's state.
     */
    private boolean showStatus;

    /**
     * Starts empty. setUsers may swap in the caller's own list or null, after which addUsers
     * appends into that list and getItemCount reports zero for null.
     */
    private List<User> users;

    public KtvBottomViewerAdapter(Context context, boolean showStatus, SeatListener listener) {
        this.context = context;
        this.listener = listener;
        this.showStatus = showStatus;
        users = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Appends to the current list and notifies only the inserted range, so existing rows are not
     * rebound. Example: with 5 users held and 3 added, an insertion of 3 items starting at
     * position 5 is reported. Does nothing while the held list is null; the incoming list must be
     * non-null.
     */
    public void addUsers(List<User> users) {
        if (this.users == null) return;
        int oldCount = this.users.size();
        this.users.addAll(users);
        notifyItemRangeInserted(oldCount, users.size());
    }

    /**
     * Keeps the given list by reference and rebinds every row; later edits the caller makes to
     * that same list are read on the next bind but trigger no notification.
     */
    public void setUsers(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KtvBottomViewerVh) {
            KtvBottomViewerVh vh = (KtvBottomViewerVh) holder;
            // A null entry hides the row and drops the previous user's listeners before returning.
            User user = users.get(position);
            if (user == null) {
                vh.itemView.setVisibility(View.INVISIBLE);
                vh.container.setOnClickListener(null);
                vh.applyView.setOnClickListener(null);
                return;
            }
            vh.itemView.setVisibility(View.VISIBLE);

            vh.pendantView.refreshUserUrl(user.icon_url, user.pendant_url);
            ImageLoader.loadImageWithCrossFade(context, user.wealth_level_icon_url, 0, vh.wealthLevelIconView);
            // The role icon is optional: an empty url sets the view to GONE, removing it from
            // layout instead of leaving an empty slot.
            if (ValidationUtils.isStringNotEmpty(user.role_icon_url)) {
                vh.roleIconView.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(context, user.role_icon_url, 0, vh.roleIconView);
            } else {
                vh.roleIconView.setVisibility(View.GONE);
            }

            vh.nameView.setText(user.name);

            // State 0 shows apply, 1 shows waiting and 2 shows joined; any other value leaves the
            // three labels as the recycled holder last set them.
            if (showStatus) {
                if (user.state == 0) {
                    vh.applyView.setVisibility(View.VISIBLE);
                    vh.joinedView.setVisibility(View.GONE);
                    vh.waitingView.setVisibility(View.GONE);
                } else if (user.state == 1) {
                    vh.applyView.setVisibility(View.GONE);
                    vh.joinedView.setVisibility(View.GONE);
                    vh.waitingView.setVisibility(View.VISIBLE);
                } else if (user.state == 2) {
                    vh.applyView.setVisibility(View.GONE);
                    vh.joinedView.setVisibility(View.VISIBLE);
                    vh.waitingView.setVisibility(View.GONE);
                }
            } else {
                vh.applyView.setVisibility(View.GONE);
                vh.joinedView.setVisibility(View.GONE);
                vh.waitingView.setVisibility(View.GONE);
            }
            // Listeners are recreated on every bind so they capture this row's user; the null
            // check here means a missing SeatListener only skips the row-tap callback.
            vh.container.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSeatOccupied(user.id);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Switches the row to the waiting label before the listener is told, so the change
            // shows without waiting for any reply. The change is not written to user.state, so a
            // later rebind sets the labels from the model again.
            vh.applyView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    vh.applyView.setVisibility(View.GONE);
                    vh.waitingView.setVisibility(View.VISIBLE);
                    listener.onSeatVacated(user.id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false because RecyclerView attaches item views itself; parent
        // still supplies the layout params.
        return new KtvBottomViewerVh(inflater.inflate(2131559956, parent, false));
    }

    /**
     * Looks up the row's child views once per holder, so each bind only sets their content.
     */
    public class KtvBottomViewerVh extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private VipPendantHeaderView pendantView;
        private ImageView wealthLevelIconView;
        private ImageView roleIconView;
        private TextView nameView;
        private TextView applyView;
        private TextView joinedView;
        private TextView waitingView;

        public KtvBottomViewerVh(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_container);
            pendantView = itemView.findViewById(2131363657);
            nameView = itemView.findViewById(2131369832);
            applyView = itemView.findViewById(2131369664);
            joinedView = itemView.findViewById(2131369301);
            waitingView = itemView.findViewById(2131370426);
            roleIconView = itemView.findViewById(2131363743);
            wealthLevelIconView = itemView.findViewById(2131363710);
        }
    }
}
