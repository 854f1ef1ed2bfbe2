/*
 * Stand-in for the app's own backend server, which can't be had here. A plain HTTP server on
 * 127.0.0.1 (free port) that keeps in memory what the app sends (logins, posts, comments, likes,
 * follows, messages) and answers each request from that, in the app's envelope
 * {"state":200,"msg":"ok","data":...} (cn.galvivo.network.bean.BaseResponse). Its first feed,
 * users and launch settings come from stubs/server/seed.json (or -Dgalvivo.seed=FILE).
 * A write without a login token answers state 401, as the real server does; a path that no part takes
 * answers HTTP 404 {"state":404,"msg":"not found"}, as a server answers an unknown path. The token is the atk in
 * the app's "utk" header (or a "token" / Authorization header). Other stand-in parts
 * plug their paths in with addEndpoints (for example server.LoginEndpoints::handle).
 * Run alone: java -cp target/classes:... server.BackendStandIn [port]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final JsonObject adSettings;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> posts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> comments = new LinkedHashMap<>();
    private final Set<String> likes = new LinkedHashSet<>();      // "userId:kind:id"
    private final Set<String> follows = new LinkedHashSet<>();    // "userId:targetId"
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger nextId = new AtomicInteger(20000);
    private final List<BiFunction<String, String, String>> endpoints = new CopyOnWriteArrayList<>();
    public RewardAdEndpoints rewardAdEndpoints;  // the reward ad place
    private WorkroomCourseEndpoints workroomCourseEndpoints;  // the work room's course list
    private MedalEndpoints medalEndpoints;  // the medal page
    private ClassGroupEndpoints classGroupEndpoints;  // a user's class groups
    public final BindPhoneEndpoints bindPhoneEndpoints = new BindPhoneEndpoints(users, this::lastCodeSentTo);  // binding a phone to the account
    private PopularRankEndpoints popularRankEndpoints;  // the works and post bar rankings
    private static BackendStandIn shared;
    private final TaskEndpoints taskEndpoints = new TaskEndpoints();
    private final AccountNoticeEndpoints accountNotices = new AccountNoticeEndpoints(this, users, posts);  // the sign-in history, the sign-in task notice, the mine tab's notice counts
    private final LiveRoomExtrasEndpoints liveRoomExtras = new LiveRoomExtrasEndpoints(this);  // a live room's beauty settings, lotteries and pendants
    private final MakerSettingsEndpoints makerSettings;  // the makers' template and text tables, tips and cloud asks
    private final MineEndpoints mineEndpoints;
    private final SearchFeedbackEndpoints searchFeedbackEndpoints;
    private final PostBarEndpoints postBarEndpoints;  // the post bar page
    private final PayEndpoints payEndpoints = new PayEndpoints(this, users);  // VIP goods and orders
    public final HubEndpoints hubEndpoints = new HubEndpoints(this, users, posts);  // the share sheet and the VIP center
    private final FindEndpoints findEndpoints;
    private final GroupSpaceEndpoints groupSpace;  // the groups' albums
    private final TopicEndpoints topicEndpoints;  // the topics
    private final VideoTopicEndpoints videoTopicEndpoints;  // comment replies, the topic ranking, a topic's head, follow and posts
    private final MessageEndpoints messageEndpoints = new MessageEndpoints(this, users, posts, comments, likes, follows, messages);
    private final VideoEndpoints videoEndpoints = new VideoEndpoints(users, posts, comments, likes, follows);  // the video page
    private final MaterialSquareEndpoints materialSquareEndpoints = new MaterialSquareEndpoints(this, users, follows, this::baseUrl);  // the material square
    private final CourseEndpoints courseEndpoints;
    private final CooperationProjectEndpoints cooperationProjectEndpoints;
    private final ImEndpoints imEndpoints = new ImEndpoints(this, users);  // user sigs, conversations (the IM replacement's server)
    private final Live_common_Endpoints liveCommon = new Live_common_Endpoints(imEndpoints, users, this);  // the live and KTV rooms' IM chat rooms, heartbeat, audience, real-name check
    private final RedBagEndpoints redBagEndpoints;  // diamonds, cai coins, the groups' red packets
    private final NoteEndpoints noteEndpoints;  // the groups' class notes
    private final HelpEndpoints helpEndpoints;  // the help wall: posts, replies, likes
    public final VideoGiftEndpoints videoGiftEndpoints;  // gifts to works, diamonds bought with money, play records
    private final HomeEndpoints homeEndpoints;  // the home tab's group page and recommended feeds
    private final AlbumTemplateTableEndpoints albumTemplateTableEndpoints;  // the template preview lists
    private final HomeCreationEndpoints homeCreationEndpoints;  // the home tab's create page (classes, themes, demos)
    private final LiveEndpoints liveEndpoints;  // the live hall, rooms, audiences, chat and gifts
    private final LiveRoomEndpoints liveRoomEndpoints;  // a live room's gifts, chat, likes, notices; hosting a live
    private final LivePlaybackEndpoints livePlaybackEndpoints;  // a finished live's playback, a host's fans group, a live's rankings
    public final LiveAnchorCertEndpoints liveAnchorCertEndpoints;  // a host's anchor certification
    private final LiveGuardEndpoints liveGuardEndpoints;  // the older live dialogs
    public final BonusWithdrawEndpoints bonusWithdrawEndpoints;  // the bonus withdrawal and its bank card
    public final LiveHostAuthEndpoints liveHostAuthEndpoints;  // liveHostAuthEndpoints: a host's identity application, a certified host's task records
    private final SvRecordEndpoints svRecordEndpoints;  // the short-video recorder's music
    private final UserVisitorEndpoints userVisitorEndpoints = new UserVisitorEndpoints(this, users, posts);  // page visits and visitors
    private final MediaEndpoints mediaEndpoints = new MediaEndpoints(this, this::baseUrl);  // photo cloud video, cloud material records
    private final MaterialEndpoints materialEndpoints;  // the cloud space, cloud drafts and works
    private final SplitBodyTemplateEndpoints splitBodyTemplateEndpoints;  // the split-body template table, the story topics
    private final LyricVideoEndpoints lyricVideoEndpoints;  // the lyric video's musics and files, the bind-phone check
    private final StoryEndpoints storyEndpoints;  // the stories and the landing music guide
    private final Live_makers_Endpoints liveMakersEndpoints;  // the make screen's entries
    private final HeadPendantEndpoints headPendantEndpoints;  // headPendantEndpoints: the head pendants
    private final UserPageDetailEndpoints userPageDetailEndpoints;  // the user page's 资料 and 荣誉 pages
    public final VisitorSettingsEndpoints visitorSettingsEndpoints;  // a signed-out user's visitor identity for the live rooms, the app's settings
    private final LoginEndpoints loginEndpoints = new LoginEndpoints(new LoginEndpoints.Sessions() {
        @Override
        public int userIdFor(String phone, String name) {
            synchronized (BackendStandIn.this) {
                return userFor(phone, name).get("user_id").getAsInt();
            }
        }

        @Override
        public String newToken(int userId) {
            synchronized (BackendStandIn.this) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, userId);
                return token;
            }
        }

        @Override
        public String userInfo(int userId) {
            synchronized (BackendStandIn.this) {
                return BackendStandIn.this.userInfo(String.valueOf(userId)).toString();
            }
        }
    });

    private BackendStandIn(HttpServer http, JsonObject seed) {
        this.http = http;
        this.adSettings = seed.has("ad_settings") ? seed.getAsJsonObject("ad_settings") : new JsonObject();
        for (JsonElement e : array(seed, "users")) users.put(e.getAsJsonObject().get("user_id").getAsInt(), e.getAsJsonObject());
        for (JsonObject u : users.values()) if (u.has("password_hash")) loginEndpoints.keepPassword(u.get("phone").getAsString(), u.remove("password_hash").getAsString());  // a seed user's login password (md5 of phone$password), kept as uc_password_set keeps one
        for (JsonElement e : array(seed, "posts")) posts.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : array(seed, "comments")) comments.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : array(seed, "likes")) likes.add(e.getAsString());      // "userId:post:id"
        for (JsonElement e : array(seed, "follows")) follows.add(e.getAsString());  // "userId:targetId"
        for (JsonElement e : array(seed, "messages")) messages.add(e.getAsJsonObject());  // {id, from, to, content, read}
        endpoints.add(loginEndpoints::handle);  // sign-in by phone code / password
        medalEndpoints = new MedalEndpoints(seed);
        classGroupEndpoints = new ClassGroupEndpoints(seed);
        WorkNoteEndpoints.install(posts, seed);  // the works' notes (seed.json's "work_notes", read as the work's desc)
        searchFeedbackEndpoints = new SearchFeedbackEndpoints(this, users, posts, array(seed, "post_bars"));  // search, feedback, post bar edits and votes
        postBarEndpoints = new PostBarEndpoints(this, users, posts, array(seed, "post_bars"), array(seed, "post_bar_members"), array(seed, "post_bar_items"));  // the post bar page, its items, members and routines
        searchFeedbackEndpoints.heldElsewhere = postBarEndpoints::held;  // a collection made since the start can be edited
        popularRankEndpoints = new PopularRankEndpoints(this, users, posts, likes, array(seed, "post_bars"), postBarEndpoints);
        findEndpoints = new FindEndpoints(this, posts, users, likes, seed);  // the find page, groups
        groupSpace = new GroupSpaceEndpoints(this, users, findEndpoints, this::baseUrl);
        topicEndpoints = new TopicEndpoints(this, seed, users, comments, likes, follows);  // the topics, a post's page and comments
        hubEndpoints.topicContent = id -> topicEndpoints.contents().stream().filter(c -> c.get("id").getAsInt() == id).findFirst().orElse(null);  // a topic's post shared
        hubEndpoints.oldPhoto = (id, me) -> new OldPhotoEndpoints(this::baseUrl, this, users).share(id, me);  // a repaired old photo shared
        videoTopicEndpoints = new VideoTopicEndpoints(this, users, posts, comments, likes, follows, topicEndpoints, seed);
        imEndpoints.follows = follows;  // the IM friends
        imEndpoints.groups(liveCommon.over(findEndpoints::group));  // group chats over the find page's groups (and the live rooms' chat rooms)
        redBagEndpoints = new RedBagEndpoints(this, users, findEndpoints::group, imEndpoints);
        makerSettings = new MakerSettingsEndpoints(this, new MakerEndpoints(this, seed), seed, this::baseUrl);
        noteEndpoints = new NoteEndpoints(this, users, findEndpoints::group);
        helpEndpoints = new HelpEndpoints(this, users, seed, this::baseUrl);
        videoGiftEndpoints = new VideoGiftEndpoints(this, redBagEndpoints);
        videoEndpoints.giftDiamonds = videoGiftEndpoints::diamondsOn;  // a work's detail counts the gifts' diamonds
        courseEndpoints = new CourseEndpoints(this, users, follows, seed);  // courses, enrolments, cooperations
        cooperationProjectEndpoints = new CooperationProjectEndpoints(courseEndpoints, seed);  // the cooperation page, a project's materials
        ProjectSquareEndpoints.install(this, courseEndpoints, seed);  // the project square's lists
        homeEndpoints = new HomeEndpoints(this, posts, users, likes, findEndpoints);  // the home tab's group page and recommended feeds
        homeCreationEndpoints = new HomeCreationEndpoints(seed, this::baseUrl, this, posts, users, follows, likes);  // the home tab's create page and follow page
        liveEndpoints = new LiveEndpoints(this, users, follows, seed);  // the live hall, rooms, audiences, chat and gifts
        liveCommon.liveRooms(liveEndpoints);  // the rooms' heartbeat and audience
        liveRoomEndpoints = new LiveRoomEndpoints(this, users, follows, liveEndpoints, imEndpoints, liveCommon, redBagEndpoints, seed);
        CourseGiftEndpoints.install(this, courseEndpoints, redBagEndpoints, seed);  // the course room's gifts
        GroupZoneEndpoints.install(this, users, posts, findEndpoints, imEndpoints, videoEndpoints, seed);  // a group's works page, the notice of an application to join, seed announcements, reported comments folded
        liveHostAuthEndpoints = new LiveHostAuthEndpoints(this, users, seed);  // liveHostAuthEndpoints
        liveAnchorCertEndpoints = new LiveAnchorCertEndpoints(this, users, seed);
        liveGuardEndpoints = new LiveGuardEndpoints(this, users, liveEndpoints, redBagEndpoints, seed);
        bonusWithdrawEndpoints = new BonusWithdrawEndpoints(users, liveCommon, seed);
        svRecordEndpoints = new SvRecordEndpoints(this, seed);  // the short-video recorder's music
        materialEndpoints = new MaterialEndpoints(this, users, mediaEndpoints, seed);  // the cloud space, cloud drafts and works
        mineEndpoints = new MineEndpoints(this, users, follows, array(seed, "user_tags"), posts, likes);  // recommended users, tags, user lists
        splitBodyTemplateEndpoints = new SplitBodyTemplateEndpoints(this, seed, users);  // the split-body templates and their VIP check, the story topics
        lyricVideoEndpoints = LyricVideoEndpoints.install(http, seed, users);
        storyEndpoints = new StoryEndpoints(this, users, posts, likes, seed);
        liveMakersEndpoints = new Live_makers_Endpoints(this, users, seed);  // live makers
        headPendantEndpoints = new HeadPendantEndpoints(users, array(seed, "head_pendants"));  // headPendantEndpoints: the head pendants, worn through the user info screen (Mine12)
        userPageDetailEndpoints = new UserPageDetailEndpoints(this, users, findEndpoints, seed);
        visitorSettingsEndpoints = new VisitorSettingsEndpoints(this, tokens, seed, this::baseUrl);
        endpoints.add(new OpsEndpoints(this::baseUrl)::handle);  // app update check and apk
        endpoints.add(new AdSettingsEndpoints(adSettings)::handle);  // the splash ad settings with -Dhost.ads=on
        rewardAdEndpoints = new RewardAdEndpoints(seed); endpoints.add(rewardAdEndpoints::handle);  // the reward ad place's code and tracks
        workroomCourseEndpoints = new WorkroomCourseEndpoints(posts, seed, this::baseUrl);  // the work room's course list
        endpoints.add(new BaseEndpoints()::handle);  // diagnostic logs
        endpoints.add(new MakerBelowEndpoints()::handle);  // the devices the app registers at start-up
        endpoints.add(new UploadEndpoints(this::baseUrl)::handle);  // upload signatures
        http.createContext("/" + UploadEndpoints.BUCKET + "/", new UploadEndpoints(this::baseUrl)::objects);  // the cloud storage bucket
        QiniuUploadEndpoints.install(http, endpoints, this::baseUrl);  // the older qiniu upload path (a "qiniu" upload signature, asked first; the form upload at /qiniu-up)
        MakerEndpoints maker = new MakerEndpoints(this, seed);  // template categories, and the small files the makers download
        endpoints.add(maker::handle);
        albumTemplateTableEndpoints = new AlbumTemplateTableEndpoints(this, maker);  // the template preview lists
        endpoints.add(new SearchEndpoints(this, posts, users, likes, seed, this::baseUrl)::handle);  // the search: works, materials, hot words
        endpoints.add(new MaterialCardEndpoints(seed, this::baseUrl)::handle);  // a material by its id (the older chat's material card)
        endpoints.add(new KtvWorkEndpoints(posts, users, videoGiftEndpoints, seed)::handle);  // the KTV works (seed ktv_works) and a work's gift flow (/v1/video/{id}/gift/flow)
        endpoints.add(new WorkroomCheckEndpoints(this, posts, seed)::handle);  // the older make screen's jump settings (/workroom/check), the online state of one's works (/v2/video/delete_status)
        ShortFilmTemplateEndpoints.install(http, seed, endpoints, this::baseUrl);  // the short-film head templates (/video/template/category_table, /files/shortfilm/)
        TalentRankEndpoints.install(this, users, posts, follows, findEndpoints, () -> groupSpace.feeds(), seed, this::baseUrl);  // the talent rankings, the creation themes, a work's co-creation ranking, the same-city works
        http.createContext("/files/", maker::handleFile);
        http.createContext("/files/split/", splitBodyTemplateEndpoints::handleFile);  // the split-body templates' configs
        KtvEndpoints ktv = KtvEndpoints.install(http, seed, users, tokens, imEndpoints, this);  // the KTV song rooms (/ktv/, /files/ktv/)
        liveCommon.roomExists = id -> id.matches("\\d{1,9}") && (liveEndpoints.living(Integer.parseInt(id)) != null || ktv.has(Integer.parseInt(id)));  // a chat room is joined only for a live or song room kept
        HomeTabsEndpoints.install(http, seed, tokens, this, this::baseUrl);  // the home tab's strip (/common/home_tabs) and its web tab's page (/h5/home/)
        HonorVideoEndpoints.install(http, seed, users, posts, this);  // a work's honor pieces (/cv_flow_card/user_honor_video/honor_video_detail)
        livePlaybackEndpoints = LivePlaybackEndpoints.install(http, seed, users, tokens, follows, liveEndpoints, imEndpoints, redBagEndpoints, this);  // a finished live's playback (/v1/live/playback/, /files/live_barrage/), a host's fans group (/live/fans/audience/, join/quit_live_fans)
        endpoints.add(new LiveChannelEndpoints(liveEndpoints, seed)::handle);  // the live channel page (POST /v8/station/live_tabs: its tabs and a tab's living rooms)
        SlideMaterialEndpoints.install(http, seed, tokens, this, this::baseUrl);  // the slide material library (/material_v2/, /material_v3/, /files/slide_material/)
        WorkVideoFileEndpoints.install(http, posts, videoEndpoints, this::baseUrl);  // the works' video files (/files/video/), named as mp4_url in a work's detail
        http.createContext("/photo/download/", OldPhotoEndpoints::download);  // a repaired old photo, once its repair is paid
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 on a free port, with the seed file named by galvivo.seed. */
    public static BackendStandIn start() throws IOException {
        return start(0, System.getProperty("galvivo.seed", "stubs/server/seed.json"));
    }

    public static BackendStandIn start(int port, String seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendStandIn s = new BackendStandIn(http, seed);
        http.start();
        return s;
    }

    /** One stand-in for the whole run (host and tests), started on first use and left running. */
    public static synchronized BackendStandIn shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    /**
     * Adds paths answered elsewhere: endpoints get (path, request body) and return the whole JSON
     * answer, or null for a path that is not theirs. They are asked, in order, before the router.
     */
    public BackendStandIn addEndpoints(BiFunction<String, String, String> more) {
        endpoints.add(more);
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** "GET /path" of each request answered, in order. */
    public List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BackendStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                System.getProperty("galvivo.seed", "stubs/server/seed.json"));
        System.out.println("[stand-in] listening on " + s.baseUrl());
    }

    // ---- request handling ----

    private static final Pattern LIKE = Pattern.compile("/(content|group/space)/(\\d+)/(like|un_like|unlike)");
    private static final Pattern COMMENT_LIKE = Pattern.compile("/v4/comment/like/(\\d+)");
    private static final Pattern COMMENT_DELETE = Pattern.compile("/v4/comment/delete/(\\d+)");
    private static final Pattern COMMENT_ADD = Pattern.compile("/v4/comment/post/(\\w+)/(\\d+)|/v4/(\\w+)/(\\d+)/comment");
    private static final Pattern WORK_INFO = Pattern.compile("/v2/(video|album)/(\\d+)/info");
    private static final Pattern COMMENT_LIST = Pattern.compile("/(\\w+)/(\\d+)/comments");
    private static final Pattern FOLLOW = Pattern.compile("/user/(\\d+)/(follow|unfollow)");
    private static final Pattern FOLLOWINGS = Pattern.compile("/user/(\\d+)/followings");
    private static final Pattern USER_INFO = Pattern.compile("/v3/user/(\\d+)/info");
    private static final Pattern MSG_DELETE = Pattern.compile("/user/messages/delete/(\\d+)");
    private static final Pattern MSG_READALL = Pattern.compile("/user/messages/readall/(\\w+)");

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String body = readBody(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            parseForm(body, params);
        }
        Integer me = tokens.get(token(ex));
        synchronized (this) {
            if (me != null && path.equals("/auth/logout")) tokens.remove(token(ex));  // signing out ends the token
        }
        String text = loginEndpoints.handleSignedIn(path, body, me);  // paths that act for the signed-in user
        if (text == null) text = taskEndpoints.handle(path, params, me);  // the task page; counts the requests that do a task
        if (text == null) text = userVisitorEndpoints.handle(path, params, me);  // the visitors of one's page (notes a page visit, answers /v3/user/visitor)
        if (text == null) text = new UserPageTabEndpoints(this, users, posts, comments, likes, follows, topicEndpoints, courseEndpoints, pth -> mineEndpoints.handle(pth, body, params, me), pth -> new OldUiEndpoints(users, liveEndpoints).handle(pth, params)).handle(path, params, me);  // the user page's tabs (the head's tab counts; videos, courses, topic posts)
        if (text == null) text = mineEndpoints.handle(path, body, params, me);  // the mine tab (recommended users, tags, user lists)
        if (text == null) text = new UserInfoEndpoints(this, users, headPendantEndpoints).handle(path, body, me);  // the user info screens' profile and its edits
        if (text == null) text = searchFeedbackEndpoints.handle(path, params, me);  // search, feedback, post bar edits and votes
        if (text == null) text = postBarEndpoints.handle(path, params, me);  // the post bar page, its items, members and routines
        if (text == null) text = new UserPostBarEndpoints(postBarEndpoints).handle(path, params, me);  // a user's post bars
        if (text == null) text = new UserVideoListEndpoints(users, posts, likes).handle(path, params);  // the works a user liked (the mine tab's 我赞过的)
        if (text == null) text = videoGiftEndpoints.handle(path, params, me);  // gifts, diamond goods and their orders, play records
        if (text == null) text = CloudUploadEndpoints.of(this, users, posts, materialEndpoints).handle(path, body, params, me);  // the works page, the cloud upload of drafts and works, the storage goods' orders
        if (text == null) text = payEndpoints.handle(path, params, me);  // VIP goods and orders, paid when the payment service says so
        if (text == null) text = new VipTicketEndpoints(payEndpoints).handle(path, params, me);  // a paid VIP order's receipt (/v1/pay/ticket)
        if (text == null) text = hubEndpoints.handle(path, params, me);  // the share sheet and the VIP center
        if (text == null) text = new TopicPublishEndpoints(this, findEndpoints, topicEndpoints, videoTopicEndpoints, posts, (pth, prm) -> new VideoPublishEndpoints(this, users, posts, nextId, this::baseUrl).handle(pth, prm, me)).handle(path, params, me);  // the topic publish screen's paths, the find page's topics, a topic's 参与话题
        if (text == null) text = GroupZoneEndpoints.of(this).handle(path, params, me);  // a group's works page (/v2/group/{id}/zone/works), an application's notice in the group's chat (/v1/group/apply/{id}), reported comments folded (/v5/content/{id}/comment/tree, /content/{id}/comments/folder)
        if (text == null) text = new GroupInviteEndpoints(this, users, follows, findEndpoints).handle(path, params, me);  // the people a member may invite into a group
        if (text == null) text = accountNotices.handle(path, me, AccountNoticeEndpoints.device(ex), messageEndpoints);  // the sign-in history, the sign-in task notice, the mine tab's notice counts
        if (text == null) text = makerSettings.handle(path, params, me);  // the makers' template and text tables, tips, no topic, cloud asks
        if (text == null) text = liveRoomExtras.handle(path, body, me, id -> liveEndpoints.room(id) != null);  // a live room's beauty settings, lotteries and pendants
        if (text == null) text = new MusicMaterialTabsEndpoints(materialSquareEndpoints).handle(path, params, me);  // the music picker's material tabs
        if (text == null) text = findEndpoints.handle(path, params, me);  // the find page, group list, search, join
        if (text == null) text = new GroupPageEndpoints(this, users, posts, findEndpoints).handle(path, body, params, me);  // the general group page's card, leaving a group
        if (text == null) text = new GroupEndpoints(this, users, findEndpoints).handle(path, body, params, me);  // members, roles, admins
        if (text == null) text = new GroupAdminEndpoints(this, findEndpoints, topicEndpoints, users, comments, likes, hubEndpoints).handle(path, params, me);  // making a member an admin and back (/v1/group/edit_admin/{group_id}/{user_id}), a PK topic's posts (/topic/{id}/contents with a type)
        if (text == null) text = new GroupMemberEndpoints(this, users, findEndpoints).handle(path, body, params, me);  // member search, remove, silence; announcements
        if (text == null) text = new GroupSpeechEndpoints(this, findEndpoints).handle(path, body, me);  // a group's message management (发言管理)
        if (text == null) text = groupSpace.handle(path, body, params, me);  // a group's space (albums, their feeds and materials)
        if (text == null) text = new GroupRankEndpoints(this, findEndpoints, groupSpace::feeds).handle(path);  // the group rankings
        if (text == null) text = TalentRankEndpoints.of(this).handle(path, params, me);  // the talent rankings, the creation themes, a work's co-creation ranking, the same-city works
        if (text == null) text = topicEndpoints.handle(path, params, me);  // the topics
        if (text == null) text = messageEndpoints.handle(path, params, me);  // the message tab (unread counts, notices)
        if (text == null) text = OpsEndpoints.reports(path, params, me);  // content reports
        if (text == null) text = new CloudEndpoints(users).handle(path, body, me);  // bug reports
        if (text == null) text = PushTokenEndpoints.handle(path, params, me);  // push tokens the app registers
        if (text == null) text = videoEndpoints.handle(path, params, me);  // the video page: detail, comment tree, replies, fav, delete, report
        if (text == null) text = videoTopicEndpoints.handle(path, params, me);  // comment replies, the topic ranking, topics
        if (text == null) text = ProjectSquareEndpoints.of(this).handle(path, params, me);
        if (text == null) text = cooperationProjectEndpoints.handle(path, params, me);  // the cooperation page, a project's materials
        if (text == null) text = courseEndpoints.handle(path, params, me);  // courses, enrolments, cooperations
        if (text == null) text = CourseGiftEndpoints.of(this).handle(path, params, me);  // the course room's gifts (/v1/live/gift_infos for course_live, /v1/live/send_gift)
        if (text == null) text = new CooperationWorkEndpoints(this, courseEndpoints, posts, (pth, prm) -> new VideoPublishEndpoints(this, users, posts, nextId, this::baseUrl).handle(pth, prm, me)).handle(path, params, me);  // a work published for a cooperation joins its works
        if (text == null) text = classGroupEndpoints.handle(path, params, me);  // a user's class groups (/v2/group/{user_id}/groups?kind=class)
        if (text == null) text = bindPhoneEndpoints.handle(path, params, me);  // binding a phone to the account (/v1/user/bind_phone)
        if (text == null) text = new ContactsFriendsEndpoints(users, follows).handle(path, params, me);  // the address-book friends (/user/contacts/check_register_and_follow)
        if (text == null) text = popularRankEndpoints.handle(path, params, me);  // the works ranking (/slide/popular) and the post bar ranking (/post/explore)
        if (text == null) text = new HotFeedEndpoints(this, users, posts, comments, likes, follows).handle(path, params, me);  // the home tab's hot page (/v8/station/hots, category 8888)
        if (text == null) text = liveCommon.handle(path, body, params, me);  // the rooms' IM chat rooms, heartbeat, audience; the real-name check
        if (text == null) text = imEndpoints.handle(path, body, me);  // user sigs, conversations
        if (text == null) text = liveEndpoints.handle(path, params, me);  // the live hall, rooms, audiences, chat and gifts
        if (text == null) text = livePlaybackEndpoints.handle(path, params, me);  // a live's rankings, mutes in a room (a muted user's chat refused before LiveRoomEndpoints takes it)
        if (text == null) text = liveRoomEndpoints.handle(path, params, me);  // a live room's gifts, chat, likes, enter and leave notices; hosting a live
        if (text == null) text = visitorSettingsEndpoints.handle(path, params, me);  // a signed-out user's visitor identity (/v1/live/visitor_user), the app's settings (/v2/settings)
        if (text == null) text = new Live_watch_Endpoints(users, liveEndpoints).handle(path, params, me);  // entering a live room as its audience
        if (text == null) text = new OldUiEndpoints(users, liveEndpoints).handle(path, params);  // the user page's live tab
        if (text == null) text = medalEndpoints.handle(path, me);  // the medal page's head (GET /v1/user/my_medals)
        if (text == null) text = userPageDetailEndpoints.handle(path, params, me);  // the user page's 资料 and 荣誉 pages, remark names, medals
        if (text == null) text = new UserFeedEndpoints(this, users, posts, comments, likes, follows).handle(path, params, me);  // the user page's 动态 tab
        if (text == null) text = bonusWithdrawEndpoints.handle(path, params, me);  // the bonus withdrawal, bank card binding and its codes
        if (text == null) text = liveGuardEndpoints.handle(path, params, me);  // the older host option dialog's options (/live/host_options), the older guard dialog's guardians and purchase (/guardian/{room}/list, /goods/buy/{good})
        if (text == null) text = liveAnchorCertEndpoints.handle(path, params, me);  // a host's anchor certification (/live/auth_anchor/status, /apply)
        if (text == null) text = liveHostAuthEndpoints.handle(path, params, me);  // liveHostAuthEndpoints: a host's identity application, a certified host's task records
        if (text == null) text = redBagEndpoints.handle(path, params, me);  // diamonds, red packets
        if (text == null) text = noteEndpoints.handle(path, params, me);  // the groups' class notes
        if (text == null) text = helpEndpoints.handle(path, params, me);  // the help wall (/postbar/post/, /postbar/replie/)
        if (text == null) text = new PinnedChatEndpoints(this, users).handle(path, params, me);  // the message tab's pinned chats
        if (text == null) text = new ChatNoticeEndpoints(this, users, posts, follows).handle(path, params, me);  // the newer chat screen's chat notice, chat buttons' red points, a post bar's room
        if (text == null) text = new ChatRoomInfoEndpoints(this, users, findEndpoints::group, imEndpoints).handle(path, params, me);  // a group chat room's detail (buttons, note choosing), a user's materials for the chat's work picker
        if (text == null) text = homeEndpoints.handle(path, params, me);  // the home tab's group page and recommended feeds
        if (text == null) text = homeCreationEndpoints.handle(path, params, me);  // the create page's classes, themes and demos; the follow page
        if (text == null) text = new RecommendPageEndpoints(this, homeEndpoints, findEndpoints).handle(path, params, me);  // the earlier recommend page (tabs and feeds in one), the interest groups
        if (text == null) text = new GroupSearchEndpoints(this, findEndpoints).handle(path, params, me);  // the search pages' group search
        if (text == null) text = new SplitBodyCloudVideoEndpoints(mediaEndpoints, this::baseUrl).handle(path, body, params, me);  // the split-body video the cloud makes (the sources it asks for in /matting/cloud/ask, its MP4 and cover in the bucket, named in /matting/cloud/video/check)
        if (text == null) text = mediaEndpoints.handle(path, body, params, me);  // photo cloud video, cloud material records
        if (text == null) text = materialEndpoints.handle(path, body, params, me);  // the cloud space, cloud drafts and works
        if (text == null) text = svRecordEndpoints.handle(path, params, me);  // the short-video recorder's music
        if (text == null) text = new VideoPublishEndpoints(this, users, posts, nextId, this::baseUrl).handle(path, params, me);  // a made work's publish (create, update, default location, share channels)
        if (text == null) text = materialSquareEndpoints.handle(path, body, params, me);  // the material square (publish, list, favourites, detail, author pages)
        if (text == null) text = new MaterialTagEndpoints(materialSquareEndpoints).handle(path, body, params, me);  // a material's tags (custom_labels, the tag suggestions)
        if (text == null) text = MusicEndpoints.handle(path, body, me);  // a music material's upload (prepare, publish)
        if (text == null) text = new StoryBaseConfEndpoints().handle(path, params, me);  // the story maker's blank configuration
        if (text == null) text = new RepairedPhotoEndpoints(this, users).handle(path, body, params, me);  // the user's repaired old photos (their tasks kept as the user's, the list, a photo's page)
        if (text == null) text = new OldPhotoEndpoints(this::baseUrl, this, users).handle(path, body, params, me);  // the old-photo repair (detection, border cut, repair task and its result, compare detail, pay state)
        if (text == null) text = MusicEndpoints.mv(path, params, svRecordEndpoints);  // the MV music lists over the seed songs
        if (text == null) text = new SmallMakersEndpoints(posts, likes).handle(path, params, me);  // the story recommend feed
        if (text == null) text = storyEndpoints.handle(path, params, me);  // the stories (explore, a story's works, a work's story and its saved conf), the landing music guide
        if (text == null) text = albumTemplateTableEndpoints.handle(path, params);  // the template preview lists
        if (text == null) text = splitBodyTemplateEndpoints.handle(path, params, me);  // the split-body template table and VIP check, the story topics
        if (text == null) text = lyricVideoEndpoints.handle(path, params, me);  // the lyric video's musics, the bind-phone check
        if (text == null) text = liveMakersEndpoints.handle(path, params, body, me);  // the make screen's entries, one's favourite creations
        if (text == null) text = RecommendActionEndpoints.of(this).handle(path, params, me);  // a recommendation popup acted on
        if (text == null) text = PeoplePopupEndpoints.of(this).handle(path, params, me);  // a people popup acted on
        if (text == null) text = new SplitBodyMattingEndpoints(users, this::baseUrl).handle(path, params, me);  // the split-body cut-out of the body (/matting/photo/process, /check); the definition check of the split-body video, the short film and the album (/v1/matting/hd/ask, /v1/video/hd/ask, /v1/newalbum/hd/ask)
        if (text == null) text = workroomCourseEndpoints.handle(path, params);  // the work room's course list (/workroom/course/list)
        for (BiFunction<String, String, String> e : endpoints) {
            if (text != null || (text = e.apply(path, body)) != null) break;
        }
        JsonObject answer;
        if (text != null) {
            answer = JsonParser.parseString(text).getAsJsonObject();
        } else {
            synchronized (this) {
                answer = route(method, path, params, me);
            }
        }
        int status = 200;
        if (answer == null) {  // an unknown path: answered as the server answers one, HTTP 404 with the error
            status = 404;
            answer = error(404, "not found");
            System.out.println("[stand-in] unhandled " + method + " " + path);
        }
        requestLog.add(method + " " + path);
        accountNotices.signedIn(AccountNoticeEndpoints.device(ex), answer, tokens);  // the accounts signed in on each device
        System.out.println("[stand-in] " + method + " " + path + " -> state " + answer.get("state"));
        byte[] out = (text != null ? text : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer to the paths the router itself keeps; null for a path that none takes. */
    private JsonObject route(String method, String path, Map<String, String> p, Integer me) {
        Matcher m;
        if (path.equals("/cv_common/ad_settings")) {
            return ok(adSettings);
        }
        if (path.equals("/v2/realtime/settings")) {
            return ok(realtimeSettings());
        }
        if (path.equals("/auth/logout")) {
            return me == null ? denied() : ok("ok");
        }
        if (path.equals("/v8/station/hots")) {
            return ok(feed(me));
        }
        if (path.equals("/v1/video/publish")) {
            if (me == null) return denied();
            JsonObject post = new JsonObject();
            post.addProperty("id", nextId.incrementAndGet());
            post.addProperty("user_id", me);
            post.addProperty("title", p.getOrDefault("title", ""));
            post.addProperty("kind", p.getOrDefault("kind", "video"));
            posts.put(post.get("id").getAsInt(), post);
            return ok(decorate(post, me));
        }
        if ((m = LIKE.matcher(path)).matches()) {
            if (me == null) return denied();
            String key = me + ":post:" + m.group(2);
            if (m.group(3).equals("like")) likes.add(key); else likes.remove(key);
            return ok(new JsonObject());
        }
        if ((m = COMMENT_LIKE.matcher(path)).matches()) {
            if (me == null) return denied();
            String key = me + ":comment:" + m.group(1);
            if ("cancel".equals(p.get("option")) || "0".equals(p.get("option"))) likes.remove(key); else likes.add(key);
            return ok(new JsonObject());
        }
        if ((m = COMMENT_ADD.matcher(path)).matches()) {
            if (me == null) return denied();
            JsonObject c = new JsonObject();
            c.addProperty("id", nextId.incrementAndGet());
            c.addProperty("post_id", Integer.parseInt(m.group(2) != null ? m.group(2) : m.group(4)));
            c.addProperty("user_id", me);
            c.addProperty("content", p.getOrDefault("content", ""));
            comments.put(c.get("id").getAsInt(), c);
            return ok(withWriter(c));
        }
        if ((m = COMMENT_DELETE.matcher(path)).matches()) {
            if (me == null) return denied();
            JsonObject c = comments.get(Integer.parseInt(m.group(1)));
            if (c == null) return error(404, "comment not found");
            if (c.get("user_id").getAsInt() != me) return error(403, "not your comment");
            comments.remove(Integer.parseInt(m.group(1)));
            return ok(new JsonObject());
        }
        if ((m = COMMENT_LIST.matcher(path)).matches()) {
            JsonArray list = new JsonArray();
            int postId = Integer.parseInt(m.group(2));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : comments.values()) {
                if (c.get("post_id").getAsInt() == postId) found.add(c);
            }
            if ("latest".equals(p.get("sort"))) Collections.reverse(found);
            boolean afterCursor = !p.containsKey("cursor");
            int length = Integer.parseInt(p.getOrDefault("length", "1000"));
            for (JsonObject c : found) {
                if (afterCursor && list.size() < length) list.add(withWriter(c));
                if (c.get("id").getAsString().equals(p.get("cursor"))) afterCursor = true;
            }
            return ok(list);
        }
        if ((m = WORK_INFO.matcher(path)).matches()) {
            // A work as the detail screen reads it: name, comments_count, user {id, name, icon}.
            JsonObject post = posts.get(Integer.parseInt(m.group(2)));
            if (post == null) return error(404, "work not found");
            JsonObject d = decorate(post, me);
            d.addProperty("name", post.get("title").getAsString());
            d.addProperty("comments_count", d.get("comment_count").getAsInt());
            if (d.has("user")) d.add("user", withId(d.getAsJsonObject("user")));
            return ok(d);
        }
        if ((m = FOLLOW.matcher(path)).matches()) {
            if (me == null) return denied();
            int target = Integer.parseInt(m.group(1));
            if (!users.containsKey(target)) return error(404, "user not found");
            if (target == me) return error(400, "不能关注自己");  // as a server refuses one's own follow
            if (m.group(2).equals("follow")) follows.add(me + ":" + target); else follows.remove(me + ":" + target);
            JsonObject state = new JsonObject();
            state.addProperty("follow_state", MineEndpoints.followState(follows, me, target));
            return ok(state);
        }
        if ((m = USER_INFO.matcher(path)).matches()) {
            JsonObject info = userInfo(m.group(1));
            if (info == null) return error(404, "user not found");
            return ok(info);
        }
        if ((m = FOLLOWINGS.matcher(path)).matches()) {
            JsonArray list = new JsonArray();
            for (String f : follows) {
                if (f.startsWith(m.group(1) + ":")) list.add(users.get(Integer.parseInt(f.substring(f.indexOf(':') + 1))));
            }
            return ok(list);
        }
        if (path.equals("/user/messages/send")) {
            if (me == null) return denied();
            JsonObject msg = new JsonObject();
            msg.addProperty("id", nextId.incrementAndGet());
            msg.addProperty("from", me);
            msg.addProperty("to", Integer.parseInt(p.getOrDefault("to", "0")));
            msg.addProperty("content", p.getOrDefault("content", ""));
            msg.addProperty("read", false);
            messages.add(msg);
            return ok(msg);
        }
        if (path.equals("/user/messages")) {
            if (me == null) return denied();
            JsonArray list = new JsonArray();
            for (JsonObject msg : messages) if (msg.get("to").getAsInt() == me) list.add(msg);
            return ok(list);
        }
        if ((m = MSG_READALL.matcher(path)).matches()) {
            if (me == null) return denied();
            for (JsonObject msg : messages) if (msg.get("to").getAsInt() == me) msg.addProperty("read", true);
            return ok("ok");
        }
        if ((m = MSG_DELETE.matcher(path)).matches()) {
            if (me == null) return denied();
            int id = Integer.parseInt(m.group(1));
            boolean removed = messages.removeIf(msg -> msg.get("id").getAsInt() == id && msg.get("to").getAsInt() == me);
            return removed ? ok("ok") : error(404, "message not found");
        }
        return null;  // a path no part of the stand-in takes
    }

    /** The user with this phone, made with this name when there is none. */
    /** The user as /v3/user/ID/info gives it, with the counts of the follows kept; null when there is none. */
    private JsonObject userInfo(String id) {
        JsonObject user = users.get(Integer.parseInt(id));
        if (user == null) return null;
        JsonObject info = user.deepCopy();
        info.addProperty("followers_count", follows.stream().filter(f -> f.endsWith(":" + id)).count());
        info.addProperty("followings_count", follows.stream().filter(f -> f.startsWith(id + ":")).count());
        // The same counts under the names the mine tab's header (MineHeaderView) reads, and its friends (mutual follows)
        info.add("followers_count_v2", info.get("followers_count"));
        info.add("followings_count_v2", info.get("followings_count"));
        info.addProperty("friends_count_v2", follows.stream().filter(f -> f.startsWith(id + ":") && follows.contains(f.split(":")[1] + ":" + id)).count());
        // the likes on the user's works (the mine tab's 获赞), counted as the user page's header counts them
        info.addProperty("like_count", likes.stream().map(l -> l.split(":")).filter(k -> k.length == 3 && k[1].equals("post")
                && posts.containsKey(Integer.parseInt(k[2])) && posts.get(Integer.parseInt(k[2])).get("user_id").getAsInt() == Integer.parseInt(id)).count());
        return info;
    }

    private JsonObject userFor(String phone, String name) {
        JsonObject user = null;
        for (JsonObject u : users.values()) {
            if (phone.equals(u.has("phone") ? u.get("phone").getAsString() : null)) user = u;
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", nextId.incrementAndGet());
            user.addProperty("name", name);
            user.addProperty("phone", phone);
            users.put(user.get("user_id").getAsInt(), user);
        }
        return user;
    }

    /** The code the stand-in last sent to this phone by SMS, as the user would read it. */
    public String lastCodeSentTo(String phone) {
        return loginEndpoints.lastCodeSentTo(phone) != null ? loginEndpoints.lastCodeSentTo(phone) : bonusWithdrawEndpoints.lastCodeSentTo(phone);  // or the bank card's code
    }

    /** The app's server names itself as every domain, so the app keeps talking to this stand-in. */
    private JsonObject realtimeSettings() {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"colorv_domain", "web_domain", "cdn_url", "cdn_bj_url"}) {
            o.addProperty(key, baseUrl());
        }
        JsonArray domains = new JsonArray();
        domains.add(baseUrl());
        o.add("colorv_domains", domains);
        o.addProperty("http_dns_type", 0);
        o.addProperty("server_time", System.currentTimeMillis());
        return o;
    }

    private JsonArray feed(Integer me) {
        List<JsonObject> list = new ArrayList<>(posts.values());
        Collections.reverse(list);  // newest first
        JsonArray out = new JsonArray();
        for (JsonObject post : list) out.add(decorate(post, me));
        return out;
    }

    private JsonObject decorate(JsonObject post, Integer me) {
        JsonObject d = post.deepCopy();
        int id = post.get("id").getAsInt();
        int likeCount = 0;
        for (String l : likes) if (l.endsWith(":post:" + id)) likeCount++;
        int commentCount = 0;
        for (JsonObject c : comments.values()) if (c.get("post_id").getAsInt() == id) commentCount++;
        d.addProperty("like_count", likeCount);
        d.addProperty("comment_count", commentCount);
        d.addProperty("liked", me != null && likes.contains(me + ":post:" + id));
        JsonObject author = users.get(post.get("user_id").getAsInt());
        if (author != null) d.add("user", author);
        return d;
    }

    // ---- helpers ----

    /** The comment with its writer as {id, name, icon}, as the app reads a comment. */
    private JsonObject withWriter(JsonObject c) {
        JsonObject d = c.deepCopy();
        JsonObject writer = users.get(c.get("user_id").getAsInt());
        if (writer != null) d.add("user", withId(writer));
        return d;
    }

    private static JsonObject withId(JsonObject user) {
        JsonObject u = user.deepCopy();
        u.addProperty("id", user.get("user_id").getAsInt());
        return u;
    }

    private static String token(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("token");
        if (t == null) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) t = auth.replaceFirst("(?i)^bearer\\s+", "");
        }
        String utk = ex.getRequestHeaders().getFirst("utk");  // the app's {"udid":..., "atk":...}
        if (t == null && utk != null && utk.startsWith("{")) {
            JsonElement atk = JsonParser.parseString(utk).getAsJsonObject().get("atk");
            t = atk == null ? null : atk.getAsString();
        }
        return t;
    }

    private JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", 200);
        o.addProperty("msg", "ok");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o;
    }

    private static JsonObject error(int state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject denied() {
        return error(401, "please log in");
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
