/*
 * Maps a row of the log_record table, which ties a video id and a queue id to a log type and holds
 * a flag for whether the record was uploaded.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "log_record")
public class LogRecord implements Serializable {

    @DatabaseField(generatedId = true, unique = true, canBeNull = false, columnName = "id")
    private Integer id;

    /**
     * This column, queue_id and log_type are created NOT NULL. All three must be set before the
     * row is inserted, or the insert fails.
     */
    @DatabaseField(canBeNull = false, columnName = "video_id")
    private Integer videoId;

    @DatabaseField(canBeNull = false, columnName = "queue_id")
    private String queueId;

    @DatabaseField(canBeNull = false, columnName = "log_type")
    private String logType;

    @DatabaseField(columnName = "uploaded")
    private Boolean uploaded;

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows.
     */
    public LogRecord() {
        super();
    }

    public Boolean getUploaded() {
        // A null flag, from a new object or a null column, is stored back as false. Callers
        // therefore always get false rather than null, and later reads see the field already set.
        if (this.uploaded == null)
            this.uploaded = false;
        return uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    private static final long serialVersionUID = 5533412913624143192L;
}
