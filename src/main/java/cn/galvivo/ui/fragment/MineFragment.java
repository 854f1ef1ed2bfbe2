/*
 * Builds the "mine" profile screen inside a host activity: onCreateView finds and wires every row
 * and count box, fills the counts from the local database, and, when a login state exists, syncs
 * the user on a background AsyncTask. Taps start other activities, most with request codes that
 * onActivityResult maps back to one of four outcomes: an icon upload, a local user-row update, a
 * server reload through loadUserInfo, or a plain refreshCounts. refreshCounts is the one place
 * that writes the header and every count label, so each async path ends on the main thread by
 * dismissing its own dialog and, on success, calling it. The view fields set in onCreateView must
 * exist before onClick or refreshCounts can run.
 */
package cn.galvivo.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import androidx.fragment.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.handler.DanmuApi;
import cn.galvivo.handler.LoginStateHandler;
import cn.galvivo.modules.main.ui.activity.FAQActivity;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.dao.StudioDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Studio;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.*;
import cn.galvivo.ui.activity.slide.UserInfoEditActivity;
import cn.galvivo.ui.view.UserHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.CloudAdapter;

import java.util.List;

/**
 * Acts as the click listener for all of its own rows; header taps go through the inner
 * HeaderClickListener instead.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from getActivity() in onCreateView and used for every Intent; it is cast to Activity
     * whenever a progress dialog is shown, so it is only usable while the fragment is attached.
     */
    private Context context;

    private View rootView;

    private View helpView;
    private View adviceView;
    private View settingView;
    private View commentAppView;
    private View shareAppView;

    /**
     * Count labels only display numbers; none of them gets a click listener, the surrounding *Box
     * views below do.
     */
    private TextView draftCountView;
    private TextView localCountView;
    private TextView myShareCountView;
    private TextView myStudioCountView;
    private TextView myFavCountView;
    private TextView myLikedCountView;
    private TextView mySceneCountView;

    /**
     * Clickable containers whose identity onClick compares against the clicked view to pick the
     * screen to open.
     */
    private View myDraftBox;
    private View myLocalBox;
    private View myShareBox;
    private View myStudioBox;
    private View myFavBox;
    private View mySceneBox;
    private View myLikedBox;
    /**
     * Package-private; each async path stores the dialog it just showed here, but dismisses
     * through its own local reference.
     */
    Dialog progressDialog;

    private UserHeaderView userHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        userHeader = (UserHeaderView) rootView.findViewById(R.id.user_header);
        // The header is prepared and given a HeaderClickListener so follower, following, likes,
        // profile and background taps reach the inner class below.
        userHeader.initViews();
        userHeader.initEvents();
        userHeader.setUserHeaderListener(new HeaderClickListener());

        // 帮助
        helpView = rootView.findViewById(R.id.asist);
        helpView.setOnClickListener(this);

        // 反馈
        adviceView = rootView.findViewById(R.id.advice);
        adviceView.setOnClickListener(this);

        // 设置
        settingView = rootView.findViewById(R.id.setting);
        settingView.setOnClickListener(this);

        // 给应用评分
        commentAppView = rootView.findViewById(R.id.comment_app);
        commentAppView.setOnClickListener(this);

        // 分享APP
        shareAppView = rootView.findViewById(R.id.share_app);
        shareAppView.setOnClickListener(this);

        // 我的草稿
        draftCountView = (TextView) rootView.findViewById(R.id.my_draft);

        // 本地作品
        localCountView = (TextView) rootView.findViewById(R.id.my_local);

        // 我的分享
        myShareCountView = (TextView) rootView.findViewById(R.id.my_share);

        // 我的收藏
        myFavCountView = (TextView) rootView.findViewById(R.id.my_fav);

        // 我的创作
        myStudioCountView = (TextView) rootView.findViewById(R.id.my_studio);

        // 我的素材
        mySceneCountView = (TextView) rootView.findViewById(R.id.my_scene);

        // 我赞过的
        myLikedCountView = (TextView) rootView.findViewById(R.id.my_liked);

        // 我的草稿
        myDraftBox = rootView.findViewById(R.id.my_draft_box);
        myDraftBox.setOnClickListener(this);

        // 本地作品
        myLocalBox = rootView.findViewById(R.id.my_local_box);
        myLocalBox.setOnClickListener(this);

        // 我的分享
        myShareBox = rootView.findViewById(R.id.my_share_box);
        myShareBox.setOnClickListener(this);

        // 我的收藏
        myFavBox = rootView.findViewById(R.id.my_fav_box);
        myFavBox.setOnClickListener(this);

        // 我的创作
        myStudioBox = rootView.findViewById(R.id.my_studio_box);
        myStudioBox.setOnClickListener(this);

        // 我的素材
        mySceneBox = rootView.findViewById(R.id.my_scene_box);
        mySceneBox.setOnClickListener(this);

        // 我赞过的
        myLikedBox = rootView.findViewById(R.id.my_liked_box);
        myLikedBox.setOnClickListener(this);

        // Runs synchronously first so the labels show local data at once; a successful sync below
        // refreshes them again.
        refreshCounts();

        // A non-empty login state counts as logged in; when it is empty no network work starts and
        // the guest zeros written by refreshCounts stay.
        if (CollectionUtils.isNotEmpty(LoginStateHandler.getLoginState())) {
            // The cache flag chooses between a full sync through LoginActivity.syncUserData and
            // the lighter server fetch in loadUserInfo.
            if (CacheUtils.INS.isNeedLoadUserInfo()) {
                // Shared dialog field. Overlapping tasks overwrite it, so each task dismisses
                // the dialog it showed.
                final Dialog dialog = AppUtil.showProgressDialog((Activity) context, "正在获取信息...");
                progressDialog = dialog;
                new AsyncTask<String, Void, Integer>() {
                    // Runs on a worker thread; the local row for the current user id, whatever the
                    // lookup returns, is handed to syncUserData, and its boolean becomes 1 for
                    // success or -1 for failure.
                    protected final Integer doInBackground(String... params) {
                        // 获取用户信息
                        Integer userId = DanmuApi.getUserId();
                        User user = UserDao.getInstance().findByUserId(userId, 1);
                        if (!LoginActivity.syncUserData(user))
                            return -1;
                        else
                            return 1;
                    }

                    // Runs on the main thread; the dialog is dismissed either way, but counts are
                    // redrawn only for 1, so a failed sync leaves the previously shown values.
                    protected final void onPostExecute(Integer result) {
                        AppUtil.safeDismiss(dialog);
                        if (result == 1) {
                            refreshCounts();
                        }
                    }
                }.execute();
            } else {
                loadUserInfo();
            }
        }

        return rootView;
    }

    /**
     * Dispatches by reference equality on the stored views. Help, liked and share-app use
     * startActivity and never reach onActivityResult; the request codes 1016, 1018 to 1023 and
     * 1039 match no specific branch there, so returning from those screens just runs
     * refreshCounts.
     */
    @Override
    public void onClick(View v) {
        if (v == helpView) {
            startActivity(new Intent(context, AsistActivity.class));
        } else if (v == adviceView) {
            startActivityForResult(new Intent(context, FAQActivity.class), 1023);
        } else if (v == settingView) {
            startActivityForResult(new Intent(context, SettingActivity.class), 1016);
        } else if (v == commentAppView) {
            AppUtil.appComment(context);
        } else if (v == myDraftBox) {
            startActivityForResult(new Intent(context, MyDraftActivity.class), 1018);
        } else if (v == myLocalBox) {
            startActivityForResult(new Intent(context, MyLocalActivity.class), 1019);
        } else if (v == myShareBox) {
            startActivityForResult(new Intent(context, MyShareActivity.class), 1020);
        } else if (v == myFavBox) {
            startActivityForResult(new Intent(context, MyFavActivity.class), 1021);
        } else if (v == myStudioBox) {
            startActivityForResult(new Intent(context, MyStudioActivity.class), 1039);
        } else if (v == mySceneBox) {
            startActivityForResult(new Intent(context, MyMaterialActivity.class), 1022);
        } else if (v == myLikedBox) {
            startActivity(new Intent(context, MyLikeActivity.class));
        } else if (v == shareAppView) {
            startActivity(new Intent(context, ShareAppActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A resultCode of -1 is Activity.RESULT_OK; the work is skipped on cancel.
        if (requestCode == 1010 && resultCode == -1) {
            final Dialog dialog = AppUtil.showProgressDialog((Activity) context, "正在获取信息...");
            progressDialog = dialog;
            new AsyncTask<Intent, Void, Boolean>() {
                // Reads the edited fields from the "user" bundle, the same key and field names
                // onUserInfoClicked uses when it sends the current values to the edit screen.
                protected Boolean doInBackground(Intent... params) {
                    Bundle bundle = params[0].getBundleExtra("user");
                    String name = bundle.getString("name");
                    String icon = bundle.getString("icon");
                    String gender = bundle.getString("gender");
                    String age = bundle.getString("age");

                    // 上传用户信息
                    if (CloudAdapter.INSTANCE.writeFile(icon)) {
                        String openId = DanmuApi.getOpenId();
                        if (null == DanmuApi.updateUserInfo(openId, name, null, icon, gender, age)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    return true;
                }

                protected void onPostExecute(Boolean result) {
                    AppUtil.safeDismiss(dialog);
                    if (result) {
                        refreshCounts();
                    }
                }
            }.execute(data);
        } else if (requestCode == 1038 && resultCode == -1) {
            // The new background's path and etag are written straight into the local user row on
            // the main thread, with no server call, and then shown through refreshCounts.
            String logoPath = data.getStringExtra("logoPath");
            String logoEtag = data.getStringExtra("logoEtag");
            User user_old = UserDao.getInstance().findByUserId(DanmuApi.getUserId(), 1);
            user_old.setLogoPath(logoPath);
            user_old.setLogoEtag(logoEtag);
            UserDao.getInstance().update(user_old);
            refreshCounts();
        } else if (requestCode == 1013 || requestCode == 1014 || requestCode == 1015) {
            /*
             * 从服务器重新加载用户信息
             * */
            loadUserInfo();
        } else {
            // Covers login (1002), every row opened from onClick with a request code, and
            // cancelled profile or background edits.
            refreshCounts();
        }
    }

    /**
     * Every handler checks the login state first. Followers, following and likes do nothing when
     * logged out, while profile and background open LoginActivity with code 1002, whose result
     * lands in the final branch of onActivityResult and refreshes the counts.
     */
    public final class HeaderClickListener implements UserHeaderView.UserHeaderListener {
        @Override
        public final void onFollowersClicked() {
            if (CollectionUtils.isNotEmpty(LoginStateHandler.getLoginState())) {
                Intent intent = new Intent(context, FollowerActivity.class);
                // The target screen gets the current user id and the title text to show at its
                // top.
                intent.putExtra("byUserId", DanmuApi.getUserId());
                intent.putExtra("topTitle", "我的粉丝");
                // Code 1013, like 1014 and 1015 below, makes onActivityResult reload the user from
                // the server when this screen closes.
                startActivityForResult(intent, 1013);
            }
        }

        @Override
        public final void onFollowingClicked() {
            if (CollectionUtils.isNotEmpty(LoginStateHandler.getLoginState())) {
                Intent intent = new Intent(context, FollowingActivity.class);
                intent.putExtra("byUserId", DanmuApi.getUserId());
                intent.putExtra("topTitle", "我的关注");
                startActivityForResult(intent, 1014);
            }
        }

        @Override
        public final void onLikesClicked() {
            if (CollectionUtils.isNotEmpty(LoginStateHandler.getLoginState())) {
                Intent intent = new Intent(context, SlideLikerActivity.class);
                intent.putExtra("byUserId", DanmuApi.getUserId());
                intent.putExtra("topTitle", "赞过我的人");
                startActivityForResult(intent, 1015);
            }
        }

        @Override
        public final void onUserInfoClicked() {
            if (CollectionUtils.isNotEmpty(LoginStateHandler.getLoginState())) {
                final Intent intent = new Intent(context, UserInfoEditActivity.class);
                // 传递user基本信息
                Bundle bundle = new Bundle();
                // Nulls from the local row are sent as empty strings, and a missing age as "0", so
                // the edit screen always receives a value for every key.
                User user = UserDao.getInstance().findByOpenId(DanmuApi.getOpenId(), 1);
                bundle.putString("name", user.getName() == null ? "" : user.getName());
                bundle.putString("icon", user.getIcon() == null ? "" : user.getIcon());
                bundle.putString("gender", user.getGender() == null ? "" : user.getGender());
                bundle.putString("openid", DanmuApi.getOpenId());
                bundle.putString("age", user.getAge() == null ? "0" : user.getAge());
                intent.putExtra("user", bundle);
                // Code 1010 routes the edit result to the upload branch of onActivityResult.
                startActivityForResult(intent, 1010);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, 1002);
            }
        }

        @Override
        public final void onBackgroundClicked() {
            if (CollectionUtils.isNotEmpty(LoginStateHandler.getLoginState())) {
                final Intent intent = new Intent(context, ChangeBackGroundActivity.class);
                // Code 1038 routes the chosen logo path and etag back to the local-row update in
                // onActivityResult.
                startActivityForResult(intent, 1038);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, 1002);
            }
        }
    }

    /**
     * Shows a dialog, fetches the user from the server on a worker thread, stores the returned
     * copy locally, and on success redraws the counts on the main thread.
     */
    private void loadUserInfo() {
        final Dialog dialog = AppUtil.showProgressDialog((Activity) context, "正在获取信息...");
        progressDialog = dialog;
        new AsyncTask<String, Void, Integer>() {
            protected final Integer doInBackground(String... params) {
                // 获取用户信息
                Integer userId = DanmuApi.getUserId();
                User user = UserDao.getInstance().findByUserId(userId, 1);
                // This needs a local row to read the server id; without one no request is made.
                if (user == null) {
                    return -1;
                }
                // The local row supplies the server id for the request; a non-null reply
                // overwrites the local row through update, so refreshCounts then reads the
                // server's counts.
                User user_temp = DanmuApi.fetchUser(user.getIdInServer(), Integer.valueOf(1), user, new String[]{"user"});
                if (user_temp != null) {
                    UserDao.getInstance().update(user_temp);
                    return 1;
                } else {
                    return -1;
                }
            }

            protected final void onPostExecute(Integer result) {
                AppUtil.safeDismiss(dialog);
                if (result == 1) {
                    refreshCounts();
                }
            }
        }.execute();
    }

    /**
     * Must run on the main thread because it sets view text; it is called from onCreateView and
     * from every successful onPostExecute. Materials, local works and drafts come from local
     * tables regardless of login; the remaining counts come from the stored user row.
     */
    public final void refreshCounts() {
        List<Material> temp_g = MaterialDao.getInstance().find(7);
        List<Video> localVideos = VideoDao.getInstance().findAndOrderByCreateTimeDesc(5);
        List<Album> localAlbums = AlbumDao.getInstance().findAndOrderByCreateTimeDesc(7);
        List<Draft> draft = DraftDao.getInstance().findAll();

        int materialCount = 0;
        if (CollectionUtils.isNotEmpty(temp_g))
            materialCount = temp_g.size();

        int draftCount = 0;
        int localCount = 0;

        // Local works add videos and albums: for example 2 videos and 3 albums give localCount 5,
        // shown as CountFormatter.format(5); null or empty lists add nothing.
        if (CollectionUtils.isNotEmpty(localVideos))
            localCount += localVideos.size();
        if (CollectionUtils.isNotEmpty(localAlbums))
            localCount += localAlbums.size();
        if (CollectionUtils.isNotEmpty(draft))
            draftCount = draft.size();

        // When logged in but no user row is stored, no label or header is touched and the previous
        // text stays.
        if (CollectionUtils.isNotEmpty(LoginStateHandler.getLoginState())) {
            User user = UserDao.getInstance().findByOpenId(DanmuApi.getOpenId(), 1);
            if (user != null) {
                userHeader.setUser(user);
                localCountView.setText(CountFormatter.format(localCount));
                // The shared count is the sum of the user's album and video counts stored on the
                // row.
                myShareCountView.setText(CountFormatter.format(user.getAlbumsCount() + user.getVideosCount()));
                myFavCountView.setText(CountFormatter.format(user.getFavCount()));
                List<Studio> studios = StudioDao.getInstance().find(3, DanmuApi.getUserId());
                // The studio count comes from the local studio table for the current user id, not
                // from a field of the user row.
                myStudioCountView.setText(CountFormatter.format(studios.size()));
                myLikedCountView.setText(CountFormatter.format(user.getLikeVideosCount()));
                mySceneCountView.setText(CountFormatter.format(materialCount));
                draftCountView.setText(CountFormatter.format(draftCount));
            }
        } else {
            // Logged out: the header is cleared and the server-backed counts are fixed "0"
            // strings, while local works, materials and drafts still show real numbers.
            userHeader.setUser((User) null);
            localCountView.setText(CountFormatter.format(localCount));
            myShareCountView.setText("0");
            myFavCountView.setText("0");
            myStudioCountView.setText("0");
            myLikedCountView.setText("0");
            mySceneCountView.setText(CountFormatter.format(materialCount));
            draftCountView.setText(CountFormatter.format(draftCount));
        }
    }
}
