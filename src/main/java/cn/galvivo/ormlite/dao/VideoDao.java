/*
 * Stores Video rows that are grouped by slide_type, the kind of list, and by who_id, the owning
 * user. Videos are matched on slide_type plus slide_code for upserts, and by code, etag or owner
 * for the other lookups. Most list queries sort newest created_at first. Errors are logged and
 * turned into an empty list, null or false, except in createThrowsException. clearAndSave replaces
 * one user's list of a type, and deleteFav removes single favourites of slide type 8.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VideoDao extends AbstractDao<Video> {

    /**
     * The shared instance, created on the first getInstance call.
     */
    static private VideoDao instance = null;
    private VideoDao() {
        super();
        dao = getDao();
    }
    
    public static VideoDao getInstance() {
        if (instance == null) {
            instance = new VideoDao();
        }
        return instance;
    }
    @Override
    public Video getModelInstance() {
        return new Video();
    }
    @Override
    public Object getId(Video model) {
        return model.getId();
    }
    
    public boolean createOrUpdateVideo(Video video) {
        // Matching on type plus code makes a video that is already stored reuse that row's id, so
        // the inherited createOrUpdate updates it instead of adding a duplicate. Without a match,
        // the id passed in is kept.
        Video item = findByCode(video.getSlideType(), video.getSlideCode());
        if (item != null) {
            video.setId(item.getId());
        }
        return super.createOrUpdate(video);
    }
    
    /**
     * srcId is compared with the studio_id column. Results are newest first.
     */
    public List<Video> find(Integer userId, int srcId, int slideType) {
        List<Video> qs = new ArrayList<Video>();
        QueryBuilder<Video, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qb.orderBy("created_at", false)
                .where().eq("who_id", userId)
                .and().eq("studio_id", srcId)
                .and().eq("slide_type", slideType);
            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
    
    public Video findByCode(Integer slideType, String slideCode) {
        QueryBuilder<Video, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            List<Video> qs = qb.where()
                    .eq("slide_type", slideType).and()
                    .eq("slide_code", slideCode)
                    .query();
            if (ValidationUtils.isCollectionNotEmpty(qs)) {
                return qs.get(0);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return null;
    }
    public List<Video> findByTypeAndWhoId(Integer slideType, Integer whoId) {
        List<Video> qs = new ArrayList<Video>();
        QueryBuilder<Video, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            // A null whoId drops the owner filter, so every user's videos of that type are
            // returned.
            if (whoId == null) {
                qb.orderBy("created_at", false)
                .where().eq("slide_type", slideType);
            } else {
                qb.orderBy("created_at", false)
                .where().eq("slide_type", slideType)
                .and().eq("who_id", whoId);
            }

            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
    /**
     * Matches slide_code across all slide types, so several rows can come back.
     */
    public List<Video> findByCode(String slideCode) {
        List<Video> qs = new ArrayList<Video>();
        QueryBuilder<Video, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qs = qb.where().eq("slide_code", slideCode)
                .query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
    /**
     * Looks up videos by the mp4_etag column.
     */
    public List<Video> findByEtag(String etag) {
        List<Video> qs = new ArrayList<Video>();
        QueryBuilder<Video, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qs = qb.where().eq("mp4_etag", etag)
                .query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
    @Override
    public List<Video> findAll() {
        List<Video> qs = new ArrayList<Video>();
        QueryBuilder<Video, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qb.orderBy("created_at", false);
            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }

    /** Works of one slide type, newest first (the "mine" counts and lists). */
    public List<Video> findAndOrderByCreateTimeDesc(int slideType) {
        List<Video> qs = new ArrayList<Video>();
        try {
            // The same query as findByTypeAndWhoId with a null whoId.
            qs = getDao().queryBuilder().orderBy("created_at", false).where().eq("slide_type", slideType).query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }

    /** Creates or updates the row, letting a database error through to the caller. */
    public void createThrowsException(Video video) throws SQLException {
        // Uses the ORMLite dao's own createOrUpdate, which skips this class's slide_code matching.
        getDao().createOrUpdate(video);
    }

    /**
     * Replaces the rows of one list (slide type) of one user with these videos, stamped with the
     * type and user so the next call replaces them again.
     */
    public boolean clearAndSave(List<Video> videos, Integer slideType, Integer whoId) {
        try {
            DeleteBuilder<Video, Integer> db = getDao().deleteBuilder();
            db.where().eq("slide_type", slideType).and().eq("who_id", whoId);
            db.delete();
            for (Video video : videos) {
                // Stamping type and owner makes the new rows match this method's delete filter, so
                // the next call for the same pair replaces them.
                video.setSlideType(slideType);
                video.setWhoId(whoId);
                // Clearing the id makes create insert new rows instead of reusing ids carried by
                // the incoming objects. The caller's objects are changed.
                video.setId(null);
                getDao().create(video);
            }
            return true;
        } catch (SQLException e) {
            LogUtil.e(e);
            // A failure after the delete leaves the list with whatever rows were inserted before
            // it.
            return false;
        }
    }

    /** Drops the user's favourite (slide type 8) of the server's video. */
    public void deleteFav(Integer videoIdInServer, Integer whoId) {
        try {
            DeleteBuilder<Video, Integer> db = getDao().deleteBuilder();
            // All three columns must match, so other users' favourites of the same server video
            // stay.
            db.where().eq("slide_type", 8).and().eq("id_in_server", videoIdInServer).and().eq("who_id", whoId);
            db.delete();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }
}
