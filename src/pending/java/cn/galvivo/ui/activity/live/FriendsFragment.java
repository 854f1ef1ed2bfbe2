/*
 * Lists the user's friends in a RecyclerView, fetched page by page in the background, and hands a
 * tapped friend's server id to the host activity. onCreate reads user_id from the arguments, and
 * onCreateView builds the list and loads the first page. The first page replaces the shared users
 * list and each later page is appended to it. The adapter asks for the next page when it binds the
 * row ten places before the end, passing the seq of the last loaded user as the cursor.
 */
package cn.galvivo.ui.activity.live;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.FriendsPage;
import cn.galvivo.consts.HelpUrls;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.MessageDialog;
import cn.galvivo.ui.view.v4.ListLayoutManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendsFragment extends Fragment implements View.OnClickListener {

    /**
     * Read in onCreate from the user_id argument, so the fragment must be created with a bundle
     * holding it, as newInstance does.
     */
    private int userId;

    private TextView countText;
    private TextView helpText;

    /**
     * Null until the first page arrives; getItemCount reports 0 while it is null or empty.
     */
    private List<User> users;

    private UserAdapter adapter;

    public static FriendsFragment newInstance(Bundle bundle) {
        FriendsFragment instance = new FriendsFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getArguments().getInt("user_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        countText = (TextView) view.findViewById(R.id.number);
        helpText = (TextView) view.findViewById(R.id.help);
        helpText.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new ListLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new UserAdapter();
        recyclerView.setAdapter(adapter);

        loadUsers(null);

        return view;
    }

    /**
     * A null seq asks for the first page; any other value is the seq of the last loaded user. Each
     * request asks for 20 users.
     */
    private void loadUsers(final String seq) {
        AsyncTask task = new AsyncTask<String, Void, FriendsPage>() {

            @Override
            protected FriendsPage doInBackground(String... urls) {
                return fetchUsers(urls);
            }

            // Runs on the main thread, where the count text and the adapter can be updated.
            @Override
            protected void onPostExecute(FriendsPage data) {
                applyUsers(data);
            }

            protected FriendsPage fetchUsers(String... urls) {
                return ApiHandler.getFriends(userId, seq, 20);
            }

            protected void applyUsers(FriendsPage data) {
                // A failed or empty page changes nothing, so the list and the count keep their
                // last values.
                if(data != null && CollectionUtil.isNotEmpty(data.getUsers())) {

                    // The count is the server's total, not the number of rows loaded so far.
                    countText.setText(data.getCount() + "个好友");

                    int insertPos;
                    if(seq == null) {
                        users = data.getUsers();
                        adapter.notifyDataSetChanged();
                    } else {
                        // Appended rows start at the old size: with 20 loaded and a page of 20,
                        // rows 20 to 39 are announced as inserted.
                        insertPos = users.size();
                        users.addAll(data.getUsers());
                        adapter.notifyItemRangeInserted(insertPos, data.getUsers().size());
                    }

                }
            }

        };
        task.execute(new String[0]);
    }

    @Override
    public void onClick(View view) {
        if(view == helpText) {
            AppUtil.safeShow(new MessageDialog(getActivity(), R.style.CustomDialogTheme,
                    "帮助",HelpUrls.FRIENDS_HELP));
        }
    }

    class UserAdapter extends RecyclerView.Adapter {

        /**
         * Positions whose binding already started a page load, so scrolling back over that row
         * does not request the same page twice.
         */
        private Set<Integer> requestedPositions = new HashSet<>();

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.live_sign_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserViewHolder h = (UserViewHolder) holder;
            User user = users.get(position);

            h.itemView.setTag(user);

            ImageLoader.loadImage(h.iconView, user.getIcon(), null, null, false);
            h.nameText.setText(user.getName());

            StringBuffer sbf = new StringBuffer();
            String gender = MyApplication.getResString(R.string.baomi);
            // Any gender other than male or female keeps the default string.
            if (user.getGender().equals("male")) {
                gender = MyApplication.getResString(R.string.male);
            } else if (user.getGender().equals("female")) {
                gender = MyApplication.getResString(R.string.female);
            }
            sbf.append(gender);

            String address = user.getAddress();
            // The address follows the gender after a slash only when it is non-empty, giving text
            // of the form gender / address.
            if (address != null && !address.equals("")) {
                sbf.append(" / ").append(address);
            }
            h.infoText.setText(sbf);

            if(user.getLevel() != null) {
                h.levelText.setVisibility(View.VISIBLE);
                h.levelText.setText("Lv" + user.getLevel().getLevel());
                // The level label's background must be a GradientDrawable, and the level colour
                // must be a string Color.parseColor accepts, or binding throws.
                GradientDrawable drawable = (GradientDrawable) h.levelText.getBackground();
                drawable.setColor(Color.parseColor(user.getLevel().getColor()));
            } else {
                // Level view is hidden for users without a level and shown again when a recycled
                // holder is bound to a user that has one.
                h.levelText.setVisibility(View.GONE);
            }

            // load the next page once, when the item 10 before the end is bound
            if(!requestedPositions.contains(position) && position == users.size() - 10) {
                // Example: with 20 users loaded, binding position 10 loads the page after user 19;
                // once 40 are loaded, position 30 loads the next one. With fewer than 10 users the
                // target position is negative, so no further page is requested.
                requestedPositions.add(position);
                loadUsers(users.get(users.size() - 1).getSeq());
            }
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.isNotEmpty(users) ? users.size() : 0;
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameText;
        public TextView levelText;
        public TextView infoText;

        public UserViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.user_icon);
            nameText = (TextView) itemView.findViewById(R.id.user_name);
            levelText = (TextView) itemView.findViewById(R.id.user_level);
            infoText = (TextView) itemView.findViewById(R.id.info);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is set in onBindViewHolder, so a click on a holder that has not been
                    // bound yet is ignored.
                    if(view.getTag() != null) {
                        // The host must be FriendsAndPostActivity for the cast; the user goes back
                        // with the fixed channel value 16.
                        User user = (User) view.getTag();
                        ((FriendsAndPostActivity)getActivity()).returnChannel("16", user.getIdInServer());
                    }
                }
            });
        }

    }

}
