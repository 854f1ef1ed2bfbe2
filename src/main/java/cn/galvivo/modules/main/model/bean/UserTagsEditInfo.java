package cn.galvivo.modules.main.model.bean;

/**
 * The answer to POST /v2/user/edit_tags; UserTagsActivity reads only the envelope's state and msg.
 */
public class UserTagsEditInfo {
}
