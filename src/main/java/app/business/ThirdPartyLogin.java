/*
 * Logs a user in with a QQ, Weibo or WeChat token on a background thread and reports the outcome
 * to a ThirdLoginCallback on the main thread. Each login method gets profile data, maps gender to
 * "male" or "female", calls ServerApi.loginByThirdSimple and passes the returned User to
 * processLoginUser, whose integer onPostExecute turns into a callback. processLoginUser either
 * parks a temporary user in the shared TempCurrentUser singleton when a phone must be bound, or
 * saves the session and user. In both branches, a user with no name gets the platform avatar
 * downloaded and re-uploaded through CloudAdapter, with results delivered via IconCallback.
 */
package app.business;

import android.content.Context;
import android.os.AsyncTask;

import app.config.AppConfig;
import app.util2.StringUtils;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.TempCurrentUser;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.server.handler.film.QQLogin;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.ThirdLoginCallback;
import presenter.BasePresenter2;
import org.json.JSONException;
import org.json.JSONObject;
import wechat.WeChatLogin;

/**
 * Presenter that holds the Android context and the login callback; both fields are public and are
 * nulled by release.
 */
public class ThirdPartyLogin extends BasePresenter2 {

    public Context context;
    /**
     * Read only when a task finishes, so if release runs before then, the login outcome is
     * silently dropped.
     */
    public ThirdLoginCallback callback;

    public ThirdPartyLogin(Context context, ThirdLoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Fetches the QQ profile with the token and openid, then logs in to the app server. An empty
     * response, a nonzero "ret", a JSON error or a null User all end in -1.
     */
    public void loginQQ(final String access_token, final String openid, final String unionid, final String expires_in) {
        new AsyncTask<String, Void, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                // Network call, so it runs in doInBackground and not on the main thread.
                String result = QQLogin.getInstance().getUserInfo(access_token, openid);
                if (ValidationUtils.isStringNotEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // QQ marks a successful profile response with ret 0; any other value skips
                        // login and falls through to -1.
                        if (OrmliteUtils.getInteger(json, "ret") == 0) {
                            String nickname = OrmliteUtils.getString(json, "nickname");
                            String avatar;
                            String avatarLarge;
                            // figureurl_qq_2 serves as both the avatar and the large avatar.
                            // Otherwise figureurl_qq_1 is the avatar and the large URL is null, so
                            // processLoginUser skips the large upload.
                            if (json.has("figureurl_qq_2")) {
                                avatarLarge = OrmliteUtils.getString(json, "figureurl_qq_2");
                                avatar = avatarLarge;
                            } else {
                                avatar = OrmliteUtils.getString(json, "figureurl_qq_1");
                                avatarLarge = null;
                            }
                            if ( ValidationUtils.isStringNotEmpty(avatarLarge) ) {
                                avatarLarge = OrmliteUtils.getString(json, "figureurl_2");
                                if ( ValidationUtils.isStringNotEmpty(avatarLarge)) {
                                    avatarLarge = avatar;
                                }
                            }
                            // Stays empty when the field is absent or matches neither localized
                            // label, so the server gets "" and not a guess.
                            String gender = "";
                            if ( json.has("gender") ) {
                                // QQ sends gender as text, so it is matched against the app's
                                // string resources.
                                String genger0 = OrmliteUtils.getString(json, "gender");
                                if ( MyApplication.getToString(R.string.male).equals(genger0) ) {    // 男
                                    gender = "male";
                                }else if ( MyApplication.getToString(R.string.female).equals(genger0) ) {    // 女
                                    gender = "female";
                                }
                            }

                            // Platform tag "qq" plus openid, unionid, expiry and token identify
                            // the account on the server.
                            User user = ServerApi.loginByThirdSimple(gender, "qq", openid, unionid, expires_in, access_token);
                            if (user != null) {
                                return processLoginUser(user, openid, nickname, avatar, avatarLarge, "qq");
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                }
                // Any path that did not return the processLoginUser result ends here as a failure.
                return -1;
            }

            @Override
            public void onPostExecute(Integer result) {
                if (callback != null) {
                    if (result == -1) {
                        callback.loginFail();
                    } else if (result == 1) {
                        callback.loginSuccess();
                    } else if (result == 2) {
                        callback.needBindPhone(false);
                    } else if (result == 3) {
                        callback.needBindPhone(true);
                    }
                }
            }
        }.execute();
    }


    /**
     * The caller already holds the Weibo profile, so nothing is fetched. Gender is forwarded as
     * given, with no mapping, and no unionid is sent.
     */
    public void loginWeibo(final String token, final String uid, final String nickname, final String thum_icon, final String gender, final String expires_in) {
        new AsyncTask<String, Integer, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                User user = ServerApi.loginByThirdSimple(gender, "weibo", uid, null, expires_in, token);
                if (user != null) {
                    // The one thumbnail URL serves as both the normal and the large avatar.
                    return processLoginUser(user, uid, nickname, thum_icon, thum_icon, "weibo");
                }
                return -1;
            }

            @Override
            public void onPostExecute(Integer result) {
                // Same result-to-callback mapping as the QQ and WeChat tasks.
                if (callback != null) {
                    if (result == -1) {
                        callback.loginFail();
                    } else if (result == 1) {
                        callback.loginSuccess();
                    } else if (result == 2) {
                        callback.needBindPhone(false);
                    } else if (result == 3) {
                        callback.needBindPhone(true);
                    }
                }
            }
        }.execute();
    }

    /**
     * Fetches the WeChat profile and logs in. Unlike QQ, there is no status field check: any
     * non-empty body that parses as JSON goes on to the server login.
     */
    public void loginWeixin(final String access_token, final String openid, final String unionid, final String expires_in) {
        new AsyncTask<String, Integer, Integer>() {
            @Override
            public Integer doInBackground(String... params) {
                String json = WeChatLogin.getInstance().fetchUserInfo(access_token, openid);
                if (ValidationUtils.isStringNotEmpty(json)) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        String nickname = OrmliteUtils.getString(jo, "nickname");
                        // headimgurl fills both avatar slots. uploadLargeIcon later asks AppUtil
                        // for a 640x640 variant of it.
                        String avatar = OrmliteUtils.getString(jo, "headimgurl");
                        String avatarLarge = avatar;
                        String gender = "";
                        if ( jo.has("sex") ) {
                            // WeChat encodes sex as a number: 1 maps to "male", 2 to "female", and
                            // anything else leaves gender empty.
                            Integer sex = OrmliteUtils.getInteger(jo, "sex");
                            if (1 == sex) {    // 男
                                gender = "male";
                            }else if (2 == sex) {    // 女
                                gender = "female";
                            }
                        }
                        User user = ServerApi.loginByThirdSimple(gender, "weixin", openid, unionid, expires_in, access_token);
                        if (user != null) {
                            return processLoginUser(user, openid, nickname, avatar, avatarLarge, "weixin");
                        }
                    } catch (JSONException e) {
                        LogUtil.e(e);
                    }
                }
                // Reached on an empty profile, a JSON error or a null User.
                return -1;
            }

            @Override
            public void onPostExecute(Integer result) {
                if (callback != null) {
                    if (result == -1) {
                        callback.loginFail();
                    } else if (result == 1) {
                        callback.loginSuccess();
                    } else if (result == 2) {
                        callback.needBindPhone(false);
                    } else if (result == 3) {
                        callback.needBindPhone(true);
                    }
                }
            }
        }.execute();
    }


    /**
     * Returns 3 when the server says a phone must be bound and 1 for a complete login. The
     * temporary branch only fills TempCurrentUser and persists nothing. The normal branch saves
     * the login token and the user before any profile import.
     */
    public final int processLoginUser(final User user, final String openId, final String nickname, final String iconUrl, final String largeIconUrl, final String platform) {
        if (user.need_bind_phone) { // 临时登录状态
            TempCurrentUser tempCurrentUser = TempCurrentUser.INS;
            tempCurrentUser.setOpenId(openId);
            tempCurrentUser.setPlatForm(platform);
            tempCurrentUser.setTempUser(user);

            // Profile data from the provider is imported only when the server account has no name
            // yet.
            if (ValidationUtils.isStringEmpty(user.getName())) {
                // The nickname is set inside the callback, so it lands only when uploadIcon
                // reports back; failure paths report a null storage and an empty path.
                uploadIcon(iconUrl, openId, new IconCallback() {
                    @Override
                    public void onIconReady(String storage, final String iconPath) {
                        TempCurrentUser tempCurrentUser = TempCurrentUser.INS;
                        tempCurrentUser.setNickName(nickname);
                        tempCurrentUser.setStorage(storage);
                        // The blank check keeps a failed upload's "" from overwriting the icon
                        // path.
                        if (StringUtils.isStringNotBlank(iconPath)) {
                            tempCurrentUser.setIconPath(iconPath);
                        }
                    }
                });
                if ( ValidationUtils.isStringNotEmpty(largeIconUrl) ) {
                    uploadLargeIcon(largeIconUrl, openId, new IconCallback() {
                        @Override
                        public void onIconReady(String storage, String largeIconPath) {
                            TempCurrentUser tmpUser = TempCurrentUser.INS;
                            // Storage from the small icon wins. The large upload fills it only
                            // when that is still empty, for example after the small icon upload
                            // failed and reported null.
                            if (ValidationUtils.isStringEmpty(tmpUser.getStorage())) {
                                tmpUser.setStorage(storage);
                            }
                            if ( ValidationUtils.isStringNotEmpty(largeIconPath) ) {
                                tmpUser.setLargeIconPath(largeIconPath);
                            }
                        }
                    });
                }
            }
            // Maps to needBindPhone(true) in every login task.
            return 3;
        } else { // 正常登录状态
            user.setOpenId(openId);
            user.setPlatform(platform);

            // The access token is saved as the current login before the user record is stored.
            ServerHandler.saveCurrentLogin(user.getAtk());
            ServerHandler.saveUser(user);

            if (ValidationUtils.isStringEmpty(user.getName())) {
                uploadIcon(iconUrl, openId, new IconCallback() {
                    @Override
                    public void onIconReady(String storage, String iconPath) {
                        // These setters change the same User object that was already saved and
                        // that updateUserInfo below receives, so what it sends depends on whether
                        // the upload callbacks have run by then.
                        user.setName(nickname);
                        user.setStorage(storage);
                        if (StringUtils.isStringNotBlank(iconPath)) {
                            user.setIcon(iconPath);
                        }
                    }
                });

                if ( ValidationUtils.isStringNotEmpty(largeIconUrl) ) {
                    uploadLargeIcon(largeIconUrl, openId, new IconCallback() {
                        @Override
                        public void onIconReady(String storage, String largeIconPath) {
                            if (ValidationUtils.isStringEmpty(user.getStorage())) {
                                user.setStorage(storage);
                            }
                            if ( ValidationUtils.isStringNotEmpty(largeIconPath) ) {
                                user.setLargeIcon(largeIconPath);
                            }
                        }
                    });
                }

                // Called only for accounts that had no name, to push the imported profile to the
                // server.
                ServerApi.updateUserInfo(user);
            } // end of if (ValidationUtils.isStringEmpty(user.getName()))
            return 1;
        }
    }

    /**
     * Downloads a 640x640 variant of the avatar into local storage and uploads it as a "user_icon"
     * file to "qcloud". An empty URL, a non-http URL, a failed download, a false result or onFail
     * each report storage null and path "".
     */
    public final void uploadLargeIcon(String largeIconUrl, final String openId, final IconCallback callback) {
        if ( ValidationUtils.isStringNotEmpty(largeIconUrl) ) {
            if (!largeIconUrl.toLowerCase().startsWith("http")) {
                if (callback != null) {
                    callback.onIconReady(null, "");
                }
                return;
            }

            // Example: deviceId "d1" and a UUID "u1" give "user/icons/d1/u1.jpg". The same
            // relative path becomes the local file under storageRoot and the path of the uploaded
            // file.
            String remoteIconPath = "user/icons/" + AppConfig.deviceId + "/" + AppUtil.getUUID() + ".jpg";
            final File tmpFile = new File(AppConfig.storageRoot + remoteIconPath);

            File folder = tmpFile.getParentFile();
            // The download target's folders are created first, because the per-device directory
            // may not exist yet.
            folder.mkdirs();

            // The URL is always rewritten through the WeChat size helper before download, whatever
            // platform it came from.
            String url640x640 = AppUtil.getWeChatUserAvatar(largeIconUrl, AppUtil.WeChatAvatar.SIZE_640x640);
            CloudAdapter adapter = CloudAdapter.INSTANCE;
            if (adapter.downloadFile(url640x640, tmpFile.getAbsolutePath())) {
                UploadFile uploadFile = new UploadFile();
                // Only the relative path is set here; storage and serverPath are read back from
                // the UploadFile returned in onResult.
                uploadFile.path = remoteIconPath;

                List<UploadFile> list = new ArrayList<UploadFile>();
                list.add(uploadFile);

                adapter.getSignAndUpload(list, "qcloud", "user_icon", new CloudAdapter.UploadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onResult(boolean result, UploadFile uploadFile) {
                        // On success, the storage name and server path go back to the caller's
                        // IconCallback.
                        if (result) {
                            if (callback != null) {
                                callback.onIconReady(uploadFile.storage, uploadFile.serverPath);
                            }
                        } else {
                            if (callback != null) {
                                callback.onIconReady(null, "");
                            }
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        if (callback != null) {
                            callback.onIconReady(null, "");
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onIconReady(null, "");
                }
            } // end of  if (adapter.downloadFile(url640x640, tmpFile.getAbsolutePath()))
        } else {
            if (callback != null) {
                callback.onIconReady(null, "");
            }
        } // end of if ( ValidationUtils.isStringNotEmpty(largeIconUrl) )
    }

    /**
     * Same download-then-upload flow as uploadLargeIcon, but it fetches the URL unchanged and does
     * not create the parent folders itself. Failures report storage null and path "".
     */
    public final void uploadIcon(String iconUrl, final String openId, final IconCallback callback) {
        if ( ValidationUtils.isStringNotEmpty(iconUrl) ) {
            if (!iconUrl.toLowerCase().startsWith("http")) {
                if (callback != null) {
                    callback.onIconReady(null, "");
                }
                return;
            }

            String remoteIconPath = "user/icons/" + AppConfig.deviceId + "/" + AppUtil.getUUID() + ".jpg";
            // The local path mirrors the remote layout under storageRoot, so each upload gets its
            // own UUID-named file.
            String iconLocalPath = AppConfig.storageRoot + remoteIconPath;

            CloudAdapter adapter = CloudAdapter.INSTANCE;
            // A failed download skips the upload entirely and reports failure at once.
            if (adapter.downloadFile(iconUrl, iconLocalPath)) {
                UploadFile uploadFile = new UploadFile();
                uploadFile.path = remoteIconPath;

                List<UploadFile> list = new ArrayList<>();
                list.add(uploadFile);

                adapter.getSignAndUpload(list, "qcloud", "user_icon", new CloudAdapter.UploadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onResult(boolean result, UploadFile uploadFile) {
                        if (result) {
                            // Hands the uploaded file's storage name and server path to the
                            // caller.
                            callback.onIconReady(uploadFile.storage, uploadFile.serverPath);
                        } else {
                            callback.onIconReady(null, "");
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        if (callback != null) {
                            callback.onIconReady(null, "");
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onIconReady(null, "");
                }
            }
        } else {
            if (callback != null) {
                callback.onIconReady(null, "");
            }
        }
    }

    /**
     * Detaches the presenter so running tasks find a null callback and do not report to a closed
     * screen.
     */
    public void release() {
        callback = null;
        context = null;
    }

    /**
     * Receives the upload result: a storage name and server path on success, or null and "" on any
     * failure.
     */
    public interface IconCallback {
        void onIconReady(String storage, String path);
    }
}
