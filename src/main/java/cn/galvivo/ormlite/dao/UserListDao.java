/*
 * Stores named lists of users on the device through one lazily made instance: the constructor
 * makes sure the table exists, and clearAndSave swaps all rows of one list_type for fresh copies.
 * Lists of different types share one table and are told apart only by list_type.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.UserList;
import cn.galvivo.util.LogUtil;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Named lists of users (list_type "created", "followed", ...), each stored as copies in table
 * "user_list".
 */
public class UserListDao extends AbstractDao<UserList> {
    private static UserListDao instance;

    private UserListDao() {
        dao = getDao();
        try {
            // A failure here is only logged, and getInstance still hands out the instance.
            TableUtils.createTableIfNotExists(dao.getConnectionSource(), UserList.class);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    public static synchronized UserListDao getInstance() {
        if (instance == null) {
            instance = new UserListDao();
        }
        return instance;
    }

    @Override
    public UserList getModelInstance() {
        return new UserList();
    }

    @Override
    public Object getId(UserList model) {
        return model.getId();
    }

    /** Replaces the list's rows with copies of the given users; an empty list clears it. */
    public void clearAndSave(List<User> users, String listType) {
        try {
            // Only rows of this listType are deleted, and before any insert; a null users list
            // throws on the loop below after this delete has run, leaving that list empty.
            DeleteBuilder<UserList, Integer> db = getDao().deleteBuilder();
            db.where().eq("list_type", listType);
            db.delete();
            for (User user : users) {
                UserList row = new UserList();
                row.setListType(listType);
                // Only these six fields are copied from each User.
                row.setIdInServer(user.getIdInServer());
                row.setName(user.getName());
                row.setIcon(user.getIcon());
                row.setGender(user.getGender());
                row.setVip(user.getVip());
                create(row);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }
}
