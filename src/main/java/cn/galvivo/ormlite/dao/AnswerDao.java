package cn.galvivo.ormlite.dao;

import cn.galvivo.ormlite.model.QuestionAnswer;
import cn.galvivo.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The support thread's messages kept on the device (ServiceActivity), per signed-in user.
 */
public class AnswerDao extends AbstractDao<QuestionAnswer> {
    static private AnswerDao instance = null;

    private AnswerDao() {
        dao = getDao();
    }

    public static AnswerDao getInstance() {
        if (instance == null) {
            instance = new AnswerDao();
        }
        return instance;
    }

    @Override
    public QuestionAnswer getModelInstance() {
        return new QuestionAnswer();
    }

    @Override
    public Object getId(QuestionAnswer model) {
        return model.getId();
    }

    /** The thread of the user ownerId as kept, oldest first. */
    public List<QuestionAnswer> find(Integer ownerId) {
        try {
            return getDao().queryBuilder().orderBy("id", true).where().eq("owner_id", ownerId).query();
        } catch (SQLException e) {
            LogUtil.e(e);
            return new ArrayList<>();
        }
    }
}
