package cn.galvivo.modules.im.model.bean;

/**
 * Posted after a group work was changed (GroupWorkFragment), so the recommended works reload
 * (GroupWorkRecommendFragment).
 */
public class EditGroupWorkEvent {
    public String groupId;

    public EditGroupWorkEvent(String groupId) {
        this.groupId = groupId;
    }
}
