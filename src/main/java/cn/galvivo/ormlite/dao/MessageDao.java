package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.Message;
import cn.galvivo.util.LogUtil;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Messages fetched from the server for the signed-in user (user_id). Unread ones feed the main
 * screen's badge; the message lists page through them newest first.
 */
public class MessageDao extends AbstractDao<Message> {
    /** Messages older than this are removed by deleteOld. */
    public static final long KEEP_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static MessageDao instance;

    private MessageDao() {
        dao = getDao();
    }

    public static synchronized MessageDao getInstance() {
        if (instance == null) {
            instance = new MessageDao();
        }
        return instance;
    }

    @Override
    public Message getModelInstance() {
        return new Message();
    }

    @Override
    public Object getId(Message model) {
        return model.getId();
    }

    /** Unread messages of the user, of every kind; 0 for no user. */
    public int getAllNewMessageCount(Integer userId) {
        if (userId == null) {
            return 0;
        }
        try {
            QueryBuilder<Message, Integer> qb = getDao().queryBuilder();
            Where<Message, Integer> w = qb.where();
            w.and(w.eq("user_id", userId), w.or(w.isNull("readed"), w.eq("readed", false)));
            return (int) qb.countOf();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return 0;
    }

    /** One page of the user's messages of one kind, newest first, skipping offset rows. */
    public List<Message> findByUser(Integer userId, long offset, long limit, String kind) {
        List<Message> list = new ArrayList<>();
        if (userId == null) {
            return list;
        }
        try {
            QueryBuilder<Message, Integer> qb = getDao().queryBuilder();
            qb.orderBy("create_at", false).orderBy("id", false).offset(offset).limit(limit);
            qb.where().eq("user_id", userId).and().eq("kind", kind);
            list = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return list;
    }

    /** Marks all the user's messages of one kind as read. */
    public void setReaded(Integer userId, String kind) {
        if (userId == null) {
            return;
        }
        try {
            UpdateBuilder<Message, Integer> ub = getDao().updateBuilder();
            ub.updateColumnValue("readed", true);
            ub.where().eq("user_id", userId).and().eq("kind", kind);
            ub.update();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    /** Removes messages created more than KEEP_MILLIS ago. */
    public int deleteOld() {
        try {
            DeleteBuilder<Message, Integer> db = getDao().deleteBuilder();
            db.where().lt("create_at", new Date(System.currentTimeMillis() - KEEP_MILLIS));
            return db.delete();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return 0;
    }
}
