package cn.galvivo.modules.im.model.bean;

/**
 * What a group admin does to a work of the group (POST /v1/group/item_action, GroupWorkFragment's
 * menu): the work's item id and the action's kind ("delete", or the menu entry's kind).
 */
public class BodyEditGroupWork {
    public String item_id;
    public String kind;
}
