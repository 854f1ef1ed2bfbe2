/*
 * Singleton DAO for Draft rows, which are matched for upserts by slide type plus slide code.
 * createOrUpdate reuses the id of an existing draft with the same pair so the base update path
 * rewrites it. findByType lists drafts of a type with the most recently saved first, and
 * changeToNewSerPath rewrites the stored paths of every draft.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DraftDao extends AbstractDao<Draft> {

	private static DraftDao instance;
	
	private DraftDao() {
		dao = getDao();
	}
	
	public static DraftDao getInstance() {
		if (instance == null) {
			instance = new DraftDao();
		}
		return instance;
	}
	
	/**
	 * 将全部草稿的 serPath 由 draft > myWorks, 并更新到数据库
	 */
	public void changeToNewSerPath(){
		try {
			String newSerPath;
			String newLogoPath;
			List<Draft> list = findAll();
			LogUtil.d("serPath", "changeToNewSerPath " + list.size());
			for (Draft draft : list) {
				// replace changes every "draft" substring, e.g. "/files/draft/a.ser" becomes
				// "/files/myWorks/a.ser". Any exception, such as one from a null serPath, is
				// logged and ends the loop, and drafts already processed stay updated.
				newSerPath = draft.getSerPath().replace("draft", "myWorks");
				draft.setSerPath(newSerPath);
				
				String logoPath = draft.getLogoPath();
				if (ValidationUtils.isStringNotEmpty(logoPath)) {
					newLogoPath = logoPath.replace("draft", "myWorks");
					LogUtil.d("serPath", "logoPath = " + newLogoPath);
					draft.setLogoPath(newLogoPath);
				}
				LogUtil.d("serPath", "serPath = "+newSerPath );
				update(draft);
			}
		}catch(Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * get single draft by slide_type and slide_code
	 * @param slideType
	 * @param code
	 */
	public Draft findByCode(Integer slideType, String code) {
		try {
			List<Draft> list = getDao().queryBuilder().where().eq("slide_type", slideType).and().eq("slide_code", code).query();
			if (ValidationUtils.isCollectionNotEmpty(list)) {
				return list.get(0);
			}
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return null;
	}

	/**
	 * get draft by type
	 * @param slideType
	 */
	public List<Draft> findByType(Integer slideType) {
		List<Draft> list = new ArrayList<Draft>();
		try {
			list = getDao().queryBuilder().orderBy("saved_at", false).where().eq("slide_type", slideType).query();
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return list;
	}
	
	@Override
	public Draft getModelInstance() {
		return new Draft();
	}

	@Override
	public Object getId(Draft model) {
		return model.getId();
	}

	@Override
	public boolean createOrUpdate(Draft model){
		// Without copying the found id, a model with no id would be inserted as a second draft
		// with the same type and code.
		Draft temp = findByCode(model.getSlideType(),model.getSlideCode());
		if (null != temp) {
			model.setId(temp.getId());
		}
		return super.createOrUpdate(model);

	}
}
