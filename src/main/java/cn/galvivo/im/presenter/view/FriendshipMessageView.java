package cn.galvivo.im.presenter.view;

import com.tencent.TIMFriendFutureItem;

/**
 * What FriendshipPresenter tells the conversation list (ChatHomeActivity).
 */
public interface FriendshipMessageView {

    /** The latest friend request and how many are unread. */
    void onFriendshipLastMessage(TIMFriendFutureItem futureItem, long unReadNum);

    /** The friend requests changed. */
    void updateFriendshipMessage();
}
