/*
 * Maps one row of the blocked-users table through ORMLite. The database generates id on insert,
 * and user_id holds the blocked user's id, indexed so that lookups by that id need no full table
 * scan.
 */
package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A user the signed-in user has blocked (table "black_name_list"), refreshed from the server at
 * login.
 */
@DatabaseTable(tableName = "black_name_list")
public class BlackNameList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until the row is first created. ORMLite then writes the generated key back into this
     * field.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Integer id;
    @DatabaseField(columnName = "user_id", index = true)
    private Integer userId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
