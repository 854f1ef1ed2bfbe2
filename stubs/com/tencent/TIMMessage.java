// Stand-in for the Tencent IM SDK v1 message (com.tencent.TIMMessage), over the IM replacement
// (com.tencent.imsdk.v2, see V2TIMManager): the elements the app adds (text, face, image, custom, sound, file);
// sending it (TIMConversation) makes the V2TIMMessage that goes, and a received V2TIMMessage is read
// back into elements. Holds only what the app reads.
package com.tencent;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMTextElem;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    private V2TIMMessage v2;
    private long createdAt = System.currentTimeMillis() / 1000;
    String peer;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public long getElementCount() {
        return elems.size();
    }

    /** A message made here is the signed-in user's own. */
    public boolean isSelf() {
        return v2 == null || v2.isSelf();
    }

    public String getSender() {
        return v2 == null ? V2TIMManager.getInstance().getLoginUser() : v2.getSender();
    }

    public String getMsgId() {
        return v2 == null || v2.getMsgID() == null ? "" : v2.getMsgID();
    }

    /** Seconds. */
    public long timestamp() {
        return v2 == null ? createdAt : v2.getTimestamp();
    }

    public TIMMessageStatus status() {
        if (v2 == null || v2.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SENDING) {
            return TIMMessageStatus.Sending;
        }
        return v2.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL ? TIMMessageStatus.SendFail : TIMMessageStatus.SendSucc;
    }

    public TIMConversation getConversation() {
        if (v2 != null && v2.getGroupID() != null) {
            return new TIMConversation(TIMConversationType.Group, v2.getGroupID());
        }
        return new TIMConversation(TIMConversationType.C2C, v2 != null && v2.getUserID() != null ? v2.getUserID() : peer);
    }

    /** The V2 message that carries these elements: made on the first send, kept for a resend. */
    V2TIMMessage toV2() {
        if (v2 != null) {
            return v2;
        }
        V2TIMMessage message = null;
        for (TIMElem elem : elems) {
            V2TIMMessage part;
            if (elem instanceof TIMTextElem) {
                part = V2TIMManager.getMessageManager().createTextMessage(((TIMTextElem) elem).getText());
            } else if (elem instanceof TIMFaceElem) {
                part = V2TIMManager.getMessageManager().createFaceMessage(((TIMFaceElem) elem).getIndex(), null);
            } else if (elem instanceof TIMImageElem) {
                part = V2TIMManager.getMessageManager().createImageMessage(((TIMImageElem) elem).getPath());
            } else if (elem instanceof TIMCustomElem) {
                part = V2TIMManager.getMessageManager().createCustomMessage(((TIMCustomElem) elem).getData());
            } else if (elem instanceof TIMSoundElem) {
                part = V2TIMManager.getMessageManager().createSoundMessage(((TIMSoundElem) elem).getPath(), (int) ((TIMSoundElem) elem).getDuration());
            } else if (elem instanceof TIMFileElem) {
                part = V2TIMManager.getMessageManager().createFileMessage(((TIMFileElem) elem).getPath(), ((TIMFileElem) elem).getFileName());
            } else {
                // An element of any kind not listed here is left out of the message that goes.
                continue;
            }
            if (message == null) {
                message = part;
            } else {
                firstElem(message).appendElem(firstElem(part));
            }
        }
        v2 = message;
        return message;
    }

    static TIMMessage fromV2(V2TIMMessage message) {
        TIMMessage m = new TIMMessage();
        m.v2 = message;
        // Only the six element kinds below are read back. A received element of any other kind,
        // such as a location or group tip, is left out, so getElementCount counts fewer elements
        // than the SDK's own message would hold.
        for (V2TIMElem e = firstElem(message); e != null; e = e.getNextElem()) {
            if (e instanceof V2TIMTextElem) {
                TIMTextElem text = new TIMTextElem();
                text.setText(((V2TIMTextElem) e).getText());
                m.elems.add(text);
            } else if (e instanceof V2TIMFaceElem) {
                TIMFaceElem face = new TIMFaceElem();
                face.setIndex(((V2TIMFaceElem) e).getIndex());
                m.elems.add(face);
            } else if (e instanceof V2TIMImageElem) {
                TIMImageElem image = new TIMImageElem();
                image.setPath(((V2TIMImageElem) e).getPath());
                List<V2TIMImageElem.V2TIMImage> list = ((V2TIMImageElem) e).getImageList();
                image.image = list.isEmpty() ? null : list.get(0);
                m.elems.add(image);
            } else if (e instanceof V2TIMCustomElem) {
                TIMCustomElem custom = new TIMCustomElem();
                custom.setData(((V2TIMCustomElem) e).getData());
                custom.setDesc(((V2TIMCustomElem) e).getDescription());
                m.elems.add(custom);
            } else if (e instanceof V2TIMSoundElem) {
                TIMSoundElem sound = new TIMSoundElem();
                sound.setPath(((V2TIMSoundElem) e).getPath());
                sound.setDuration(((V2TIMSoundElem) e).getDuration());
                m.elems.add(sound);
            } else if (e instanceof V2TIMFileElem) {
                TIMFileElem file = new TIMFileElem();
                file.setPath(((V2TIMFileElem) e).getPath());
                file.setFileName(((V2TIMFileElem) e).getFileName());
                m.elems.add(file);
            }
        }
        return m;
    }

    private static V2TIMElem firstElem(V2TIMMessage message) {
        if (message == null) {
            return null;
        }
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return message.getTextElem();
            case V2TIMMessage.V2TIM_ELEM_TYPE_FACE:
                return message.getFaceElem();
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return message.getImageElem();
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                return message.getCustomElem();
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return message.getSoundElem();
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                return message.getFileElem();
            default:
                return null;
        }
    }
}
