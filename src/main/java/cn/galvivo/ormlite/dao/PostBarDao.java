/*
 * Shared, lazily created DAO for PostBar rows grouped by channel_code. clearAndSave replaces a
 * channel's rows with a new list. The two finders read a channel's rows with or without a row cap,
 * and both return an empty list if the query fails.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.util.LogUtil;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PostBarDao extends AbstractDao<PostBar> {
    static private PostBarDao instance = null;

    private PostBarDao() {
        dao = getDao();
    }

    public static PostBarDao getInstance() {
        if (instance == null) {
            instance = new PostBarDao();
        }
        return instance;
    }

    @Override
    public PostBar getModelInstance() {
        return new PostBar();
    }

    @Override
    public Object getId(PostBar model) {
        return model.getId();
    }

    /**
     * Deletes the channel's rows, then inserts the list through the inherited create. An
     * SQLException is only logged and nothing is returned, so the caller cannot tell whether the
     * replacement happened.
     */
    public void clearAndSave(List<PostBar> postBarList, String channelCode){
        try {
            DeleteBuilder<PostBar, Integer> delBuilder = dao.deleteBuilder();
            delBuilder.where().eq("channel_code", channelCode);
            delBuilder.delete();
            create(postBarList);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    /**
     * limit caps the number of rows returned. With no orderBy, the database's row order decides
     * which rows are kept.
     */
    public List<PostBar> findByChannelCode(String channelCode, long limit) {
        List<PostBar> qs = new ArrayList<>();
        QueryBuilder<PostBar, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qb.limit(Long.valueOf(limit));
            qb.where().eq("channel_code", channelCode);
            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }

    /**
     * Every row of the channel, without a cap.
     */
    public List<PostBar> findByChannelCode(String channelCode) {
        List<PostBar> qs = new ArrayList<>();
        QueryBuilder<PostBar, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qb.where().eq("channel_code", channelCode);
            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }

}
