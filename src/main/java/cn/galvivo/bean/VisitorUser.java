package cn.galvivo.bean;

/**
 * A signed-out user's visitor identity (AppConstants.visitorUser): its id and login (atk), sent in
 * their place when joining a room.
 */
public class VisitorUser {
    public String id;
    public String atk;
    public String name;
}
