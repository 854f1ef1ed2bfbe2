package cn.galvivo.modules.im.model.bean;

/**
 * Posted when a work was added to a group, so the group's works page reloads (GroupWorkFragment).
 * No file held this class; written from its callers.
 */
public class UpGroupWorkEvent {
}
