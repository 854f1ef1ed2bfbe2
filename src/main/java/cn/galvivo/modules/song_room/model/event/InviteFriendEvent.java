/*
 * Event pairing a KtvInvitedFriend with an add flag, so one event type serves both adding and
 * removing a friend.
 */
package cn.galvivo.modules.song_room.model.event;

import cn.galvivo.modules.song_room.model.bean.KtvInvitedFriend;
import cn.galvivo.utils.event.EventBusMessage;

public class InviteFriendEvent extends EventBusMessage {

    public KtvInvitedFriend user;
    public boolean add; // false表示删除好友

    public InviteFriendEvent(String message, KtvInvitedFriend user, boolean add) {
        super(message);
        this.user = user;
        this.add = add;
    }
}
