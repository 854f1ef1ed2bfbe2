/*
 * Stores one support-thread message as an ORMLite row in "question_answer", with its text, time,
 * sender icon, name and user id. userId and ownerId are separate columns. All fields are object
 * types with paired getters and setters, so any value that was never set reads back as null. The
 * local id is generated on insert and carries no thread order.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * QuestionAnswer row (table "question_answer").
 */
@DatabaseTable(tableName = "question_answer")
public class QuestionAnswer implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Local key generated on insert. It says nothing about a message's place in the thread, which
     * seq holds.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "content")
    private String content;
    @DatabaseField(columnName = "created_at")
    private Date createdAt;
    @DatabaseField(columnName = "icon")
    private String icon;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "user_id")
    private Integer userId;
    /** The message's place in the thread on the server (ServiceActivity fetches after the last one kept). */
    @DatabaseField(columnName = "seq")
    private String seq;
    /** Whose support thread the message is in (the signed-in user it was fetched for). */
    @DatabaseField(columnName = "owner_id")
    private Integer ownerId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * seq is text, so comparing two values as strings orders them by characters, not numerically.
     */
    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }
}
