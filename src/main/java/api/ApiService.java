package api;

import cn.galvivo.modules.main.model.bean.OldPhotoAlbumPublishBean;
import cn.galvivo.modules.main.model.bean.TaskIdBody;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;
import cn.galvivo.modules.main.model.bean.event.TaskCentreSignInfoBean;
import cn.galvivo.modules.main.model.bean.Create2Bean;
import cn.galvivo.modules.main.model.bean.CreateThemeTemplateBean;
import cn.galvivo.modules.album_new.model.bean.Create2PreTemplateBean;
import cn.galvivo.modules.main.model.bean.AddUsageBody;
import cn.galvivo.modules.main.model.bean.CollectionCollectBean;
import cn.galvivo.modules.main.model.bean.CollectionCollectBody;
import cn.galvivo.modules.workroom.bean.WorkRoomCourseListBean;
import cn.galvivo.modules.main.model.bean.TagRecommendBean;
import cn.galvivo.bean.SplashSettingBean;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.bean.MvMusicListResponse;
import cn.galvivo.bean.PhoneVerifyCodeBean;
import cn.galvivo.bean.PhoneVerifyCodeBody;
import cn.galvivo.bean.VerifyPhoneBean;
import cn.galvivo.bean.VerifyPhoneBody;
import cn.galvivo.modules.main.model.bean.AlipayBonusInfo;
import cn.galvivo.modules.login_register.model.HistoryLoginBean;
import cn.galvivo.modules.login_register.model.LoginTokenInfo;
import cn.galvivo.modules.login_register.model.LoginTokenResponse;
import cn.galvivo.modules.login_register.model.UserPasswordBean;
import cn.galvivo.modules.login_register.model.UserPasswordSetBody;
import cn.galvivo.modules.login_register.model.UserPasswordVerifyBody;
import cn.galvivo.bean.MergeUserBody;
import cn.galvivo.modules.main.model.bean.event.MergeUserData;
import cn.galvivo.modules.login_register.model.UserPasswordModifyBody;
import cn.galvivo.modules.bind_account.bean.BindWXRequest;
import cn.galvivo.modules.bind_account.bean.BindWXResponse;
import cn.galvivo.modules.main.model.bean.VideoHistoryPlayBean;
import cn.galvivo.modules.main.model.bean.VideoHistoryPlaySendIm;
import cn.galvivo.bean.RelationBean;
import cn.galvivo.bean.HeaderInfoBean;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.CommentResponse;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.VideoActionInfo;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.bean.LocationResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.bean.RealtimeSettingsBean;
import cn.galvivo.network.bean.RealtimeSettingsBody;
import cn.galvivo.modules.task.model.bean.DailyTaskResponse;
import cn.galvivo.modules.task.model.bean.NewUserTaskResponse;
import cn.galvivo.modules.task.model.bean.SignFixResponse;
import cn.galvivo.modules.task.model.bean.SignResponse;
import cn.galvivo.modules.task.ui.activity.TaskActivity;

import cn.galvivo.modules.main.model.bean.EditTagBody;
import cn.galvivo.modules.main.model.bean.RecommendUserBody;
import cn.galvivo.modules.main.model.bean.UserTagsBody;
import cn.galvivo.modules.main.model.bean.UserTagsEditInfo;
import io.reactivex.Observable;
import cn.galvivo.modules.live_trtc.bean.HostAuthRequest;
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorTaskDetail;
import cn.galvivo.modules.live_trtc.bean.LiveBeautyConfigResponse;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.TextFontBean;
import cn.galvivo.modules.split_body.bean.SplitBodyUploadImgResponse;
import cn.galvivo.modules.split_body.bean.UploadImageBean;
import cn.galvivo.modules.album_new.model.bean.SubTitleColorBody;
import cn.galvivo.modules.album_new.model.bean.SubTitleEffectBody;
import cn.galvivo.modules.album_new.model.bean.SubTitleTypeFaceBody;
import io.reactivex.Single;
import cn.galvivo.modules.im.model.bean.NoteBean;
import cn.galvivo.modules.im.model.bean.NoteListBean;
import cn.galvivo.modules.main.model.bean.ReportReasonBean;
import cn.galvivo.modules.main.model.bean.SubmitReportInfo;
import java.util.HashMap;
import java.util.Map;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import cn.galvivo.modules.album_new.model.bean.DoSameBean;
import cn.galvivo.modules.main.model.bean.CheckNeedBindPhone;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.modules.short_film.bean.CustomDetailEditInfo;
import cn.galvivo.modules.short_film.bean.CustomListDetailInfo;
import cn.galvivo.modules.short_film.bean.CustomListInfo;
import cn.galvivo.modules.short_film.bean.CustomListMineInfo;
import cn.galvivo.modules.short_film.bean.CustomTaskInfo;
import cn.galvivo.modules.album_new.model.bean.VideoHDResponse;
import cn.galvivo.modules.short_film.bean.cloud.PhotoAskBean;
import cn.galvivo.modules.split_body.bean.SplitAskBean;
import cn.galvivo.modules.short_film.bean.cloud.VideoAskBean;
import cn.galvivo.modules.album_new.model.bean.NewAlbumAskBean;
import cn.galvivo.modules.short_film.bean.AddItemsInfo;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.modules.album_new.model.bean.TemplateTipResponse;

/**
 * Retrofit declarations of the app's server API. Declarations whose bean classes are not in the
 * build yet wait in src/pending/java/api/ApiService.java and move here as their beans land.
 */
public interface ApiService {

   @POST("/proposal/app_store_comment")
   Single<BaseResponse<EmptyResponse>> submitAppStoreComment();

   @FormUrlEncoded
   @POST("/push/oppo/register")
   Call<BaseResponse<EmptyResponse>> registerOppoPush(@Field("reg_id") String regId);

   @GET("/live/live_mute/edit")
   Call<BaseResponse<EmptyResponse>> editLiveMute(@Query("user_id") String userId, @Query("action") int action, @Query("room_id") int roomId);

   @POST("/workroom/material/unfav")
   Call<BaseResponse<EmptyResponse>> unfavWorkroomMaterial(@Body RequestBody body);

   @GET("/course/{room_id}/mic/disconnect")
   Call<BaseResponse<String>> disconnectCourseMic(@Path("room_id") String roomId, @Query("user_id") String userId);

   @GET("/user/messages/readall/{kind}")
   Call<BaseResponse<String>> readAllMessages(@Path("kind") String kind);

   @POST("/group/{group_id}/{notice_id}/close_notice")
   Call<BaseResponse<EmptyResponse>> closeNotice(
         @Path("group_id") String groupId,
         @Path("notice_id") int noticeId);

   @GET("/push/getui/stat")
   Call<BaseResponse<EmptyResponse>> reportPushStat(@Query("channel") String channel, @Query("push_id") String pushId, @Query("action") int action);

   @POST("/v2/realtime/settings")
   Call<BaseResponse<RealtimeSettingsBean>> getRealtimeSettings(@Body RealtimeSettingsBody body);

   @GET("/cv_common/ad_settings")
   Single<BaseResponse<SplashSettingBean>> getAdSettings(@Query("screen_width") int screenWidth, @Query("screen_height") int screenHeight);

   @GET("/v4/comment/delete/{union_id}")
   Observable<BaseResponse<EmptyResponse>> deleteCommentByUnionId(@Path("union_id") String unionId);

   @GET("/course/{room_id}/mic/cancel")
   Call<BaseResponse<String>> cancelCourseMic(@Path("room_id") String roomId, @Query("user_id") String userId);

   @GET("/live/audience/quit_room")
   Observable<BaseResponse<EmptyResponse>> quitLiveRoom(@Query("anchor_id") String anchorId);

   @GET("/course/{room_id}/start")
   Call<BaseResponse<String>> startCourse(@Path("room_id") String roomId);

   @POST("/live/{room_id}/send_like")
   Call<BaseResponse<String>> sendLike(@Path("room_id") String roomId);

   @GET("/group/space/{feed_id}/unlike")
   Observable<BaseResponse<EmptyResponse>> unlikeGroupFeed(@Path("feed_id") int feedId);

   @GET("/user/recommend/from_popup")
   Call<BaseResponse<EmptyResponse>> recommendFromPopup(@Query("kind") String kind, @Query("info") String info);

   /**
    * The BaseResponse is raw, so the body is converted without a known data type.
    */
   @GET("/user/vip_center/feedback")
   Call<BaseResponse> getVipCenterFeedback(@Query("action") int action);

   /**
    * This is form-encoded like the other push register calls, and it returns a Single, so nothing
    * is sent until subscribed.
    */
   @FormUrlEncoded
   @POST("/push/getui/register")
   Single<BaseResponse<EmptyResponse>> registerGetuiPush(@Field("client_id") String clientId);

   /**
    * The data is typed as Object, so the converter decides its shape at runtime, for example as a
    * map or a list.
    */
   @GET("/live/pk/match")
   Observable<BaseResponse<Object>> matchPk(@Query("type") int type, @Query("live_type") int liveType);

   @GET("/live/hat/lottery/open")
   Single<BaseResponse<EmptyResponse>> openHatLottery();

   @GET("/v1/user/withdraw/check")
   Observable<BaseResponse<Object>> checkWithdraw();

   @POST("/v1/group_gift/click_bag")
   Single<BaseResponse<EmptyResponse>> clickGiftBag();

   /**
    * The data is read as a String-to-String map, so non-string JSON values depend on how the
    * converter coerces them.
    */
   @GET("/user/submit_ID_Card")
   Call<BaseResponse<Map<String, String>>> getSubmitIdCardStatus();

   /**
    * groupName goes into the path and is percent-encoded, so spaces or "/" in a name do not split
    * the URL.
    */
   @GET("/group/{group_name}/check")
   Call<BaseResponse<EmptyResponse>> checkGroupName(@Path("group_name") String groupName);

   @GET("/live/tasks/reward/v2")
   Call<BaseResponse<EmptyResponse>> getLiveTaskReward(@Query("task_id") int taskId, @Query("reward_coins") int rewardCoins);

   @GET("/v1/group/quit/{group_id}")
   Call<BaseResponse<EmptyResponse>> quitGroup(@Path("group_id") String groupId);

   @GET("/live/pk/end")
   Observable<BaseResponse<String>> endPk(@Query("user_id") String userId, @Query("action") String action, @Query("pk_id") String pkId);

   @GET("/live/fans/anchor/edit")
   Observable<BaseResponse<EmptyResponse>> editFansGroupName(@Query("name") String name, @Query("anchor_id") String anchorId);

   @GET("/postbar/post/delete/{post_id}")
   Call<BaseResponse<EmptyResponse>> deletePostOrComment(@Path("post_id") String postId);

   @GET("/live/{user_id}/encourage")
   Call<BaseResponse<EmptyResponse>> encourageUser(@Path("user_id") String userId);

   @GET("/workroom/material/synergy_project/read_msg")
   Single<BaseResponse<EmptyResponse>> readCooperateMessage(@Query("project_id") int projectId);

   /**
    * invitePk and endPk both carry an "action" string whose accepted values are set by the server.
    */
   @GET("/live/pk/invite")
   Observable<BaseResponse<String>> invitePk(@Query("user_id") String userId, @Query("action") String action, @Query("live_type") int liveType,
         @Query("pk_type") String pkType);

   /**
    * likeRxContent, likeRxContentRaw and likeContent all POST to this same URL. They differ only
    * in the response type and the call style.
    */
   @POST("/content/{content_id}/like")
   Observable<BaseResponse<EmptyResponse>> likeRxContent(@Path("content_id") int contentId);

   @GET("/course/{room_id}/mic/invite")
   Call<BaseResponse<String>> inviteCourseMic(@Path("room_id") String roomId, @Query("user_id") String userId);

   @POST("/content/{content_id}/un_like")
   Call<BaseResponse<EmptyResponse>> unLikeContent(@Path("content_id") int contentId);

   @GET("/postbar/replie/{post_id}/{comment_id}/like")
   Call<BaseResponse<EmptyResponse>> likeOrUnLikeComment(@Path("post_id") String postId, @Path("comment_id") String commentId, @Query("like") int like);

   /**
    * The raw ResponseBody is returned without conversion, and the caller must close it to release
    * the connection.
    */
   @GET("/v1/anchor_group/{user_id}/info")
   Observable<ResponseBody> getAnchorGroupInfo(@Path("user_id") String userId, @QueryMap Map<String, String> map);

   @GET("/course/{room_id}/mic/refuse")
   Call<BaseResponse<String>> refuseCourseMic(@Path("room_id") String roomId);

   @GET("/v1/video/ae/mine/{ae_id}/delete")
   Call<BaseResponse<String>> deleteMyCustomVideo(@Path("ae_id") String aeId);

   @GET("/course/{room_id}/quit")
   Call<BaseResponse<String>> quitCourse(@Path("room_id") String roomId);

   @POST("/content/{content_id}/like")
   Observable<BaseResponse<Object>> likeRxContentRaw(@Path("content_id") int contentId);

   @GET("/v2/video/cloud/video/kill")
   Call<BaseResponse<EmptyResponse>> killCloudVideoV2(@Query("temp_id") String tempId);

   @GET("/user/update_pendant")
   Observable<BaseResponse<Map<String, String>>> updatePendant(@Query("pendant_id") String pendantId);

   @GET("/course/{room_id}/end")
   Call<BaseResponse<String>> endCourse(@Path("room_id") String roomId);

   @FormUrlEncoded
   @POST("/push/xiaomi/register")
   Call<BaseResponse<EmptyResponse>> registerXiaomiPush(@Field("reg_id") String regId);

   @GET("/course/{room_id}/mic/accept")
   Call<BaseResponse<String>> acceptCourseMic(@Path("room_id") String roomId);

   @GET("/v4/comment/like/{comment_id}")
   Call<BaseResponse<EmptyResponse>> likeIt(@Path("comment_id") String commentId, @Query("option") String option);

   @GET("/material_v2/{id}/unfav")
   Call<BaseResponse<EmptyResponse>> unfavMaterial(@Path("id") Integer material_id);

   @GET("/newalbum/cloud/video/kill")
   Call<BaseResponse<EmptyResponse>> killNewPhotoVideo(@Query("temp_id") String tempId);

   @GET("/group/space/{feed_id}/like")
   Observable<BaseResponse<EmptyResponse>> likeGroupFeed(@Path("feed_id") int feedId);

   @GET("/user/{user_id}/refresh_draft_count")
   Call<BaseResponse<EmptyResponse>> refreshDraftCount(@Path("user_id") int userId, @Query("count") int count);

   @POST("/content/{content_id}/un_like")
   Observable<BaseResponse<EmptyResponse>> unLikeRxContent(@Path("content_id") int contentId);

   @GET("/v1/group/apply/{group_id}")
   Call<BaseResponse<EmptyResponse>> applyJoinGroup(@Path("group_id") String groupId, @Query("info") String info);

   @POST("/auth/logout")
   Call<BaseResponse<String>> logout();

   @GET("/live/pk/joke")
   Observable<BaseResponse<String>> sendPkJoke(@Query("gift_id") int giftId, @Query("pk_id") int pkId, @Query("room_id") int roomId);

   /**
    * The raw ResponseBody is not converted, and the caller must close it.
    */
   @GET("/qiniu/live/create_room")
   Observable<ResponseBody> createQiniuLiveRoom();

   @GET("/live/pk/end_report")
   Observable<BaseResponse<EmptyResponse>> reportPkEnd(@Query("pk_id") int pkId);

   @GET("/v1/quiz/quit/{quiz_id}")
   Call<BaseResponse<EmptyResponse>> quitQuiz(@Path("quiz_id") String quizId);

   @GET("/v1/group/invite/{group_id}/{user_id}")
   Single<BaseResponse<EmptyResponse>> inviteToGroup(@Path("group_id") String groupId, @Path("user_id") String userId);

   /** The same invitation from the group's invite-friends page, which names the kind of group and reads the invitation's state. */
   @GET("/v1/group/invite/{group_id}/{user_id}")
   Observable<BaseResponse<cn.galvivo.modules.group.model.bean.GroupInviteUserBean>> inviteToGroup(@Path("group_id") String groupId, @Path("user_id") String userId, @Query("kind") String kind);

   // The group's invite-friends page (GroupInviteFriendsPresenter): whether the group is full, its lists of people a page
   // at a time (page: the last one's seq), the search of the user's friends, and an invitation.
   @GET("/group/{group_id}/check_full")
   Single<BaseResponse<cn.galvivo.modules.group.model.bean.GroupCheckFullBean>> checkGroupFull(@Path("group_id") String groupId);

   @GET("/v1/group/{group_id}/invite_friends")
   Observable<BaseResponse<java.util.List<cn.galvivo.modules.group.model.bean.GroupInviteFriendBean>>> getFriendsPage(@Path("group_id") String groupId, @Query("page") String page, @Query("size") String size);

   @GET("/v1/group/{group_id}/invite_recommend")
   Observable<BaseResponse<java.util.List<cn.galvivo.modules.group.model.bean.GroupInviteFriendBean>>> searchFriendsPage(@Path("group_id") String groupId, @Query("page") String page, @Query("size") String size);

   @GET("/v1/group/{group_id}/invite_member_friends")
   Observable<BaseResponse<java.util.List<cn.galvivo.modules.group.model.bean.GroupInviteFriendBean>>> getFriendsPageByUser(@Query("user_id") String userId, @Path("group_id") String groupId, @Query("page") String page, @Query("size") String size);

   @GET("/v1/group/{group_id}/invite_search")
   Observable<BaseResponse<java.util.List<cn.galvivo.modules.group.model.bean.GroupInviteFriendBean>>> searchFriends(@Path("group_id") String groupId, @Query("kw") String keyword);

   @GET("/v1/group/{group_id}/invite_friend")
   Observable<BaseResponse<java.util.List<cn.galvivo.modules.group.model.bean.GroupInviteFriendBean>>> inviteFriendToGroup(@Query("user_id") String userId, @Path("group_id") String groupId, @Query("friend_id") String friendId);

   @GET("/photo/cloud/video/kill")
   Call<BaseResponse<EmptyResponse>> killPhotoCloudVideo(@Query("temp_id") String tempId);

   @GET("/material_v2/{id}/fav")
   Call<BaseResponse<EmptyResponse>> favMaterial(@Path("id") Integer material_id);

   @GET("/live/pk_game/join")
   Observable<BaseResponse<EmptyResponse>> joinPkGame();

   @GET("/animation/cloud/video/kill")
   Call<BaseResponse<EmptyResponse>> killOldPhotoVideoByTempId(@Query("animation_id") String animationId);

   @FormUrlEncoded
   @POST("/push/huawei/register")
   Call<BaseResponse<EmptyResponse>> registerHuaweiPush(@Field("token") String token);

   @POST("/workroom/material/fav")
   Call<BaseResponse<EmptyResponse>> favWorkroomMaterial(@Body RequestBody body);

   /**
    * The raw ResponseBody must be closed by the caller. Map entries become query parameters.
    */
   @GET("/live/{room_id}/stream_info")
   Observable<ResponseBody> getStreamInfo(@Path("room_id") int roomId, @QueryMap Map<String, String> map);

   @FormUrlEncoded
   @POST("/push/vivo/register")
   Call<BaseResponse<EmptyResponse>> registerVivoPush(@Field("reg_id") String regId);

   @POST("/workroom/material/batch_unfav")
   Call<BaseResponse<EmptyResponse>> batchUnfavWorkroomMaterial(@Body RequestBody body);

   @GET("/v1/video/ae/task/{task_id}/kill")
   Call<BaseResponse<String>> killCustomTask(@Path("task_id") String taskId);

   @GET("/user/delete_device_auth_account/{user_id}")
   Call<BaseResponse<EmptyResponse>> deleteDeviceAuthAccount(@Path("user_id") int userId);

   @GET("/v1/group/edit_admin/{group_id}/{user_id}")
   Call<BaseResponse<EmptyResponse>> editAdmin(@Path("group_id") String groupId, @Path("user_id") String userId, @Query("kind") String kind);

   @GET("/v1/user/task/sign")
   Call<BaseResponse<EmptyResponse>> signTask();

   @GET("/group/space/album/{album_id}/is_exist")
   Call<BaseResponse<EmptyResponse>> checkAlbumExist(@Path("album_id") int albumId);

   @GET("/course/{room_id}/mic/apply")
   Call<BaseResponse<String>> applyCourseMic(@Path("room_id") String roomId);

   @GET("/group/{group_id}/edit_info/check")
   Call<BaseResponse<EmptyResponse>> checkGroupEditInfo(@Path("group_id") String groupId);

   @GET("/live/pk/cancel")
   Observable<BaseResponse<Object>> cancelPk();

   @GET("/v3/video/{video_id}/delete")
   Call<BaseResponse<EmptyResponse>> deleteVideo(@Path("video_id") String videoId, @Query("kind") String kind);

   @GET("/guardian/notify")
   Observable<BaseResponse<Object>> notifyGuardian(@Query("audience_id") String audienceId);

   @GET("/user/{user_id}/follow")
   Call<BaseResponse<EmptyResponse>> follow(@Path("user_id") String userId);

   /**
    * This is a POST with only a query parameter and no body. topFeed has the same shape.
    */
   @POST("/quan/quan_feeds_top/remove_top_feed")
   Single<BaseResponse<String>> removeTopFeed(@Query("video_id") String videoId);

   @GET("/group/space/{group_id}/is_name_used")
   Call<BaseResponse<EmptyResponse>> checkAlbumName(@Path("group_id") String groupId, @Query("name") String name);

   @GET("/v1/group/{announce_id}/announce_delete")
   Call<BaseResponse<EmptyResponse>> deleteGroupAnnounce(@Path("announce_id") String announceId);

   @GET("/v4/comment/like/{comment_id}")
   Observable<BaseResponse<EmptyResponse>> likeItRx(@Path("comment_id") String commentId, @Query("option") String option);

   @GET("/live/fans/audience/quit")
   Observable<BaseResponse<EmptyResponse>> quitFansGroup(@Query("anchor_id") String anchorId);

   // Streams the response body of the given absolute URL.
   @GET
   @Streaming
   Observable<ResponseBody> downloadFileRx(@Url String url);

   @POST("/ktv/course/choose")
   Call<BaseResponse<String>> chooseKtvCourse(@Body RequestBody body);

   /**
    * The RequestBody is sent with its own content type and is not converted.
    */
   @POST("/live/{room_id}/send_text")
   Call<BaseResponse<String>> sendText(@Path("room_id") String roomId, @Body RequestBody body);

   @GET("/user/landing_pop_confirm")
   Call<BaseResponse<EmptyResponse>> confirmLandingPop(@Query("kind") String kind, @Query("info") String info);

   /**
    * This is the same endpoint as confirmLandingPop, but it sends push_id instead of info.
    */
   @GET("/user/landing_pop_confirm")
   Call<BaseResponse<EmptyResponse>> confirmLandingPopPush(@Query("kind") String kind, @Query("push_id") String push_id);

   /**
    * This is the same URL as getColorUserInfo, but it returns the raw ResponseBody, which the
    * caller must close.
    */
   @GET("/v3/user/{user_id}/info")
   Observable<ResponseBody> getUserInfoRaw(@Path("user_id") String userId, @QueryMap Map<String, String> map);

   @GET("/live/fans/audience/join")
   Observable<BaseResponse<EmptyResponse>> joinFansGroup(@Query("anchor_id") String anchorId);

   @GET("/user/messages/delete/{message_id}")
   Call<BaseResponse<String>> deleteMessage(@Path("message_id") String messageId);

   @POST("/v1/group_create/{apply_id}/abandon")
   Call<BaseResponse<EmptyResponse>> abandonGroupCreate(@Path("apply_id") int applyId);

   @GET("/v4/comment/delete/{comment_id}")
   Call<BaseResponse<EmptyResponse>> deleteCommentById(@Path("comment_id") String commentId);

   @POST("/feedback/switch_to_manual_service")
   Observable<BaseResponse<EmptyResponse>> switchToManualService();

   @GET("/v1/group/class/del_classnote")
   Single<BaseResponse<EmptyResponse>> deleteClassNote(@Query("id") int id);

   // Streams the response body of the given absolute URL.
   @GET
   @Streaming
   Call<ResponseBody> downloadFile(@Url String url);

   @GET("/live/live_manager/edit")
   Call<BaseResponse<EmptyResponse>> editLiveManager(@Query("user_id") String userId, @Query("action") int action, @Query("room_id") Integer roomId);

   @POST("/quan/quan_feeds_top/top_feed")
   Single<BaseResponse<String>> topFeed(@Query("video_id") String videoId);

   @GET("/card/dress/ok")
   Observable<BaseResponse<String>> confirmCardDress(@Query("card_id") String cardId);

   /**
    * duration and playTime are longs and are always sent, in whatever units the caller uses.
    */
   @GET("/video/{video_id}/play")
   Observable<BaseResponse<EmptyResponse>> reportPlayingRx(@Path("video_id") int videoId, @Query("duration") long duration, @Query("play_time") long playTime,
         @Query("action") int action, @Query("page") String page);

   /** The same play report as AutoPlayer (a feed's auto-playing item) sends it: action 1 at the start, 0 for progress. */
   @GET("/video/{video_id}/play")
   Observable<EmptyResponse> reportPlay(@Path("video_id") int videoId, @Query("duration") long duration, @Query("play_time") long playTime,
         @Query("action") int action, @Query("page") String page);

   @POST("/content/{content_id}/like")
   Call<BaseResponse<EmptyResponse>> likeContent(@Path("content_id") int contentId);

   @POST("/content/{content_id}/un_like")
   Observable<BaseResponse<Object>> unLikeRxContentRaw(@Path("content_id") int contentId);

   /**
    * Every map entry becomes a query parameter, and the reply is a raw ResponseBody that the
    * caller must close.
    */
   @GET("/report/option_list")
   Observable<ResponseBody> getReportOptionsRaw(@QueryMap HashMap<String, String> map);

   @POST("/v1/user/verify_phone")
   Call<BaseResponse<VerifyPhoneBean>> verifyPhone(@Body VerifyPhoneBody body);

   @POST("/v1/user/uc_password_verify")
   Single<BaseResponse<UserPasswordBean>> verifyPassword(@Body UserPasswordVerifyBody body);

   @POST("/v1/user/phone_verify_code")
   Call<BaseResponse<PhoneVerifyCodeBean>> requestPhoneVerifyCode(@Body PhoneVerifyCodeBody body);

   @POST("/v1/user/uc_password_set")
   Single<BaseResponse<UserPasswordBean>> setUserPassword(@Body UserPasswordSetBody body);

   @GET("/video/history_play/pop_message")
   Single<BaseResponse<VideoHistoryPlayBean>> getHistoryPlayPopMessage(@Query("video_id") int videoId);

   @GET("/video/history_play/send_message")
   Single<BaseResponse<VideoHistoryPlaySendIm>> sendHistoryPlayMessage(@Query("video_id") int videoId);

   @GET("/user/login_task_notice")
   Call<BaseResponse<AlipayBonusInfo>> getLoginTaskNotice();

   @GET("/user/login_history")
   Observable<BaseResponse<HistoryLoginBean>> getLoginHistory();
   @POST("/user/mobile/verify")
   Single<BaseResponse<LoginTokenResponse>> verifyMobile(@Body LoginTokenInfo info);
   /** The friend-link landing page; the converter hands over the answer's data. */
   @GET("/landing/relation")
   Observable<RelationBean> getRelation();

   /**
    * This has the same fields as postComment plus "place". Field order does not change the meaning
    * of the form.
    */
   @FormUrlEncoded
   @POST("/v4/{kind}/{id}/comment")
   Call<BaseResponse<CommentResponse>> submitComment(@Path("kind") String kind, @Path("id") String objId, @Field("content") String content,
         @Field("reply_user_id") String reply_user_id, @Field("place") String place, @Field("reply_comment_id") String replyCommentId);

   /**
    * This POST carries both a JSON body and a "channel" query parameter in the URL.
    * shareContentAsync hits the same endpoint as an Observable.
    */
   @POST("/common/share")
   Call<BaseResponse<ShareObject>> requestShare(@Body RequestShareBody requestShareBody, @Query("channel") int channel);

   @GET("/v1/common_blur_dialog")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.CommonBlurDialogInfo>> getCommonBlurDialog(
         @Query("user_id") int userId,
         @Query("kind") String kind);

   @POST("/cv_video/video/play/error_report")
   Call<BaseResponse<EmptyResponse>> reportHeaderInfo(@Body HeaderInfoBean bean);

   @POST("/v1/user/merge_user")
   Observable<BaseResponse<MergeUserData>> mergeUser(@Body MergeUserBody body);

   @POST("/v1/user/uc_password_modify")
   Single<BaseResponse<UserPasswordBean>> modifyUserPassword(@Body UserPasswordModifyBody body);

   @POST("/v3/user/bind")
   Observable<BaseResponse<BindWXResponse>> bindWeixin(@Body BindWXRequest request);

   @GET("/get_location_info_by_geo")
   Call<BaseResponse<LocationResponse>> getLocationInfoByGeo(@Query("longitude") String longitude, @Query("latitude") String latitude);

   // find: the main screen's find and message tabs
   /** One page of the find tab (header sections and feed items), parsed by FindDataAdapter. */
   @GET("/v11/station/find")
   Observable<BaseResponse<cn.galvivo.bean.FindPageEntityV3>> getFindPage(@Query("page") int page);

   // home: the home tab's pages
   @GET("/v11/station/group")
   Observable<BaseResponse<cn.galvivo.bean.FindPageEntityV3Temp>> getStationGroups(@Query("page") int page);

   @POST("/v11/station/group/notified")
   Single<BaseResponse<EmptyResponse>> notifyStationGroup(@Body cn.galvivo.modules.main.model.bean.GroupNotifiedBean bean);

   @GET("/v11/station/recommend/feeds")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.MainHot3Bean>> getStationRecommendFeeds(@Query("place") String place, @Query("type") String type, @Query("page") int page);

   @GET("/v11/station/recommend/float_icon")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.MainHot3Bean>> getFloatIcon(@Query("type") String type);

   // ---- task part: the task page (daily tasks and sign-in, new-user tasks) ----

   @GET("/v3/tasks/sign/sign")
   Call<BaseResponse<SignResponse>> signIn();

   @GET("/tasks/newbie/isnew")
   Call<BaseResponse<TaskActivity.IsNewResponse>> checkIsNewUser();

   /**
    * The day number is sent as "d".
    */
   @GET("/v3/tasks/sign/fix")
   Call<BaseResponse<SignFixResponse>> fixSign(@Query("d") int day);

   @GET("/v3/tasks/daily_tasks")
   Call<BaseResponse<DailyTaskResponse>> getDailyTasks();

   @GET("/tasks/newbie/show")
   Call<BaseResponse<NewUserTaskResponse>> showNewbieTasks();

   @GET("/tasks/newbie/show")
   Call<BaseResponse<NewUserTaskResponse>> showNewbieTasksByDay(@Query("day") int day);

   // ---- mine part: recommended users, the user's tags ----

   @GET("/user/recommend_for_new_user")
   Call<BaseResponse<RecommendUserBody>> getRecommendForNewUser();

   @GET("/v3/user/tag_list")
   Call<BaseResponse<UserTagsBody>> getUserTags();

   @POST("/v2/user/edit_tags")
   Call<BaseResponse<UserTagsEditInfo>> editTags(@Body EditTagBody body);

   // makerb: the album and short-film makers' endpoints
   @GET("/workroom/material/label/drop_down_search")
   Single<BaseResponse<TagRecommendBean>> getDownDropSearchLabel(@Query("key_word") String keyword);
   @GET("/workroom/course/list")
   Observable<BaseResponse<WorkRoomCourseListBean>> getWorkroomCourses(@Query("location") String location, @Query("topic_id") String topicId);

   @GET("/v3/group_list")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.GroupListResponse>> getGroupList(@Query("cat_id") String catId, @Query("page") int page);

   @GET("/v1/group_search_list")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.GroupListResponse>> searchGroups(@Query("search_text") String searchText, @Query("start") int start, @Query("length") int length);

   @GET("/v1/group/recommend_text/list")
   Call<BaseResponse<cn.galvivo.bean.MusicRecommendTextResp>> getGroupRecommendText();

   @GET("/v1/group_create/apply")
   Call<BaseResponse<cn.galvivo.modules.group.model.bean.GroupCreateResponse>> getGroupCreateApply();

   // part base (RichTextHelper)
   @POST("/v1/video/play")
   Single<BaseResponse<EmptyResponse>> reportVideoAction(@Body VideoActionInfo info);

   // makerb2: the album and short-film makers' endpoints
   @GET("/workroom/material/report_reason")
   Single<BaseResponse<ReportReasonBean>> getReportReasonRx();

   @POST("/workroom/material/report")
   Single<BaseResponse<EmptyResponse>> reportMaterialRx(@Body SubmitReportInfo report);
   // ---- ui24 part: the feedback thread ----

   @GET("/v2/user/feedbacks")
   Call<BaseResponse<cn.galvivo.bean.FeedQuestionBean>> getFeedbacks(@Query("seq") String seq, @Query("length") int length, @Query("style") String style);

   /** Clears the user's feedback thread (FeedBackFragment.clearHistory calls it by this name). */
   @POST("/v2/user/feedbacks/clear")
   Observable<BaseResponse<EmptyResponse>> getUserSlides();

   // makerb3: the album and short-film makers' endpoints
   @GET("/workroom/material/detail")
   Single<BaseResponse<cn.galvivo.modules.short_film.bean.synergism.MaterialItemDetailInfo>> getDetailInfo(@Query("code") String code, @Query("source") String source);

   @POST("/workroom/material/custom_labels")
   Single<BaseResponse<EmptyResponse>> saveCustomLabels(@Body cn.galvivo.modules.main.model.bean.LabelsInfo info);

   @GET("/video/text/color/table")
   Call<BaseResponse<cn.galvivo.modules.short_film.bean.TextColorBean>> getTextColorTable(@Query("v") int version, @Query("render_version") String renderVersion);

   // message: the message tab's unread counts and message lists
   @GET("/user/messages/list/{kind}")
   Call<cn.galvivo.modules.main.model.bean.MessageList> getMessages(@Path("kind") String kind, @Query("seq") String seq, @Query("length") int length);

   @GET("/user/messages/list/{kind}")
   Call<cn.galvivo.modules.main.model.bean.MessageList> getMessagesByKind(@Path("kind") String kind);

   @GET("/user/messages/new")
   Call<cn.galvivo.modules.main.model.bean.MessageCount> getNewMessageCount(@Query("place") String place);
   // ops: app update check, reports, push
   @GET("/cv_common/app/check_upgrade")
   Single<BaseResponse<cn.galvivo.modules.main.ui.activity.UserRecommendActivity.RecommendUpdate>> checkUpgrade();
   // ---- video part: the video page (privacy, gift and share restrictions) ----
   @POST("/video/{video_id}/set_restrict_gift")
   Call<BaseResponse<String>> setRestrictGift(@Path("video_id") String videoId, @Body cn.galvivo.modules.main.model.bean.VideoGift.VideoGiftRestrict restrict);

   @POST("/video/{video_id}/set_restrict_share")
   Call<BaseResponse<String>> setRestrictShare(@Path("video_id") String videoId, @Body cn.galvivo.modules.main.model.bean.VideoGift.VideoGiftRestrict restrict);

   @GET("/video/{video_id}/visibility")
   Call<BaseResponse<cn.galvivo.bean.PrivacyResponse>> setVideoVisibility(@Path("video_id") String videoId, @Query("published") int published, @Query("place") String place);
   // ---- course part: the course room, its ready and end pages; the user's recommended courses ----
   /**
    * scheduleId is sent under the key "skd_id".
    */
   @GET("/course/create_room")
   Call<BaseResponse<cn.galvivo.modules.course_room.model.response.CourseCreateRoomResponse>> createCourseRoom(@Query("skd_id") int scheduleId);

   @POST("/course/{room_id}/update")
   Call<BaseResponse<String>> updateCourse(@Path("room_id") String roomId, @Body cn.galvivo.modules.course_room.model.post.CourseUpdateData data);

   /**
    * atk and token are passed as query parameters, so they appear in the request URL.
    */
   @GET("/course/{room_id}/join")
   Call<BaseResponse<cn.galvivo.modules.course_room.model.response.CourseJoinResponse>> joinCourse(@Path("room_id") String roomId, @Query("id") String id, @Query("atk") String atk,
         @Query("token") String token);

   @POST("/course/user/relationship/edit")
   Call<BaseResponse<String>> editCourseRelationship(@Body cn.galvivo.modules.course_room.model.post.CourseRelationshipEdit edit);

   @POST("/course/{room_id}/option")
   Call<BaseResponse<String>> setCourseOption(@Path("room_id") String roomId, @Body cn.galvivo.modules.course_room.model.post.CourseOption option);

   @GET("/course/{room_id}/mic/random")
   Call<BaseResponse<cn.galvivo.modules.course_room.model.response.CourseRandomResponse>> randomCourseMic(@Path("room_id") String roomId);

   @GET("/course/{room_id}/members")
   Call<BaseResponse<cn.galvivo.modules.course_room.model.response.CourseMembersResponse>> getCourseMembers(@Path("room_id") String roomId, @Query("start") int start, @Query("length") int length);

   @GET("/course/{room_id}/interactive_list")
   Call<BaseResponse<cn.galvivo.modules.course_room.model.response.CourseActiveListResponse>> getCourseInteractiveList(@Path("room_id") String roomId, @Query("start") int start, @Query("length") int length);

   @GET("/course/{room_id}/book")
   Call<BaseResponse<cn.galvivo.modules.course_room.model.response.CourseBookResponse>> bookCourse(@Path("room_id") String roomId, @Query("crs_goods_id") int courseGoodsId);

   @GET("/course/{room_id}/end_recommend")
   Call<BaseResponse<cn.galvivo.modules.course_room.model.response.CourseStudentEndInfo>> getCourseEndRecommend(@Path("room_id") String roomId);

   @GET("/course/{room_id}/end_info")
   Call<BaseResponse<cn.galvivo.modules.course_room.model.response.CourseLecturerEndInfo>> getCourseEndInfo(@Path("room_id") String roomId);

   @GET("/v3/user/{user_id}/info")
   Call<BaseResponse<cn.galvivo.modules.song_room.model.bean.User>> getSongRoomUserInfo(@Path("user_id") String userId, @Query("anchor_id") String anchorId, @Query("room_id") String roomId,
         @Query("kind") String kind);

   @POST("/live/crash/info")
   Observable<BaseResponse<String>> reportLiveCrash(@Body cn.galvivo.modules.live_trtc.bean.TrtcErrorMsgRequestParam param);
   // ---- topic part: a topic content, its replies and folded replies ----
   /** Reports a comment, as the report screen reports other objects (kind "comment"). */
   @POST("/report/create?kind=comment")
   Observable<BaseResponse<EmptyResponse>> reportComment(@Query("ob_id") int commentId);

   /**
    * This is form-encoded. It is the same endpoint as postComment, with a "place" field added.
    */
   @FormUrlEncoded
   @POST("/v4/{kind}/{id}/comment")
   Observable<BaseResponse<CommentResponse>> postCommentRx(@Path("kind") String kind, @Path("id") String objId,
         @Field("content") String content, @Field("reply_user_id") String reply_user_id, @Field("reply_comment_id") String replyCommentId,
         @Field("place") String place);

   @GET("/v1/content/{content_id}/detail")
   Observable<BaseResponse<cn.galvivo.modules.topic.bean.TopicContentBean>> getContentDetail(@Path("content_id") String contentId, @Query("place") String place);

   /**
    * This shares /v5/{kind}/{id}/comment/tree with getCommentTree and getCommentTreeOrdered. Here
    * seq is a String cursor, and null leaves it out.
    */
   @GET("/v5/{kind}/{id}/comment/tree")
   Observable<BaseResponse<cn.galvivo.modules.topic.bean.TopicReplies>> getTopicReplies(@Path("kind") String kind, @Path("id") String id, @Query("seq") String seq,
         @Query("length") int length, @Query("order") String order, @Query("style") String style);

   @GET("/{kind}/{object_id}/comments/folder")
   Observable<BaseResponse<cn.galvivo.modules.topic.bean.FoldReplyRes>> getFoldReplies(@Path("kind") String kind, @Path("object_id") String objectId, @Query("seq") Long seq,
         @Query("length") int length);
   // ringB: the material upload's publish check (MaterialPublishPresenter, from the album's video cropper)
   @POST("/workroom/material/publish_check")
   Single<BaseResponse<cn.galvivo.bean.PublishCheckBean>> checkPublish(@Body cn.galvivo.bean.PublishCheckInfo info);

   // ringB: the material square (MaterialSquareFragment and its tabs, the collected materials, the search page)
   @GET("/workroom/material/list")
   Call<BaseResponse<cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo>> getMaterialSquareList(@Query("kind") String kind, @Query("cat_id") int catId,
         @Query("source") String source, @Query("start") int start, @Query("length") int length,
                                                                @Query("project_id") String projectId);

   @GET("/workroom/material/fav_list")
   Call<BaseResponse<cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo>> getMaterialList(@Query("cat_id") int catId,
         @Query("source") String source, @Query("start") int start,
         @Query("length") int length);

   @GET("/workroom/material/search_list")
   Single<BaseResponse<cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo>> searchList(@Query("kind") String kind, @Query("source") String source,
         @Query("text") String text, @Query("page") int page, @Query("request_id") String requestId,
         @Query("original_word") String originalText);

   @GET("/workroom/material/drop_down_search")
   Single<BaseResponse<cn.galvivo.modules.short_film.bean.synergism.MaterialAutoCompleteBean>> getDownDropSearch(@Query("key_word") String keyword);

   @GET("/workroom/material/text_recommend")
   Single<BaseResponse<cn.galvivo.bean.MusicRecommendTextResp>> getWorkroomRecommendText();

   @GET("/workroom/material/{user_id}/personal/info")
   Observable<BaseResponse<cn.galvivo.modules.main.model.bean.MaterialUserPageInfoBean>> getMaterialUserPageInfo(@Path("user_id") int userId);

   @GET("/workroom/material/{user_id}/personal/feeds")
   Observable<BaseResponse<cn.galvivo.modules.main.model.bean.MaterialUserPageFeedBean>> getMaterialUserPageFeedsRx(@Path("user_id") int userId, @Query("start") int start,
         @Query("length") int length, @Query("tab_id") int tabId, @Query("source") String source);

   @GET("/user/{user_id}/follow")
   Observable<BaseResponse<cn.galvivo.modules.material.bean.MaterialAttentionBean>> followWithPlace(@Path("user_id") String userId, @Query("place") String place,
         @Query("obj_id") String objId);

   // makerb4: the album and short-film makers' endpoints
   @GET("/newalbum/template/category_table")
   Observable<BaseResponse<cn.galvivo.bean.TemplateCategoryEntity>> getTemplateCategories(@Query("render_version") String renderVersion, @Query("place") String place);
   // makera4: cloud photo video (app.media3.VideoMaker) and the material upload record (media.CloudUploadTask)
   @POST("/v1/cloud/material/upload/success")
   Call<BaseResponse<EmptyResponse>> uploadCloudSuccess(@Body cn.galvivo.modules.main.model.bean.UploadFileCloudBean body);

   @POST("/photo/cloud/ask")
   Call<BaseResponse<cn.galvivo.ormlite.bean.VideoCloudAskResponse>> askCloudPhotoVideo(@Body cn.galvivo.modules.short_film.bean.cloud.CloudPhotoCreateRequest body);

   @POST("/photo/cloud/source/upload")
   Call<BaseResponse<cn.galvivo.modules.short_film.bean.cloud.CloudPhotoCreateRequest.PhotoUploadResponse>> uploadCloudPhotoSync(@Body cn.galvivo.modules.short_film.bean.cloud.CloudPhotoCreateRequest body);

   @GET("/photo/cloud/video/check")
   Call<BaseResponse<cn.galvivo.bean.OldPhotoVideoCheckResponse>> checkOldPhotoVideo(@Query("temp_id") String tempId, @Query("progress") int progress,
         @Query("fake_freq") int fakeFreq);

   // makera4: the split-body (matting) video made in the cloud (app.config2.VideoCloudCreateManager)
   @POST("/matting/cloud/ask")
   Call<BaseResponse<cn.galvivo.ormlite.bean.VideoCloudAskResponse>> askMattingCloud(@Body cn.galvivo.modules.split_body.bean.SplitBodyAskBean bean);

   @POST("/matting/cloud/source/upload")
   Call<BaseResponse<cn.galvivo.ormlite.bean.VideoSrcUploadRequest.SourceUploadResponse>> uploadMattingSource(@Body cn.galvivo.modules.split_body.bean.SplitBodySourceUploadRequest body);

   /**
    * fake_freq and progress are always sent because they are primitives. The server's polling
    * semantics are not defined here.
    */
   @GET("/matting/cloud/video/check")
   Call<BaseResponse<cn.galvivo.bean.VideoCheckResponse>> checkMattingCloudVideo(
         @Query("temp_id") String tempId,
         @Query("progress") int progress,
         @Query("fake_freq") int fake_freq);

   // part coop: the cooperation's info page (CooperateInfoActivity)
   /**
    * This shares its URL with getCooperateMembers but parses the reply as CooperateInfo. The same
    * JSON therefore reaches two bean types, and a change to the response affects both.
    */
   @GET("/workroom/material/synergy_project/project_info_whit_user")
   Single<BaseResponse<cn.galvivo.modules.cooperate.bean.CooperateInfo>> getCooperateInfo(@Query("project_id") int projectId, @Query("start") int start, @Query("length") int length,
         @Query("seq") int seq);

   /**
    * This is the same URL as getCooperateInfo, and its reply is parsed as CooperateMemberListBean.
    */
   @GET("/workroom/material/synergy_project/project_info_whit_user")
   Single<BaseResponse<cn.galvivo.modules.cooperate.bean.CooperateMemberListBean>> getCooperateMembers(@Query("project_id") int projectId, @Query("start") int start, @Query("length") int length,
         @Query("seq") int seq);

   // part group2: the group and topic pages (issue 17)
   @GET("/v1/group/class/{group_id}/join_apply_declare")
   Single<BaseResponse<cn.galvivo.modules.group.model.bean.ApplyContentBean>> getJoinDeclareInfoRx(@Path("group_id") String groupId);

   @POST("/v1/group/edit_admin/batch/{group_id}")
   Call<BaseResponse<EmptyResponse>> batchEditAdmins(@Path("group_id") String groupId, @Body cn.galvivo.modules.group.model.bean.GroupAdminSetBean bean);

   @GET("/v2/group/{group_id}/members")
   Call<cn.galvivo.modules.im.model.bean.GroupMemeberList> getGroupMembers(@Path("group_id") String groupId, @Query("kind") String kind, @Query("start") int start, @Query("length") int length);

   @GET("/topic/base_info/list")
   Call<BaseResponse<cn.galvivo.modules.topic.bean.TopicListBean>> getTopicBaseInfoList(@Query("type") String type, @Query("start") int start, @Query("length") int length);

   // part live: the live hall, channels and rooms
   @GET("/v8/station/hots")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.StationHotBean>> getStationHots(@Query("seq") int seq, @Query("length") int length, @Query("category_id") String categoryId,
         @Query("type") String type);

   @GET("/live/followed_livings")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.LiveChannelFollowings>> getFollowedLivings();

   @GET("/live/noble/list")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveNobleListBean>> getNobleList();

   @GET("/live/noble/rebate/diamond")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveNobleRebateDiamondBean>> getNobleRebateDiamond();

   @GET("/live/hat/lottery/user/logs")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveHatDrawRecordBean>> getHatDrawRecords(@Query("start") int start);

   @GET("/live/noble/seat/list")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveNobleSeatListBean>> getNobleSeats(@Query("room_id") int roomId, @Query("start") int start, @Query("length") int length);

   // ---- hub part: the share sheet (CommonShareActivity) ----
   @POST("/common/share")
   Observable<BaseResponse<cn.galvivo.module_share.bean.ShareObject>> shareContentAsync(@Body RequestShareBody requestShareBody, @Query("channel") int channel);

   @GET("/common/share_list")
   Observable<BaseResponse<cn.galvivo.module_share.CommonShareResponse>> getShareList(@Query("id") String id, @Query("kind") String kind, @Query("place") String place);

   @POST("/common/action")
   Observable<BaseResponse<cn.galvivo.module_share.CommonShareActionResponse>> commonAction(@Body cn.galvivo.module_share.CommonShareActionRequest request);

   // ---- hub part: the VIP center (NewVipCenterActivity) ----
   @GET("/v4/user/vip_center")
   Call<BaseResponse<cn.galvivo.modules.vip_center.NewVipCenterData>> getNewVipCenter();

   /** The same VIP center data for VipCenter2Activity, the page the vip_center_page setting 1 gives non-members. */
   @GET("/v4/user/vip_center")
   Call<BaseResponse<cn.galvivo.modules.vip_center.NewVipCenterData>> getVipCenterData();

   /** Hides the VIP center's announcement for the user: all 1 for good (its close button), 0 this one (its clear control). */
   @GET("/v4/user/vip_center/close_announce")
   Call<BaseResponse> closeAnnouncement(@Query("all") int all);
   // video2: the story comment list (VideoPlayCommentOutAdapter)
   /**
    * seq is a boxed Long, and null leaves it out. This is the way to ask for the first page
    * without a cursor.
    */
   @GET("/v5/{kind}/{id}/comment/tree")
   Call<BaseResponse<cn.galvivo.modules.topic.bean.VideoPlayReplyResponse>> getCommentTree(@Path("kind") String kind, @Path("id") String id, @Query("seq") Long seq,
         @Query("length") int length);

   /**
    * The form fields are form-encoded. A null reply_user_id or reply_comment_id leaves it out,
    * which posts a top-level comment unless the server reads it otherwise.
    */
   @FormUrlEncoded
   @POST("/v4/{kind}/{id}/comment")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.CommentResponse>> postComment(@Path("kind") String kind, @Path("id") String objId, @Field("content") String content,
         @Field("reply_user_id") String reply_user_id, @Field("reply_comment_id") String replyCommentId);
   // part im: the diamond exchange page (DiamondExchangeActivity) and the group red packets (SendRedBagActivity, RedBagDetailActivity)
   /**
    * goodsId is encoded into one path segment, so a "/" inside it becomes %2F rather than a new
    * segment.
    */
   @POST("/v1/diamond/{goods_id}/exchange")
   Observable<BaseResponse<cn.galvivo.modules.main.model.bean.DiamondExchangeResponse>> exchangeDiamond(@Path("goods_id") String goodsId, @Body cn.galvivo.modules.main.model.bean.DiamondExchangeBody body);

   @GET("/v1/diamond/exchange_info")
   Observable<BaseResponse<cn.galvivo.modules.main.model.bean.DiamondExchangeInfo>> getDiamondExchangeInfo(@Query("place") String place);

   @POST("/v2/group/{group_id}/redpack/create")
   Call<BaseResponse<EmptyResponse>> sendGroupRedBag(@Path("group_id") String groupId, @Body cn.galvivo.modules.im.model.bean.SendRedBagBody body);

   @POST("/v1/group/{group_id}/redpack/open")
   Call<BaseResponse<cn.galvivo.modules.im.model.bean.RedBagResponse>> openGroupRedBag(@Path("group_id") String groupId, @Body cn.galvivo.modules.im.model.bean.RedBagRequest request);

   @GET("/station/q")
   Single<BaseResponse<cn.galvivo.bean.SearchMemberBean>> searchMembers(@Query("w") String word, @Query("u") String user, @Query("start") String start,
         @Query("length") String length, @Query("group_id") String groupId);

   /**
    * Invites a user into a group (GroupClassInviteActivity's 邀请): the same path as the pending
    * inviteUserToGroup, read into the envelope its caller checks (state, data.error_msg).
    */
   @GET("/v1/group/invite/{group_id}/{user_id}")
   Single<BaseResponse<EmptyResponse>> inviteMember(@Path("group_id") String groupId, @Path("user_id") String userId);

   // part im3: the class notes of a group (NoteListActivity, NoteDetailActivity, NotaSaveActivity)
   @GET("/v1/group/class/{group_id}/list_classnote")
   Single<BaseResponse<NoteListBean>> getClassNotes(@Path("group_id") String groupId, @Query("start") int start, @Query("length") int length);

   @GET("/v1/group/class/classnote_detail")
   Single<BaseResponse<NoteBean>> getClassNoteDetail(@Query("id") int id, @Query("start") int start, @Query("length") int length);

   @POST("/v1/group/class/{group_id}/save_classnote")
   Single<BaseResponse<EmptyResponse>> saveClassNote(@Path("group_id") int groupId, @Body NoteBean note);

   /** Deletes a class note; no declaration was in the files, written from NoteDetailActivity's call. */
   @POST("/v1/group/class/delete_classnote")
   Single<BaseResponse<EmptyResponse>> deleteCourseNote(@Query("id") int id);

   @GET("/live/beauty/config_get")
   Observable<BaseResponse<LiveBeautyConfigResponse>> getBeautyConfig();

   @GET("/video/template/table")
   Call<BaseResponse<ShortFilmTemplateListBean>> getShortFilmTemplateList(
         @Query("type") String filter,
         @Query("render_version") String browser_version,
         @Query("template_id") String templateId,
         @Query("topic_id") String topicId,
         @Query("place") String place);

   @GET("/video/text/font/table")
   Call<BaseResponse<TextFontBean>> getTextFontTable(@Query("v") int version, @Query("render_version") String renderVersion);

   @GET("/matting/photo/check")
   Observable<BaseResponse<SplitBodyUploadImgResponse>> checkMattingPhoto(@Query("temp_id") String tempId);

   @POST("/matting/photo/process")
   Observable<BaseResponse<SplitBodyUploadImgResponse>> processRxMattingPhoto(@Body UploadImageBean imageBean);

   @GET("/newalbum/text/color/table")
   Call<BaseResponse<SubTitleColorBody>> getSubTitleColorTable(@Query("v") int version, @Query("render_version") String browser_version, @Query("place") String place);

   @GET("/newalbum/text/font/table")
   Call<BaseResponse<SubTitleTypeFaceBody>> getSubTitleTypeFaceTable(@Query("v") int version, @Query("render_version") String browser_version, @Query("place") String place);

   @GET("/newalbum/text/style/table")
   Call<BaseResponse<SubTitleEffectBody>> getSubTitleEffectTable(@Query("v") int version, @Query("render_version") String browser_version, @Query("topic_id") String topic_id,
         @Query("template_id") String id, @Query("place") String place);

   // video3: the newer video page (VideoPlayWithCommentActivity_B): its play records and its play reports
   @FormUrlEncoded
   @POST("/v2/video/{id}/play_record")
   Observable<BaseResponse<EmptyResponse>> uploadPlayRecord(@Path("id") int videoId, @Field("duration") int duration,
         @Field("position") long position, @Field("first") int first, @Field("page") String page);

   @POST("/dm/report/{event}")
   Call<BaseResponse<EmptyResponse>> report(@Path("event") String event, @Body cn.galvivo.bean.DmRequestBody body);

   // video3: the gift dialog (VideoSendGiftDialog) and the diamond goods page (DiamondGoodsActivity)
   @GET("/v2/video/gift/list")
   Call<BaseResponse<cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog.VideoGiftInfos>> getVideoGift();

   /**
    * Boxed video_id and receive_user_id may be null to omit them. num is always sent. The receiver
    * is sent as "user_id".
    */
   @GET("/v1/video/gift/send")
   Call<BaseResponse<cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog.VideoSendGiftResponse>> sendVideoGift(
         @Query("video_id") Integer video_id,
         @Query("gift_id") String gift_id,
         @Query("user_id") Integer receive_user_id,
         @Query("num") int num
   );

   /**
    * All values are Strings here. The receiver is sent as "user_id" and the last field as "im".
    * Null values are left out.
    */
   @GET("/v1/video/gift/send")
   Call<BaseResponse<cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog.VideoSendGiftResponse>> sendVideoGiftDialog(
         @Query("gift_id") String gift_id,
         @Query("user_id") String show_user_id,
         @Query("num") String num,
         @Query("im") String is_palette
   );

   @GET("/v1/pay/goods_info/diamond")
   Observable<cn.galvivo.modules.main.model.bean.DiamondGoodsInfo> getDiamondGoodsInfo();

   /**
    * money is an int and is always sent. The reply's data is parsed as DiamondGoods itself (the
    * converter takes it out of the envelope).
    */
   @GET("/v1/pay/goods_info/custom_diamond")
   Observable<cn.galvivo.modules.main.model.bean.DiamondGoods> getCustomDiamondGoods(@Query("money") int money);
   // live2 part: the live dynamics list (hosts followed, live or not) and its notice settings
   /**
    * start is a boxed Integer, so passing null leaves start out entirely. Passing 0 sends
    * "start=0".
    */
   @GET("/live/recommend_list")
   Call<BaseResponse<cn.galvivo.modules.live_trtc.ui.activity.LiveDynamicListActivity.LiveRecommendResp>> getLiveRecommendList(@Query("start") Integer start);

   @GET("/live/recommend_settings")
   Call<BaseResponse<cn.galvivo.modules.live_trtc.ui.activity.LiveDynamicSettingActivity.LiveDynamicSettingResponse>> getLiveRecommendSettings();

   @POST("/live/recommend_set")
   Call<BaseResponse<cn.galvivo.network.bean.EmptyResponse>> setLiveRecommendSettings(@Body cn.galvivo.modules.live_trtc.ui.activity.LiveDynamicSettingActivity.LiveDynamicSettingResponse settings);

   @POST("/live/urge/{anchor_id}")
   Call<BaseResponse<cn.galvivo.network.bean.EmptyResponse>> urgeLive(@Path("anchor_id") String anchorId);
   @GET("/do_same/{video_id}/template_data")
   Observable<BaseResponse<DoSameBean>> getDoSameTemplate(@Path("video_id") String videoId);

   @GET("/check/need_bind_phone")
   Call<BaseResponse<CheckNeedBindPhone>> checkNeedBindPhone(@Query("place") String place);

   /**
    * This is the same URL as getTopicInfo, with homework_id added and always sent.
    */
   @GET("/topic/{topic_id}/info")
   Call<BaseResponse<TopicBaseBean>> getTopicInfoWithHomework(@Path("topic_id") int topicId, @Query("place") String place, @Query("homework_id") int homeworkId);

   @POST("/v1/video/ae/template/{template_id}/render")
   Call<BaseResponse<CustomDetailEditInfo.CustomDetailEditResponseInfo>> renderCustomTemplate(@Path("template_id") String templateId,
         @Body CustomDetailEditInfo.CustomDetailEditRequestInfo body);

   @GET("/v1/video/ae/template/list")
   Call<BaseResponse<CustomListInfo>> getCustomTemplateList(@Query("render_version") String renderVersion);

   @GET("/v1/video/ae/mine/list")
   Call<BaseResponse<CustomListMineInfo>> getMyCustomList(@Query("start") String start, @Query("length") String length);

   @GET("/v1/video/ae/mine/{ae_id}/info")
   Call<BaseResponse<CustomTaskInfo>> getMyCustomInfo(@Path("ae_id") String aeId);

   @GET("/v1/video/ae/task/{task_id}/check")
   Call<BaseResponse<CustomTaskInfo>> checkCustomTask(@Path("task_id") String taskId);

   @GET("/v1/video/ae/template/{template_id}/info")
   Call<BaseResponse<CustomListDetailInfo>> getCustomTemplateInfo(@Path("template_id") String templateId);

   @POST("/v1/photo/hd/ask")
   Call<BaseResponse<VideoHDResponse>> askPhotoHd(@Body PhotoAskBean bean);

   @GET("/video/config")
   Call<BaseResponse<AddItemsInfo>> getVideoConfig(@Query("render_version") String renderVersion);

   @GET("/v1/newalbum/template/table")
   Call<BaseResponse<TemplateListBody>> getNewTemplateList(
         @Query("render_version") String renderVersion,
         @Query("template_id") String templateId,
         @Query("topic_id") String topic_id,
         @Query("place") String place,
         @Query("page") int page);

   @GET("/newalbum/template/tips")
   Observable<BaseResponse<TemplateTipResponse>> getShortFilmTemplateTips(@Query("topic_id") int topic_id, @Query("render_version") String browser_version);

   @POST("/v1/matting/hd/ask")
   Call<BaseResponse<VideoHDResponse>> askMattingHD(@Body SplitAskBean bean);

   @POST("/v1/newalbum/hd/ask")
   Call<BaseResponse<VideoHDResponse>> askNewAlbumHd(@Body NewAlbumAskBean askBean);

   @POST("/v1/video/hd/ask")
   Call<BaseResponse<VideoHDResponse>> askVideoCloudHd(@Body VideoAskBean bean);

   @GET("/topic/{topic_id}/info")
   Call<BaseResponse<TopicBaseBean>> getTopicInfo(@Path("topic_id") int topicId, @Query("place") String place);

   // ringC part: the short-film publish page (moved from the pending ApiService)
   @POST("/v2/video/{id}/info")
   Single<BaseResponse<cn.galvivo.bean.VideoInfoBean>> getVideoInfo(@Path("id") String id);

   @GET("/video/hot/categories")
   Call<cn.galvivo.modules.main.model.bean.VideoHotCateGory> getHotVideoCategories();

   @GET("/video/hot/tags")
   Call<cn.galvivo.modules.main.model.bean.VideoHotTag> getHotVideoTags(@Query("category_id") int categoryId);

   // svrecord: the short-video recorder's music library and search
   /**
    * The Integer cat is sent as "no_cats". A null cat or seq leaves that key out.
    */
   @GET("/audio_v2/list")
   Call<BaseResponse<MusicNetBeanResponse>> getMusicList(
         @Query("no_cats") Integer cat,
         @Query("topic_id") int topicId,
         @Query("start") Integer seq,
         @Query("length") int length);

   @GET("/audio_v2/fq")
   Call<BaseResponse<MusicNetBeanResponse>> searchMusic(@Query("w") String w, @Query("start") Integer start, @Query("length") int length, @Query("input") int input, @Query("place") String place);

   // part topic2: the topic publish screens and their place picker (issue 17)
   /**
    * The coordinates are doubles, so they are sent with Double.toString formatting. For example,
    * 116.4 is sent as "116.4".
    */
   @GET("/search_location")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.LocationBaseBean>> searchLocation(@Query("longitude") double lon, @Query("latitude") double lat, @Query("keyword") String keyword,
         @Query("page") int page, @Query("sdk") String name);

   // ringA (split-body and old-photo makers, the v3 cloud video handler): moved from the pending ApiService
   @GET("/photo/task_detail")
   Call<BaseResponse<cn.galvivo.modules.oldphoto.model.bean.PhotoTaskDetailResBean>> getPhotoTaskDetail(@Query("task_id") String taskId);

   @POST("/photo/fixed_task_delete")
   Call<BaseResponse<EmptyResponse>> deleteFixedPhotoTask(@Body cn.galvivo.modules.oldphoto.model.bean.PhotoTaskIdBean bean);

   @GET("/photo/fix_pay")
   Call<BaseResponse<cn.galvivo.bean.FixPayBean>> getFixPay(@Query("task_id") String taskId);

   @POST("/photo/fixed_task_rotate")
   Call<BaseResponse<EmptyResponse>> rotateFixedPhotoTask(@Body cn.galvivo.modules.oldphoto.model.bean.PhotoTaskIdBean bean);

   @POST("/photo/activity/create_task")
   Call<BaseResponse<cn.galvivo.modules.oldphoto.model.bean.PhotoTaskCreateResBean>> createActivityPhotoTask(@Body cn.galvivo.modules.oldphoto.model.bean.PhotoTaskCreateReqBean request);

   @GET("/photo/task_status")
   Call<BaseResponse<cn.galvivo.modules.oldphoto.model.bean.PhotoRepairResBean>> getPhotoTaskStatus(@Query("task_id") String taskId, @Query("progress") int progress);

   @POST("/photo/radon_transform")
   Call<BaseResponse<cn.galvivo.modules.oldphoto.model.bean.PhotoRadonTransformResBean>> radonTransform(@Body cn.galvivo.modules.oldphoto.model.bean.PhotoDetectionResBean bean);

   @POST("/photo/create_task")
   Call<BaseResponse<EmptyResponse>> createPhotoTask(@Body cn.galvivo.modules.oldphoto.model.bean.PhotoTaskIdBean bean);

   @GET("/v3/matting/background/normal/list")
   Observable<BaseResponse<cn.galvivo.modules.split_body.bean.SplitBodyBgListV3Response>> getMattingNormalBackgrounds(@Query("render_version") String renderVersion, @Query("topic_id") String topicId,
         @Query("template_id") String templateId, @Query("place") String place, @Query("page") int page);

   @GET("/v3/matting/background/motion/list")
   Observable<BaseResponse<cn.galvivo.modules.split_body.bean.SplitBodyBgListV3Response>> getMattingMotionBackgrounds(@Query("render_version") String renderVersion, @Query("topic_id") String topicId,
         @Query("template_id") String templateId, @Query("place") String place, @Query("page") int page);

   @GET("/matting/template/tips")
   Observable<BaseResponse<TemplateTipResponse>> getMattingTemplateTips();

   @GET("/matting/vip/check")
   Call<BaseResponse<cn.galvivo.modules.split_body.bean.SplitBodyVipUseCheckBean>> checkMattingVipUse(@Query("temp_id") String tempId, @Query("template_id") String templateId);

   @GET("/matting/sticker/list")
   Observable<BaseResponse<cn.galvivo.modules.split_body.bean.SplitBodyStickerListResponse>> getMattingStickers(@Query("render_version") String renderVersion, @Query("topic_id") String topicId,
         @Query("place") String place);

   @GET("/v2/video/cloud/video/check")
   Call<BaseResponse<cn.galvivo.bean.VideoCheckResponse>> checkLiveVideoStatus(
         @Query("temp_id") String tempId,
         @Query("progress") int progress,
         @Query("fake_freq") int fake_freq);

   @POST("/v3/video/cloud/source/upload")
   Call<BaseResponse<cn.galvivo.ormlite.bean.VideoSrcUploadRequest.SourceUploadResponse>> uploadVideoSrcSync(@Body cn.galvivo.ormlite.bean.VideoSrcUploadRequest body);

   @POST("/v3/video/cloud/ask")
   Call<BaseResponse<cn.galvivo.ormlite.bean.VideoCloudAskResponse>> askCloudVideo(@Body cn.galvivo.modules.short_film.bean.CloudVideoParam body);

   @POST("/photo/detection")
   Call<BaseResponse<cn.galvivo.modules.oldphoto.model.bean.PhotoDetectionResBean>> detectPhoto(@Body cn.galvivo.modules.oldphoto.model.bean.PhotoDetectionReqBean request);

   // music: the music material upload (MusicUploadRepository)
   @POST("/v1/cloud/material/upload/prepare")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.MaterialPrepareList>> prepareCloudUploadRx(@Body cn.galvivo.modules.main.model.bean.MaterialPrepareList body);

   @POST("/workroom/material/publish")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.MaterialPublishBean>> publishMaterial(@Body cn.galvivo.bean.MaterialPublishInfo info);

   @POST("/workroom/material/audio_edit")
   Single<BaseResponse<EmptyResponse>> editAudioMaterial(@Body cn.galvivo.modules.main.model.bean.MusicLabelInfo info);
   // part video4: the topic page (TopicAllDetailActivity, its tabs) and a work's gift list
   @GET("/topic/{topic_id}/info")
   Observable<BaseResponse<cn.galvivo.bean.TopicAllDetailHeadEntity>> getTopicDetailHead(@Path("topic_id") String topicId);

   @GET("/v1/topic/{topic_id}/contents")
   Observable<BaseResponse<cn.galvivo.bean.TopicAllFragEntity>> getTopicAllContents(@Path("topic_id") String topicId, @Query("type") String type,
         @Query("start") int start, @Query("length") int length);

   /**
    * This uses the same URL as getCommentTree, and adds order and style. Null strings are left
    * out.
    */
   @GET("/v5/{kind}/{id}/comment/tree")
   Call<BaseResponse<cn.galvivo.modules.topic.bean.VideoPlayReplyResponse>> getCommentTreeOrdered(@Path("kind") String kind, @Path("id") String id, @Query("seq") Long seq,
         @Query("length") int length, @Query("order") String order, @Query("style") String style);

   @GET("/{kind}/{object_id}/comments/folder")
   Call<BaseResponse<cn.galvivo.modules.topic.bean.VideoPlayFolderReplayBean>> getFolderReplies(@Path("kind") String kind, @Path("object_id") String objectId);

   @GET("/v1/video/{videoId}/gift/rank")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.GiftWallGiftListData>> getVideoGiftRank(@Path("videoId") String videoId, @Query("start") int start, @Query("length") int length);

   @GET("/v2/video/{video_id}/recommend")
   Observable<BaseResponse<cn.galvivo.modules.main.model.bean.VideoDetailAdListEntity>> getAdRecommendRx(@Path("video_id") String videoId, @Query("seq") String seq, @Query("length") int length);

   @POST("/content/{content_id}/un_like")
   Call<BaseResponse<EmptyResponse>> cancelLikeContent(@Path("content_id") int contentId);
   // part group3: the group detail pages, member list, announcements, categories and create steps (issue 17)
   @GET("/v5/group/{group_id}/card")
   Single<BaseResponse<cn.galvivo.modules.group.model.bean.GroupDetailBean>> getGroupCardSingle(@Path("group_id") String groupId);

   @GET("/v5/group/{group_id}/card")
   Observable<BaseResponse<cn.galvivo.modules.group.model.bean.GroupDetailBean>> getGroupCard(@Path("group_id") String groupId);

   @POST("/v1/group_gift/withdraw")
   Single<BaseResponse<EmptyResponse>> withdrawGroupGift(@Body cn.galvivo.modules.group.model.bean.WithdrawInfo info);

   @GET("/v1/group_cat/list")
   Call<BaseResponse<cn.galvivo.modules.group.model.bean.GroupCatResponse>> getGroupCategories();

   @POST("/v1/group_create/submit")
   Call<BaseResponse<cn.galvivo.modules.group.model.bean.GroupCreateResponse>> submitGroupCreate(@Body cn.galvivo.modules.group.model.bean.GroupCreateBody body);
   // part material: the cloud storage page and the cloud drafts and works (issue 16)
   @GET("/v1/cloud/info")
   Call<BaseResponse<cn.galvivo.modules.cloud_storage.activity.bean.CloudInfo>> getCloudInfoSync();

   @GET("/v1/cloud/ssvip_cover")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.VipCloudBackInfo>> getSsvipCover();

   @GET("/v1/cloud/work/list")
   Observable<BaseResponse<cn.galvivo.modules.main.model.bean.CloudDiskEntity>> getCloudWorks(@Query("kind") String kind, @Query("start") int start, @Query("length") int length);

   @POST("/v1/cloud/work/delete")
   Observable<BaseResponse<Object>> deleteCloudWork(@Body cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity entity);
   // music: the music pickers (MusicNetFragment, MusicSearchFragment, the music material pages)

   @GET("/audio_v2/{cat_id}/list")
   Call<BaseResponse<MusicNetBeanResponse>> getMusicListNew(
         @Path("cat_id") String catId,
         @Query("start") Integer start,
         @Query("length") int length, @Query("place") String place);

   @GET("/workroom/material/audio_list")
   Single<BaseResponse<cn.galvivo.bean.MusicMaterialBeanResponse>> getAudioMaterialList(@Query("cat_id") String catId, @Query("start") String start,
         @Query("length") int length);

   @GET("/workroom/material/audio/search_list")
   Single<BaseResponse<cn.galvivo.bean.MusicMaterialBeanResponse>> searchAudioMaterial(@Query("key_word") String keyword, @Query("start") int start,
         @Query("length") int length, @Query("place") String place);

   @GET("/workroom/material/audio/drop_down_search")
   Single<BaseResponse<cn.galvivo.modules.short_film.bean.synergism.MaterialAutoCompleteBean>> getAudioDropDownSearch(@Query("key_word") String keyword);

   @GET("/workroom/material/audio/text_recommend")
   Single<BaseResponse<cn.galvivo.bean.MusicRecommendTextResp>> getAudioMaterialRecommendText();

   @GET("/audio_v2/recommend_text/list")
   Call<BaseResponse<cn.galvivo.bean.MusicRecommendTextResp>> getAudioRecommendText();

   @GET("/v1/cloud/goods/info")
   Call<BaseResponse<cn.galvivo.modules.cloud_storage.activity.bean.StorageBuyInfo>> getCloudGoodsInfo();

   // mvmusic part: the MV music picker (MvMusicSelectActivity and its pages)
   @GET("/audio_v2/mv/{cat_id}/list")
   Call<BaseResponse<MvMusicListResponse>> getMvMusicListByCat(@Path("cat_id") String catId, @Query("start") Integer start, @Query("length") int length,
         @Query("place") String place);

   /**
    * start is boxed and may be null to omit it. length is primitive and is always sent.
    */
   @GET("/audio_v2/mv/fq")
   Call<BaseResponse<MvMusicListResponse>> searchMvMusic(@Query("start") Integer start, @Query("length") int length, @Query("w") String w,
         @Query("template_id") String templateId, @Query("topic_id") String topicId, @Query("place") String place);

   @GET("/audio_v2/mv/list")
   Call<BaseResponse<MvMusicListResponse>> getMvMusicList(@Query("start") Integer start, @Query("length") int length, @Query("template_id") String templateId,
         @Query("topic_id") String topicId, @Query("place") String place);
   // smallmakers: the story lists
   @GET("/story/recommend")
   Call<BaseResponse<cn.galvivo.modules.story.model.bean.StoryRecommend>> getStoryRecommend(@Query("start") int start, @Query("length") int length);

   // smallmakers: the year summary's photo upload asks which photos the server already holds
   @POST("/v1/newalbum/cloud/source/check")
   Call<cn.galvivo.modules.album_new.model.bean.CheckPhotosResponse> checkPhotos(@Body cn.galvivo.modules.album_new.model.bean.NeedCheckPhotosRequest body);
   // oldui: the user page's live and data tabs
   @GET("/v1/user/{user_id}/user_page/lives")
   Observable<BaseResponse<cn.galvivo.bean.UserDetailPlayBackEntity>> getRxUserPlayBackEntity(@Path("user_id") int userId,
         @Query("seq") Integer seq,
         @Query("length") int length);

   @GET("/v1/user/{user_id}/user_page/detail")
   Observable<BaseResponse<cn.galvivo.bean.UserDetailDataEntity>> getRxUserDataEntity(@Path("user_id") int userId);
   // part group17: the group detail page, its settings and member list, and the group material albums (issues 17, 16)
   @GET("/group/space/{group_id}/albums")
   Call<BaseResponse<cn.galvivo.modules.material.bean.GroupPhotoAlbumBean>> getGroupAlbumsByKind(@Path("group_id") String groupId, @Query("kind") String kind, @Query("type") int type);

   /**
    * The "seq" query is fed from a parameter named page, so the value sent under seq is whatever
    * page number the caller passes.
    */
   @GET("/group/space/{album_id}/album_feeds")
   Call<BaseResponse<cn.galvivo.modules.material.bean.PhotoAlbumDetialBean>> getPhotoAlbumDetail(@Path("album_id") int albumId,
                                                                @Query("only_feed_id") String feedId, @Query("seq") int page, @Query("length") int length);

   @POST("/group/space/delete_feed")
   Call<BaseResponse<EmptyResponse>> deleteFeed(@Body cn.galvivo.modules.material.bean.DeleteFeedBean deleteFeedBean);

   @POST("/group/space/delete_material")
   Call<BaseResponse<EmptyResponse>> deleteGroupMaterial(@Body cn.galvivo.modules.material.bean.MaterialDeleteBean body);

   @GET("/group/{group_id}/simple_info")
   Call<BaseResponse<cn.galvivo.modules.group.model.bean.GroupInfoBean>> getGroupSimpleInfo(@Path("group_id") String groupId);

   @POST("/v1/group/user_joined_censor/{group_id}/config")
   Call<BaseResponse<EmptyResponse>> setJoinCensorConfig(@Path("group_id") String groupId, @Body cn.galvivo.modules.group.model.bean.GroupApplyStatusBean bean);

   @POST("/v1/group/invite_join_audit/{group_id}/config")
   Call<BaseResponse<EmptyResponse>> setInviteJoinAuditConfig(@Path("group_id") String groupId, @Body cn.galvivo.modules.group.model.bean.GroupApplyStatusBean bean);

   @POST("/v1/group/auto_kick/{group_id}/config")
   Call<BaseResponse<EmptyResponse>> setAutoKickConfig(@Path("group_id") String groupId, @Body cn.galvivo.modules.group.model.bean.AutoClearMemberBean bean);

   @GET("/v1/group/{group_id}/config")
   Call<BaseResponse<cn.galvivo.modules.group.model.bean.GroupBasicSettingBean>> getGroupConfig(@Path("group_id") String groupId);

   @GET("/v1/group/auto_kick/{group_id}/config")
   Call<BaseResponse<cn.galvivo.modules.group.model.bean.GroupMemberExitSettingBean>> getAutoKickConfig(@Path("group_id") String groupId);

   @POST("/group/{group_id}/edit_info")
   Call<BaseResponse<EmptyResponse>> editGroupInfo(@Path("group_id") String groupId, @Body cn.galvivo.modules.group.model.bean.GroupEditInfoBean bean);

   @GET("/group/space/{feed_id}/feed_detail")
   Single<BaseResponse<cn.galvivo.modules.material.bean.GroupDynamicSpaceBean.GroupsBean.FeedsBean>> getFeedDetail(@Path("feed_id") int feedId);



   @GET("/v2/group/space/{group_id}/feeds")
   Observable<BaseResponse<cn.galvivo.modules.material.bean.GroupDynamicSpaceBean>> getGroupSpaceFeeds(@Path("group_id") String groupId, @Query("seq") int seq, @Query("length") int length);

   @POST("/group/space/delete_feed")
   Observable<BaseResponse<EmptyResponse>> deleteFeedRx(@Body cn.galvivo.modules.material.bean.DeleteFeedBean deleteFeedBean);

   @GET("/user/{user_id}/unfollow")
   Observable<BaseResponse<cn.galvivo.modules.material.bean.MaterialAttentionBean>> unfollow(@Path("user_id") String userId, @Query("place") String place, @Query("obj_id") String objId);

   @POST("/group/space/create_album")
   Call<BaseResponse<cn.galvivo.modules.material.bean.CreatAlbumResponseBean>> createPhotoAlbumLive(@Body cn.galvivo.modules.material.bean.CreatAlbumBody creatAlbumBean);

   @POST("/group/space/delete_album")
   Call<BaseResponse<EmptyResponse>> deletePhotoAlbum(@Body cn.galvivo.modules.material.bean.AlbumDeleteBean albumDeleteBean);

   @POST("/group/space/create_feed")
   Observable<BaseResponse<EmptyResponse>> createFeedInfo(@Body cn.galvivo.modules.material.bean.MRSpaceMaterialListBean mrSpaceMaterialListBean);

   @GET("/group/space/{group_id}/albums")
   Call<BaseResponse<cn.galvivo.modules.material.bean.GroupPhotoAlbumBean>> getGroupAlbums(@Path("group_id") String groupId, @Query("seq") int seq, @Query("length") int length,
         @Query("type") int type);

   @POST("/v1/group/item_action")
   Call<BaseResponse<EmptyResponse>> actionItem(@Body cn.galvivo.modules.im.model.bean.BodyEditGroupWork body);

   @GET("/v2/group/{group_id}/zone/recommend")
   Call<cn.galvivo.modules.im.model.bean.GroupWorkRecommendList> getGroupWorkRecommendList(
         @Path("group_id") String groupId,
         @Query("start") int start,
         @Query("length") int length);

   @GET("/v2/group/{item_id}/action_list")
   Call<BaseResponse<cn.galvivo.modules.group.model.bean.VideoRecommendListBean>> getGroupItemActions(@Path("item_id") String itemId);


   @GET("/v2/group/{group_id}/zone/works")
   Call<cn.galvivo.modules.im.model.bean.GroupWorkList> getGroupWorksList(
         @Path("group_id") String groupId,
         @Query("start") int start,
         @Query("length") int length);


   /**
    * The path literal ends with a space, which is kept as part of the template, so the requested
    * path ends in an encoded space after "edit".
    */
   @POST("/v1/group_create/{apply_id}/edit ")
   Call<BaseResponse<cn.galvivo.modules.group.model.bean.GroupCreateResponse>> editGroupCreateApply(@Path("apply_id") int applyId, @Body cn.galvivo.modules.group.model.bean.GroupCreateBody body);


   @GET("/v1/user/{user_id}/user_page/info")
   Observable<BaseResponse<cn.galvivo.bean.UserDetailHeadEntity>> getUserHeadEntity(@Path("user_id") int userId);
   // home10: the home tab's sign-in state and the create tab's feed, theme templates, demos, usage and collection

   @GET("/task_centre/get_sign_info")
   Single<BaseResponse<TaskCentreSignInfoBean>> getTaskCentreSignInfo();

   @GET("/v2/creation/recommend")
   Observable<BaseResponse<Create2Bean>> getCreationRecommend(@Query("class_id") int classId, @Query("init_flag") int initFlag, @Query("start") int start,
         @Query("length") int length);

   @GET("/v1/creation/theme_template")
   Observable<BaseResponse<CreateThemeTemplateBean>> getThemeTemplates(@Query("theme_id") String themeId, @Query("class_id") String classId,
         @Query("page") int page, @Query("length") int length);

   @GET("/creation/demo_list")
   Observable<BaseResponse<Create2PreTemplateBean>> getCreateDemoRxList(
         @Query("class_id") String classId,
         @Query("demo_id") String demoId,
         @Query("theme_id") String themeId);

   @POST("/creation/usage_add")
   Single<BaseResponse<EmptyResponse>> addCreationUsage(@Body AddUsageBody body);

   @POST("/creation/collection/collect")
   Single<BaseResponse<CollectionCollectBean>> collectCreation(@Body CollectionCollectBody body);

   @GET("/cv_flow_card/user_honor_video/honor_video_detail")
   Single<BaseResponse<HonorPieceInfo>> getSingleHonorVideoDetailRx(@Query("video_id") int video_id);

   @GET("/v11/station/recommend/tabs")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.MainHot3Bean>> getStationRecommendTabs();
   // video11: the report screen's reasons (VideoReportActivity), as the pending copy declared it on BaseReportActivity's bean
   @GET("/report/option_list")
   Call<BaseResponse<cn.galvivo.modules.report.model.bean.ReportBeanList>> getReportOptions(@Query("kind") String kind, @Query("ob_id") String objectId);

   @POST("/photo/quick_render/publish")
   Call<BaseResponse<OldPhotoAlbumPublishBean>> publishQuickRender(@Body TaskIdBody body);

   @POST("/photo/quick_render/refuse_show")
   Call<BaseResponse<EmptyResponse>> refuseQuickRenderShow(@Body TaskIdBody body);
   // mine12: the user info screens' profile (UserInfoActivity, UserInfoEditActivity), as the pending copy declares it
   @GET("/v1/user/{user_id}/detail")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.UserInfo>> getUserInfo(@Path("user_id") String userId, @Query("tags") String tags, @Query("birthday") String birthday);
   // part group4: the group member list (search, remove, silence), announcements (issue 17)
   @GET("/v1/group/{group_id}/search_members")
   Call<cn.galvivo.modules.im.model.bean.GroupMemeberList> searchGroupMembers(@Path("group_id") String groupId, @Query("keywords") String keywords, @Query("start") int start,
         @Query("length") int length, @Query("kind") String kind);

   @POST("/v1/group/kick/{group_id}")
   Call<BaseResponse<EmptyResponse>> kickGroupMembers(@Path("group_id") String groupId, @Body cn.galvivo.modules.im.model.bean.KickGroupBody body);

   @POST("/v1/group/class/{group_id}/timed_shutup")
   Single<BaseResponse<EmptyResponse>> setTimedShutup(@Path("group_id") String groupId, @Body cn.galvivo.modules.group.model.bean.SilenceMembersAndTimeInfo bean);

   @GET("/v1/group/class/{group_id}/message_management_info")
   Single<BaseResponse<cn.galvivo.modules.group.model.bean.ManagerForbiddenBean>> getMessageManagementInfo(@Path("group_id") String groupId);

   @POST("/v1/group/class/{group_id}/edit_message_management")
   Single<BaseResponse<EmptyResponse>> editMessageManagement(@Path("group_id") String groupId, @Body cn.galvivo.modules.group.model.bean.ManagerSpeakerInfo info);

   @GET("/v1/group/class/mute_info")
   Single<BaseResponse<cn.galvivo.modules.group.model.bean.SilenceTimeBean>> getGroupMuteInfo();
   // makers15: the split-body template table (SplitBodyTemplateCategoryActivity) and the story topics (StoryTopicListActivity), from the pending copy
   @GET("/matting/background/category_table")
   Observable<BaseResponse<cn.galvivo.modules.split_body.bean.SplitBodyTemplateCategoryEntity>> getMattingBackgroundCategories(@Query("render_version") String renderVersion, @Query("place") String place);
   @GET("/story/topic_list")
   Call<BaseResponse<cn.galvivo.modules.story.model.bean.StoryTopices>> getStoryTopics(@Query("start") Integer start, @Query("length") int length);
   // makers15: the old-photo guide (OldPhotoGuideActivity): its examples and the route its button opens, from the pending copy
   @GET("/photo/get_old_photo_route")
   Call<BaseResponse<cn.galvivo.network.bean.BaseRouteBean>> getOldPhotoRoute(@Query("place") String place, @Query("topic_id") String topicId);
   @GET("/photo/old_photo_demo")
   Call<BaseResponse<cn.galvivo.bean.OldGuideBean>> getOldPhotoDemo(@Query("place") String place);
   // mine12b: the visitors of one's page (VisitorActivity), as the pending copy declares it
   @GET("/v3/user/visitor")
   Call<BaseResponse<cn.galvivo.ui.activity.bean.VisitRecordInfo>> getVisitors(@Query("page") int page, @Query("length") int length);

   @GET("/v1/group/{group_id}/announce_list")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.GroupAnnounceItemBean>> getGroupAnnounceList(
         @Path("group_id") String groupId,
         @Query("start") int page,
         @Query("length") int length);

   @GET("/v1/group/{announce_id}/announce")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.HelpDetailBean>> getGroupAnnounce(@Path("announce_id") String announceId);

   @POST("/v1/group/{group_id}/announce_create")
   Call<BaseResponse<EmptyResponse>> createGroupAnnounce(@Path("group_id") String groupId, @Body cn.galvivo.modules.main.model.bean.GroupAnnounceCreateBean bean);

   @POST("/postbar/post/create")
   Call<BaseResponse<EmptyResponse>> publishHelpPost(@Body cn.galvivo.modules.main.model.bean.PostCreateBean request);

   @GET("/postbar/post/list")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.HelpListItemBean>> getPostList(@Query("seq") String seq, @Query("length") int pageSize);

   @GET("/postbar/post/info/{post_id}")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.HelpDetailBean>> getPostDetail(@Path("post_id") String postId);

   @GET("/postbar/replie/{post_id}/list")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.HelpReplyBean>> getReplies(@Path("post_id") String postId, @Query("seq") String seq, @Query("length") int pageSize,
         @Query("style") String style);

   @POST("/postbar/replie/{post_id}/create")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.CommentResponse>> replyPost(@Path("post_id") String postId, @Body cn.galvivo.modules.main.model.bean.HelpReplyRequest request);

   @POST("/postbar/replie/{post_id}/delete")
   Call<BaseResponse<EmptyResponse>> deleteComment(@Path("post_id") String postId, @Body cn.galvivo.modules.main.model.bean.HelpDeleteCommentRequest request);

   @GET("/v1/group/apply_invite_list")
   Call<BaseResponse<cn.galvivo.modules.im.model.bean.GroupNotifyResponse>> getApplyInviteList(@Query("start") int start, @Query("length") int length);

   @GET("/v1/group/apply_deal/{group_id}/{user_id}")
   Call<BaseResponse<cn.galvivo.modules.im.model.bean.GroupNotifyDealResponse>> dealGroupApply(
         @Path("group_id") String group_id,
         @Path("user_id") String user_id,
         @Query("kind") String kind);

   @GET("/v1/group/invite_deal/{group_id}")
   Call<BaseResponse<cn.galvivo.modules.im.model.bean.GroupNotifyDealResponse>> dealUserInvite(
         @Path("group_id") String group_id,
         @Query("kind") String kind);
   // mat16: the material uploads page (MaterialUploadListFragment) and the material picker's space (MaterialSelectViewModel)
   @GET("/workroom/material/upload_list")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.MaterialUploadListBean>> getMaterialUploadList(@Query("kind") String kind, @Query("source") String source, @Query("start") int start,
         @Query("length") int length);
   @POST("/workroom/material/batch_delete")
   Single<BaseResponse<EmptyResponse>> batchDeleteMaterials(@Body cn.galvivo.modules.main.model.bean.MaterialDeleteListInfo info);
   @GET("/v1/cloud/material/{user_id}/material_space_info")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.MaterialSpaceBean>> getMaterialSpaceInfo(@Path("user_id") String userId);
   // album13: the template preview lists (PreTemplateActivity, AlbumPreTemplateActivity through templates.TemplateRepository), from the pending copy
   @GET("/newalbum/topic_template/table?source=landing_page")
   Observable<BaseResponse<cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse>> getPhotoTemplateList();
   @GET("/newalbum/topic_template/table")
   Observable<BaseResponse<cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse>> getTopicTemplateList(@Query("topic_id") int topicId, @Query("render_version") String renderVersion);
   @GET("/newalbum/topic_template/table")
   Observable<BaseResponse<cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse>> getTopicTemplateListById(@Query("id") int id, @Query("render_version") String renderVersion,
         @Query("source") String source, @Query("template_id") int templateId);
   @GET("/newalbum/topic_template/table?source=make_album")
   Observable<BaseResponse<cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse>> getMakeAlbumTemplateList(@Query("render_version") String renderVersion);
   @GET("/newalbum/photo_template/table?source=old_photo_move")
   Observable<BaseResponse<cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse>> getOldPhotoMoveTemplateList(@Query("render_version") String renderVersion);
   // live19s: the host's identity photos (LiveHostAuthActivity), as the pending copy declares it
   @POST("/v2/user/bind_ID_Card")
   Observable<BaseResponse<String>> bindHostIdCard(@Body HostAuthRequest request);
   // live19s: the certified host's task records (LiveCertificationAnchorLiveHistoryActivity), as the pending copy declares it
   @GET("/live/auth_anchor/task_detail")
   Observable<BaseResponse<LiveCertificationAnchorTaskDetail>> getAnchorTaskDetail(@Query("start") String start, @Query("length") String length);
   // topic17: the topic post page (TopicDetailActivity): a comment's menu and its actions, the author's blacklist, from the pending copy
   @GET("/comment/{union_id}/action_list")
   Observable<BaseResponse<cn.galvivo.modules.topic.bean.CommentActionListEntity>> getCommentActionList(@Path("union_id") String unionId);
   @POST("/comment/{union_id}/action")
   Observable<BaseResponse<String>> actionComment(@Path("union_id") String unionId, @Body cn.galvivo.modules.topic.bean.CommentShareActionRequest request);
   @POST("/user/relationship_blacklist/edit")
   Call<BaseResponse<EmptyResponse>> editBlacklist(@Body cn.galvivo.modules.main.model.bean.BlackListEdit listEdit);
   // find10: the group rankings (ExcellentGroupFragment, PerfectMemberFragment); no file names their paths
   @GET("/v1/group/rank/excellent")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.ExcellentGroupBean>> getExcellentGroups();
   @GET("/v1/group/rank/last_week_active")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.ExcellentGroupBean>> getLastWeekActiveGroups();
   // live core: the live room's presenters (live_trtc/presenter, app/live/ui, live_common); paths as the pending copy declares them
   @GET("/rich/user/level/{user_id}")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveAnchorLevelBean>> getAnchorLevelHistory(@Path("user_id") int userId);
   @GET("/live/anchor/room/level/{room_id}")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveAnchorLevelBean>> getAnchorLevel(@Path("room_id") int roomId);
   @GET("/live/anchor_task/today")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveAnchorTaskBean>> getAnchorTask();
   /**
    * This path has no leading "/", so it resolves against the base URL's own path.
    */
   @GET("live/anchor_task/week")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveAnchorTaskBean>> getAnchorTaskStatus();
   @GET("/live/commissary/shop/good/list")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveCanteenBean>> getCanteen();
   @GET("/live/commissary/shop/box/list")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveCanteenBoxBean>> getCanteenBoxes();
   @GET("/live/commissary/exchange/coins")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveCanteenResult>> exchangeCanteenBox(@Query("gift_id") int giftId, @Query("count") int count, @Query("user_id") int userId);
   @GET("/live/commissary/pay/good")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveCanteenResult>> exchangeCanteenItem(@Query("good_id") int goodId, @Query("user_id") int userId);
   @GET("/live/commissary/pay/logs")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveCanteenBillBean>> getCanteenBill();
   @GET("/v1/live/gift/list/{room_id}/{gift_tag}?t=11")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.GiftWallGiftListBean>> getGiftWallGiftList(@Path("room_id") int roomId, @Path("gift_tag") String giftTag);
   @GET("/v2/live/gift/list/info/{room_id}")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.GiftWallConfig>> getGiftWallConfig(@Path("room_id") int roomId);
   @GET("/v2/live/gift/send/{room_id}/{gift_id}")
   Single<BaseResponse<cn.galvivo.bean.SendGiftRes>> sendGift(@Path("room_id") int roomId, @Path("gift_id") String giftId, @Query("send_entry") String sendEntry,
         @Query("group_config_id") int groupConfigId);
   @GET("/v2/live/box/send/{room_id}")
   Call<BaseResponse<cn.galvivo.modules.live_trtc.bean.BoxResponseBody>> openBox(@Path("room_id") String roomId, @Query("box_id") String boxId, @Query("send_entry") String sendEntry,
         @Query("group_config_id") int groupConfigId);
   @GET("/live/hat/lottery/draw")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveHatLotteryDrawBean>> drawHatLottery(@Query("anchor_id") String anchorId);
   @GET("/live/hat/lottery/top/logs")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveHatLotteryTopLogsBean>> getHatLotteryTopLogs();
   @GET("/live/{room_id}/income_logs")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveIncomeBean>> getIncomeRankList(@Path("room_id") int roomId, @Query("start") int start, @Query("length") int length);
   @GET("/live/{room_id}/income_rank")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveIncomeBean>> getIncomeRankDetail(@Path("room_id") int roomId, @Query("start") int start, @Query("length") int length);
   @GET("/live/{room_id}/end_info")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveEndInfo>> getLiveEndInfo(@Path("room_id") String roomId);
   @GET("/live/{room_id}/end_income_rank")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveIncomeBean>> getLiveIncomeRank(@Path("room_id") int roomId, @Query("start") int start, @Query("length") int length);
   @GET("/live/{room_id}/new_followers")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveIncomeBean>> getLiveIncomeRankPage(@Path("room_id") int roomId, @Query("start") int start, @Query("length") int length);
   @GET("/live/{room_id}/new_fans_members")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveIncomeBean>> getLiveIncomeRankSummary(@Path("room_id") int roomId, @Query("start") int start, @Query("length") int length);
   @GET("/live/bomb_zadan/open/egg")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.SmashEggBean>> smashEgg(@Query("anchor_id") int anchorId, @Query("user_id") int userId, @Query("egg_type") String eggType,
         @Query("egg_count") int eggCount);
   @GET("/live/bomb_zadan/get/config")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.SmashEggConfigBean>> getSmashEggConfig(@Query("anchor_id") int anchorId);
   @GET("/v3/user/{user_id}/info")
   Single<BaseResponse<cn.galvivo.bean.ColorUserInfo>> getUserInfo(@Path("user_id") String userId, @QueryMap Map<String, String> map);
   @GET("/live/{room_id}/show_follow_dialog")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.ShowFollowDialogResp>> getShowFollowDialog(@Path("room_id") String roomId);
   @GET("/live/{room_id}/show_follow_dialog_feedback")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveFollowFeedBackResp>> sendFollowDialogFeedback(@Path("room_id") String roomId, @Query("kind") String kind);
   /**
    * The reply is parsed as GiftInfos itself, with no BaseResponse wrapper.
    */
   @GET("/v2/live/gift/files_list/{room_id}")
   Observable<cn.galvivo.modules.live_trtc.bean.GiftInfos> getGiftFilesList(@Path("room_id") String roomId, @Query("place") String place);
   @GET("/live/lottery/dynamic/config")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveLotteryDynamicConfigBean>> getLotteryDynamicConfig();
   @POST("/live/{room_id}/send_audio")
   Observable<BaseResponse<EmptyResponse>> sendLiveAudio(@Path("room_id") int roomId, @Body cn.galvivo.modules.live_trtc.bean.LiveSendAudioV630 body);
   @POST("/live/{room_id}/send_like")
   Observable<BaseResponse<EmptyResponse>> sendLiveLikeV630(@Path("room_id") int roomId, @Body cn.galvivo.modules.live_trtc.bean.LiveSendLikeV630 body);
   @POST("/live/{room_id}/send_text")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveSendTextBean>> sendLiveText(@Path("room_id") int roomId, @Body cn.galvivo.modules.live_trtc.bean.LiveSendTextV630 body);
   @GET("/first/recharge/shop/v2")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveFirstRechargeBean>> getFirstRechargeShop();
   @GET("/cv_live_activity/live_user_task/tasks")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveUserTaskBean>> getLiveUserTasks();
   @GET("/qiniu/live/online_activity/{room_id}")
   Single<BaseResponse<cn.galvivo.modules.live_common.bean.LiveRoomPendantBean>> getLiveRoomPendant(@Path("room_id") int roomId);
   @GET("/live/{room_id}/room_info")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.RoomInfoBean>> getRoomInfo(@Path("room_id") int roomId, @QueryMap Map<String, String> map);
   @POST("/live/beauty/config_set")
   Observable<BaseResponse<String>> setLiveBeautyConfig(@Body cn.galvivo.modules.live_trtc.bean.LiveBeautyConfigSetRequest request);
   @GET("/live/recommend_items")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveFinishRecommendInfo>> getLiveFinishRecommend(@Query("length") int length, @Query("room_id") int roomId);
   @POST("/qiniu/live/{room_id}/update_link_status")
   Observable<BaseResponse<EmptyResponse>> updateLinkStatus(@Path("room_id") String roomId, @Body cn.galvivo.modules.live_trtc.bean.LinkStatusBody body);
   @GET("/live/mc/check/v2")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.CheckAudienceMaiAuthResponse>> checkAudienceMaiAuth();
   @GET("/v1/live/gift/receive_box/{room_id}/{box_id}")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.DiamondBoxResponse>> openDiamondBox(@Path("room_id") int roomId, @Path("box_id") String boxId);
   @GET("/live/pk/contribution/{room_id}/{pk_id}")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LivePkContributionList>> getPkContributionList(@Path("room_id") String roomId, @Path("pk_id") String pkId,
         @Query("start") String start, @Query("length") String length);
   @GET("/live/pk/records/{room_id}")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LivePkRecords>> getPkRecords(@Path("room_id") String roomId, @Query("start") String start, @Query("live_type") int liveType,
         @Query("length") String length);
   @GET("/live/pk/{room_id}/check/{pk_id}")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LivePkInfoV2>> checkPk(@Path("room_id") String roomId, @Path("pk_id") String pkId);
   @GET("/live/pk/precondition")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.PKPreconditionBean>> getPkPrecondition();
   @GET("/live/pk/players")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LivePkPlayers>> getPkPlayers(@Query("live_type") int liveType);

   // r3 ktv3: the KTV create screen's eligibility check, as the pending copy declares it
   @GET("/ktv/create_room")
   Call<BaseResponse<cn.galvivo.modules.song_room.model.bean.KtvCreateRoomBean>> createKtvRoom();
   // live ktv: requests of the KTV room and the live room's Java screens (song_room, app/ktv, live_trtc Java files);
   // createRedBag and payColorBarrage as the pending copy declares them, the others under /v1/live/... named after the method
   @POST("/v1/live/ktv/school_course/choose")
   Call<BaseResponse<String>> chooseSchoolCourse(@Body RequestBody body);
   @POST("/v1/live/create_live_room")
   Observable<ResponseBody> createLiveRoom();
   @POST("/live/{room_id}/redpack/create")
   Call<BaseResponse<cn.galvivo.modules.live_trtc.bean.RedBagCreateBody>> createRedBag(@Path("room_id") String roomId, @Body cn.galvivo.modules.live_trtc.bean.RedBagCreateRequest request);
   @Streaming
   @GET
   Call<ResponseBody> download(@Url String url);
   @POST("/v1/live/diamond/{session_id}/detail")
   Call<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveDiamondDetailResponse>> getDiamondDetail(@Path("session_id") String sessionId, @Body cn.galvivo.modules.live_trtc.bean.LiveDiamondOpenRequest request);
   @GET("/v1/live/gift_infos")
   Call<cn.galvivo.modules.live_trtc.bean.GiftInfos> getGiftInfos(@Query("room_id") String roomId, @Query("place") String place);
   @GET("/v1/live/drawer_info")
   Call<cn.galvivo.modules.live_trtc.bean.LiveDrawerInfoResponse> getLiveDrawerInfo(@Query("room_id") int roomId);
   @GET("/v1/live/{room_id}/redpack/pre")
   Call<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveRedBagPreBody>> getRedBagPre(@Path("room_id") String roomId);
   @GET("/v1/live/visitor_user")
   Call<BaseResponse<cn.galvivo.bean.VisitorUser>> getVisitorUser(@Query("room_id") Integer roomId, @Query("id") String id, @Query("atk") String atk);
   @GET("/v1/live/join_live_room/{room_id}")
   Observable<ResponseBody> joinLiveRoom(@Path("room_id") int roomId, @QueryMap java.util.HashMap<String, String> params);
   @GET("/v1/live/send_box")
   Call<BaseResponse<cn.galvivo.modules.live_trtc.bean.BoxResponseBody>> liveSendBox(@Query("room_id") String roomId, @Query("box_id") String boxId, @Query("target_user_id") String targetUserId);
   @GET("/v1/live/send_gift")
   Call<BaseResponse<cn.galvivo.bean.SendGiftRes>> liveSendGift(@Query("room_id") String roomId, @Query("gift_id") String giftId, @Query("target_user_id") String targetUserId, @Query("count") int count);
   @GET("/live/{room_id}/barrage/pay")
   Call<BaseResponse<cn.galvivo.modules.live_trtc.bean.ColorBarragePayResponse>> payColorBarrage(@Path("room_id") int roomId, @Query("barrage_id") String barrageId,
         @Query("content") String content);
   @GET("/v1/live/ktv/send_gift")
   Call<BaseResponse<cn.galvivo.bean.SendGiftRes>> sendGift(@Query("room_id") String roomId, @Query("gift_id") String giftId, @Query("count") String count, @Query("type") int type);
   @POST("/v1/live/upload_trtc_error")
   Observable<BaseResponse<String>> uploadTrtcError(@Body cn.galvivo.modules.live_trtc.bean.TrtcErrorMsgRequestParam param);
   @POST("/v1/feedback/create")
   Call<BaseResponse<cn.galvivo.network.bean.BaseRouteBean>> createFeedback(@Body cn.galvivo.modules.main.model.bean.FeedbackCreateRequest request);
   @GET("/v1/live/visitor_login")
   Call<BaseResponse<cn.galvivo.bean.VisitorUser>> visitorLogin(@Query("room_id") int roomId, @Query("id") String id, @Query("atk") String atk);
   // live common: the audience tasks of a live room (app.jalmetro.JalmeTroPresenter); no file names their paths
   // live mvA: the live room's model views (fans club, options panels, diamond box, gift guide); paths as the pending copy declares them, join/quit/send-with-params named after the methods
   @GET("/live/fans/anchor/info")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveV650FansHost>> getFansAnchorInfo();
   @GET("/live/fans/audience/info")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerData>> getFansAudienceInfo(@Query("anchor_id") String anchorId);
   @GET("/live/fans/rank")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveV650FansRankBean>> getFansRank(@Query("length") int length, @Query("start") int start);
   @GET("/live/fans/audience/list")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerMemberListBean>> getFansAudienceList(@Query("anchor_id") String anchorId, @Query("length") int length,
         @Query("start") int start);
   @GET("/live/fans/anchor/list")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveV650FansHostMemberList>> getFansAnchorMembers(@Query("kind") String kind, @Query("length") int length,
         @Query("start") int start);
   @GET("/v1/live/join_live_fans")
   Observable<BaseResponse<EmptyResponse>> joinLiveFans(@Query("anchor_id") String anchorId);
   @GET("/v1/live/quit_live_fans")
   Observable<BaseResponse<EmptyResponse>> quitLiveFans(@Query("anchor_id") String anchorId);
   @GET("/live/anchor_options")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveAnchorOption>> getAnchorOptions(@Query("show_im_notice") int showImNotice);
   @GET("/live/audience_options")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveAnchorOption>> getAudienceOptions(@Query("room_id") int roomId, @Query("show_im_notice") int showImNotice,
         @Query("mic_status") int micStatus);
   @POST("/live/{room_id}/benefit_packages/open")
   Call<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveDiamondOpenResponse>> openDiamondPackage(@Path("room_id") String roomId, @Body cn.galvivo.modules.live_trtc.bean.LiveDiamondOpenRequest request);
   @GET("/v1/live/gift/receive_box/{room_id}/{box_id}")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.DiamondBoxResponse>> receiveDiamondBox(@Path("room_id") int roomId, @Path("box_id") String boxId);
   @GET("/v2/live/gift/send/{room_id}/{gift_id}")
   Call<BaseResponse<cn.galvivo.bean.SendGiftRes>> sendLiveGiftWithParams(@Path("room_id") String roomId, @Path("gift_id") String giftId, @QueryMap Map<String, String> params);
   // live mvB: the live room model views (guard, red packages, host backpack and boxes, fans group name; the finish recommendations are in core's block); paths as the pending copy of this interface declares them
   @GET("/guardian/list_v2")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveGuardianListV600>> getGuardianListV600(@QueryMap Map<String, String> map);
   @GET("/guardian/{host_id}/goods/buy_outside/{good_id}")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.ResponseErrorMsg>> rechargeGuard(@Path("host_id") String hostId, @Path("good_id") String goodId);
   @GET("/guardian/{room_id}/goods/buy/{good_id}")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.ResponseErrorMsg>> rechargeGuardGood(@Path("room_id") String roomId, @Path("good_id") String goodId);
   @GET("/live/{room_id}/redpack/pre_create")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveRedBagPreBodyResponse>> getRedPackagePreCreate(@Path("room_id") String roomId);
   @POST("/live/{room_id}/redpack/create")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveRedBagCreateBody>> createRedPackage(@Path("room_id") String roomId, @Body cn.galvivo.modules.live_trtc.bean.LiveRedBagCreateRequest request);
   @GET("/live/{room_id}/redpack/send")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveRedPackageSendHostOneDiamond>> sendHostOneDiamond(@Path("room_id") String roomId);
   @POST("/live/{room_id}/redpack/open")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveOpenRedBagResponse>> openRedBag(@Path("room_id") String roomId, @Body cn.galvivo.modules.live_trtc.bean.LiveOpenRedBagRequest request);
   @POST("/live/{room_id}/redpack/more/detail")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveRedPackageMoreDetailResponse>> getRedPackageMoreDetail(@Path("room_id") String roomId, @Body cn.galvivo.modules.live_trtc.bean.LiveRedPackageMoreDetailRequest request);
   @POST("/live/{room_id}/redpack/detail")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveRedBagDetailBody>> getRedBagDetail(@Path("room_id") String roomId, @Body cn.galvivo.modules.live_trtc.bean.LiveRedBagDetailRequest request);
   @GET("/live/anchor/backpack")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveHostBackPagBean>> getAnchorBackpack(@Query("user_id") String userId);
   @GET("/v2/live/box/send/{room_id}")
   Call<BaseResponse<cn.galvivo.modules.live_trtc.bean.BoxResponseBody>> sendLiveBox(@Path("room_id") String roomId, @Query("box_id") String boxId, @Query("send_entry") String sendEntry, @Query("group_config_id") int groupConfigId);
   // live mvB: no file names this path
   @GET("/v1/live/update_host_name")
   Observable<BaseResponse<EmptyResponse>> updateHostName(@Query("name") String name, @Query("host_id") String hostId);
   // live frag: the host certification result (LiveHostCertificationResultActivity), as the pending copy declares it (getRoomInfo, which LiveTrtcActivity calls too, is in core's block)
   @GET("/v1/user/verified_result")
   Single<BaseResponse<cn.galvivo.modules.live_trtc.bean.UserVerifiedResultBean>> getVerifiedResult();
   // live common: the audience tasks of a live room (app.jalmetro.JalmeTroPresenter) and the real-name check a host
   // needs to go live (AuthenticationIDCardActivity); no file names their paths
   @GET("/v1/live/get_jalme_tro")
   Call<BaseResponse<cn.galvivo.modules.live_common.bean.LiveJalmeTroBean>> getJalmeTro(@Query("room_id") int roomId);
   @FormUrlEncoded
   @POST("/v1/live/reward_task")
   Call<BaseResponse<EmptyResponse>> rewardTask(@Field("task_id") int taskId, @Field("reward_coins") int rewardCoins);
   @POST("/v1/live/authenticate_id_card")
   Call<BaseResponse<cn.galvivo.modules.main.ui.activity.AuthenticationIDCardActivity.ResAuthenIdCard>> authenticateIdCard(
         @Body cn.galvivo.modules.main.ui.activity.AuthenticationIDCardActivity.ReqAuthenIdCard params);
   // live dialog: the discount gift lottery (LiveDiscountLotteryDialog, LiveDiscountLotteryResultDialog); paths as the pending copy declares them
   @GET("/live/discount_gift/get_draw_config")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveGiftDrawConfigBean>> getDiscountGiftDrawConfig();
   @GET("/live/discount_gift/get_draw_result")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveDiscountGiftDrawBean>> getDiscountGiftDrawResult();

   // live makers
   /** The signed-in user's favourite creations, a page at a time (MyFavoriteCreatePresenter). */
   @GET("/creation/collection/list")
   Observable<BaseResponse<cn.galvivo.modules.main.mvp.contract.MyFavoriteCreateBean>> getMyFavoriteCreates(@Query("page") int page, @Query("count") int count);

   @POST("/creation/collection/batch_cancel")
   Single<BaseResponse<EmptyResponse>> batchCancelCollection(@Body cn.galvivo.modules.main.model.bean.CollectionBatchCancelBody body);

   @GET("/v1/user/rich_level_info")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.WealthLevelInfoList>> getWealthLevelInfo();

   @GET("/matting/background/list")
   Observable<BaseResponse<cn.galvivo.modules.split_body.bean.SplitBodyBgListResponse>> getMattingBackgroundList(@Query("render_version") String renderVersion, @Query("topic_id") String topicId,
         @Query("template_id") String templateId, @Query("place") String place);

   // r3 home
   @GET("/v9/station/recommend")
   Observable<BaseResponse<cn.galvivo.modules.main.model.bean.MainHot3Bean>> getStationRecommend(@Query("type") String type, @Query("page") int page);

   @GET("/v1/group/interest")
   Call<cn.galvivo.modules.main.model.bean.InterestGroup> getInterestGroups(@Query("start") int start, @Query("length") int length);
   // r3 user
   /** A group's visibility on its member's user page (UserDataFragment, MoreGroupActivity); path as the pending copy declares it. */
   @POST("/v1/group/{group_id}/set_visibility")
   Single<BaseResponse<EmptyResponse>> setGroupVisibility(@Path("group_id") String groupId, @Body cn.galvivo.bean.GroupVisibleBean bean);

   /** The groups a user's page shows, a page at a time (MoreGroupActivity); no file names its path. */
   @GET("/v1/user/{user_id}/visible_groups")
   Single<BaseResponse<cn.galvivo.bean.GroupsBean>> getVisibleGroups(@Path("user_id") String userId, @Query("start") int start, @Query("length") int length);
   /** The user page's 备注名 row (RemarksNameDialog); from the pending copy. */
   @POST("/user/edit_remark")
   Call<BaseResponse<EmptyResponse>> editRemark(@Body cn.galvivo.bean.EditRemarkBean bean);

   /** The user page's 学堂课程 tab (UserRecommendCourseFragment); from the pending copy. */
   @GET("/v1/user/{user_id}/pgc_recommend_course")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.UserRecommendCourseBean>> getRecommendCourse(@Path("user_id") int userId);

   /**
    * The boolean is sent as "true" or "false".
    */
   @GET("/cv_video/creation_honor_log/{user_id}/count")
   Call<BaseResponse<cn.galvivo.bean.UserDetailHonorInfo>> getUserHonorCount(@Path("user_id") String userId, @Query("with_medal") boolean withMedal);

   /** A work's honours for its honour dialog (HonorDialogPresenter); from the pending copy. */
   @GET("/cv_video/creation_honor_log/video/{id}/honor_info")
   Call<BaseResponse<cn.galvivo.bean.HonorDialogBean>> getVideoHonorInfo(@Path("id") String id);

   /** A medal's page (MedalInfoActivity, opened from the user page's medals); from the pending copy. */
   @GET("/v2/medal/{medal_id}/info")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.MedalDetailInfoRes>> getMedalInfo(@Path("medal_id") String medalId, @Query("user_id") int userId);
   // r3 vip: the pay way asked before a WeChat order (UnionPayHelper); the path is in no file, written from the caller's name
   @GET("/pay/judge")
   Observable<BaseResponse<cn.galvivo.modules.main.presenter.PayJudgeResponse>> payJudge(@Query("good_id") String goodId, @Query("custom_amount") String customAmount);
   // r3 group: the topic publish screen (TopicPublishActivity); paths as the pending copy declares them
   @GET("/v1/topic/publish_page/info")
   Observable<BaseResponse<cn.galvivo.modules.topic.bean.TopicPublishInfoBean>> getTopicPublishInfo(@Query("topic_id") int topicId, @Query("homework_id") int homeworkId);

   @GET("/topic/publish_page/list")
   Call<BaseResponse<cn.galvivo.modules.topic.bean.PublishListBean>> getTopicPublishList(@QueryMap Map<String, String> map);

   @POST("/v2/video/create")
   Observable<BaseResponse<cn.galvivo.ormlite.model.PublishVideoResponse>> publishVideo(@Body cn.galvivo.ormlite.model.PublishVideoBody body);

   @POST("/{type}/{id}/{operation}")
   Observable<BaseResponse<cn.galvivo.ormlite.model.PublishVideoShareResponse>> publishVideoShare(@Path("type") String type, @Path("id") int id,
         @Path("operation") String operation, @Body cn.galvivo.ormlite.model.PublishVideoShareBody body);
   // r3 course: the cooperation page (CooperateDetailActivity, CooperateWorksFragment, MaterialProjectListActivity); paths as the pending copy declares them
   @GET("/workroom/material/synergy_project/project_info_whit_materials")
   Single<BaseResponse<cn.galvivo.modules.cooperate.bean.CooperateDetailInfo>> getCooperateDetail(@Query("project_id") int projectId);

   @POST("/workroom/material/synergy_project/join_project")
   Single<BaseResponse<EmptyResponse>> joinCooperateProject(@Body cn.galvivo.modules.cooperate.bean.JoinCooperateRequstBody body);

   @GET("/workroom/material/synergy_project/video_list")
   Single<BaseResponse<cn.galvivo.modules.cooperate.bean.CooperateWorksBean>> getCooperateWorks(@Query("project_id") int projectId, @Query("type") String type, @Query("start") int start,
         @Query("length") int length);

   @GET("/workroom/material/synergy_project/material_list")
   Single<BaseResponse<cn.galvivo.modules.synergism.model.bean.ProjectMaterialListBean>> getProjectMaterialList(@Query("project_id") String projectId, @Query("start") int start,
         @Query("length") int length);

   // r4 group4: the general group page (GeneralGroupDetailActivity) and its withdrawal records; paths as the pending copy declares them
   @GET("/v1/group_gift/withdraw_log")
   Single<BaseResponse<cn.galvivo.modules.group.model.bean.WithdrawRecordBean>> getGroupGiftWithdrawLog(@Query("group_id") String groupId, @Query("start") int start, @Query("length") int length);
   // r4 home4
   @GET("/common/home_tabs")
   Single<BaseResponse<cn.galvivo.bean.HomeTabsInfo>> getHomeTabs();
   // r4 works4: the cloud upload queue (LocalAndDraftUploadPresenter), the works page's cloud panel, the storage order
   @POST("/v1/cloud/upload/prepare")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.CloudPrepareAskOrResp>> prepareUpload(@Body cn.galvivo.modules.main.model.bean.CloudPrepareAskOrResp body);

   @POST("/v1/cloud/upload/file")
   Call<BaseResponse<cn.galvivo.network.bean.EmptyResponse>> uploadFileInfo(@Body cn.galvivo.modules.main.model.bean.UploadFileCloudBean body);

   @POST("/v1/cloud/upload/work")
   Call<BaseResponse<cn.galvivo.network.bean.EmptyResponse>> uploadWorkConfig(@Body cn.galvivo.modules.main.model.bean.CloudVideoConfig body);

   @GET("/v1/cloud/user/display/ask")
   Call<BaseResponse<cn.galvivo.modules.cloud_storage.activity.bean.DisplayInfo>> getDisplayInfo();

   @POST("/video/template/convert")
   Call<BaseResponse<cn.galvivo.modules.short_film.bean.NewTemplateInfo>> convertTemplate(@Body cn.galvivo.modules.short_film.bean.OldTemplateInfo info);

   @GET("/v1/cloud/trade/{out_trade_no}/ticket")
   Call<BaseResponse<cn.galvivo.modules.cloud_storage.activity.bean.StorageTradeBackInfo>> getStorageTradeBackInfo(@Path("out_trade_no") String outTradeNo, @Query("way") String way);

   @GET("/v2/user/workdraft/count")
   Call<cn.galvivo.modules.main.model.bean.WorkDraftCountInfo> getWorkDraftCount();

   @GET("/photo/fixed_task_list")
   Observable<cn.galvivo.modules.main.model.bean.FixedPhotoListEntity> getFixedPhotoList(@Query("seq") int seq, @Query("length") int length);

   @GET("/photo/{task_id}/info")
   Call<BaseResponse<cn.galvivo.modules.oldphoto.model.bean.PhotoInfoBean>> getOldPhotoDetail(@Path("task_id") String taskId);

   @GET("/v1/cloud/goods/{goods_id}/price")
   Call<BaseResponse<cn.galvivo.modules.cloud_storage.activity.bean.StorageGoodInfo>> getStorageGoodInfo(@Path("goods_id") String goodsId);

   // r5 works5
   @GET("/video/template/category_table")
   Observable<cn.galvivo.modules.short_film.bean.ShortFilmTemplateCategoryEntity> getTemplateCategoryList(@Query("render_version") String renderVersion, @Query("place") String place);
   // r5 user5: the medal page's head (MedalHeaderView in MyMedalActivity), from the pending copy
   @GET("/v1/user/my_medals")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.Medals>> getMyMedals();
   // r5 vip5: a VIP order's receipt (VipOrderCompleteActivity); path as the pending copy declares it
   @GET("/v1/pay/ticket")
   Call<cn.galvivo.modules.main.model.bean.OrderInfoBody> getPayTicket(@Query("out_trade_no") String outTradeNo, @Query("way") String way);
   // r5 story5: the story maker's configuration, save and cloud render (the first-commit ApiService's story methods)
   @GET("/story/{video_id}/conf/get")
   Call<BaseResponse<cn.galvivo.modules.story.model.bean.StoryConf>> getStoryConf(@Path("video_id") int videoId);

   @GET("/story/create/baseconf")
   Call<BaseResponse<cn.galvivo.modules.story.model.bean.StoryConf>> getStoryBaseConf();

   @POST("/story/{video_id}/conf/save")
   Call<BaseResponse<cn.galvivo.network.bean.EmptyResponse>> saveStoryConf(@Path("video_id") int videoId, @Body cn.galvivo.modules.story.model.bean.StorySaveConfig config);

   @POST("/v1/story/cloud/source/upload")
   Call<BaseResponse<cn.galvivo.modules.album_new.model.bean.SourceUploadRequest.SourceUploadResponse>> uploadRxSource(@Body cn.galvivo.modules.story.model.bean.StorySourceUploadRequest body);

   @POST("/v1/story/cloud/ask")
   Call<BaseResponse<cn.galvivo.ormlite.bean.VideoCloudAskResponse>> askCloudStoryVideo(@Body cn.galvivo.ormlite.bean.VideoCouldAskRequest body);

   @GET("newalbum/cloud/video/check")
   Call<BaseResponse<cn.galvivo.bean.VideoCheckResponse>> checkPhotoVideoStatus(@Query("temp_id") String tempId, @Query("progress") int progress, @Query("fake_freq") int fake_freq);
   // r5 live5: the anchor certification page (LiveCertificationAnchorController, LiveCertificationAnchorCommitModelView); no file declares these, paths written for the stand-in
   @GET("/live/auth_anchor/status")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorStatus>> getLiveCertificationAnchorStatus();
   @POST("/live/auth_anchor/apply")
   Observable<BaseResponse<String>> applyLiveCertification(@Body cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorApplyRequest request);
   // r5 live5: the dress-up page's cards (LiveModelDressUpSetting); no file declares these, paths written for the stand-in
   @GET("/live/card/setting")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.LiveCardSettingData>> getLiveCardSetting();
   @FormUrlEncoded
   @POST("/live/card/setting")
   Observable<BaseResponse<String>> saveLiveCardSetting(@Field("card_id") String cardId);
   // r5 live5: the wealth list hiding settings (WealthListHiddenSettingActivity), as the pending copy declares them
   @GET("/v2/user/wealth_setting")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.PushList>> getWealthSetting();
   @POST("/v2/user/push_wealth_setting")
   Call<BaseResponse<EmptyResponse>> pushWealthSetting(@Body cn.galvivo.modules.main.model.bean.WealthListHiddenPushSet setting);
   // r5 chat5: a chat button's red point read (ChatDetailView.markRedPointRead)
   @POST("/v1/im/clear_red_point")
   Single<BaseResponse<EmptyResponse>> clearRedPoint(@Body cn.galvivo.modules.im.model.bean.RedPointBean redPointBean);

   // r5 chat5: a group's gift panel (GroupGiftDialog): gifts, the user's bag and balances; giving a gift; the bag's new mark read
   @GET("/v1/group_gift/list")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.GiftAndBagBean>> getGroupGiftData(@Query("group_id") String groupId);

   @POST("/v1/group_gift/send")
   Single<BaseResponse<EmptyResponse>> sendGroupNormalGift(@Body cn.galvivo.modules.main.model.bean.GroupSendNormalGiftBean body);

   @POST("/v1/group_gift/send_bag")
   Single<BaseResponse<EmptyResponse>> sendGroupBagGift(@Body cn.galvivo.modules.main.model.bean.GroupSendBagGiftBean body);

   @POST("/v1/group_gift/clear_bag_new")
   Single<BaseResponse<EmptyResponse>> clearBagNewItem();

   // r6 album6: the slide material library (MaterialActivity, MaterialFragment, MaterialRecommendFragment, MaterialSubCatActivity), as the pending copy declares them
   @GET("/material_v3/parent_cats")
   Call<BaseResponse<cn.galvivo.bean.MaterialParentCatBean>> getMaterialParentCats();

   @GET("/material_v3/{parent_id}/sub_cats")
   Call<BaseResponse<cn.galvivo.bean.MaterialSubCatBean>> getMaterialSubCats(@Path("parent_id") String parentId);

   @GET("/material_v3/{cat_id}/list")
   Call<cn.galvivo.bean.MaterialBeanResponse> getMaterialV3List(@Path("cat_id") String catId, @Query("start") Integer start, @Query("length") int length);

   @GET("/material_v2/list")
   Call<cn.galvivo.bean.MaterialBeanResponse> getMaterialV2List(@Query("start") Integer start, @Query("length") int length);

   @GET("/material_v2/{cat_id}/list")
   Call<cn.galvivo.bean.MaterialBeanResponse> getMaterialListLive(@Path("cat_id") String catId, @Query("start") Integer start, @Query("length") int length);

   @GET("/material_v2/search_result/list")
   Call<cn.galvivo.bean.MaterialBeanResponse> searchMaterialList(@Query("w") String text, @Query("start") Integer seq, @Query("length") int length);

   // r6 album6: MaterialFragment's recommended feed; no file declares it, path written for the stand-in
   @GET("/material_v2/recommend/list")
   Call<cn.galvivo.bean.MaterialBeanResponse> getRecommendedMaterials(@Query("start") Integer start, @Query("length") int length);
   // r6 user6: the bonus withdrawal and its bank card (WithdrawBonusActivity, VerifyBank*Activity, AddBankLocationActivity), as the pending copy declares them
   @GET("/v1/user/bonusinfo")
   Call<cn.galvivo.modules.main.model.bean.BonusInfo> getBonusInfo();

   @GET("/v1/user/withdraw_bonus")
   Call<BaseResponse<cn.galvivo.modules.main.ui.activity.WithdrawBonusActivity.WithdrawBonusResponse>> withdrawBonus();

   @GET("/v1/user/re_bank_card")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.UnbindBankCardResponse>> unbindBankCard();

   @POST("/v1/user/add/bank_card")
   Call<BaseResponse<cn.galvivo.bean.BankCheckMsgBean>> addBankCard(@Body cn.galvivo.bean.BankCardInfoBean bean);

   /**
    * The phone number goes into the path, not the body or query, so it appears in the request URL.
    */
   @GET("/v1/user/phone/check/{phone}")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.BankPhoneVerifyInfo>> checkBankPhone(@Path("phone") String phone);

   /**
    * The phone and the code both go into the path, so both appear in the request URL.
    */
   @GET("/v1/phone/check/{phone}/{code}")
   Call<BaseResponse<cn.galvivo.modules.main.ui.activity.VerifyBankSMSActivity.CheckResponse>> checkPhoneCode(@Path("phone") String phone, @Path("code") String code,
         @Query("type") int type);

   @POST("/v1/user/set_bank_deposit")
   Call<BaseResponse<EmptyResponse>> setBankDeposit(@Body cn.galvivo.modules.main.ui.activity.AddBankLocationActivity.SingleDeposit deposit);
   // r6 lyric6: the lyric video's music list (SelectMusicFragmentActivity): a page of musics with their
   // lyric pictures, for a theme; no file declares it, path written for the stand-in
   @GET("/lyric_video/music_list")
   Call<cn.galvivo.modules.lyric_video.model.MusicList> getMusicList(@Query("start") int start, @Query("length") int length,
         @Query("theme_id") String themeId);
   // r6 chat6: the chat room's detail of a group chat (ChatDetailActivity for ChatDetailView), moved from the pending copy
   @GET("/chatroom/all_info")
   Single<BaseResponse<cn.galvivo.modules.im.model.bean.ChatdetailBean>> getChatroomInfo(@QueryMap Map<String, String> map);
   // r6 find6: the talent page's week and month rankings (GroupTalentWeekFragment, GroupTalentMonthFragment) and the
   // creation pages (CreateRankActivity: a work's makers; AllCreateThemesActivity: all themes), as the pending copy declares them
   @GET("/v1/group/talent/show/week")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.CommunityBeanWeek>> getCommunityWeekRank();

   @GET("/v1/group/talent/show/month")
   Single<BaseResponse<cn.galvivo.modules.main.model.bean.CommunityBeanMonth>> getCommunityMonth();

   @GET("/workroom/material/producer_list")
   Observable<BaseResponse<cn.galvivo.modules.main.model.bean.CreateRankBean>> getCreateRank(@Query("video_id") String videoId, @Query("start") int start, @Query("length") int length);

   @GET("/v1/creation/themes")
   Observable<BaseResponse<cn.galvivo.modules.main.model.bean.CreateThemesBean>> getCreateThemes(@Query("page") int page, @Query("length") int length);

   // r6 find6: the same-city page's works of a province, a page at a time (LocationFeedActivity), and its located
   // province against the one shown (LocationFeedActivity, AllAreaActivity), as the pending copy declares them
   @GET("/station/location_aggregation")
   Observable<BaseResponse<cn.galvivo.bean.LocationFeedEntityTemp>> getLocationFeed(@Query("province_code") int code, @Query("seq") long seq, @Query("length") int length);

   @POST("/station/location/compare")
   Observable<BaseResponse<cn.galvivo.modules.main.model.bean.CompareLocationResult>> compareLocation(@Body cn.galvivo.modules.main.model.bean.CompareLocation location);
   // r6 make6: the drafts page (DraftFragment): the cloud panel's display by page kind and the online state of one's
   // uploaded works (paths as the pending copy declares askCloudDisplayByKind and checkOnlineStatus); the older make
   // screen's jump settings (Make3Activity; the pending copy's checkWorkroom)
   @GET("/v1/cloud/user/display/ask")
   Call<BaseResponse<cn.galvivo.modules.cloud_storage.activity.bean.DisplayInfo>> getDisplayInfo(@Query("kind") String kind);

   @POST("/v2/video/delete_status")
   Observable<cn.galvivo.bean.OnlineStateBean> getOnlineWorksStatus(@Body cn.galvivo.modules.album_new.model.bean.OnlineWorksStatus workStatus);

   @GET("/workroom/check")
   Call<BaseResponse<cn.galvivo.bean.StudioJumpBean>> getStudioJumpConfig();
   // r6 course6: the user's groups of a kind (MyGroupClassFragment: kind "class"), as the first commit declares it
   @GET("/v2/group/{user_id}/groups")
   Call<cn.galvivo.modules.main.model.bean.GroupList> getUserGroups(@Path("user_id") String userId, @Query("start") int start, @Query("length") int length, @Query("recommend") int recommend,
         @Query("kind") String kind, @Query("share_kind") String shareKind);
   // r7 pub7: the project square (FindProjectFragment, FindProjectTabFragment, MyProjectFragment), called by these names; paths as the pending copy declares them (getSynergismTabs, discoverSynergismProjects, getMySynergismProjects)
   @GET("/workroom/material/synergy_project/tabs")
   Call<BaseResponse<cn.galvivo.modules.synergism.model.bean.FindSynergismProject>> getFindProjectTabs();

   @GET("/workroom/material/synergy_project/discover")
   Call<BaseResponse<cn.galvivo.modules.synergism.model.bean.FindSynergismProject>> getFindProjects(@Query("id") int id, @Query("start") int start, @Query("length") int length);

   @GET("/workroom/material/synergy_project/my_project")
   Call<BaseResponse<cn.galvivo.modules.synergism.model.bean.MySynergismProject>> getMyProjects(@Query("start") int start, @Query("length") int length);
   // r7 find7: the home topic tab's topics, a page at a time (MainTopicFragmentNew's TopicListTask/TopicPageTask), over the
   // topic list that SelectTopicActivity's getTopicBaseInfoList reads; its answer {topics} is the tab's TopicHolder
   @GET("/topic/base_info/list")
   Call<BaseResponse<cn.galvivo.modules.main.ui.fragment.MainTopicFragmentNew.TopicHolder>> getTopicTabList(@Query("type") String type, @Query("start") int start, @Query("length") int length);
   // r7 find7: a recommendation popup acted on (AlbumRecommendActivity's 做相册, LiveAlbumRecommendDialog's button; the
   // latter's getQuestions is this call): its kind and info go back. No file declares the path; written for the stand-in.
   @FormUrlEncoded
   @POST("/v2/user/new_recommend/action")
   Call<BaseResponse<cn.galvivo.network.bean.EmptyResponse>> reportRecommendAction(@Field("kind") String kind, @Field("info") String info);
   // r7 hot7: the home hot page's feed (MainHot2Fragment's MainHotPresenter): a category's hot items a page at a time
   @GET("/v8/station/hots")
   Observable<BaseResponse<cn.galvivo.bean.MainHotNewEntity>> getMainHotNew(@QueryMap Map<String, String> params);
   // r7 story7: the landing music guide's rows (LandingMusicActivity; the pending copy declares this path, with this
   // bean, as getLandingSimilar), a story by one of its works (VideoDetailActivityNew's title), the story list and a
   // story's works (StoryIndexFragment, VideoListFragment), as the pending copy declares them
   @GET("/landing/similar")
   Observable<java.util.List<cn.galvivo.bean.LandingMusicBean>> getLandingMusicList();

   @GET("/story/info")
   Call<BaseResponse<cn.galvivo.modules.story.model.bean.Story>> getStoryInfo(@Query("video_id") int videoId);

   @GET("/story/explore")
   Call<BaseResponse<cn.galvivo.modules.story.model.bean.StoryExplore>> getStoryExplore(@Query("start") int start, @Query("length") int length);

   @GET("/story/{story_id}/video_list")
   Call<BaseResponse<cn.galvivo.modules.story.ui.activity.CategoryActivity.VideoListResp>> getStoryVideoList(@Path("story_id") int storyId, @Query("seq") int seq, @Query("length") int length,
         @Query("strategy") String strategy);
   // r7 live7: the older host option dialog's options (LiveOptionDialog; invented path: no file declares one)
   @GET("/live/host_options")
   Call<BaseResponse<cn.galvivo.modules.live_trtc.ui.dialog.LiveOptionDialog.HostOptionBean>> getHostOptions();
   // r7 live7: a room's guardians and guard goods (GuardRequestManager), as the pending copy declares it
   @GET("/guardian/{room_id}/list")
   Observable<BaseResponse<cn.galvivo.modules.live_trtc.bean.GetGuardListResponse>> getGuardList(@Path("room_id") String roomId);
   // r7 group7: a PK topic's posts (PKTopicNewFragment through TopicListPresenter), as the first commit declares it
   @GET("/topic/{topic_id}/contents")
   Observable<BaseResponse<cn.galvivo.modules.topic.bean.PKTopicListEntity>> getPkTopicContents(@Path("topic_id") int topicId, @QueryMap java.util.HashMap<String, String> map);
   // r7 group7: a PK topic's head (PKTopicActivity through PKTopicPresenter), as the first commit declares it
   @GET("/topic/{topic_id}/info")
   Observable<BaseResponse<cn.galvivo.modules.topic.bean.PKTopicTitleEntity>> getPkTopicTitle(@Path("topic_id") int topicId);
   // r7 friends7: the address-book contacts matched with the app's users (ContactsFriendsActivity), as the first commit declares it
   @POST("/user/contacts/check_register_and_follow")
   Call<BaseResponse<cn.galvivo.modules.main.model.bean.ContactsFriendsResponse>> checkContacts(@Body cn.galvivo.modules.main.model.bean.ContactsRequest request);
   // r8 tabs8: the earlier find page's sections (MainFindFragment); no first-commit file gives its path, so this one is
   // invented beside the newer find page's, and no built screen asks it
   @GET("/v2/station/find_page")
   Observable<BaseResponse<cn.galvivo.bean.FindPageEntity>> findPage();

   // r9 ads9: the reward ad place (AdVideoUtil), as the pending copy declares them
   @POST("/cv_common/csj/reward_config")
   Single<BaseResponse<cn.galvivo.bean.ADCodeBean>> getRewardConfig(@Body Object body);

   @POST("/cv_common/csj/reward_track")
   Single<BaseResponse<Object>> trackReward(@Body cn.galvivo.bean.RewardBean bean);
   // r9 video9: the gifts lately sent to a work (SongEnjoyHeaderView, PlayHeaderView), as the first commit declares it; its
   // bean VideoGift.VideoGiftFlows is in no file, PlayHeaderView's VideoGiftFlows is that bean
   @GET("/v1/video/{video_id}/gift/flow")
   Call<BaseResponse<cn.galvivo.modules.main.ui.views.PlayHeaderView.VideoGiftFlows>> getGiftFlow(@Path("video_id") int videoId);
}
