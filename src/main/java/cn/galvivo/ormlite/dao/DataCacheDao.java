/*
 * Singleton key-value cache on DataCache rows, where each value carries the time it was saved.
 * save inserts or refreshes an entry by key, findByKey returns a value only while it is younger
 * than a caller-given age, and clear removes every entry except those whose keys start with
 * "studio".
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.DataCache;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DataCacheDao extends AbstractDao<DataCache> {
	
	private static DataCacheDao instance;
	
	private DataCacheDao() {
		dao = getDao();
	}

	/**
	 * First row with this key, or null; further rows with the same key are ignored.
	 */
	private DataCache find(String key) {
		try {
			List<DataCache> list = getDao().queryBuilder().where().eq("key", key).query();
			if (ValidationUtils.isCollectionNotEmpty(list)) {
				return list.get(0);
			}
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return null;
	}
	
	public static DataCacheDao getInstance() {
		if (instance == null) {
			instance = new DataCacheDao();
		}
		return instance;
	}
	
	public void clear() {
		try {
			// Entries whose key starts with "studio" are removed from the list, not from the
			// table, so the delete that follows spares them; entries with a null key are deleted.
			List<DataCache> list = getDao().queryForAll();
			Iterator<DataCache> iterator = list.iterator();
			while(iterator.hasNext()) {
				DataCache obj = iterator.next();
				if (obj.getKey() != null && obj.getKey().startsWith("studio")) {
					iterator.remove();
				}
			}

			getDao().delete(list);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * 获取缓存，且满足保质期，如果过期，返回 null。
	 * @param key
	 * @param ms
	 */
	public String findByKey(String key, long ms) {
		DataCache obj = find(key);
		if (obj != null) {
			// 存储时间为 null 则直接返回
			if (obj.getCachedAt() == null) {
				return obj.getValue();
			}

			// Example: saved 30000 ms ago with ms = 60000 gives 30000 <= 60000, so the value is
			// returned; with ms = 10000 it counts as expired and null is returned.
			long diffCachedAt = System.currentTimeMillis() - obj.getCachedAt().getTime();
			if (diffCachedAt <= ms) {
				return obj.getValue();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * create or update
	 * @param key
	 * @param value
	 */
	public void save(String key, String value) {
		if (!ValidationUtils.isStringNotEmpty(key) || !ValidationUtils.isStringNotEmpty(value)) {
			return ;
		}
		DataCache obj = find(key);
		if (obj != null) {
			obj.setValue(value);
			obj.setCachedAt(new Date());
			this.update(obj);
		} else {
			obj = new DataCache();
			obj.setKey(key);
			obj.setValue(value);
			obj.setCachedAt(new Date());
			this.create(obj);
		}
	}

	@Override
	public DataCache getModelInstance() {
		return new DataCache();
	}

	@Override
	public Object getId(DataCache model) {
		return model.getId();
	}
}
