package cn.galvivo.modules.im.model.bean;

/**
 * A user as the server names one inside another object (a comment's writer, the user a reply
 * answers, a red packet's sender): the id (as text), name, icon path and URL and VIP level.
 */
public class SimpleUser implements java.io.Serializable {
    public String id;
    public String name;
    public String icon;
    public String icon_url;
    public Integer vip;
}
