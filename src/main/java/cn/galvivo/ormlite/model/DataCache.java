/*
 * Maps one key/value entry of the data_cache table through ORMLite, together with the time it was
 * cached so callers can judge its age. The key column is indexed but not declared unique, so the
 * table itself does not stop two rows from sharing a key.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.Date;

/**
 * DataCache row (table "data_cache").
 */
@DatabaseTable(tableName = "data_cache")
public class DataCache implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "cached_at")
    private Date cachedAt;
    @DatabaseField(columnName = "key", index = true)
    private String key;
    /**
     * Plain text. Any structure inside it is defined and parsed by whoever writes and reads it.
     */
    @DatabaseField(columnName = "value")
    private String value;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
