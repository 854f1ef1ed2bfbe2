/*
 * Wraps the post bar requests of the older screens as static calls: each builds a JSON body or a
 * form or query map, sends it through the inherited ServerHandler helpers, and turns the reply
 * into PostBar, PostItem, Routine, User or result beans. A reply counts as a success only when its
 * "state" is 200. A failure comes back as null, false, an unsuccessful ResponseResult or an empty
 * RoutinePage, and JSON errors are caught and logged on the way. Many member and item actions pass
 * straight through to cn.galvivo.net.PostApi. loadPost serves both getPost and getPostPage, and
 * feedsAsk builds the paging object for getPostPage and getPostItems.
 */
package cn.galvivo.handler;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.config.ApiUrls;
import cn.galvivo.bean.ActionResult;
import cn.galvivo.bean.AdUserInfo;
import cn.galvivo.bean.PostItem;
import cn.galvivo.bean.ResponseResult;
import cn.galvivo.bean.Routine;
import cn.galvivo.bean.RoutinePage;
import cn.galvivo.bean.ServerResponse;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Live;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.LogUtil;

/**
 * The older post bar screens' requests (PostDetailAbstractActivity, PostDetailVideoActivity): a
 * post bar with a page of its feed, more of the feed, one item, and the bar's and items' actions.
 */
public class PostApi extends ServerHandler {

    /**
     * These strings work as keys for itemUrl, which only tests equality with ITEM_DETAIL; the
     * braces are placeholders in net.PostApi's urls, filled in by getItem.
     */
    public static final String ITEM_DETAIL = "/postx_item/{item_id}/refresh";
    public static final String ITEM_DELETE = "/postx_item/{item_id}/delete";

    /**
     * ITEM_DETAIL maps to itemRefreshUrl; any other value, ITEM_DELETE, null or an unknown string,
     * maps to itemDeleteUrl. Calling equals on the constant keeps a null argument from throwing.
     */
    private static String itemUrl(String format) {
        return ITEM_DETAIL.equals(format) ? cn.galvivo.net.PostApi.itemRefreshUrl : cn.galvivo.net.PostApi.itemDeleteUrl;
    }

    /** The post bar (with the signed-in user's sign state); containsFeeds is the whole bar's ask. */
    public static ResponseResult getPost(Integer postId, boolean containsFeeds) {
        // Sign info is always requested and no feed page is asked for, whatever containsFeeds
        // holds, so the bar's item list comes back empty.
        return loadPost(postId, true, null);
    }

    /** The post bar with the first page (from start, length items) of its feed in the given order. */
    public static ResponseResult getPostPage(Integer postId, boolean sign, String order, Integer start, int length) {
        // Only feedsAsk can throw here, since loadPost catches its own JSON errors; a fresh
        // ResponseResult, never marked successful, tells the caller the request failed.
        try {
            return loadPost(postId, sign, feedsAsk(order, start, length));
        } catch (JSONException e) {
            LogUtil.e(e);
            return new ResponseResult();
        }
    }

    /** A page of the feed, null when it could not be had. */
    public static List<PostItem> getPostItems(Integer postId, String order, Integer start, int length) {
        // postId must not be null, or toString throws before any request is made.
        String url = cn.galvivo.net.PostApi.postxInfoUrl.replace("{post_id}", postId.toString());
        try {
            JSONObject request = new JSONObject();
            request.put("feeds", feedsAsk(order, start, length));
            // The body carries only "feeds", with no "post" object, unlike loadPost.
            JSONObject ret = postJsonObject(url, request);
            // getInt throws when "state" is missing, which the catch below turns into null; any
            // state other than 200 also falls through to null.
            if (ret.getInt("state") == 200) {
                return parseItems(ret.getJSONObject("data").getJSONArray("feeds"));
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * Numbers go out as strings. With order "hot", start 20 and length 10 the object is
     * {"start":"20","length":"10","order":"hot"}; with order "mine" and start null it is
     * {"length":"10","filter":"mine"}, because "mine" is sent as a filter rather than an order.
     */
    private static JSONObject feedsAsk(String order, Integer start, int length) throws JSONException {
        JSONObject feeds = new JSONObject();
        if (start != null) {
            feeds.put("start", start.toString());
        }
        feeds.put("length", String.valueOf(length));
        if ("mine".equals(order)) {
            feeds.put("filter", order);
        } else {
            feeds.put("order", order);
        }
        return feeds;
    }

    /**
     * The post bar as net.PostApi.getPostDetailWithOptions asks for it, with what these screens
     * read beyond ServerHandler.parsePostBar (sign and vote counts, the routine) and, when feeds
     * is given, that page of its feed.
     */
    private static ResponseResult loadPost(Integer postId, boolean sign, JSONObject feeds) {
        // The result starts unsuccessful with no data, so every path that does not reach the
        // success branch returns a failure.
        ResponseResult result = new ResponseResult();
        String url = cn.galvivo.net.PostApi.postxInfoUrl.replace("{post_id}", postId.toString());
        try {
            JSONObject request = new JSONObject();
            JSONObject post = new JSONObject();
            // sign_info 1 asks for the signed-in user's sign state; when sign is false the "post"
            // object is sent empty.
            if (sign) {
                post.put("sign_info", 1);
            }
            request.put("post", post);
            if (feeds != null) {
                request.put("feeds", feeds);
            }
            JSONObject ret = postJsonObject(url, request);
            // data is read before the state check so that an error reply can still supply its
            // message.
            JSONObject data = ret.optJSONObject("data");
            if (ret.getInt("state") == 200) {
                JSONObject json = data.getJSONObject("post");
                // parsePostBar fills the fields shared with other screens; the lines after it add
                // the counts these screens also read.
                PostBar bar = parsePostBar(json);
                bar.setSignedCount(OrmliteUtils.getInteger(json, "signed_count"));
                bar.setIsSigned(OrmliteUtils.getBoolean(json, "is_signed"));
                bar.setVotedCount(OrmliteUtils.getInteger(json, "voted_count"));
                bar.setStatusesCount(OrmliteUtils.getInteger(json, "statuses_count"));
                // The routine is optional; when the reply has none, the bar keeps whatever
                // parsePostBar left.
                JSONObject routine = json.optJSONObject("routine");
                if (routine != null) {
                    bar.setRoutine(parseRoutine(routine));
                }
                JSONArray items = data.optJSONArray("feeds");
                // An empty list stands in for a missing feed, so callers can loop over the items
                // without a null check.
                bar.setPostItems(items != null ? parseItems(items) : new ArrayList<PostItem>());
                result.setSuccess(true);
                result.setData(bar);
            } else if (data != null) {
                // The message prefers "msg", then "err_msg", then the empty string; a failure with
                // no data object keeps no message at all.
                result.setMessage(data.optString("msg", data.optString("err_msg", "")));
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return result;
    }

    /** One item again (its likes and comments), null when it could not be had. */
    public static PostItem getItem(String urlFormat, Integer itemId) {
        // itemId must not be null; which url is used depends only on urlFormat, as itemUrl
        // decides.
        String url = itemUrl(urlFormat).replace("{item_id}", itemId.toString());
        try {
            JSONObject ret = getJsonWithParams(url, new HashMap<String, String>());
            if (ret.getInt("state") == 200) {
                JSONObject data = ret.getJSONObject("data");
                PostItem item = new PostItem();
                // The id comes from the argument, not the reply, so the returned item always
                // carries the id that was asked for.
                item.setItemId(itemId);
                item.setLiked(OrmliteUtils.getBoolean(data, "liked"));
                item.setLikeCount(OrmliteUtils.getInteger(data, "liker_count"));
                item.setCommentCount(OrmliteUtils.getInteger(data, "comment_count"));
                JSONArray likers = data.optJSONArray("likers");
                if (likers != null) {
                    item.setLikers(parseUserArray(likers));
                }
                JSONArray comments = data.optJSONArray("comments");
                if (comments != null) {
                    // Comments here are parsed with a null item id, whereas parseItems passes each
                    // item's own id.
                    item.setComments(parseCommentList(comments, null));
                }
                return item;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return null;
    }

    public static Boolean deleteItem(String urlFormat, Integer itemId) {
        // The url chosen by itemUrl goes to sendItemRequest as it stands, so passing ITEM_DETAIL
        // sends the refresh url here.
        return cn.galvivo.net.PostApi.sendItemRequest(itemUrl(urlFormat), itemId);
    }

    /** Takes a member out of the post bar. */
    public static Boolean removeFollower(Integer postId, Integer userId) {
        return cn.galvivo.net.PostApi.banMember(postId, userId);
    }

    /** Makes a member one of the bar's managers. */
    public static Boolean setManager(Integer postId, Integer userId) throws ServerInterfaceException {
        return cn.galvivo.net.PostApi.approveAdmin(postId, userId);
    }

    public static ResponseResult deletePost(Context context, Integer postId) {
        return toResult(cn.galvivo.net.PostApi.dissolvePost(postId));
    }

    public static Boolean followPost(Context context, Integer postId) {
        return cn.galvivo.net.PostApi.followPost(postId);
    }

    public static Boolean unfollowPost(Context context, Integer postId) {
        return cn.galvivo.net.PostApi.unfollowPost(postId);
    }

    /** Signs the signed-in user in to the bar today (POST /post/{id}/sign). */
    public static boolean signPost(Integer postId) {
        // The form body is empty; isOk treats a null reply as a failure.
        return isOk(requestPostForm(ApiUrls.baseUrl + "/post/" + postId + "/sign", new HashMap<String, String>()));
    }

    /** Pins an item at the top of its bar (GET /postx_item/{id}/top). */
    public static boolean setItemTop(Integer itemId) {
        return isOk(getJsonWithParams(ApiUrls.baseUrl + "/postx_item/" + itemId + "/top", new HashMap<String, String>()));
    }

    /** Votes for an item of the bar (POST /postx_item/{id}/vote); the server's message when refused. */
    public static ActionResult voteItem(Integer itemId) {
        JSONObject ret = requestPostForm(ApiUrls.baseUrl + "/postx_item/" + itemId + "/vote", new HashMap<String, String>());
        // With a null reply, data and the message are both null; the message is taken from data
        // whether or not the vote succeeded.
        JSONObject data = ret == null ? null : ret.optJSONObject("data");
        return new ActionResult(isOk(ret), data != null ? data.optString("msg", null) : null);
    }

    /** Makes a routine of the bar (POST /post/{id}/routine/create); the routine gets its server id. */
    public static boolean createRoutine(Routine routine) {
        HashMap<String, String> params = new HashMap<>();
        params.put("theme", routine.getTheme());
        params.put("start_time", routine.getStartTime());
        params.put("end_time", routine.getEndTime());
        params.put("address", routine.getAddress());
        params.put("desc", routine.getDesc());
        params.put("phone", routine.getPhone());
        // The routine's postId chooses the bar, and the six fields are sent exactly as the caller
        // set them.
        JSONObject ret = requestPostForm(ApiUrls.baseUrl + "/post/" + routine.getPostId() + "/routine/create", params);
        if (isOk(ret)) {
            // The new id is read from data.id, and optInt gives 0 when the key is absent.
            routine.setId(ret.optJSONObject("data").optInt("id"));
            return true;
        }
        return false;
    }

    /** A routine with its creator and members (GET /routine/{id}/info), null when it can't be had. */
    public static Routine getRoutine(Integer routineId) {
        JSONObject ret = getJsonWithParams(ApiUrls.baseUrl + "/routine/" + routineId + "/info", new HashMap<String, String>());
        return isOk(ret) ? parseRoutine(ret.optJSONObject("data")) : null;
    }

    /** Joins (true) or leaves (false) a routine (GET /routine/{id}/join|quit). */
    public static boolean joinRoutine(Integer routineId, boolean join) {
        return isOk(getJsonWithParams(ApiUrls.baseUrl + "/routine/" + routineId + (join ? "/join" : "/quit"), new HashMap<String, String>()));
    }

    /** A page of a bar's routines after seq (GET /post/{id}/routines): going on (first page) and past. */
    public static RoutinePage getRoutines(Integer postId, Object seq, int length) {
        // seq is left out for the first page; any object can serve, since only its toString is
        // sent.
        HashMap<String, String> params = new HashMap<>();
        if (seq != null) {
            params.put("seq", seq.toString());
        }
        params.put("length", String.valueOf(length));
        JSONObject ret = getJsonWithParams(ApiUrls.baseUrl + "/post/" + postId + "/routines", params);
        RoutinePage page = new RoutinePage();
        // Both lists are created before the request, so the page and its lists are never null and
        // simply stay empty on failure.
        page.setOngoingRoutines(new ArrayList<Routine>());
        page.setPastRoutines(new ArrayList<Routine>());
        if (isOk(ret)) {
            JSONObject data = ret.optJSONObject("data");
            // A missing "ongoing" or "past" array adds nothing, since addRoutines accepts null.
            addRoutines(data.optJSONArray("ongoing"), page.getOngoingRoutines());
            addRoutines(data.optJSONArray("past"), page.getPastRoutines());
        }
        return page;
    }

    /** A page of a routine's members after seq (GET /routine/{id}/members), null when it can't be had. */
    public static List<User> getRoutineMembers(Integer routineId, Object seq, int length) {
        HashMap<String, String> params = new HashMap<>();
        if (seq != null) {
            params.put("seq", seq.toString());
        }
        params.put("length", String.valueOf(length));
        JSONObject ret = getJsonWithParams(ApiUrls.baseUrl + "/routine/" + routineId + "/members", params);
        try {
            // Missing "data" or "members" raises JSONException and is answered with null, the same
            // as a refused request.
            return isOk(ret) ? parseUserArray(ret.getJSONObject("data").getJSONArray("members")) : null;
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** A page of the members who signed in to the bar today after seq (GET /post/{id}/signed_members). */
    public static List<User> getSignedMembers(Integer postId, Object seq, int length) {
        HashMap<String, String> params = new HashMap<>();
        if (seq != null) {
            params.put("seq", seq.toString());
        }
        params.put("length", String.valueOf(length));
        JSONObject ret = getJsonWithParams(ApiUrls.baseUrl + "/post/" + postId + "/signed_members", params);
        try {
            return isOk(ret) ? parseUserArray(ret.getJSONObject("data").getJSONArray("members")) : null;
        } catch (JSONException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** Invites a user into the bar (POST /post/{id}/invite, user_id). */
    public static boolean inviteToPost(Integer postId, Integer userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId.toString());
        return isOk(requestPostForm(ApiUrls.baseUrl + "/post/" + postId + "/invite", params));
    }

    private static void addRoutines(JSONArray array, List<Routine> into) {
        // The null check sits in the loop condition, so a null array ends the loop before the
        // first pass.
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(parseRoutine(array.optJSONObject(i)));
        }
    }

    /**
     * Every plain field uses an opt getter, so a missing key gives 0, "" or false instead of an
     * error; seq alone stays null when absent, and "joined" fills the followed flag.
     */
    static Routine parseRoutine(JSONObject json) {
        Routine routine = new Routine();
        routine.setId(json.optInt("id"));
        routine.setPostId(json.optInt("post_id"));
        routine.setTheme(json.optString("theme"));
        routine.setStartTime(json.optString("start_time"));
        routine.setEndTime(json.optString("end_time"));
        routine.setAddress(json.optString("address"));
        routine.setDesc(json.optString("desc"));
        routine.setPhone(json.optString("phone"));
        routine.setCreateDate(json.optString("created_at"));
        routine.setMemberSize(json.optInt("member_count"));
        routine.setMessageSize(json.optInt("message_count"));
        routine.setFollowed(json.optBoolean("joined"));
        routine.setSeq(json.optString("seq", null));
        try {
            JSONObject creator = json.optJSONObject("creator");
            if (creator != null) {
                routine.setCreator(parseUser(creator, null, null));
            }
            JSONArray members = json.optJSONArray("members");
            // Without a members array the routine still gets an empty list rather than null.
            routine.setMember(members != null ? parseUserArray(members) : new ArrayList<User>());
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return routine;
    }

    private static boolean isOk(JSONObject ret) {
        // optInt gives 0 for a missing state, so only an explicit 200 counts as success.
        return ret != null && ret.optInt("state") == 200;
    }

    /**
     * response must not be null; its success flag, message and object are copied across unchanged.
     */
    private static ResponseResult toResult(ServerResponse response) {
        ResponseResult result = new ResponseResult();
        result.setSuccess(response.getSuccess());
        result.setMessage(response.getMsg());
        result.setData(response.getObject());
        return result;
    }

    /** The feed's items as ServerHandler.parseQuanDataList reads them; kinds a row cannot hold are left out. */
    private static List<PostItem> parseItems(JSONArray array) throws JSONException {
        List<PostItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            PostItem item = new PostItem();
            // The item id is read once and used both on the item and for each of its comments.
            Integer itemId = OrmliteUtils.getInteger(json, "item_id");
            item.setItemId(itemId);
            item.setLikeCount(OrmliteUtils.getInteger(json, "like_count"));
            item.setCommentCount(OrmliteUtils.getInteger(json, "comment_count"));
            item.setLiked(OrmliteUtils.getBoolean(json, "liked"));
            JSONArray likers = json.optJSONArray("likers");
            if (likers != null) {
                item.setLikers(parseUserArray(likers));
            }
            JSONArray comments = json.optJSONArray("comments");
            if (comments != null) {
                item.setComments(parseCommentList(comments, itemId));
            }
            JSONObject user = json.optJSONObject("user");
            if (user != null) {
                item.setUser(parseUser(user, null, null));
            }
            // feed_type picks the parser below and is kept on the item even when the item is later
            // dropped.
            String type = OrmliteUtils.getString(json, "feed_type");
            item.setFeedType(type);
            JSONObject feed = json.optJSONObject("feed");
            AdUserInfo target;
            // The three video-like kinds share parseVideo, and a null slide drops the item. An
            // unknown type such as "foo" is also skipped by the final else, so the list can be
            // shorter than the array.
            if ("video".equals(type) || "short".equals(type) || "new_album".equals(type)) {
                Slide slide = parseVideo(feed);
                if (slide == null) {
                    continue;
                }
                // The slide type records which parser built the slide: 1 for the video kinds here,
                // 18 for albums below.
                slide.setSlideType(1);
                target = slide;
            } else if ("album".equals(type)) {
                Slide slide = parseAlbum(feed, "post");
                slide.setSlideType(18);
                target = slide;
            } else if ("status".equals(type)) {
                target = parseStatuse(feed);
            } else if ("live".equals(type)) {
                // A live item parses its own fields from the feed object.
                Live live = new Live();
                live.parse(feed);
                target = live;
            } else {
                continue;
            }
            // Only items that reach this point with a parsed feed are added.
            item.setPostFeed(target);
            items.add(item);
        }
        return items;
    }

    // PostMemberFragment's requests, over the net.PostApi's member paths (/v2/post/{id}/members,
    // /post/{id}/admin_applies|join_applies, /post/{id}/promote, /post/{id}/trans).

    /** The first page of the bar's members by role (kind "about"). */
    public static cn.galvivo.bean.MemberGroups getMemberGroups(Integer postId, int length) {
        // The reply from net.PostApi.getPostAbout is wrapped in a MemberGroups as it comes.
        return new cn.galvivo.bean.MemberGroups(cn.galvivo.net.PostApi.getPostAbout(postId, length));
    }

    /** The members after seq (kind "members"). */
    public static cn.galvivo.bean.MemberGroups getMoreMemberGroups(Integer postId, String seq, int length) {
        return new cn.galvivo.bean.MemberGroups(cn.galvivo.net.PostApi.getPostMembers(postId, seq, length));
    }

    /** The users asking to become managers (the creator's 管理员 tab). */
    public static List<User> getManagers(Integer postId) {
        // Passes straight through to net.PostApi.getAdminApplies.
        return cn.galvivo.net.PostApi.getAdminApplies(postId);
    }

    /** The users asking to join (the 成员 tab of the creator and the managers). */
    public static List<User> getAdmins(Integer postId) {
        return cn.galvivo.net.PostApi.getJoinApplies(postId);
    }

    public static boolean revokeManager(Integer postId, Integer userId) {
        // Passes straight through to net.PostApi.rejectAdmin, the counterpart of the applicants
        // listed by getManagers.
        return cn.galvivo.net.PostApi.rejectAdmin(postId, userId);
    }

    public static boolean grantAdmin(Integer postId, Integer userId) {
        // Passes straight through to net.PostApi.approveJoin, acting on the applicants listed by
        // getAdmins.
        return cn.galvivo.net.PostApi.approveJoin(postId, userId);
    }

    public static boolean revokeAdmin(Integer postId, Integer userId) {
        // Passes straight through to net.PostApi.rejectJoin, the refusing counterpart of
        // grantAdmin.
        return cn.galvivo.net.PostApi.rejectJoin(postId, userId);
    }

    public static boolean cancelManager(Integer postId, Integer userId) {
        // Passes straight through to net.PostApi.demoteAdmin.
        return cn.galvivo.net.PostApi.demoteAdmin(postId, userId);
    }

    public static boolean removeMember(Integer postId, Integer userId) {
        // This reaches the same banMember call as removeFollower; the two differ only in returning
        // boolean or Boolean.
        return cn.galvivo.net.PostApi.banMember(postId, userId);
    }

    public static boolean transferPost(Integer postId, Integer userId) {
        // Passes straight through to net.PostApi.transferPost with the bar and the receiving user.
        return cn.galvivo.net.PostApi.transferPost(postId, userId);
    }
}
