package cn.galvivo.permission.bean;

/**
 * One permission to ask for: the group name PermissionGroups expands (e.g. "STORAGE"), and the
 * title and text PermissionTipsActivity shows while the system dialog is up.
 */
public class PermissionBean {
    public String permission;
    public String title;
    public String content;

    public PermissionBean(String permission, String title, String content) {
        this.permission = permission;
        this.title = title;
        this.content = content;
    }
}
