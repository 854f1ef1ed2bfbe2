/*
 * Maps one downloaded music entry to an ORMLite row in "music_record". The database fills the id
 * on insert. The other four columns are plain values written through setters, and only path can be
 * read back through a getter.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Table "music_record" that ModelHelper creates: music the user downloaded from a work (RecordDao),
 * by its cloud path.
 */
@DatabaseTable(tableName = "music_record")
public class MusicRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stays null on a new record until ORMLite assigns the generated key when the row is created
     * through its DAO. The Integer type lets "not yet stored" be told apart from a real key.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;

    @DatabaseField(columnName = "path")
    private String path;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "etag")
    private String etag;

    @DatabaseField(columnName = "type")
    private Integer type;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
