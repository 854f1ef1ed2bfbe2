/*
 * Shared, lazily created DAO for Upload rows. Its one lookup finds a stored upload by its md5
 * column.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.Upload;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class UploadDao extends AbstractDao<Upload> {
    static private UploadDao instance = null;

    private UploadDao() {
        dao = getDao();
    }

    public static UploadDao getInstance() {
        if (instance == null) {
            instance = new UploadDao();
        }
        return instance;
    }

    @Override
    public Upload getModelInstance() {
        return new Upload();
    }

    @Override
    public Object getId(Upload model) {
        return model.getId();
    }

    /**
     * 根据md5获取
     */
    public Upload findByMd5(String md5) {
        // Returns the first row with this md5, or null when none exists or the query fails.
        QueryBuilder<Upload, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            Where<Upload, Integer> where = qb.where();
            where.eq("md5", md5);
            qb.setWhere(where);
            List<Upload> qs = getDao().query(qb.prepare());
            if (ValidationUtils.isCollectionNotEmpty(qs)) {
                return qs.get(0);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return null;
    }

}
