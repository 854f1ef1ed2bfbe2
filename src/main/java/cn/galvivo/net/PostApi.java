/*
 * Wraps the server's post and post-item endpoints as static calls. Each call fills a URL template
 * by replacing its {post_id} or {item_id} placeholder, sends parameters through a ServerHandler
 * helper (query map, form map or JSON body), and turns the reply into a boolean, list, map or
 * bean. Every call checks the reply's "state" for 200. On a JSONException the error is logged and
 * the method falls through to its default: false, an empty collection, null, or a ServerResponse
 * left as constructed. The URL templates are mutable static fields shared by all callers, so
 * resetUrls must run after ApiUrls.baseUrl changes.
 */
package cn.galvivo.net;

import cn.galvivo.bean.PostUserCollection;
import cn.galvivo.bean.QuanData;
import cn.galvivo.bean.ServerResponse;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostApi extends ServerHandler {

    /**
     * Templates are concatenated from ApiUrls.baseUrl once, at class initialisation, so a later
     * change to baseUrl has no effect on them until resetUrls rebuilds them; placeholders are
     * filled per call with String.replace.
     */
    public static String exploreUrl = ApiUrls.baseUrl + "/post/explore";
    public static String userCollectionsUrl = ApiUrls.baseUrl + "/v2/user/{user_id}/collections";
    public static String postInfoUrl = ApiUrls.baseUrl + "/post/{post_id}/info";
    public static String createPostUrl = ApiUrls.baseUrl + "/post/create";
    public static String dissolutionUrl = ApiUrls.baseUrl + "/post/{post_id}/dissolution";
    public static String editPostUrl = ApiUrls.baseUrl + "/post/{post_id}/edit";
    public static String followUrl = ApiUrls.baseUrl + "/post/{post_id}/follow";
    public static String unfollowUrl = ApiUrls.baseUrl + "/post/{post_id}/unfollow";
    public static String uploadVideoUrl = ApiUrls.baseUrl + "/post/{post_id}/upload_video";
    public static String uploadStatusesUrl = ApiUrls.baseUrl + "/post/{post_id}/upload_statuses";
    public static String photosUrl = ApiUrls.baseUrl + "/post/{post_id}/photos";
    public static String scenesUrl = ApiUrls.baseUrl + "/post/{post_id}/scenes";
    public static String audiosUrl = ApiUrls.baseUrl + "/post/{post_id}/audios";
    public static String membersUrl = ApiUrls.baseUrl + "/v2/post/{post_id}/members";
    public static String applyAdminUrl = ApiUrls.baseUrl + "/post/{post_id}/apply_admin";
    public static String adminAppliesUrl = ApiUrls.baseUrl + "/post/{post_id}/admin_applies";
    public static String joinAppliesUrl = ApiUrls.baseUrl + "/post/{post_id}/join_applies";
    public static String promoteUrl = ApiUrls.baseUrl + "/post/{post_id}/promote";
    public static String transferUrl = ApiUrls.baseUrl + "/post/{post_id}/trans";
    public static String applyJoinUrl = ApiUrls.baseUrl + "/post/{post_id}/apply_join";
    /**
     * The literal "opr" segment here is what setItemLiked rewrites to like or unlike; the item
     * templates are not used directly but passed by callers into sendItemRequest, setItemLiked and
     * getItemDetail.
     */
    public static String itemOprUrl = ApiUrls.baseUrl + "/postx_item/{item_id}/opr";
    public static String itemRefreshUrl = ApiUrls.baseUrl + "/postx_item/{item_id}/refresh";
    public static String postxInfoUrl = ApiUrls.baseUrl + "/v2/postx/{post_id}/info";
    public static String itemDeleteUrl = ApiUrls.baseUrl + "/postx_item/{item_id}/delete";
    public static String contributionUrl = ApiUrls.baseUrl + "/post/{post_id}/contribution";

    /**
     * Reassigns every template from the current baseUrl; the paths here must stay identical to the
     * field initialisers above, or a field would point to a different path after a reset than at
     * startup.
     */
    public static void resetUrls(){
        exploreUrl = ApiUrls.baseUrl + "/post/explore";
        userCollectionsUrl = ApiUrls.baseUrl + "/v2/user/{user_id}/collections";
        postInfoUrl = ApiUrls.baseUrl + "/post/{post_id}/info";
        createPostUrl = ApiUrls.baseUrl + "/post/create";
        dissolutionUrl = ApiUrls.baseUrl + "/post/{post_id}/dissolution";
        editPostUrl = ApiUrls.baseUrl + "/post/{post_id}/edit";
        followUrl = ApiUrls.baseUrl + "/post/{post_id}/follow";
        unfollowUrl = ApiUrls.baseUrl + "/post/{post_id}/unfollow";
        uploadVideoUrl = ApiUrls.baseUrl + "/post/{post_id}/upload_video";
        uploadStatusesUrl = ApiUrls.baseUrl + "/post/{post_id}/upload_statuses";
        photosUrl = ApiUrls.baseUrl + "/post/{post_id}/photos";
        scenesUrl = ApiUrls.baseUrl + "/post/{post_id}/scenes";
        audiosUrl = ApiUrls.baseUrl + "/post/{post_id}/audios";
        membersUrl = ApiUrls.baseUrl + "/v2/post/{post_id}/members";
        applyAdminUrl = ApiUrls.baseUrl + "/post/{post_id}/apply_admin";
        adminAppliesUrl = ApiUrls.baseUrl + "/post/{post_id}/admin_applies";
        joinAppliesUrl = ApiUrls.baseUrl + "/post/{post_id}/join_applies";
        promoteUrl = ApiUrls.baseUrl + "/post/{post_id}/promote";
        transferUrl = ApiUrls.baseUrl + "/post/{post_id}/trans";
        applyJoinUrl = ApiUrls.baseUrl + "/post/{post_id}/apply_join";
        itemOprUrl = ApiUrls.baseUrl + "/postx_item/{item_id}/opr";
        itemRefreshUrl = ApiUrls.baseUrl + "/postx_item/{item_id}/refresh";
        postxInfoUrl = ApiUrls.baseUrl + "/v2/postx/{post_id}/info";
        itemDeleteUrl = ApiUrls.baseUrl + "/postx_item/{item_id}/delete";
        contributionUrl = ApiUrls.baseUrl + "/post/{post_id}/contribution";
    }

    /**
     * Sends the receiving user's id as "user_id" through getJsonWithParams; both ids must be
     * non-null because toString is called on them. True only on state 200, false on any other
     * state or a parse error.
     */
    public static boolean transferPost(Integer postId, Integer toUserId) {
        String url = transferUrl.replace("{post_id}", postId.toString());
        Map<String, String> params = new HashMap<>();
        params.put("user_id", toUserId.toString());
        try {
            JSONObject ret = getJsonWithParams(url, params);
            if (ret.getInt("state") == 200) {
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * Thin wrapper over setFollow with isFollow false, so the unfollow endpoint is used.
     */
    public static boolean unfollowPost(Integer postId) {
        return setFollow(postId, false);
    }

    /**
     * The applicant's statement travels as the "info" form field; unlike transferPost the request
     * is made outside the try, so only reading "state" is guarded.
     */
    public static boolean applyToJoin(Integer postId, String statement) {
        String url = applyJoinUrl.replace("{post_id}", postId.toString());
        Map<String, String> params = new HashMap<>();
        params.put("info", statement);
        JSONObject ret = requestPostForm(url, params);
        try {
            if (ret.getInt("state") == 200) {
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * Each approve, reject, ban and demote wrapper only supplies the action name that promoteUser
     * uses as the parameter key.
     */
    public static boolean approveAdmin(Integer postId, Integer userId) {
        return promoteUser(postId, userId, "approve_admin");
    }

    public static boolean approveJoin(Integer postId, Integer userId) {
        return promoteUser(postId, userId, "approve_join");
    }

    public static boolean banMember(Integer postId, Integer userId) {
        return promoteUser(postId, userId, "ban");
    }

    /**
     * Chooses create or edit by whether the post already has a server id; kind and
     * recommendation_kind are only sent on create. A null post returns false without any request.
     * On success the server's data.id is written back into the post, so the next savePost on the
     * same object takes the edit path.
     */
    public static boolean savePost(PostBar post) throws ServerInterfaceException {
        if (post == null) {
            return false;
        }
        String url;
        Map<String, String> params = new HashMap<>();
        // Example: a new post with a null server id goes to createUrl with kind set; after state
        // 200 with data {"id":42}, idInServer becomes 42 and a second save goes to /post/42/edit.
        if (post.getIdInServer() != null) {
            url = editPostUrl.replace("{post_id}", post.getIdInServer().toString());
        } else {
            url = createPostUrl;
            params.put("kind", post.getKind());
            params.put("recommendation_kind", post.getRecommendationKind());
        }

        params.put("name", post.getName());
        params.put("info", post.getInfo());
        params.put("collection_visibility", post.getVisibleLimit());
        params.put("logo_path", post.getLogoPath());
        params.put("logo_etag", post.getLogoEtag());
        params.put("icon_path", post.getIconPath());
        params.put("icon_etag", post.getIconEtag());
        // Booleans are encoded as the strings "1" and "0" for the form.
        params.put("accessible_by_all", post.getEveryoneScan() ? "1" : "0");
        params.put("admin_approve", post.getAdminAgree() ? "1" : "0");
        // Rules are only sent when the list is non-empty, so an empty or null list sends no
        // "rules" field at all; a list ["a","b"] is sent as the string ["a","b"] in JSON array
        // form.
        if (ValidationUtils.isCollectionNotEmpty(post.getRules())) {
            JSONArray arr = new JSONArray();
            for (String rule : post.getRules()) {
                arr.put(rule);
            }
            params.put("rules", arr.toString());
        }
        JSONObject ret = requestPostForm(url, params);
        try {
            if (ret.getInt("state") == 200) {
                // The id is read with OrmliteUtils.getInteger from the data object of the reply.
                post.setIdInServer(OrmliteUtils.getInteger(ret.getJSONObject("data"), "id"));
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * Saves only the post's rules (PostMakeRuleActivity's edit mode), sent to the edit endpoint as
     * savePost sends them: a JSON array string. True only on state 200.
     */
    public static boolean updateRules(Integer postId, List<String> rules) {
        // The rules list must be non-null since it is iterated; an empty list is still sent, as
        // "[]", unlike savePost which omits the field for an empty list.
        String url = editPostUrl.replace("{post_id}", postId.toString());
        Map<String, String> params = new HashMap<>();
        JSONArray arr = new JSONArray();
        for (String rule : rules) {
            arr.put(rule);
        }
        params.put("rules", arr.toString());
        JSONObject ret = requestPostForm(url, params);
        try {
            if (ret.getInt("state") == 200) {
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * Success is set only on state 200; on state 40105 the text in data.err_msg becomes the
     * response message. Any other state returns the response untouched, with neither success set
     * nor a message, so callers tell the cases apart by checking success first and then msg.
     */
    public static ServerResponse dissolvePost(Integer postId) {
        ServerResponse resp = new ServerResponse();
        String url = dissolutionUrl.replace("{post_id}", postId.toString());
        Map<String, String> params = new HashMap<>();
        JSONObject ret = requestPostForm(url, params);
        try {
            int state = ret.getInt("state");
            if (state == 200) {
                resp.setSuccess(true);
            } else if (state == 40105) {
                String msg = ret.getJSONObject("data").getString("err_msg");
                resp.setMsg(msg);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return resp;
    }

    /**
     * Generic item call: the caller passes the item template (such as the refresh or delete URL)
     * and only {item_id} is replaced; empty params are sent and true means state 200.
     */
    public static boolean sendItemRequest(String urlFormat, Integer itemId) {
        String url = urlFormat.replace("{item_id}", itemId.toString());
        Map<String, String> params = new HashMap<>();
        JSONObject ret = getJsonWithParams(url, params);
        try {
            if (ret.getInt("state") == 200) {
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return false;
    }

    public static boolean demoteAdmin(Integer postId, Integer userId) {
        return promoteUser(postId, userId, "demote_admin");
    }

    public static boolean followPost(Integer postId) {
        return setFollow(postId, true);
    }

    /**
     * Both directions use a form request with no fields; only the endpoint differs.
     */
    public static boolean setFollow(Integer postId, boolean isFollow) {
        String url;
        if (isFollow) {
            url = followUrl.replace("{post_id}", postId.toString());
        } else {
            url = unfollowUrl.replace("{post_id}", postId.toString());
        }

        Map<String, String> params = new HashMap<>();
        JSONObject ret = requestPostForm(url, params);
        try {
            if (ret.getInt("state") == 200) {
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * start is optional but length must be non-null. The result map may hold "mine" and "others",
     * each added only when present in data; the same map is returned on success and failure, so a
     * failed call yields an empty map rather than null.
     */
    public static Map<String, List<User>> getContributions(Integer postId, Integer start, Integer length) {
        Map<String, List<User>> retMap = new HashMap<>();

        String url = contributionUrl.replace("{post_id}", postId.toString());
        Map<String, String> params = new HashMap<>();
        if (start != null) {
            params.put("start", start.toString());
        }
        params.put("length", length.toString());
        JSONObject ret = getJsonWithParams(url, params);
        try {
            if (ret.getInt("state") == 200) {
                JSONObject data = ret.getJSONObject("data");
                if (data.has("mine")) {
                    // The caller's own entry is wrapped in a one-element list so both keys share
                    // the List<User> value type.
                    User mine = parseUser(data.getJSONObject("mine"), null, null);
                    List<User> mineList = new ArrayList<>();
                    mineList.add(mine);
                    retMap.put("mine", mineList);
                }
                if (data.has("others")) {
                    retMap.put("others", parseUserArray(data.getJSONArray("others")));
                }
                return retMap;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return retMap;
    }

    /**
     * Reads the admin applications through the shared user-list helper, which tags each user with
     * rank "10".
     */
    public static List<User> getAdminApplies(Integer postId) {
        return getUsersByUrl(postId, adminAppliesUrl);
    }

    /**
     * Posts the JSON body {"items":["post"]} and parses the whole data object as a PostBar;
     * returns null on any other state or parse error.
     */
    public static PostBar getPostInfo(Integer postId) {
        String url = postInfoUrl.replace("{post_id}", postId.toString());
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray items = new JSONArray();
            items.put("post");
            jsonObject.put("items", items);
            JSONObject result = postJsonObject(url, jsonObject);
            if (result.getInt("state") == 200) {
                JSONObject data = result.getJSONObject("data");
                return parsePostBar(data);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * departmentId serves twice: as the channel id and, through its toString, as the kind code; it
     * must be non-null because toString is called before the null check inside the helper.
     */
    public static List<PostBar> listExplorePosts(Object departmentId, Object start, Integer length) {
        String url = exploreUrl;
        return fetchPostsByChannel(departmentId, departmentId.toString(), start, length, url);
    }

    /**
     * Same as listExplorePosts but forwards the member-icon flag to the icon-aware fetch.
     */
    public static List<PostBar> listExplorePostsWithIcons(Object departmentId, Object start, Integer length,
                                                          boolean withMemberIcons) {
        String url = exploreUrl;
        return fetchPostsByChannelWithIcons(departmentId, departmentId.toString(), start, length, url, withMemberIcons);
    }


    /**
     * start is optional, length must be non-null; channel_id is added only for a non-null
     * departmentId, while kind is always sent. Posts that parsePostBar returns as null are
     * skipped. An unsuccessful state yields an empty list; a parse error midway returns the posts
     * collected so far.
     */
    public static List<PostBar> fetchPostsByChannel(Object departmentId, String departmentCode,
                                                    Object start, Integer length, String url) {
        List<PostBar> postBars = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        if (start != null) {
            params.put("start", start.toString());
        }
        params.put("length", length.toString());

        if (departmentId != null) {
            params.put("channel_id", departmentId.toString());
        }
        params.put("kind", departmentCode);

        JSONObject result = getJsonWithParams(url, params);
        try {
            if (result.getInt("state") == 200) {
                JSONObject data = result.getJSONObject("data");
                JSONArray posts = data.getJSONArray("posts");
                for (int i = 0; i < posts.length(); i++) {
                    PostBar post = parsePostBar(posts.getJSONObject(i));
                    if (post != null) {
                        // Each kept post records the requested channel's code, taken from
                        // departmentId.
                        post.setChannelCode(departmentId.toString());
                        postBars.add(post);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return postBars;
    }

    /**
     * Differs from fetchPostsByChannel in that length is optional and a with_member_icons field is
     * added.
     */
    public static List<PostBar> fetchPostsByChannelWithIcons(Object departmentId, String departmentCode,
                                                             Object start, Integer length, String url, boolean withMemberIcons) {
        List<PostBar> postBars = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        if (start != null) {
            params.put("start", start.toString());
        }

        if (length != null) {
            params.put("length", length.toString());
        }

        if (departmentId != null) {
            params.put("channel_id", departmentId.toString());
        }
        params.put("kind", departmentCode);

        // The flag is sent as "1" when true and as an empty string when false, so the key is
        // present in both cases.
        params.put("with_member_icons", withMemberIcons ? "1" : "");

        JSONObject result = getJsonWithParams(url, params);
        try {
            if (result.getInt("state") == 200) {
                JSONObject data = result.getJSONObject("data");
                JSONArray posts = data.getJSONArray("posts");
                for (int i = 0; i < posts.length(); i++) {
                    PostBar post = parsePostBar(posts.getJSONObject(i));
                    if (post != null) {
                        post.setChannelCode(departmentId.toString());
                        postBars.add(post);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return postBars;
    }

    /**
     * Detail without contribution data; sign controls whether sign-in info is requested.
     */
    public static ServerResponse getPostDetail(Integer postId, boolean sign) {
        return getPostDetailWithOptions(postId, sign, false);
    }

    /**
     * Builds the body {"post":{...}}, adding "sign_info":1 and "contribution":1 only for true
     * flags; for sign true and contribution false the body is {"post":{"sign_info":1}}. On state
     * 200 data.post is parsed into the response object; on state 403001 data.msg becomes the
     * message; other states leave the response as constructed.
     */
    public static ServerResponse getPostDetailWithOptions(Integer postId, boolean sign, boolean contribution) {
        ServerResponse resp = new ServerResponse();
        String url = postxInfoUrl.replace("{post_id}", postId.toString());
        JSONObject data = new JSONObject();
        JSONObject postData = new JSONObject();
        try {
            if (sign) {
                postData.put("sign_info", 1);
            }
            if (contribution) {
                postData.put("contribution", 1);
            }
            data.put("post", postData);
            JSONObject ret = postJsonObject(url, data);
            int state = ret.getInt("state");
            if (state == 200) {
                resp.setSuccess(true);
                JSONObject retData = ret.getJSONObject("data");
                resp.setObject(ServerHandler.parsePostBar(retData.getJSONObject("post")));
            } else if (state == 403001) {
                resp.setSuccess(false);
                String msg = ret.getJSONObject("data").getString("msg");
                resp.setMsg(msg);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return resp;
    }

    /**
     * order selects the request shape and must be non-null: "message" puts the paging object under
     * "messages"; "mine" puts it under "feeds" with filter "mine"; any other value is sent as
     * "order", and only in that branch does food_coupon add "food_coupon":"1". length must be
     * non-null. Example: order "mine", start 0, length 10 gives
     * {"feeds":{"start":"0","length":"10","filter":"mine"}}.
     */
    public static List<QuanData> getPostFeeds(Integer postId, String order, Integer start, Integer length, boolean food_coupon) {
        String url = postxInfoUrl.replace("{post_id}", postId.toString());
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject feeds = new JSONObject();
            if (start != null) {
                feeds.put("start", start.toString());
            }
            feeds.put("length", length.toString());
            if (order.equals("message")) {
                jsonObject.put("messages", feeds);
            } else {
                if (order.equals("mine")) {
                    feeds.put("filter", order);
                } else {
                    feeds.put("order", order);
                    if (food_coupon) {
                        feeds.put("food_coupon", "1");
                    }
                }
                jsonObject.put("feeds", feeds);
            }
            JSONObject result = postJsonObject(url, jsonObject);

            // The reply is always read from data.feeds, whichever key the request used; any
            // failure returns null rather than an empty list.
            if (result.getInt("state") == 200) {
                JSONObject data = result.getJSONObject("data");
                JSONArray feedsArr = data.getJSONArray("feeds");
                return parseQuanDataList(feedsArr);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return null;
    }

    public static List<User> getJoinApplies(Integer postId) {
        return getUsersByUrl(postId, joinAppliesUrl);
    }

    /**
     * Requests the "about" kind with no sequence position.
     */
    public static PostUserCollection getPostAbout(Integer postId, Integer length) {
        return fetchPostUsers(postId, null, length, "about");
    }

    public static PostUserCollection getPostMembers(Integer postId, String position, Integer length) {
        return fetchPostUsers(postId, position, length, "members");
    }

    /**
     * seq is always put, even when pos is null; length only when non-null. The creator, admin and
     * users arrays each fill the matching list of the collection when present. A parse error
     * midway leaves the lists filled up to that point, and that partial collection is returned.
     */
    public static PostUserCollection fetchPostUsers(Integer postId, String pos, Integer length, String kind) {
        PostUserCollection userCollection = new PostUserCollection();

        String url = membersUrl.replace("{post_id}", postId.toString());
        Map<String, String> params = new HashMap<>();
        params.put("kind", kind);
        params.put("seq", pos);
        if (length != null) {
            params.put("length", length.toString());
        }

        JSONObject ret = getJsonWithParams(url, params);
        try {
            if (ret.getInt("state") == 200) {
                JSONObject data = ret.getJSONObject("data");
                if (data.has("creator")) {
                    JSONArray creatorArr = data.getJSONArray("creator");
                    for (int i = 0; i < creatorArr.length(); i++) {
                        User creator = parseUser(creatorArr.getJSONObject(i), null, null);
                        // Creators, admins and plain users are tagged with the rank strings "30",
                        // "20" and "10" respectively, per source array.
                        creator.setRank("30");
                        userCollection.getCreatorList().add(creator);
                    }
                }
                if (data.has("admin")) {
                    JSONArray adminArr = data.getJSONArray("admin");
                    for (int i = 0; i < adminArr.length(); i++) {
                        User admin = parseUser(adminArr.getJSONObject(i), null, null);
                        admin.setRank("20");
                        userCollection.getAdminList().add(admin);
                    }
                }
                if (data.has("users")) {
                    JSONArray usersArr = data.getJSONArray("users");
                    for (int i = 0; i < usersArr.length(); i++) {
                        User user = parseUser(usersArr.getJSONObject(i), null, null);
                        user.setRank("10");
                        userCollection.getUserList().add(user);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return userCollection;
    }

    /**
     * A non-null start is sent as "seq" together with style "oldest"; without start neither field
     * is sent. Length is optional. Returns an empty list unless state is 200 and data.photos
     * parses.
     */
    public static List<Photo> getPostPhotos(Integer postId, Object start, Integer length) {
        List<Photo> photos = new ArrayList<>();
        String url = photosUrl.replace("{post_id}", postId.toString());
        Map<String, String> params = new HashMap<>();
        if (start != null) {
            params.put("seq", start.toString());
            params.put("style", "oldest");
        }
        if (length != null) {
            params.put("length", length.toString());
        }

        JSONObject ret = getJsonWithParams(url, params);
        try {
            if (ret.getInt("state") == 200) {
                JSONObject data = ret.getJSONObject("data");
                JSONArray photoArr = data.getJSONArray("photos");
                photos = parsePhotoList(photoArr);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return photos;
    }

    /**
     * Sends no parameter map (null) and reads data.users; every user gets rank "10" regardless of
     * role, matching the plain-user tag in fetchPostUsers.
     */
    public static List<User> getUsersByUrl(Integer postId, String urlFormat) {
        List<User> users = new ArrayList<>();
        String url = urlFormat.replace("{post_id}", postId.toString());
        try {
            JSONObject ret = getJsonWithParams(url, null);
            if (ret.getInt("state") == 200) {
                JSONObject data = ret.getJSONObject("data");
                JSONArray usersArr = data.getJSONArray("users");
                for (int i = 0; i < usersArr.length(); i++) {
                    User user = parseUser(usersArr.getJSONObject(i), null, null);
                    user.setRank("10");
                    users.add(user);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return users;
    }

    /**
     * Same shape as applyToJoin, sending the statement as "info", but the request itself sits
     * inside the try block.
     */
    public static boolean applyAdmin(Integer postId, String statement) {
        String url = applyAdminUrl.replace("{post_id}", postId.toString());
        Map<String, String> params = new HashMap<>();
        try {
            params.put("info", statement);
            JSONObject ret = requestPostForm(url, params);
            if (ret.getInt("state") == 200) {
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * After filling {item_id} with the given id, String.replace swaps every occurrence of the text
     * "opr" for like or unlike; with itemOprUrl and id 7 the path ends /postx_item/7/like. A
     * template without "opr" is used unchanged.
     */
    public static boolean setItemLiked(String urlFormat, Integer postId, boolean isLiked) {
        String url = urlFormat.replace("{item_id}", postId.toString());
        Map<String, String> params = new HashMap<>();
        JSONObject ret;
        if (isLiked) {
            url = url.replace("opr", "like");
        } else {
            url = url.replace("opr", "unlike");
        }
        ret = getJsonWithParams(url, params);

        try {
            if (ret.getInt("state") == 200) {
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * The action name becomes the parameter key and the user id its value, so banning user 5 sends
     * {"ban":"5"} to the promote endpoint.
     */
    public static boolean promoteUser(Integer postId, Integer userId, String action) {
        Map<String, String> params = new HashMap<>();
        String url = promoteUrl.replace("{post_id}", postId.toString());
        params.put(action, userId.toString());
        try {
            JSONObject ret = getJsonWithParams(url, params);
            if (ret.getInt("state") == 200) {
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return false;
    }

    /**
     * Builds a partial QuanData holding only liked state, like and comment counts, and, when
     * present, likers and comments; optJSONArray returns null for a missing key, so those fields
     * stay unset. Returns null on any other state or a parse error.
     */
    public static QuanData getItemDetail(String urlFormat, Integer itemId) {
        String url = urlFormat.replace("{item_id}", itemId.toString());
        Map<String, String> params = new HashMap<>();
        JSONObject ret = getJsonWithParams(url, params);
        try {
            if (ret.getInt("state") == 200) {
                JSONObject data = ret.getJSONObject("data");
                QuanData quanData = new QuanData();
                quanData.setLiked(OrmliteUtils.getBoolean(data, "liked"));
                quanData.setLikeCount(OrmliteUtils.getInteger(data, "liker_count"));
                quanData.setCommentCount(OrmliteUtils.getInteger(data, "comment_count"));

                JSONArray likers = data.optJSONArray("likers");
                if (likers != null) {
                    quanData.setLikers(parseUserArray(likers));
                }
                JSONArray comments = data.optJSONArray("comments");
                if (comments != null) {
                    quanData.setComments(parseCommentList(comments, null));
                }
                return quanData;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return null;
    }

    public static boolean rejectAdmin(Integer postId, Integer userId) {
        return promoteUser(postId, userId, "reject_admin");
    }

    public static boolean rejectJoin(Integer postId, Integer userId) {
        return promoteUser(postId, userId, "reject_join");
    }

    /**
     * Sends the video id as a string in a JSON body {"video_id":"..."} through postJsonObject;
     * true only on state 200.
     */
    public static boolean attachVideo(Integer postId, Integer videoId) {
        String url = uploadVideoUrl.replace("{post_id}", postId.toString());
        JSONObject params = new JSONObject();
        try {
            params.put("video_id", videoId.toString());
            JSONObject ret = postJsonObject(url, params);
            if (ret.getInt("state") == 200) {
                return true;
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return false;
    }

}
