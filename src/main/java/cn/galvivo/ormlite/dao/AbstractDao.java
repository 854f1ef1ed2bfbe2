/*
 * Generic base for the app's ORMLite data access objects keyed by Integer ids. A subclass supplies
 * getModelInstance, whose runtime class selects the table, and getId, which decides whether a
 * model counts as new. getDao fetches the ORMLite Dao from a ModelHelper obtained through
 * OpenHelperManager and caches it. Each database call catches SQLException, logs it and returns
 * false, null or an empty list instead of throwing.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.LogUtil;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDao<Model> {

	protected Dao<Model, Integer> dao;

    private ModelHelper helper;

    /**
     * Fetched on first use and then reused by this DAO instance.
     */
    private ModelHelper getHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(MyApplication.getAppContext(), ModelHelper.class);
        }
        return helper;
    }

    /**
     * Inserts only models whose getId is null; a null model or one that already has an id is not
     * inserted and yields false. True only when exactly one row was created.
     */
    public boolean create(Model model) {
        if (model == null) {
            return false;
        }

        Object key = getId(model);
        boolean result = false;
        if (key == null) {
            try {
            	int n = getDao().create(model);
                result = (n == 1);
            } catch (SQLException e) {
                LogUtil.e(e);
            }
        }

        return result;
    }

    /**
     * getId picks the path: null inserts directly, non-null tries an update first.
     */
    public boolean createOrUpdate(Model model) {
    	Object key = getId(model);
    	boolean result = false;
    	try {
    		if (key == null) {
    			int n = getDao().create(model);
    			result = (n == 1);
    		} else {
				int n = getDao().update(model);
				// An update touching 0 rows means no row has this id, so the model is inserted.
				if (n == 0) {
					n = getDao().create(model);
				}
				result = (n == 1);
    		}
		} catch (SQLException e) {
			LogUtil.e(e);
		}
    	return result;
    }
    
    public void debug(String s){
    	LogUtil.d(s);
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
            // Reads the dao field directly, not getDao(), so it relies on the subclass constructor
            // having set dao.
            list = dao.queryForAll();
        } catch (SQLException e) {
        	LogUtil.e(e);
        }
        return list;
    }
    
    public List<Model> findByOrder(String columnName, boolean ascending) {
        List<Model> list = new ArrayList<Model>();
        try {
            list = dao.queryBuilder().orderBy(columnName,ascending).query();
        } catch (SQLException e) {
        	LogUtil.e(e);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public Dao<Model, Integer> getDao() {
        // On SQLException the error is logged, dao stays null and null is returned, so the next
        // call tries again. The class of a fresh getModelInstance() result names the mapped table.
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

    public abstract Object getId(Model model);

    public Model queryForId(int id) {
        Model model = null;
        try {
            model = getDao().queryForId(id);
        } catch (SQLException e) {
        	LogUtil.e(e);
        }
        return model;
    }

    public boolean update(Model model) {
        Object key = getId(model);
        boolean result = false;
        if (key != null) {
        	try {
        		int n = getDao().update(model);
        		// Zero rows still counts as success here, so updating an id with no row returns
        		// true; a null id skips the call and returns false.
        		result = (n == 0 || n == 1);
        	} catch (SQLException e) {
        		LogUtil.e(e);
        	}
        }
        return result;
    }
    
    /**
     * Counts the models for which delete removed exactly one row; failures are skipped, not
     * thrown.
     */
    public int delete(List<Model> models) {
        int n = 0;
        for (Model m : models) {
        	boolean result = delete(m);
        	if (result) {
        		n++;
        	}
        }
        return n;
    }
    
    /**
     * Counts inserted models; those with a non-null id are skipped by create and not counted.
     */
    public int create(List<Model> models) {
        int n = 0;
        for (Model m : models) {
        	boolean result = create(m);
        	if (result) {
        		n++;
        	}
        }
        return n;
    }

}
