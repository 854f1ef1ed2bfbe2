/*
 * Shows the signed-in user's studios of one type in a list, or an empty panel with a login button
 * when nobody is signed in. init inflates the layout, attaches a StudioAdapter and calls
 * refreshView. refreshView sets the panel's visibility and reloads the studios list, which the
 * adapter reads directly. Tapping a row opens the studio detail screen, and tapping login opens
 * the login screen. Both are started through the host Fragment for a result, so a Fragment must be
 * supplied, through the two-argument constructor or setFragment, before any tap.
 */
package cn.galvivo.ui.view;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.dao.StudioDao;
import cn.galvivo.ormlite.model.Studio;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.StudioDetailActivity;
import cn.galvivo.util.AppUtil;

import com.umeng.share.R;

import java.util.ArrayList;
import java.util.List;

public class StudioListView extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private LinearLayout emptyView;
    private ImageView loginButton;

    /**
     * loadStudios replaces this list rather than changing it. The adapter reads the field on every
     * call, so the new list shows after notifyDataSetChanged.
     */
    private List<Studio> studios = new ArrayList<Studio>();
    protected StudioAdapter adapter;

    private ListView listView;
    private Context context;
    private Fragment fragment;

    public StudioListView(Context context) {
        super(context);
        init(context, null);
    }

    public StudioListView(Context context, Fragment fragment) {
        super(context);
        init(context, fragment);
    }

    public StudioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public StudioListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    private void init(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        LayoutInflater.from(context).inflate(R.layout.item_list_studio, this, true);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        loginButton = (ImageView) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new StudioAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshView();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Queries StudioDao with getStudioType and the current user's id. When nobody is logged in,
     * the list is empty, so the adapter draws no rows.
     */
    private void loadStudios() {
        if (LoginChecker.isLoggedIn()) {
            studios = StudioDao.getInstance().find(getStudioType(),
                    LoginChecker.getUserId());
        } else {
            studios = new ArrayList<Studio>();
        }
    }

    /**
     * Type code passed to StudioDao; it is protected so a subclass can list a different type.
     */
    protected int getStudioType() {
        return 3;
    }

    /**
     * INVISIBLE hides the panel while keeping its space in the layout. The list is reloaded and
     * the adapter notified in either case.
     */
    private void refreshView() {
        if (!LoginChecker.isLoggedIn()) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(INVISIBLE);
        }
        loadStudios();
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns a possibly null count into text, with null shown as 0.
     */
    private String formatCount(Integer count) {
        String res = "0";
        try {
            if (count != null) {
                res = String.valueOf(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public class StudioAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return studios.size();
        }

        public Studio getStudio(int position) {
            return studios.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getStudio(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Studio studio = getStudio(position);
            StudioHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_studio, null);
                holder = new StudioHolder();
                // The cover keeps an 852:480 ratio on the width less 20dp; for example, width 1080
                // and dp2px(20)=60 give 1020*480/852 = 574 px. This runs only at inflation, since
                // recycled rows keep the size.
                View warpper = convertView.findViewById(R.id.listItemCover);
                ViewGroup.LayoutParams lp = warpper.getLayoutParams();
                lp.height = (MyApplication.d().width() - AppUtil.dp2px(20)) * 480 / 852;
                warpper.setLayoutParams(lp);
                holder.cover = (ImageView) convertView.findViewById(R.id.logo);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                holder.joinedTime = (TextView) convertView.findViewById(R.id.joinedTime);
                holder.userName = (TextView) convertView.findViewById(R.id.studioUserName);
                holder.membersCount = (TextView) convertView.findViewById(R.id.studioMembersCount);
                holder.worksCount = (TextView) convertView.findViewById(R.id.studioWorksCount);
                holder.videosCount = (TextView) convertView.findViewById(R.id.studioVideosCount);
                // The holder is stored under R.id.item_folder_tag so recycled rows reuse it.
                convertView.setTag(R.id.item_folder_tag, holder);
            } else {
                holder = (StudioHolder) convertView.getTag(R.id.item_folder_tag);
            }

            // Each image is only reset and reloaded when its own path changes.
            if (!studio.getLogoPath().equals(holder.logoPath)) {
                // The placeholder is set first so a recycled row does not keep the previous
                // studio's cover while the new one loads. The logo path must be non-null for the
                // equals check above.
                holder.logoPath = studio.getLogoPath();
                holder.cover.setImageResource(R.drawable.img_placeholder);
                ImageLoader2.load(holder.cover, holder.logoPath, null,
                        R.drawable.img_placeholder, true);
            }
            // A null cached path counts as changed, so the first bind always loads the avatar.
            if (holder.userIconPath == null || !holder.userIconPath.equals(studio.getUserIcon())) {
                holder.userIconPath = studio.getUserIcon();
                holder.userIcon.setImageResource(R.drawable.fxdh_placeholder);
                ImageLoader2.load(holder.userIcon, studio.getUserIcon(), null,
                        R.drawable.fxdh_placeholder, false);
            }
            holder.name.setText(studio.getName());
            holder.joinedTime.setText(TimeFormatter.getMySringTime(studio.getJoinedAt()));
            holder.userName.setText(studio.getUserName());
            holder.membersCount.setText(formatCount(studio.getMembersCount()));
            // The works count shows photos plus scenes.
            holder.worksCount.setText(formatCount(studio.getPhotosCount()
                    + studio.getScenesCount()));
            holder.videosCount.setText(formatCount(studio.getVideosCount()));

            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped studio's detail screen, passing its id as the "id" extra. Request code
        // 1003 lets the fragment tell this result apart from login's 1002.
        Intent intent = new Intent(context, StudioDetailActivity.class);
        intent.putExtra("id", studios.get(position).getId());
        fragment.startActivityForResult(intent, 1003);
    }

    public class StudioHolder {
        public String logoPath;
        public String userIconPath;

        public ImageView userIcon;
        public TextView joinedTime;
        public TextView userName;
        public ImageView cover;
        public TextView name;
        public TextView membersCount;
        public TextView worksCount;
        public TextView videosCount;
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            final Intent intent = new Intent(context, LoginActivity.class);
            fragment.startActivityForResult(intent, 1002);
        }
    }
}
