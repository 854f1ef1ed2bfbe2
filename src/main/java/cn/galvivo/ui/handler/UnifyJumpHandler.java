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
import cn.galvivo.modules.task.ui.activity.TaskActivity;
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

    /** A route as Gson reads it into a bean's Map field (e.g. AlipayBonusInfo.route). */
    public void jump(final Context context, java.util.Map<?, ?> route, final boolean useRouter) {
        jump(context, new JSONObject(route), useRouter);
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
            case "group_announce_detail":
                // (group4) a group announcement: the announcement list's rows route here
                cn.galvivo.modules.group.activity.GroupAnnounceDetailActivity.showActivity(context, data.optString("id"), false);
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
            case "live_publish":
                // r3 live3: one's own live (the make screen's 开直播, Make4Activity, which hears when the room opens)
                new cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler(context).publishWithCallback(false,
                        context instanceof cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler.PublishListener
                                ? (cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler.PublishListener) context : null);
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
            case "task_centre":
                TaskActivity.showActivity(context);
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
            case "topic_content_publish":
                // r3 group: a topic's 参与话题 (the topic page's participant_route): the publish screen, the
                // route's data as the extras it reads (topic_id, place, storage, content_style, homework_id,
                // the media limits). No first-commit file names this page; its reader is TopicPublishActivity.
                intent = new Intent(context, cn.galvivo.modules.topic.activity.TopicPublishActivity.class);
                if (data != null) {
                    for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = data.opt(key);
                        // a route read from a bean's Map holds its numbers as doubles (401.0)
                        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).intValue())
                            intent.putExtra(key, ((Number) value).intValue());
                        else if (value != null) intent.putExtra(key, String.valueOf(value));
                    }
                }
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "pk_topic_publish":
                // r3 group: a PK topic's 参与话题: the opinion screen, the route's data as its extras (topic_id,
                // place, support_status, support_opinion, against_opinion).
                intent = new Intent(context, cn.galvivo.modules.topic.activity.PKTopicPublishActivity.class);
                if (data != null) {
                    for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = data.opt(key);
                        // a route read from a bean's Map holds its numbers as doubles (401.0)
                        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).intValue())
                            intent.putExtra(key, ((Number) value).intValue());
                        else if (value != null) intent.putExtra(key, String.valueOf(value));
                    }
                }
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
            // r3 ktv3: a KTV room (data: id and kind) through KtvRoomEntry; ktv_create the create screen after its check
            case "ktv":
                new app.ktv.KtvRoomEntry().handleRoomJump(context, data);
                break;
            // r4 conv4: the newer message tab's conversation list (MyConversationFragment in ConversationActivity), which no built screen holds yet
            case "conversation":
                intent = new Intent(context, cn.galvivo.conversation.ConversationActivity.class);
                if (useRouter)
                    IntentRouter.route(context, intent);
                else
                    context.startActivity(intent);
                break;
            case "ktv_create":
                cn.galvivo.modules.song_room.ui.activity.KtvCreateRoomActivity.requestCreateRoom(context, "route");
                break;
            // r9 video9: a KTV work's playback page (data: id) through its own ShowRequest; no first-commit file opens
            // SongEnjoyActivity, so this route is invented
            case "song_enjoy":
                new cn.galvivo.modules.song_room.ui.activity.SongEnjoyActivity.ShowRequest(context, "route", data.optInt("id")).launch();
                break;
            // r3 maker: the make screen's entries (Make4Activity), opened as the first-commit
            // Make3Activity opens the same makers; the place defaults to the make screen's "add".
            case "new_album":
            case "short_film":
            case "short_video_record":
            case "matting":
            case "old_photo":
                if (context instanceof Activity && !useRouter) {
                    String makePlace = data == null ? "add" : data.optString("place", "add");
                    MakeEntryHelper maker = new MakeEntryHelper((Activity) context);
                    if ("new_album".equals(page)) maker.openAlbum(makePlace);
                    else if ("short_film".equals(page)) maker.openShortFilm(makePlace);
                    else if ("short_video_record".equals(page)) maker.openShortVideoRecord(makePlace);
                    else if ("matting".equals(page)) maker.openSplitBody(makePlace);
                    else if ("old_photo".equals(page)) maker.openOldPhoto(makePlace);
                }
                break;
            // r5 story5: the story maker (StoryEditActivity). No built file opens it (its first-commit openers, the story
            // work page's 编辑 and StoryIndexFragment, wait): a story template's video id (data.id) gives the template's
            // slots; without one the blank story of the server's base configuration opens.
            case "story_create": {
                int storyVideoId = data == null ? -1 : data.optInt("id", -1);
                cn.galvivo.modules.story.ui.activity.StoryEditActivity.showActivity(context, storyVideoId, false, storyVideoId <= 0);
                break;
            }
            // r6 lyric6: the lyric video maker (SelectMusicFragmentActivity, then the clip import, cut, filter,
            // making and share screens it opens). No file opens it: the make screen's 歌词视频 entry gives this
            // route; data.theme_id picks the musics of a theme, data.music_tag goes before the lyrics in the name.
            case "lyric_video":
                cn.galvivo.modules.lyric_video.ui.activity.SelectMusicFragmentActivity.start(context, true,
                        data == null ? null : data.optString("theme_id", null), data == null ? "" : data.optString("music_tag", ""));
                break;
            // r4 works4: one's works page (the place name the first commit gives the works list)
            case "my_works":
                cn.galvivo.modules.main.ui.activity.WorksNewActivity.showActivity(context);
                break;
            // r6 album6: the slide material library (MaterialActivity). No first-commit file opens it (its
            // showActivityForResult has no caller): a route written for it, the page name invented.
            case "slide_material":
                cn.galvivo.ui.activity.slide.MaterialActivity.showActivity(context, null, 0, useRouter);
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
            // r6 chat6: a group chat room's buttons (the chat room detail's all_chatroom_buttons, ChatBtnAdapter). No
            // file opens these pages or posts these events (the app's routes for them are in no file): 作品 asks the open
            // chat (ChatDetailView) to pick a work to send (data: group_id, class_role, new_page); 笔记 the group's class
            // notes (data: group_id); 全员禁言 the mute setting (data: group_id the IM group, is_silence, class_role).
            case "chat_my_video":
                org.greenrobot.eventbus.EventBus.getDefault().post(new cn.galvivo.bean.eventbus.ChatMyVideoEvent(
                        data.optInt("class_role"), data.optInt("group_id"), data.optInt("new_page")));
                break;
            case "class_note_list":
                cn.galvivo.modules.im.ui.activity.NoteListActivity.Companion.start(context, data.optString("group_id"));
                break;
            case "message_forbidden_setting":
                intent = new Intent(context, cn.galvivo.modules.im.ui.activity.MessageForbiddenSettingActivity.class);
                intent.putExtra("groupId", data.optString("group_id"));
                intent.putExtra("isSilence", data.optBoolean("is_silence"));
                intent.putExtra("class_role", data.optInt("class_role"));
                context.startActivity(intent);
                break;
            // r6 find6: the talent page, all creation themes, a work's co-creation ranking and the same-city page. No first-commit file
            // opens them (by class or by a route name); these page names are written for the server's routes
            // (the stand-in's find icons).
            case "community_talent":
                context.startActivity(new Intent(context, cn.galvivo.modules.main.ui.activity.CommunityTalentActivity.class));
                break;
            case "create_themes":
                context.startActivity(new Intent(context, cn.galvivo.modules.main.ui.activity.AllCreateThemesActivity.class));
                break;
            case "create_rank":
                cn.galvivo.modules.main.ui.activity.CreateRankActivity.Companion.start(context, data == null ? "" : data.optString("video_id"));
                break;
            case "location_feed":
                cn.galvivo.modules.main.ui.activity.LocationFeedActivity.showActivity(context, data == null ? 61 : data.optInt("province_code", 61));
                break;
            // r6 make6: the older make screen Make3Activity ("新建"), which no first-commit file opens; the name is the
            // unnumbered form of ARouterUtil's publish_work_2 (Make4Activity)
            case "publish_work":
                context.startActivity(new Intent(context, cn.galvivo.modules.main.ui.activity.Make3Activity.class));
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
            // r7 find7: the recommendation popups. Their first-commit opener (the pending GlobalDialogModelView, which starts
            // RecommendUserActivity, a screen in no file) is started by no file; these names are written for a server's route
            // whose data is the recommendation (kind, info, mng_id, list: works for the album popup, cards for the host popup).
            case "album_recommend":
                cn.galvivo.modules.main.ui.activity.AlbumRecommendActivity.showActivity(context,
                        cn.galvivo.ui.activity.RecommendUserActivity.RecommendBean.fromJson(String.valueOf(data), cn.galvivo.ormlite.model.Video.class));
                break;
            case "live_album_recommend":
                new cn.galvivo.modules.main.ui.dialog.LiveAlbumRecommendDialog(context,
                        cn.galvivo.ui.activity.RecommendUserActivity.RecommendBean.fromJson(String.valueOf(data), cn.galvivo.ui.activity.RecommendUserActivity.RecommendObj.class)).show();
                break;
            // r8 user8: the people popups (FriendsRecommendDialog: its button opens the address-book friends or the route;
            // PeoplesRecommendDialog; the welcome popup ClipToUserDialog). No first-commit file opens them, by class or by a
            // route name; these names are written for a server's route whose data is the recommendation (kind, info,
            // button_text, route, list: the users).
            case "friends_recommend":
            case "peoples_recommend":
            case "clip_to_user":
                if (context instanceof android.app.Activity) {
                    cn.galvivo.ui.activity.RecommendUserActivity.RecommendBean people =
                            cn.galvivo.ui.activity.RecommendUserActivity.RecommendBean.fromJson(String.valueOf(data), cn.galvivo.ormlite.model.User.class);
                    if ("friends_recommend".equals(page)) {
                        new cn.galvivo.modules.main.ui.dialog.FriendsRecommendDialog((android.app.Activity) context, people).show();
                    } else if ("peoples_recommend".equals(page)) {
                        new cn.galvivo.modules.main.ui.dialog.PeoplesRecommendDialog((android.app.Activity) context, people).show();
                    } else {
                        new cn.galvivo.modules.main.ui.dialog.ClipToUserDialog(context, people).show();
                    }
                }
                break;
            // r7 group7: the group staff page (make members admins, remove members). No first-commit file opens
            // GroupManagerSettingListActivity, by class or by a route name; this page name is written for it.
            case "group_staff_setting":
                cn.galvivo.modules.group.activity.GroupManagerSettingListActivity.showActivity(context, data.optString("group_id"), data.optBoolean("group_manager"), false);
                break;
            // r7 group7: a PK topic's page PKTopicActivity (its posts, 最新 and 最热). No first-commit file opens it;
            // this page name is written for it.
            case "pk_topic":
                cn.galvivo.modules.topic.activity.PKTopicActivity.Companion.start(context, data.optInt("topic_id"));
                break;
        }
    }
}
