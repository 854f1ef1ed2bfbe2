/*
 * Holds one photo both as an ORMLite row in "photo" and as a Serializable object passed between
 * parts of the app. The columns carry the local id, the indexed server id, the code, two dates, a
 * sequence string and etag/path pairs for the logo, the photo and the original image. Several
 * fields have no column. faved is transient, so even Java serialization drops it. selected and the
 * four public URL and server-path strings are plain fields, so they survive serialization but are
 * never written to the table.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * Photo row (table "photo").
 */
@DatabaseTable(tableName = "photo")
public class Photo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    /**
     * Indexed, so queries that filter on the server id can use the index instead of scanning the
     * table. It is independent of the local generated id above.
     */
    @DatabaseField(columnName = "id_in_server", index = true)
    private Integer idInServer;
    @DatabaseField(columnName = "code")
    private String code;
    @DatabaseField(columnName = "created_at")
    private Date createdAt;
    /**
     * Neither a column nor serialized, so it reads false after a row is loaded or an object is
     * deserialized, whatever value it held before.
     */
    private transient boolean faved;
    @DatabaseField(columnName = "logo_etag")
    private String logoEtag;
    @DatabaseField(columnName = "logo_path")
    private String logoPath;
    @DatabaseField(columnName = "photo_etag")
    private String photoEtag;
    @DatabaseField(columnName = "photo_path")
    private String photoPath;
    /**
     * Not a column and not transient, so it is kept through Java serialization but is null
     * whenever the row is read back from the database.
     */
    private Boolean selected;
    @DatabaseField(columnName = "seq")
    private String seq;
    @DatabaseField(columnName = "orig_etag")
    private String origEtag;
    @DatabaseField(columnName = "released_at")
    private Date releasedAt;
    @DatabaseField(columnName = "statuse_id")
    private Integer statuseId;
    /**
     * These public fields are read and written directly and have no columns. A photo loaded from
     * the table therefore has them null even if they were set before it was saved.
     */
    public String logo_url;
    public String photo_url;
    public String serverLogoPath;
    public String serverPhotoPath;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean getFaved() {
        return faved;
    }

    public void setFaved(boolean faved) {
        this.faved = faved;
    }

    public String getLogoEtag() {
        return logoEtag;
    }

    public void setLogoEtag(String logoEtag) {
        this.logoEtag = logoEtag;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getPhotoEtag() {
        return photoEtag;
    }

    public void setPhotoEtag(String photoEtag) {
        this.photoEtag = photoEtag;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setOrigEtag(String origEtag) {
        this.origEtag = origEtag;
    }

    public void setReleasedAt(Date releasedAt) {
        this.releasedAt = releasedAt;
    }

    public void setStatuseId(Integer statuseId) {
        this.statuseId = statuseId;
    }
}
