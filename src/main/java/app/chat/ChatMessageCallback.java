/*
 * Callback contract through which a chat message source reports loaded, added, revoked and
 * received messages, send results, paging and loading state, errors and selection-mode changes to
 * its listener. Each event has its own method, and the interface itself imposes no call order.
 */
package app.chat;

import cn.galvivo.modules.im.model.bean.FaceMessage;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.List;

public interface ChatMessageCallback {

    void onMessagesLoaded(List<V2TIMMessage> messageInfoList);

    void onMessageAdded(V2TIMMessage info);

    void onMessageRevoked(V2TIMMessage info);

    //加载完成
    void onLoadFinished();

    void onNoMoreData();

    void onClear();

    void onShowLoading();

    void onHideLoading();

    void onError2(String code);

    void onFaceMessage(FaceMessage transformFaceChatMessageInfo2);

    void onUnread();

    /**
     * Delivers the failing message together with the error code and text, so the listener can mark
     * or retry that specific item.
     */
    void onSendFailed(int errorCode, String errorMessage, V2TIMMessage info);

    void onReset();

    void onRefresh();

    void onComplete();

    void onMessageSent(V2TIMMessage message);

    void onMessagesReceived(List<V2TIMMessage> v2TIMMessageList);

    void onSelectMode(boolean selectMode);

    public void onSetEnabled(boolean enabled);
}
