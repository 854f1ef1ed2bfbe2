/*
 * Declares more Retrofit endpoints for the same server, under the same package and interface name
 * as the other ApiService in this document. Many methods repeat a request declared there,
 * sometimes with another method name, reply type or path version; others appear only here. The
 * same rules hold: path values are percent-encoded and must not be null, null query and field
 * values are dropped, and paths without a leading slash resolve under the base URL's path.
 */
package api;

import cn.galvivo.bean.ADCodeBean;
import cn.galvivo.bean.BankCardInfoBean;
import cn.galvivo.bean.BankCheckMsgBean;
import cn.galvivo.bean.CheckPhoneUsableBody;
import cn.galvivo.bean.CloseAccountBeanV2;
import cn.galvivo.bean.ColorUserInfo;
import cn.galvivo.bean.DestroyAccountBean;
import cn.galvivo.bean.EditRemarkBean;
import cn.galvivo.bean.FeedQuestionBean;
import cn.galvivo.bean.FindPageEntityV3Temp;
import cn.galvivo.bean.FixPayBean;
import cn.galvivo.bean.GroupVisibleBean;
import cn.galvivo.bean.GroupsBean;
import cn.galvivo.bean.HeaderInfoBean;
import cn.galvivo.bean.HomeTabsInfo;
import cn.galvivo.bean.HonorDialogBean;
import cn.galvivo.bean.LandingMusicBean;
import cn.galvivo.bean.LocationFeedEntityTemp;
import cn.galvivo.bean.LocationResponse;
import cn.galvivo.bean.MaterialBeanResponse;
import cn.galvivo.bean.MaterialParentCatBean;
import cn.galvivo.bean.MaterialPublishInfo;
import cn.galvivo.bean.MaterialSubCatBean;
import cn.galvivo.bean.MergeUserBody;
import cn.galvivo.bean.MusicMaterialBeanResponse;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.bean.MusicRecommendTextResp;
import cn.galvivo.bean.MvMusicListResponse;
import cn.galvivo.bean.MyLiveLevelBean;
import cn.galvivo.bean.OldGuideBean;
import cn.galvivo.bean.OldPhotoVideoCheckResponse;
import cn.galvivo.bean.OnlineStateBean;
import cn.galvivo.bean.PhoneVerifyCodeBean;
import cn.galvivo.bean.PhoneVerifyCodeBody;
import cn.galvivo.bean.PhotoMoveVideoCheckResponse;
import cn.galvivo.bean.PrivacyResponse;
import cn.galvivo.bean.PromotionReqBean;
import cn.galvivo.bean.PublishCheckBean;
import cn.galvivo.bean.PublishCheckInfo;
import cn.galvivo.bean.RelationBean;
import cn.galvivo.bean.RewardBean;
import cn.galvivo.bean.SearchMemberBean;
import cn.galvivo.bean.SendGiftRes;
import cn.galvivo.bean.SplashSettingBean;
import cn.galvivo.bean.StudioJumpBean;
import cn.galvivo.bean.TemplateCategoryEntity;
import cn.galvivo.bean.TopicAllDetailHeadEntity;
import cn.galvivo.bean.TopicAllFragEntity;
import cn.galvivo.bean.UserDetailDataEntity;
import cn.galvivo.bean.UserDetailDynamicEntity;
import cn.galvivo.bean.UserDetailHeadEntity;
import cn.galvivo.bean.UserDetailHonorInfo;
import cn.galvivo.bean.UserDetailPlayBackEntity;
import cn.galvivo.bean.UserDetailVideoEntity;
import cn.galvivo.bean.VerifyPhoneBean;
import cn.galvivo.bean.VerifyPhoneBody;
import cn.galvivo.bean.VideoCheckResponse;
import cn.galvivo.bean.VideoInfoBean;
import cn.galvivo.bean.VisitorUser;
import cn.galvivo.bean.WithDrawResponse;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.album_new.model.bean.CheckPhotosResponse;
import cn.galvivo.modules.album_new.model.bean.CloudAskRequest;
import cn.galvivo.modules.album_new.model.bean.Create2PreTemplateBean;
import cn.galvivo.modules.album_new.model.bean.DoSameBean;
import cn.galvivo.modules.album_new.model.bean.NeedCheckPhotosRequest;
import cn.galvivo.modules.album_new.model.bean.NewAlbumAskBean;
import cn.galvivo.modules.album_new.model.bean.OnlineWorksStatus;
import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse;
import cn.galvivo.modules.album_new.model.bean.SourceUploadRequest;
import cn.galvivo.modules.album_new.model.bean.SplitBackgroundListResponse;
import cn.galvivo.modules.album_new.model.bean.SubTitleColorBody;
import cn.galvivo.modules.album_new.model.bean.SubTitleEffectBody;
import cn.galvivo.modules.album_new.model.bean.SubTitleTypeFaceBody;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.modules.album_new.model.bean.TemplateTipResponse;
import cn.galvivo.modules.album_new.model.bean.VideoHDResponse;
import cn.galvivo.modules.album_new.ui.activity.NewVideoShareActivity;
import cn.galvivo.modules.bind_account.bean.BindWXRequest;
import cn.galvivo.modules.bind_account.bean.BindWXResponse;
import cn.galvivo.modules.cloud_storage.activity.bean.CloudInfo;
import cn.galvivo.modules.cloud_storage.activity.bean.DisplayInfo;
import cn.galvivo.modules.cloud_storage.activity.bean.StorageBuyInfo;
import cn.galvivo.modules.cloud_storage.activity.bean.StorageGoodInfo;
import cn.galvivo.modules.cloud_storage.activity.bean.StorageTradeBackInfo;
import cn.galvivo.modules.cooperate.bean.CooperateDetailInfo;
import cn.galvivo.modules.cooperate.bean.CooperateWorksBean;
import cn.galvivo.modules.cooperate.bean.JoinCooperateRequstBody;
import cn.galvivo.modules.course_room.model.post.CourseOption;
import cn.galvivo.modules.course_room.model.post.CourseRelationshipEdit;
import cn.galvivo.modules.course_room.model.post.CourseUpdateData;
import cn.galvivo.modules.course_room.model.response.CourseActiveListResponse;
import cn.galvivo.modules.course_room.model.response.CourseBookResponse;
import cn.galvivo.modules.course_room.model.response.CourseCreateRoomResponse;
import cn.galvivo.modules.course_room.model.response.CourseJoinResponse;
import cn.galvivo.modules.course_room.model.response.CourseLecturerEndInfo;
import cn.galvivo.modules.course_room.model.response.CourseMembersResponse;
import cn.galvivo.modules.course_room.model.response.CourseRandomResponse;
import cn.galvivo.modules.course_room.model.response.CourseStudentEndInfo;
import cn.galvivo.modules.group.model.bean.ApplyContentBean;
import cn.galvivo.modules.group.model.bean.AutoClearMemberBean;
import cn.galvivo.modules.group.model.bean.GroupAdminSetBean;
import cn.galvivo.modules.group.model.bean.GroupApplyStatusBean;
import cn.galvivo.modules.group.model.bean.GroupBasicSettingBean;
import cn.galvivo.modules.group.model.bean.GroupCatResponse;
import cn.galvivo.modules.group.model.bean.GroupCheckFullBean;
import cn.galvivo.modules.group.model.bean.GroupCreateBody;
import cn.galvivo.modules.group.model.bean.GroupCreateResponse;
import cn.galvivo.modules.group.model.bean.GroupDetailBean;
import cn.galvivo.modules.group.model.bean.GroupEditInfoBean;
import cn.galvivo.modules.group.model.bean.GroupInfoBean;
import cn.galvivo.modules.group.model.bean.GroupInviteFriendBean;
import cn.galvivo.modules.group.model.bean.GroupInviteUserBean;
import cn.galvivo.modules.group.model.bean.GroupMemberExitSettingBean;
import cn.galvivo.modules.group.model.bean.ManagerForbiddenBean;
import cn.galvivo.modules.group.model.bean.ManagerSpeakerInfo;
import cn.galvivo.modules.group.model.bean.SelfSilenceBean;
import cn.galvivo.modules.group.model.bean.SilenceMembersAndTimeInfo;
import cn.galvivo.modules.group.model.bean.SilenceTimeBean;
import cn.galvivo.modules.group.model.bean.VideoRecommendListBean;
import cn.galvivo.modules.group.model.bean.WithdrawInfo;
import cn.galvivo.modules.group.model.bean.WithdrawRecordBean;
import cn.galvivo.modules.head_pendant.bean.ResponsePendantList;
import cn.galvivo.modules.im.model.bean.AnnounceExistBean;
import cn.galvivo.modules.im.model.bean.BodyEditGroupWork;
import cn.galvivo.modules.im.model.bean.BodyUpGroupWork;
import cn.galvivo.modules.im.model.bean.ChatUserDetailInfo;
import cn.galvivo.modules.im.model.bean.ChatdetailBean;
import cn.galvivo.modules.im.model.bean.CheckMessageInfo;
import cn.galvivo.modules.im.model.bean.CommonHonorInfo;
import cn.galvivo.modules.im.model.bean.FeedbackBody;
import cn.galvivo.modules.im.model.bean.FeedbackCategory;
import cn.galvivo.modules.im.model.bean.GroupMemeberList;
import cn.galvivo.modules.im.model.bean.GroupNotifyDealResponse;
import cn.galvivo.modules.im.model.bean.GroupNotifyResponse;
import cn.galvivo.modules.im.model.bean.GroupWorkList;
import cn.galvivo.modules.im.model.bean.GroupWorkRecommendList;
import cn.galvivo.modules.im.model.bean.KickGroupBody;
import cn.galvivo.modules.im.model.bean.NoteBean;
import cn.galvivo.modules.im.model.bean.NoteListBean;
import cn.galvivo.modules.im.model.bean.QuizAnswer;
import cn.galvivo.modules.im.model.bean.QuizAnswerResponse;
import cn.galvivo.modules.im.model.bean.QuizInfo;
import cn.galvivo.modules.im.model.bean.RedBagRequest;
import cn.galvivo.modules.im.model.bean.RedBagResponse;
import cn.galvivo.modules.im.model.bean.RedPointBean;
import cn.galvivo.modules.im.model.bean.RedpackCloseBean;
import cn.galvivo.modules.im.model.bean.SendRedBagBody;
import cn.galvivo.modules.im.model.bean.ShowMaterialBean;
import cn.galvivo.modules.live_common.bean.LiveJalmeTroBean;
import cn.galvivo.modules.live_common.bean.LiveRoomPendantBean;
import cn.galvivo.modules.live_trtc.bean.BoxResponseBody;
import cn.galvivo.modules.live_trtc.bean.CheckAudienceMaiAuthResponse;
import cn.galvivo.modules.live_trtc.bean.ColorBarragePayResponse;
import cn.galvivo.modules.live_trtc.bean.DiamondBoxResponse;
import cn.galvivo.modules.live_trtc.bean.GetGuardListResponse;
import cn.galvivo.modules.live_trtc.bean.GiftInfos;
import cn.galvivo.modules.live_trtc.bean.GiftWallConfig;
import cn.galvivo.modules.live_trtc.bean.GiftWallGiftListBean;
import cn.galvivo.modules.live_trtc.bean.HostAuthRequest;
import cn.galvivo.modules.live_trtc.bean.LinkStatusBody;
import cn.galvivo.modules.live_trtc.bean.LiveAnchorLevelBean;
import cn.galvivo.modules.live_trtc.bean.LiveAnchorOption;
import cn.galvivo.modules.live_trtc.bean.LiveAnchorTaskBean;
import cn.galvivo.modules.live_trtc.bean.LiveBeautyConfigResponse;
import cn.galvivo.modules.live_trtc.bean.LiveBeautyConfigSetRequest;
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBean;
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBillBean;
import cn.galvivo.modules.live_trtc.bean.LiveCanteenBoxBean;
import cn.galvivo.modules.live_trtc.bean.LiveCanteenResult;
import cn.galvivo.modules.live_trtc.bean.LiveCardSettingData;
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorApplyRequest;
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorStatus;
import cn.galvivo.modules.live_trtc.bean.LiveCertificationAnchorTaskDetail;
import cn.galvivo.modules.live_trtc.bean.LiveDiamondDetailResponse;
import cn.galvivo.modules.live_trtc.bean.LiveDiamondOpenRequest;
import cn.galvivo.modules.live_trtc.bean.LiveDiamondOpenResponse;
import cn.galvivo.modules.live_trtc.bean.LiveDiscountGiftDrawBean;
import cn.galvivo.modules.live_trtc.bean.LiveDrawerInfoResponse;
import cn.galvivo.modules.live_trtc.bean.LiveEndInfo;
import cn.galvivo.modules.live_trtc.bean.LiveFinishRecommendInfo;
import cn.galvivo.modules.live_trtc.bean.LiveFirstRechargeBean;
import cn.galvivo.modules.live_trtc.bean.LiveFollowFeedBackResp;
import cn.galvivo.modules.live_trtc.bean.LiveGiftDrawConfigBean;
import cn.galvivo.modules.live_trtc.bean.LiveGuardianListV600;
import cn.galvivo.modules.live_trtc.bean.LiveHatDrawRecordBean;
import cn.galvivo.modules.live_trtc.bean.LiveHatLotteryDrawBean;
import cn.galvivo.modules.live_trtc.bean.LiveHatLotteryTopLogsBean;
import cn.galvivo.modules.live_trtc.bean.LiveHostBackPagBean;
import cn.galvivo.modules.live_trtc.bean.LiveIncomeBean;
import cn.galvivo.modules.live_trtc.bean.LiveLotteryDynamicConfigBean;
import cn.galvivo.modules.live_trtc.bean.LiveNobleListBean;
import cn.galvivo.modules.live_trtc.bean.LiveNobleRebateDiamondBean;
import cn.galvivo.modules.live_trtc.bean.LiveNobleSeatListBean;
import cn.galvivo.modules.live_trtc.bean.LiveOpenRedBagRequest;
import cn.galvivo.modules.live_trtc.bean.LiveOpenRedBagResponse;
import cn.galvivo.modules.live_trtc.bean.LivePkContributionList;
import cn.galvivo.modules.live_trtc.bean.LivePkInfoV2;
import cn.galvivo.modules.live_trtc.bean.LivePkPlayers;
import cn.galvivo.modules.live_trtc.bean.LivePkRecords;
import cn.galvivo.modules.live_trtc.bean.LiveRedBagCreateBody;
import cn.galvivo.modules.live_trtc.bean.LiveRedBagCreateRequest;
import cn.galvivo.modules.live_trtc.bean.LiveRedBagDetailBody;
import cn.galvivo.modules.live_trtc.bean.LiveRedBagDetailRequest;
import cn.galvivo.modules.live_trtc.bean.LiveRedBagPreBody;
import cn.galvivo.modules.live_trtc.bean.LiveRedBagPreBodyResponse;
import cn.galvivo.modules.live_trtc.bean.LiveRedPackageMoreDetailRequest;
import cn.galvivo.modules.live_trtc.bean.LiveRedPackageMoreDetailResponse;
import cn.galvivo.modules.live_trtc.bean.LiveRedPackageSendHostOneDiamond;
import cn.galvivo.modules.live_trtc.bean.LiveSendAudioV630;
import cn.galvivo.modules.live_trtc.bean.LiveSendLikeV630;
import cn.galvivo.modules.live_trtc.bean.LiveSendTextBean;
import cn.galvivo.modules.live_trtc.bean.LiveSendTextV630;
import cn.galvivo.modules.live_trtc.bean.LiveUserTaskBean;
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHost;
import cn.galvivo.modules.live_trtc.bean.LiveV650FansHostMemberList;
import cn.galvivo.modules.live_trtc.bean.LiveV650FansRankBean;
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerData;
import cn.galvivo.modules.live_trtc.bean.LiveV650FansViewerMemberListBean;
import cn.galvivo.modules.live_trtc.bean.PKPreconditionBean;
import cn.galvivo.modules.live_trtc.bean.RedBagCreateBody;
import cn.galvivo.modules.live_trtc.bean.RedBagCreateRequest;
import cn.galvivo.modules.live_trtc.bean.ResponseErrorMsg;
import cn.galvivo.modules.live_trtc.bean.RoomInfoBean;
import cn.galvivo.modules.live_trtc.bean.ShowFollowDialogResp;
import cn.galvivo.modules.live_trtc.bean.SmashEggBean;
import cn.galvivo.modules.live_trtc.bean.SmashEggConfigBean;
import cn.galvivo.modules.live_trtc.bean.StationHotBean;
import cn.galvivo.modules.live_trtc.bean.TrtcErrorMsgRequestParam;
import cn.galvivo.modules.live_trtc.bean.UserVerifiedResultBean;
import cn.galvivo.modules.live_trtc.ui.activity.LiveDynamicListActivity;
import cn.galvivo.modules.live_trtc.ui.activity.LiveDynamicSettingActivity;
import cn.galvivo.modules.login_register.model.LoginTokenInfo;
import cn.galvivo.modules.login_register.model.LoginTokenResponse;
import cn.galvivo.modules.login_register.model.UserPasswordBean;
import cn.galvivo.modules.login_register.model.UserPasswordModifyBody;
import cn.galvivo.modules.login_register.model.UserPasswordSetBody;
import cn.galvivo.modules.login_register.model.UserPasswordVerifyBody;
import cn.galvivo.modules.main.model.bean.AddUsageBody;
import cn.galvivo.modules.main.model.bean.AlbumPopupVerifyBean;
import cn.galvivo.modules.main.model.bean.AlipayBonusInfo;
import cn.galvivo.modules.main.model.bean.AtkInfo;
import cn.galvivo.modules.main.model.bean.BankPhoneVerifyInfo;
import cn.galvivo.modules.main.model.bean.BlackListEdit;
import cn.galvivo.modules.main.model.bean.BlackListInfo;
import cn.galvivo.modules.main.model.bean.BonusInfo;
import cn.galvivo.modules.main.model.bean.CashInfo;
import cn.galvivo.modules.main.model.bean.CheckNeedBindPhone;
import cn.galvivo.modules.main.model.bean.CheckPhoneUsable;
import cn.galvivo.modules.main.model.bean.CloudDiskEntity;
import cn.galvivo.modules.main.model.bean.CloudPrepareAskOrResp;
import cn.galvivo.modules.main.model.bean.CloudUserDisplayEntity;
import cn.galvivo.modules.main.model.bean.CloudVideoConfig;
import cn.galvivo.modules.main.model.bean.CollectionBatchCancelBody;
import cn.galvivo.modules.main.model.bean.CollectionCollectBean;
import cn.galvivo.modules.main.model.bean.CollectionCollectBody;
import cn.galvivo.modules.main.model.bean.CommentResponse;
import cn.galvivo.modules.main.model.bean.CommonBlurDialogInfo;
import cn.galvivo.modules.main.model.bean.CommunityBeanMonth;
import cn.galvivo.modules.main.model.bean.CommunityBeanWeek;
import cn.galvivo.modules.main.model.bean.CompareLocation;
import cn.galvivo.modules.main.model.bean.CompareLocationResult;
import cn.galvivo.modules.main.model.bean.ContactsFriendsResponse;
import cn.galvivo.modules.main.model.bean.ContactsRequest;
import cn.galvivo.modules.main.model.bean.Create2Bean;
import cn.galvivo.modules.main.model.bean.CreateRankBean;
import cn.galvivo.modules.main.model.bean.CreateThemeTemplateBean;
import cn.galvivo.modules.main.model.bean.CreateThemesBean;
import cn.galvivo.modules.main.model.bean.DiamondExchangeBody;
import cn.galvivo.modules.main.model.bean.DiamondExchangeInfo;
import cn.galvivo.modules.main.model.bean.DiamondExchangeResponse;
import cn.galvivo.modules.main.model.bean.DiamondGoods;
import cn.galvivo.modules.main.model.bean.DiamondGoodsInfo;
import cn.galvivo.modules.main.model.bean.EditIconBean;
import cn.galvivo.modules.main.model.bean.EditIconBody;
import cn.galvivo.modules.main.model.bean.EditTagBody;
import cn.galvivo.modules.main.model.bean.ExcellentGroupBean;
import cn.galvivo.modules.main.model.bean.FeedbackCreateRequest;
import cn.galvivo.modules.main.model.bean.FindChannelInfo;
import cn.galvivo.modules.main.model.bean.FixedPhotoListEntity;
import cn.galvivo.modules.main.model.bean.GiftAndBagBean;
import cn.galvivo.modules.main.model.bean.GiftWallGiftListData;
import cn.galvivo.modules.main.model.bean.GroupAnnounceCreateBean;
import cn.galvivo.modules.main.model.bean.GroupAnnounceItemBean;
import cn.galvivo.modules.main.model.bean.GroupList;
import cn.galvivo.modules.main.model.bean.GroupListResponse;
import cn.galvivo.modules.main.model.bean.GroupNotifiedBean;
import cn.galvivo.modules.main.model.bean.GroupSendBagGiftBean;
import cn.galvivo.modules.main.model.bean.GroupSendNormalGiftBean;
import cn.galvivo.modules.main.model.bean.HelpDeleteCommentRequest;
import cn.galvivo.modules.main.model.bean.HelpDetailBean;
import cn.galvivo.modules.main.model.bean.HelpListItemBean;
import cn.galvivo.modules.main.model.bean.HelpReplyBean;
import cn.galvivo.modules.main.model.bean.HelpReplyRequest;
import cn.galvivo.modules.main.model.bean.InterestGroup;
import cn.galvivo.modules.main.model.bean.LabelsInfo;
import cn.galvivo.modules.main.model.bean.LiveChannelFollowings;
import cn.galvivo.modules.main.model.bean.LiveManageListEntity;
import cn.galvivo.modules.main.model.bean.LocationBaseBean;
import cn.galvivo.modules.main.model.bean.LoginDeviceManageBean;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.model.bean.MainRecommendDialogEntity;
import cn.galvivo.modules.main.model.bean.MaterialDeleteListInfo;
import cn.galvivo.modules.main.model.bean.MaterialPrepareList;
import cn.galvivo.modules.main.model.bean.MaterialPublishBean;
import cn.galvivo.modules.main.model.bean.MaterialSpaceBean;
import cn.galvivo.modules.main.model.bean.MaterialUploadListBean;
import cn.galvivo.modules.main.model.bean.MaterialUserPageFeedBean;
import cn.galvivo.modules.main.model.bean.MaterialUserPageInfoBean;
import cn.galvivo.modules.main.model.bean.MedalDetailInfoRes;
import cn.galvivo.modules.main.model.bean.Medals;
import cn.galvivo.modules.main.model.bean.MessageCount;
import cn.galvivo.modules.main.model.bean.MessageList;
import cn.galvivo.modules.main.model.bean.MineNoticeResponse;
import cn.galvivo.modules.main.model.bean.MineRedPointBean;
import cn.galvivo.modules.main.model.bean.ModifyPassWordInfo;
import cn.galvivo.modules.main.model.bean.MusicLabelInfo;
import cn.galvivo.modules.main.model.bean.MyUploadVideo;
import cn.galvivo.modules.main.model.bean.NewUserTaskBody;
import cn.galvivo.modules.main.model.bean.OldPhotoAlbumPublishBean;
import cn.galvivo.modules.main.model.bean.OldPhotoMakeRequestBody;
import cn.galvivo.modules.main.model.bean.OldPhotoMakeResponseBean;
import cn.galvivo.modules.main.model.bean.OldPhotoQuickCheckBean;
import cn.galvivo.modules.main.model.bean.OrderInfoBody;
import cn.galvivo.modules.main.model.bean.PostCreateBean;
import cn.galvivo.modules.main.model.bean.PostDeleteWorkEntity;
import cn.galvivo.modules.main.model.bean.PostList;
import cn.galvivo.modules.main.model.bean.PushList;
import cn.galvivo.modules.main.model.bean.PushMessage;
import cn.galvivo.modules.main.model.bean.PushSet;
import cn.galvivo.modules.main.model.bean.RecommendFollowBody;
import cn.galvivo.modules.main.model.bean.RecommendUser;
import cn.galvivo.modules.main.model.bean.RecommendUserBody;
import cn.galvivo.modules.main.model.bean.ReportReasonBean;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.SubmitReportInfo;
import cn.galvivo.modules.main.model.bean.TagRecommendBean;
import cn.galvivo.modules.main.model.bean.TaskIdBody;
import cn.galvivo.modules.main.model.bean.UnbindBankCardResponse;
import cn.galvivo.modules.main.model.bean.UploadFileCloudBean;
import cn.galvivo.modules.main.model.bean.UserDynamics;
import cn.galvivo.modules.main.model.bean.UserEdit;
import cn.galvivo.modules.main.model.bean.UserFollowers;
import cn.galvivo.modules.main.model.bean.UserInfo;
import cn.galvivo.modules.main.model.bean.UserRecommendCourseBean;
import cn.galvivo.modules.main.model.bean.UserTagsBody;
import cn.galvivo.modules.main.model.bean.UserTagsEditInfo;
import cn.galvivo.modules.main.model.bean.VideoActionInfo;
import cn.galvivo.modules.main.model.bean.VideoDetailAdListEntity;
import cn.galvivo.modules.main.model.bean.VideoGift;
import cn.galvivo.modules.main.model.bean.VideoHistoryPlayBean;
import cn.galvivo.modules.main.model.bean.VideoHistoryPlaySendIm;
import cn.galvivo.modules.main.model.bean.VideoHotCateGory;
import cn.galvivo.modules.main.model.bean.VideoHotTag;
import cn.galvivo.modules.main.model.bean.VipCenterInfo;
import cn.galvivo.modules.main.model.bean.VipCloudBackInfo;
import cn.galvivo.modules.main.model.bean.Wallet;
import cn.galvivo.modules.main.model.bean.WealthLevelInfoList;
import cn.galvivo.modules.main.model.bean.WealthListHiddenPushSet;
import cn.galvivo.modules.main.model.bean.WithDrawTipInfoBody;
import cn.galvivo.modules.main.model.bean.WorkDraftCountInfo;
import cn.galvivo.modules.main.model.bean.event.MergeUserData;
import cn.galvivo.modules.main.model.bean.event.TaskCentreSignInfoBean;
import cn.galvivo.modules.main.mvp.contract.MyFavoriteCreateBean;
import cn.galvivo.modules.main.presenter.PayJudgeResponse;
import cn.galvivo.modules.main.ui.activity.AddBankLocationActivity;
import cn.galvivo.modules.main.ui.activity.AuthenticationIDCardActivity;
import cn.galvivo.modules.main.ui.activity.VerifyBankSMSActivity;
import cn.galvivo.modules.main.ui.activity.WithdrawBonusActivity;
import cn.galvivo.modules.main.ui.dialog.VideoSendGiftDialog;
import cn.galvivo.modules.main.ui.fragment.SubDigestFragment;
import cn.galvivo.modules.material.bean.AlbumDeleteBean;
import cn.galvivo.modules.material.bean.CreatAlbumBody;
import cn.galvivo.modules.material.bean.CreatAlbumResponseBean;
import cn.galvivo.modules.material.bean.DeleteFeedBean;
import cn.galvivo.modules.material.bean.GroupDynamicSpaceBean;
import cn.galvivo.modules.material.bean.GroupPhotoAlbumBean;
import cn.galvivo.modules.material.bean.MRSpaceMaterialListBean;
import cn.galvivo.modules.material.bean.MRUploadFileBean;
import cn.galvivo.modules.material.bean.MaterialAttentionBean;
import cn.galvivo.modules.material.bean.MaterialDeleteBean;
import cn.galvivo.modules.material.bean.PhotoAlbumDetialBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoDetectionReqBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoDetectionResBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoInfoBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoRadonTransformResBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoRepairResBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskCreateReqBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskCreateResBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskDetailResBean;
import cn.galvivo.modules.oldphoto.model.bean.PhotoTaskIdBean;
import cn.galvivo.modules.short_film.bean.AddItemsInfo;
import cn.galvivo.modules.short_film.bean.CloudVideoParam;
import cn.galvivo.modules.short_film.bean.CustomDetailEditInfo;
import cn.galvivo.modules.short_film.bean.CustomListDetailInfo;
import cn.galvivo.modules.short_film.bean.CustomListInfo;
import cn.galvivo.modules.short_film.bean.CustomListMineInfo;
import cn.galvivo.modules.short_film.bean.CustomTaskInfo;
import cn.galvivo.modules.short_film.bean.NewTemplateInfo;
import cn.galvivo.modules.short_film.bean.OldTemplateInfo;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateCategoryEntity;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.TextColorBean;
import cn.galvivo.modules.short_film.bean.TextFontBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudPhotoCreateRequest;
import cn.galvivo.modules.short_film.bean.cloud.PhotoAskBean;
import cn.galvivo.modules.short_film.bean.cloud.VideoAskBean;
import cn.galvivo.modules.short_film.bean.synergism.MaterialAutoCompleteBean;
import cn.galvivo.modules.short_film.bean.synergism.MaterialItemDetailInfo;
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;
import cn.galvivo.modules.song_room.model.bean.KtvCreateRoomBean;
import cn.galvivo.modules.song_room.model.bean.User;
import cn.galvivo.modules.split_body.bean.SplitAskBean;
import cn.galvivo.modules.split_body.bean.SplitBodyAskBean;
import cn.galvivo.modules.split_body.bean.SplitBodyBgListResponse;
import cn.galvivo.modules.split_body.bean.SplitBodyBgListV3Response;
import cn.galvivo.modules.split_body.bean.SplitBodySourceUploadRequest;
import cn.galvivo.modules.split_body.bean.SplitBodyStickerListResponse;
import cn.galvivo.modules.split_body.bean.SplitBodyTemplateCategoryEntity;
import cn.galvivo.modules.split_body.bean.SplitBodyUploadImgResponse;
import cn.galvivo.modules.split_body.bean.SplitBodyVipUseCheckBean;
import cn.galvivo.modules.split_body.bean.UploadImageBean;
import cn.galvivo.modules.story.model.bean.Story;
import cn.galvivo.modules.story.model.bean.StoryConf;
import cn.galvivo.modules.story.model.bean.StoryExplore;
import cn.galvivo.modules.story.model.bean.StoryRecommend;
import cn.galvivo.modules.story.model.bean.StorySaveConfig;
import cn.galvivo.modules.story.model.bean.StorySourceUploadRequest;
import cn.galvivo.modules.story.model.bean.StoryTopices;
import cn.galvivo.modules.story.ui.activity.CategoryActivity;
import cn.galvivo.modules.synergism.model.bean.FindSynergismProject;
import cn.galvivo.modules.synergism.model.bean.MySynergismProject;
import cn.galvivo.modules.synergism.model.bean.ProjectMaterialListBean;
import cn.galvivo.modules.synergism.model.bean.SynergismInditeBean;
import cn.galvivo.modules.task.model.bean.DailyTaskResponse;
import cn.galvivo.modules.task.model.bean.NewUserTaskResponse;
import cn.galvivo.modules.task.model.bean.SignFixResponse;
import cn.galvivo.modules.task.model.bean.SignResponse;
import cn.galvivo.modules.task.ui.activity.TaskActivity;
import cn.galvivo.modules.topic.bean.CommentActionListEntity;
import cn.galvivo.modules.topic.bean.CommentShareActionRequest;
import cn.galvivo.modules.topic.bean.FoldReplyRes;
import cn.galvivo.modules.topic.bean.PKTopicListEntity;
import cn.galvivo.modules.topic.bean.PKTopicTitleEntity;
import cn.galvivo.modules.topic.bean.PublishListBean;
import cn.galvivo.modules.topic.bean.TopicBaseBean;
import cn.galvivo.modules.topic.bean.TopicContentBean;
import cn.galvivo.modules.topic.bean.TopicListBean;
import cn.galvivo.modules.topic.bean.TopicPublishInfoBean;
import cn.galvivo.modules.topic.bean.TopicReplies;
import cn.galvivo.modules.topic.bean.VideoPlayFolderReplayBean;
import cn.galvivo.modules.topic.bean.VideoPlayReplyResponse;
import cn.galvivo.modules.vip_center.NewVipCenterData;
import cn.galvivo.modules.workroom.bean.WorkRoomCourseListBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.BaseRouteBean;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.network.bean.RealtimeSettingsBean;
import cn.galvivo.network.bean.RealtimeSettingsBody;
import cn.galvivo.ormlite.bean.VideoCloudAskResponse;
import cn.galvivo.ormlite.bean.VideoCouldAskRequest;
import cn.galvivo.ormlite.bean.VideoSrcUploadRequest;
import cn.galvivo.ormlite.model.PublishVideoBody;
import cn.galvivo.ormlite.model.PublishVideoResponse;
import cn.galvivo.ormlite.model.PublishVideoShareBody;
import cn.galvivo.ormlite.model.PublishVideoShareResponse;
import cn.galvivo.ormlite.model.WXOpenTags;
import cn.galvivo.ui.activity.AuthenticationInputActivity;
import cn.galvivo.ui.activity.RecommendUserActivity;
import cn.galvivo.ui.activity.UserTagListActivity;
import cn.galvivo.ui.activity.bean.CommonShareActionRequest;
import cn.galvivo.ui.activity.bean.CommonShareActionResponse;
import cn.galvivo.ui.activity.bean.CommonShareResponse;
import cn.galvivo.ui.activity.bean.HonorPieceInfo;
import cn.galvivo.ui.activity.bean.SingleRecommendBean;
import cn.galvivo.ui.activity.bean.SingleRecommendInfo;
import cn.galvivo.ui.activity.bean.TeenagerResponse;
import cn.galvivo.ui.activity.bean.TeenagerSetBody;
import cn.galvivo.ui.activity.bean.TeenagerVerifyBody;
import cn.galvivo.ui.activity.bean.VisitRecordInfo;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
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

/**
 * Holds only abstract request methods, so Retrofit can implement it directly.
 */
public interface ApiService {


   /**
    * Posts the same LiveDiamondOpenRequest body as openDiamondPackage, to the detail path, and
    * decodes LiveDiamondDetailResponse.
    */
   @POST("/live/{room_id}/benefit_packages/detail")
   Call<BaseResponse<LiveDiamondDetailResponse>> getDiamondPackageDetail(@Path("room_id") String roomId, @Body LiveDiamondOpenRequest request);

   /**
    * Same request as getShowFollowDialog in the other ApiService.
    */
   @GET("/live/{room_id}/show_follow_dialog")
   Observable<BaseResponse<ShowFollowDialogResp>> showFollowDialog(@Path("room_id") String roomId);

   /**
    * news_id is an int path value, e.g. 9 gives /v1/group/9/announce_new/is_exist.
    */
   @GET("/v1/group/{news_id}/announce_new/is_exist")
   Call<BaseResponse<AnnounceExistBean>> checkAnnounceExist(@Path("news_id") int newsId);


   /**
    * Same path as getLiveIncomeRankPage in the other ApiService, with the same LiveIncomeBean
    * data.
    */
   @GET("/live/{room_id}/new_followers")
   Single<BaseResponse<LiveIncomeBean>> getNewFollowers(@Path("room_id") int roomId, @Query("start") int start, @Query("length") int length);

   /**
    * EditIconBody in, EditIconBean out.
    */
   @POST("/user/edit_icon")
   Observable<BaseResponse<EditIconBean>> editIcon(@Body EditIconBody body);

   /**
    * Same request as getSmashEggConfig in the other ApiService.
    */
   @GET("/live/bomb_zadan/get/config")
   Single<BaseResponse<SmashEggConfigBean>> getSmashEggConfig(@Query("anchor_id") int anchorId);

   /**
    * TeenagerVerifyBody in, TeenagerResponse out; setTeenagerSetting posts a TeenagerSetBody to
    * the sibling set path.
    */
   @POST("/v1/teenager/setting/verify")
   Single<BaseResponse<TeenagerResponse>> verifyTeenagerSetting(@Body TeenagerVerifyBody body);


   /**
    * Same request as prepareUpload in the other ApiService; the body type is also the data type.
    */
   @POST("/v1/cloud/upload/prepare")
   Call<BaseResponse<CloudPrepareAskOrResp>> prepareCloudUpload(@Body CloudPrepareAskOrResp body);

   /**
    * Decoded straight into the nested MRUploadFileResultBean; reportGroupSpaceUploadSuccess posts
    * the same body type and decodes the same type.
    */
   @POST("/group/space/prepare")
   Call<MRUploadFileBean.MRUploadFileResultBean> prepareGroupSpaceUpload(@Body MRUploadFileBean body);

   /**
    * Same request as getRedBagDetail in the other ApiService.
    */
   @POST("/live/{room_id}/redpack/detail")
   Observable<BaseResponse<LiveRedBagDetailBody>> getLiveRedBagDetail(@Path("room_id") String roomId, @Body LiveRedBagDetailRequest request);

   /**
    * Decoded straight into CashInfo.
    */
   @GET("/v1/user/cashinfo")
   Call<CashInfo> getCashInfo();



   /**
    * The fixed t=11 pair stays after the path values, e.g. (3, "a") gives
    * /v1/live/gift/list/3/a?t=11.
    */
   @GET("/v1/live/gift/list/{room_id}/{gift_tag}?t=11")
   Single<BaseResponse<GiftWallGiftListBean>> getGiftWallGiftList(@Path("room_id") int roomId, @Path("gift_tag") String giftTag);

   /**
    * No parameters.
    */
   @GET("/live/lottery/dynamic/config")
   Single<BaseResponse<LiveLotteryDynamicConfigBean>> getLotteryDynamicConfig();

   /**
    * No parameters; the reply is decoded as MusicRecommendTextResp.
    */
   @GET("/material_v2/recommend_text/list")
   Call<BaseResponse<MusicRecommendTextResp>> getMaterialRecommendTextList();


   /**
    * touch posts the same RedBagRequest as open and password_bag, each to its own path, and all
    * three decode RedBagResponse.
    */
   @POST("/v1/group/{group_id}/redpack/touch")
   Call<BaseResponse<RedBagResponse>> touchGroupRedBag(@Path("group_id") String groupId, @Body RedBagRequest request);


   /**
    * Same request as sendGift(int, String, String, int) in the other ApiService; group_config_id
    * is always sent.
    */
   @GET("/v2/live/gift/send/{room_id}/{gift_id}")
   Single<BaseResponse<SendGiftRes>> sendLiveGift(
         @Path("room_id") int roomId,
         @Path("gift_id") String giftId,
         @Query("send_entry") String sendEntry,
         @Query("group_config_id") int groupConfigId);

   /**
    * start and length are Strings.
    */
   @GET("/live/auth_anchor/task_detail")
   Observable<BaseResponse<LiveCertificationAnchorTaskDetail>> getAnchorTaskDetail(@Query("start") String start, @Query("length") String length);

   /**
    * No parameters; PushList is the data.
    */
   @GET("/v2/user/wealth_setting")
   Call<BaseResponse<PushList>> getWealthSetting();

   /**
    * Same request as sendHostOneDiamond in the other ApiService.
    */
   @GET("/live/{room_id}/redpack/send")
   Observable<BaseResponse<LiveRedPackageSendHostOneDiamond>> sendHostRedPackage(@Path("room_id") String roomId);

   /**
    * Same request as openRedBag in the other ApiService.
    */
   @POST("/live/{room_id}/redpack/open")
   Observable<BaseResponse<LiveOpenRedBagResponse>> openLiveRedBag(@Path("room_id") String roomId, @Body LiveOpenRedBagRequest request);


   /**
    * No parameters.
    */
   @GET("/user/device_auth_account_list")
   Observable<BaseResponse<LoginDeviceManageBean>> getDeviceAuthAccounts();

   /**
    * Same request as checkAudienceMaiAuth in the other ApiService.
    */
   @GET("/live/mc/check/v2")
   Observable<BaseResponse<CheckAudienceMaiAuthResponse>> checkAudienceMicAuth();


   /**
    * Three ints, always sent: (1, 2, 3) gives ?topic_id=1&id=2&template_id=3.
    */
   @GET("/newalbum/matting_template/table")
   Observable<BaseResponse<SplitBackgroundListResponse>> getRxMattingTableData(
         @Query("topic_id") int topicId,
         @Query("id") int id,
         @Query("template_id") int templateId);

   /**
    * Decoded straight into GiftInfos.
    */
   @GET("/v2/live/gift/files_list/{room_id}")
   Observable<GiftInfos> getGiftFilesList(@Path("room_id") String roomId, @Query("place") String place);

   /**
    * user_id is optional.
    */
   @GET("/live/anchor/backpack")
   Observable<BaseResponse<LiveHostBackPagBean>> getAnchorBackpack(@Query("user_id") String userId);

   /**
    * Same request as getCreateThemes in the other ApiService.
    */
   @GET("/v1/creation/themes")
   Observable<BaseResponse<CreateThemesBean>> getCreationThemes(@Query("page") int page, @Query("length") int length);

   /**
    * JoinCooperateRequstBody body.
    */
   @POST("/workroom/material/synergy_project/join_project")
   Single<BaseResponse<EmptyResponse>> joinCooperateProject(@Body JoinCooperateRequstBody body);

   /**
    * LiveDiamondOpenRequest body.
    */
   @POST("/live/{room_id}/benefit_packages/open")
   Call<BaseResponse<LiveDiamondOpenResponse>> openDiamondPackage(@Path("room_id") String roomId, @Body LiveDiamondOpenRequest request);

   /**
    * No parameters.
    */
   @GET("/v1/user/withdraw/tip")
   Call<BaseResponse<WithDrawTipInfoBody>> getWithdrawTip();




   /**
    * Same request as setLiveBeautyConfig in the other ApiService.
    */
   @POST("/live/beauty/config_set")
   Observable<BaseResponse<String>> setBeautyConfig(@Body LiveBeautyConfigSetRequest request);

   /**
    * Same request as openBox and sendLiveBox in the other ApiService.
    */
   @GET("/v2/live/box/send/{room_id}")
   Call<BaseResponse<BoxResponseBody>> sendLiveBoxByCoins(
         @Path("room_id") String roomId,
         @Query("box_id") String boxId,
         @Query("send_entry") String sendEntry,
         @Query("group_config_id") int groupConfigId);

   /**
    * Three caller-supplied path segments, e.g. ("a", 5, "b") posts to /a/5/b.
    */
   @POST("/{type}/{id}/{operation}")
   Observable<BaseResponse<PublishVideoShareResponse>> publishVideoShare(@Path("type") String type, @Path("id") int id,
         @Path("operation") String operation, @Body PublishVideoShareBody body);

   /**
    * task_id is an int here.
    */
   @GET("/photo/quick_render/video_check")
   Call<BaseResponse<OldPhotoQuickCheckBean>> checkQuickRenderVideo(@Query("task_id") int taskId);

   /**
    * tags and birthday are optional.
    */
   @GET("/v1/user/{user_id}/detail")
   Call<BaseResponse<UserInfo>> getUserInfo(@Path("user_id") String userId, @Query("tags") String tags, @Query("birthday") String birthday);

   /**
    * group_id and friend_id are query values and the user the path; getFriends reaches the same
    * path with seq and length instead of friend_id.
    */
   @GET("/user/{user_id}/friends")
   Observable<BaseResponse<List<GroupInviteFriendBean>>> getFriendsForGroup(@Path("user_id") String userId, @Query("group_id") String groupId,
         @Query("friend_id") String friendId);

   /**
    * project_id is a String.
    */
   @GET("/workroom/material/synergy_project/material_list")
   Single<BaseResponse<ProjectMaterialListBean>> getProjectMaterialList(@Query("project_id") String projectId, @Query("start") int start,
         @Query("length") int length);

   /**
    * Uses /v1/group/last_week_active/show, unlike /v1/group/rank/last_week_active in
    * getLastWeekActiveGroups.
    */
   @GET("/v1/group/last_week_active/show")
   Single<BaseResponse<ExcellentGroupBean>> getLastWeekActiveExcellenceGroupsRx();

   /**
    * No leading slash, so the path resolves under the base URL's path; the reply type is nested in
    * NewVideoShareActivity.
    */
   @POST("v1/newalbum/cloud/ask")
   Call<BaseResponse<NewVideoShareActivity.CloudAskResponse>> askCloud(@Body CloudAskRequest body);

   /**
    * OldTemplateInfo body.
    */
   @POST("/video/template/convert")
   Call<BaseResponse<NewTemplateInfo>> convertTemplate(@Body OldTemplateInfo info);

   /**
    * Two ints, always sent.
    */
   @GET("/story/explore")
   Call<BaseResponse<StoryExplore>> getStoryExplore(@Query("start") int start, @Query("length") int length);

   /**
    * Same request as getCanteen in the other ApiService.
    */
   @GET("/live/commissary/shop/good/list")
   Single<BaseResponse<LiveCanteenBean>> getCanteenGoods();

   /**
    * Decoded straight into Wallet.
    */
   @GET("/v1/user/balance")
   Call<Wallet> getBalance();

   /**
    * Same path as getCloudInfoSync, as an Observable decoding CloudUserDisplayEntity.
    */
   @GET("/v1/cloud/info")
   Observable<BaseResponse<CloudUserDisplayEntity>> getRxCloudUserInfo();

   /**
    * No parameters.
    */
   @GET("/story/create/baseconf")
   Call<BaseResponse<StoryConf>> getStoryBaseConf();


   /**
    * No parameters.
    */
   @GET("/live/hat/lottery/top/logs")
   Single<BaseResponse<LiveHatLotteryTopLogsBean>> getHatLotteryTopLogs();

   /**
    * live_type is always sent.
    */
   @GET("/live/pk/players")
   Observable<BaseResponse<LivePkPlayers>> getPkPlayers(@Query("live_type") int liveType);

   /**
    * kind and source are optional.
    */
   @GET("/workroom/material/upload_list")
   Single<BaseResponse<MaterialUploadListBean>> getMaterialUploadList(@Query("kind") String kind, @Query("source") String source, @Query("start") int start,
         @Query("length") int length);

   /**
    * No leading slash, as in getAnchorTaskStatus.
    */
   @GET("live/anchor_task/week")
   Single<BaseResponse<LiveAnchorTaskBean>> getAnchorWeekTasks();


   /**
    * Same request as getAnchorLevelHistory in the other ApiService.
    */
   @GET("/rich/user/level/{user_id}")
   Single<BaseResponse<LiveAnchorLevelBean>> getUserRichLevel(@Path("user_id") int userId);

   /**
    * WXOpenTags body.
    */
   @POST("/cv_common/weixin/open_tags_report")
   Call<BaseResponse<EmptyResponse>> reportWeixinOpenTags(@Body WXOpenTags tags);

   /**
    * Same request as rechargeGuardGood in the other ApiService.
    */
   @GET("/guardian/{room_id}/goods/buy/{good_id}")
   Observable<BaseResponse<ResponseErrorMsg>> buyGuardianGoods(@Path("room_id") String roomId, @Path("good_id") String goodId);

   /**
    * roomId fills the path.
    */
   @GET("/guardian/{room_id}/list")
   Observable<BaseResponse<GetGuardListResponse>> getGuardList(@Path("room_id") String roomId);

   /**
    * Decoded straight into CheckMessageInfo; checkUserSendMessage reads the same type from a user
    * path.
    */
   @GET("/group/{group_id}/check_send_message")
   Call<CheckMessageInfo> checkGroupSendMessage(@Path("group_id") String groupId);

   /**
    * LiveSendTextV630 body.
    */
   @POST("/live/{room_id}/send_text")
   Observable<BaseResponse<LiveSendTextBean>> sendLiveText(@Path("room_id") int roomId, @Body LiveSendTextV630 body);

   /**
    * SilenceMembersAndTimeInfo body.
    */
   @POST("/v1/group/class/{group_id}/timed_shutup")
   Single<BaseResponse<EmptyResponse>> setTimedShutup(@Path("group_id") String groupId, @Body SilenceMembersAndTimeInfo bean);

   /**
    * preCreateLiveRedBag further down sends the same request as a Call decoding LiveRedBagPreBody;
    * this Observable decodes LiveRedBagPreBodyResponse.
    */
   @GET("/live/{room_id}/redpack/pre_create")
   Observable<BaseResponse<LiveRedBagPreBodyResponse>> preCreateLiveRedBagRx(@Path("room_id") String roomId);

   /**
    * No parameters.
    */
   @GET("/live/discount_gift/get_draw_config")
   Observable<BaseResponse<LiveGiftDrawConfigBean>> getDiscountGiftDrawConfig();

   /**
    * page is always sent.
    */
   @GET("/v9/station/recommend")
   Observable<BaseResponse<MainHot3Bean>> getStationRecommend(@Query("type") String type, @Query("page") int page);



   /**
    * userId fills the path.
    */
   @GET("/v1/cloud/material/{user_id}/material_space_info")
   Single<BaseResponse<MaterialSpaceBean>> getMaterialSpaceInfo(@Path("user_id") String userId);

   /**
    * project_id is an int.
    */
   @GET("/workroom/material/synergy_project/project_info_whit_materials")
   Single<BaseResponse<CooperateDetailInfo>> getCooperateDetail(@Query("project_id") int projectId);

   /**
    * No parameters.
    */
   @GET("/user/pendant_page")
   Observable<BaseResponse<ResponsePendantList>> getPendantPage();


   /**
    * Same request as getAnchorLevel(int) in the other ApiService.
    */
   @GET("/live/anchor/room/level/{room_id}")
   Single<BaseResponse<LiveAnchorLevelBean>> getAnchorRoomLevel(@Path("room_id") int roomId);

   /**
    * Decoded straight into WorkDraftCountInfo.
    */
   @GET("/v2/user/workdraft/count")
   Call<WorkDraftCountInfo> getWorkDraftCount();

   /**
    * WealthListHiddenPushSet body.
    */
   @POST("/v2/user/push_wealth_setting")
   Call<BaseResponse<EmptyResponse>> pushWealthSetting(@Body WealthListHiddenPushSet setting);


   /**
    * No parameters.
    */
   @GET("/live/pk/precondition")
   Single<BaseResponse<PKPreconditionBean>> getPkPrecondition();

   /**
    * Same path as sendLiveGift, but with user_id and count as query values; count is an int and
    * always sent.
    */
   @GET("/v2/live/gift/send/{room_id}/{gift_id}")
   Call<BaseResponse<SendGiftRes>> sendLiveGiftToUser(@Path("room_id") String roomId, @Path("gift_id") String giftId, @Query("user_id") String userId,
         @Query("count") int count);

   /**
    * id fills the path.
    */
   @GET("/cv_video/creation_honor_log/video/{id}/honor_info")
   Call<BaseResponse<HonorDialogBean>> getVideoHonorInfo(@Path("id") String id);

   /**
    * The same TaskIdBody as the other quick render posts.
    */
   @POST("/photo/quick_render/retry_render")
   Call<BaseResponse<EmptyResponse>> retryQuickRender(@Body TaskIdBody body);

   /**
    * No parameters.
    */
   @GET("/material_v3/parent_cats")
   Call<BaseResponse<MaterialParentCatBean>> getMaterialParentCats();

   /**
    * No parameters.
    */
   @GET("/live/fans/anchor/info")
   Observable<BaseResponse<LiveV650FansHost>> getFansAnchorInfo();


   /**
    * start and length are Strings.
    */
   @GET("/live/pk/contribution/{room_id}/{pk_id}")
   Observable<BaseResponse<LivePkContributionList>> getPkContributionList(@Path("room_id") String roomId, @Path("pk_id") String pkId,
         @Query("start") String start, @Query("length") String length);

   /**
    * The body is typed Object, so it is serialized as whatever the caller passes.
    */
   @POST("/cv_common/csj/reward_config")
   Single<BaseResponse<ADCodeBean>> getRewardConfig(@Body Object body);

   /**
    * Room and PK ids in the path.
    */
   @GET("/live/pk/{room_id}/check/{pk_id}")
   Observable<BaseResponse<LivePkInfoV2>> checkPk(@Path("room_id") String roomId, @Path("pk_id") String pkId);

   /**
    * The room id is in the path of /live/{room_id}/drawer/info, while getLiveDrawerInfo sends it
    * as a query to /v1/live/drawer_info.
    */
   @GET("/live/{room_id}/drawer/info")
   Call<LiveDrawerInfoResponse> getDrawerInfo(@Path("room_id") int roomId);


   /**
    * Decoded straight into GiftInfos; place is optional.
    */
   @GET("/v1/live/gift/list/{room_id}")
   Call<GiftInfos> getLiveGiftList(@Path("room_id") String roomId, @Query("place") String place);


   /**
    * Same body and reply types as prepareGroupSpaceUpload.
    */
   @POST("/group/space/upload_success")
   Call<MRUploadFileBean.MRUploadFileResultBean> reportGroupSpaceUploadSuccess(@Body MRUploadFileBean body);

   /**
    * CommonHonorInfo body.
    */
   @POST("/cv_flow_card/user_honor_info/chatroom/first_click")
   Single<BaseResponse<EmptyResponse>> reportClickHonor(@Body CommonHonorInfo honor);

   /**
    * The map must hold no null key or value.
    */
   @GET("/guardian/list_v2")
   Observable<BaseResponse<LiveGuardianListV600>> getGuardianList(@QueryMap Map<String, String> map);

   /**
    * A v3 path with a HashMap query, decoding VipCenterInfo; the other ApiService reads the v4
    * path.
    */
   @GET("/v3/user/vip_center")
   Call<BaseResponse<VipCenterInfo>> getVipCenter(@QueryMap HashMap<String, String> map);

   /**
    * Three ints, always sent.
    */
   @GET("/live/commissary/exchange/coins")
   Single<BaseResponse<LiveCanteenResult>> exchangeCanteenCoins(@Query("gift_id") int giftId, @Query("count") int count, @Query("user_id") int userId);

   /**
    * No parameters.
    */
   @GET("/v1/group/class/mute_info")
   Single<BaseResponse<SilenceTimeBean>> getGroupMuteInfo();

   /**
    * The data type is VideoGift.VideoGiftFlows here and PlayHeaderView.VideoGiftFlows in the other
    * declaration of this path.
    */
   @GET("/v1/video/{video_id}/gift/flow")
   Call<BaseResponse<VideoGift.VideoGiftFlows>> getGiftFlow(@Path("video_id") int videoId);

   /**
    * No parameters.
    */
   @GET("/common/home_tabs")
   Single<BaseResponse<HomeTabsInfo>> getHomeTabs();

   /**
    * No leading slash, so the path resolves under the base URL's path.
    */
   @POST("v1/newalbum/cloud/source/upload")
   Call<BaseResponse<SourceUploadRequest.SourceUploadResponse>> uploadSource(@Body SourceUploadRequest body);


   /**
    * No parameters.
    */
   @GET("/v2/user/mine_notice")
   Observable<BaseResponse<MineNoticeResponse>> getMineNotice();

   /**
    * FeedbackBody body.
    */
   @POST("/proposal/submit")
   Single<BaseResponse<EmptyResponse>> submitProposal(@Body FeedbackBody body);

   /**
    * RedpackCloseBean body.
    */
   @POST("/group/redpack_notice/close")
   Single<BaseResponse<EmptyResponse>> closeRedpackNotice(@Body RedpackCloseBean bean);



   /**
    * Same request as getCreateRank in the other ApiService.
    */
   @GET("/workroom/material/producer_list")
   Observable<BaseResponse<CreateRankBean>> getProducerList(@Query("video_id") String videoId, @Query("start") int start, @Query("length") int length);


   /**
    * Same request as getStorageTradeBackInfo in the other ApiService.
    */
   @GET("/v1/cloud/trade/{out_trade_no}/ticket")
   Call<BaseResponse<StorageTradeBackInfo>> getCloudBackUrl(@Path("out_trade_no") String outTradeNo, @Query("way") String way);

   /**
    * keywords and kind are optional.
    */
   @GET("/v1/group/{group_id}/search_members")
   Call<GroupMemeberList> searchGroupMembers(@Path("group_id") String groupId, @Query("keywords") String keywords, @Query("start") int start,
         @Query("length") int length, @Query("kind") String kind);



   /**
    * RewardBean body; the data is typed Object.
    */
   @POST("/cv_common/csj/reward_track")
   Single<BaseResponse<Object>> trackReward(@Body RewardBean bean);

   /**
    * The do_draw path, alongside get_draw_config and get_draw_result.
    */
   @GET("/live/discount_gift/do_draw")
   Observable<BaseResponse<LiveDiscountGiftDrawBean>> drawDiscountGift();

   /**
    * Decoded straight into InterestGroup.
    */
   @GET("/v1/group/interest")
   Call<InterestGroup> getInterestGroups(@Query("start") int start, @Query("length") int length);

   /**
    * anchor_id is optional.
    */
   @GET("/live/fans/audience/info")
   Observable<BaseResponse<LiveV650FansViewerData>> getFansAudienceInfo(@Query("anchor_id") String anchorId);


   /**
    * dealUserInviteV2 also sends invite_id, to the v2 path.
    */
   @GET("/v1/group/invite_deal/{group_id}")
   Call<BaseResponse<GroupNotifyDealResponse>> dealUserInvite(
         @Path("group_id") String group_id,
         @Query("kind") String kind);

   /**
    * task_id is an int.
    */
   @GET("/photo/quick_render/popup_verify")
   Call<BaseResponse<AlbumPopupVerifyBean>> verifyQuickRenderPopup(@Query("task_id") int taskId);

   /**
    * Two ints, always sent.
    */
   @GET("/workroom/material/synergy_project/my_project")
   Call<BaseResponse<MySynergismProject>> getMySynergismProjects(@Query("start") int start, @Query("length") int length);

   /**
    * FeedbackCreateRequest body.
    */
   @POST("/v1/feedback/create")
   Call<BaseResponse<BaseRouteBean>> createFeedback(@Body FeedbackCreateRequest request);


   /**
    * Uses /v1/group/{user_id}/visible_groups, while getVisibleGroups uses
    * /v1/user/{user_id}/visible_groups.
    */
   @GET("/v1/group/{user_id}/visible_groups")
   Single<BaseResponse<GroupsBean>> getGroupsMasked(
         @Path("user_id") String userId,
         @Query("start") int start,
         @Query("length") int length);

   /**
    * Decoded straight into UserFollowers; seq is optional and length always sent.
    */
   @GET("/v3/user/{user_id}/followings")
   Call<UserFollowers> getFollowings(@Path("user_id") String userId, @Query("seq") String seq, @Query("length") int length);

   /**
    * The v3 path adds invite_id to the kind that dealGroupApply sends.
    */
   @GET("/v3/group/apply_deal/{group_id}/{user_id}")
   Call<BaseResponse<GroupNotifyDealResponse>> dealUserApply(
         @Path("group_id") String group_id,
         @Path("user_id") String user_id,
         @Query("kind") String kind,
         @Query("invite_id") String invite_id);

   /**
    * Two ints, always sent.
    */
   @GET("/v1/group/apply_invite_list")
   Call<BaseResponse<GroupNotifyResponse>> getApplyInviteList(@Query("start") int start, @Query("length") int length);

   /**
    * GroupVisibleBean body.
    */
   @POST("/v1/group/{group_id}/set_visibility")
   Single<BaseResponse<EmptyResponse>> setGroupVisibility(@Path("group_id") String groupId, @Body GroupVisibleBean bean);

   /**
    * ModifyPassWordInfo body.
    */
   @POST("/user/modify_password")
   Call<BaseResponse<EmptyResponse>> modifyPassword(@Body ModifyPassWordInfo info);

   /**
    * force is an int and always sent; verify_code is dropped when null.
    */
   @GET("/user/destroy_v2")
   Observable<BaseResponse<DestroyAccountBean>> destroyAccount(@Query("verify_code") String verifyCode, @Query("force") int force);

   /**
    * roomId fills the path.
    */
   @GET("/live/{room_id}/end_info")
   Observable<BaseResponse<LiveEndInfo>> getLiveEndInfo(@Path("room_id") String roomId);

   /**
    * Same path and query map type as getPkTopicContents further down.
    */
   @GET("/topic/{topic_id}/contents")
   Observable<BaseResponse<PKTopicListEntity>> getTopicContents(@Path("topic_id") int topicId, @QueryMap HashMap<String, String> map);

   /**
    * No parameters.
    */
   @GET("/cv_live_activity/live_user_task/tasks")
   Single<BaseResponse<LiveUserTaskBean>> getLiveUserTasks();

   /**
    * Posts to /user/bind_ID_Card, the path bindIdCardWithResult also uses with other types;
    * bindHostIdCard uses the /v2 path.
    */
   @POST("/user/bind_ID_Card")
   Call<BaseResponse<Map<String, String>>> bindIdCard(@Body AuthenticationInputActivity.AuthIdCardRequest request);

   /**
    * LiveSendAudioV630 body.
    */
   @POST("/live/{room_id}/send_audio")
   Observable<BaseResponse<EmptyResponse>> sendLiveAudio(@Path("room_id") int roomId, @Body LiveSendAudioV630 body);



   /**
    * No parameters.
    */
   @GET("/live/commissary/shop/box/list")
   Single<BaseResponse<LiveCanteenBoxBean>> getCanteenBoxes();



   /**
    * Sends length where getMyFavoriteCreates sends count, to the same path.
    */
   @GET("/creation/collection/list")
   Observable<BaseResponse<MyFavoriteCreateBean>> getCollectionList(@Query("page") int page, @Query("length") int length);

   /**
    * LiveRedBagCreateRequest body.
    */
   @POST("/live/{room_id}/redpack/create")
   Observable<BaseResponse<LiveRedBagCreateBody>> createLiveRedBag(@Path("room_id") String roomId, @Body LiveRedBagCreateRequest request);

   /**
    * PushSet body; the data is a String.
    */
   @POST("/user/push_setting")
   Call<BaseResponse<String>> setPushSetting(@Body PushSet pushSet);

   /**
    * Decoded straight into BlackListInfo.
    */
   @GET("/user/relationship_blacklist")
   Call<BlackListInfo> getBlacklist();

   /**
    * RecommendFollowBody body.
    */
   @POST("/v1/user/recommend_follow/follow")
   Call<BaseResponse<RecommendUser>> followRecommendUsers(@Body RecommendFollowBody body);



   /**
    * The same RedPointBean body type as clearRedPoint, to another path.
    */
   @POST("/chatroom/buttons/notify")
   Single<BaseResponse<EmptyResponse>> notifyChatroomButtons(@Body RedPointBean bean);

   /**
    * show_im_notice is always sent.
    */
   @GET("/live/anchor_options")
   Observable<BaseResponse<LiveAnchorOption>> getAnchorOptions(@Query("show_im_notice") int showImNotice);

   /**
    * Same request as createRedBag in the other ApiService.
    */
   @POST("/live/{room_id}/redpack/create")
   Call<BaseResponse<RedBagCreateBody>> createRedBag(@Path("room_id") String roomId, @Body RedBagCreateRequest request);

   /**
    * Uses gift_and_bag, while getGroupGiftData uses /v1/group_gift/list; both decode
    * GiftAndBagBean.
    */
   @GET("/v1/group_gift/gift_and_bag")
   Single<BaseResponse<GiftAndBagBean>> getGroupGiftAndBag(@Query("group_id") String groupId);

   /**
    * Decoded straight into CheckMessageInfo.
    */
   @GET("/v2/user/{user_id}/check_send_message")
   Call<CheckMessageInfo> checkUserSendMessage(@Path("user_id") String userId);




   /**
    * No parameters.
    */
   @GET("/live/auth_anchor/status")
   Observable<BaseResponse<LiveCertificationAnchorStatus>> getAnchorAuthStatus();

   /**
    * Posts to the same path as bindIdCard, with the nested AuthenticationIDCardActivity types.
    */
   @POST("/user/bind_ID_Card")
   Call<BaseResponse<AuthenticationIDCardActivity.ResAuthenIdCard>> bindIdCardWithResult(@Body AuthenticationIDCardActivity.ReqAuthenIdCard request);

   /**
    * Decoded straight into WithDrawResponse.
    */
   @GET("/v1/user/withdraw")
   Call<WithDrawResponse> withdraw();

   /**
    * The request and reply types are nested in RecommendUserActivity.
    */
   @POST("/v2/user/new_recommend")
   Observable<BaseResponse<RecommendUserActivity.RecommendBean>> getNewRecommendUsers(@Body RecommendUserActivity.RecommendRequestBean request);

   /**
    * The map must hold no null key or value.
    */
   @GET("/v3/user/{user_id}/info")
   Single<BaseResponse<ColorUserInfo>> getColorUserInfo(@Path("user_id") String userId, @QueryMap Map<String, String> map);

   /**
    * Two ints, always sent.
    */
   @GET("/live/recommend_items")
   Observable<BaseResponse<LiveFinishRecommendInfo>> getLiveRecommendItems(@Query("length") int length, @Query("room_id") int roomId);

   /**
    * groupId fills the path.
    */
   @GET("/v1/group/class/{group_id}/message_management_info")
   Single<BaseResponse<ManagerForbiddenBean>> getMessageManagementInfo(@Path("group_id") String groupId);

   /**
    * Same request as rechargeGuard in the other ApiService.
    */
   @GET("/guardian/{host_id}/goods/buy_outside/{good_id}")
   Observable<BaseResponse<ResponseErrorMsg>> buyGuardianGoodsOutside(@Path("host_id") String hostId, @Path("good_id") String goodId);


   /**
    * UploadFileCloudBean body.
    */
   @POST("/v1/cloud/upload/file")
   Call<BaseResponse<EmptyResponse>> uploadFile(@Body UploadFileCloudBean body);


   /**
    * Two ints, always sent.
    */
   @GET("/v3/user/visitor")
   Call<BaseResponse<VisitRecordInfo>> getVisitors(@Query("page") int page, @Query("length") int length);

   /**
    * Two ints, always sent.
    */
   @GET("/live/commissary/pay/good")
   Single<BaseResponse<LiveCanteenResult>> payCanteenGood(@Query("good_id") int goodId, @Query("user_id") int userId);


   /**
    * MineRedPointBean body.
    */
   @POST("/v1/grid_item/click")
   Call<BaseResponse<EmptyResponse>> clickGridItem(@Body MineRedPointBean bean);

   /**
    * HostAuthRequest body; the data is a String.
    */
   @POST("/v2/user/bind_ID_Card")
   Observable<BaseResponse<String>> bindHostIdCard(@Body HostAuthRequest request);

   /**
    * Wraps OnlineStateBean in BaseResponse, while getOnlineWorksStatus decodes the bare type from
    * the same request.
    */
   @POST("/v2/video/delete_status")
   Observable<BaseResponse<OnlineStateBean>> checkOnlineStatus(@Body OnlineWorksStatus workStatus);



   /**
    * GroupAnnounceCreateBean body.
    */
   @POST("/v1/group/{group_id}/announce_create")
   Call<BaseResponse<EmptyResponse>> createGroupAnnounce(@Path("group_id") String groupId, @Body GroupAnnounceCreateBean bean);

   /**
    * PostCreateBean body.
    */
   @POST("/postbar/post/create")
   Call<BaseResponse<EmptyResponse>> publishHelpPost(@Body PostCreateBean request);

   /**
    * KickGroupBody body.
    */
   @POST("/v1/group/kick/{group_id}")
   Call<BaseResponse<EmptyResponse>> kickGroupMembers(@Path("group_id") String groupId, @Body KickGroupBody body);

   /**
    * Decoded straight into PostList; seq and kind are optional.
    */
   @GET("/v2/user/{user_id}/posts")
   Call<PostList> getUserPosts(@Path("user_id") String userId, @Query("seq") String seq, @Query("length") int length, @Query("kind") String kind);

   /**
    * Uses /v1/group_gift/bag/send_gift, while sendGroupBagGift in the other ApiService posts the
    * same body type to /v1/group_gift/send_bag.
    */
   @POST("/v1/group_gift/bag/send_gift")
   Single<BaseResponse<EmptyResponse>> sendGroupBagGift(@Body GroupSendBagGiftBean bean);

   /**
    * room_id is an int; id and atk are optional.
    */
   @GET("/live/guest_identity")
   Call<BaseResponse<VisitorUser>> getGuestIdentity(@Query("room_id") int roomId, @Query("id") String id, @Query("atk") String atk);

   /**
    * ManagerSpeakerInfo body.
    */
   @POST("/v1/group/class/{group_id}/edit_message_management")
   Single<BaseResponse<EmptyResponse>> editMessageManagement(@Path("group_id") String groupId, @Body ManagerSpeakerInfo info);

   /**
    * animation_id, with progress and fake_freq as ints that are always sent.
    */
   @GET("/animation/cloud/video/check_v2")
   Call<BaseResponse<PhotoMoveVideoCheckResponse>> checkPhotoMoveCloudVideo(
         @Query("animation_id") String animationId,
         @Query("progress") int progress,
         @Query("fake_freq") int fakeFreq);

   /**
    * seq and length are Strings.
    */
   @GET("/v1/group/{group_id}/frequent_friends")
   Observable<BaseResponse<List<GroupInviteFriendBean>>> getFrequentFriends(@Path("group_id") String groupId, @Query("seq") String seq,
         @Query("length") String length);

   /**
    * start is boxed and dropped when null.
    */
   @GET("/material_v2/{cat_id}/list")
   Call<MaterialBeanResponse> getMaterialListLive(
         @Path("cat_id") String catId,
         @Query("start") Integer start,
         @Query("length") int length);

   /**
    * The map must hold no null key or value.
    */
   @GET("/live/{room_id}/room_info")
   Single<BaseResponse<RoomInfoBean>> getRoomInfo(@Path("room_id") int roomId, @QueryMap Map<String, String> map);


   /**
    * PromotionReqBean body.
    */
   @POST("/cv_common/promotion_page/expose")
   Single<BaseResponse<EmptyResponse>> reportPromotionExpose(@Body PromotionReqBean bean);



   /**
    * quiz_id and type go as query values.
    */
   @GET("/v1/quiz/info")
   Call<BaseResponse<QuizAnswerResponse>> getQuizInfo(@Query("quiz_id") String quizId, @Query("type") String type);

   /**
    * category_id is optional.
    */
   @GET("/user/home_task_notice")
   Call<BaseResponse<SubDigestFragment.HomeTaskNoticeInfo>> getHomeTaskNotice(@Query("category_id") String categoryId);

   /**
    * An int project and paging, with an optional type.
    */
   @GET("/workroom/material/synergy_project/video_list")
   Single<BaseResponse<CooperateWorksBean>> getCooperateWorks(@Query("project_id") int projectId, @Query("type") String type, @Query("start") int start,
         @Query("length") int length);

   /**
    * live_type is always sent.
    */
   @GET("/live/pk/records/{room_id}")
   Observable<BaseResponse<LivePkRecords>> getPkRecords(@Path("room_id") String roomId, @Query("start") String start, @Query("live_type") int liveType,
         @Query("length") String length);

   /**
    * The v2 tag_list with an id query, while getUserTags reads v3 with no query.
    */
   @GET("/v2/user/tag_list")
   Call<BaseResponse<UserTagListActivity.UserTagList>> getUserTagList(@Query("id") String id);

   /**
    * PublishVideoBody body.
    */
   @POST("/v2/video/create")
   Observable<BaseResponse<PublishVideoResponse>> publishVideo(@Body PublishVideoBody body);

   /**
    * The quiz id in the path and a QuizAnswer body; joinQuiz reads a bare QuizInfo.
    */
   @POST("/v2/quiz/answer/{quiz_id}")
   Call<BaseResponse<QuizAnswerResponse>> answerQuiz(@Path("quiz_id") String quizId, @Body QuizAnswer answer);

   /**
    * userId is a boxed Integer in the path, so null throws.
    */
   @POST("/v1/user/{user_id}/user_lives/edit")
   Call<BaseResponse<EmptyResponse>> editUserLives(@Path("user_id") Integer userId, @Body UserEdit edit);

   /**
    * Two ints, always sent.
    */
   @GET("/live/{room_id}/end_income_rank")
   Single<BaseResponse<LiveIncomeBean>> getEndIncomeRank(@Path("room_id") int roomId, @Query("start") int start, @Query("length") int length);

   /**
    * askCloudDisplayByKind sends kind to the same path.
    */
   @GET("/v1/cloud/user/display/ask")
   Call<BaseResponse<DisplayInfo>> askCloudDisplay();

   /**
    * topicId is an int.
    */
   @GET("/topic/{topic_id}/info")
   Observable<BaseResponse<PKTopicTitleEntity>> getPkTopicTitle(@Path("topic_id") int topicId);


   /**
    * StorySourceUploadRequest body.
    */
   @POST("/v1/story/cloud/source/upload")
   Call<BaseResponse<SourceUploadRequest.SourceUploadResponse>> uploadRxSource(@Body StorySourceUploadRequest body);

   /**
    * taskId fills the path.
    */
   @GET("/photo/{task_id}/info")
   Call<BaseResponse<PhotoInfoBean>> getPhotoInfo(@Path("task_id") String taskId);

   /**
    * parentId fills the path.
    */
   @GET("/material_v3/{parent_id}/sub_cats")
   Call<BaseResponse<MaterialSubCatBean>> getMaterialSubCats(@Path("parent_id") String parentId);

   /**
    * Two ints, always sent.
    */
   @GET("/live/fans/rank")
   Observable<BaseResponse<LiveV650FansRankBean>> getFansRank(@Query("length") int length, @Query("start") int start);


   /**
    * box_id and user_id only, without the send_entry and group_config_id that sendLiveBoxByCoins
    * sends.
    */
   @GET("/v2/live/box/send/{room_id}")
   Call<BaseResponse<BoxResponseBody>> sendLiveBoxToUser(@Path("room_id") String roomId, @Query("box_id") String boxId, @Query("user_id") String userId);

   /**
    * No parameters.
    */
   @GET("/cv_common/recommend/setting/get")
   Single<BaseResponse<SingleRecommendBean>> getRecommendSetting();


   /**
    * video_id is an int.
    */
   @GET("/story/info")
   Call<BaseResponse<Story>> getStoryInfo(@Query("video_id") int videoId);

   /**
    * Same /audio_v2/list path as getMusicList, sending place instead of no_cats and topic_id.
    */
   @GET("/audio_v2/list")
   Call<BaseResponse<MusicNetBeanResponse>> getDialogMusicList(
         @Query("start") Integer seq,
         @Query("length") int length,
         @Query("place") String place);


   /**
    * Two path ids and kind.
    */
   @GET("/v1/group/apply_deal/{group_id}/{user_id}")
   Call<BaseResponse<GroupNotifyDealResponse>> dealGroupApply(
         @Path("group_id") String group_id,
         @Path("user_id") String user_id,
         @Query("kind") String kind);

   /**
    * Same path and parameters as the kind overload of inviteToGroup in the other ApiService.
    */
   @GET("/v1/group/invite/{group_id}/{user_id}")
   Observable<BaseResponse<GroupInviteUserBean>> inviteUserToGroup(@Path("group_id") String groupId, @Path("user_id") String userId,
         @Query("kind") String kind);


   /**
    * ContactsRequest body.
    */
   @POST("/user/contacts/check_register_and_follow")
   Call<BaseResponse<ContactsFriendsResponse>> checkContacts(@Body ContactsRequest request);

   /**
    * Uses /live/{room_id}/tasks/v2, while getJalmeTro sends the room as a query to
    * /v1/live/get_jalme_tro; both decode LiveJalmeTroBean.
    */
   @GET("/live/{room_id}/tasks/v2")
   Call<BaseResponse<LiveJalmeTroBean>> getAudienceTasks(@Path("room_id") int roomId);

   /**
    * A HashMap supplies the query.
    */
   @GET("/topic/{topic_id}/contents")
   Observable<BaseResponse<PKTopicListEntity>> getPkTopicContents(@Path("topic_id") int topicId, @QueryMap HashMap<String, String> map);

   /**
    * No parameters.
    */
   @GET("/ktv/create_room")
   Call<BaseResponse<KtvCreateRoomBean>> createKtvRoom();

   /**
    * Same path and body as deleteFeed.
    */
   @POST("/group/space/delete_feed")
   Call<BaseResponse<EmptyResponse>> deletePhotoAlbumInfo(@Body DeleteFeedBean deleteFeedBean);

   /**
    * No parameters.
    */
   @GET("/v1/user/new_user_tasks")
   Call<BaseResponse<NewUserTaskBody>> getNewUserTasks();

   /**
    * No parameters; getAnchorRoomLevel reads a room path instead.
    */
   @GET("/live/anchor/level")
   Call<BaseResponse<MyLiveLevelBean>> getAnchorLevel();

   /**
    * Decoded straight into QuizInfo.
    */
   @GET("/v1/quiz/join/{quiz_id}")
   Call<QuizInfo> joinQuiz(@Path("quiz_id") String quizId);

   /**
    * Same request as openDiamondBox.
    */
   @GET("/v1/live/gift/receive_box/{room_id}/{box_id}")
   Observable<BaseResponse<DiamondBoxResponse>> receiveDiamondBox(@Path("room_id") int roomId, @Path("box_id") String boxId);

   /**
    * Uses /v1/group/active/show, while getExcellentGroups reads /v1/group/rank/excellent.
    */
   @GET("/v1/group/active/show")
   Single<BaseResponse<ExcellentGroupBean>> getExcellenceGroupsRx();

   /**
    * Uses /v1/group_gift/send_gift, while the other declaration uses /v1/group_gift/send.
    */
   @POST("/v1/group_gift/send_gift")
   Single<BaseResponse<EmptyResponse>> sendGroupNormalGift(@Body GroupSendNormalGiftBean bean);

   /**
    * No parameters.
    */
   @GET("/live/anchor_task/today")
   Single<BaseResponse<LiveAnchorTaskBean>> getAnchorTodayTasks();

   /**
    * goodsId fills the path.
    */
   @GET("/v1/cloud/goods/{goods_id}/price")
   Call<BaseResponse<StorageGoodInfo>> getCloudGoodsPrice(@Path("goods_id") String goodsId);

   /**
    * Same path as getFriendsForGroup, paging with seq and length.
    */
   @GET("/user/{user_id}/friends")
   Observable<BaseResponse<List<GroupInviteFriendBean>>> getFriends(@Path("user_id") String userId, @Query("group_id") String groupId,
         @Query("seq") String seq, @Query("length") String length);


   /**
    * VideoCouldAskRequest body.
    */
   @POST("/v1/story/cloud/ask")
   Call<BaseResponse<VideoCloudAskResponse>> askCloudStoryVideo(@Body VideoCouldAskRequest body);

   /**
    * seq is a boxed Integer and dropped when null.
    */
   @GET("/v2/user/{user_id}/feeds")
   Observable<BaseResponse<UserDetailDynamicEntity>> getRxUserDynamicEntity(@Path("user_id") int userId, @Query("seq") Integer seq,
         @Query("length") int length);

   /**
    * Two ints, always sent.
    */
   @GET("/live/{room_id}/income_logs")
   Single<BaseResponse<LiveIncomeBean>> getIncomeLogs(@Path("room_id") int roomId, @Query("start") int start, @Query("length") int length);

   /**
    * Decoded straight into MaterialBeanResponse, from the material_v2/fav/list path.
    */
   @GET("/material_v2/fav/list")
   Call<MaterialBeanResponse> getMyCollectMaterialListLive(
         @Query("start") Integer start,
         @Query("length") int length);

   /**
    * Two ints, always sent.
    */
   @GET("/live/{room_id}/income_rank")
   Single<BaseResponse<LiveIncomeBean>> getIncomeRank(@Path("room_id") int roomId, @Query("start") int start, @Query("length") int length);

   /**
    * RedBagRequest body.
    */
   @POST("/v1/group/{group_id}/password_bag")
   Call<BaseResponse<RedBagResponse>> openPasswordBag(@Path("group_id") String groupId, @Body RedBagRequest request);

   /**
    * BodyUpGroupWork body, to the zone share path.
    */
   @POST("/v1/group/{group_id}/zone/share")
   Call<BaseResponse<EmptyResponse>> groupWorkRecommend(
         @Path("group_id") String groupId,
         @Body BodyUpGroupWork body);

   /**
    * LiveSendLikeV630 body.
    */
   @POST("/live/{room_id}/send_like")
   Observable<BaseResponse<EmptyResponse>> sendLiveLike(@Path("room_id") int roomId, @Body LiveSendLikeV630 body);

   /**
    * egg_type is optional; the three ints are always sent.
    */
   @GET("/live/bomb_zadan/open/egg")
   Single<BaseResponse<SmashEggBean>> smashEgg(@Query("anchor_id") int anchorId, @Query("user_id") int userId, @Query("egg_type") String eggType,
         @Query("egg_count") int eggCount);



   /**
    * No parameters.
    */
   @GET("/station/back/recommend")
   Observable<BaseResponse<MainRecommendDialogEntity>> getBackRecommend();

   /**
    * StorySaveConfig body.
    */
   @POST("/story/{video_id}/conf/save")
   Call<BaseResponse<EmptyResponse>> saveStoryConf(@Path("video_id") int videoId, @Body StorySaveConfig config);

   /**
    * TeenagerSetBody body.
    */
   @POST("/v1/teenager/setting/set")
   Single<BaseResponse<TeenagerResponse>> setTeenagerSetting(@Body TeenagerSetBody body);

   /**
    * Decoded straight into OrderInfoBody.
    */
   @GET("/v1/pay/ticket")
   Call<OrderInfoBody> getPayTicket(@Query("out_trade_no") String outTradeNo, @Query("way") String way);

   /**
    * Two ints, always sent.
    */
   @GET("/live/{room_id}/new_fans_members")
   Single<BaseResponse<LiveIncomeBean>> getNewFansMembers(@Path("room_id") int roomId, @Query("start") int start, @Query("length") int length);

   /**
    * SingleRecommendInfo body.
    */
   @POST("/cv_common/recommend/setting/save")
   Single<BaseResponse<EmptyResponse>> saveRecommendSetting(@Body SingleRecommendInfo info);

   /**
    * roomId is an int.
    */
   @GET("/v2/live/gift/list/info/{room_id}")
   Single<BaseResponse<GiftWallConfig>> getGiftWallConfig(@Path("room_id") int roomId);


   /**
    * Two ints, always sent.
    */
   @GET("/v1/topic/publish_page/info")
   Observable<BaseResponse<TopicPublishInfoBean>> getTopicPublishInfo(@Query("topic_id") int topicId, @Query("homework_id") int homeworkId);

   /**
    * The map supplies the query.
    */
   @GET("/topic/publish_page/list")
   Call<BaseResponse<PublishListBean>> getTopicPublishList(@QueryMap Map<String, String> map);

   /**
    * Wraps the entity in BaseResponse, unlike getTemplateCategoryList on the same path.
    */
   @GET("/video/template/category_table")
   Observable<BaseResponse<ShortFilmTemplateCategoryEntity>> getShortFilmTemplateCategory(
         @Query("render_version") String browser_version,
         @Query("place") String place);

   /**
    * No parameters.
    */
   @GET("/workroom/check")
   Call<BaseResponse<StudioJumpBean>> checkWorkroom();

   /**
    * announceId fills the path.
    */
   @GET("/v1/group/{announce_id}/announce")
   Call<BaseResponse<HelpDetailBean>> getGroupAnnounce(@Path("announce_id") String announceId);

   /**
    * group_id is an optional query value.
    */
   @GET("/user/{user_id}/phone_videos")
   Single<BaseResponse<ShowMaterialBean>> getPhoneVideos(@Path("user_id") String userId, @Query("group_id") String groupId);

   /**
    * groupId fills the path.
    */
   @GET("/v1/group/class/{group_id}/shutup_info")
   Single<BaseResponse<SelfSilenceBean>> getShutupInfo(@Path("group_id") String groupId);

   /**
    * Decoded straight into MyUploadVideo; seq and keyword are optional.
    */
   @GET("/v5/user/my_videos")
   Call<MyUploadVideo> getMyVideos(
         @Query("seq") String seq,
         @Query("keyword") String keyword,
         @Query("length") int length);

   /**
    * Same path as getRxUserDynamicEntity, decoded straight into UserDynamics, with seq as a String
    * and no length.
    */
   @GET("/v2/user/{user_id}/feeds")
   Call<UserDynamics> getUserDynamics(@Path("user_id") int userId, @Query("seq") String seq);

   /**
    * No parameters.
    */
   @GET("/first/recharge/shop/v2")
   Single<BaseResponse<LiveFirstRechargeBean>> getFirstRechargeShop();

   /**
    * kind is optional.
    */
   @GET("/live/{room_id}/show_follow_dialog_feedback")
   Observable<BaseResponse<LiveFollowFeedBackResp>> sendFollowDialogFeedback(@Path("room_id") String roomId, @Query("kind") String kind);

   /**
    * No parameters.
    */
   @GET("/v1/group/talent/show/month")
   Single<BaseResponse<CommunityBeanMonth>> getMonthTalents();

   /**
    * The v1 gift send path with query pairs from a map; the v2 template takes named values
    * elsewhere.
    */
   @GET("/v1/live/gift/send/{room_id}/{gift_id}")
   Call<BaseResponse<SendGiftRes>> sendLiveGiftV1(@Path("room_id") String roomId, @Path("gift_id") String giftId, @QueryMap Map<String, String> map);

   /**
    * No parameters.
    */
   @GET("/proposal/proposal_types")
   Single<BaseResponse<FeedbackCategory>> getProposalTypes();

   /**
    * No parameters.
    */
   @GET("/v1/group/talent/show/week")
   Single<BaseResponse<CommunityBeanWeek>> getWeekTalents();


   /**
    * LiveCertificationAnchorApplyRequest body.
    */
   @POST("/live/auth_anchor/apply")
   Observable<BaseResponse<String>> applyAnchorAuth(@Body LiveCertificationAnchorApplyRequest request);

   /**
    * LinkStatusBody body.
    */
   @POST("/qiniu/live/{room_id}/update_link_status")
   Observable<BaseResponse<EmptyResponse>> updateLinkStatus(@Path("room_id") String roomId, @Body LinkStatusBody body);

   /**
    * No parameters.
    */
   @GET("/workroom/material/synergy_project/tabs")
   Call<BaseResponse<FindSynergismProject>> getSynergismTabs();

   /**
    * anchor_id is optional.
    */
   @GET("/live/fans/audience/list")
   Observable<BaseResponse<LiveV650FansViewerMemberListBean>> getFansAudienceList(@Query("anchor_id") String anchorId, @Query("length") int length,
         @Query("start") int start);


   /**
    * No parameters.
    */
   @GET("/v1/user/verified_result")
   Single<BaseResponse<UserVerifiedResultBean>> getVerifiedResult();


   /**
    * The Java name page is sent as start.
    */
   @GET("/v1/group/{group_id}/announce_list")
   Call<BaseResponse<GroupAnnounceItemBean>> getGroupAnnounceList(
         @Path("group_id") String groupId,
         @Query("start") int page,
         @Query("length") int length);

   /**
    * group_id is optional.
    */
   @GET("/v1/group_gift/withdraw_log")
   Single<BaseResponse<WithdrawRecordBean>> getGroupGiftWithdrawLog(@Query("group_id") String groupId, @Query("start") int start, @Query("length") int length);

   /**
    * No parameters.
    */
   @GET("/live/commissary/pay/logs")
   Single<BaseResponse<LiveCanteenBillBean>> getCanteenPayLogs();


   /**
    * The /card/dress/up path, decoding LiveCardSettingData, the type getLiveCardSetting reads.
    */
   @GET("/card/dress/up")
   Observable<BaseResponse<LiveCardSettingData>> getCardDressUp();

   /**
    * Decoded straight into FindChannelInfo; both values are optional.
    */
   @GET("/v1/channel/detail")
   Call<FindChannelInfo> getChannelDetail(@Query("post_bar") String postBar, @Query("group") String group);



   /**
    * roomId is an int.
    */
   @GET("/qiniu/live/online_activity/{room_id}")
   Single<BaseResponse<LiveRoomPendantBean>> getOnlineActivity(@Path("room_id") int roomId);

   /**
    * No parameters.
    */
   @GET("/v1/user/push_list")
   Call<BaseResponse<PushMessage>> getPushList();

   /**
    * MaterialDeleteListInfo body.
    */
   @POST("/workroom/material/batch_delete")
   Single<BaseResponse<EmptyResponse>> batchDeleteMaterials(@Body MaterialDeleteListInfo info);

   /**
    * Adds invite_id to the group and kind sent by dealUserInvite.
    */
   @GET("/v2/group/invite_deal/{group_id}")
   Call<BaseResponse<GroupNotifyDealResponse>> dealUserInviteV2(
         @Path("group_id") String group_id,
         @Query("kind") String kind,
         @Query("invite_id") String invite_id);

   /**
    * Two ints, always sent.
    */
   @GET("/workroom/material/synergy_project/feeds")
   Call<BaseResponse<SynergismInditeBean>> getSynergismFeeds(@Query("start") int start, @Query("length") int length);

   /**
    * No parameters.
    */
   @GET("/guardian/live/list")
   Observable<BaseResponse<LiveManageListEntity>> getGuardianLiveList();


   /**
    * videoId is an int.
    */
   @GET("/story/{video_id}/conf/get")
   Call<BaseResponse<StoryConf>> getStoryConf(@Path("video_id") int videoId);


   /**
    * No parameters.
    */
   @GET("/user/destroy_verify_v2")
   Observable<BaseResponse<CloseAccountBeanV2>> verifyDestroyAccount();


   /**
    * No parameters.
    */
   @GET("/v1/user/device/kick")
   Call<BaseResponse<AtkInfo>> kickDevice();

   /**
    * No leading slash, so the path resolves under the base URL's path.
    */
   @GET("newalbum/cloud/video/check")
   Call<BaseResponse<VideoCheckResponse>> checkPhotoVideoStatus(
         @Query("temp_id") String tempId,
         @Query("progress") int progress,
         @Query("fake_freq") int fake_freq);

   /**
    * kind is optional.
    */
   @GET("/v1/cloud/user/display/ask")
   Call<BaseResponse<DisplayInfo>> askCloudDisplayByKind(@Query("kind") String kind);

   /**
    * Wraps the list in BaseResponse, while getLandingMusicList decodes a bare list from the same
    * path.
    */
   @GET("/landing/similar")
   Observable<BaseResponse<List<LandingMusicBean>>> getLandingSimilar();


   /**
    * seq and length are Strings.
    */
   @GET("/v1/group/{group_id}/interest_people")
   Observable<BaseResponse<List<GroupInviteFriendBean>>> getInterestPeople(@Path("group_id") String groupId, @Query("seq") String seq,
         @Query("length") String length);

   /**
    * seq is sent as start.
    */
   @GET("/material_v2/search_result/list")
   Call<MaterialBeanResponse> searchMaterialList(
         @Query("w") String text,
         @Query("start") Integer seq,
         @Query("length") int length);

   /**
    * CheckPhoneUsableBody body.
    */
   @POST("/v1/user/check_phone_usable")
   Call<BaseResponse<CheckPhoneUsable>> checkPhoneUsable(@Body CheckPhoneUsableBody body);

   /**
    * province_code is an int and seq a long, both always sent.
    */
   @GET("/station/location_aggregation")
   Observable<BaseResponse<LocationFeedEntityTemp>> getLocationFeedEntityRx(@Query("province_code") int code, @Query("seq") long seq, @Query("length") int length);

   /**
    * catId fills the path.
    */
   @GET("/material_v3/{cat_id}/list")
   Call<MaterialBeanResponse> getMaterialV3List(@Path("cat_id") String catId, @Query("start") Integer start, @Query("length") int length);

   /**
    * CloudVideoConfig body.
    */
   @POST("/v1/cloud/upload/work")
   Call<BaseResponse<EmptyResponse>> uploadWork(@Body CloudVideoConfig body);

   /**
    * Three ints always sent; kind and share_kind are optional.
    */
   @GET("/v2/group/{user_id}/groups")
   Call<GroupList> getUserGroups(@Path("user_id") String userId, @Query("start") int start, @Query("length") int length, @Query("recommend") int recommend,
         @Query("kind") String kind, @Query("share_kind") String shareKind);


   /**
    * LiveRedPackageMoreDetailRequest body.
    */
   @POST("/live/{room_id}/redpack/more/detail")
   Observable<BaseResponse<LiveRedPackageMoreDetailResponse>> getRedPackageMoreDetail(@Path("room_id") String roomId,
         @Body LiveRedPackageMoreDetailRequest request);



   /**
    * OldPhotoMakeRequestBody posted to the animation upload path.
    */
   @POST("/animation/cloud/source/upload")
   Call<BaseResponse<OldPhotoMakeResponseBean>> uploadAnimationSource(@Body OldPhotoMakeRequestBody body);

   /**
    * Call twin of preCreateLiveRedBagRx, decoding LiveRedBagPreBody.
    */
   @GET("/live/{room_id}/redpack/pre_create")
   Call<BaseResponse<LiveRedBagPreBody>> preCreateLiveRedBag(@Path("room_id") String roomId);

   /**
    * No parameters.
    */
   @GET("/v1/user/my_medals")
   Call<BaseResponse<Medals>> getMyMedals();

   /**
    * Three ints, always sent.
    */
   @GET("/workroom/material/synergy_project/discover")
   Call<BaseResponse<FindSynergismProject>> discoverSynergismProjects(@Query("id") int id, @Query("start") int start, @Query("length") int length);


   /**
    * Same shape as getOldPhotoRoute; both return BaseRouteBean data.
    */
   @GET("/essay/get_essay_route")
   Call<BaseResponse<BaseRouteBean>> getEssayRoute(@Query("place") String place, @Query("topic_id") String topicId);


   /**
    * content is free text in the URL query, percent-encoded.
    */
   @GET("/live/{room_id}/barrage/pay")
   Call<BaseResponse<ColorBarragePayResponse>> payColorBarrage(@Path("room_id") int roomId, @Query("barrage_id") String barrageId,
         @Query("content") String content);


   /**
    * anchor_id is optional.
    */
   @GET("/live/hat/lottery/draw")
   Single<BaseResponse<LiveHatLotteryDrawBean>> drawHatLottery(@Query("anchor_id") String anchorId);

   /**
    * seq is a boxed Integer and dropped when null.
    */
   @GET("/v1/user/{user_id}/user_page/videos")
   Observable<BaseResponse<UserDetailVideoEntity>> getRxUserVideoEntity(@Path("user_id") int userId,
         @Query("seq") Integer seq,
         @Query("length") int length);

   /**
    * No parameters.
    */
   @GET("/live/discount_gift/get_draw_result")
   Observable<BaseResponse<LiveDiscountGiftDrawBean>> getDiscountGiftDrawResult();

   /**
    * strategy is optional.
    */
   @GET("/story/{story_id}/video_list")
   Call<BaseResponse<CategoryActivity.VideoListResp>> getStoryVideoList(@Path("story_id") int storyId, @Query("seq") int seq, @Query("length") int length,
         @Query("strategy") String strategy);


   /**
    * Wraps FixedPhotoListEntity in BaseResponse, while getFixedPhotoList decodes it bare.
    */
   @GET("/photo/fixed_task_list")
   Observable<BaseResponse<FixedPhotoListEntity>> getFixedPhotoTasks(@Query("seq") int seq, @Query("length") int length);

   /**
    * start is boxed and dropped when null.
    */
   @GET("/material_v2/list")
   Call<MaterialBeanResponse> getMaterialV2List(@Query("start") Integer start, @Query("length") int length);

   /**
    * TaskIdBody body.
    */
   @POST("/photo/quick_render/popup_exposure")
   Call<BaseResponse<EmptyResponse>> reportQuickRenderPopupExposure(@Body TaskIdBody body);

   /**
    * kind is optional.
    */
   @GET("/live/fans/anchor/list")
   Observable<BaseResponse<LiveV650FansHostMemberList>> getFansAnchorMembers(@Query("kind") String kind, @Query("length") int length,
         @Query("start") int start);


   /**
    * CompareLocation body.
    */
   @POST("/station/location/compare")
   Observable<BaseResponse<CompareLocationResult>> compareLocation(@Body CompareLocation location);

   /**
    * Three ints, always sent.
    */
   @GET("/live/audience_options")
   Observable<BaseResponse<LiveAnchorOption>> getAudienceOptions(@Query("room_id") int roomId, @Query("show_im_notice") int showImNotice,
         @Query("mic_status") int micStatus);


   /**
    * user_id and group_id are both optional query values.
    */
   @GET("/v1/group/user_summary_info")
   Call<BaseResponse<ChatUserDetailInfo>> getUserSummaryInfo(@Query("user_id") String userId, @Query("group_id") String groupId);


}
