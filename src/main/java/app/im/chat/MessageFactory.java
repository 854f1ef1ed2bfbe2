package app.im.chat;

import com.tencent.imsdk.v2.V2TIMMessage;

import cn.galvivo.modules.im.model.msessage.CustomMessage;
import cn.galvivo.modules.im.model.msessage.FileMessage;
import cn.galvivo.modules.im.model.msessage.GroupTipMessage;
import cn.galvivo.modules.im.model.msessage.ImageMessage;
import cn.galvivo.modules.im.model.msessage.Message;
import cn.galvivo.modules.im.model.msessage.TextMessage;
import cn.galvivo.modules.im.model.msessage.VideoMessage;
import cn.galvivo.modules.im.model.msessage.VoiceMessage;

/**
 * The newer chat's message of an IM message, by the kind of its first element (text and faces are
 * text messages, as TextMessage reads both). Null for no message or a kind the chat does not show.
 */
public class MessageFactory {

    public static Message createMessage(V2TIMMessage message) {
        if (message == null) {
            return null;
        }
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
            case V2TIMMessage.V2TIM_ELEM_TYPE_FACE:
                return new TextMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return new ImageMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                return new CustomMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return new VoiceMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                return new VideoMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                return new FileMessage(message);
            case V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS:
                return new GroupTipMessage(message);
            default:
                return null;
        }
    }
}
