/*
 * Shows the same profile screen as a standalone activity with a back button, keeping only the
 * share, favourite, studio, material and liked rows plus the rating and share-app entries.
 * onCreate wires the views, fills counts from the local database and, when logged in, starts a
 * background sync; onActivityResult maps request codes to an icon upload, a local background
 * update, a server reload through loadUserInfo, or a plain refreshCounts. Every async task stores
 * its dialog in the shared progressDialog field and dismisses whatever that field holds when it
 * finishes, and refreshCounts is the only method that writes the header and count labels.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.handler.DanmuApi;
import cn.galvivo.handler.LoginStateHandler;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.dao.StudioDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Studio;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.slide.UserInfoEditActivity;
import cn.galvivo.ui.view.UserHeaderView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtils;
import cn.galvivo.util.CountFormatter;
import cn.galvivo.util.UpYun;

import java.util.List;

/**
 * Its own click listener for every row and the back button; header taps go through the inner
 * HeaderClickListener.
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    private View commentAppView;
    private View shareAppView;

    private TextView myShareCountView;
    private TextView myStudioCountView;
    private TextView myFavCountView;
    private TextView myLikedCountView;
    private TextView myStudioSceneCountView;

    private View myShareBox;
    private View myStudioBox;
    private View myFavBox;
    private View mySceneBox;
    private View myLikedBox;
    /**
     * Each async path assigns the dialog it shows to this field, and each onPostExecute dismisses
     * the field's current value rather than a captured reference.
     */
    Dialog progressDialog;

    private UserHeaderView userHeader;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or those lookups have nothing to
        // search.
        setContentView(R.layout.activity_mine);
        context = this;

        userHeader = (UserHeaderView) findViewById(R.id.user_header);
        userHeader.initViews();
        userHeader.initEvents();
        // Routes follower, following, likes, profile and background taps from the header to the
        // inner class below.
        userHeader.setUserHeaderListener(new HeaderClickListener());

        backButton = (ImageView) findViewById(R.id.back);
        // The back button is handled in onClick by finishing the activity.
        backButton.setOnClickListener(this);

        // 给应用评分
        commentAppView = findViewById(R.id.comment_app);
        commentAppView.setOnClickListener(this);

        // 分享APP
        shareAppView = findViewById(R.id.share_app);
        shareAppView.setOnClickListener(this);

        // 我的分享
        myShareCountView = (TextView) findViewById(R.id.my_share);

        // 我的收藏
        myFavCountView = (TextView) findViewById(R.id.my_fav);

        // 我的创作
        myStudioCountView = (TextView) findViewById(R.id.my_studio);

        // 我的素材
        myStudioSceneCountView = (TextView) findViewById(R.id.my_scene);

        // 我赞过的
        myLikedCountView = (TextView) findViewById(R.id.my_liked);

        // 我的分享
        myShareBox = findViewById(R.id.my_share_box);
        myShareBox.setOnClickListener(this);

        // 我的收藏
        myFavBox = findViewById(R.id.my_fav_box);
        myFavBox.setOnClickListener(this);

        // 我的创作
        myStudioBox = findViewById(R.id.my_studio_box);
        myStudioBox.setOnClickListener(this);

        // 我的素材
        mySceneBox = findViewById(R.id.my_scene_box);
        mySceneBox.setOnClickListener(this);

        // 我赞过的
        myLikedBox = findViewById(R.id.my_liked_box);
        myLikedBox.setOnClickListener(this);

        // Fills the labels from local data before any network work, so the screen is never blank
        // while a sync runs.
        refreshCounts();

        if (CollectionUtils.isNotEmpty(LoginStateHandler.getLoginState())) {
            // The cache flag picks LoginActivity.fetchUserInfo for a full fetch; otherwise
            // loadUserInfo reloads the row from the server.
            if (CacheUtils.INS.isNeedLoadUserInfo()) {
                progressDialog = AppUtil.showProgressDialog((Activity) context, "正在获取信息...");
                new AsyncTask<String, Void, Integer>() {
                    // Worker thread: the local row for the current id goes to fetchUserInfo, and
                    // its boolean is turned into 1 or -1.
                    protected final Integer doInBackground(String... params) {
                        // 获取用户信息
                        Integer userId = DanmuApi.getUserId();
                        User user = UserDao.getInstance().findByUserId(userId, 1);
                        if (!LoginActivity.fetchUserInfo(user))
                            return -1;
                        else
                            return 1;
                    }

                    protected final void onPostExecute(Integer result) {
                        // Dismisses the dialog held by the field at this moment; counts are
                        // redrawn only for 1.
                        AppUtil.safeDismiss(progressDialog);
                        if (result == 1) {
                            refreshCounts();
                        }
                    }
                }.execute();
            } else {
                loadUserInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Request codes 1020 to 1022 and 1039 match no specific branch of onActivityResult, so
        // returning from those screens just refreshes counts; liked and share-app use
        // startActivity and never return a result here.
        if (v == commentAppView) {
            AppUtil.appComment(context);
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
        } else if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            progressDialog = AppUtil.showProgressDialog((Activity) context, "正在获取信息...");
            new AsyncTask<Intent, Void, Boolean>() {
                protected Boolean doInBackground(Intent... params) {
                    // Reads back the same "user" bundle keys that onUserInfoClicked sends to the
                    // edit screen.
                    Bundle bundle = params[0].getBundleExtra("user");
                    String name = bundle.getString("name");
                    String icon = bundle.getString("icon");
                    String gender = bundle.getString("gender");
                    String age = bundle.getString("age");

                    // 上传用户信息
                    if (UpYun.INSTANCE.writeFile(icon)) {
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
                    AppUtil.safeDismiss(progressDialog);
                    if (result) {
                        refreshCounts();
                    }
                }
            }.execute(data);
        } else if (requestCode == 1038 && resultCode == RESULT_OK) {
            // The chosen background's path and etag go straight into the local user row on the
            // main thread, with no server call.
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
            refreshCounts();
        }
    }

    /**
     * Each handler checks the login state first; follower, following and likes do nothing when
     * logged out, while profile and background send the user to LoginActivity with code 1002.
     */
    public final class HeaderClickListener implements UserHeaderView.UserHeaderListener {
        @Override
        public final void onFollowersClicked() {
            if (CollectionUtils.isNotEmpty(LoginStateHandler.getLoginState())) {
                Intent intent = new Intent(context, FollowerActivity.class);
                intent.putExtra("byUserId", DanmuApi.getUserId());
                intent.putExtra("topTitle", "我的粉丝");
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
                // Code 1015 triggers a server reload in onActivityResult when the liker list
                // closes.
                Intent intent = new Intent(context, LikeActivity.class);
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

                // Null fields of the stored row are sent as empty strings and a missing age as
                // "0", so the edit screen always gets a value for every key.
                User user = UserDao.getInstance().findByOpenId(DanmuApi.getOpenId(), 1);
                bundle.putString("name", user.getName() == null ? "" : user.getName());
                bundle.putString("icon", user.getIcon() == null ? "" : user.getIcon());
                bundle.putString("gender", user.getGender() == null ? "" : user.getGender());
                bundle.putString("openid", DanmuApi.getOpenId());
                bundle.putString("age", user.getAge() == null ? "0" : user.getAge());

                intent.putExtra("user", bundle);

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
                // Code 1038 routes the new logo path and etag back to onActivityResult.
                startActivityForResult(intent, 1038);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, 1002);
            }
        }
    }

    /**
     * Shows a dialog, fetches the user from the server on a worker thread using the server id
     * stored in the local row, saves a non-null reply over that row, and redraws counts on
     * success.
     */
    private void loadUserInfo() {
        progressDialog = AppUtil.showProgressDialog((Activity) context, "正在获取信息...");
        new AsyncTask<String, Void, Integer>() {
            protected final Integer doInBackground(String... params) {
                // 获取用户信息
                Integer userId = DanmuApi.getUserId();
                User user = UserDao.getInstance().findByUserId(userId, 1);
                User user_temp = DanmuApi.fetchUser(user.getIdInServer(), Integer.valueOf(1), user, new String[] { "user" });
                if (user_temp != null) {
                    UserDao.getInstance().update(user_temp);
                    return 1;
                } else {
                    return -1;
                }
            }

            protected final void onPostExecute(Integer result) {
                AppUtil.safeDismiss(progressDialog);
                if (result == 1) {
                    refreshCounts();
                }
            }
        }.execute();
    }

    /**
     * Must run on the main thread since it sets view text. Only the material count comes from a
     * local table; the share, favourite and liked counts come from the stored user row, and the
     * studio count from the studio table for the current user id.
     */
    public final void refreshCounts() {
        List<Material> temp_g = MaterialDao.getInstance().find(7);
        int materialCount = 0;
        if (CollectionUtils.isNotEmpty(temp_g))
            materialCount = temp_g.size();

        // When logged in but no row matches the open id, nothing is redrawn and the labels keep
        // their previous text.
        if (CollectionUtils.isNotEmpty(LoginStateHandler.getLoginState())) {
            User user = UserDao.getInstance().findByOpenId(DanmuApi.getOpenId(), 1);
            if (user != null) {
                userHeader.setUser(user);
                // The shared count adds the album and video counts of the row, for example 4
                // albums and 6 videos give CountFormatter.format(10).
                myShareCountView.setText(CountFormatter.format(user.getAlbumsCount() + user.getVideosCount()));
                myFavCountView.setText(CountFormatter.format(user.getFavCount()));
                List<Studio> studios = StudioDao.getInstance().find(3, DanmuApi.getUserId());
                myStudioCountView.setText(CountFormatter.format(studios.size()));
                myLikedCountView.setText(CountFormatter.format(user.getLikeVideosCount()));
                myStudioSceneCountView.setText(CountFormatter.format(materialCount));
            }
        } else {
            // Logged out: the header is cleared and the server-backed counts become fixed "0"
            // strings, while the material count still shows the local number.
            userHeader.setUser((User) null);

            myShareCountView.setText("0");
            myFavCountView.setText("0");
            myStudioCountView.setText("0");
            myLikedCountView.setText("0");
            myStudioSceneCountView.setText(CountFormatter.format(materialCount));
        }
    }

}
