/*
 * Singleton DAO for Album rows, adding queries by slide type, owner id, server id, slide code and
 * MP4 etag on top of AbstractDao. Ordered lists sort by created_at descending, and single lookups
 * return the first match or null.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.Album;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AlbumDao extends AbstractDao<Album> {

	private static AlbumDao instance;
	
	private AlbumDao() {
		dao = getDao();
	}
	
	public static AlbumDao getInstance() {
		if (instance == null) {
			instance = new AlbumDao();
		}
		return instance;
	}
	
	/**
	 * 先清空，再存储
	 */
	public boolean clearAndSave(List<Album> albums, Integer slideType, Integer whoId) {
		// Deletes every album with this slideType and whoId, then stamps each given album with the
		// same pair and inserts it through the Dao, bypassing create's id check. The steps run as
		// separate statements, so an exception after the delete returns false with the old rows
		// already gone and only the earlier albums inserted.
		try {
			DeleteBuilder<Album, Integer> db = dao.deleteBuilder();
			db.where().eq("slide_type", slideType).and().eq("who_id", whoId);
			int n = db.delete();
			this.debug("----------------------------db clear: " + n);
			for (Album album : albums) {
				album.setSlideType(slideType);
				album.setWhoId(whoId);
				int n1 = dao.create(album);
				this.debug("----------------------------db create: " + n1);
			}
			return true;
		} catch (SQLException e) {
			LogUtil.e(e);
			return false;
		}
	}
	
	@Override
    public List<Album> findAll() {
		List<Album> list = new ArrayList<Album>();
		try {
			// Overrides the base findAll to sort newest first by created_at.
			list = getDao().queryBuilder().orderBy("created_at", false).query();
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return list;
    }

	public Album findByAlbumId(Integer albumId, int albumType) {
		try {
			// First album matching both the server id and the slide type, or null when there is
			// none or the query fails.
			List<Album> list = dao.queryBuilder().where().eq("id_in_server", albumId).and().eq("slide_type", albumType).query();
			if (ValidationUtils.isCollectionNotEmpty(list)) {
				return list.get(0);
			}
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return null;
	}
	
	/**
	 * 根据slideType和code获取单条记录
	 */
	public Album findByCode(Integer slideType, String code) {
		try {
			List<Album> list = getDao().queryBuilder().where().eq("slide_type", slideType)
							.and().eq("slide_code", code).query();
			if (ValidationUtils.isCollectionNotEmpty(list)) {
				return list.get(0);
			}
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return null;
	}
	
	/**
	 * Returns every album sharing this mp4_etag, unordered, or an empty list.
	 */
	public List<Album> findByEtag(String etag) {
		List<Album> list = new ArrayList<Album>();
		try {
			list = getDao().queryBuilder().where().eq("mp4_etag", etag).query();
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return list;
	}
	
	public List<Album> findByTypeAndWhoId(Integer slideType,Integer whoId) {
		List<Album> list = new ArrayList<Album>();
		try {
			// A null whoId drops the who_id condition, so every album of the type is returned.
			if (whoId == null) {
				list  = getDao().queryBuilder().orderBy("created_at", false).where().eq("slide_type", slideType).query();
			} else {
				list = getDao().queryBuilder().orderBy("created_at", false).where().eq("slide_type", slideType).and().eq("who_id", whoId).query();
			} 
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return list;
	}
	
	@Override
	public Album getModelInstance() {
		return new Album();
	}

	@Override
	public Object getId(Album model) {
		return model.getId();
	}

    /** Works of one slide type, newest first (the "mine" counts and lists). */
    public List<Album> findAndOrderByCreateTimeDesc(int slideType) {
        List<Album> qs = new ArrayList<Album>();
        try {
            qs = getDao().queryBuilder().orderBy("created_at", false).where().eq("slide_type", slideType).query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
}
