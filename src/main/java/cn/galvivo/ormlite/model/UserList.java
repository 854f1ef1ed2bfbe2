package cn.galvivo.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A copy of a User kept in a named list (table "user_list", list_type such as "created" or
 * "followed"), the way Liker keeps the likers of a video.
 */
@DatabaseTable(tableName = "user_list")
public class UserList extends User {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "list_type", index = true)
    private String listType;

    public void setListType(String listType) {
        this.listType = listType;
    }
}
