/*
 * Loads the pending applications for a post bar, either to become admin or to join the troupe, and
 * shows them in a PostApplyAdapter. Each method runs an AsyncTask: a progress dialog opens on the
 * main thread, PostApi is called in the background, and the result replaces the shared users list,
 * updates the adapter and notifies the optional ApplyCallback. Both methods need the context,
 * postBar and adapter that the constructor sets; setCallback must be called before a result
 * arrives for that result to be reported.
 */
package app.community;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.galvivo.R;
import cn.galvivo.net.PostApi;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.adapter.PostApplyAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class PostApplyHelper {

    /**
     * Shared by both loaders; each result replaces it, so it holds the list from whichever request
     * finished last.
     */
    public List<User> users = new ArrayList<>();
    public PostApplyAdapter adapter;
    public PostBar postBar;
    public Context context;
    public ApplyCallback callback;

    public void applyAsAdmin() {
        new AsyncTask<String, String, Integer>() {

            public List<User> userList = new ArrayList<>();
            public Dialog dialog;

            @Override
            public Integer doInBackground(String... params) {
                // 1 means at least one application came back; 0 covers both an empty list and a
                // missing one.
                userList = PostApi.getAdminApplies(postBar.getIdInServer());
                if (ValidationUtils.isCollectionNotEmpty(userList)) {
                    return 1;
                }
                return 0;
            }

            @Override
            public void onPostExecute(Integer result) {
                super.onPostExecute(result);
                AppUtil.safeDismiss(dialog);
                // The old list is cleared before it is replaced, so on failure the adapter
                // receives an empty list instead of stale users.
                users.clear();
                if (result == 1) {
                    users = userList;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
                // The adapter is updated on success and failure alike, and the type label is set
                // before the list.
                adapter.setApplyType("申请管理员");
                adapter.setUserList(users);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background call; context must not be null
                // here.
                dialog = AppUtil.showProgressDialog(context, context.getString(R.string.loading));
            }
        }.execute();
    }

    /**
     * Follows the same flow as applyAsAdmin, with the join-application list and its own type
     * label.
     */
    public void applyToJoinTroupe() {
        new AsyncTask<String, String, Integer>() {
            public List<User> userList = new ArrayList<>();
            public Dialog dialog;

            @Override
            public Integer doInBackground(String... params) {
                userList = PostApi.getJoinApplies(postBar.getIdInServer());
                if (ValidationUtils.isCollectionNotEmpty(userList)) {
                    return 1;
                }
                return 0;
            }

            @Override
            public void onPostExecute(Integer result) {
                super.onPostExecute(result);
                AppUtil.safeDismiss(dialog);
                users.clear();
                if (result == 1) {
                    users = userList;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
                adapter.setApplyType("申请加入剧组");
                adapter.setUserList(users);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = AppUtil.showProgressDialog(context, context.getString(R.string.loading));
            }
        }.execute();
    }

    public PostApplyHelper(Context context, PostBar postBar, PostApplyAdapter adapter) {
        this.context = context;
        this.postBar = postBar;
        this.adapter = adapter;
    }

    public interface ApplyCallback {
        void onSuccess();

        void onFailure();
    }

    public void setCallback(ApplyCallback callback) {
        this.callback = callback;
    }
}
