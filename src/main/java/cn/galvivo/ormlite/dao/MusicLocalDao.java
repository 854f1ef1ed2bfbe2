/*
 * Stores local music records (MusicLocal) built from ResourceAudio objects, through a lazily
 * created shared instance. saveRecord lets only audio of type 2 or 3 through to saveOrIgnore.
 * saveOrIgnore copies the fields and inserts a row only when no stored row has the same path, so
 * path acts as the duplicate key.
 */
package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.Music;
import cn.galvivo.ormlite.model.MusicLocal;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class MusicLocalDao extends AbstractSimpleDao<MusicLocal> {

    /**
     * The shared instance, created on the first getInstance call.
     */
    private static MusicLocalDao instance = null;
    private MusicLocalDao() {
        super();
        dao = getDao();
    }

    public static MusicLocalDao getInstance() {
        if (instance == null) {
            instance = new MusicLocalDao();
        }
        return instance;
    }
    @Override
    public MusicLocal getModelInstance() {
        return new MusicLocal();
    }
    /**
     * A null audio object and any type other than 2 or 3 are ignored without a save.
     */
    public void saveRecord(ResourceAudio audio){
        if(audio==null)
            return;
        if(2==audio.getType()
                ||3==audio.getType()){
            saveOrIgnore(audio);
        }
    }
    /**
     * Builds the row first, then inserts it only if the path lookup returns nothing. If the lookup
     * fails, the error is logged and nothing is inserted.
     */
    public void saveOrIgnore(ResourceAudio audio){
        MusicLocal music=new MusicLocal();
        music.setCatId(audio.getCatId());
        music.setEtag(audio.getEtag());
        music.setLength(audio.getLength());
        music.setName(audio.getName());
        music.setPath(audio.getPath());
        music.setSinger(audio.getSinger());
        music.setSize(audio.getSize());
        music.setType(audio.getType());
        try {
            QueryBuilder<MusicLocal, Integer> qb = getDao().queryBuilder();
            Where<MusicLocal, Integer> where = qb.where();
            where.eq("path", audio.getPath());
            qb.setWhere(where);
            List<MusicLocal> qs = getDao().query(qb.prepare());
            if (ValidationUtils.isCollectionEmpty(qs)) {
                create(music);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }
}
