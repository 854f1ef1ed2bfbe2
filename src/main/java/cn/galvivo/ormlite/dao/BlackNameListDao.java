package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.BlackNameList;
import cn.galvivo.util.LogUtil;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * The signed-in user's block list, replaced as a whole when the server sends it.
 */
public class BlackNameListDao extends AbstractDao<BlackNameList> {
    private static BlackNameListDao instance;

    private BlackNameListDao() {
        dao = getDao();
    }

    public static synchronized BlackNameListDao getInstance() {
        if (instance == null) {
            instance = new BlackNameListDao();
        }
        return instance;
    }

    @Override
    public BlackNameList getModelInstance() {
        return new BlackNameList();
    }

    @Override
    public Object getId(BlackNameList model) {
        return model.getId();
    }

    /** Drops every stored row, then stores the given list (null keeps the table empty). */
    public void clearAndSave(List<BlackNameList> list) {
        try {
            TableUtils.clearTable(getDao().getConnectionSource(), BlackNameList.class);
            if (list != null) {
                create(list);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }
}
