package cn.galvivo.modules.im.model.bean;

/**
 * A user as the server names one inside another object (a comment's writer, the user a reply
 * answers): the id (as text), name, icon path and URL and VIP level.
 */
public class SimpleUser {
    public String id;
    public String name;
    public String icon;
    public String icon_url;
    public Integer vip;
}
