/*
 * Builds the post section of the square page: two horizontal grids of post bars, the user's and
 * the hot ones, a grid of post channels, and buttons that open the full lists. initView inflates
 * the layout, binds each grid to an adapter and shows the user's area only when logged in.
 * loadPosts fetches all three lists off the UI thread, then swaps the list fields and notifies the
 * adapters. The adapters hold no data of their own and read the outer list fields on every call,
 * so replacing a field and calling notifyDataSetChanged is how new data reaches the screen.
 */
package cn.galvivo.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.PostApi;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.PostChannel;
import cn.galvivo.ui.activity.HotPostActivity;
import cn.galvivo.ui.activity.MyPostActivity;
import cn.galvivo.ui.activity.PostChannelDetailActivity;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;

import com.baidu.mobstat.StatService;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.util.ArrayList;
import java.util.List;

public class PostView extends SquareItemView implements View.OnClickListener {

    // 控件

    private View contentView;
    private View myPostEmptyView;
    private View myPostButton;
    private View hotPostButton;
    private View myPostSection;
    private TwoWayGridView myPostGrid;
    private TwoWayGridView heatGrid;
    private GridView channelGrid;

    // 数据

    private List<PostChannel> channels = new ArrayList<>();
    /**
     * The user's created bars followed by the followed bars; the grid shows at most the first
     * four.
     */
    private List<PostBar> myPosts = new ArrayList<>();
    private List<PostBar> heatPosts = new ArrayList<>();

    // 适配器

    private BarAdapter myPostAdapter;
    private BarAdapter heatAdapter;
    private ChannelAdapter channelAdapter;

    public PostView(Context context) {
        super(context);
    }

    public PostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // With attachToRoot true, inflate returns this view itself, so contentView.findViewById
        // and the plain findViewById calls below search the same tree.
        contentView = LayoutInflater.from(context).inflate(R.layout.main_square_post_content_view, this, true);

        myPostEmptyView = contentView.findViewById(R.id.my_post_empty_view);
        myPostButton = contentView.findViewById(R.id.my_post);
        myPostButton.setOnClickListener(this);
        hotPostButton = contentView.findViewById(R.id.hot_post);
        hotPostButton.setOnClickListener(this);
        myPostSection = findViewById(R.id.my_post_section);
        myPostGrid = (TwoWayGridView) findViewById(R.id.my_post_grid);
        heatGrid = (TwoWayGridView) findViewById(R.id.heat_grid);
        channelGrid = (GridView) findViewById(R.id.channel_grid);

        // The type string picks which outer list an adapter reads; each adapter also acts as its
        // grid's item click listener.
        myPostAdapter = new BarAdapter("myPost");
        heatAdapter = new BarAdapter("heat");
        myPostGrid.setAdapter(myPostAdapter);
        heatGrid.setAdapter(heatAdapter);
        myPostGrid.setOnItemClickListener(myPostAdapter);
        heatGrid.setOnItemClickListener(heatAdapter);

        // Visibility of the user's area is decided once here; loadPosts later changes only
        // myPostEmptyView, never myPostSection.
        if (LoginChecker.isLogin()) {
            myPostEmptyView.setVisibility(VISIBLE);
            myPostSection.setVisibility(VISIBLE);
        } else {
            myPostEmptyView.setVisibility(GONE);
            myPostSection.setVisibility(GONE);
        }

        channelAdapter = new ChannelAdapter();
        channelGrid.setAdapter(channelAdapter);
        channelGrid.setOnItemClickListener(channelAdapter);
    }

    @Override
    public void loadPosts(final Callback callback, final boolean focusRefresh, final boolean silent) {
        // 载入数据
        new AsyncTask<String, Void, Boolean>() {

            private Dialog progressDialog;

            private List<PostChannel> channelList;
            // Each request asks for 20 bars, though BarAdapter shows at most four of each list.
            private int pageSize = 20;
            private List<PostBar> myPostList = new ArrayList<>();
            private List<PostBar> heatList = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                // 加载动画
                if (!silent) {
                    progressDialog = AppUtil.getProgressDialog(fragment.getActivity(), context.getString(R.string.loading));
                    AppUtil.safeShow(progressDialog);
                }
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // Both lists are fetched in turn on the background thread and concatenated with
                // the created ones first; a bar present in both lists appears twice.
                List<PostBar> myCreatedPostList = PostApi.getPostBars("created", null, pageSize);
                List<PostBar> myFollowedPostList = PostApi.getPostBars("followed", null, pageSize);
                myPostList.clear();
                myPostList.addAll(myCreatedPostList);
                myPostList.addAll(myFollowedPostList);
                heatList = PostApi.getPostBars("heat", null, pageSize);
                channelList = PostApi.getPostChannels();
                // Returns true whenever the fetches complete, so onPostExecute takes the update
                // branch after every finished run.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                AppUtil.safeDismiss(progressDialog);
                if (result) {
                    if (ListUtil.isNotEmpty(myPostList)) {
                        myPostEmptyView.setVisibility(VISIBLE);
                    } else {
                        myPostEmptyView.setVisibility(GONE);
                    }
                    // The lists built on the background thread become the adapters' sources here
                    // on the UI thread, so the adapters never see a list being filled.
                    myPosts = myPostList;
                    heatPosts = heatList;
                    myPostAdapter.notifyDataSetChanged();
                    heatAdapter.notifyDataSetChanged();
                    // An empty channel result leaves the previous channels on screen, while the
                    // two bar lists are replaced even when empty.
                    if (ListUtil.isNotEmpty(channelList)) {
                        channels = channelList;
                        channelAdapter.notifyDataSetChanged();
                    }
                    // loaded is set only after a run whose result was true.
                    loaded = true;
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Compares view identity with the two stored buttons; clicks from any other view do
        // nothing.
        if (v == myPostButton) {
            Intent i = new Intent(context, MyPostActivity.class);
            context.startActivity(i);
        } else if (v == hotPostButton) {
            Intent i = new Intent(context, HotPostActivity.class);
            context.startActivity(i);
        }
    }

    /**
     * One adapter class serves both bar grids; type chooses the list, and any other type reads as
     * zero items.
     */
    public class BarAdapter extends BaseAdapter implements TwoWayAdapterView.OnItemClickListener {

        private String type;

        public BarAdapter(String type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            int postCount = 0;
            // Caps the shown count at four: 7 bars give 4, 3 bars give 3, none give 0.
            int postCountMax = 4;
            if (type == "myPost") {
                postCount = myPosts.size();
            } else if (type == "heat") {
                postCount = heatPosts.size();
            }
            if (postCount <= postCountMax) {
                return postCount;
            } else {
                return postCountMax;
            }
        }

        @Override
        public Object getItem(int position) {
            if (type == "myPost") {
                return myPosts.get(position);
            } else if (type == "heat") {
                return heatPosts.get(position);
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PostBar item = (PostBar) getItem(position);
            BarHolder holder;
            if (convertView == null) {
                // Sizing happens only when a row is first inflated, since recycled rows keep their
                // layout params. Four square icons share the screen width minus five 4dp gaps: if
                // dp2px(4) is 12 on a 1080-pixel screen, each side is (1080 - 60) / 4 = 255.
                convertView = LayoutInflater.from(context).inflate(R.layout.square_post_bar_item, null);
                holder = new BarHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

                final View iconContainerView = convertView.findViewById(R.id.icon_container);
                ViewGroup.LayoutParams params = iconContainerView.getLayoutParams();
                int totalPadding = AppUtil.dp2px(4) * 5;
                params.width = (MyApplication.getScreenRect().width() - totalPadding) / 4;
                params.height = params.width;
                iconContainerView.setLayoutParams(params);

                // The holder is stored under the holder_object id so recycled rows can find it
                // again.
                convertView.setTag(R.id.holder_object, holder);
            } else {
                holder = (BarHolder) convertView.getTag(R.id.holder_object);
            }

            // The holder remembers the path last loaded into the row, so a recycled row reloads
            // only when the path changes; the placeholder is set first so the previous bar's image
            // is not shown while loading.
            if (!item.getIconPath().equals(holder.iconPath)) {
                holder.iconPath = item.getIconPath();
                holder.iconView.setImageResource(R.drawable.bg_square_cover);
                ImageLoader2.loadImage(holder.iconView, holder.iconPath, item.getIconEtag(), null, false);
            }
            holder.nameView.setText(item.getName());
            // setTextSize takes sp: names of 7 or more characters get 10sp, shorter ones 14sp.
            if (item.getName().toString().length() > 6) {
                holder.nameView.setTextSize(10);
            } else {
                holder.nameView.setTextSize(14);
            }

            return convertView;
        }

        @Override
        public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
            if (type == "myPost") {
                StatService.onEvent(context, "post_bar_click", "我的");
            } else if (type == "heat") {
                StatService.onEvent(context, "post_bar_click", "热门");
            }
            // Opens the bar through the dispatch manager with request code 1047, after logging
            // which grid was tapped.
            ActivityDispatchManager.INS.startPostActivity(context, ((PostBar) getItem(position)), 1047);
        }
    }

    public class BarHolder {
        public ImageView iconView;
        public TextView nameView;
        public String iconPath;
    }

    /**
     * Unlike BarAdapter there is no cap, so every loaded channel gets a cell.
     */
    public class ChannelAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PostChannel item = (PostChannel) getItem(position);
            ChannelHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.square_post_channel_item, null);
                holder = new ChannelHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.countView = (TextView) convertView.findViewById(R.id.count);
                holder.logoView = (ImageView) convertView.findViewById(R.id.logo);

                // The logo height is 4dp plus a fixed fraction of half the screen width less three
                // 4dp gaps; only the height is set, so the width stays as the layout gives it.
                final View logoContainerView = convertView.findViewById(R.id.logo_container);
                ViewGroup.LayoutParams params = logoContainerView.getLayoutParams();
                int totalPadding = (AppUtil.dp2px(4) * 3);
                int maxWidth = (MyApplication.getScreenRect().width() - totalPadding) / 2;
                params.height = (int) (AppUtil.dp2px(4) + maxWidth * 0.40229885057471265);
                logoContainerView.setLayoutParams(params);

                convertView.setTag(R.id.holder_object, holder);
            } else {
                holder = (ChannelHolder) convertView.getTag(R.id.holder_object);
            }

            // Same path cache as BarAdapter, but no placeholder is set before loading.
            if (!item.getLogoPath().equals(holder.logoPath)) {
                holder.logoPath = item.getLogoPath();
                ImageLoader2.loadImage(holder.logoView, holder.logoPath, item.getLogoEtag(), null, false);
            }
            holder.nameView.setText(item.getName());
            holder.countView.setText("" + item.getPostCount().intValue());

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StatService.onEvent(context, "post_channel_click", ((PostChannel) getItem(position)).getName());
            // context is cast to Activity below, so this view must be created with an Activity
            // context; the result comes back to that activity with request code 2004.
            Intent i = new Intent(context, PostChannelDetailActivity.class);
            i.putExtra("channel", (PostChannel) getItem(position));
            ((Activity) context).startActivityForResult(i, 2004);
        }

        private class ChannelHolder {
            public ImageView logoView;
            public TextView nameView;
            public TextView countView;
            public String logoPath;
        }
    }
}
