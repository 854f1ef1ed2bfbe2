/*
 * Stores User rows that can be looked up by server id (id_in_server), by atk, by open_id or by
 * user_type, through a lazily created shared instance. find(col, arg) is the generic single-column
 * query behind the atk, open_id and server-id lookups. The count methods read a user through
 * findByUserId, lower a counter and write the user back through createOrUpdate.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.User;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class UserDao extends AbstractDao<User> {
    static private UserDao instance = null;
    private UserDao() {
        dao = getDao();
    }
    public static UserDao getInstance() {
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }
    
    @Override
    public boolean createOrUpdate(User model) {
        // Only delegates to the inherited createOrUpdate, so the count updates below take the same
        // path as any other save.
        return super.createOrUpdate(model);
    }
    
    public boolean delete(Integer userId) {
        // A null or zero id is rejected without querying.
        if (userId == null || userId == 0) {
            return false;
        }
        try {
            DeleteBuilder<User, Integer> qb = dao.deleteBuilder();
            qb.where()
                    .eq("id_in_server", userId);
            qb.delete();
            // Reports true even when no row had this server id. Every row that did match is
            // deleted.
            return true;
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return false;
    }
    
    @Override
    public User getModelInstance() {
        return new User();
    }
    @Override
    public Object getId(User model) {
        return model.getId();
    }
    
    /**
     * Tries the value as an atk first and as an open_id second. If it is one user's atk and
     * another user's open_id, the user with the atk is returned.
     */
    public User findByOpenIdOrAtk(String openIdOrAtk) {
        if (ValidationUtils.isStringEmpty(openIdOrAtk)) {
            return null;
        }
        // step 1, found in atk
        List<User> qs = find("atk", openIdOrAtk);
        if(ValidationUtils.isCollectionNotEmpty(qs)) {
            return qs.get(0);
        }
        
        // step 2, found in open id
        qs = find("open_id", openIdOrAtk);
        if(ValidationUtils.isCollectionNotEmpty(qs)) {
            return qs.get(0);
        }
        return null;
    }
    
    /**
     * Deletes atk matches and then open_id matches, and returns true even if nothing was removed.
     * If the second delete fails, it returns false, but the atk rows are already gone.
     */
    public boolean deleteOpenIdOrAtk(String openIdOrAtk) {
        if (ValidationUtils.isStringEmpty(openIdOrAtk)) {
            return false;
        }
        try {
            DeleteBuilder<User, Integer> qb = dao.deleteBuilder();
            qb.where().eq("atk", openIdOrAtk);
            qb.delete();
            
            qb = dao.deleteBuilder();
            qb.where().eq("open_id", openIdOrAtk);
            qb.delete();
            
            return true;
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return false;
    }
    
    public User findByUserId(Integer userId) {
        if (userId == null || userId == 0) {
            return null;
        }
        // Even a single matching row is skipped when its atk is empty, so a user stored without an
        // atk is never returned here.
        List<User> qs = find("id_in_server", userId);
        if(ValidationUtils.isCollectionNotEmpty(qs)) {
            // 如果有多个，寻找atk非空的
            for(User user : qs) {
                if(ValidationUtils.isStringNotEmpty(user.getAtk())) {
                    return user;
                }
            }
        } 
        return null;
    }
    
    
    /**
     * col is a raw column name passed to ORMLite. Unlike most finders here, it returns null rather
     * than an empty list on SQLException. The callers above handle this because they check the
     * result with isCollectionNotEmpty.
     */
    public List<User> find(String col, Object arg) {
        QueryBuilder<User, Integer> qb = null;
        try {
            qb = dao.queryBuilder();
            Where<User, Integer> where = qb.where();
            where.eq(col, arg);
            qb.setWhere(where);
            return dao.query(qb.prepare());
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /** The stored user signed in through openId with the given user type (1: third-party). */
    public User findByOpenId(String openId, int userType) {
        if (ValidationUtils.isStringEmpty(openId)) {
            return null;
        }
        try {
            // First row with this open_id and user type, or null when none exists or on error.
            List<User> qs = dao.queryBuilder().where().eq("open_id", openId).and().eq("user_type", userType).query();
            if (ValidationUtils.isCollectionNotEmpty(qs)) {
                return qs.get(0);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /** The stored user with this server id and user type (1: the app's own sign-in). */
    public User findByUserId(Integer userId, int userType) {
        if (userId == null || userId == 0) {
            return null;
        }
        try {
            // Matches both the server id and the user type. Unlike findByUserId(Integer), the atk
            // is not checked here.
            List<User> qs = dao.queryBuilder().where().eq("id_in_server", userId).and().eq("user_type", userType).query();
            if (ValidationUtils.isCollectionNotEmpty(qs)) {
                return qs.get(0);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /** Lowers the user's count of shared videos by n, not below 0. */
    public void decraseVideoSharedCount(Integer userId, int n) {
        // Uses the one-argument findByUserId, so only a stored user with a non-empty atk is
        // updated. Otherwise nothing happens.
        User user = findByUserId(userId);
        if (user != null) {
            Integer count = user.getVideosCount();
            // A null count counts as 0. Example: count 3 and n 5 give max(0, -2) = 0.
            user.setVideosCount(Math.max(0, (count == null ? 0 : count) - n));
            createOrUpdate(user);
        }
    }

    /** Lowers the user's count of shared albums by n, not below 0. */
    public void decraseAlbumSharedCount(Integer userId, int n) {
        // Same steps as decraseVideoSharedCount, applied to the album count. Example: a null count
        // and n 1 give 0.
        User user = findByUserId(userId);
        if (user != null) {
            Integer count = user.getAlbumsCount();
            user.setAlbumsCount(Math.max(0, (count == null ? 0 : count) - n));
            createOrUpdate(user);
        }
    }
}
