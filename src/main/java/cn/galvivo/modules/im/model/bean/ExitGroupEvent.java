package cn.galvivo.modules.im.model.bean;

/**
 * Posted when the user left a group (GroupDetailActivity's 退出群组), carrying the group's id where
 * the poster knows it. No file held this class; written from its callers.
 */
public class ExitGroupEvent {
    public String groupId;

    public ExitGroupEvent(String groupId) {
        this.groupId = groupId;
    }
}
