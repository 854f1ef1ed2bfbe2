package cn.galvivo.im.utils;

import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

import cn.galvivo.im.been.IMMessage;
import cn.galvivo.im.been.ImageMessage;
import cn.galvivo.im.been.TextMessage;

/**
 * The chat message of an IM message, by the kind of its first element. No file holds this class;
 * written from its callers (ChatHomeActivity, the chat view). Custom messages (CustomMessage) wait
 * in src/pending with their chain, so they are not made here: null, as for kinds the chat does not
 * show.
 */
public class MessageFactory {

    public static IMMessage getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        TIMElemType type = message.getElement(0).getType();
        switch (type) {
            case Text:
            case Face:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            default:
                return null;
        }
    }
}
