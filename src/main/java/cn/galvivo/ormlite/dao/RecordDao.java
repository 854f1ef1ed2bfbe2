package cn.galvivo.ormlite.dao;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import cn.galvivo.ormlite.model.MusicRecord;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.util.LogUtil;

/** The music the user downloaded from works (table music_record), one row per cloud path. */
public class RecordDao extends AbstractDao<MusicRecord> {
    private static RecordDao instance;

    private RecordDao() {
        dao = getDao();
    }

    public static synchronized RecordDao getInstance() {
        if (instance == null) {
            instance = new RecordDao();
        }
        return instance;
    }

    @Override
    public MusicRecord getModelInstance() {
        return new MusicRecord();
    }

    @Override
    public Object getId(MusicRecord model) {
        return model.getId();
    }

    /** Keeps the downloaded audio; an audio whose path is already kept is updated in place. */
    public boolean saveRecord(ResourceAudio audio) {
        try {
            List<MusicRecord> rows = getDao().queryBuilder().where()
                    .eq("path", new SelectArg(audio.getPath())).query();
            MusicRecord record = rows.isEmpty() ? new MusicRecord() : rows.get(0);
            record.setPath(audio.getPath());
            record.setName(audio.getName());
            record.setEtag(audio.getEtag());
            record.setType(audio.getType());
            return createOrUpdate(record);
        } catch (SQLException e) {
            LogUtil.e(e);
            return false;
        }
    }
}
