package cn.galvivo.ui.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.bean.IntentRouter;
import cn.galvivo.consts.ColorvPlace;
import cn.galvivo.ormlite.OrmliteUtils;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.activity.EditUserInfoActivity;
import cn.galvivo.ui.activity.FollowerActivity;
import cn.galvivo.ui.activity.FollowingActivity;
import cn.galvivo.modules.main.ui.activity.SimpleH5Activity;
import cn.galvivo.ui.activity.AsistActivity;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MessageActivity;
import cn.galvivo.ui.activity.MyMedalActivity;
import cn.galvivo.ui.activity.VisitorActivity;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.ui.activity.NewUserDetailActivity;
import cn.galvivo.ui.activity.PostCollectionEditActivity;
import cn.galvivo.ui.activity.PostCollectionVideoActivity;
import cn.galvivo.ui.activity.PostPopularActivity;
import cn.galvivo.ui.activity.SlidePopularActivity;
import cn.galvivo.ui.activity.TopBarH5Activity;
import cn.galvivo.modules.topic.activity.TopicDetailActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import app.util2.JsonUtils;
import cn.galvivo.ui.activity.VideoNoteActivity;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.ui.activity.hanlder.FilmSessionManager;
import cn.galvivo.ui.activity.hanlder.VideoActionHandler;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_B;
import cn.galvivo.ui.activity.hanlder.ClassroomJumpHandler;
import cn.galvivo.ui.activity.hanlder.ActivityHelper;
import cn.galvivo.ui.activity.hanlder.LiveInviteHelper;
import cn.galvivo.ui.activity.hanlder.MakeEntryHelper; // r3 maker
import cn.galvivo.ui.activity.hanlder.PostActionHelper;

import org.json.JSONObject;

/**
 * 统一路由跳转控制器
 */
public enum UnifyJumpHandler{
    INS;

    /**
     * Opens the work's page (VideoPlayWithCommentActivity_B) on its server id; place is where the
     * jump came from. requestCode (may be null) is the caller's code for the page's result (RESULT_OK
     * once the user deleted the work there).
     */
    public void jumpToVideo(final Context context, String place, Integer videoId, Integer requestCode) {
        new VideoPlayWithCommentActivity_B.LaunchBuilder(context, place, videoId)
                .setRequestCode(requestCode == null ? 0 : requestCode).launch();
    }

    /** A route as Gson reads it into a bean's Map field (e.g. AlipayBonusInfo.route); a row without one opens nothing. */
    public void jump(final Context context, java.util.Map<?, ?> route, final boolean useRouter) {
        jump(context, route == null ? new JSONObject() : new JSONObject(route), useRouter);
    }

    public void jump(final Context context, JSONObject json, final boolean useRouter) {
        // A missing "page" becomes "none", which matches no case, so the call does nothing.
        String page = json.optString("page", "none");
        // Absent "data" gives null here, so every case that reads data will throw on a payload
        // without it; only the cases that never touch data are safe without it.
        final JSONObject data = json.optJSONObject("data");
        Intent intent;
        // An unknown page string falls through the switch with no action and no error.
        switch (page) {
            case "login":
                intent = new Intent(context, LoginActivity.class);
                // The router path never gets a request code; only a direct start from an Activity
                // uses startActivityForResult, so results come back only in that mode.
                if (useRouter)
                    IntentRouter.route(context, intent);
                else if (context instanceof Activity)
                    ((Activity) context).startActivityForResult(intent, 1002);
                else
                    context.startActivity(intent);
                break;
            case "level":
                intent = new Intent(context, MyMedalActivity.class);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "post":
                // optInt returns 0 when "id" is missing or not a number, so a bad payload opens id
                // 0 rather than failing.
                Integer postId = data.optInt("id");
                new PostActionHelper(context).openPost(postId, false, useRouter);
                break;
            case "user_info":
                Integer userId = data.optInt("id");
                intent = new Intent(context, EditUserInfoActivity.class);
                intent.putExtra("user_id", userId);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else if (context instanceof Activity)
                    ((Activity) context).startActivityForResult(intent, 10101);
                else
                    context.startActivity(intent);
                break;
            case "followers":
                Integer userId2 = data.optInt("id");
                String name = data.optString("name");
                intent = new Intent(context, FollowerActivity.class);
                intent.putExtra("byUserId", userId2);
                // The title is the name plus a suffix string; a missing "name" gives an empty
                // prefix, leaving only the suffix.
                intent.putExtra("topTitle", name + MyApplication.getResString(R.string._fans));
                if (useRouter)
                    IntentRouter.route(context, intent);
                else if (context instanceof Activity)
                    ((Activity) context).startActivityForResult(intent, 1013);
                else
                    context.startActivity(intent);
                break;
            case "followings":
                Integer userId3 = data.optInt("id");
                String name2 = data.optString("name");
                intent = new Intent(context, FollowingActivity.class);
                intent.putExtra("byUserId", userId3);
                intent.putExtra("topTitle", name2 + MyApplication.getResString(R.string._attention));
                if (useRouter)
                    IntentRouter.route(context, intent);
                else if (context instanceof Activity)
                    ((Activity) context).startActivityForResult(intent, 1014);
                else
                    context.startActivity(intent);
                break;
            case "message":
                intent = new Intent(context, MessageActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MessageActivity and drops the
                // screens above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "chat":
                User user = new User();
                user.setIdInServer(data.optInt("id"));
                user.setName(data.optString("name"));
                user.setIcon(data.optString("icon"));

                new ActivityHelper(context).openChat(user, useRouter);
                break;
            case "group_card":
                // r4 group4: a group's page, as the first-commit router maps it (ARouterUtil group_card ->
                // GeneralGroupDetailActivity, the route's data as the "data" extra)
                intent = new Intent(context, cn.galvivo.modules.group.activity.GeneralGroupDetailActivity.class);
                intent.putExtra("data", data == null ? null : data.toString());
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "fullplay":
                // r5 group5: a video full screen, as the first-commit router maps it (ARouterUtil fullplay ->
                // GroupVideoDetailActivity, the route's data as the "data" extra)
                intent = new Intent(context, cn.galvivo.modules.group.activity.GroupVideoDetailActivity.class);
                intent.putExtra("data", data == null ? null : data.toString());
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "live":
                Integer liveId = data.optInt("id");
                new LiveInviteHelper(context).openLive(liveId, false, useRouter);
                break;
            case "live_playback":
                // r4 live4: a finished live's playback (the user page's live tab's ended rows; the option name the
                // first-commit feed rows give a playback)
                cn.galvivo.modules.live_trtc.ui.activity.LivePlayBackActivity.showActivity(context, String.valueOf(data.optInt("id")));
                break;
            case "video":
                Integer videoId = data.optInt("id");
                // Without "place" the source is reported as ColorvPlace.web.
                final String videoPlace = data.optString("place", ColorvPlace.web.name());
                new VideoActionHandler(context).openVideo(videoId, videoPlace, useRouter);
                break;
            case "album":
                Integer albumId = data.optInt("id");
                final String albumPlace = data.optString("place", ColorvPlace.web.name());
                new VideoActionHandler(context).openAlbum(albumId, albumPlace, useRouter);
                break;
            case "user":
                Integer userDetailId = data.optInt("id");
                intent = new Intent(context, NewUserDetailActivity.class);
                intent.putExtra("user_id", userDetailId);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "note":
                Integer noteId = data.optInt("id");
                // The screen opens only inside the callback, after the video has loaded, and
                // params[0] must be a Slide or the cast throws.
                new VideoActionHandler(context).loadVideo(noteId, new ActionCallback() {
                    @Override
                    public void onResult(Object... params) {
                        Intent intent = new Intent(context, VideoNoteActivity.class);
                        intent.putExtra("video", (Slide) params[0]);
                        if (useRouter)
                            IntentRouter.route(context, intent);
                        else
                            context.startActivity(intent);
                    }
                });
                break;
            case "post_ranking":
                intent = new Intent(context, PostPopularActivity.class);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "slide_ranking":
                intent = new Intent(context, SlidePopularActivity.class);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "member_center":
                intent = new Intent(context, NewVipCenterActivity.class);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "my_visitor":
                intent = new Intent(context, VisitorActivity.class);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "video_share":
                Integer sharePlaceId = data.optInt("id");
                final String sharePlaceName = data.optString("place", ColorvPlace.web.name());
                new VideoActionHandler(context).loadVideo(sharePlaceId, new ActionCallback() {
                    @Override
                    public void onResult(Object... params) {
                        RequestShareBody body = new RequestShareBody();
                        body.id = "" + ((Slide) params[0]).getIdInServer();
                        body.kind = "video";
                        body.place = sharePlaceName;
                        Intent intent = new Intent(context, CommonShareActivity.class);
                        intent.putExtra("mRequestShareBody", JsonUtils.toJson2(body));
                        if (useRouter)
                            IntentRouter.route(context, intent);
                        else
                            context.startActivity(intent);
                    }
                });
                break;
            case "video_make":
                // Making a film needs a real Activity and is skipped whenever the router is
                // requested.
                if (context instanceof Activity && !useRouter) {
                    String program = data.optString("prefix");
                    FilmSessionManager.INS.createFilm((Activity) context, program);
                }
                break;
            case "album_share":
                Integer sharePlaceId2 = data.optInt("id");
                final String sharePlaceName2 = data.optString("place", ColorvPlace.web.name());
                new VideoActionHandler(context).loadAlbum(sharePlaceId2, new ActionCallback() {
                    @Override
                    public void onResult(Object... params) {
                        RequestShareBody body = new RequestShareBody();
                        body.id = "" + ((Slide) params[0]).getIdInServer();
                        body.kind = "album";
                        body.place = sharePlaceName2;
                        Intent intent = new Intent(context, CommonShareActivity.class);
                        intent.putExtra("mRequestShareBody", JsonUtils.toJson2(body));
                        if (useRouter)
                            IntentRouter.route(context, intent);
                        else
                            context.startActivity(intent);
                    }
                });
                break;
            case "make_as":
                if (context instanceof Activity && !useRouter) {
                    Integer makeAsId = data.optInt("id");
                    // The cast needs a BaseActivity; an Activity of any other type throws
                    // ClassCastException here.
                    new VideoActionHandler(context).makeAs((BaseActivity) context, makeAsId, false);
                }
                break;
            case "collection_add_videos":
                intent = new Intent(context, PostCollectionVideoActivity.class);
                intent.putExtra("add_video", true);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else if (context instanceof Activity)
                    ((Activity) context).startActivityForResult(intent, 1615);
                else
                    context.startActivity(intent);
                break;
            case "collection_edit":
                Integer editCollectionId = data.optInt("id");
                // params[0] must be a PostBar; the edit screen opens only after the post has
                // loaded.
                new PostActionHelper(context).loadPost(editCollectionId, new ActionCallback() {
                    @Override
                    public void onResult(Object... params) {
                        Intent intent = new Intent(context, PostCollectionEditActivity.class);
                        intent.putExtra("post", (PostBar) params[0]);
                        if (useRouter)
                            IntentRouter.route(context, intent);
                        else if (context instanceof Activity)
                            ((Activity) context).startActivityForResult(intent, 1025);
                        else
                            context.startActivity(intent);
                    }
                });
                break;
            case "collection_share":
                Integer shareCollectionId = data.optInt("id");
                final String shareCollectionName = data.optString("place", ColorvPlace.web.name());
                new PostActionHelper(context).loadPost(shareCollectionId, new ActionCallback() {
                    @Override
                    public void onResult(Object... params) {
                        RequestShareBody body = new RequestShareBody();
                        body.id = "" + ((PostBar) params[0]).getIdInServer();
                        body.kind = "post_bar";
                        body.place = shareCollectionName;
                        Intent intent = new Intent(context, CommonShareActivity.class);
                        intent.putExtra("mRequestShareBody", JsonUtils.toJson2(body));
                        if (useRouter)
                            IntentRouter.route(context, intent);
                        else
                            context.startActivity(intent);
                    }
                });
                break;
            case "url_share":
                intent = new Intent(context, CommonShareActivity.class);
                intent.putExtra("data", data.toString());
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "topic_content_detail":
                // As the first-commit router (ARouterUtil topic_content_detail -> TopicDetailActivity, extra data) does.
                intent = new Intent(context, TopicDetailActivity.class);
                intent.putExtra("data", data.toString());
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            // r3 group: as the first-commit router maps them (ARouterUtil topic_all_detail -> TopicAllDetailActivity,
            // topic_week_ranking -> TopicRankingActivity, the route's data as the "data" extra).
            case "topic_all_detail":
                intent = new Intent(context, cn.galvivo.ui.activity.TopicAllDetailActivity.class);
                intent.putExtra("data", data == null ? null : data.toString());
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "topic_week_ranking":
                intent = new Intent(context, cn.galvivo.modules.main.ui.activity.TopicRankingActivity.class);
                intent.putExtra("data", data == null ? null : data.toString());
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "url_open":
                // "top_bar" selects the H5 screen that shows a top bar.
                if (OrmliteUtils.getBoolean(data, "top_bar"))
                    intent = new Intent(context, TopBarH5Activity.class);
                else
                    intent = new Intent(context, SimpleH5Activity.class);
                intent.putExtra("url", data.optString("url"));
                intent.putExtra("title", data.optString("name"));
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "finish":
                if (context instanceof Activity)
                    ((Activity) context).finish();
                break;
            case "cr":
                new ClassroomJumpHandler(context).jump(data, useRouter);
                break;
            case "qa":
                intent = new Intent(context, AsistActivity.class);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "chat_list":
                intent = new Intent(context, MessageActivity.class);
                // Unlike "message", the reuse flags are added only for a direct start; a routed
                // intent goes without them.
                if (useRouter)
                    IntentRouter.route(context, intent);
                else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
                break;
            // a KTV room (data: id and kind) through KtvRoomEntry
            case "ktv":
                new app.ktv.KtvRoomEntry().handleRoomJump(context, data);
                break;
            // r3 maker: the make screen's entries (Make4Activity), opened as the first-commit
            // Make3Activity opens the same makers; the place defaults to the make screen's "add".
            case "new_album":
            case "short_film":
            case "matting":
            case "old_photo":
                if (context instanceof Activity && !useRouter) {
                    String makePlace = data == null ? "add" : data.optString("place", "add");
                    MakeEntryHelper maker = new MakeEntryHelper((Activity) context);
                    if ("new_album".equals(page)) maker.openAlbum(makePlace);
                    else if ("short_film".equals(page)) maker.openShortFilm(makePlace);
                    else if ("matting".equals(page)) maker.openSplitBody(makePlace);
                    else if ("old_photo".equals(page)) maker.openOldPhoto(makePlace);
                }
                break;
            // r4 works4: one's works page (the place name the first commit gives the works list)
            case "my_works":
                cn.galvivo.modules.main.ui.activity.WorksNewActivity.showActivity(context);
                break;
            // r6 user6: the bonus withdraw page. No first-commit file opens it; the page name is the place
            // it gives the phone binding it asks for (BindPhoneActivity "my_wallet_bonus")
            case "my_wallet_bonus":
                intent = new Intent(context, cn.galvivo.modules.main.ui.activity.WithdrawBonusActivity.class);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            // r7 film7: the short-video upload recorder (ShortVideoUploadMainActivity: record, edit, then the clip and its
            // cover go up to the storage named by data.file_storage/file_place, told by ShortVideoUploadEvent). No
            // first-commit file opens it (the web page bridge that would is in no file): the page name is invented.
            case "short_video_upload":
                cn.galvivo.modules.short_video_record.ShortVideoUploadMainActivity.showActivity(context,
                        data == null ? null : data.optString("upload_position", null), data == null ? 3 : data.optInt("min_duration", 3),
                        data == null ? 180 : data.optInt("max_duration", 180), data == null ? null : data.optString("file_place", null),
                        data == null ? null : data.optString("file_storage", null));
                break;
            // r7 pub7: the project square (ProjectSquareActivity, data.tab "mine" or "find") and one cooperation project
            // (CooperateDetailActivity, data.id). The first commit opens them only from SynergismInditeAdapter, which no page
            // of the first commit holds (its "more" rows without a route, a project card without a route); these names are invented for the
            // server's routes (the stand-in's project cards answer synergy_project).
            case "project_square":
                cn.galvivo.modules.synergism.ui.activity.ProjectSquareActivity.showActivity(context, data == null ? "mine" : data.optString("tab", "mine"));
                break;
            case "synergy_project":
                cn.galvivo.modules.cooperate.CooperateDetailActivity.showActivity(context, data.optInt("id"), false);
                break;
            // r7 group7: a PK topic's page PKTopicActivity (its posts, 最新 and 最热). No first-commit file opens it;
            // this page name is written for it.
            case "pk_topic":
                cn.galvivo.modules.topic.activity.PKTopicActivity.Companion.start(context, data.optInt("topic_id"));
                break;
        }
    }
}
