/*
 * Maps a row of the post_channel table: a generated local id, an optional indexed server id, a
 * name, a logo path with its etag, and a post count. The getters and setters pass values through
 * unchanged, and every field starts as null.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "post_channel")
public class PostChannel implements Serializable {

    /**
     * The database generates this key on insert, and ORMLite copies it onto the object after the
     * row is created. Until then it is null.
     */
    @DatabaseField(generatedId = true, unique = true, canBeNull = false, columnName = "id")
    private Integer id;

    /**
     * The index supports lookups by id_in_server. Null is allowed, so a channel can be saved
     * without a server id.
     */
    @DatabaseField(index = true, canBeNull = true, columnName = "id_in_server")
    private Integer idInServer;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "logo_path")
    private String logoPath;

    @DatabaseField(columnName = "logo_etag")
    private String logoEtag;

    /**
     * This is a boxed Integer and is null until set or loaded, so it must be checked before being
     * unboxed to int.
     */
    @DatabaseField(columnName = "post_count")
    private Integer postCount;

    /**
     * ORMLite calls this no-argument constructor when it turns query results into objects.
     */
    public PostChannel() {
        super();
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Integer getPostCount() {
        return postCount;
    }

    public void setPostCount(Integer postCount) {
        this.postCount = postCount;
    }

    /**
     * A fixed serialVersionUID keeps serialized channels compatible across compatible edits to the
     * class.
     */
    private static final long serialVersionUID = -852907317969157854L;
}
