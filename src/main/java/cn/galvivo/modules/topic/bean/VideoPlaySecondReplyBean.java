/*
 * Second-level reply with id, text, time, its author and the optional user it answers.
 */
package cn.galvivo.modules.topic.bean;

import cn.galvivo.modules.im.model.bean.SimpleUser;

public class VideoPlaySecondReplyBean {
    public String id;
    public String union_id;
    public String created_at;
    public String content;

    public SimpleUser user;
    public SimpleUser reply_user;
}
