package cn.galvivo.modules.im.model.bean;

/**
 * Posted when the user left a group (GroupDetailActivity's 退出群组), carrying the group's id where
 * the poster knows it.
 */
public class ExitGroupEvent {
    public String groupId;

    public ExitGroupEvent(String groupId) {
        this.groupId = groupId;
    }
}
