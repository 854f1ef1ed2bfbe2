// Stand-in for the Tencent IM SDK's message manager (com.tencent.imsdk.v2.V2TIMMessageManager), part of
// the IM replacement (see V2TIMManager): makes text, face, image and custom messages, sends them to
// one user through the server stand-in, pages the history, marks a conversation read, and tells the
// listeners of the messages other users sent (V2TIMManager's poll). A group's messages go to its
// members (the server refuses a sender who is not one, 10007).
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class V2TIMMessageManager {
    final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMTextElem elem = new V2TIMTextElem();
        elem.text = text;
        return create(elem);
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        V2TIMFaceElem elem = new V2TIMFaceElem();
        elem.index = index;
        elem.data = data;
        return create(elem);
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMImageElem elem = new V2TIMImageElem();
        elem.path = imagePath;
        return create(elem);
    }

    /** A voice message (the server stand-in keeps none: see V2TIMSoundElem). */
    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMSoundElem elem = new V2TIMSoundElem();
        elem.path = soundPath;
        elem.duration = duration;
        return create(elem);
    }

    /** A video message (the server stand-in keeps none: see V2TIMVideoElem). */
    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        V2TIMVideoElem elem = new V2TIMVideoElem();
        elem.videoPath = videoFilePath;
        elem.videoType = type;
        elem.duration = duration;
        elem.snapshotPath = snapshotPath;
        return create(elem);
    }

    /** A file message (the server stand-in keeps none: see V2TIMFileElem). */
    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        V2TIMFileElem elem = new V2TIMFileElem();
        elem.path = filePath;
        elem.fileName = fileName;
        return create(elem);
    }

    /** Hides the messages from this user's history (as /im/clear does up to a message). */
    public void deleteMessages(List<V2TIMMessage> messages, final V2TIMCallback callback) {
        JSONArray ids = new JSONArray();
        for (V2TIMMessage m : messages) {
            ids.put(m.msgID);
        }
        V2TIMManager.getInstance().call("/im/delete", V2TIMManager.json("msg_ids", ids), new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMCustomElem elem = new V2TIMCustomElem();
        elem.data = data;
        return create(elem);
    }

    /** The custom message with a description and extension, which the stand-in does not keep. */
    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        return createCustomMessage(data);
    }

    /** A copy of the message's content to send again (a forward). */
    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        return create(message.elem);
    }

    /** The message to send to a group mentioning these users; the stand-in keeps no mentions. */
    public V2TIMMessage createAtSignedGroupMessage(V2TIMMessage message, List<String> atUserList) {
        return message;
    }

    /** The stand-in's server keeps no revoke, so a revoke is refused. */
    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        V2TIMManager.getInstance().call("/im/revoke", V2TIMManager.json("msg_id", message.getMsgID()), V2TIMManager.voidCallback(callback));
    }

    private V2TIMMessage create(V2TIMElem elem) {
        V2TIMMessage message = new V2TIMMessage();
        message.elem = elem;
        message.self = true;
        message.sender = V2TIMManager.getInstance().getLoginUser();
        message.timestamp = System.currentTimeMillis() / 1000;
        return message;
    }

    /**
     * Sends to the user receiver, or to the group groupID when that is given. The message is
     * SENDING until the server answers, then SEND_SUCC with the server's id, seq and time, or
     * SEND_FAIL with the server's code (20007: the receiver blocked this user). Images are uploaded
     * first. Answers the message's id (empty until the server gave one).
     */
    public String sendMessage(final V2TIMMessage message, final String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              final V2TIMSendCallback<V2TIMMessage> callback) {
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SENDING;
        message.userID = groupID == null ? receiver : null;
        message.groupID = groupID;
        final V2TIMImageElem image = message.getImageElem();
        if (image != null && image.imageList.isEmpty()) {
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(new File(image.path).toPath());
            } catch (Exception e) {
                fail(message, callback, 6004, "image file unreadable: " + image.path);
                return "";
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.path, options);
            final V2TIMImageElem.V2TIMImage original = new V2TIMImageElem.V2TIMImage();
            original.width = options.outWidth;
            original.height = options.outHeight;
            original.size = bytes.length;
            V2TIMManager.getInstance().call("/im/file/upload", V2TIMManager.json("data", Base64.getEncoder().encodeToString(bytes),
                    "name", new File(image.path).getName()), new V2TIMValueCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    original.uuid = ((JSONObject) data).optString("uuid");
                    original.url = ((JSONObject) data).optString("url");
                    image.imageList.add(original);
                    send(message, receiver, groupID, callback);
                }

                @Override
                public void onError(int code, String desc) {
                    fail(message, callback, code, desc);
                }
            });
            return "";
        }
        send(message, receiver, groupID, callback);
        return message.msgID == null ? "" : message.msgID;
    }

    private void send(final V2TIMMessage message, final String receiver, final String groupID, final V2TIMSendCallback<V2TIMMessage> callback) {
        V2TIMManager.getInstance().call("/im/send", V2TIMManager.json("receiver", receiver, "group_id", groupID, "elems", message.elemsJson()),
                new V2TIMValueCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        message.fill((JSONObject) data, V2TIMManager.getInstance().getLoginUser());
                        if (callback != null) {
                            callback.onSuccess(message);
                        }
                        V2TIMManager.getConversationManager().refresh(groupID != null ? "group_" + groupID : "c2c_" + receiver);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        fail(message, callback, code, desc);
                    }
                });
    }

    private void fail(V2TIMMessage message, V2TIMSendCallback<V2TIMMessage> callback, int code, String desc) {
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
        if (callback != null) {
            callback.onError(code, desc);
        }
    }

    /** count messages with this user before lastMsg (the newest when null), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         final V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(V2TIMManager.json("peer", userID, "count", count, "last_seq", lastMsg == null ? 0 : lastMsg.seq), callback);
    }

    /** count messages of the group before lastMsg (the newest when null), newest first. */
    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                           final V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(V2TIMManager.json("group_id", groupID, "count", count, "last_seq", lastMsg == null ? 0 : lastMsg.seq), callback);
    }

    /**
     * A page of a one-to-one or group conversation on either side of an anchor (see
     * V2TIMMessageListGetOption): older ones newest first, newer ones oldest first.
     */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, final V2TIMValueCallback<List<V2TIMMessage>> callback) {
        boolean newer = option.getType == V2TIMMessageListGetOption.V2TIM_GET_CLOUD_NEWER_MSG
                || option.getType == V2TIMMessageListGetOption.V2TIM_GET_LOCAL_NEWER_MSG;
        JSONObject request = option.groupID != null ? V2TIMManager.json("group_id", option.groupID) : V2TIMManager.json("peer", option.userID);
        try {
            request.put("count", option.count);
            request.put("newer", newer);
            if (option.lastMsg != null) {
                request.put("last_seq", option.lastMsg.seq);
            } else if (option.lastMsgSeq > 0) {
                // the message of that sequence number is in the page
                request.put("last_seq", newer ? option.lastMsgSeq - 1 : option.lastMsgSeq + 1);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        history(request, callback);
    }

    /** The messages of these ids that the signed-in user sent or received. */
    public void findMessages(List<String> messageIDList, final V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(V2TIMManager.json("msg_ids", new JSONArray(messageIDList)), callback, "/im/find");
    }

    private void history(JSONObject request, final V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(request, callback, "/im/history");
    }

    private void history(JSONObject request, final V2TIMValueCallback<List<V2TIMMessage>> callback, String path) {
        V2TIMManager.getInstance().call(path, request, new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                JSONArray page = (JSONArray) data;
                List<V2TIMMessage> list = new ArrayList<>();
                for (int i = 0; i < page.length(); i++) {
                    list.add(V2TIMMessage.fromJson(page.optJSONObject(i), V2TIMManager.getInstance().getLoginUser()));
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** The conversation's unread count falls to 0; the other user gets a read receipt. */
    public void markC2CMessageAsRead(final String userID, final V2TIMCallback callback) {
        V2TIMManager.getInstance().call("/im/read", V2TIMManager.json("peer", userID), new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess();
                }
                V2TIMManager.getConversationManager().refresh("c2c_" + userID);
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    /** Every conversation's unread count falls to 0 (each one-to-one peer gets a receipt). */
    public void markAllMessageAsRead(final V2TIMCallback callback) {
        V2TIMManager.getConversationManager().getConversationList(0, Integer.MAX_VALUE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                for (V2TIMConversation c : result.conversationList) {
                    if (c.unreadCount == 0) {
                        continue;
                    }
                    if (c.groupID != null) {
                        markGroupMessageAsRead(c.groupID, null);
                    } else {
                        markC2CMessageAsRead(c.userID, null);
                    }
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    /** The group conversation's unread count falls to 0. */
    public void markGroupMessageAsRead(final String groupID, final V2TIMCallback callback) {
        V2TIMManager.getInstance().call("/im/read", V2TIMManager.json("group_id", groupID), new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onSuccess();
                }
                V2TIMManager.getConversationManager().refresh("group_" + groupID);
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    /** Sets the signed-in user's receive option for the group (0 all messages, 2 none), kept by the server stand-in. */
    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        V2TIMManager.getInstance().call("/im/group/recv_opt", V2TIMManager.json("group_id", groupID, "opt", opt),
                V2TIMManager.voidCallback(callback));
    }

    /** Hides the history with this user for the signed-in user. */
    public void clearC2CHistoryMessage(String userID, final V2TIMCallback callback) {
        V2TIMManager.getInstance().call("/im/clear", V2TIMManager.json("peer", userID), V2TIMManager.voidCallback(callback));
    }

    /** Hides the group's history for the signed-in user. */
    public void clearGroupHistoryMessage(String groupID, final V2TIMCallback callback) {
        V2TIMManager.getInstance().call("/im/clear", V2TIMManager.json("group_id", groupID), V2TIMManager.voidCallback(callback));
    }

    void dispatch(JSONObject polled) {
        String me = V2TIMManager.getInstance().getLoginUser();
        JSONArray messages = polled.optJSONArray("messages");
        List<String> peers = new ArrayList<>();
        for (int i = 0; messages != null && i < messages.length(); i++) {
            V2TIMMessage message = V2TIMMessage.fromJson(messages.optJSONObject(i), me);
            for (V2TIMAdvancedMsgListener listener : listeners) {
                listener.onRecvNewMessage(message);
            }
            String conversationID = message.groupID != null ? "group_" + message.groupID : "c2c_" + message.userID;
            if (!peers.contains(conversationID)) {
                peers.add(conversationID);
            }
        }
        JSONArray read = polled.optJSONArray("receipts");
        if (read != null && read.length() > 0) {
            List<V2TIMMessageReceipt> receipts = new ArrayList<>();
            for (int i = 0; i < read.length(); i++) {
                V2TIMMessageReceipt receipt = new V2TIMMessageReceipt();
                receipt.userID = read.optJSONObject(i).optString("user_id");
                receipt.timestamp = read.optJSONObject(i).optLong("timestamp");
                receipts.add(receipt);
            }
            for (V2TIMAdvancedMsgListener listener : listeners) {
                listener.onRecvC2CReadReceipt(receipts);
            }
        }
        for (String peer : peers) {
            V2TIMManager.getConversationManager().refresh(peer);
        }
    }
}
