/*
 * Search screen for videos: a term comes from the "queryString" intent extra or from the text box,
 * is fetched on a background task and fills the grid through VideoAdapter. onCreate wires the
 * views and listeners, then initFromIntent either runs a search at once or focuses the box, which
 * shows the keyword history. Every search path goes through the search button's onClick, which
 * trims the text, calls search() and appends the term to the history kept in MyPreference as a
 * JSON array. The query and pageSize fields are shared by search() and by the footer-refresh tasks
 * of the video, user and post bar adapters, which page from their list's current size.
 * KeywordAdapter and SearchTextWatcher drive the history panel and the visibility of the clear and
 * clear-history buttons.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.TimeFormatter;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.handler.listitem.FollowButtonHelper;
import cn.galvivo.ui.activity.handler.listitem.FollowClickListener;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.fragment.NameMedalView;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.PullToRefreshView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ViewUtil;

import com.baidu.mobstat.StatService;
import com.umeng.share.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MySearchResultActivity extends BaseActivity implements View.OnClickListener {

    private View clearHistoryButton;
    private KeywordAdapter historyAdapter;
    private ListView historyList;
    private View historyLayout;
    private View searchButton;
    private View clearButton;
    private EditText searchEditText;
    private View backButton;
    private GridView videoGrid;
    private Dialog progressDialog;
    /**
     * Term of the last search that finished; search() skips the fetch when the new query equals
     * it, and it starts null, so the first search always runs.
     */
    private String lastQuery;
    private UserAdapter userAdapter;
    private PostBarAdapter postBarAdapter;
    private VideoAdapter videoAdapter;
    private SearchTextWatcher searchWatcher;
    /**
     * Current search term, set by the search button and emptied by the clear button; the
     * background tasks read this field when they run, not a copy taken at launch.
     */
    private String query;
    /**
     * Page size for the load-more calls only; the first video search in search() asks for 20
     * items.
     */
    private int pageSize = 24;
    private List<User> users = new ArrayList<User>();
    private List<Video> videos = new ArrayList<Video>();
    private List<PostBar> postBars = new ArrayList<PostBar>();
    /**
     * The history list is replaced, not cleared, by loadHistory and clearHistory; KeywordAdapter
     * reads the field on each call, so it always sees the current list.
     */
    private List<String> historyKeywords = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_search);

        backButton = findViewById(R.id.back_search);
        searchEditText = (EditText) findViewById(R.id.search_text);
        clearButton = findViewById(R.id.clear_button);
        searchButton = findViewById(R.id.search_button);
        historyLayout = findViewById(R.id.layout_history);
        historyList = (ListView) findViewById(R.id.list_keywords);
        clearHistoryButton = findViewById(R.id.clear_history_button);
        videoGrid = (GridView) findViewById(R.id.gv_my_attention);

        backButton.setOnClickListener(this);
        searchWatcher = new SearchTextWatcher();
        // One SearchTextWatcher serves focus, key and text events, so focus shows history, Enter
        // or Search runs a search, and typing toggles the clear button.
        searchEditText.setOnFocusChangeListener(searchWatcher);
        searchEditText.setOnKeyListener(searchWatcher);
        searchEditText.addTextChangedListener(searchWatcher);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        historyAdapter = new KeywordAdapter();
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(historyAdapter);
        clearHistoryButton.setOnClickListener(this);
        videoAdapter = new VideoAdapter();
        videoGrid.setAdapter(videoAdapter);
        videoGrid.setOnItemClickListener(videoAdapter);
        userAdapter = new UserAdapter();
        postBarAdapter = new PostBarAdapter();

        // Runs last because it may call performClick and notifyDataSetChanged, which need the
        // adapters and listeners set above.
        initFromIntent();
    }

    private void initFromIntent() {
        // History must be loaded before the auto-search, because onClick appends to
        // historyKeywords and rewrites the whole stored list; with an empty list the stored
        // history would shrink to the one new term.
        loadHistory();
        query = getIntent().getStringExtra("queryString");
        if (ListUtil.isNotEmpty(query)) {
            searchEditText.setText(query);
            // performClick runs onClick at once, so an intent search takes the same path as a tap:
            // trim, hide history, search and record the term.
            searchButton.performClick();
        } else {
            // With no term passed in, focusing the box fires SearchTextWatcher.onFocusChange,
            // which shows and reloads the history panel.
            searchEditText.requestFocus();
            AppUtil.showKeyBoard(searchEditText);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == clearButton) {
            // Emptying the box fires afterTextChanged, which hides the clear button; lastQuery is
            // not reset, so retyping the previous term and searching does not fetch again.
            query = "";
            searchEditText.setText(query);
        } else if (view == searchButton) {
            // The text is trimmed first, so "  cat " searches and is stored as "cat"; the search
            // goes ahead only when ListUtil.isNotEmpty accepts the trimmed text.
            String queryStr = searchEditText.getText().toString().trim();
            if (ListUtil.isNotEmpty(queryStr)) {
                historyLayout.setVisibility(View.GONE);
                AppUtil.closeKeyBoard(searchEditText);
                query = queryStr;
                search();
                // A term already in the list is not added again, and new terms go at the end, so
                // the stored array runs oldest first. historyAdapter is not notified here; the
                // on-screen list catches up when the box next gains focus and loadHistory runs.
                if (!historyKeywords.contains(query)) {
                    historyKeywords.add(query);
                    // History is persisted as a JSON array of keywords
                    JSONArray jk = new JSONArray();
                    for (String keyword : historyKeywords) {
                        jk.put(keyword);
                    }
                    MyPreference.INSTANCE.setAttributeString("search_history", jk.toString());
                }
            }
        } else if (view == clearHistoryButton) {
            clearHistory();
        }
    }

    private void clearHistory() {
        // The empty string written here is the same default loadHistory reads when nothing is
        // stored, so both cases yield an empty list.
        historyKeywords = new ArrayList<String>();
        MyPreference.INSTANCE.setAttributeString("search_history","");
        historyAdapter.notifyDataSetChanged();
    }

    private void loadHistory() {
        historyKeywords = new ArrayList<String>();
        // The "" default makes a missing key behave like cleared history and skip parsing.
        String history = MyPreference.INSTANCE.getAttributeString("search_history","");
        if (ListUtil.isNotEmpty(history)) {
            try {
                JSONArray jk = new JSONArray(history);
                for (int i = 0; i < jk.length(); i++) {
                    historyKeywords.add(jk.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The KeywordAdapter override also shows or hides the clear-history button, so the button
        // follows every reload.
        historyAdapter.notifyDataSetChanged();
    }

    private void search() {
        // Example: searching "cat", then pressing search again with "cat" finds query equal to
        // lastQuery and makes no request; switching to "dog" fetches again.
        if (!query.equals(lastQuery)) {

            StatService.onEvent(this, "search_video", query);
            progressDialog = AppUtil.showProgressDialog(this, MyApplication.getResString(R.string.text_finding));
            // The task keeps its own reference, so it dismisses the dialog it opened even if a
            // later search replaces the progressDialog field.
            final Dialog dialog = progressDialog;
            new AsyncTask<String, Integer, Integer>() {
                private List<Video> results;

                @Override
                protected Integer doInBackground(String... strings) {
                    // The task reports 1 whatever searchVideos returns; the list reaches
                    // onPostExecute through the results field, since doInBackground runs off the
                    // UI thread.
                    results = LoginChecker.searchVideos(query, 20, null);
                    return 1;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    AppUtil.safeDismiss(dialog);
                    if (result == 1) {
                        // lastQuery is set only once results arrive, so a search is marked done
                        // only after it completes. Results replace the video list rather than
                        // extend it, so a new term shows only its own items, and later paging
                        // offsets from this list's size.
                        lastQuery = query;
                        videos = results;
                        videoAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(MySearchResultActivity.this.getApplicationContext(), MyApplication.getResString(R.string.toast_http_error));
                    }
                }
            }.execute();
        }
    }

    /**
     * Binds postBars to rows, opens the post screen on a tap and appends further pages on footer
     * refresh.
     */
    public class PostBarAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener {

        @Override
        public Object getItem(int position) {
            return getPostBar(position);
        }

        @Override
        public int getCount() {
            return postBars.size();
        }

        public PostBar getPostBar(int position) {
            return postBars.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PostBar postBar = getPostBar(position);
            PostBarHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MySearchResultActivity.this).inflate(R.layout.item_user_post_list, null);
                holder = new PostBarHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_post);
                holder.infoView = (TextView) convertView.findViewById(R.id.tv_post_info);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_post_name);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rb_post);
                holder.followersView = (TextView) convertView.findViewById(R.id.tv_post_count);
                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (PostBarHolder) convertView.getTag(R.id.tag_holder);
            }
            // Icon and rating are rebound only when the recycled row showed a different icon path;
            // name, info and follower count are set on every call. Two post bars sharing one icon
            // path keep the rating bound first.
            if (!postBar.getIconPath().equals(holder.iconPath)) {
                holder.iconPath = postBar.getIconPath();
                ImageLoader.displayImage(holder.iconView, holder.iconPath);
                // The level arrives as a string and is parsed for the RatingBar; Float.parseFloat
                // throws NumberFormatException on text that is not a number.
                float level = Float.parseFloat(postBar.getPostBarLevel());
                holder.ratingBar.setRating(level);
            }

            holder.infoView.setText(postBar.getInfo());
            holder.nameView.setText(postBar.getName());
            // The follower count is appended straight after the localized label, with no separator
            // added here.
            holder.followersView.setText(MyApplication.getResString(R.string.title_profile_follow) + postBar.getFollowersCount());

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The clicked position is used directly as an index into postBars, which matches
            // because getItemId returns the position.
            ActivityDispatchManager.INS.startPostActivity(MySearchResultActivity.this, getPostBar(i), 0);
        }

        @Override
        public void onFooterRefresh(PullToRefreshView view) {

            new AsyncTask<String, Integer, Integer>() {
                private List<PostBar> results;

                @Override
                protected Integer doInBackground(String... strings) {
                    // Paging needs a first page: with an empty list the task returns -1 and
                    // onPostExecute shows the network error toast.
                    if (ListUtil.isEmpty(postBars)) {
                        return -1;
                    }
                    // The offset is the number already loaded: with 24 post bars and pageSize 24,
                    // the request starts at 24 and the next 24 are appended in onPostExecute.
                    results = LoginChecker.searchPostBars(postBars.size(), pageSize, query);
                    return 1;
                }
                @Override
                protected void onPostExecute(Integer result) {
                  if (result == 1) {
                      postBars.addAll(results);
                      postBarAdapter.notifyDataSetChanged();
                  } else {
                      ToastUtil.show(MySearchResultActivity.this.getApplicationContext(), MyApplication.getResString(R.string.toast_http_error));
                  }
                }
            }.execute();

        }

        /**
         * Stored under the R.id.tag_holder tag; iconPath remembers what the row last displayed so
         * getView can skip rebinding.
         */
        public class PostBarHolder {
            public ImageView iconView;
            public TextView nameView;
            public TextView infoView;
            public RatingBar ratingBar;
            public TextView followersView;
            public String iconPath;
        }
    }

    public class VideoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener {

        @Override
        public Object getItem(int position) {
            return getVideo(position);
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        public Video getVideo(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Video video = getVideo(position);
            VideoHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MySearchResultActivity.this).inflate(R.layout.item_user_theme_list, null);
                holder = new VideoHolder();
                // Adjusted once, when the row is inflated; recycled rows keep the adjusted size.
                ViewUtil.adjustView(convertView, 0);
                holder.coverView = (ImageView) convertView.findViewById(R.id.cover_image);
                holder.filmFlag = (ImageView) convertView.findViewById(R.id.user_state_image);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_image);
                holder.timeView = (TextView) convertView.findViewById(R.id.time_text);
                holder.likeContainer = convertView.findViewById(R.id.assist_play_layout);
                holder.likeContainer.setVisibility(View.VISIBLE);
                holder.likeCountView = (TextView) convertView.findViewById(R.id.like_num_text);
                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (VideoHolder) convertView.getTag(R.id.tag_holder);
            }
            // Rebind only when the recycled view showed a different video
            if (!video.getLogoPath().equals(holder.logoPath)) {
                holder.logoPath = video.getLogoPath();
                // INVISIBLE rather than GONE keeps the flag's space, so rows line up whether or
                // not the video is of race "film".
                holder.filmFlag.setVisibility("film".equals(video.getRace()) ? View.VISIBLE : View.INVISIBLE);
                ImageLoader.displayImage(holder.coverView, holder.logoPath);
                ImageLoader2.displayIcon(holder.avatarView, video.getUserIcon(), null, R.drawable.cdefaulticon, false);
                // The title falls back to the video name; it becomes the first tag when the tags
                // parse as a JSON array with at least one string. Example: tags ["travel","sea"]
                // gives "travel", while "[]" makes getString(0) throw and leaves the name.
                String title = video.getName();
                try {
                    title = new JSONArray(video.getTags()).getString(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Like count, title and time sit inside the same logo-path check, so a recycled
                // row showing the same logo keeps all its earlier text.
                holder.likeCountView.setText(video.getLikeCount().toString());
                holder.titleView.setText(title);
                holder.timeView.setText(TimeFormatter.getMySringTime(video.getPublishedAt()));
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MySearchResultActivity.this, SqureVideoDetailActivity.class);
            // The whole Video goes in the intent, along with autoPlay true, and the detail screen
            // is opened with request code 1035.
            intent.putExtra("video", getVideo(position));
            intent.putExtra("autoPlay", true);
            startActivityForResult(intent, 1035);
        }

        @Override
        public void onFooterRefresh(PullToRefreshView view) {

            new AsyncTask<String, Integer, Integer>() {
                private List<Video> results;

                @Override
                protected Integer doInBackground(String... strings) {
                    // Same rule as the other adapters: no first page, no paging, and -1 leads to
                    // the error toast.
                    if (ListUtil.isEmpty(videos)) {
                        return -1;
                    }
                    // Offsets from the current size, so after 20 initial videos the first page
                    // asks for items from 20 with size 24; the extra null argument sits between
                    // pageSize and query in this call.
                    results = LoginChecker.loadMoreVideos(videos.size(), pageSize, null, query);
                    return 1;
                }

                @Override
                protected void onPostExecute(Integer result) {

                    if (result == 1) {
                        // The page is appended to the list the last search installed, and the grid
                        // is refreshed through the shared videoAdapter field.
                        videos.addAll(results);
                        videoAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(MySearchResultActivity.this.getApplicationContext(), MyApplication.getResString(R.string.toast_http_error));
                    }
                }
            }.execute();
        }

        public class VideoHolder {
            public ImageView coverView;
            public ImageView avatarView;
            public ImageView filmFlag;
            public TextView titleView;
            public TextView timeView;
            public TextView likeCountView;
            public View likeContainer;
            public String logoPath;
        }
    }

    public class UserAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener {

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        public User getUser(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            User user = getUser(position);
            UserHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MySearchResultActivity.this).inflate(R.layout.item_user_userlist, null);
                holder = new UserHolder();

                holder.headIcon = (HeadIconView) convertView.findViewById(R.id.avatar_image);
                holder.nameMedal = (NameMedalView) convertView.findViewById(R.id.name_medal);
                holder.followButton = (ImageView) convertView.findViewById(R.id.iv_follow);

                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (UserHolder) convertView.getTag(R.id.tag_holder);
            }

            // User rows keep no cache key, so the avatar and name medal are rebound on every
            // getView call, unlike the video and post bar rows.
            holder.headIcon.bind(user.getIdInServer(), user.getIcon(), user.getVip());
            holder.nameMedal.setUser(user);

            // setupFollowButton sets up the button from the follow state; only when it returns
            // true is a new FollowClickListener, tagged "search", bound to this row's user.
            if (FollowButtonHelper.setupFollowButton(user.getFollowState(), holder.followButton, user.getIdInServer())) {
                FollowClickListener listener = new FollowClickListener(MySearchResultActivity.this, user, holder.followButton, "search");
                holder.followButton.setOnClickListener(listener);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(MySearchResultActivity.this, UserDetailActivity.class);
            // Only the user's server id goes to the detail screen, not the User object.
            intent.putExtra("userId", getUser(i).getIdInServer());
            startActivity(intent);
        }

        @Override
        public void onFooterRefresh(PullToRefreshView view) {

            new AsyncTask<String, Integer, Integer>() {
                private List<User> results;

                @Override
                protected Integer doInBackground(String... strings) {
                    // With no users loaded the task returns -1, which shows the network error
                    // toast instead of paging.
                    if (ListUtil.isEmpty(users)) {
                        return -1;
                    }
                    // Offset equals users already shown, page size is pageSize, and results are
                    // appended in onPostExecute.
                    results = LoginChecker.searchUsers(users.size(), pageSize, query);
                    return 1;
                }
                @Override
                protected void onPostExecute(Integer result) {
                    if (result == 1) {
                        users.addAll(results);
                        userAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(MySearchResultActivity.this.getApplicationContext(), MyApplication.getResString(R.string.toast_http_error));
                    }
                }
            }.execute();

        }

        public class UserHolder {
            public HeadIconView headIcon;
            public NameMedalView nameMedal;
            public ImageView followButton;
        }
    }

    public class KeywordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public Object getItem(int position) {
            return getKeyword(position);

        }

        /**
         * Every history change, from loadHistory or clearHistory, goes through this override,
         * which keeps the clear-history button visible only while keywords exist.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (getCount() == 0) {
                clearHistoryButton.setVisibility(View.GONE);
            } else {
                clearHistoryButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            return historyKeywords.size();
        }

        public String getKeyword(int position) {
            return historyKeywords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String keyword = getKeyword(position);
            KeywordHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MySearchResultActivity.this).inflate(R.layout.item_search_keyword, null);

                holder = new KeywordHolder();
                holder.label = (TextView) convertView.findViewById(R.id.history_text);
                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (KeywordHolder) convertView.getTag(R.id.tag_holder);
            }
            holder.label.setText(keyword);

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Setting the text fires afterTextChanged, and performClick then runs the normal
            // search path, so a tapped keyword is searched and hides the history panel.
            searchEditText.setText(getKeyword(i));
            searchButton.performClick();
        }

        public class KeywordHolder {
            public TextView label;
        }
    }

    public class SearchTextWatcher implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        @Override
        public void afterTextChanged(Editable s) {
            // The clear button is shown only while the box holds text, so it disappears when the
            // clear button or the user empties it.
            if (ListUtil.isNotEmpty(s.toString())) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFocusChange(View view, boolean b) {
            // Only gaining focus matters; each time, history is reread from the preference, so
            // terms searched since the last load appear.
            if (b) {
                historyLayout.setVisibility(View.VISIBLE);
                loadHistory();
            }
        }

        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Both Search and Enter trigger a search, and the event is consumed so the box does
            // not act on the key itself. The search runs once per press, on key up.
            if (i == KeyEvent.KEYCODE_SEARCH || i == KeyEvent.KEYCODE_ENTER) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    searchButton.performClick();
                }
                return true;
            }
            return false;
        }
    }
}
