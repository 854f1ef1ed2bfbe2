/*
 * Singleton key-value store on DataStore rows: save inserts a new entry or overwrites the value of
 * an existing one found by key, and findByKey returns the stored value with no expiry check, even
 * though a save time is recorded.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.DataStore;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class DataStoreDao extends AbstractDao<DataStore> {
	
	private static DataStoreDao instance;
	
	private DataStoreDao() {
		dao = getDao();
	}

	/**
	 * Returns the first row with this key, or null when there is none or the query fails.
	 */
	private DataStore find(String key) {
		try {
			List<DataStore> list = getDao().queryBuilder().where().eq("key", key).query();
			if (ValidationUtils.isCollectionNotEmpty(list)) {
				return list.get(0);
			}
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return null;
	}
	
	public static DataStoreDao getInstance() {
		if (instance == null) {
			instance = new DataStoreDao();
		}
		return instance;
	}
	
	
	/**
	 * 获取存储的值，不存在时返回 null。
	 * @param key
	 */
	public String findByKey(String key) {
		DataStore obj = find(key);
		if (obj != null) {
			return obj.getValue();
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
		DataStore obj = find(key);
		// An existing row is updated in place and keeps its id, so repeated saves of one key do
		// not add rows.
		if (obj != null) {
			obj.setValue(value);
			obj.setCachedAt(new Date());
			this.update(obj);
		} else {
			obj = new DataStore();
			obj.setKey(key);
			obj.setValue(value);
			obj.setCachedAt(new Date());
			this.create(obj);
		}
	}

	@Override
	public DataStore getModelInstance() {
		return new DataStore();
	}

	@Override
	public Object getId(DataStore model) {
		return model.getId();
	}
}
