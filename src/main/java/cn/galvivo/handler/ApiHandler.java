package cn.galvivo.handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.ActionResult;
import cn.galvivo.bean.CommentResult;
import cn.galvivo.bean.UploadTask;
import cn.galvivo.bean.UserListPage;
import cn.galvivo.bean.VoteItem;
import cn.galvivo.modules.main.model.bean.UserListItem;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.BlackNameList;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Comment;
import cn.galvivo.ormlite.model.QuestionAnswer;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.MyPreference;
import network.ServerConfig;
import okhttp3.FormBody;
import cn.galvivo.server.bean.film.ResourceAudio;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Who is signed in, and the server calls of the main screen's launch steps. Signed in means a
 * current login is stored ("current_login": the openid or access token the sign-in saved, as
 * ServerHandler keeps it) and the local user row for it exists. Server calls go through the app's
 * HTTP client to its server, with the signed-in user's token, and answer null when the server
 * can't be reached or answers a state other than 200.
 */
public class ApiHandler {

    /**
     * The region picker's entries from the country.txt asset: a JSON array of {name, sub}, sub
     * being the entries under it (provinces, then cities). Null when the text is not such an array.
     */
    public static List<cn.galvivo.bean.Country> parseCountries(String text) {
        try {
            return parseCountries(new JSONArray(text));
        } catch (JSONException e) {
            return null;
        }
    }

    private static List<cn.galvivo.bean.Country> parseCountries(JSONArray array) {
        List<cn.galvivo.bean.Country> countries = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            cn.galvivo.bean.Country country = new cn.galvivo.bean.Country();
            country.setName(item.optString("name"));
            JSONArray sub = item.optJSONArray("sub");
            if (sub != null) {
                country.setCountryList(parseCountries(sub));
            }
            countries.add(country);
        }
        return countries;
    }

    public static boolean isLogin() {
        return getCurrentUser() != null;
    }

    /** The signed-in user's id on the server, 0 when nobody is signed in. */
    public static Integer getUserId() {
        User user = getCurrentUser();
        Integer id = user == null ? null : user.getIdInServer();
        return id == null ? 0 : id;
    }

    /** The signed-in user's access token, null when nobody is signed in. */
    static String getAccessToken() {
        User user = getCurrentUser();
        return user == null ? null : user.getAtk();
    }

    public static User getCurrentUser() {
        String login = MyPreference.INSTANCE.getAttributeString("current_login", null);
        if (login == null || login.isEmpty()) {
            return null;
        }
        return UserDao.getInstance().findByOpenIdOrAtk(login);
    }

    /** The signed-in user's row, null when nobody is signed in. */
    public static User getUser() {
        return getCurrentUser();
    }

    /**
     * The signed-in user's level news (GET /v1/user/rich_level_info): {title, content}, or null
     * when there is none to tell.
     */
    public static String[] fetchLevelInfo() {
        JSONObject data = getObject("/v1/user/rich_level_info");
        if (data == null || !data.has("title")) {
            return null;
        }
        return new String[]{data.optString("title"), data.optString("content")};
    }

    /**
     * Users the server recommends to follow (GET /user/recommend_for_new_user, the groups
     * UserRecommendActivity shows: recommend[].users[] of {id, name, icon_url}), null on failure.
     */
    public static List<User> fetchRecommendUsers() {
        JSONObject body = getObject("/user/recommend_for_new_user");
        JSONArray groups = body == null ? null : body.optJSONArray("recommend");
        if (groups == null) {
            return null;
        }
        List<User> users = new ArrayList<User>();
        for (int g = 0; g < groups.length(); g++) {
            JSONObject group = groups.optJSONObject(g);
            JSONArray data = group == null ? null : group.optJSONArray("users");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                User user = new User();
                user.setIdInServer(item.optInt("id"));
                user.setName(item.optString("name"));
                user.setIcon(item.optString("icon_url"));
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Asks the server to sign the upload of task's file (POST /cv_common/upload/signature, storage
     * "qiniu", the key as path and the content etag) and keeps the upload token it answers in
     * task.token; an upload host the answer names ("up_host") is kept as the setting
     * "settings_upload_host", which uploadUrl applies. False when the server refuses or gives no token.
     */
    public static boolean requestUploadToken(UploadTask task) {
        try {
            JSONObject file = new JSONObject().put("path", task.key).put("etag", task.etag);
            JSONObject body = new JSONObject().put("storage", "qiniu").put("place", "")
                    .put("udid", PathConsts.udid).put("files", new JSONArray().put(file));
            JSONObject data = postJson("/cv_common/upload/signature", body);
            String token = data == null || data.optJSONObject("data") == null ? null
                    : data.getJSONObject("data").optString("token", null);
            if (token == null || token.isEmpty()) {
                return false;
            }
            task.token = token;
            String upHost = data.getJSONObject("data").optString("up_host", "");
            if (!upHost.isEmpty()) {
                MyPreference.INSTANCE.setAttributeString("settings_upload_host", upHost);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The store's upload url (CloudAdapter's upload manager converts each through this) on the
     * upload host the setting "settings_upload_host" names, path kept; unchanged without it.
     */
    public static String uploadUrl(String url) {
        String upHost = MyPreference.INSTANCE.getAttributeString("settings_upload_host", "");
        if (upHost == null || upHost.isEmpty()) {
            return url;
        }
        java.net.URI uri = java.net.URI.create(url);
        return upHost + (uri.getRawPath() == null ? "" : uri.getRawPath()) + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    /**
     * The user's profile from the server (GET /v3/user/{id}/info, fields joined with commas)
     * written into user (a new row of userType when null): name, icon, gender, age, logo and the
     * counts the profile screens show. Null when the server gives no user.
     */
    public static User fetchUserInfo(Integer userId, Integer userType, User user, String... fields) {
        StringBuilder query = new StringBuilder();
        for (String field : fields) {
            query.append(query.length() == 0 ? "" : ",").append(field);
        }
        JSONObject data = getObject("/v3/user/" + userId + "/info?fields=" + query);
        if (data == null) {
            return null;
        }
        if (user == null) {
            user = new User();
            user.setUserType(userType);
        }
        user.setIdInServer(data.optInt("id", userId));
        user.setName(data.optString("name", user.getName()));
        user.setIcon(data.optString("icon", user.getIcon()));
        user.setGender(data.optString("gender", user.getGender()));
        user.setAge(data.optString("age", user.getAge()));
        user.setLogoPath(data.optString("logo_path", user.getLogoPath()));
        user.setLogoEtag(data.optString("logo_etag", user.getLogoEtag()));
        user.setFollowersCount(data.optInt("followers_count"));
        user.setFollowingsCount(data.optInt("followings_count"));
        user.setLikeCount(data.optInt("like_count"));
        user.setAlbumsCount(data.optInt("albums_count"));
        user.setVideosCount(data.optInt("videos_count"));
        user.setFavCount(data.optInt("fav_count"));
        user.setLikeVideosCount(data.optInt("like_videos_count"));
        // The counts under the names the mine tab's header (MineHeaderView) shows
        user.setFollowers_count_v2(data.optInt("followers_count_v2"));
        user.setFollowings_count_v2(data.optInt("followings_count_v2"));
        user.setFriendsCount(data.optInt("friends_count_v2"));
        return user;
    }

    // ---- a work and its comments (VideoPlayWithCommentActivity) ----

    /** A video as the server has it now (POST /v2/video/{id}/info), null when it can't be had. */
    public static Video getVideo(Integer id, boolean withComments, boolean withLikers, boolean withTags, int start, int length) {
        JSONObject data = getObject(post("/v2/video/" + id + "/info", null));
        if (data == null || !data.has("id")) {
            return null;
        }
        Video video = new Video();
        fillSlide(video, data);
        video.setConfigPath(data.optString("config_path", null));
        return video;
    }

    /** An album as the server has it now (POST /v2/album/{id}/info), null when it can't be had. */
    public static Album getAlbum(Integer id, boolean withComments, boolean withLikers) {
        JSONObject data = getObject(post("/v2/album/" + id + "/info", null));
        if (data == null || !data.has("id")) {
            return null;
        }
        Album album = new Album();
        fillSlide(album, data);
        album.setTemplateId(data.optString("template_id", null));
        return album;
    }

    private static void fillSlide(Slide slide, JSONObject data) {
        slide.setIdInServer(data.optInt("id"));
        slide.setName(data.optString("name", null));
        slide.setDesc(data.optString("desc", null));
        slide.setRace(data.optString("race", ""));
        slide.setMp4Path(data.optString("mp4_path", null));
        slide.setMp4Url(data.optString("mp4_url", null));
        slide.setLogoPath(data.optString("logo_path", null));
        slide.setLikeCount(data.optInt("like_count"));
        slide.setCommentsCount(data.optInt("comments_count"));
        slide.setLiked(data.optBoolean("liked"));
        slide.setFaved(data.optBoolean("faved"));
        slide.setFavCount(data.optInt("fav_count"));
        slide.setReferenceCount(data.optInt("reference_count"));
        slide.setPlayCount(data.optInt("play_count"));
        slide.setPublished(data.optBoolean("published", true));
        slide.setExpired(cn.galvivo.ormlite.OrmliteUtils.getBoolean(data, "expired"));  // As ServerHandler reads it (the work page tests it)
        slide.setFollowState(data.optInt("follow_state"));
        slide.diamond_count = data.optInt("diamond_count");  // The gifts the work got (the story work page sums them)
        slide.bean_count = data.optInt("bean_count");
        JSONObject user = data.optJSONObject("user");
        slide.setUserId(user != null ? user.optInt("id") : data.optInt("user_id"));
        if (user != null) {
            slide.setUserName(user.optString("name", null));
            slide.setUserIconUrl(user.optString("icon_url", null));
        }
        List<User> likers = new ArrayList<User>();
        JSONArray array = data.optJSONArray("likers");
        for (int i = 0; array != null && i < array.length(); i++) {
            likers.add(parseUser(array.optJSONObject(i)));
        }
        slide.setLikers(likers);
        // What the KTV work page (SongEnjoyActivity and its header) reads, as ServerHandler.parseVideo reads it
        if (user != null) {
            slide.user = cn.galvivo.utilcode.util.GsonUtils.fromJson(user.toString(), cn.galvivo.ormlite.model.SlideUser.class);
            slide.pendant_url = user.optString("pendant_url", null);
            slide.setUserVip(user.optInt("vip"));
        }
        slide.setInfo(data.optString("info", null));
        slide.detail_desc = data.optString("detail_desc", null);
        slide.audio_only = data.optInt("audio_only");
        slide.playing = json.JsonUtil.fromJson(data.optJSONObject("playing"), cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean.Playing.class);
        if (data.has("ktv_route")) {
            slide.ktv_route = json.JsonUtil.fromJson(data.optJSONObject("ktv_route"), java.util.Map.class);
        }
        cn.galvivo.net.ServerHandler.fillSlideExtras(slide, data);
    }

    private static User parseUser(JSONObject json) {
        User user = new User();
        user.setIdInServer(json.optInt("id"));
        user.setName(json.optString("name"));
        user.setIcon(json.optString("icon"));
        return user;
    }

    /**
     * A page of a work's comments (GET /{kind}/{id}/comments), newest first for sort "latest";
     * cursor is the id of the last comment already shown (null for the first page). Null when
     * the server can't be reached.
     */
    public static CommentResult getComments(String kind, Integer id, String sort, String cursor, int length) {
        HttpUrl.Builder url = HttpUrl.parse(ServerConfig.INSTANCE.getBackServer() + "/" + kind + "/" + id + "/comments")
                .newBuilder().addQueryParameter("sort", sort).addQueryParameter("length", String.valueOf(length));
        if (cursor != null) {
            url.addQueryParameter("cursor", cursor);
        }
        JSONObject body = call(new Request.Builder().url(url.build()));
        JSONArray data = body == null ? null : body.optJSONArray("data");
        if (data == null) {
            return null;
        }
        CommentResult result = new CommentResult();
        for (int i = 0; i < data.length(); i++) {
            result.getComments().add(parseComment(data.optJSONObject(i)));
        }
        return result;
    }

    /**
     * Posts a comment on a work (POST /v4/{kind}/{id}/comment), or a reply to one of its comments
     * when replyCommentId is given; the comment made, or null.
     */
    public static Comment postComment(String kind, Integer id, String content, String replyCommentId) {
        FormBody.Builder form = new FormBody.Builder().add("content", content);
        if (replyCommentId != null) {
            form.add("reply_comment_id", replyCommentId);
        }
        JSONObject data = getObject(post("/v4/" + kind + "/" + id + "/comment", form.build()));
        if (data == null) {
            return null;
        }
        Comment comment = parseComment(data);
        if (replyCommentId != null) {
            comment.setReplyId(Integer.valueOf(replyCommentId));
        }
        return comment;
    }

    private static Comment parseComment(JSONObject json) {
        Comment comment = new Comment();
        comment.setId(json.optString("id"));
        comment.setContent(json.optString("content"));
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            comment.setUser(parseUser(user));
            comment.setUserId(user.optInt("id"));
            comment.setUserName(user.optString("name"));
        } else {
            comment.setUserId(json.optInt("user_id"));
        }
        return comment;
    }

    /**
     * A page of the comments of {kind} id as a tree (GET /v5/{kind}/{id}/comment/tree): the
     * top-level comments newest first, length after the one of the given seq (null: the first
     * page), each with its replies. Null when the server can't be reached.
     */
    public static List<Comment> getCommentTree(String kind, Integer id, String seq, int length) {
        JSONObject data = getObject("/v5/" + kind + "/" + id + "/comment/tree?length=" + length
                + (seq != null ? "&seq=" + seq : ""));
        JSONObject all = data == null ? null : data.optJSONObject("all_replies");
        if (all == null) {
            return null;
        }
        JSONArray array = all.optJSONArray("replies");
        List<Comment> comments = new ArrayList<Comment>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Comment comment = ServerHandler.parseComment(array.optJSONObject(i));
            if (comment != null) {
                comments.add(flatten(comment));
            }
        }
        return comments;
    }

    /** The comment commentId with its replies (GET /comment/{id}/replies), null when it can't be had. */
    public static Comment getCommentReplies(Integer commentId) {
        JSONObject data = getObject("/comment/" + commentId + "/replies");
        Comment comment = data == null ? null : ServerHandler.parseComment(data);
        return comment == null ? null : flatten(comment);
    }

    /** The writer's and the answered user's fields of a parsed comment and its replies, as the lists read them. */
    private static Comment flatten(Comment comment) {
        if (comment.getId() != null && comment.getId().matches("\\d+")) {
            comment.setIdInServer(Integer.valueOf(comment.getId()));
        }
        User user = comment.getUser();
        if (user != null) {
            comment.setUserId(user.getIdInServer());
            comment.setUserName(user.getName());
            comment.setUserIcon(user.getIcon());
        }
        User replyUser = comment.getReplyUser();
        if (replyUser != null) {
            comment.setReplyId(replyUser.getIdInServer());
            comment.setReplyName(replyUser.getName());
        }
        if (comment.getReplies() != null) {
            for (Comment reply : comment.getReplies()) {
                flatten(reply);
            }
        }
        return comment;
    }

    /** Likes or unlikes a work (POST /content/{id}/like or un_like); true when the server took it. */
    public static Boolean like(Integer id, Boolean like, String catId) {
        FormBody form = new FormBody.Builder().add("place", catId == null ? "" : catId).build();
        return post("/content/" + id + (like ? "/like" : "/un_like"), form) != null;
    }

    /** Registers this device's Baidu push channel with the server (POST /push/baidu/register); true when taken. */
    public static boolean bindPushChannel(String appId, String userId, String channelId, String requestId) {
        FormBody form = new FormBody.Builder().add("app_id", appId).add("user_id", userId)
                .add("channel_id", channelId).add("request_id", requestId).build();
        return post("/push/baidu/register", form) != null;
    }

    /** Registers this device's Huawei push token with the server (POST /push/huawei/register); true when taken. */
    public static boolean registerPushToken(String token) {
        return post("/push/huawei/register", new FormBody.Builder().add("token", token).build()) != null;
    }

    /** Deletes the user's own work (GET /v3/video/{id}/delete?kind=video|album). */
    public static Boolean deleteSlide(Slide slide) {
        return get("/v3/video/" + slide.getIdInServer() + "/delete?kind=" + (slide instanceof Album ? "album" : "video")) != null;
    }

    /** Sends a work's new cover (POST /v2/{video|album}/{id}/update with logo_path and logo_etag); true when the server took it. */
    public static boolean updateSlide(Slide slide) {
        FormBody form = new FormBody.Builder().add("logo_path", slide.getLogoPath())
                .add("logo_etag", slide.getLogoEtag() == null ? "" : slide.getLogoEtag()).build();
        return post("/v2/" + (slide instanceof Album ? "album" : "video") + "/" + slide.getIdInServer() + "/update", form) != null;
    }

    /** Takes the user's own work off the public lists (GET /video/{id}/retract). */
    public static Boolean retractSlide(Integer id) {
        return get("/video/" + id + "/retract") != null;
    }

    /** Invites the user to a post bar (POST /postbar/{post_id}/invite). */
    public static Boolean invitePost(Integer userId, Integer studioId, Integer postId, String place) {
        FormBody form = new FormBody.Builder().add("user_id", String.valueOf(userId)).add("place", place).build();
        return post("/postbar/" + postId + "/invite", form) != null;
    }

    /**
     * The works entered in a post bar's vote, most votes first, length after the first start
     * (null: from the first) (GET /post/{id}/vote_works); null when the server can't be reached.
     */
    public static List<VoteItem> getVoteWorks(Integer postId, Integer start, int length) {
        JSONArray data = getArray("/post/" + postId + "/vote_works?length=" + length + (start != null ? "&start=" + start : ""));
        if (data == null) {
            return null;
        }
        List<VoteItem> items = new ArrayList<VoteItem>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.optJSONObject(i);
            VoteItem item = new VoteItem();
            item.setId(json.optInt("id"));
            item.setVoteCount(json.optInt("vote_count"));
            item.setVoted(json.optBoolean("voted"));
            JSONObject work = json.optJSONObject("work");
            if (work != null) {
                Video video = new Video();
                video.setIdInServer(work.optInt("id"));
                video.setName(work.optString("name", null));
                video.setLogoPath(work.optString("logo_path", null));
                item.setOwner(video);
            }
            items.add(item);
        }
        return items;
    }

    /** Votes for an entry of a post bar's vote (POST /post/vote_work/{id}/vote); the server's message when it refuses. */
    public static ActionResult voteWork(Integer itemId) {
        JSONObject body = answer(new Request.Builder().url(ServerConfig.INSTANCE.getBackServer() + "/post/vote_work/" + itemId + "/vote")
                .post(new FormBody.Builder().build()));
        if (body == null) {
            return new ActionResult(false, MyApplication.getResString(R.string.vote_failed));
        }
        return new ActionResult(body.optInt("state") == 200, body.optString("msg"));
    }

    /**
     * The messages of the signed-in user's support thread after the one of seq afterSeq (null:
     * the newest page), oldest first, stamped as ownerId's (GET /v2/user/feedbacks, newest first,
     * 20 at a time); null when the server can't be reached.
     */
    public static List<QuestionAnswer> getSupportThread(String afterSeq, Integer ownerId) {
        JSONObject data = getObject("/v2/user/feedbacks?length=20");
        JSONArray array = data == null ? null : data.optJSONArray("feedbacks");
        if (array == null) {
            return null;
        }
        List<QuestionAnswer> answers = new ArrayList<QuestionAnswer>();
        for (int i = array.length() - 1; i >= 0; i--) {
            JSONObject json = array.optJSONObject(i);
            long seq = json.optLong("seq");
            if (afterSeq != null && seq <= Long.parseLong(afterSeq)) {
                continue;
            }
            QuestionAnswer answer = new QuestionAnswer();
            answer.setSeq(String.valueOf(seq));
            answer.setOwnerId(ownerId);
            JSONObject content = json.optJSONObject("content");
            answer.setContent(content != null ? content.optString("text") : json.optString("content"));
            String createdAt = json.optString("created_at", null);
            answer.setCreatedAt(createdAt != null ? DateUtils.parseDateTime(createdAt) : null);
            JSONObject user = json.optJSONObject("user");
            if (user != null) {
                answer.setUserId(user.optInt("id"));
                answer.setName(user.optString("name"));
                answer.setIcon(user.optString("icon_url"));
            }
            answers.add(answer);
        }
        return answers;
    }

    /** Votes for a work (POST /video/{id}/vote). */
    public static boolean voteSlide(Integer id) {
        return post("/video/" + id + "/vote", null) != null;
    }

    /** Adds a work to the user's favourites or takes it out (POST /video/{id}/fav or unfav). */
    public static boolean favSlide(Integer id, boolean fav, String catId) {
        FormBody form = new FormBody.Builder().add("place", catId == null ? "" : catId).build();
        return post("/video/" + id + (fav ? "/fav" : "/unfav"), form) != null;
    }

    /** Cloud path of the zip of an album's photos (GET /album/{id}/photo_zip), "" when there is none. */
    public static String getZipPhotoPath(Integer id) {
        JSONObject data = getObject("/album/" + id + "/photo_zip");
        return data == null ? "" : data.optString("path", "");
    }

    /** The music tracks an album uses (GET /album/{id}/audios), null on failure. */
    public static List<ResourceAudio> getAudios(Integer id) {
        JSONArray data = getArray("/album/" + id + "/audios");
        if (data == null) {
            return null;
        }
        List<ResourceAudio> audios = new ArrayList<ResourceAudio>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            ResourceAudio audio = new ResourceAudio();
            audio.setName(item.optString("name"));
            audio.setPath(item.optString("m4a_path"));
            audio.setEtag(item.optString("m4a_etag"));
            audio.setType(2);
            audios.add(audio);
        }
        return audios;
    }

    // ---- sign-in (the login screen's members) ----

    private static final String KEY_LAST_LOGIN_USER = "last_login_user";

    /**
     * Makes the account just signed in (a platform's openid, or a phone number) the current login,
     * and remembers its user (name, icon, platform, phone) as the last one signed in, for the login
     * screen to offer again after a sign-out. The account's local user row must be saved first.
     */
    public static void saveLoginAccount(String account) {
        MyPreference.INSTANCE.setAttributeString("current_login", account);
        User user = UserDao.getInstance().findByOpenIdOrAtk(account);
        if (user == null) {
            return;
        }
        JSONObject last = new JSONObject();
        try {
            last.put("name", user.getName());
            last.put("icon", user.getIcon());
            last.put("platform", user.getPlatform());
            last.put("phone_number", user.getPhoneNumber());
        } catch (JSONException e) {
            return;
        }
        MyPreference.INSTANCE.setAttributeString(KEY_LAST_LOGIN_USER, last.toString());
    }

    /** The user last signed in on this device (kept by saveLoginAccount), or null. */
    public static User getLastLoginUser() {
        String text = MyPreference.INSTANCE.getAttributeString(KEY_LAST_LOGIN_USER, null);
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            JSONObject last = new JSONObject(text);
            User user = new User();
            user.setName(last.optString("name", null));
            user.setIcon(last.optString("icon", null));
            user.setPlatform(last.optString("platform", null));
            user.setPhoneNumber(last.optString("phone_number", null));
            return user;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Nobody is signed in any more (the user rows stay); ServerHandler's cached user and session go too. */
    public static void clearLogin() {
        cn.galvivo.net.ServerHandler.saveCurrentLogin(null);
        cn.galvivo.net.ServerHandler.clearUserCache();
    }

    /**
     * Signs in by phone number and password: the server checks the password
     * (POST /v1/user/uc_password_verify, password_hash = md5 of "phone$password") and trades the
     * token it gives for a login as the code sign-in does (ServerApi.loginByPhoneCode: the server's
     * user, saved as the phone's account, open id = the phone number, platform "phone") and returns
     * it; null when the server refuses (its tip is shown) or can't be reached. The caller makes it
     * the current login (saveLoginAccount).
     */
    public static User loginByPhone(String phone, String password) {
        try {
            JSONObject verify = new JSONObject();
            verify.put("phone", phone);
            verify.put("password_hash", FileMd5Util.stringToMD5(phone + "$" + password));
            JSONObject checked = postData("/v1/user/uc_password_verify", verify);
            if (checked == null || !checked.optBoolean("success")) {
                if (checked != null) cn.galvivo.util.ToastUtils2.showShortToast(checked.optString("tip"));  // the server's reason, as the password screen shows it
                return null;
            }
            return cn.galvivo.net.ServerApi.loginByPhoneCode(phone, checked.optString("token"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The server's account of a platform user (POST /v1/user/third_party_user: open_id, union_id),
     * with its id and atk; null when the server has none.
     */
    public static User findThirdPartyUser(String openId, String unionId) {
        try {
            JSONObject body = new JSONObject();
            body.put("open_id", openId);
            body.put("union_id", unionId);
            return parseLogin(postData("/v1/user/third_party_user", body));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Makes a server account for a platform user (POST /v1/user/third_party_register) and answers it
     * with its id and atk; null when the server refuses.
     */
    public static User registerThirdPartyUser(String name, String icon, String gender, String platform, String openId,
                                              String unionId, String age) {
        try {
            JSONObject body = new JSONObject();
            body.put("name", name);
            body.put("icon", icon);
            body.put("gender", gender);
            body.put("platform", platform);
            body.put("open_id", openId);
            body.put("union_id", unionId);
            body.put("age", age);
            return parseLogin(postData("/v1/user/third_party_register", body));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The users the signed-in user blocked (GET /user/relationship_blacklist), null on failure. */
    public static List<BlackNameList> getBlackNameList() {
        JSONObject body = get("/user/relationship_blacklist");
        if (body == null) {
            return null;
        }
        JSONArray items = body.optJSONArray("data");
        if (items == null && body.optJSONObject("data") != null) {
            items = body.optJSONObject("data").optJSONArray("list");
        }
        List<BlackNameList> list = new ArrayList<BlackNameList>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && item.optInt("user_id") > 0) {
                BlackNameList entry = new BlackNameList();
                entry.setUserId(item.optInt("user_id"));
                list.add(entry);
            }
        }
        return list;
    }

    /** Sends the signed-in user's nickname to the server (POST /v1/user/update_info). */
    public static boolean submitNickname(String nickname) {
        try {
            JSONObject body = new JSONObject();
            body.put("name", nickname);
            return postData("/v1/user/update_info", body) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Sends the user's profile (name, icon, gender, age, interests) to the server (POST /v1/user/update_info). */
    public static boolean updateUser(User user) {
        try {
            JSONObject body = new JSONObject();
            body.put("name", user.getName());
            body.put("icon", user.getIcon());
            body.put("gender", user.getGender());
            body.put("age", user.getAge());
            body.put("interest", user.getInterest());
            return postData("/v1/user/update_info", body) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    /** A sign-in answer's data {atk, user{id, name, ...}} as a user with its id and atk, or null. */
    private static User parseLogin(JSONObject data) {
        JSONObject json = data == null ? null : data.optJSONObject("user");
        String atk = data == null ? null : data.optString("atk", null);
        if (json == null || json.optInt("id") <= 0 || atk == null || atk.isEmpty()) {
            return null;
        }
        User user = new User();
        user.setIdInServer(json.optInt("id"));
        user.setAtk(atk);
        user.setName(json.optString("name", null));
        user.setIcon(json.optString("icon", null));
        user.setGender(json.optString("gender", null));
        return user;
    }

    /** The data object of the server's answer to a POST of the body (JSON) to the path, or null. */
    private static JSONObject postData(String path, JSONObject body) {
        JSONObject answer = postJson(path, body);
        return answer == null ? null : answer.optJSONObject("data");
    }

    /*
     * The user's works on the server (the works grids). Pages go newest first; seq is that of the last
     * work already held (null for the first page). Each answers null when the server can't be
     * reached or refuses.
     */

    /** Videos the user liked (GET /user/{id}/liked_videos). */
    public static List<Video> fetchLikedVideos(Integer userId, String seq, int count) {
        JSONArray data = getArray("/user/" + userId + "/liked_videos" + pageQuery(seq, count));
        return data == null ? null : parseSlides(data, new ArrayList<Video>(), Video.class);
    }

    /** Videos the user shared (GET /user/{id}/videos). */
    public static List<Video> fetchSharedVideos(Integer userId, String seq, int count) {
        JSONArray data = getArray("/user/" + userId + "/videos" + pageQuery(seq, count));
        return data == null ? null : parseSlides(data, new ArrayList<Video>(), Video.class);
    }

    /** The user's uploaded videos as the chat's work picker reads them: the videos the user shared. */
    public static List<Slide> getVideoSlides(Integer userId, String seq, int count) {
        List<Video> videos = fetchSharedVideos(userId, seq, count);
        return videos == null ? null : new ArrayList<Slide>(videos);
    }

    /** The materials the user published (GET /user/{id}/materials), the chat's work picker's second tab. */
    public static List<Slide> getMaterialSlides(Integer userId, String seq, int count) {
        JSONArray data = getArray("/user/" + userId + "/materials" + pageQuery(seq, count));
        return data == null ? null : parseSlides(data, new ArrayList<Slide>(), Slide.class);
    }

    /** Albums the user shared (GET /user/{id}/albums). */
    public static List<Album> fetchSharedAlbums(Integer userId, String seq, int count) {
        JSONArray data = getArray("/user/" + userId + "/albums" + pageQuery(seq, count));
        return data == null ? null : parseSlides(data, new ArrayList<Album>(), Album.class);
    }

    /** Adds or removes a favourite (POST /video/{id}/fav or /unfav); true when the server took it. */
    public static boolean favorite(Integer videoId, boolean fav, String catId, String from) {
        FormBody.Builder form = new FormBody.Builder();
        if (catId != null) {
            form.add("cat_id", catId);
        }
        if (from != null) {
            form.add("from", from);
        }
        return post("/video/" + videoId + (fav ? "/fav" : "/unfav"), form.build()) != null;
    }

    // ---- an ad's page (AgreementActivity) ----

    /** Tells the server what the user did with an ad (POST /ad/{id}/action, action); true when taken. */
    public static boolean reportAdAction(Integer id, String action) {
        return post("/ad/" + id + "/action", new FormBody.Builder().add("action", action).build()) != null;
    }

    // ---- search (SearchResult2Activity) ----

    /**
     * A page of the search for a word (POST /search/{kind}, JSON kw, page, length): page null is
     * the first page (1). The data array of the answer, null when the server can't be reached.
     */
    private static JSONArray search(String kind, Integer page, int pageSize, String word) {
        return search(kind, page, pageSize, null, word);
    }

    /** The same, limited to the scene category catId when it is not null (cat_id). */
    private static JSONArray search(String kind, Integer page, int pageSize, Integer catId, String word) {
        JSONObject body = new JSONObject();
        try {
            body.put("kw", word).put("page", page == null ? 1 : page).put("length", pageSize);
            if (catId != null) {
                body.put("cat_id", catId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        JSONObject answer = postJson("/search/" + kind, body);
        return answer == null ? null : answer.optJSONArray("data");
    }

    // ---- search (SearchActivity, SearchResultActivity, MaterialScanActivity) ----

    /** Works whose name holds the word, a page at a time; null when the server can't be reached. */
    public static List<Video> searchVideos(Integer page, int pageSize, Integer catId, String word) {
        JSONArray data = search("video", page, pageSize, catId, word);
        return data == null ? null : parseSlides(data, new ArrayList<Video>(), Video.class);
    }

    /**
     * Materials whose name or info holds the word (a null word: all of them), in the scene category
     * catId when it is not null, a page at a time; null when the server can't be reached.
     */
    public static List<cn.galvivo.ormlite.model.Material> searchMaterials(Integer page, int pageSize, Integer catId, String word) {
        JSONArray data = search("material", page, pageSize, catId, word);
        if (data == null) {
            return null;
        }
        List<cn.galvivo.ormlite.model.Material> materials = new ArrayList<cn.galvivo.ormlite.model.Material>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.optJSONObject(i);
            cn.galvivo.ormlite.model.Material material = new cn.galvivo.ormlite.model.Material();
            material.setIdInServer(json.optInt("id"));
            material.setName(json.optString("name", null));
            material.setInfo(json.optString("info", null));
            material.setLogoPath(json.optString("logo", null));
            material.setLogoEtag(json.optString("logo_etag", null));
            material.setConfigPath(json.optString("config_path", null));
            material.setConfigEtag(json.optString("config_etag", null));
            material.setRenderer(json.optInt("renderer"));
            material.setPublishedAt(seconds(json, "published_at"));
            material.setTags(json.optJSONArray("tags") == null ? null : json.optJSONArray("tags").toString());
            materials.add(material);
        }
        return materials;
    }

    /**
     * The material with this server id (GET /material/{id}), in the search's form; null when the server
     * has none or can't be reached (the older chat's material card).
     */
    public static cn.galvivo.ormlite.model.Material getMaterial(Integer id) {
        JSONObject json = getObject("/material/" + id);
        if (json == null) {
            return null;
        }
        cn.galvivo.ormlite.model.Material material = new cn.galvivo.ormlite.model.Material();
        material.setIdInServer(json.optInt("id"));
        material.setName(json.optString("name", null));
        material.setInfo(json.optString("info", null));
        material.setLogoPath(json.optString("logo", null));
        material.setConfigPath(json.optString("config_path", null));
        material.setRenderer(json.optInt("renderer"));
        return material;
    }

    /**
     * The hot words of the search screen (GET /search/hot_keys: data {video, material, scenes}):
     * the video and material words go into the lists, the scene categories are kept in TagsScene.
     * The lists stay empty when the server can't be reached.
     */
    public static void getSearchHotKeys(List<String> videoKeys, List<String> materialKeys) {
        JSONObject data = getObject("/search/hot_keys");
        if (data == null) {
            return;
        }
        JSONArray video = data.optJSONArray("video");
        for (int i = 0; video != null && i < video.length(); i++) {
            videoKeys.add(video.optString(i));
        }
        JSONArray material = data.optJSONArray("material");
        for (int i = 0; material != null && i < material.length(); i++) {
            materialKeys.add(material.optString(i));
        }
        if (data.optJSONArray("scenes") != null) {
            cn.galvivo.consts.TagsScene.getInstance().setCategories(data.optJSONArray("scenes"));
        }
    }

    /** Users whose name holds the word; null when the server can't be reached. */
    public static List<User> searchUsers(Integer page, int pageSize, String word) {
        JSONArray data = search("user", page, pageSize, word);
        if (data == null) {
            return null;
        }
        List<User> users = new ArrayList<User>();
        for (int i = 0; i < data.length(); i++) {
            User user = parseUser(data.optJSONObject(i));
            user.setInfo(data.optJSONObject(i).optString("info", null));
            users.add(user);
        }
        return users;
    }

    /**
     * Groups whose name, info or a tag holds the word (POST /search/group: kw, start, length; data
     * the groups in the group list's form), from the start-th; null when the server can't be reached.
     */
    public static List<cn.galvivo.modules.main.model.bean.Group> searchGroups(Integer start, int length, String word) {
        JSONObject body = new JSONObject();
        try {
            body.put("kw", word).put("start", start == null ? 0 : start).put("length", length);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        JSONObject answer = postJson("/search/group", body);
        if (answer == null || answer.optJSONArray("data") == null) {
            return null;
        }
        return new com.google.gson.Gson().fromJson(answer.optJSONArray("data").toString(),
                new com.google.gson.reflect.TypeToken<List<cn.galvivo.modules.main.model.bean.Group>>() {
                }.getType());
    }

    /** Post bars whose name or info holds the word; null when the server can't be reached. */
    public static List<cn.galvivo.ormlite.model.PostBar> searchPostBars(Integer page, int pageSize, String word) {
        JSONArray data = search("post_bar", page, pageSize, word);
        if (data == null) {
            return null;
        }
        List<cn.galvivo.ormlite.model.PostBar> posts = new ArrayList<cn.galvivo.ormlite.model.PostBar>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.optJSONObject(i);
            cn.galvivo.ormlite.model.PostBar post = new cn.galvivo.ormlite.model.PostBar();
            post.setIdInServer(json.optInt("id"));
            post.setName(json.optString("name", null));
            post.setInfo(json.optString("info", null));
            post.setIconPath(json.optString("icon", null));
            posts.add(post);
        }
        return posts;
    }

    /**
     * A page of a user list (GET path?seq=&length=, data {total, users[]} of {id, name, icon_url, vip,
     * gender, summary, intimacy, follow_state, seq}): the next page starts after the last user's seq,
     * none after a short page. Null on failure.
     */
    public static UserListPage fetchUserList(String path, Object offset, int count) {
        JSONObject data = getObject(path + "?length=" + count + (offset == null ? "" : "&seq=" + android.net.Uri.encode(offset.toString())));
        if (data == null) {
            return null;
        }
        UserListPage page = new UserListPage();
        page.total = data.optInt("total");
        page.users = new ArrayList<UserListItem>();
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject json = users.optJSONObject(i);
            if (json == null) {
                continue;
            }
            UserListItem item = new UserListItem();
            item.id = json.optString("id");
            item.name = json.optString("name");
            item.icon_url = json.optString("icon_url", null);
            item.vip = json.optInt("vip");
            item.gender = json.optString("gender", null);
            item.summary = json.optString("summary", null);
            item.intimacy = json.optString("intimacy", null);
            item.follow_state = json.has("follow_state") ? json.optInt("follow_state") : null;
            item.seq = json.optString("seq", null);
            page.users.add(item);
        }
        if (page.users.size() >= count) {
            page.nextOffset = page.users.get(page.users.size() - 1).seq;
        }
        return page;
    }

    private static String pageQuery(String seq, int count) {
        return "?count=" + count + (seq == null ? "" : "&seq=" + android.net.Uri.encode(seq));
    }

    private static <S extends Slide> List<S> parseSlides(JSONArray data, List<S> into, Class<S> type) {
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.optJSONObject(i);
            if (json == null) {
                continue;
            }
            S slide;
            try {
                slide = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            slide.setIdInServer(json.optInt("id"));
            slide.setName(json.optString("name", null));
            slide.setLogoPath(json.optString("logo", null));
            slide.setRace(json.optString("race", null));
            slide.setSeq(json.optString("seq", null));
            slide.setPlayCount(json.optInt("play_count"));
            slide.setLikeCount(json.optInt("like_count"));
            slide.setCommentsCount(json.optInt("comments_count"));
            slide.setFavCount(json.optInt("fav_count"));
            slide.setReferenceCount(json.optInt("reference_count"));
            slide.setLiked(json.optBoolean("liked"));
            slide.setFaved(json.optBoolean("faved"));
            slide.setPublished(json.optBoolean("published", true));
            slide.setUserIcon(json.optString("user_icon", null));
            slide.setUserId(json.optInt("user_id"));
            slide.setUserName(json.optString("user_name", null));
            slide.setUserVip(json.optInt("user_vip"));
            slide.setPublishedAt(seconds(json, "published_at"));
            slide.setSharedAt(seconds(json, "shared_at"));
            slide.setDeleteFlag(false);
            if (slide instanceof Video && json.has("tags")) {
                ((Video) slide).setTags(json.optJSONArray("tags") == null ? null : json.optJSONArray("tags").toString());
            }
            into.add(slide);
        }
        return into;
    }

    private static Date seconds(JSONObject json, String key) {
        return json.has(key) ? new Date(json.optLong(key) * 1000L) : null;
    }

    /** The data object of the server's answer to a GET of the path, or null. */
    static JSONObject getObject(String path) {
        JSONObject body = get(path);
        return body == null ? null : body.optJSONObject("data");
    }

    /** The data array of the server's answer to a GET of the path, or null. */
    public static JSONArray getArray(String path) {
        JSONObject body = get(path);
        return body == null ? null : body.optJSONArray("data");
    }

    private static JSONObject getObject(JSONObject body) {
        return body == null ? null : body.optJSONObject("data");
    }

    private static JSONObject get(String path) {
        return call(new Request.Builder().url(ServerConfig.INSTANCE.getBackServer() + path));
    }

    /** POSTs the form (empty when null) to the path; the answer when its state is 200, else null. */
    private static JSONObject post(String path, FormBody form) {
        return call(new Request.Builder().url(ServerConfig.INSTANCE.getBackServer() + path)
                .post(form != null ? form : new FormBody.Builder().build()));
    }

    /** POSTs the body (JSON) to the path; the answer when its state is 200, else null. */
    static JSONObject postJson(String path, JSONObject body) {
        return call(new Request.Builder().url(ServerConfig.INSTANCE.getBackServer() + path)
                .post(RequestBody.create(body.toString(), ApiClient.JSON_MEDIA_TYPE)));
    }

    /** Sends the request with the signed-in user's token; the answer when its state is 200, else null. */
    private static JSONObject call(Request.Builder builder) {
        JSONObject body = answer(builder);
        return body != null && body.optInt("state") == 200 ? body : null;
    }

    /** Sends the request with the signed-in user's token; the server's answer whatever its state, null when none came. */
    private static JSONObject answer(Request.Builder builder) {
        try {
            String token = getAccessToken();
            if (token != null) {
                builder.header("token", token);
            }
            try (Response response = ApiClient.getInstance().getHttpClient().newCall(builder.build()).execute()) {
                return new JSONObject(response.body().string());
            }
        } catch (Exception e) {
            return null;
        }
    }

    // ---- The messages MessageService pulls into the local store ----

    /**
     * The signed-in user's messages (GET /user/messages, direction "back": the older ones), each
     * kept under the signed-in user (user_id) with its sender as who_id, of kind "chat" unless the
     * server names one; an empty list when the server can't be reached.
     */
    public static List<cn.galvivo.ormlite.model.Message> getMessages(String direction) {
        List<cn.galvivo.ormlite.model.Message> messages = new ArrayList<>();
        JSONArray data = getArray("/user/messages?direction=" + direction);
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            cn.galvivo.ormlite.model.Message message = new cn.galvivo.ormlite.model.Message();
            message.setIdInServer(item.optInt("id"));
            message.setContent(item.optString("content"));
            message.setKind(item.optString("kind", "chat"));
            message.setReaded(item.optBoolean("read"));
            message.setCreateAt(seconds(item, "create_at"));
            message.setWhoId(item.optInt("from"));
            message.setUserId(getUserId());
            if (item.optJSONObject("user") != null) {
                message.setUser(parseUser(item.optJSONObject("user")));
            }
            messages.add(message);
        }
        return messages;
    }

    // ---- The web-page share (OutShareAdapterActivity) ----

    /** The help texts of a share page (GET /share/{kind}/help), null when they can't be had. */
    public static cn.galvivo.bean.share.ShareData getShareData(String kind) {
        JSONObject data = getObject("/share/" + kind + "/help");
        JSONArray items = data == null ? null : data.optJSONArray("items");
        if (items == null) {
            return null;
        }
        cn.galvivo.bean.share.ShareData shareData = new cn.galvivo.bean.share.ShareData();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            shareData.getItems().add(new cn.galvivo.bean.share.ShareData.Item(item.optString("title"), item.optString("url")));
        }
        return shareData;
    }

    /** Shares a web page into a post bar or the circle (POST /v2/out_share); true when the server kept it. */
    public static boolean submitOutShare(cn.galvivo.bean.OutShare share) {
        FormBody.Builder form = new FormBody.Builder()
                .add("url", share.getUrl() == null ? "" : share.getUrl())
                .add("title", share.getTitle() == null ? "" : share.getTitle())
                .add("icon", share.getIcon() == null ? "" : share.getIcon())
                .add("info", share.getContent() == null ? "" : share.getContent())
                .add("share_to", share.getShareTo() == null ? "" : share.getShareTo());
        if (share.getShareToId() != null) {
            form.add("share_to_id", share.getShareToId().toString());
        }
        return post("/v2/out_share", form.build()) != null;
    }

    /** A web page's title and picture as the server reads them (POST /v2/out_share/parse), null when it can't. */
    public static cn.galvivo.bean.OutShare parseOutShareLink(String url) {
        JSONObject data = getObject(post("/v2/out_share/parse", new FormBody.Builder().add("url", url).build()));
        return data == null ? null : ServerHandler.parseOutShare(data);
    }
}
