/*
 * Builds one chat barrage once the sender's IM profile arrives. onUserInfo appends segments to the
 * given messageList in a fixed order: a colored name segment, the content text, and, when a source
 * tag is present and the local user is host, a tag icon and tag text. It then sets that list on
 * the message and passes the message to the business fragment's addChatBarrage. onError does
 * nothing, so a failed profile lookup shows no barrage.
 */
package cn.galvivo.modules.live_trtc.presenter

import cn.galvivo.modules.live_trtc.bean.ChatEntityV630
import cn.galvivo.modules.live_trtc.bean.ChatEntityV630ListBean
import cn.galvivo.modules.live_trtc.bean.LiveIM2077SourceTag
import cn.galvivo.modules.live_trtc.util.UserInfoLoader
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import json.JsonUtil
import org.json.JSONObject

class SourceTagMessageCallback (
        val msgJson: JSONObject,
        val color: String,
        val messageList: MutableList<ChatEntityV630ListBean>,
        val content: String,
        val message: ChatEntityV630?,
        val presenter: LiveTrtcRootPresenter
        ) : UserInfoLoader.UserInfoCallback {

    override fun onUserInfo(info: V2TIMUserFullInfo?) {

        val userInfo = UserInfoLoader.toLiveUserInfo(info);
        // A "hide" object puts its hide_name in place of the real name and leaves off the
        // "profile" option, so the name is not linked.
        if( msgJson.optJSONObject("hide") != null ) {
            val hide = msgJson.optJSONObject("hide");

            val ii = ChatEntityV630ListBean();
            ii.kind = "text";
            ii.color = color;
            ii.content = hide.optString("hide_name")+":";

            messageList.add(ii);
        }
        else {

            val ii = ChatEntityV630ListBean();
            ii.kind = "text";
            ii.color = color;
            ii.content = userInfo.name + ":";
            ii.option = "profile";

            messageList.add(ii);
        }

        // The content segment gets no color, unlike the name segment before it.
        val ii = ChatEntityV630ListBean();
        ii.kind = "text";
        ii.content = content;

        messageList.add(ii);

        // src_tag
        var src_tag: LiveIM2077SourceTag? = null;
        // Without a "source_tag" object src_tag stays null and only name and content are shown.
        if( msgJson.optJSONObject("source_tag") != null ) {
            val js = msgJson.optJSONObject("source_tag");
            // The tag's JSON text is parsed into LiveIM2077SourceTag; its bg_icon and text fill
            // the two segments below.
            src_tag = JsonUtil.fromJson(js.toString(),LiveIM2077SourceTag::class.java);
        }

        // 如果存在，切是主播
        if( src_tag!=null&& LiveUserInfoCache.instance.liveParam?.isHost==true ) {
            run {
                val i = ChatEntityV630ListBean()
                i.kind = "img"
                i.img_url = src_tag.bg_icon
                messageList.add(i)
            }
            run {
                val i = ChatEntityV630ListBean()
                i.kind = "text"
                i.content = src_tag.text
                messageList.add(i)
            }
        }

        // messageList is the caller's list, so the segments also stay in it; with a null message
        // they are built but never displayed.
        message?.list = messageList;
        if (message != null) {
            presenter.rootFragment.optionFragment?.businessFragment?.addChatBarrage(message);
        }

    }
    override fun onError() {

    }
}
