/*
 * Shows one post's detail feed as a single-column list that mixes comment rows, two kinds of ad
 * rows and post item rows (videos, albums, statuses, lives), and acts on them for the parent
 * detail screen. Row views call back into this activity through the two listener interfaces, and
 * those callbacks launch child activities or start background tasks. The fields selectedItem and
 * selectedComment record which item or comment a child activity was opened for, so that
 * onActivityResult can refresh just that object when it returns. Background work runs in
 * AsyncTasks, and each task updates the shared post, postItems and the adapter only in
 * onPostExecute.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.adapter.PostActionListener;
import cn.galvivo.bean.Advertisement;
import cn.galvivo.bean.OutShare;
import cn.galvivo.bean.PostItem;
import cn.galvivo.bean.ActionResult;
import cn.galvivo.bean.PopupItem;
import cn.galvivo.bean.AdUserInfo;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.handler.PostApi;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.Live;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.OutShareAdapterActivity;
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;
import cn.galvivo.ui.activity.hanlder.NewShareLauncher;
import cn.galvivo.ui.activity.slide.StudioUploadPhotoActivity;
import cn.galvivo.ui.view.CommentItemView;
import cn.galvivo.ui.view.PostItemView;
import cn.galvivo.ui.dialog.OptionsDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ConfirmDialog;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class PostDetailVideoActivity extends PostDetailAbstractActivity implements PostActionListener,CommentItemView.CommentActionListener {

    private String slideCode;
    private Comment selectedComment;

    private PostItem selectedItem;

    private LiveOptionHandler liveHelper;

    private Handler delayHandler = new Handler();

    @Override
    public void onCommentClicked(Object item) {
        commentOnItem((PostItem) item);
    }

    @Override
    public void onReplyClicked(Object item, Comment comment) {
        replyItemComment((PostItem) item, comment);
    }

    @Override
    public void onItemClicked(Object item) {
        refreshItemLikes((PostItem) item);
    }

    @Override
    public void onPlayClicked(Object item) {
        playPostFeed((PostItem) item);
    }

    @Override
    public void setting(Object item) {
        showItemMenu((PostItem) item);
    }

    @Override
    protected void setupViews() {
        // Stored here and used once by refreshGrid to open the local video screen automatically.
        slideCode = getIntent().getStringExtra("slideCode");
        gridView.setNumColumns(1);
    }

    @Override
    protected int headerStyle() {
        return post.getVotedCount();
    }

    @Override
    protected void onPostItemClick(AdapterView<?> parent, View view, int position, long id, PostItem item) {
    }

    @Override
    protected int itemTypeCount() {
        // itemViewType below returns values 0 to 3, all under this count.
        return 5;
    }

    @Override
    protected int itemViewType(PostItem item) {
        // Maps "comment" to 0, "ad_motv" to 1 and "ad_image" to 2. Any other feed type, such as
        // "video" or "status", maps to 3. The feed type must be non-null.
        return item.getFeedType().equals("comment") ? 0 : (item.getFeedType().equals("ad_motv") ? 1 : (item.getFeedType().equals("ad_image") ? 2 : 3));
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, PostItem item) {
        View converted = null;
        if (itemViewType(item) == 0) {
            CommentItemView view;
            if (convertView == null) {
                // A new view is built only when the list has no recycled view. The cast below
                // relies on the recycled view having come from the same view type.
                view = new CommentItemView(activityContext, post, adapter, this, position, comments);
            } else {
                view = (CommentItemView) convertView;
            }

            // Manually refresh the view
            view.bind(postItems, item, position, comments);
            converted = view;
        } else if (itemViewType(item) == 1) {
            converted = adController.getView(position, convertView, parent);   // 广告相关
        } else if (itemViewType(item) == 2) {
            // Items of type "ad_image" carry an Advertisement as their feed object.
            Advertisement ad = (Advertisement) item.getPostFeed();
            converted = adLoader.getView(position, convertView, parent, ad);
        } else {
            PostItemView view;
            if (convertView == null) {
                view = new PostItemView(activityContext, this);

            } else {
                view = (PostItemView) convertView;
            }
            view.bind(item, true);
            converted = view;
        }

        return converted;
    }


    @Override
    public void onReplyDeleted(Comment comment,Integer replyId) {
        deleteReply(comment, replyId);
    }

    @Override
    public void setSelectedComment(Comment comment) {
        this.selectedComment = comment;
    }

    /**
     * Remembers the comment so the 3012 result in onActivityResult can reload that comment's
     * replies.
     */
    @Override
    public void replyToComment(Comment comment) {
        this.selectedComment = comment;
        Intent intent = new Intent(activityContext, Comment2Activity.class);
        intent.putExtra("prefix", "post");
        intent.putExtra("id", post.getIdInServer());
        intent.putExtra("replyName", comment.getUserName());
        intent.putExtra("replyId", comment.getUserId());
        intent.putExtra("replyCommentId", comment.getIdInServer());

        startActivityForResult(intent, 3012);
    }

    /**
     * Comments on a single item rather than on the whole post ("postx_item" prefix with the item
     * id). The 1005 result then refreshes selectedItem.
     */
    public void commentOnItem(final PostItem item) {
        selectedItem = item;
        Intent intent = new Intent(this, Comment2Activity.class);
        intent.putExtra("prefix", "postx_item");
        intent.putExtra("id", item.getItemId());
        startActivityForResult(intent, 1005);
    }

    /**
     * Same flow as commentOnItem, but also passes the replied user's id and name. It does not pass
     * a reply comment id, unlike replyToComment.
     */
    public void replyItemComment(PostItem item, Comment comment) {
        Intent intent = new Intent(activityContext, Comment2Activity.class);
        selectedItem = item;
        intent.putExtra("id", item.getItemId());
        intent.putExtra("prefix", "postx_item");
        intent.putExtra("replyId", comment.getUserId());
        intent.putExtra("replyName", comment.getUserName());


        startActivityForResult(intent, 1005);
    }

    /**
     * Builds the item's option menu from the viewer's role. Managers get pin and delete, plus "set
     * as manager" when the post rank is "30", the author's rank is not "20" and the author is
     * someone else. Non-managers who wrote the item get only delete. Anyone else gets vote on a
     * video or album item while following the post.
     */
    public void showItemMenu(final PostItem item) {
        Integer userId = item.getUser().getUserId();

        Slide video = null;
        if (item.getFeedType().equals("video") || item.getFeedType().equals("album")) {
            video = (Slide) item.getPostFeed();
        } else if (item.getFeedType().equals("status")) {
            Statuse status = (Statuse) item.getPostFeed();
        }

        List<PopupItem> links = new ArrayList<PopupItem>();
        // updateMoreButton applies the same role rules, so the button that opens this menu is
        // shown exactly when the menu can have entries.
        if(this.isManager()){
            links.add(new PopupItem("top", MyApplication.getResString(R.string.pin_to_top)));
            links.add(new PopupItem("delete", MyApplication.getResString(R.string.delete)));
            // Example: post rank "30", author rank "10", author not the viewer, so the option is
            // added. After setManagerRole succeeds, the author's rank becomes "20" and the option
            // no longer appears.
            if("30".equals(post.getRank()) && !"20".equals(item.getUser().getRank()) && !this.isCurrentUser(userId)){
                links.add(new PopupItem("set_manager", MyApplication.getResString(R.string.set_as_manager)));
            }
        }else if(userId != null && isCurrentUser(userId)) {
            links.add(new PopupItem("delete", MyApplication.getResString(R.string.delete)));
        }

        if(userId != null && !isCurrentUser(userId) && video != null && post.getFollowed()){
            links.add(new PopupItem("vote", MyApplication.getResString(R.string.vote)));
        }

        OptionsDialog dialog = new OptionsDialog(activityContext, links);
        dialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
            @Override
            public void onClick(String option, int position) {
                // Login is checked when an option is tapped, not when the menu is built. A
                // logged-out tap on any option opens the login flow instead.
                if(LoginChecker.isLoggedIn()){
                    if (option.equals("top")) {
                        pinItem(item);
                    } else if (option.equals("delete")) {
                        deleteItem(item);
                    } else if(option.equals("vote")){
                        StatService.onEvent(getApplicationContext(),"post_vote","");
                        voteItem(item);
                    } else if(option.equals("set_manager")){
                        setManagerRole(item);
                    }
                }else {
                    startLogin();
                }
            }
        });
        dialog.show();
    }


    /**
     * Fetches the item's detail in the background and copies likes, counts, likers and comments
     * onto the existing item object. The list keeps the same reference, so a refresh is enough to
     * show the new values. A null result leaves the item and the list untouched.
     */
    public void refreshItemLikes(final PostItem item) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] args) {
                return PostApi.getItem(PostApi.ITEM_DETAIL, item.getItemId());
            }

            @Override
            protected void onPostExecute(Object result) {
                PostItem updated = (PostItem) result;

                if (updated != null) {
                    item.setLiked(updated.getLiked());
                    item.setLikeCount(updated.getLikeCount());
                    item.setCommentCount(updated.getCommentCount());
                    item.setLikers(updated.getLikers());
                    item.setComments(updated.getComments());
                    adapter.refresh();
                }
            }
        }.execute();
    }

    /**
     * 根据权限和物体,决定是否显示更多按钮
     */
    @Override
    public void updateMoreButton(ImageView imgMore, User user, AdUserInfo feed) {
        // Managers and the author always see the button. Other viewers see it only for Slide feeds
        // while following, which matches the vote option in showItemMenu.
        if(this.isManager() || this.isCurrentUser(user.getUserId())){
            imgMore.setVisibility(View.VISIBLE);
        }else if((feed instanceof Slide) && post.getFollowed()){
            imgMore.setVisibility(View.VISIBLE);
        }else {
            imgMore.setVisibility(View.GONE);
        }
    }

    /**
     * Slide feeds open the player with catId set to "post", and the 1015 result refreshes
     * selectedItem's likes. Live feeds enter the room through a LiveOptionHandler created on first
     * use. Other feed types do nothing.
     */
    public void playPostFeed(PostItem item) {
        if (item.getPostFeed() instanceof Slide) {
            selectedItem = item;
            Intent intent = new Intent(activityContext, VideoPlayWithCommentActivity.class);
            Slide video = (Slide) item.getPostFeed();
            video.setCatId("post");
            intent.putExtra("video", video);
            startActivityForResult(intent, 1015);
        } else if (item.getPostFeed() instanceof Live) {
            Live live = (Live) item.getPostFeed();

            if (liveHelper == null) {
                liveHelper = new LiveOptionHandler(activityContext);
            }
            liveHelper.startLiveFlagged(live.getRoom_id(), false);
        }
    }

    /**
     * Pins the item on the server behind a progress dialog. How the list is updated depends on the
     * current sort order.
     */
    private void pinItem(final PostItem item) {
        final Integer itemId = item.getItemId();
        new AsyncTask<Integer, Void, Boolean>() {

            private Dialog progressDialog;

            @Override
            protected Boolean doInBackground(Integer... args) {
                Integer itemId = args[0];
                // A null item id skips the server call and counts as a failure, which shows the
                // failure toast.
                if (itemId != null) {
                    return LoginChecker.setItemTop(itemId);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean pinned) {
                if (pinned) {
                    // In popularity order, the item is moved locally to the top without reloading.
                    // Removing it first keeps it from appearing twice.
                    if (order.equals(POST_ORDER.popularity)) {
                        postItems.remove(item);

                        postItems.add(0, item);
                        adapter.refresh();

                        // The dialog stays up for 300 ms after the refresh, then the list jumps to
                        // its first row.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.safeDismiss(progressDialog);
                                gridView.setSelection(0);
                            }
                        }, 300);
                    } else if (order.equals(POST_ORDER.latest)) {
                        // In latest order, the sort switches to popularity and the post is
                        // reloaded, so the pinned item is fetched at the top.
                        order = POST_ORDER.popularity;

                        AppUtil.safeDismiss(progressDialog);
                        reloadAndScrollToTop();
                    }
                } else {
                    AppUtil.safeDismiss(progressDialog);
                    ToastUtil.show(activityContext, MyApplication.getResString(R.string.pin_to_top_failed));
                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog = AppUtil.showProgressDialog((Activity) activityContext, MyApplication.getResString(R.string.processing));
            }
        }.execute(itemId);
    }

    /**
     * Deletes the item on the server. On success it is removed locally and the post's counters are
     * adjusted. If a manager deleted someone else's item, the manager is then offered to remove
     * that user from the post.
     */
    private void deleteItem(final PostItem item) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] args) {
                // execute(new String[0]) makes the raw args array a String[], so this cast
                // succeeds. The array's contents are never read.
                return deleteRemote((String[]) args);
            }

            @Override
            protected void onPostExecute(Object result) {
                onDeleted((Boolean) result);
            }

            protected Boolean deleteRemote(String... args) {
                return PostApi.deleteItem(PostApi.ITEM_DELETE, item.getItemId());
            }

            protected void onDeleted(Boolean deleted) {
                if (deleted) {
                    postItems.remove(item);

                    if (item.getPostFeed() instanceof Slide) {
                        // A video counts as one, so the video count drops by 1. A status drops the
                        // photo count by its number of photos: 10 photos with a 3-photo status
                        // deleted leaves 7.
                        post.setVideosCount(post.getVideosCount() - 1);
                    } else if (item.getPostFeed() instanceof Statuse) {
                        Statuse status = (Statuse) item.getPostFeed();
                        post.setPhotosCount(post.getPhotosCount() - status.getPhotos().size());
                    }
                    // The header is rebound with the new total of videos plus photos.
                    headerView.bind(post, post.getVideosCount() + post.getPhotosCount());
                    adapter.refresh();

                    final Integer intValue = item.getUser().getUserId();

                    // The prompt appears only for a manager deleting another known user's item.
                    // Deleting one's own item never triggers it.
                    if(isManager() && intValue != null && !isCurrentUser(intValue)){
                        ConfirmDialog dialog = new ConfirmDialog(activityContext);
                        dialog.setTitleText(MyApplication.getResString(R.string.post_tip));
                        dialog.setMessageText(MyApplication.getResString(R.string.post_kick_confirm));
                        dialog.setConfirmText(MyApplication.getResString(R.string.post_kick));
                        dialog.setCancelText(MyApplication.getResString(R.string.post_not_kick));
                        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                new AsyncTask() {
                                    @Override
                                    protected Object doInBackground(Object[] args) {
                                        return kickRemote((String[]) args);
                                    }

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        onKicked((Boolean) result);
                                    }

                                    protected Boolean kickRemote(String... args) {
                                        // Removes the item's author from the post's followers.
                                        // intValue was captured as final for use in this nested
                                        // task.
                                        return PostApi.removeFollower(post.getIdInServer(), intValue);
                                    }

                                    protected void onKicked(Boolean success){
                                        if(success){
                                            ToastUtil.show(activityContext,"成功将"+item.getUser().getName()+"踢出该剧组");
                                            // Only the local follower count is decremented. The
                                            // post is not reloaded.
                                            post.setFollowersCount(post.getFollowersCount()-1);
                                        }else {
                                            ToastUtil.show(activityContext,"将"+item.getUser().getName()+"踢出剧组失败");
                                        }
                                    }
                                }.execute(new String[0]);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }.execute(new String[0]);
    }

    /**
     * Promotes the item's author to manager of the post. A ServerInterfaceException or a null
     * argument yields false and the failure toast.
     */
    private void setManagerRole(final PostItem item){
        new AsyncTask<PostItem, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(PostItem... args) {
                PostItem item = args[0];
                if(item != null){
                    try {
                        return PostApi.setManager(post.getIdInServer(),item.getUser().getUserId());
                    } catch (ServerInterfaceException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if(success){
                    // Sets the rank locally to "20" so showItemMenu stops offering this option for
                    // this author without a reload.
                    item.getUser().setRank("20");
                    ToastUtil.show(activityContext, MyApplication.getResString(R.string.set_as_manager)+MyApplication.getResString(R.string.success));
                } else {
                    ToastUtil.show(activityContext, MyApplication.getResString(R.string.set_as_manager)+MyApplication.getResString(R.string.failed));
                }
            }
        }.execute(item);
    }

    private void voteItem(final PostItem item) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] args) {
                return voteRemote((String[]) args);
            }

            @Override
            protected void onPostExecute(Object result) {
                onVoted((ActionResult) result);
            }

            protected ActionResult voteRemote(String... args) {
                return LoginChecker.voteItem(item.getItemId());
            }

            // A null result shows nothing. A failed vote shows the server's own message, not a
            // fixed string.
            protected void onVoted(ActionResult result) {
                if (result != null) {
                    if (result.isSuccess())
                        ToastUtil.show(activityContext, MyApplication.getResString(R.string.vote_success));
                    else
                        ToastUtil.show(activityContext, result.getMessage());
                }

            }
        }.execute(new String[0]);
    }

    /**
     * When the screen was opened with a slideCode that ListUtil.isNotEmpty accepts, the local
     * video screen opens with it. The code is then cleared so later grid refreshes do not open it
     * again.
     */
    @Override
    protected void refreshGrid() {
        if (ListUtil.isNotEmpty(slideCode)) {
            Intent intent = new Intent(this, LocalVideoActivity.class);
            intent.putExtra("postId", post.getIdInServer());
            intent.putExtra("slideCode", slideCode);
            startActivityForResult(intent, 1043);
            slideCode = null;
        }
    }

    @Override
    protected void loadMore() {
        // Post-level share menu. "share_work" and "share_photo" return through codes 1043 and
        // 1028, and "share_web" through 1619; each reloads the post. "share_video" goes through
        // NewShareLauncher without a result code.
        List<PopupItem> links = new ArrayList<PopupItem>();
        links.add(new PopupItem("share_work", MyApplication.getResString(R.string.show_video)));
        links.add(new PopupItem("share_video", MyApplication.getResString(R.string.share_video)));
        links.add(new PopupItem("share_photo", MyApplication.getResString(R.string.share_photo)));
        links.add(new PopupItem("share_web", MyApplication.getResString(R.string.share_web)));

        OptionsDialog dialog = new OptionsDialog(activityContext, links, true);
        dialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
            @Override
            public void onClick(String option, int position) {
                if (option.equals("share_work")) {
                    Intent intent = new Intent(activityContext, LocalVideoActivity.class);
                    intent.putExtra("postId", post.getIdInServer());
                    startActivityForResult(intent, 1043);
                } else if (option.equals("share_video")) {
                    NewShareLauncher.launch(activityContext, null, post.getIdInServer());
                } else if (option.equals("share_photo")) {
                    Intent intent = new Intent(activityContext, StudioUploadPhotoActivity.class);
                    // The photo picker is limited to 8 images and receives the whole post object.
                    intent.putExtra("max_count", 8);
                    intent.putExtra("post", post);
                    startActivityForResult(intent, 1028);
                } else if (option.equals("share_web")) {
                    StatService.onEvent(getApplicationContext(),"post_share_link","");
                    Intent intent = new Intent(activityContext, OutShareAdapterActivity.class);
                    OutShare outShare = new OutShare();
                    outShare.setShareTo("post");
                    outShare.setShareToId(post.getIdInServer());
                    intent.putExtra("shareContent", outShare);
                    startActivityForResult(intent, 1619);
                }
            }
        });
        dialog.show();
    }

    /**
     * Results are handled only when RESULT_OK. Codes 1043, 1035, 1619, 1028 and 1615 reload the
     * post and scroll to the top. Code 1045 forwards a chosen upload option. Codes 1005 and 1015
     * refresh selectedItem. Codes 3012 and 1061 reload selectedComment's replies.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1043 && resultCode == Activity.RESULT_OK) {
            loadPost(false, null);
            gridView.setSelection(0);
        } else if (requestCode == 1035 && resultCode == Activity.RESULT_OK) {
            loadPost(false, null);
            gridView.setSelection(0);
        } else if (requestCode == 1619 && resultCode == Activity.RESULT_OK) {
            loadPost(false, null);
            gridView.setSelection(0);
        } else if (requestCode == 1045 && resultCode == Activity.RESULT_OK) {
            // The values "video", "work" and "photo" are the ones PostHomeActivity returns in its
            // "option" extra. An unmatched value does nothing.
            String option = data.getStringExtra("option");
            if (option.equals("video")) {
                NewShareLauncher.launch(activityContext, null, post.getIdInServer());
            } else if (option.equals("work")) {
                Intent intent = new Intent(this, LocalVideoActivity.class);
                intent.putExtra("postId", post.getIdInServer());
                startActivityForResult(intent, 1043);
            } else if (option.equals("photo")) {
                Intent intent = new Intent(activityContext, StudioUploadPhotoActivity.class);
                intent.putExtra("max_count", 8);
                intent.putExtra("post", post);
                startActivityForResult(intent, 1028);
            }
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            if (selectedItem != null) {
                refreshItemLikes(selectedItem);
            }
        } else if (requestCode == 1028 && resultCode == Activity.RESULT_OK) {
            loadPost(false, null);
            gridView.setSelection(0);
        } else if (requestCode == 1615 && resultCode == Activity.RESULT_OK) {
            loadPost(false, null);
            gridView.setSelection(0);
        } else if ((requestCode == 3012 && resultCode == Activity.RESULT_OK) || (requestCode == 1061 && resultCode == Activity.RESULT_OK)) {
            // Only the replies of the remembered comment are re-fetched, not the whole post.
            if (selectedComment != null) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] args) {
                        return loadReplies((String[]) args);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        applyReplies((Comment) result);
                    }

                    protected Comment loadReplies(String... args) {
                        return LoginChecker.getComment("post", selectedComment.getIdInServer());
                    }

                    protected void applyReplies(Comment comment) {
                        if (comment != null) {
                            selectedComment.setReplies(comment.getReplies());
                            adapter.refresh();
                        }
                    }
                }.execute(new String[0]);
            }
        } else if (requestCode == 1015 && resultCode == Activity.RESULT_OK) {
            if (selectedItem != null) {
                refreshItemLikes(selectedItem);
            }
        }
    }

    /**
     * Deletes one reply, then re-fetches its parent comment so the reply list and reply count come
     * from the server. Both a failed delete and a failed fetch produce null and the same failure
     * toast. A null parent comment fails immediately without a request.
     */
    private void deleteReply(Comment comment, final Integer commentId) {
        if (comment != null) {
            selectedComment = comment;
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] args) {
                    return deleteRemote((String[]) args);
                }

                @Override
                protected void onPostExecute(Object result) {
                    onDeleted((Comment) result);
                }

                protected Comment deleteRemote(String... args) {
                    if (LoginChecker.deleteComment("post", commentId)) {

                        return LoginChecker.getComment("post", selectedComment.getIdInServer());
                    }
                    return null;
                }

                protected void onDeleted(Comment updatedComment) {
                    if (updatedComment != null) {
                        selectedComment.setReplies(updatedComment.getReplies());
                        selectedComment.setReplyCount(updatedComment.getReplyCount());
                        adapter.refresh();
                    } else {
                        ToastUtil.show(PostDetailVideoActivity.this, "删除失败");
                    }
                }
            }.execute(new String[0]);
        } else {
            ToastUtil.show(PostDetailVideoActivity.this, "删除失败");

        }
    }
}
