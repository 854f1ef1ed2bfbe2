/*
 * Shows a paged list of users who signed in to one live room, whose id arrives as the "room_id"
 * intent extra. onCreate wires a RecyclerView to SignUserAdapter, which reads the activity's
 * shared users list, and starts the first load. loadUsers fetches one page of up to 20 users on a
 * background thread and appends them on the main thread, which notifies the adapter of the
 * inserted range. Binding an item ten rows from the end requests the next page, so scrolling
 * drives paging. Tapping an avatar opens the detail screen for that user's server id.
 */
package cn.galvivo.ui.activity.live;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.handler.RoomApi;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.NewUserDetailActivity;
import cn.galvivo.ui.view.v4.ListLayoutManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiveUserSignListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private List<User> users;
    private SignUserAdapter signAdapter;
    /**
     * Read with default 0, so 0 means the extra was missing.
     */
    private Integer roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        users = new ArrayList<>();
        roomId = getIntent().getIntExtra("room_id", 0);
        // A missing room id makes the activity finish.
        if (roomId == 0 ) {
            finish();
        }

        setContentView(R.layout.activity_live_user_sign_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ListLayoutManager manager = new ListLayoutManager(this, OrientationHelper.VERTICAL, false);
        signAdapter = new SignUserAdapter();
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(signAdapter);

        // A null argument marks the first page, which is the only load that shows a progress
        // dialog.
        loadUsers(null);

    }

    /**
     * Reads the activity's users list directly, so every change to that list must be followed by a
     * notify call on this adapter.
     */
    public class SignUserAdapter extends RecyclerView.Adapter {
        /**
         * Positions that have already triggered a page load, so rebinding the same row while
         * scrolling back and forth does not request the same page twice.
         */
        private Set<Integer> shownPositions = new HashSet<>();


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindUser((SignUserHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }


        public SignUserHolder createItemHolder(ViewGroup parent, int viewType) {
            return new SignUserHolder(LayoutInflater.from(LiveUserSignListActivity.this)
            .inflate(R.layout.live_sign_item, parent, false));
        }

        /**
         * Fills avatar, name, gender/address line and level badge for one row, and may also start
         * loading the next page.
         */
        public void bindUser(SignUserHolder holder, int position) {
            User user = users.get(position);
            ImageLoader.loadImage(holder.icon, user.getIcon(), null, null, false);
            // The server id stored as the avatar's tag is what the holder's click listener reads
            // to open the user detail screen.
            holder.icon.setTag(user.getIdInServer());
            holder.name.setText(user.getName());

            StringBuffer buffer = new StringBuffer();
            // Any gender value other than "male" or "female" keeps this fallback string.
            String gender = MyApplication.getResString(R.string.baomi);
            if (user.getGender().equals("male")) {
                gender = MyApplication.getResString(R.string.male);
            } else if (user.getGender().equals("female")) {
                gender = MyApplication.getResString(R.string.female);
            }
            buffer.append(gender);

            // The " / address" part is added only for a non-empty address, so a user without one
            // shows the gender alone.
            if (user.getAddress() != null && ! user.getAddress().equals("")) {
                buffer.append(" / ").append(user.getAddress());
            }
            holder.info.setText(buffer);

            if (user.getLevel() != null) {
                holder.level.setVisibility(View.VISIBLE);
                holder.level.setText("Lv" + user.getLevel().getLevel());
                // The cast means the level view's background in the item layout must be a
                // GradientDrawable, whose fill is recoloured per level.
                GradientDrawable gd = (GradientDrawable) holder.level.getBackground();
                gd.setColor(Color.parseColor(user.getLevel().getColor()));
            } else {
                // GONE rather than INVISIBLE, so rows without a level leave no gap, and a recycled
                // row that had a badge loses it.
                holder.level.setVisibility(View.GONE);
            }

            // Load the next page once the item ten from the end is bound
            if (! shownPositions.contains(position) && position == users.size() - 10) {
                // Example: after the first 20 users, binding position 10 (20 - 10) requests more
                // with argument 20; with fewer than 10 users the target position is negative and
                // no further page is ever requested.
                shownPositions.add(position);
                loadUsers(users.size());
            }
        }

        @Override
        public int getItemCount() {
            // Stays 0 until the first page arrives.
            return CollectionUtil.isNotEmpty(users) ? users.size() : 0;
        }

    }

    public class SignUserHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView level;
        public TextView info;

        public SignUserHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.user_icon);
            name = (TextView) itemView.findViewById(R.id.user_name);
            level = (TextView) itemView.findViewById(R.id.user_level);
            info = (TextView) itemView.findViewById(R.id.info);

            // Only an Integer tag, as set in bindUser, starts NewUserDetailActivity; the tag is
            // passed as "user_id".
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null &&  v.getTag() instanceof Integer) {
                        int uid = (Integer) v.getTag();
                        Intent intent = new Intent(LiveUserSignListActivity.this, NewUserDetailActivity.class);
                        intent.putExtra("user_id", uid);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void loadUsers(final Integer lastUserId) {

        // doInBackground runs the network call off the main thread; onPreExecute and onPostExecute
        // run on the main thread, which is where the list and adapter are changed.
        new AsyncTask<String, Void, List<User>>() {

            Dialog progressDialog;

            @Override
            protected void onPreExecute() {
                if (lastUserId == null) {
                    progressDialog = AppUtil.showProgressDialog(LiveUserSignListActivity.this,
                            MyApplication.getResString(R.string.load_data));
                }

            }

            @Override
            protected List<User> doInBackground(String... params) {
                // Asks for pages of 20, with lastUserId as the paging argument; the adapter passes
                // the current list size here.
                return RoomApi.getSignUsers(
                        roomId, lastUserId, 20);
            }

            @Override
            protected void onPostExecute(List<User> users) {
                applyUsers(users);
            }

            protected void applyUsers(List<User> users) {
                // The dialog field is set only on the first load, so later pages reach this call
                // with no dialog.
                AppUtil.safeDismiss(progressDialog);
                if (CollectionUtil.isNotEmpty(users)) {
                    // The old size is captured before addAll so it becomes the start index of the
                    // inserted range, e.g. 20 existing plus 20 new gives
                    // notifyItemRangeInserted(20, 20).
                    final int itemCount = LiveUserSignListActivity.this.users.size();
                    LiveUserSignListActivity.this.users.addAll(users);
                    signAdapter.notifyItemRangeInserted(itemCount, users.size());
                }
            }
        }.execute();

    }
}
