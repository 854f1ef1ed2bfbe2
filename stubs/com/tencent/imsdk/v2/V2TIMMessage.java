// Stand-in for the Tencent IM SDK's message (com.tencent.imsdk.v2.V2TIMMessage), part of the IM
// replacement (see V2TIMManager): made by V2TIMMessageManager's create methods, or from what the
// server stand-in answers (history, new messages). One-to-one and group messages.
package com.tencent.imsdk.v2;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    // The kinds the newer chat's messages read (the server stand-in keeps none of them)
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;

    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    /** A message its sender took back (none is taken back here). */
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    String msgID;
    long seq;
    String sender;
    String userID;
    String groupID;
    int localCustomInt;
    String localCustomData;
    long timestamp;
    boolean self;
    boolean peerRead;
    boolean read;
    int status = V2TIM_MSG_STATUS_SENDING;
    String nickName;
    String faceUrl;
    V2TIMElem elem;

    public String getMsgID() {
        return msgID;
    }

    public long getSeq() {
        return seq;
    }

    public String getSender() {
        return sender;
    }

    /** The other user of a one-to-one message. */
    public String getUserID() {
        return userID;
    }

    /** The group of a group message, null for a one-to-one message. */
    public String getGroupID() {
        return groupID;
    }

    /** A string the app keeps on the message on this device only. */
    public String getLocalCustomData() {
        return localCustomData;
    }

    public void setLocalCustomData(String localCustomData) {
        this.localCustomData = localCustomData;
    }

    /** The message's random number; the stand-in's server numbers messages by seq and has none (0). */
    public long getRandom() {
        return 0;
    }

    /** A number the app keeps on the message on this device only. */
    public int getLocalCustomInt() {
        return localCustomInt;
    }

    public void setLocalCustomInt(int localCustomInt) {
        this.localCustomInt = localCustomInt;
    }

    /** Seconds, as the server stamped it (now, for a message not sent yet). */
    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isPeerRead() {
        return peerRead;
    }

    public int getStatus() {
        return status;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getElemType() {
        return elem == null ? V2TIM_ELEM_TYPE_NONE : elem.type;
    }

    public V2TIMTextElem getTextElem() {
        return elem instanceof V2TIMTextElem ? (V2TIMTextElem) elem : null;
    }

    public V2TIMFaceElem getFaceElem() {
        return elem instanceof V2TIMFaceElem ? (V2TIMFaceElem) elem : null;
    }

    public V2TIMImageElem getImageElem() {
        return elem instanceof V2TIMImageElem ? (V2TIMImageElem) elem : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return elem instanceof V2TIMCustomElem ? (V2TIMCustomElem) elem : null;
    }

    // The newer chat's message kinds

    public V2TIMSoundElem getSoundElem() {
        return elem instanceof V2TIMSoundElem ? (V2TIMSoundElem) elem : null;
    }

    public V2TIMVideoElem getVideoElem() {
        return elem instanceof V2TIMVideoElem ? (V2TIMVideoElem) elem : null;
    }

    public V2TIMFileElem getFileElem() {
        return elem instanceof V2TIMFileElem ? (V2TIMFileElem) elem : null;
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return elem instanceof V2TIMGroupTipsElem ? (V2TIMGroupTipsElem) elem : null;
    }

    /** The sender's card in a group: the stand-in keeps none, so null (the app then shows the nick name). */
    public String getNameCard() {
        return null;
    }

    /** Whether this user has read the message: one's own, or one whose conversation was read. */
    public boolean isRead() {
        return self || read;
    }

    // ---- the wire form the server stand-in keeps ----

    JSONArray elemsJson() {
        JSONArray elems = new JSONArray();
        for (V2TIMElem e = elem; e != null; e = e.next) {
            if (e instanceof V2TIMTextElem) {
                elems.put(V2TIMManager.json("type", e.type, "text", ((V2TIMTextElem) e).text));
            } else if (e instanceof V2TIMFaceElem) {
                V2TIMFaceElem f = (V2TIMFaceElem) e;
                elems.put(V2TIMManager.json("type", e.type, "index", f.index,
                        "data", f.data == null ? null : Base64.getEncoder().encodeToString(f.data)));
            } else if (e instanceof V2TIMImageElem) {
                V2TIMImageElem.V2TIMImage image = ((V2TIMImageElem) e).imageList.get(0);
                elems.put(V2TIMManager.json("type", e.type, "uuid", image.uuid, "url", image.url,
                        "width", image.width, "height", image.height, "size", image.size));
            } else if (e instanceof V2TIMCustomElem) {
                V2TIMCustomElem c = (V2TIMCustomElem) e;
                elems.put(V2TIMManager.json("type", e.type,
                        "data", c.data == null ? "" : Base64.getEncoder().encodeToString(c.data),
                        "desc", c.description, "ext", c.extension));
            }
        }
        return elems;
    }

    /** Fills the server's fields of a message (id, seq, time, sender...) as seen by the user me. */
    void fill(JSONObject m, String me) {
        msgID = m.optString("msg_id");
        seq = m.optLong("seq");
        sender = m.optString("sender");
        String receiver = m.optString("receiver");
        self = sender.equals(me);
        groupID = m.has("group_id") ? m.optString("group_id") : null;
        userID = groupID != null ? null : self ? receiver : sender;
        timestamp = m.optLong("timestamp");
        nickName = m.optString("nick_name");
        faceUrl = m.optString("face_url");
        status = V2TIM_MSG_STATUS_SEND_SUCC;
        read = m.optBoolean("read");
    }

    static V2TIMMessage fromJson(JSONObject m, String me) {
        V2TIMMessage message = new V2TIMMessage();
        message.fill(m, me);
        JSONArray elems = m.optJSONArray("elems");
        for (int i = 0; elems != null && i < elems.length(); i++) {
            JSONObject e = elems.optJSONObject(i);
            V2TIMElem elem;
            switch (e.optInt("type")) {
                case V2TIM_ELEM_TYPE_TEXT:
                    V2TIMTextElem text = new V2TIMTextElem();
                    text.text = e.optString("text");
                    elem = text;
                    break;
                case V2TIM_ELEM_TYPE_FACE:
                    V2TIMFaceElem face = new V2TIMFaceElem();
                    face.index = e.optInt("index");
                    face.data = e.isNull("data") ? null : Base64.getDecoder().decode(e.optString("data"));
                    elem = face;
                    break;
                case V2TIM_ELEM_TYPE_IMAGE:
                    V2TIMImageElem imageElem = new V2TIMImageElem();
                    V2TIMImageElem.V2TIMImage image = new V2TIMImageElem.V2TIMImage();
                    image.uuid = e.optString("uuid");
                    image.url = e.optString("url");
                    image.width = e.optInt("width");
                    image.height = e.optInt("height");
                    image.size = e.optInt("size");
                    imageElem.imageList.add(image);
                    elem = imageElem;
                    break;
                case V2TIM_ELEM_TYPE_CUSTOM:
                    V2TIMCustomElem custom = new V2TIMCustomElem();
                    custom.data = Base64.getDecoder().decode(e.optString("data"));
                    custom.description = e.isNull("desc") ? null : e.optString("desc");
                    custom.extension = e.isNull("ext") ? null : e.optString("ext");
                    elem = custom;
                    break;
                default:
                    continue;
            }
            if (message.elem == null) {
                message.elem = elem;
            } else {
                message.elem.appendElem(elem);
            }
        }
        return message;
    }
}
