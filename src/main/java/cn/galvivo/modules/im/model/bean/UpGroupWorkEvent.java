package cn.galvivo.modules.im.model.bean;

/**
 * Posted when a work was added to a group, so the group's works page reloads (GroupWorkFragment).
 */
public class UpGroupWorkEvent {
}
