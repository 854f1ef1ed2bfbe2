/*
 * Maps one row of the group_chat table through ORMLite annotations. It holds a group's local and
 * server identifiers, its name and info text, logo and icon paths with their etags, the owning
 * user's fields, a member count and a level. The accessors are plain getters and setters with no
 * checks. Every persisted field other than createdAt starts as null, and seq is never persisted.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "group_chat")
public class Group implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances stay readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -4338562300688361093L;

    /**
     * The database assigns this key on insert, so it is null on a new object until ORMLite creates
     * the row and writes the generated value back.
     */
    @DatabaseField(generatedId = true, unique = true, canBeNull = false, columnName = "id")
    private Integer id;

    /**
     * The index speeds up queries that filter on id_in_server. The column accepts null, so a row
     * can be stored before this value is known.
     */
    @DatabaseField(index = true, canBeNull = true, columnName = "id_in_server")
    private Integer idInServer;

    @DatabaseField(columnName = "id_in_im")
    private String idInIm;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "info")
    private String info;

    @DatabaseField(columnName = "logo_path")
    private String logoPath;

    @DatabaseField(columnName = "logo_etag")
    private String logoEtag;

    @DatabaseField(columnName = "icon_path")
    private String iconPath;

    @DatabaseField(columnName = "icon_etag")
    private String iconEtag;

    /**
     * This is set when the object is constructed, so a new Group carries the current time. When a
     * row is loaded, ORMLite replaces it with the stored value.
     */
    @DatabaseField(columnName = "created_at")
    private Date createdAt = new Date();

    @DatabaseField(columnName = "user_id")
    private Integer userId;

    @DatabaseField(columnName = "user_name")
    private String userName;

    @DatabaseField(columnName = "user_icon")
    private String userIcon;

    /**
     * This is a boxed Integer and may be null. Unboxing it to int without a check throws
     * NullPointerException, and the same holds for idInServer and userId.
     */
    @DatabaseField(columnName = "members_count")
    private Integer membersCount;

    @DatabaseField(columnName = "group_level")
    private String groupLevel;

    private String seq;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdInServer() {
        return idInServer;
    }

    public void setIdInServer(Integer idInServer) {
        this.idInServer = idInServer;
    }

    public String getIdInIm() {
        return idInIm;
    }

    public void setIdInIm(String idInIm) {
        this.idInIm = idInIm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getLogoEtag() {
        return logoEtag;
    }

    public void setLogoEtag(String logoEtag) {
        this.logoEtag = logoEtag;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconEtag() {
        return iconEtag;
    }

    public void setIconEtag(String iconEtag) {
        this.iconEtag = iconEtag;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public Integer getMembersCount() {
        return membersCount;
    }

    public void setMembersCount(Integer membersCount) {
        this.membersCount = membersCount;
    }

    public String getGroupLevel() {
        return groupLevel;
    }

    public void setGroupLevel(String groupLevel) {
        this.groupLevel = groupLevel;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }
}
