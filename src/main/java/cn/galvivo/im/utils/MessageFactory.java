package cn.galvivo.im.utils;

import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

import cn.galvivo.im.been.CustomMessage;
import cn.galvivo.im.been.FileMessage;
import cn.galvivo.im.been.IMMessage;
import cn.galvivo.im.been.ImageMessage;
import cn.galvivo.im.been.TextMessage;
import cn.galvivo.im.been.VoiceMessage;

/**
 * The chat message of an IM message, by the kind of its first element. No file holds this class;
 * written from its callers (ChatHomeActivity, the chat view). Custom messages are CustomMessage
 * (r8 chat8: works, materials, lives, web pages, stickers; a typing notice or
 * unknown data is not shown); a sound element is a VoiceMessage (the stand-in carries none yet); null
 * for kinds the chat does not show.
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
            case Custom:
                CustomMessage custom = new CustomMessage(message);
                return custom.getContentType() == CustomMessage.Type.COLORV ? custom : null;
            case Sound:
                return new VoiceMessage(message);
            case File:
                return new FileMessage(message);
            default:
                return null;
        }
    }
}
