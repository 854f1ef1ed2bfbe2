package cn.galvivo.im.been;

import com.tencent.TIMFriendFutureItem;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ormlite.model.User;

/**
 * The friend requests' row of the conversation list: the latest request and who sent it.
 */
public class FriendshipConversation extends Conversation {
    private TIMFriendFutureItem futureItem;

    public FriendshipConversation(TIMFriendFutureItem futureItem) {
        this.futureItem = futureItem;
    }

    public void setFutureItem(TIMFriendFutureItem futureItem) {
        this.futureItem = futureItem;
    }

    @Override
    public User getUser() {
        return null;
    }

    @Override
    public String getName() {
        return MyApplication.getResString(R.string.new_friend_request);
    }

    @Override
    public CharSequence getLastMessageSummary() {
        return futureItem.getIdentifier() + ": " + futureItem.getAddWording();
    }

    @Override
    public long getLastMessageTime() {
        return futureItem.getAddTime();
    }

    /** ChatHomeActivity keeps no count of the requests: the row shows none. */
    @Override
    public long getUnreadNum() {
        return 0;
    }
}
