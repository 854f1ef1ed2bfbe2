/*
 * Drives a login screen that offers phone-and-password login plus QQ, WeChat and Weibo login, and
 * overlays a cover card for the last account used when that account came from one of those three
 * platforms. The QQ, WeChat and Weibo success callbacks each run a background task that either
 * reuses the server account matched by openId or registers a new one through prepareUser, filling
 * the shared loginInfo. On success saveLoginUser stores the account locally. A second background
 * task then runs syncUserData to refresh the profile, list caches and block list, after which the
 * socket service is started and the screen finishes. Password login skips loginInfo and goes
 * straight from the server login to syncUserData. progressDialog is shared by the third-party
 * flows and is dismissed on success, failure or cancel.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.DialogActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.login_register.ui.activity.FindPasswordActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.R;
import cn.galvivo.utils.event.LoginEvent;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.handler.TokenProvider;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.dao.BlackNameListDao;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.dao.UserListDao;
import cn.galvivo.ormlite.model.BlackNameList;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.server.handler.film.QQLogin;
import cn.galvivo.server.handler.film.WeiboLogin;
import cn.galvivo.server.handler.film.WeixinLogin;
import cn.galvivo.service.socket.MessageBuilder;
import cn.galvivo.service.socket.SocketService;
import cn.galvivo.ui.view.EditTextWithDel;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CloudAdapter;
import cn.galvivo.util.CollectionUtil;
import cn.galvivo.util.HttpUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtil;

import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own clicks and the third-party results as a LoginCallback; loginInfo and
 * headDownloaded are written inside doInBackground bodies and later read by saveLoginUser and its
 * sync task.
 */
public class LoginActivity extends DialogActivity implements View.OnClickListener, LoginCallback {
    private ImageView qqLoginView, weixinLoginView, weiboLoginView;
    private EditTextWithDel phoneEdit;
    private EditTextWithDel passwordEdit;
    private TextView loginButton;
    private TextView resetPasswordView, phoneLoginView;
    private ImageView backView;
    private View coverView;
    private ImageView closeView;
    private RoundRectImageView headIconView;
    private TextView nameView;
    private View loginWayView;
    private ImageView loginWayIconView;
    private TextView loginWayTextView;
    /**
     * Static, so it outlives this activity: only the WeChat flow sets it, and onSyncDone reads it
     * and submits it to the server after a successful login. Nothing here clears it.
     */
    public static String nickname;
    /**
     * Set true only when prepareUser downloaded and uploaded a remote avatar and registered a new
     * account; syncAll then also pushes cached interests. Nothing in this class sets it back to
     * false.
     */
    private boolean headDownloaded;
    /**
     * Carries the account being logged in from the background lookup to saveLoginUser; each
     * third-party flow overwrites platform, openId and unionId before filling the rest.
     */
    private LoginInfo loginInfo = new LoginInfo();
    /**
     * Shared by all third-party flows; a newer click replaces the reference, and every dismissal
     * goes through AppUtil.safeDismiss.
     */
    private Dialog progressDialog;
    /**
     * Platform replayed when the cover card or its avatar is tapped; starts as "qq" and only
     * showLastUser changes it, for the three third-party platforms.
     */
    private String loginPlatform = "qq";
    /**
     * Starting at 0 lets the first password login always pass the throttle in loginWithPassword.
     */
    private long lastClickTime = 0;//上次点击按钮时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must follow setContentView because it looks up the cover views; it also starts
        // loadLastLogin, whose result reaches the UI only after onCreate returns, so phoneEdit is
        // assigned by the time showLastUser may write to it.
        initCoverView();
        backView = (ImageView) findViewById(R.id.back);
        AppUtil.INS.adjustTopContainer(this, backView);

        loginButton = (TextView) findViewById(R.id.login);
        // Optional prefill from the caller; only a value that CollectionUtil.isNotEmpty accepts is
        // written into the field.
        String phoneNumber = getIntent().getStringExtra("phone_number");

        phoneEdit = (EditTextWithDel) findViewById(R.id.first_edit);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        if (CollectionUtil.isNotEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
        }
        passwordEdit = (EditTextWithDel) findViewById(R.id.second_edit);
        resetPasswordView = (TextView) findViewById(R.id.reset_password);
        phoneLoginView = (TextView) findViewById(R.id.phone_login);
        resetPasswordView.setOnClickListener(this);
        phoneLoginView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        /** 增加第三方登陆 **/
        qqLoginView = (ImageView) findViewById(R.id.qq_login);
        weiboLoginView = (ImageView) findViewById(R.id.weibo_login);
        weixinLoginView = (ImageView) findViewById(R.id.weixin_login);

        qqLoginView.setOnClickListener(this);
        weiboLoginView.setOnClickListener(this);
        weixinLoginView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // An optional "type" extra starts a third-party login automatically by clicking its button
        // 200 ms after creation; values other than qq, weixin and weibo do nothing.
        final String type = getIntent().getStringExtra("type");
        if (CollectionUtil.isNotEmpty(type)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type.equals("qq")){
                        qqLoginView.performClick();
                    }else if (type.equals("weixin")){
                        weixinLoginView.performClick();
                    }else if (type.equals("weibo")){
                        weiboLoginView.performClick();
                    }
                }
            }, 200);
        }

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Re-evaluates the login button's selected state after every edit; onClick submits
                // only while it is selected.
                updateLoginButton();
                phoneEdit.setDrawable(phoneEdit.length());
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes the new text length to the field's setDrawable after each edit, then
                // refreshes the button state like the phone field does.
                passwordEdit.setDrawable(passwordEdit.length());
                updateLoginButton();
            }
        });
    }

    /**
     * The selected state doubles as the enabled flag: it is true only when both fields are
     * non-empty, so a filled phone with an empty password leaves it unselected.
     */
    private void updateLoginButton() {
        String phoneNum = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (CollectionUtil.isNotEmpty(phoneNum) && CollectionUtil.isNotEmpty(password)) {
            loginButton.setSelected(true);
        } else loginButton.setSelected(false);
    }

    /**
     * Binds the cover card for a remembered third-party account, turns part of its hint text into
     * a link that reveals the full form, then loads the last user.
     */
    private void initCoverView() {
        coverView = findViewById(R.id.cover);
        closeView = (ImageView) coverView.findViewById(R.id.close_view);
        AppUtil.INS.adjustTopContainer(this, closeView);
        headIconView = (RoundRectImageView) coverView.findViewById(R.id.head_icon);
        nameView = (TextView) coverView.findViewById(R.id.name);
        loginWayView = coverView.findViewById(R.id.login_way);
        loginWayIconView = (ImageView) coverView.findViewById(R.id.login_way_icon);
        loginWayTextView = (TextView) coverView.findViewById(R.id.login_way_text);
        TextView moreLoginWayView = (TextView) coverView.findViewById(R.id.more_login_way);

        coverView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        loginWayView.setOnClickListener(this);
        headIconView.setOnClickListener(this);

        String wayText = getString(R.string.other_login_way);
        SpannableString ss = new SpannableString(wayText);
        // The link runs from the first "登" through the first "册" inclusive, hence the +1 on the
        // exclusive end; both characters must appear in other_login_way for the span bounds to be
        // valid.
        int start = wayText.indexOf("登");
        int end = wayText.indexOf("册") + 1;
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drawn as a link without underline, in a fixed accent color.
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#f55a45"));
            }

            @Override
            public void onClick(View view) {
                // Hiding the cover exposes the phone, password and third-party controls beneath
                // it.
                coverView.setVisibility(View.GONE);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moreLoginWayView.setText(ss);
        // The ClickableSpan receives taps only with LinkMovementMethod set.
        moreLoginWayView.setMovementMethod(LinkMovementMethod.getInstance());
        loadLastLogin();
    }

    public void loadLastLogin() {
        // Reads the last logged-in user off the main thread, then adjusts the cover on the main
        // thread in onPostExecute.
        new AsyncTask<String, Integer, User>() {
            @Override
            protected User doInBackground(String... params) {
                return loadLastUser(params);
            }

            @Override
            protected void onPostExecute(User user) {
                showLastUser(user);
            }

            protected User loadLastUser(String... params) {
                User user = ApiHandler.getLastLoginUser();
                return user;
            }

            protected void showLastUser(User user) {
                super.onPostExecute(user);
                // The cover stays visible only for a qq, weixin or weibo user, and those branches
                // also record loginPlatform and set the matching icon and label. A phone user
                // hides the cover and prefills the number; a null user or any other platform just
                // hides it.
                if (user != null) {
                    coverView.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(headIconView, user.getIcon(), null, null, false);
                    nameView.setText(user.getName());
                    String platform = user.getPlatform();
                    if ("qq".equals(platform)) {
                        loginPlatform = "qq";
                        loginWayIconView.setImageResource(R.drawable.login_way_qq);
                        loginWayTextView.setText(getString(R.string.qq_login));
                    } else if ("weixin".equals(platform)) {
                        loginPlatform = "weixin";
                        loginWayIconView.setImageResource(R.drawable.login_way_wechat);
                        loginWayTextView.setText(getString(R.string.weChat_login));
                    } else if ("weibo".equals(platform)) {
                        loginPlatform = "weibo";
                        loginWayIconView.setImageResource(R.drawable.login_way_weibo);
                        loginWayTextView.setText(getString(R.string.webo_login));
                    } else if ("phone".equals(platform)) {
                        coverView.setVisibility(View.GONE);
                        if (CollectionUtil.isNotEmpty(user.getPhoneNumber())) {
                            phoneEdit.setText(user.getPhoneNumber());
                        }
                    } else {
                        coverView.setVisibility(View.GONE);
                    }
                } else {
                    coverView.setVisibility(View.GONE);
                }
            }
        }.execute();

    }

    @Override
    public void onClick(View v) {
        if (v == qqLoginView) {
            // onQqLogin reuses this dialog rather than opening its own and closes it in its
            // onResult.
            progressDialog = AppUtil.showProgressDialog(LoginActivity.this, MyApplication.getStringById(R.string.is_login));
            QQLogin.getInstance().login(this, this);

        } else if (v == weixinLoginView) {
            progressDialog = AppUtil.showProgressDialog(LoginActivity.this, MyApplication.getStringById(R.string.is_login));
            WeixinLogin.getInstance().login(this, this);
            // The WeChat dialog is closed after 5 seconds whatever the outcome; onWeixinLogin
            // opens a new one for the server lookup.
            MyApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtil.safeDismiss(progressDialog);
                }
            }, 5000);
        } else if (v == weiboLoginView) {
            progressDialog = AppUtil.showProgressDialog(LoginActivity.this, MyApplication.getStringById(R.string.is_login));
            // When WeiboLogin.login returns false the dialog is closed at once.
            if (!WeiboLogin.getInstance().login(LoginActivity.this, this)) {
                AppUtil.safeDismiss(progressDialog);
            }

        } else if (v == phoneLoginView) {
            Intent intent = new Intent(this, RegisterAndLoginActivity.class);
            intent.putExtra("phone_number", phoneEdit.getText().toString());
            // Request codes 4008 and 4009 are checked in onActivityResult, where RESULT_OK from
            // either closes this screen as a success.
            startActivityForResult(intent, 4008);
        } else if (v == resetPasswordView) {
            Intent intent = new Intent(this, FindPasswordActivity.class);
            intent.putExtra("phone_number", phoneEdit.getText().toString());
            startActivityForResult(intent, 4009);
        } else if (v == loginButton) {
            String password = passwordEdit.getText().toString();
            String phoneNum = phoneEdit.getText().toString();
            // An empty phone shows the phone toast first, and a phone without a password shows the
            // password toast. With both present the login also requires the selected state kept by
            // updateLoginButton.
            if (CollectionUtil.isNotEmpty(phoneNum)) {
                if (CollectionUtil.isNotEmpty(password)) {
                    if (loginButton.isSelected()) {

                        loginWithPassword(phoneNum, password);
                    }
                } else {
                    ToastUtil.show(this, getString(R.string.password_null));
                }
            } else ToastUtil.show(this, getString(R.string.phone_number_null));
        } else if (v == closeView) {
            coverView.setVisibility(View.GONE);
        } else if (v == coverView) {
            // clicks on the cover itself are consumed without action
        } else if (v == loginWayView || v == headIconView) {
            // Replays the remembered platform through its button, so the progress dialog and SDK
            // flow match a direct tap; any other value hides the cover instead.
            if (CollectionUtil.isNotEmpty(loginPlatform)) {
                switch (loginPlatform) {
                    case "qq":
                        qqLoginView.performClick();
                        break;
                    case "weixin":
                        weixinLoginView.performClick();
                        break;
                    case "weibo":
                        weiboLoginView.performClick();
                        break;
                    default:
                        coverView.setVisibility(View.GONE);
                }
            }
        } else if (v == backView) {
            finish();
        }
    }

    /**
     * Registers a new server account for a third-party identity and fills loginInfo with it; it
     * downloads and uploads, so it runs inside doInBackground. It returns true only when
     * registration returns a user, and when there is an avatar URL only after the download and the
     * CloudAdapter upload both succeed first. Any failing step returns false and leaves loginInfo
     * partly filled.
     */
    private boolean prepareUser(String color_head_url, String nickname, String sex, String platform, String openId, String unionId) {
        loginInfo.userName = nickname;
        loginInfo.gender = sex;
        loginInfo.fromLocal = false;
        loginInfo.platform = platform;
        String relativePath, localImgPath;
        if (CollectionUtil.isNotEmpty(color_head_url)) {
            // The avatar sits under a folder named by the first four characters of openId, e.g.
            // openId "abcd1234" gives "users/abcd/abcd1234", so openId needs at least four
            // characters.
            relativePath = "users/" + openId.substring(0, 4) + "/" + openId;
            localImgPath = PathConsts.BASE_DIR + relativePath;
            File file = new File(localImgPath);
            // Creates the folder before the download so HttpUtil can write the file into it.
            file.getParentFile().mkdirs();
            if (HttpUtil.INSTACE.download(color_head_url, file)) {
                if (CloudAdapter.INSTANCE.writeFile(relativePath)) {
                    // The stored icon path is the relative path that was uploaded, not the local
                    // absolute one.
                    loginInfo.iconPath = relativePath;
                    loginInfo.age = CacheUtils.INS.getAge();
                    User user = ApiHandler.registerThirdPartyUser(nickname, relativePath, sex, platform, openId, unionId, loginInfo.age);
                    if (user != null) {
                        loginInfo.idInServer = user.getIdInServer();
                        loginInfo.accessToken = user.getAtk();
                        headDownloaded = true;
                        return true;
                    }
                }
            }
        } else {
            // With no avatar URL the shared default logo path is used and nothing is downloaded,
            // so headDownloaded keeps its value.
            loginInfo.iconPath = "users/default/logo.png";
            loginInfo.age = CacheUtils.INS.getAge();
            User user = ApiHandler.registerThirdPartyUser(nickname, "users/default/logo.png", sex, platform, openId, unionId, loginInfo.age);
            if (user != null) {
                loginInfo.idInServer = user.getIdInServer();
                loginInfo.accessToken = user.getAtk();
                return true;
            }

        }
        return false;
    }

    /**
     * fromLocal is true when an existing server account was reused and false when prepareUser
     * registered one.
     */
    public class LoginInfo {
        String openId, unionId;
        String userName;
        String platform;
        String iconPath;
        String age;
        String gender;
        Integer idInServer;
        String accessToken;
        boolean fromLocal = false;
    }

    /**
     * Refreshes local data after a login. It fetches the summary profile from the server,
     * overwrites the local user, empties the cached created and followed lists, resets the myPost
     * load marker to 0, stamps the load time and replaces the local block list. If the fetch
     * returns null nothing is changed and false is returned. It does network and database work, so
     * it is called here only from doInBackground.
     */
    public static boolean syncUserData(User user) {
        boolean ok = false;
        User serverUser = ApiHandler.fetchUserInfo(user.getIdInServer(), 1, user, "summary");
        if (serverUser != null) {
            UserDao.getInstance().update(serverUser);
            UserListDao.getInstance().clearAndSave(new ArrayList<User>(), "created");
            UserListDao.getInstance().clearAndSave(new ArrayList<User>(), "followed");
            CacheUtils.INS.setLoadPost(0, "myPost");
            CacheUtils.INS.setUserInfoLoadTime(System.currentTimeMillis());

            List<BlackNameList> bl = ApiHandler.getBlackNameList();  //获取黑名单
            BlackNameListDao.getInstance().clearAndSave(bl);
            ok = true;
        }
        return ok;
    }

    @Override
    public void onQqLogin(final String accessToken, final String openId) {
        new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                return queryQqUser(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                onResult(integer);
            }

            protected Integer queryQqUser(String... params) {
                Integer ok = -1;
                // accessToken and openId arrive through the execute varargs, in this order.
                String accessToken = params[0], openId = params[1];
                String response = QQLogin.getInstance().getUserInfo(accessToken, openId);
                if (CollectionUtil.isNotEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int ret = jsonObject.getInt("ret");
                        // Only ret 0 counts as success; any other value, an empty response or a
                        // JSON error returns -1.
                        if (ret == 0) {
                            String nickname = jsonObject.getString("nickname");
                            // Uses figureurl_qq_2 when present, else figureurl_qq_1; if neither
                            // exists getString throws JSONException, which also ends in -1.
                            String color_head_url = jsonObject.has("figureurl_qq_2") ?
                                    jsonObject.getString("figureurl_qq_2") :
                                    jsonObject.getString("figureurl_qq_1");
                            String sex = "";
                            if (jsonObject.has("gender")) {
                                String gender = jsonObject.getString("gender");
                                // Gender is matched against the app's own man and woman strings;
                                // anything else leaves sex empty.
                                if (MyApplication.getStringById(R.string.man).equals(gender)) {
                                    sex = "male";
                                } else if (MyApplication.getStringById(R.string.woman).equals(gender)) {
                                    sex = "female";
                                }
                            }

                            //如果server有, 则使用server的
                            loginInfo.platform = "qq";
                            loginInfo.openId = openId;
                            loginInfo.unionId = null;
                            // A server account found by openId is reused as-is, and its profile
                            // replaces the QQ data; only when none exists does prepareUser
                            // register one.
                            User user = ApiHandler.findThirdPartyUser(openId, null);
                            if (user != null) {
                                loginInfo.iconPath = user.getIcon();
                                loginInfo.userName = user.getName();
                                loginInfo.gender = user.getGender();
                                loginInfo.age = user.getAge();
                                loginInfo.fromLocal = true;
                                loginInfo.idInServer = user.getIdInServer();
                                loginInfo.accessToken = user.getAtk();
                                ok = 1;
                            } else {
                                if (prepareUser(color_head_url, nickname, sex, "qq", openId, null)) {
                                    ok = 1;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return ok;
            }

            protected void onResult(Integer response) {
                AppUtil.safeDismiss(progressDialog);
                // 1 means loginInfo is ready; anything else reports failure with an empty message.
                if (1 == response) {
                    saveLoginUser();
                } else onLoginFail("");
            }
        }.execute(accessToken, openId);
    }

    /**
     * Runs on the main thread from onPostExecute. It looks up the local third-party user (type 1)
     * by openId, creates one if absent, copies every loginInfo field into it and saves it. A
     * successful save marks the login state changed, remembers openId as the login account and
     * starts the sync task; a failed save clears the login.
     */
    private void saveLoginUser() {
        User user = UserDao.getInstance().findByOpenId(loginInfo.openId, 1);
        if (user == null) user = new User();

        user.setUserType(1);
        user.setOpenId(loginInfo.openId);
        user.setName(loginInfo.userName);
        user.setIcon(loginInfo.iconPath);
        user.setGender(loginInfo.gender);
        user.setAge(loginInfo.age);
        user.setIdInServer(loginInfo.idInServer);
        user.setAtk(loginInfo.accessToken);
        user.setPlatform(loginInfo.platform);
        boolean ok = UserDao.getInstance().createOrUpdate(user);
        if (ok) {
            MyPreference.INSTANCE.setLoginStateChange(true);  //个人界面登录状态改变
            ApiHandler.saveLoginAccount(loginInfo.openId);

            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... strings) {
                    return syncAll(strings);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onSyncDone(result);
                }

                protected Boolean syncAll(String... strings) {
                    Boolean ok = true;
                    // Reloads the saved user by openId so syncUserData works from the stored
                    // record.
                    User user = UserDao.getInstance().findByOpenId(loginInfo.openId, 1);
                    boolean flag = syncUserData(user);
                    if (flag) {
                        // Interests are pushed only for accounts that this instance registered
                        // with a downloaded avatar.
                        if (headDownloaded) {
                            syncInterest(user);
                        }
                    } else {
                        ok = false;
                    }
                    return ok;
                }

                // Runs on the main thread. On success it broadcasts LoginEvent, sets RESULT_OK and
                // submits the stored WeChat nickname, if any, on a background thread. It then
                // refreshes the socket token and starts SocketService with a login request built
                // from the token JSON. On failure the login is cleared, and the screen closes
                // either way.
                protected void onSyncDone(Boolean ok) {
                    if (ok) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new LoginEvent("login"));
                        setResult(Activity.RESULT_OK);
                        if (CollectionUtil.isNotEmpty(nickname)) {
                            new Thread() {
                                @Override
                                public void run() {
                                    ApiHandler.submitNickname(nickname);
                                }
                            }.start();
                        }

                        //更新socket的token
                        TokenProvider.refreshToken();
                        // 启动服务
                        Intent service = new Intent(LoginActivity.this, SocketService.class);
                        JSONObject data = null;
                        try {
                            // If the token JSON does not parse, data stays null and buildRequest
                            // receives null.
                            data = new JSONObject(TokenProvider.getTokenJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        service.putExtra("msg", MessageBuilder.buildRequest("login", data));
                        startService(service);
                    } else {
                        ApiHandler.clearLogin();
                    }
                    finish();
                }

            }.execute();
        } else {
            ApiHandler.clearLogin();
        }
    }

    /**
     * Takes the interests cached as a JSON array string, writes the re-serialized array into the
     * user and pushes the user to the server; an empty cache or unparsable JSON skips the update.
     */
    private void syncInterest(User user) {
        String interest = CacheUtils.INS.getInterest();
        if (CollectionUtil.isNotEmpty(interest)) {
            try {
                JSONArray jsonArray = new JSONArray(interest);
                user.setinterest(jsonArray.toString());
                ApiHandler.updateUser(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //认证回调
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Every result, including request codes 4008 and 4009 from this screen's own activities,
        // is forwarded to both the Weibo and QQ SDK handlers. A successful 4008 or 4009 result
        // also closes this screen with RESULT_OK.
        WeiboLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, QQLogin.getInstance().getListener());
        if ((requestCode == 4008 || requestCode == 4009) && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Shows a fresh progress dialog for the lookup; the 5-second timer started on the button click
     * closes that one.
     */
    @Override
    public void onWeixinLogin(final String accessToken, final String openId, final String unionId) {
        progressDialog = AppUtil.showProgressDialog(LoginActivity.this, MyApplication.getStringById(R.string.is_login));
        new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                // execute() passes no params, so fetchWeixinUser uses the captured accessToken and
                // openId.
                return fetchWeixinUser(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                onResult(integer);
            }

            protected Integer fetchWeixinUser(String... params) {
                Integer ok = -1;
                String response = WeixinLogin.getInstance().getUserInfo(accessToken, openId);
                if (CollectionUtil.isNotEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String nickname = jsonObject.getString("nickname");
                        String color_head_url = jsonObject.getString("headimgurl");
                        String sex = "";
                        if (jsonObject.has("sex")) {
                            // WeChat sex codes: 1 becomes male, 2 female, anything else stays
                            // empty.
                            Integer gender = jsonObject.getInt("sex");
                            if (1 == gender) {
                                sex = "male";
                            } else if (2 == gender) {
                                sex = "female";
                            }
                        }
                        // Stored statically for onSyncDone, which submits it after a successful
                        // sync; it is set before the account lookup, so it stays even if this
                        // login later fails.
                        LoginActivity.nickname = nickname;

                        // The lookup uses both openId and unionId; a found account is reused,
                        // otherwise prepareUser registers one with the unionId.
                        User user = ApiHandler.findThirdPartyUser(openId, unionId);
                        loginInfo.platform = "weixin";
                        loginInfo.openId = openId;
                        loginInfo.unionId = unionId;
                        if (user != null) {
                            loginInfo.iconPath = user.getIcon();
                            loginInfo.userName = user.getName();
                            loginInfo.gender = user.getGender();
                            loginInfo.age = user.getAge();
                            loginInfo.fromLocal = true;
                            loginInfo.idInServer = user.getIdInServer();
                            loginInfo.accessToken = user.getAtk();
                            ok = 1;
                        } else {
                            if (prepareUser(color_head_url, nickname, sex, "weixin", openId, unionId)) {
                                ok = 1;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return ok;
            }

            protected void onResult(Integer response) {
                AppUtil.safeDismiss(progressDialog);
                if (1 == response) {
                    saveLoginUser();
                } else onLoginFail("handle head fail");
            }
        }.execute();
    }

    @Override
    public void onWeiboLogin(final String openId, final String name, final String iconUrl, final String gender) {
        progressDialog = AppUtil.showProgressDialog(LoginActivity.this, MyApplication.getStringById(R.string.is_login));
        new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                return fetchWeiboUser(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                onResult(integer);
            }

            protected Integer fetchWeiboUser(String... params) {
                Integer ok = -1;
                User user = ApiHandler.findThirdPartyUser(openId, null);
                loginInfo.platform = "weibo";
                loginInfo.openId = openId;
                loginInfo.unionId = null;

                if (user != null) {
                    loginInfo.iconPath = user.getIcon();
                    loginInfo.userName = user.getName();
                    loginInfo.gender = user.getGender();
                    loginInfo.age = user.getAge();
                    loginInfo.fromLocal = true;
                    loginInfo.idInServer = user.getIdInServer();
                    loginInfo.accessToken = user.getAtk();
                    ok = 1;
                } else {
                    // The Weibo gender string is passed through unchanged.
                    if (prepareUser(iconUrl, name, gender, "weibo", openId, null)) {
                        ok = 1;
                    }
                }
                return ok;
            }

            protected void onResult(Integer response) {
                AppUtil.safeDismiss(progressDialog);
                if (1 == response) {
                    saveLoginUser();
                } else onLoginFail("handle head fail");
            }
        }.execute();
    }

    @Override
    public void onLoginFail(String msg) {
        ToastUtil.show(LoginActivity.this, MyApplication.getStringById(R.string.login_fail_));
        AppUtil.safeDismiss(progressDialog);
    }

    @Override
    public void onLoginCancel(String msg) {
        // Cancel only closes the dialog, with no toast.
        AppUtil.safeDismiss(progressDialog);
    }

    private void loginWithPassword(final String phoneNum, final String password) {
        // Throttles repeat taps: integer division means at least 3000 ms must pass since the last
        // accepted tap, e.g. 2999 ms gives 2, which is not greater than 2, and is ignored, while
        // 3000 ms gives 3.
        if((System.currentTimeMillis()-lastClickTime)/1000>2){
            lastClickTime= System.currentTimeMillis();

            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    return doLogin(params);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onLoggedIn(result);
                }

                // Succeeds only if the phone login and the data sync both succeed. On failure the
                // activity stays open.
                protected Boolean doLogin(String... params) {
                    boolean result = false;
                    User user = ApiHandler.loginByPhone(phoneNum, password);
                    if (user != null) {
                        result = syncUserData(user);
                    }
                    return result;
                }

                // On success it remembers the phone number as the login account, marks the state
                // changed and closes. Unlike the third-party path it neither sets RESULT_OK nor
                // posts LoginEvent nor starts the socket service.
                protected void onLoggedIn(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        ApiHandler.saveLoginAccount(phoneNum);
                        MyPreference.INSTANCE.setLoginStateChange(true);
                        finish();
                    }
                }

            }.execute();
        }

    }
}
