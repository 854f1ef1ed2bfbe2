/*
 * Shared, lazily created DAO for Photo rows. Its one query lists the photos of a status id, newest
 * released_at first, and returns an empty list on error.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.util.LogUtil;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PhotoDao extends AbstractDao<Photo> {
    static private PhotoDao instance = null;
    private PhotoDao() {
        // The implicit super() runs first; the DAO obtained from it is then stored in the
        // inherited field.
        dao = getDao();
    }
    public static PhotoDao getInstance() {
        if (instance == null) {
            instance = new PhotoDao();
        }
        return instance;
    }
    @Override
    public Photo getModelInstance() {
        return new Photo();
    }
    @Override
    public Object getId(Photo model) {
        return model.getId();
    }
    public List<Photo> findByStatuseId(Integer statusId){
        List<Photo> qs = new ArrayList<Photo>();
        QueryBuilder<Photo, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qb.orderBy("released_at", false).where().eq("statuse_id", statusId);
            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
}
