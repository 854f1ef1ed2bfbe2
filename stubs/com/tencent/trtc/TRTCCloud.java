// Stands in for Tencent's real-time audio/video SDK (TRTC, com.tencent.trtc.TRTCCloud), which can't
// be had here. It captures, sends and plays nothing and draws no video. It does keep who is in which
// room in this process: enterRoom puts the user in the room and reports onEnterRoom (as the SDK does,
// a positive time in ms) and, to the other users already there, onRemoteUserEnterRoom; exitRoom and
// destroySharedInstance take the user out again (onExitRoom, onRemoteUserLeaveRoom). Another
// device's user (a course's teacher, say) is stood for by remoteUserEnter/remoteUserLeave. Reports
// arrive on the main looper, as the SDK delivers them. ConnectOtherRoom links two rooms of this process
// (a PK): each side sees the other's user enter, and leave again on DisconnectOtherRoom. Preview,
// publishing, role, mute, view and beauty calls only record their state or do nothing; speed tests,
// volume and audio frame reports report nothing.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TRTCCloud {

    private static TRTCCloud shared;
    /** Room id -> the users in it, each with the cloud that reports to it (null for another device's user). */
    private static final Map<Integer, LinkedHashMap<String, TRTCCloud>> rooms = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private TRTCCloudListener listener;
    private int roomId = -1;
    private String userId;
    private int role = TRTCCloudDef.TRTCRoleAudience;
    private boolean localPreview;
    private boolean localAudio;
    /** The other room's user this one is linked with by ConnectOtherRoom, or null. */
    private String connectedUser;
    /** The SDK's error of a cross-room link that failed. */
    private static final int ERR_CONNECT_OTHER_ROOM = -3330;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (shared == null) {
            shared = new TRTCCloud();
        }
        return shared;
    }

    public static synchronized void destroySharedInstance() {
        if (shared != null) {
            shared.exitRoom();
            shared.listener = null;
            shared = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (roomId != -1) {
            exitRoom();
        }
        roomId = params.roomId;
        userId = params.userId;
        role = params.role == 0 ? role : params.role;
        LinkedHashMap<String, TRTCCloud> users = room(roomId);
        final List<String> already = new ArrayList<>(users.keySet());
        for (Map.Entry<String, TRTCCloud> e : users.entrySet()) {
            if (e.getValue() != null) {
                e.getValue().report(l -> l.onRemoteUserEnterRoom(userId));
            }
        }
        users.put(userId, this);
        final long started = System.currentTimeMillis();
        report(l -> l.onEnterRoom(Math.max(1, System.currentTimeMillis() - started)));
        for (final String other : already) {
            report(l -> l.onRemoteUserEnterRoom(other));
        }
    }

    public void exitRoom() {
        if (roomId == -1) {
            return;
        }
        LinkedHashMap<String, TRTCCloud> users = room(roomId);
        users.remove(userId);
        final String left = userId;
        for (TRTCCloud other : users.values()) {
            if (other != null) {
                other.report(l -> l.onRemoteUserLeaveRoom(left, 0));
            }
        }
        roomId = -1;
        userId = null;
        localPreview = false;
        localAudio = false;
        report(l -> l.onExitRoom(0));
    }

    /** Another device's user enters the room: those in it are told (onRemoteUserEnterRoom). */
    public static void remoteUserEnter(int roomId, final String userId) {
        LinkedHashMap<String, TRTCCloud> users = room(roomId);
        for (TRTCCloud cloud : users.values()) {
            if (cloud != null) {
                cloud.report(l -> l.onRemoteUserEnterRoom(userId));
            }
        }
        users.put(userId, null);
    }

    /** Another device's user leaves the room: those in it are told (onRemoteUserLeaveRoom, reason 0). */
    public static void remoteUserLeave(int roomId, final String userId) {
        LinkedHashMap<String, TRTCCloud> users = room(roomId);
        if (users.remove(userId) == null && !users.containsKey(userId)) {
            return;
        }
        for (TRTCCloud cloud : users.values()) {
            if (cloud != null) {
                cloud.report(l -> l.onRemoteUserLeaveRoom(userId, 0));
            }
        }
    }

    /** The users now in the room, in the order they entered. */
    public static List<String> usersInRoom(int roomId) {
        return new ArrayList<>(room(roomId).keySet());
    }

    private static synchronized LinkedHashMap<String, TRTCCloud> room(int roomId) {
        LinkedHashMap<String, TRTCCloud> users = rooms.get(roomId);
        if (users == null) {
            users = new LinkedHashMap<>();
            rooms.put(roomId, users);
        }
        return users;
    }

    private interface Report {
        void to(TRTCCloudListener listener);
    }

    private void report(final Report r) {
        main.post(() -> {
            if (listener != null) {
                r.to(listener);
            }
        });
    }

    public void switchRole(int role) {
        this.role = role;
        report(l -> l.onSwitchRole(0, ""));
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localPreview = true;
    }

    public void stopLocalPreview() {
        localPreview = false;
    }

    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalVideo(boolean mute) {
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteSubStreamView(String userId) {
    }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParam, Object shareParams) {
    }

    public void stopScreenCapture() {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void enableCustomVideoCapture(boolean enable) {
    }

    public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame) {
    }

    public void setLocalVideoProcessListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoFrameListener listener) {
    }

    public void enableAudioEarMonitoring(boolean enable) {
    }

    public void setGSensorMode(int mode) {
    }

    public void callExperimentalAPI(String json) {
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    /** No camera here, so no torch. */
    public boolean isCameraTorchSupported() {
        return false;
    }

    public boolean enableTorch(boolean enable) {
        return false;
    }

    public void switchCamera() {
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void stopAllRemoteView() {
    }

    public void setAudioCaptureVolume(int volume) {
    }

    public void setAudioPlayoutVolume(int volume) {
    }

    public void setAudioRoute(int route) {
    }

    /** Volume reports every intervalMs; with no audio here none are made. */
    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void setAudioFrameListener(TRTCCloudListener.TRTCAudioFrameListener listener) {
    }

    public void setBeautyStyle(int style, int beautyLevel, int whitenessLevel, int ruddinessLevel) {
    }

    public void setEyeScaleLevel(int level) {
    }

    public void setFaceSlimLevel(int level) {
    }

    public void setFilter(android.graphics.Bitmap image) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setLocalViewMirror(int mirrorType) {
    }

    public void setLocalViewRotation(int rotation) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    /**
     * Links this room with another (a PK): param is {"roomId": n, "userId": "..."}. When that
     * user is in that room here, both are told (onConnectOtherRoom 0, and each sees the other
     * enter); otherwise the answer is an error.
     */
    public void ConnectOtherRoom(String param) {
        int otherRoom;
        final String otherUser;
        try {
            org.json.JSONObject json = new org.json.JSONObject(param);
            otherRoom = json.getInt("roomId");
            otherUser = json.getString("userId");
        } catch (org.json.JSONException e) {
            report(l -> l.onConnectOtherRoom("", ERR_CONNECT_OTHER_ROOM, "bad param"));
            return;
        }
        final TRTCCloud other = room(otherRoom).get(otherUser);
        if (!room(otherRoom).containsKey(otherUser) || roomId == -1) {
            report(l -> l.onConnectOtherRoom(otherUser, ERR_CONNECT_OTHER_ROOM, "user not in room"));
            return;
        }
        connectedUser = otherUser;
        final String me = userId;
        report(l -> l.onConnectOtherRoom(otherUser, 0, ""));
        report(l -> l.onRemoteUserEnterRoom(otherUser));
        if (other != null) {
            other.connectedUser = me;
            other.report(l -> l.onRemoteUserEnterRoom(me));
        }
    }

    /** Ends the link ConnectOtherRoom made: each side sees the other leave. */
    public void DisconnectOtherRoom() {
        final String otherUser = connectedUser;
        if (otherUser == null) {
            return;
        }
        connectedUser = null;
        final String me = userId;
        report(l -> l.onDisConnectOtherRoom(0, ""));
        report(l -> l.onRemoteUserLeaveRoom(otherUser, 0));
        for (LinkedHashMap<String, TRTCCloud> users : rooms.values()) {
            TRTCCloud other = users.get(otherUser);
            if (other != null && me != null && me.equals(other.connectedUser)) {
                other.connectedUser = null;
                other.report(l -> l.onRemoteUserLeaveRoom(me, 0));
            }
        }
    }

    public void startSpeedTest(int sdkAppId, String userId, String userSig) {
    }

    public void stopSpeedTest() {
    }

    // live core: the live room's encoder, view, beauty, audio and cross-room calls; there is no
    // video or audio here, so they change nothing that can be seen or heard.
    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setLocalViewRotation(int rotation) {
    }

    public void setLocalViewMirror(int mirrorType) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void stopAllRemoteView() {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void setAudioRoute(int route) {
    }

    public void setAudioCaptureVolume(int volume) {
    }

    public void setAudioPlayoutVolume(int volume) {
    }

    public void setBeautyStyle(int style, int beauty, int white, int ruddiness) {
    }

    public void setFaceSlimLevel(int level) {
    }

    public void setEyeScaleLevel(int level) {
    }

    public void setFilter(android.graphics.Bitmap image) {
    }

    public void ConnectOtherRoom(String param) {
    }

    public void DisconnectOtherRoom() {
    }
}
