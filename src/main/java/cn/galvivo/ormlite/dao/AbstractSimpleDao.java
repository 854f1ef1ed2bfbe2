/*
 * Same lazy helper and Dao caching as AbstractDao, but for models without a getId hook: create,
 * update and delete go straight to the ORMLite Dao and report true only when exactly one row is
 * affected. SQLException is logged and turned into false, null or an empty list.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.LogUtil;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSimpleDao<Model> {

	protected Dao<Model, Integer> dao;

    private ModelHelper helper;

    private ModelHelper getHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(MyApplication.getAppContext(), ModelHelper.class);
        }
        return helper;
    }

    /**
     * No id check here, unlike AbstractDao.create, so any model is passed to the Dao insert.
     */
    public boolean create(Model model) {
        boolean result = false;

        try {
        	int n = getDao().create(model);
            result = (n == 1);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return result;
    }

    public boolean delete(Model model) {
        boolean result = false;

        try {
        	int n = getDao().delete(model);
            result = (n == 1);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return result;
    }

    /**
     * 查询所有记录
     */
    public List<Model> findAll() {
        List<Model> list = new ArrayList<Model>();
        try {
            // Uses the dao field directly, so the subclass constructor must have assigned it.
            list = dao.queryForAll();
        } catch (SQLException e) {
        	LogUtil.e(e);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public Dao<Model, Integer> getDao() {
        // Leaves dao null after a logged SQLException so the next call retries.
        if (dao == null) {
            try {
                dao = getHelper().getDao((Class<Model>) getModelInstance().getClass());
            } catch (SQLException e) {
                LogUtil.e(e);
            }
        }

        return dao;
    }

    public abstract Model getModelInstance();

    public Model queryForId(int id) {
        Model model = null;
        try {
            model = getDao().queryForId(id);
        } catch (SQLException e) {
        	LogUtil.e(e);
        }
        return model;
    }

    /**
     * Only a count of exactly one is success; an update that touches no row returns false.
     */
    public boolean update(Model model) {
        boolean result = false;
        try {
    		int n = getDao().update(model);
    		result = (n == 1);
    	} catch (SQLException e) {
    		LogUtil.e(e);
    	}
        return result;
    }

}
