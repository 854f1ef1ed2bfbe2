package cn.galvivo.handler;

import android.app.Activity;

import java.util.List;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.ActionResult;
import cn.galvivo.bean.CommentPage;
import cn.galvivo.bean.CommentResult;
import cn.galvivo.bean.Routine;
import cn.galvivo.bean.RoutinePage;
import cn.galvivo.bean.UserListPage;
import cn.galvivo.bean.VoteItem;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.QuestionAnswer;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.utilcode.util.ActivityUtils;

/**
 * Whether a user is signed in, and who. The signed-in user is the one ServerHandler keeps under
 * the current login; an action that needs one asks checkLogin(), which sends a user who is not
 * signed in to the login screens. The works calls (grid's copy of this class) go to ApiHandler.
 */
public class LoginChecker {

    public static boolean isLoggedIn() {
        return ServerHandler.isLoggedIn();
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * True when a user is signed in. Otherwise opens the login screen over the screen in front
     * (so that when the login screen closes after signing in, the user is back where they were)
     * and answers false, so the caller drops the action. RegisterAndLoginActivity.showActivity
     * picks the login screen (history, one-tap, or the phone number screen).
     */
    public static boolean checkLogin() {
        if (isLoggedIn()) {
            return true;
        }
        Activity front = ActivityUtils.getTopActivity();
        // no calling activity: a new task from the application
        RegisterAndLoginActivity.showActivity(front != null ? front : MyApplication.getAppContext(), true, front == null);
        return false;
    }

    /** The signed-in user's id on the server, 0 when nobody is signed in. */
    public static Integer getUserId() {
        return ServerHandler.getCurrentUserId();
    }

    public static Integer getCurrentUserId() {
        return getUserId();
    }

    public static Integer getLoginUserId() {
        return getUserId();
    }

    /** The signed-in user, null when nobody is signed in. */
    public static User getCurrentUser() {
        return ServerHandler.getCurrentUser();
    }

    public static User getLoginUser() {
        return getCurrentUser();
    }

    /** The current login, which keys a user's own preference entries (unread counts...). */
    public static String getUserKey() {
        return ServerHandler.getCurrentLogin();
    }

    /** The signed-in user's new messages from the server (PostMessageFragment). */
    public static List<cn.galvivo.ormlite.model.Message> fetchMessages() {
        return ApiHandler.getMessages("forward");
    }

    public static List<Video> getLikedVideos(Integer userId, String seq, int count) {
        return ApiHandler.fetchLikedVideos(userId, seq, count);
    }

    public static List<Video> fetchSharedVideos(Integer userId, String seq, int count) {
        return ApiHandler.fetchSharedVideos(userId, seq, count);
    }

    public static List<Album> fetchSharedAlbums(Integer userId, String seq, int count) {
        return ApiHandler.fetchSharedAlbums(userId, seq, count);
    }

    public static boolean deleteSharedVideo(Video video) {
        return ApiHandler.deleteSlide(video);
    }

    public static boolean deleteSharedAlbum(Album album) {
        return ApiHandler.deleteSlide(album);
    }

    public static boolean favorite(Integer videoId, boolean fav, String catId, String from) {
        return ApiHandler.favorite(videoId, fav, catId, from);
    }

    /** The users who liked the user's works, count of them after offset (null: from the first). */
    public static UserListPage fetchUserList(Integer userId, Object offset, int count) {
        return ApiHandler.fetchUserList("/user/" + userId + "/likers", offset, count);
    }

    /** The users who follow the user, count of them after offset (null: from the first). */
    public static UserListPage fetchFollowers(Integer userId, Object offset, int count) {
        return ApiHandler.fetchUserList("/v3/user/" + userId + "/followers", offset, count);
    }

    /** The users the user follows, count of them after offset (null: from the first). */
    public static UserListPage fetchFollowings(Integer userId, Object offset, int count) {
        return ApiHandler.fetchUserList("/v3/user/" + userId + "/followings", offset, count);
    }

    /**
     * The work as the server has it now (NetVideoActivity), with its newest comments when asked
     * (length of them from start); null when it can't be had. withFollow: the author's follow
     * state, which the server's answer always carries.
     */
    public static Video fetchVideo(Integer id, boolean withFollow, boolean withComments, boolean withLikers, int start, int length) {
        Video video = ApiHandler.getVideo(id, withComments, withLikers, false, start, length);
        if (video != null && withComments) {
            CommentResult page = ApiHandler.getComments("video", id, "latest", null, length);
            if (page != null) {
                video.setComments(page.getComments());
            }
        }
        return video;
    }

    /** Deletes the user's own shared work on the server (MyShareVideoDetailActivity's 删除). */
    public static boolean deleteVideo(Video video) {
        return ApiHandler.deleteSlide(video);
    }

    /** As unpublishVideo (MyShareVideoDetailActivity's 撤销发布). */
    public static boolean cancelPublish(Integer id) {
        return unpublishVideo(id);
    }

    /** Takes the user's own work off the public lists (SqureVideoDetailActivity's 撤销发布). */
    public static boolean unpublishVideo(Integer id) {
        return ApiHandler.retractSlide(id);
    }

    /**
     * A page of the comments of {prefix} id (CommentListActivity), newest first, after the comment
     * of the given seq (null: the first page), each with its replies; ApiHandler's comment tree.
     * suffix and the last flag name the older API's variants, which this server does not have.
     */
    public static List<Comment> getComments(String prefix, Integer id, String suffix, String seq, int length, boolean flag) {
        return ApiHandler.getCommentTree(prefix, id, seq, length);
    }

    /** The comment idInServer with its replies as they now stand, null when it can't be had. */
    public static Comment getComment(String prefix, Integer idInServer) {
        return ApiHandler.getCommentReplies(idInServer);
    }

    /** The works of a post bar's vote (VoteActivity), length after the first start (null: from the first). */
    public static List<VoteItem> getVoteWorks(Integer postId, Integer start, int length) {
        return ApiHandler.getVoteWorks(postId, start, length);
    }

    /** Votes for an entry of a post bar's vote. */
    public static ActionResult vote(Integer itemId) {
        return ApiHandler.voteWork(itemId);
    }

    /** The signed-in user's support thread after seq (null: the newest page), oldest first (ServiceActivity). */
    public static List<QuestionAnswer> getQuestionAnswers(String seq, Integer userId) {
        return ApiHandler.getSupportThread(seq, userId);
    }

    /** Sends a question to the support thread, which is the feedback thread; true when the server took it. */
    public static boolean postQuestion(String content, String extra) {
        return ServerApi.submitFeedback(content, extra, null);
    }

    // ---- the post bar (PostDetailAbstractActivity, PostDetailVideoActivity, Routine*) ----

    /** A page of the comments of {prefix} id as the post bar's discussion tab reads it: the latest after seq. */
    public static CommentPage getComments(String prefix, Integer id, String suffix, Object seq, int length) {
        List<Comment> latest = ApiHandler.getCommentTree(prefix, id, seq != null ? seq.toString() : null, length);
        if (latest == null) {
            return null;
        }
        CommentPage page = new CommentPage();
        page.setLatestComments(latest);
        return page;
    }

    /** Deletes one's comment or reply; prefix names the target kind, which the server does not need. */
    public static boolean deleteComment(String prefix, Integer commentId) {
        return ServerApi.deleteComment(String.valueOf(commentId));
    }

    public static Boolean signPost(Integer postId) {
        return PostApi.signPost(postId);
    }

    public static Boolean setItemTop(Integer itemId) {
        return PostApi.setItemTop(itemId);
    }

    public static ActionResult voteItem(Integer itemId) {
        return PostApi.voteItem(itemId);
    }

    public static boolean createRoutine(Routine routine) {
        return PostApi.createRoutine(routine);
    }

    public static Routine getRoutine(Integer routineId) {
        return PostApi.getRoutine(routineId);
    }

    public static Boolean joinRoutine(Integer routineId) {
        return PostApi.joinRoutine(routineId, true);
    }

    public static Boolean quitRoutine(Integer routineId) {
        return PostApi.joinRoutine(routineId, false);
    }

    public static RoutinePage getRoutines(Integer postId, Object seq, int length) {
        return PostApi.getRoutines(postId, seq, length);
    }

    public static List<User> getRoutineMembers(Integer routineId, Object seq, int length) {
        return PostApi.getRoutineMembers(routineId, seq, length);
    }

    /**
     * The bar's members whose name holds the word (PostMemberFragment's search): the bar's members
     * (net.PostApi.getPostAbout), filtered.
     */
    public static List<User> searchMembers(Integer postId, String keyword) {
        cn.galvivo.bean.PostUserCollection all = cn.galvivo.net.PostApi.getPostAbout(postId, 1000);
        List<User> found = new java.util.ArrayList<>();
        List<User> everyone = new java.util.ArrayList<>(all.getCreatorList());
        everyone.addAll(all.getAdminList());
        everyone.addAll(all.getUserList());
        for (User user : everyone) {
            if (keyword != null && !keyword.isEmpty() && user.getName() != null && user.getName().contains(keyword)) {
                found.add(user);
            }
        }
        return found;
    }
}
