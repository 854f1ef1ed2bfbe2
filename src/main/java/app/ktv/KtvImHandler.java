/*
 * Connects a KTV room to Tencent IM group messaging: it registers message and group listeners,
 * sends JSON commands to the group whose ID is the room ID, and routes each received custom
 * command by its numeric userAction to a parser and a FollowListener callback. Payloads are parsed
 * with org.json or JsonUtil into beans. Lyric updates use a cache of files named md5 plus
 * extension under AppConfig.ktvSongsDir; a missing file is fetched through ApiClient,
 * DownloadCallback and WriteToDiskTask, and the downloading flag allows one download at a time.
 * addListeners must run before messages can arrive, and removeListeners undoes it with the same
 * listener instances.
 */
package app.ktv;

import android.content.Context;
import android.text.TextUtils;

import cn.galvivo.modules.live_trtc.bean.ChatEntity;
import cn.galvivo.modules.live_trtc.bean.ColorBarrageIM;
import cn.galvivo.modules.live_trtc.bean.IMFloatMsg;
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.bean.LiveAnimalListItemBean;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean;
import cn.galvivo.modules.live_trtc.util.UserInfoLoader;
import cn.galvivo.modules.live_trtc.util.UserInfoLoader.UserInfoCallback;
import cn.galvivo.modules.song_room.model.bean.IMCmdBean;
import cn.galvivo.modules.song_room.model.bean.KtvChorusEndBean;
import cn.galvivo.modules.song_room.model.bean.KtvChorusPartner;
import cn.galvivo.modules.song_room.model.bean.KtvJoinRoomBean;
import cn.galvivo.modules.song_room.model.bean.KtvPreChoosedSongBean;
import cn.galvivo.modules.song_room.model.bean.KtvSingEndBean;
import cn.galvivo.modules.song_room.model.bean.KtvSpeechRole;
import cn.galvivo.modules.song_room.model.bean.KtvUpdateBG;
import cn.galvivo.modules.song_room.model.bean.KtvUserStatusUpdateInfo;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;

import json.JsonUtil;

import live.ktv.listener.FollowListener;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;

public class KtvImHandler {

    public String logTag = "KtvIMHandler";
    public KtvHomePresenter chatRoomListener;
    /**
     * Kept as fields so removeListeners can unregister the same instances that addListeners
     * registered.
     */
    public ImMessageListener msgListener;
    public V2TIMGroupListener groupListener;
    public Context context;

    /**
     * The IM group ID is this number as a decimal string; messages from other groups are dropped,
     * and a receiveId equal to it counts as addressed to everyone.
     */
    public int roomId;
    /**
     * True while a lyric download is in flight; set in downloadLyric, cleared by DownloadCallback
     * on failure or by writeResponseBodyToDisk when it finishes.
     */
    public boolean downloading;

    /**
     * retryCount is used by every send and is reset to 0 after any success or once the limit has
     * been passed.
     */
    public int maxRetry = 3;
    public int retryCount;

    /**
     * Name of the last song whose cached lyric was handled; a repeated name only resynchronises
     * playback instead of reloading the file.
     */
    public String lastSongName = "";
    public FollowListener ktvListener;

    public KtvImHandler(Context context, KtvHomePresenter chatRoomListener, int roomId, FollowListener ktvListener) {
        this.context = context;
        this.chatRoomListener = chatRoomListener;
        this.roomId = roomId;
        this.ktvListener = ktvListener;
    }

    public void addListeners() {
        // Listener objects are created once and then reused, so removeListeners removes exactly
        // what was added here.
        if (msgListener == null) msgListener = new ImMessageListener();
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);

        if (groupListener == null) {
            // Only group dismissal is handled: the presenter is told first, then the room listener
            // exits the room.
            groupListener = new V2TIMGroupListener() {

                @Override
                public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
                    if (chatRoomListener != null) {
                        chatRoomListener.onRoomDismissed();
                    }
                    LogUtil.info(logTag, "parseILiveMessage onExitRoom: ");
                    if (ktvListener != null) {
                        ktvListener.onExitRoom();
                    }
                }
            };
        }
        V2TIMManager.getInstance().addGroupListener(groupListener);

    }

    /**
     * Each listener is removed only if addListeners created it.
     */
    public void removeListeners() {
        if (msgListener != null)
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);

        if (groupListener != null)
            V2TIMManager.getInstance().removeGroupListener(groupListener);
    }


    /**
     * A null param or receiveId leaves the bean's default value in place; the resulting JSON is
     * sent to the group named after roomId.
     */
    public void sendCustomCmd(int cmd, final String param, final String receiveId) {
        LogUtil.info(logTag, "sendIMGroupCustomCmd,isHost=$isHost,living=$living,roomId=$roomId,cmd=$cmd,param=$param,receiveId=$receiveId");
        IMCmdBean bean = new IMCmdBean();
        bean.userAction = cmd;

        if (param != null) {
            bean.actionParam = param;
        }
        if (receiveId != null) {
            bean.receiveId = receiveId;
        }
        final String data = JsonUtil.toJson(bean);


        final int groupId = roomId;
        sendGroupCmd(groupId, data);
    }

    /**
     * Sends the JSON bytes as a custom group message with priority argument 1. On error it resends
     * until retryCount exceeds maxRetry: with maxRetry 3 the count goes 1, 2, 3, 4 over four
     * resends, and the fifth failure finds 4 > 3, resets the count and stops, so at most five
     * sends are made.
     */
    public final void sendGroupCmd(final int groupId, final String data) {
        V2TIMManager.getInstance().sendGroupCustomMessage(data.getBytes(), "" + groupId, 1, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                retryCount = 0;
            }

            @Override
            public void onError(int i, String s) {
                // resend until the retry limit is exceeded
                if (retryCount > maxRetry) {
                    retryCount = 0;
                } else {
                    retryCount++;
                    sendGroupCmd(groupId, data);
                }
            }
        });

    }

    /**
     * Marks each incoming group message as read before passing it on; messages without a group ID
     * go straight to handleGroupMessage, which drops them.
     */
    public class ImMessageListener extends V2TIMAdvancedMsgListener {


        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {

            if (msg.getGroupID() != null) {
                V2TIMManager.getMessageManager().markGroupMessageAsRead(msg.getGroupID() + "", null);
            }
            handleGroupMessage(msg);
        }

    }
    /**
     * Handles custom messages sent to this room's group.
     *
     * @param msg
     */
    public final void handleGroupMessage(V2TIMMessage msg) {
        if (msg.getGroupID() == null) {
            return;
        }

        // Group IDs are compared as strings, e.g. roomId 1024 matches only "1024".
        if (("" + roomId).equals(msg.getGroupID())) {
            if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                V2TIMCustomElem v2TIMCustomElem = msg.getCustomElem();
                String json = new String(v2TIMCustomElem.getData());

                try {
                    // The payload must be a JSON object with an int userAction; 0 means no
                    // command. Missing actionParam or receiveId become empty strings through
                    // optString, and invalid JSON or a missing userAction throws JSONException,
                    // which is only logged.
                    JSONObject jsonObject = new JSONObject(json);
                    int action = jsonObject.getInt("userAction");
                    if (action == 0) {
                        return;
                    }
                    String actionParam = jsonObject.optString("actionParam");
                    String receiveId = jsonObject.optString("receiveId");
                    handleCustomCmd(msg.getSender(), action, actionParam, receiveId);
                } catch (JSONException e) {
                    LogUtil.error(e);
                }

            }

        }

    }

    /**
     * Action 13003 is checked before the address filter: the connect request goes only to the user
     * whose ID equals receiveId, but the mic time limit in the same param is applied on every
     * client.
     */
    public final void handleCustomCmd(String sender, int action, String actionParam, String receiveId) {

        LogUtil.info(logTag, "parseCustomCmdMsg: " + sender + "\n" + action + "\n" + actionParam + "\n" + receiveId + "\n" + ServerHandler.getCurrentUserId());

        if (action == 13003) {
            // only the addressed user connects to the mic
            if (TextUtils.equals(receiveId, ServerHandler.getCurrentUserId() + "")) {
                KtvPreChoosedSongBean bean = JsonUtil.fromJson(actionParam, KtvPreChoosedSongBean.class);
                ktvListener.onAppointConnect(bean);
            }
            handleMicLimitTime(actionParam);
            return;
        }
        // ignore commands addressed to someone else
        if (ValidationUtils.isStringNotEmpty(receiveId) && !TextUtils.equals(receiveId, "" + roomId) && !TextUtils.equals(receiveId, ServerHandler.getCurrentUserId() + "")) {
            return;
        }

        // Unlisted action codes reach default and are ignored. Several codes share handlers: 2074,
        // 2081 and 2084 all go through parseGiftMsg, 10003 and 2077 both fetch the sender's
        // nickname and differ only in the priority flag, and 2083 and 2091 differ only in the
        // marquee flag.
        switch (action) {
            case 2084:
                ktvListener.showRedBagMsg(parseGiftMsg(actionParam));
                break;
            case 13014:
                ktvListener.onInvitedToConnectMic();
                break;
            case 13001:
                handleInvitedToSpeech(actionParam);
                break;
            case 10001:
                handleMemberJoin(sender, actionParam); // 成员加入
                break;
            case 10003:
                fetchSenderInfo(sender, actionParam, true);
                break;

            case 2077:
                fetchSenderInfo(sender, actionParam, false);
                break;
            case 2074:
                ktvListener.showNormalGiftSVGA(parseGiftMsg(actionParam));

                break; // 普通的礼物
            case 2081:
                ktvListener.showSuperGiftSVGA(parseGiftMsg(actionParam));
                ktvListener.showGiftFly(parseFloatMsg(actionParam));
                break;      //超级礼物
            case 2087:
                ktvListener.showGiftFly(parseFloatMsg(actionParam));

                break;  //漂浮信息
            case 2091:
                handleSystemNotice(actionParam, false);
                break; //系统提示
            case 2080:
                handleUserStatus(actionParam);
                break;
            case 2083:
                handleSystemNotice(actionParam, true);
                break;

            case 2090:
                handleColorBarrage(actionParam);
                break;
            case 13011:
                handleChorusInfo(actionParam);
                break;

            case 2096:    //活动列表
                handleActivities(actionParam);
                break;

            case 13006:
                handleLyricUpdate(actionParam);
                break;

            case 13008:
                handleUpdateBg(actionParam); // 更新麦上图片
                break;

            case 13004:
                ktvListener.onForceDisconnect();
                break; // 强制下麦

            case 13007:
                handleMicLimitTime(actionParam);
                break;

            case 13002:
                handleSpeechRemoved(actionParam);
                break;

            case 13009:
                // 13009 goes to the presenter rather than the room listener, and its param is
                // passed on unparsed.
                chatRoomListener.syncCourseProgress(actionParam);
                break;

            case 13010:
                handleChorusPartner(actionParam);
                break; // 收到合唱的请求
            case 13012:
                handleChorusEnd(actionParam);
                break; // 合唱结束
            case 13013:
                handleSingEnd(actionParam);
                break; //演唱结束

            case 13005:
                handleSpeechAndMicList(actionParam);
                break;
            default:
                break;
        }
    }

    /**
     * Scratch fields written by handleMemberJoin; each call resets them, so they hold only the
     * latest join's values.
     */
    public String text;
    public String svgaUrl;
    public String textBgUrl;
    public LiveSystemMsgBean systemMsgBean;

    /**
     * Parses the join payload and loads the sender's profile asynchronously before reporting the
     * join. Missing text, text_bg_url or svga_url come back from optString as empty strings; a
     * system message bean is built only when a list key exists, and it receives the
     * user_come_in_bg value.
     */
    public final void handleMemberJoin(final String senderId, String actionParam) {
        text = null;
        svgaUrl = null;
        textBgUrl = null;
        systemMsgBean = null;

        try {
            JSONObject jsonObject = new JSONObject(actionParam);
            text = jsonObject.optString("text");
            if (jsonObject.has("list")) {
                systemMsgBean = JsonUtil.fromJsonObject(jsonObject, LiveSystemMsgBean.class);
                if (systemMsgBean != null) {
                    systemMsgBean.comeInBg = jsonObject.optString("user_come_in_bg");
                }
            }
            textBgUrl = jsonObject.optString("text_bg_url");
            svgaUrl = jsonObject.optString("svga_url");
            // Copies are taken because the callback runs later, and by then the fields above may
            // have been reset by the next join.
            final String joinText = text;
            final LiveSystemMsgBean joinMsgBean = systemMsgBean;
            final String joinSvgaUrl = svgaUrl;
            final String joinTextBgUrl = textBgUrl;
            UserInfoLoader.loadUserInfo(senderId, new UserInfoCallback() {
                @Override
                public void onUserInfo(V2TIMUserFullInfo info) {
                    User user = UserInfoLoader.convertToUser(info);

                    // A non-empty text from the payload wins; otherwise the text is built from the
                    // user's name.
                    String txt = ValidationUtils.isStringNotEmpty(joinText) ? joinText : user.getName() + "加入歌房";
                    ktvListener.memberJoin(user, txt, joinMsgBean, joinSvgaUrl, joinTextBgUrl);
                }

                // If the profile cannot be loaded, the join is not reported.
                @Override
                public void onError() {

                }
            });


        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }


    /**
     * isMarquee is true for action 2083 and false for 2091; the bean is passed on as parsed.
     */
    public final void handleSystemNotice(String actionParam, boolean isMarquee) {
        LiveSystemMsgBean systemMsgBean = JsonUtil.fromJson(actionParam, LiveSystemMsgBean.class);
        ktvListener.onRefreshSystemNotice(systemMsgBean, isMarquee);

    }


    /**
     * A null result from JsonUtil ends the call without notifying the listener.
     */
    public final void handleChorusInfo(String actionParam) {
        IMCmdBean.ChorusInfo chorusInfo = JsonUtil.fromJson(actionParam, IMCmdBean.ChorusInfo.class);
        if (chorusInfo == null) return;
        ktvListener.updateChorusInfo(chorusInfo);

    }

    /**
     * Chorus requests, chorus end and sing end, here and in the next two methods, each map the
     * param to one bean and forward it unchanged.
     */
    public final void handleChorusPartner(String actionParam) {
        KtvChorusPartner ktvChorusPartner = JsonUtil.fromJson(actionParam, KtvChorusPartner.class);
        ktvListener.addChorusApplyItem(ktvChorusPartner);

    }

    public final void handleChorusEnd(String actionParam) {
        KtvChorusEndBean chorusEndBean = JsonUtil.fromJson(actionParam, KtvChorusEndBean.class);
        ktvListener.onChorusEnd(chorusEndBean);

    }

    public final void handleSingEnd(String actionParam) {
        KtvSingEndBean singEndBean = JsonUtil.fromJson(actionParam, KtvSingEndBean.class);
        ktvListener.onSingEnd(singEndBean);
    }

    /**
     * When the payload has a hide object, the comment shows hide_name with no name colour;
     * otherwise the nickname from the IM profile and the payload's user_name_color are used. Tags
     * come from the same param through parseTags.
     */
    public final void handleViewerComment(String senderId, String senderName, String actionParam, boolean isPriority) {
        try {
            JSONObject info = new JSONObject(actionParam);
            IMCmdBean.ViewerComment comment = JsonUtil.fromJson(actionParam, IMCmdBean.ViewerComment.class);
            if (info.optJSONObject("hide") != null) {
                JSONObject hide = info.optJSONObject("hide");
                onReceiveComment(parseTags(actionParam), senderId, comment.text, hide.optString("hide_name"), null, null, isPriority);
            } else {
                onReceiveComment(parseTags(actionParam), senderId, comment.text, senderName, comment.user_name_color, null, isPriority);
            }

        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }

    /**
     * Comments with empty text are dropped; the rest become type-0 chat entities carrying the
     * tags, sender and colour as given.
     */
    public void onReceiveComment(List<String> tags, String senderId, String text, String senderName, String userNameColor, String imageName, boolean isPriority) {
        if (ValidationUtils.isStringNotEmpty(text)) {
            ChatEntity message = new ChatEntity();
            message.tags = tags;
            message.setType(0);
            message.setSenderName(senderName);
            message.setContent(text);
            message.identity = senderId;
            message.userNameColor = userNameColor;
            message.imageName = imageName;
            ktvListener.onReceiveCommentMsg(message, isPriority);
        }
    }

    /**
     * Action 2096 carries a JSON array, parsed as a list of activity items.
     */
    public final void handleActivities(String actionParam) {
        List<LiveAnimalListItemBean> activities = JsonUtil.fromJsonList(actionParam, LiveAnimalListItemBean.class);
        ktvListener.updateActivities(activities);
    }

    //获取发送人的信息
    public final void fetchSenderInfo(final String senderId, final String actionParam, final boolean isPriority) {
        // Asks the IM SDK for a single profile. On success the first entry's nickname is used; a
        // null or empty list ends the call, and errors are ignored, so in those cases the comment
        // is not shown.
        List<String> identer = new ArrayList<>();
        identer.add(senderId);
        V2TIMManager.getInstance().getUsersInfo(identer, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(final List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.size() == 0) {
                    return;
                }
                // Logs every returned profile by index, printing "null" for a missing entry.
                for (int i = 0; i < v2TIMUserFullInfos.size(); i++) {
                    V2TIMUserInfo userInfo = v2TIMUserFullInfos.get(i);
                    String name = userInfo == null ? "null" : userInfo.getNickName();
                    LogUtil.info("getSenderInfo", i + "  " + name);
                }
                final String senderName = v2TIMUserFullInfos.get(0).getNickName();
                handleViewerComment(senderId, senderName, actionParam, isPriority);
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * ColorBarrageIM.parse reads the fields from the JSON object; invalid JSON is logged and no
     * barrage is shown.
     */
    public final void handleColorBarrage(String actionParam) {
        LogUtil.info(logTag, "showColorBarrage: " + actionParam);
        try {
            JSONObject info = new JSONObject(actionParam);
            ColorBarrageIM colorBarrage = new ColorBarrageIM();
            colorBarrage.parse(info);
            ktvListener.showColorBarrage(colorBarrage);
        } catch (JSONException e) {
            LogUtil.error(e);
        }
    }

    public final void handleUserStatus(String actionParam) {
        KtvUserStatusUpdateInfo info = JsonUtil.fromJson(actionParam, KtvUserStatusUpdateInfo.class);
        ktvListener.updateRelationship(info);
    }

    /**
     * Used both for 13007 and inside 13003; a payload that yields no bean is ignored, otherwise
     * its expire value is passed on.
     */
    public final void handleMicLimitTime(String actionParam) {
        IMCmdBean.MicLimitTimeBean bean = JsonUtil.fromJson(actionParam, IMCmdBean.MicLimitTimeBean.class);

        if (bean == null) return;
        ktvListener.onMicLimitTimeChanged(bean.expire);
    }

    public final void handleUpdateBg(String actionParam) {
        KtvUpdateBG messageUpdateBg = JsonUtil.fromJson(actionParam, KtvUpdateBG.class);
        ktvListener.updateConnectBG(messageUpdateBg.user_id, messageUpdateBg.photos);
    }

    /**
     * Invitation (13001) and removal (13002) both parse the same role bean.
     */
    public final void handleInvitedToSpeech(String actionParam) {
        KtvSpeechRole ktvSpeechRole = JsonUtil.fromJson(actionParam, KtvSpeechRole.class);
        ktvListener.onInvitedToSpeechSeat(ktvSpeechRole);
    }

    public final void handleSpeechRemoved(String actionParam) {
        KtvSpeechRole ktvSpeechRole = JsonUtil.fromJson(actionParam, KtvSpeechRole.class);

        ktvListener.onSpeechRemoved(ktvSpeechRole);
    }

    /**
     * 13005 updates seats and the mic list together; a null bean is ignored.
     */
    public final void handleSpeechAndMicList(String actionParam) {
        IMCmdBean.SpeechAndMicListBean bean = JsonUtil.fromJson(actionParam, IMCmdBean.SpeechAndMicListBean.class);
        if (bean == null) return;
        ktvListener.onUpdateSpeech(bean);
    }

    /**
     * Always forwards the playing state first, then resolves the lyric file. A cached file whose
     * md5 matches is used directly: if the song name differs from lastSongName the file is loaded
     * with the play position, otherwise only position, duration and lyric timing are
     * resynchronised. A missing or mismatching file starts a download, which does not update
     * lastSongName.
     */
    public final void handleLyricUpdate(final String actionParam) {
        final KtvJoinRoomBean.Playing playing = JsonUtil.fromJson(actionParam, KtvJoinRoomBean.Playing.class);
        if (playing == null) return;
        ktvListener.updateChorusInfo(playing);
        if (playing.lyric_url == null) return;

        // e.g. lyric_url "dir/abc.lrc" splits on dots into "dir/abc" and "lrc", giving ".lrc"; a
        // URL with no dot yields the whole URL as the extension.
        String[] array = playing.lyric_url.split("[.]");
        String extension = "." + array[array.length - 1];
        if (isLyricDownloaded(playing.lyric_md5, extension)) {
            if (!TextUtils.equals(lastSongName, playing.name)) {
                File lyric = new File(AppConfig.ktvSongsDir + playing.lyric_md5 + extension);
                ktvListener.onDownloadLrcSuccess(lyric.getAbsolutePath(), playing.play_time, playing.lyric_offset, playing.lyric_pause);
            } else {
                ktvListener.onBGMUpdate(playing.play_time, playing.duration, playing.lyric_offset, playing.lyric_pause);
            }
            lastSongName = playing.name;
        } else {
            downloadLyric(playing.lyric_url, playing.lyric_md5, playing.play_time, playing.lyric_offset, playing.lyric_pause);
        }
    }

    /**
     * Returns null for a null or unparseable param; otherwise IMGiftMsg.parse reads the fields
     * from the JSON object.
     */
    public final IMGiftMsg parseGiftMsg(String actionParam) {
        JSONObject info = null;
        if (actionParam == null) {
            return null;
        }
        try {
            info = new JSONObject(actionParam);
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        if (info == null) {
            return null;
        }

        IMGiftMsg giftMsg = new IMGiftMsg();
        giftMsg.parse(info);
        return giftMsg;
    }


    /**
     * Copies the float message fields with opt getters, so missing numbers become 0 (NaN for i)
     * and missing strings become empty. route is kept as its JSON text, and a system message bean
     * is attached only when list is present; unparseable JSON returns null.
     */
    public final IMFloatMsg parseFloatMsg(String actionParam) {
        JSONObject info = null;
        try {
            info = new JSONObject(actionParam);
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        if (info == null) {
            return null;
        }

        IMFloatMsg msg = new IMFloatMsg();
        msg.i = info.optDouble("i");
        msg.ts = info.optLong("ts");
        msg.track_location = info.optInt("track_location");
        msg.text = info.optString("text");
        msg.text_icon_url = info.optString("text_icon_url");
        msg.slider_icon_url = info.optString("slider_icon_url");
        msg.bg_img_url = info.optString("bg_img_url");
        msg.room_id = info.optString("room_id");
        JSONObject jsonObject = info.optJSONObject("route");
        if (jsonObject != null) {
            msg.route = jsonObject.toString();
        }
        if (info.has("list")) {
            msg.systemMsgBean = JsonUtil.fromJsonObject(info, LiveSystemMsgBean.class);
        }
        return msg;
    }

    /**
     * Only one download runs at a time: while downloading is true, further calls return without
     * queueing, so that lyric update is dropped. requestTime is recorded so the play position can
     * later be advanced by the time the download took.
     */
    public final void downloadLyric(String url, final String md5, final long playTime, final int lyricOffset, final int lyricPause) {
        if (downloading) return;

        downloading = true;
        final long requestTime = System.currentTimeMillis();
        ApiClient.getInstance().getApiService().downloadFile(url).enqueue(
                new DownloadCallback(this, url, md5, playTime, requestTime, lyricOffset, lyricPause)

        );
    }

    /**
     * Runs on the thread started by WriteToDiskTask. The target is md5 plus extension inside
     * ktvSongsDir; names that resolve outside it, such as an md5 containing ../, are rejected. An
     * existing file with the right md5 is reused, and a wrong one is deleted and replaced. The
     * reported position is now + playTime - requestTime, e.g. playTime 30000 with the write done
     * 1200 ms after the request gives 31200. The outer finally clears downloading on every path.
     */
    public final boolean writeResponseBodyToDisk(ResponseBody body, String md5, String extension, long playTime, long requestTime, int lyricOffset, int lyricPause) {
        try {
            try {
                File downloadSongDir = new File(AppConfig.ktvSongsDir);
                if (!downloadSongDir.exists()) {
                    downloadSongDir.mkdirs();
                }
                File file = new File(downloadSongDir.getPath(), md5 + extension);
                if (!isInsideDir(downloadSongDir, file)) {
                    LogUtil.info("writeResponseBodyToDisk", "invalid lyric file name: " + md5 + extension);
                    return false;
                }
                if (file.exists()) {
                    String remoteMD5 = md5;
                    String localMD5 = FileMd5Util.getFileMd5(file.getAbsolutePath());
                    if (TextUtils.equals(localMD5, remoteMD5)) {
                        long time = System.currentTimeMillis() + playTime - requestTime;
                        ktvListener.onDownloadLrcSuccess(file.getAbsolutePath(), time, lyricOffset, lyricPause);
                        return true;
                    } else {
                        file.delete();
                    }
                }
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    // Copies the body in 4096-byte chunks until read returns -1.
                    byte[] fileReader = new byte[4096];
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(file);

                    while (true) {
                        int read = inputStream.read(fileReader);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(fileReader, 0, read);
                    }

                    outputStream.flush();

                    long time = System.currentTimeMillis() + playTime - requestTime;
                    ktvListener.onDownloadLrcSuccess(file.getAbsolutePath(), time, lyricOffset, lyricPause);
                    return true;
                } catch (IOException e) {
                    LogUtil.info("writeResponseBodyToDisk", "writeResponseBodyToDisk: " + e.toString());
                    return false;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (Exception e) {
                LogUtil.info("writeResponseBodyToDisk", "IOException: " + e.toString());
                return false;
            }
        } finally {
            downloading = false;
        }
    }

    /**
     * True only when the file resolves inside the songs directory, exists, and its computed md5
     * equals the expected one.
     */
    public final boolean isLyricDownloaded(String md5, String extension) {
        File file = new File(AppConfig.ktvSongsDir + md5 + extension);
        if (!isInsideDir(new File(AppConfig.ktvSongsDir), file)) {
            return false;
        }

        String localMD5 = FileMd5Util.getFileMd5(file.getAbsolutePath());
        LogUtil.info("parseCustomCmdMsg", "lyricHasDownload: " + md5 + "  " + extension + "  " + localMD5);
        return file.exists() && TextUtils.equals(localMD5, md5);
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The
     * separator is appended so that a sibling such as /data/songs2/a is not taken as inside
     * /data/songs. A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Returns null for null input. A tags array is preferred; otherwise a non-zero int tag becomes
     * a one-item list, e.g. {"tag":5} gives ["5"]. With neither key, or on invalid JSON, the list
     * is empty.
     */
    public final List<String> parseTags(String actionParam) {
        if (actionParam == null) {
            return null;
        }
        List<String> tagList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(actionParam);
            JSONArray tags = jsonObject.optJSONArray("tags");
            if (tags != null) {
                tagList = JsonUtil.fromJsonList(tags.toString(), String.class);
            } else {
                int tag = jsonObject.optInt("tag");
                if (tag != 0) {
                    tagList.add("" + tag);
                }
            }
        } catch (JSONException e) {
            LogUtil.error(e);
        }
        return tagList;
    }
}
