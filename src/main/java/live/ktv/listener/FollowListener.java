/*
 * Declares the notifications a song room screen can receive: chat and member joins, viewer and
 * invite lists, mic and speech-seat changes, chorus and background-music playback, gifts, barrages
 * and red bags, course playback, profile cards, activities and user search. Each method is a
 * one-way notification with no return value. Arguments are the room's bean types, plus plain
 * values such as seat indices, positions, progress counters and on/off flags. Nothing in the
 * interface fixes an order between calls, so an implementer has to accept them in whatever
 * sequence they arrive.
 */
package live.ktv.listener;

import cn.galvivo.modules.live_trtc.bean.ChatEntity;
import cn.galvivo.modules.live_trtc.bean.ColorBarrageIM;
import cn.galvivo.modules.live_trtc.bean.IMFloatMsg;
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.bean.LiveAnimalListItemBean;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean;
import cn.galvivo.modules.song_room.model.bean.ConnectBG;
import cn.galvivo.modules.song_room.model.bean.IMCmdBean;
import cn.galvivo.modules.song_room.model.bean.KtvChorusEndBean;
import cn.galvivo.modules.song_room.model.bean.KtvChorusPartner;
import cn.galvivo.modules.song_room.model.bean.KtvConnectMicBean;
import cn.galvivo.modules.song_room.model.bean.KtvCourseBean;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.song_room.model.bean.KtvMicInOrderInfo;
import cn.galvivo.modules.song_room.model.bean.KtvPreChoosedSongBean;
import cn.galvivo.modules.song_room.model.bean.KtvSettopInOrder;
import cn.galvivo.modules.song_room.model.bean.KtvSingEndBean;
import cn.galvivo.modules.song_room.model.bean.KtvSongListInfo;
import cn.galvivo.modules.song_room.model.bean.KtvSpeechRole;
import cn.galvivo.modules.song_room.model.bean.KtvUserSearchList;
import cn.galvivo.modules.song_room.model.bean.KtvUserStatusUpdateInfo;
import cn.galvivo.modules.song_room.model.bean.KtvViewerListInfo;
import cn.galvivo.ormlite.model.User;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.List;

/**
 * Two different User types appear here: memberJoin takes the ORM User, while showUserCardDialog
 * takes the song room bean User, so one cannot be passed for the other. updateChorusInfo is
 * overloaded, one form taking an IM command's chorus info and the other the join-room playing
 * state; a call resolves by argument type, and passing a bare null needs a cast to pick one.
 * refreshCloseMicStatus takes an int rather than a boolean for enablement, and preOrderedSongInit
 * receives its count as a String. onChooseCourseSuccess matches CourseListener's method exactly,
 * but this interface does not extend CourseListener, so an implementer must declare both to serve
 * as either.
 */
public interface FollowListener {
    //设置语音图标是否可点击
    void refreshCloseMicStatus(int enable);
    //显示系统通知信息
    void onRefreshSystemNotice(LiveSystemMsgBean sysmsg, boolean isShowPopup);
    //被邀请连麦
    void onInvitedToConnectMic();
    //显示主界面
    void refreshMainUi(KtvJoinRoomBean bean);
    //收到评论消息
    void onReceiveCommentMsg(ChatEntity bean, boolean sender);
    //进场
    void memberJoin(User user, String message, LiveSystemMsgBean msgBean, String distanceStr, String userInfo);
    //刷新观众列表
    void onRefreshViewerList(int onlineCount, boolean isRefresh, KtvViewerListInfo infoList);
    //刷新邀请上麦列表
    void onRefreshInviteSpeechList(KtvViewerListInfo infoList);
    //显示连麦结果
    void connectMicResult(KtvConnectMicBean bean);
    //断开连麦
    void disConnectMicResult(boolean success, boolean isMic);
    //被邀请上麦
    void onInvitedToSpeechSeat(KtvSpeechRole speechRole);
    // 移除上麦状态
    void onSpeechRemoved(KtvSpeechRole speechRole);
    //退出房间
    void onExitRoom();
    //听歌房 开始演唱回调
    void onBGMStart(KtvSongListInfo.KtvSongItemInfo songInfo);
    //听歌房 结束演唱回调
    void onBGMStop(boolean complete);
    //听歌房 演唱时间回调
    void onBGMUpdate(long progress, int dur, int offset, int odd);
    //合唱结束
    void onChorusEnd(KtvChorusEndBean info);
    //演唱结束
    void onSingEnd(KtvSingEndBean model);
    //预点歌列表初始化
    void preOrderedSongInit(String count);
    //更新合唱信息
    void updateChorusInfo(IMCmdBean.ChorusInfo info);
    //更新合唱信息
    void updateChorusInfo(KtvJoinRoomBean.Playing params);
    //发言列表结果
    void onUpdateSpeech(IMCmdBean.SpeechAndMicListBean bean);
    //修改麦序位置
    void refreshMicInOrder(int seatIndex, KtvMicInOrderInfo info);
    //结束房间
    void onEndKtvRoom(boolean stopLive);
    //收到强提
    void onForceDisconnect();
    //添加到合唱列表
    void addChorusApplyItem(KtvChorusPartner item);
    //显示专属背景
    void updateConnectBG(String usingId, List<ConnectBG.Photo> photos);
    //更新关注关系
    void updateRelationship(KtvUserStatusUpdateInfo info);
    //多音轨音量回调（说话者音量）
    void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo>  volume);
    //指定位置连麦
    void onAppointConnect(KtvPreChoosedSongBean bean);
    //显示彩弹屏幕
    void showColorBarrage(ColorBarrageIM bean);
    //显示飘屏
    void showGiftFly(IMFloatMsg bean);
    //显示普通SVGA礼物
    void showNormalGiftSVGA(IMGiftMsg bean);
    //显示红包消息
    void showRedBagMsg(IMGiftMsg bean);
    //显示超级SVGA礼物
    void showSuperGiftSVGA(IMGiftMsg bean);
    //选课成功
    void onChooseCourseSuccess(KtvCourseBean.CourseInfo course);
    //课程黑屏
    void showCourseBlackBg(boolean isShow);
    //课程开始播放
    void onCourseStart();
    //课程播放结束
    void onCourseComplete();
    //用户拖动进度条改变播放进度
    void onCourseProgresChangedByUser(float progress);
    //更新播放状态
    void updateCoursePlayingStatus(boolean isPlaying);
    // 更新本地播放时间
    void updateCourseTime(int time);
    //显示个人名片
    void showUserCardDialog(cn.galvivo.modules.song_room.model.bean.User cardInfo);
    //更新活动列表
    void updateActivities(List<LiveAnimalListItemBean> list);
    //麦位时长限制改变
    void onMicLimitTimeChanged(long limitTime);
    //显示置顶菜单
    void showSettopDialog(KtvSettopInOrder ktvSettopInOrder, int position);
    //歌词文件下载成功
    void onDownloadLrcSuccess(String songId,long fileSize,int lrcType,int type);
    //音轨转换
    void onAccompanySwitch(long accompanyId);
    //更新课程
    void refreshSchoolCourseList(KtvCourseBean bean, int total);
    //更新用户关注状态
    void followStatusChanged(int position, boolean isFollow);
    //搜索结果
    void onSearchResult(KtvUserSearchList searchList, int page);
}
