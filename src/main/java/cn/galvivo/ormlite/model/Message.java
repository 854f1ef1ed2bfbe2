/*
 * Maps one message to the message table through ORMLite, storing its server id, content, kind,
 * operation, note, logo path, timestamp, the ids it refers to and a read flag. The related User is
 * carried only in memory, since that field is transient and has no column. id_in_server and who_id
 * are indexed for lookups.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * Message row (table "message").
 */
@DatabaseTable(tableName = "message")
public class Message implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    /**
     * Indexed so that a message can be found by the server's id without scanning the table.
     */
    @DatabaseField(columnName = "id_in_server", index = true)
    private Integer idInServer;
    @DatabaseField(columnName = "content")
    private String content;
    @DatabaseField(columnName = "create_at")
    private Date createAt;
    @DatabaseField(columnName = "kind")
    private String kind;
    @DatabaseField(columnName = "logo_path")
    private String logoPath;
    /**
     * note, operation and whatId have getters only, and ORMLite fills them from their columns by
     * field access when a row is read.
     */
    @DatabaseField(columnName = "note")
    private String note;
    @DatabaseField(columnName = "operation")
    private String operation;
    @DatabaseField(columnName = "readed")
    private Boolean readed;
    private transient User user;
    @DatabaseField(columnName = "what_id")
    private Integer whatId;
    @DatabaseField(columnName = "who_id", index = true)
    private Integer whoId;
    @DatabaseField(columnName = "user_id")
    private Integer userId;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setReaded(Boolean readed) {
        this.readed = readed;
    }

    /** Read by the older message list (ui.activity.hanlder.MessageAdapter); null counts as unread there. */
    public Boolean getReaded() {
        // Examples: null gives false, Boolean.FALSE gives false and Boolean.TRUE gives true. The
        // result is never null, even though the stored field can be.
        return readed != null && readed;
    }

    public String getNote() {
        return note;
    }

    public String getOperation() {
        return operation;
    }

    public Integer getWhatId() {
        return whatId;
    }

    public Integer getWhoId() {
        return whoId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setWhoId(Integer whoId) {
        this.whoId = whoId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
