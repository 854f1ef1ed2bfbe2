/*
 * Maps one entry of the data_store table through ORMLite: a text value under an indexed key, the
 * time it was saved, and an id the database generates on insert. Its layout matches the cache
 * table's, but its rows live in a separate table, so entries in one never show up in the other.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * DataStore row (table "data_store").
 */
@DatabaseTable(tableName = "data_store")
public class DataStore implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "value")
    private String value;
    @DatabaseField(columnName = "cached_at")
    private Date cachedAt;
    /**
     * The index speeds up lookups but does not enforce uniqueness, so getting one row per key
     * depends on how callers write.
     */
    @DatabaseField(columnName = "key", index = true)
    private String key;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getCachedAt() {
        return cachedAt;
    }

    public void setCachedAt(Date cachedAt) {
        this.cachedAt = cachedAt;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
