/*
 * Builds a chat barrage once the sender's profile loads. A colored name segment and an uncolored
 * content segment are appended to messageList. The name is either the hidden name or the real name
 * linked to the profile. The list is then set on the message and handed to addChatBarrage. Profile
 * failures are ignored.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.ChatEntityV630
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630ListBean
import cn.galvivo.modules.live_trtc.util.UserInfoLoader
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import org.json.JSONObject

class UserJoinMessageCallback (
        val msgJson: JSONObject,
        val color: String,
        val messageList: MutableList<ChatEntityV630ListBean>,
        val content: String,
        val message: ChatEntityV630?,
        val presenter: LiveTrtcRootPresenter
        ) : UserInfoLoader.UserInfoCallback {
    override fun onUserInfo(info: V2TIMUserFullInfo?) {

        val userInfo = UserInfoLoader.toLiveUserInfo(info);
        // When "hide" holds an object the hidden name replaces the real one, and the segment gets no
        // "profile" option, so it carries no profile link.
        if( msgJson.optJSONObject("hide") != null ) {
            val hide = msgJson.optJSONObject("hide");

            val info = ChatEntityV630ListBean();
            info.kind = "text";
            info.color = color;
            info.content = hide.optString("hide_name")+":";

            messageList.add(info);
        }
        else {

            val info = ChatEntityV630ListBean();
            info.kind = "text";
            info.color = color;
            info.content = userInfo.name + ":";
            info.option = "profile";

            messageList.add(info);
        }

        // The content segment carries no color, so only the name is tinted.
        val info = ChatEntityV630ListBean();
        info.kind = "text";
        info.content = content;

        messageList.add(info);
        message?.list = messageList;

        // A null message skips display, although the segments stay appended to the caller's list.
        if (message != null) presenter.rootFragment.optionFragment?.businessFragment?.addChatBarrage(message);

    }
    /**
     * There is no fallback: without a profile the message is never shown.
     */
    override fun onError() {

    }
}
