/*
 * Drives a post's member list: it loads members from the server in pages of pageSize into the
 * shared members list, pushes each change to PostMemberListAdapter, and ends each load on the
 * XRefreshView. loadPostMembers replaces the list with the first page, loadMoreMembers appends the
 * page after the last member's seq, and searchMembers replaces it with matches for a keyword. The
 * later calls therefore build on whatever the previous call left in members. Besides loading, it
 * offers an invite/apply popup and opens the user, manager and search screens, passing the post id
 * or the post as an extra.
 */
package app.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.PostUserCollection;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.PostApi;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.ColorVUserActivity;
import cn.galvivo.ui.activity.ManagerViewActivity;
import cn.galvivo.ui.activity.PostMemberSearchActivity;
import cn.galvivo.ui.adapter.PostMemberListAdapter;
import cn.galvivo.ui.view.ActionMenuPopup;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import menu.PopItem;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

public class PostMemberPresenter {

    public PostBar post;
    public Activity activity;
    public XRefreshView refreshView;
    public PostMemberListAdapter adapter;
    /**
     * Page size sent both for the first page and for each further page.
     */
    public int pageSize = 20;
    /**
     * Shared by all loaders and read as the paging cursor; a load that finds nothing leaves it as
     * it was.
     */
    public List<User> members = new ArrayList<>();

    public PostMemberPresenter(Activity activity, PostBar post, PostMemberListAdapter adapter, XRefreshView refreshView){
        this.post = post;
        this.activity = activity;
        this.refreshView = refreshView;
        this.adapter = adapter;
    }

    public void loadPostMembers(){
        // Started with execute(), so it runs on AsyncTask's default serial executor and queues
        // behind other tasks started the same way.
        new AsyncTask<String, Integer, Integer>() {

            public Dialog dialog;

            public List<User> allUsers = new ArrayList<>();
            public List<User> creators = new ArrayList<>();
            public List<User> admins = new ArrayList<>();
            public List<User> users = new ArrayList<>();

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = AppUtil.showProgressDialog(activity, activity.getString(R.string.txt_loading));
            }

            @Override
            public Integer doInBackground(String... params) {
                // Results are merged as creators, then admins, then users, so the adapter shows
                // them in that order; an empty or missing group adds nothing.
                PostUserCollection postUserCollection = PostApi.getPostAbout(post.getIdInServer(), pageSize);
                if(postUserCollection != null){
                    creators = postUserCollection.getCreatorList();
                    admins = postUserCollection.getAdminList();
                    users = postUserCollection.getUserList();
                    if(ValidationUtils.isCollectionNotEmpty(creators)){
                        allUsers.addAll(creators);
                    }
                    if(ValidationUtils.isCollectionNotEmpty(admins)){
                        allUsers.addAll(admins);
                    }
                    if(ValidationUtils.isCollectionNotEmpty(users)){
                        allUsers.addAll(users);
                    }
                }
                if(ValidationUtils.isCollectionNotEmpty(allUsers)){
                    return 1;
                }else
                    return 0;
            }

            @Override
            public void onPostExecute(Integer res) {
                super.onPostExecute(res);
                AppUtil.safeDismiss(dialog);
                // Only a non-empty result replaces members, so a failed refresh keeps the old list
                // on screen; g0 is called on the refresh view either way.
                if(res == 1){
                    members = allUsers;
                    adapter.setMembers(members);
                }
                refreshView.g0();
            }
        }.execute();
    }

    public void showPopupMenu(View view) {
        List<PopItem> popItems = new ArrayList<>();
        // Invite is offered when the rank is "30" or the post is not friend-only, and apply only
        // when the rank is "10", so the menu can hold both items, one or none.
        if (post.getRank().equals("30") || !post.getFriendOnly()) {
            PopItem item = new PopItem("invite", MyApplication.getToString(R.string.txt_invite));
            popItems.add(item);
        }
        if (post.getRank().equals("10")) {
            PopItem item = new PopItem("apply", MyApplication.getToString(R.string.txt_apply));
            popItems.add(item);
        }
        ActionMenuPopup popup = new ActionMenuPopup(activity, popItems, new ActionMenuPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(PopItem item) {
                String type = item.getKey();
                // Login is checked when an item is picked, not when the menu is built, so a
                // logged-out user still sees the items but is sent to login.
                if (ServerHandler.isLoggedIn()) {
                    if (type.equals("invite")) {
                        openUserActivity();
                    } else if (type.equals("apply")) {
                        Intent intent = new Intent(activity, ManagerViewActivity.class);
                        intent.putExtra("postId", post.getIdInServer());
                        activity.startActivity(intent);
                    }
                }else{
                    RegisterAndLoginActivity.showActivity(activity, true, false);
                }
            }
        });
        // Anchored below view, shifted 3 dp left and 15 dp up, and aligned to its end edge.
        popup.showAsDropDown(view, -AppUtil.dp2px(3.0f), -AppUtil.dp2px(15.0f), Gravity.END);
    }

    public void openUserActivity() {
        Intent intent = new Intent(activity, ColorVUserActivity.class);
        intent.putExtra("postId", post.getIdInServer());
        activity.startActivity(intent);
    }

    /**
     * Appends the next page after the last loaded member. No page is fetched when the list is
     * empty, because there is no last member to continue from.
     */
    public void loadMoreMembers(){
        AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {

            public List<User> all = new ArrayList<>();
            public List<User> creators = new ArrayList<>();
            public List<User> admins = new ArrayList<>();
            public List<User> users = new ArrayList<>();

            @Override
            public Integer doInBackground(String... params) {
                String postId = post.getIdInServer();
                if(members.isEmpty()){
                    return 0;
                }
                // The seq of the last loaded member is the cursor: with 20 members loaded, the seq
                // of members.get(19) asks the server for the page after it.
                int seq = members.get(members.size()-1).getSeq();
                PostUserCollection postUserCollection = PostApi.getPostMembers(postId, seq, pageSize);
                if(postUserCollection != null){
                    creators = postUserCollection.getCreatorList();
                    admins = postUserCollection.getAdminList();
                    users = postUserCollection.getUserList();
                    if(ValidationUtils.isCollectionNotEmpty(creators)){
                        all.addAll(creators);
                    }
                    if(ValidationUtils.isCollectionNotEmpty(admins)){
                        all.addAll(admins);
                    }
                    if(ValidationUtils.isCollectionNotEmpty(users)){
                        all.addAll(users);
                    }
                }

                if(ValidationUtils.isCollectionNotEmpty(all)){
                    return 1;
                }else
                    return 0;
            }

            @Override
            public void onPostExecute(Integer res) {
                super.onPostExecute(res);
                if(res == 1){
                    // Appends in place to the current list object, which after a search is the
                    // list the search returned.
                    members.addAll(all);
                    adapter.setMembers(members);
                }
                // d0 is called on the refresh view whether or not a page came back.
                refreshView.d0();
            }
        };
        task.execute();
    }

    /**
     * Searches the post's members by key; matches replace members in the adapter, while no match
     * keeps the current list and shows a not-found toast.
     */
    public void searchMembers(final String key){
        new AsyncTask<String, String, Integer>() {

            public Dialog dialog;
            public List<User> results;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog = AppUtil.showProgressDialog(activity, activity.getString(R.string.txt_searching));
            }

            @Override
            public Integer doInBackground(String... params) {
                String postId = post.getIdInServer();
                results = ServerApi.getPostMembers(postId, key);
                if(ValidationUtils.isCollectionNotEmpty(results)){
                    return 1;
                }else
                    return 0;
            }

            @Override
            public void onPostExecute(Integer res) {
                super.onPostExecute(res);
                AppUtil.safeDismiss(dialog);
                // g0 is called before the result is checked, so it runs for both outcomes.
                refreshView.g0();
                if(res == 1){
                    members = results;
                    adapter.setMembers(members);
                }else{
                    ToastUtils2.showShortToast(activity, activity.getString(R.string.text_search_null));
                }
            }
        }.execute();
    }

    public void openMemberSearch(){
        Intent intent = new Intent(activity, PostMemberSearchActivity.class);
        // The whole PostBar goes in as an extra, so it has to be a type an Intent can carry, such
        // as Parcelable or Serializable.
        intent.putExtra("post", post);
        activity.startActivity(intent);
    }
}
