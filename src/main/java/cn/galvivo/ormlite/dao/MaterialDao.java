/*
 * Keeps Material rows in one ORMLite table, where the material_type column separates the kinds of
 * material, and nearly every query and delete below filters on it. Reads go through a
 * QueryBuilder; on SQLException they log through LogUtil and return an empty list, null or false
 * instead of throwing. The writes are clearAndSave, which replaces all rows of a type (or of a
 * type and an event), createOrUpdate, which matches on type plus material_code, and
 * addFav/deleteFav, which manage type-7 copies keyed by id_in_server. getMaterialHistory and
 * getMaterialLib build lists from those type-7 rows.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.Material;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.AppConfig;

public class MaterialDao extends AbstractDao<Material>{

    /**
     * The shared instance, built by the first getInstance call and returned by every later call.
     */
    static private MaterialDao instance = null;
    private MaterialDao() {
        super();
        // Stores the inherited dao field so that clearAndSave can use dao directly instead of
        // calling getDao each time.
        dao = getDao();
    }
    public static MaterialDao getInstance() {
        if (instance == null) {
            instance = new MaterialDao();
        }
        return instance;
    }
    @Override
    public Material getModelInstance() {
        return new Material();
    }
    @Override
    public Object getId(Material model) {
        return model.getId();
    }
    /**
     * Rows of one type sorted by orderCol, which is passed to ORMLite as a raw column name.
     * Returns an empty list when the query fails.
     */
    public List<Material> find(int type, String orderCol, boolean isAsc){
        List<Material> qs = new ArrayList<Material>();
        QueryBuilder<Material, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qb.orderBy(orderCol, isAsc);
            qb.where()
            .eq("material_type", type);
            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
    /**
     * Rows of one type in the database's own order, or an empty list on error.
     */
    public List<Material> find(int type){
        List<Material> qs = new ArrayList<Material>();
        QueryBuilder<Material, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qb.where()
            .eq("material_type", type);
            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
    /**
     * The first row matching both type and code, or null when none matches or the query fails. If
     * several rows share the pair, the database's row order decides which one is returned.
     */
    public Material findByCode(int type, String materialCode){
        QueryBuilder<Material, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            List<Material> qs = qb.where()
                    .eq("material_type", type).and()
                    .eq("material_code", materialCode)
                    .query();
            if (ValidationUtils.isCollectionNotEmpty(qs)) {
                return qs.get(0);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return null;
    }
    /**
     * Same lookup as findByCode, but keyed on id_in_server instead of material_code.
     */
    public Material findById(int type, int idInServer){
        QueryBuilder<Material, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            List<Material> qs = qb.where()
                .eq("material_type", type).and()
                .eq("id_in_server", idInServer)
                .query();
            if (ValidationUtils.isCollectionNotEmpty(qs)) {
                return qs.get(0);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return null;
    }
    /**
     * Distinct material_code values across rows whose type is type1 or type2. Only material_code
     * is selected, so the other fields of the returned objects should not be relied on.
     */
    public List<Material> findDistinct(int type1, int type2){
        List<Material> qs = new ArrayList<Material>();
        QueryBuilder<Material, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qb.distinct();
            qb.selectColumns("material_code");
            qb.where().eq("material_type", type1)
            .or().eq("material_type", type2);
            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
    /**
     * Rows of one type attached to a server-side video through fk_video_id_in_server.
     */
    public List<Material> findByVideoId(int type, Integer videoIdInServer){
        List<Material> qs = new ArrayList<Material>();
        QueryBuilder<Material, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qb.where().eq("material_type", type)
                .and().eq("fk_video_id_in_server", videoIdInServer);
            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
    /**
     * Rows of one type for a status id, newest released_at first.
     */
    public List<Material> findByStatuseId(Integer statusId, Integer type){
        List<Material> qs = new ArrayList<Material>();
        QueryBuilder<Material, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qb.orderBy("released_at", false)
                .where()
                .eq("statuse_id", statusId)
                .and().eq("material_type", type);
            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
    /**
     * Rows of one type for an event, newest created_at first.
     */
    public List<Material> findByEventId(Integer eventId, Integer type) {
        List<Material> qs = new ArrayList<Material>();
        QueryBuilder<Material, Integer> qb = null;
        try {
            qb = getDao().queryBuilder();
            qb.orderBy("created_at", false)
            .where()
            .eq("event_id", eventId)
            .and().eq("material_type", type);
            qs = qb.query();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return qs;
    }
    /**
     * Deletes every row of the type, then inserts each list item. It returns true only if the
     * delete and every insert succeed. On an error it returns false, and the rows already deleted
     * or inserted stay as they are.
     */
    public boolean clearAndSave(List<Material> list, Integer type){
        try {
            DeleteBuilder<Material, Integer> delBuilder = dao.deleteBuilder();
            delBuilder.where().eq("material_type", type);
            // delete() returns the number of rows removed, and that count is what gets logged.
            debug("----------------------------db clear: "+delBuilder.delete());
            for (Material material : list) {
                dao.create(material);
                debug("----------------------------db create: "+material.getName());
            }
            return true;
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return false;
    }
    /**
     * Only rows with both this type and this event are removed. The new items are inserted exactly
     * as given, because their type and event fields are not set here, so a later call removes them
     * only if they already carry the same values.
     */
    public boolean clearAndSave(List<Material> list, Integer type, Integer eventId){
        try {
            DeleteBuilder<Material, Integer> delBuilder = dao.deleteBuilder();
            delBuilder.where().eq("material_type", type)
                .and().eq("event_id", eventId);
            debug("----------------------------db clear: "+delBuilder.delete());
            for (Material material : list) {
                // create returns the number of rows inserted, which is logged for each item.
                debug("----------------------------db create: "+dao.create(material));
            }
            return true;
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return false;
    }
    /**
     * Stores a type-7 copy of the item unless a type-7 row with the same id_in_server already
     * exists. The caller's object itself is changed.
     */
    public void addFav(Material item) {
        boolean exist = exist(item.getIdInServer(), 7);
        if (!exist) {
            // Clearing the local id makes create insert a new row instead of clashing with the id
            // the item already had, for example as a row of another type.
            item.setId(null);
            item.setMaterialType(7);
            create(item);
        }
    }
    /**
     * Removes every type-7 row with this id_in_server. Rows of other types with the same server id
     * stay.
     */
    public void deleteFav(Material item) {
        DeleteBuilder<Material, Integer> delBuilder = getDao().deleteBuilder();
        try {
            delBuilder.where()
            .eq("id_in_server", item.getIdInServer())
            .and().eq("material_type", 7);
            delBuilder.delete();
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }
    /**
     * True when at least one row matches. A failed query also gives false, so addFav would then go
     * on to create the row.
     */
    public boolean exist(int idInServer, int materialType) {
        try {
            QueryBuilder<Material, Integer> queryBuilder = getDao().queryBuilder();
            queryBuilder
                .where()
                .eq("id_in_server", idInServer)
                .and()
                .eq("material_type", materialType);
            List<Material> list = queryBuilder.query();
            if (ValidationUtils.isCollectionNotEmpty(list)) {
                return true;
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return false;
    }
    /**
     * Upsert keyed on material_type plus material_code instead of the primary key. Example: a
     * stored row has id 12, type 5 and code "A", and a material arrives with type 5, code "A" and
     * a null id. Its id becomes 12 and row 12 is overwritten. With no match, a new row is
     * inserted.
     */
    @Override
    public boolean createOrUpdate(Material material) {
        boolean success = false;
        List<Material> materialList;
        try {
            QueryBuilder<Material, Integer> qb = getDao().queryBuilder();
            Where<Material, Integer> where = qb.where();
            //应该根据code来进行排重
            where.eq("material_type",material.getMaterialType()).and().eq("material_code",material.getMaterialCode());
            qb.setWhere(where);
            materialList = getDao().query(qb.prepare());
            if (ValidationUtils.isCollectionEmpty(materialList)) {
                int count = getDao().create(material);
                if (count == 1) {
                    success = true;
                }
            } else {
                Material existed = materialList.get(0);
                // Copying the stored id makes update target the existing row instead of whatever
                // id the incoming object carried.
                material.setId((Integer) getId(existed));
                int count = getDao().update(material);
                // An update that touched zero rows still counts as success.
                if (count == 1 || count == 0) {
                    success = true;
                }
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return success;
    }

    /**
     * 获取历史合成记录
     * */
    public ArrayList<Material> getMaterialHistory(){
        // Keeps type-7 rows whose MP4 or HD MP4 path names a valid file under
        // AppConfig.externalDir.
        ArrayList<Material> materials=new ArrayList<Material>();
        List<Material> sources = MaterialDao.getInstance().find(7);
        for (int i = 0, len = sources.size(); i < len; i++) {
            Material material = sources.get(i);
            // && binds tighter than ||, so the test reads (mp4_path set and valid) or (hd_mp4_path
            // set and valid). Either one file is enough.
            if(ValidationUtils.isStringNotEmpty(material.mp4_path)
                    && FileUtil.isValidFile(AppConfig.externalDir + material.mp4_path)
                    || ValidationUtils.isStringNotEmpty(material.hd_mp4_path)
                    && FileUtil.isValidFile(AppConfig.externalDir + material.hd_mp4_path)) {
                materials.add(material);
            }
        }
        return materials;
    }
    /**
     * Type-7 rows not cut by the user come first, then type-5 rows whose code has not been seen
     * yet. Example: type 7 codes [A, A] and type 5 codes [A, B, B] give [A, A, B]. Duplicates
     * among type-7 rows are all kept, and type-7 rows with getCutByMyself true neither appear nor
     * block a type-5 row with the same code.
     */
    public List<Material> getMaterialLib() {
        List<Material> fav= new ArrayList();

        List<Material> images = MaterialDao.getInstance().find(7);
        List<Material> mods = MaterialDao.getInstance().find(5);

        Set<String> existSet = new HashSet<String>();
        for (Material matFav : images) {
            if(!matFav.getCutByMyself()) {
                existSet.add(matFav.getMaterialCode());
                fav.add(matFav);
            }
        }
        for (Material material : mods) {
            if (existSet.contains(material.getMaterialCode())) {
                continue;
            }
            existSet.add(material.getMaterialCode());
            fav.add(material);
        }
        return fav;
    }
}
