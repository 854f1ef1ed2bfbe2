package cn.galvivo.net;

import cn.galvivo.ormlite.model.User;

/**
 * A user signed in with a third-party account who still has to bind a phone: held here (not yet
 * the current login) with the profile the platform gave, until the phone is verified.
 */
public enum TempCurrentUser {
    INS;

    private User tempUser;
    private String nickName;
    private String storage;
    private String iconPath;
    private String largeIconPath;
    private String openId;
    private String platForm;

    public User getTempUser() { return tempUser; }

    public void setTempUser(User tempUser) { this.tempUser = tempUser; }

    public String getNickName() { return nickName; }

    public void setNickName(String nickName) { this.nickName = nickName; }

    public String getStorage() { return storage; }

    public void setStorage(String storage) { this.storage = storage; }

    public String getIconPath() { return iconPath; }

    public void setIconPath(String iconPath) { this.iconPath = iconPath; }

    public String getLargeIconPath() { return largeIconPath; }

    public void setLargeIconPath(String largeIconPath) { this.largeIconPath = largeIconPath; }

    public String getOpenId() { return openId; }

    public void setOpenId(String openId) { this.openId = openId; }

    public String getPlatForm() { return platForm; }

    public void setPlatForm(String platForm) { this.platForm = platForm; }
}
