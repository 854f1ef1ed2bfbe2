package cn.galvivo.bean.eventbus;

/**
 * Posted when the user asks to apply again for a group whose application was refused (GroupAdapter's
 * 重新申请), with that application's id.
 */
public class GroupApplyAgainEvent {
    public final Integer applyId;

    public GroupApplyAgainEvent(Integer applyId) {
        this.applyId = applyId;
    }
}
