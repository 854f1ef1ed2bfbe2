package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.Studio;
import cn.galvivo.util.LogUtil;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Studios the user created or joined, kept by type and owner (who_id). ModelHelper does not list
 * the studio table, so this dao creates it on first use.
 */
public class StudioDao extends AbstractDao<Studio> {
    private static StudioDao instance;

    private StudioDao() {
        dao = getDao();
        try {
            TableUtils.createTableIfNotExists(dao.getConnectionSource(), Studio.class);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    public static synchronized StudioDao getInstance() {
        if (instance == null) {
            instance = new StudioDao();
        }
        return instance;
    }

    @Override
    public Studio getModelInstance() {
        return new Studio();
    }

    @Override
    public Object getId(Studio model) {
        return model.getId();
    }

    /** Studios of one type owned by the user, newest first; never null. */
    public List<Studio> find(Integer studioType, Integer whoId) {
        List<Studio> list = new ArrayList<>();
        try {
            list = getDao().queryBuilder().orderBy("created_at", false)
                    .where().eq("studio_type", studioType).and().eq("who_id", whoId).query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return list;
    }

    /** Keeps one row per server id: a studio already stored under its id_in_server is updated. */
    @Override
    public boolean createOrUpdate(Studio studio) {
        if (studio.getId() == null && studio.getIdInServer() != null) {
            try {
                List<Studio> same = getDao().queryForEq("id_in_server", studio.getIdInServer());
                if (!same.isEmpty()) {
                    studio.setId(same.get(0).getId());
                }
            } catch (SQLException e) {
                LogUtil.e(e);
            }
        }
        return super.createOrUpdate(studio);
    }
}
