/*
 * Maps table "upload", where the database generates the id on insert. The photo field has no
 * @DatabaseField and is transient, so neither ORMLite nor Java serialization keeps it.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Upload row (table "upload").
 */
@DatabaseTable(tableName = "upload")
public class Upload implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    private transient Photo photo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Photo getPhoto() {
        return photo;
    }
}
