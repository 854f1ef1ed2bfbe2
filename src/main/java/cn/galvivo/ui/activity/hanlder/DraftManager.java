package cn.galvivo.ui.activity.hanlder;

import java.io.File;

import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;

/**
 * Drafts kept on this device.
 */
public class DraftManager {

    /** Deletes the draft's row and the files it saved (cover, config, session). */
    public static void removeDraft(Draft draft) {
        DraftDao.getInstance().delete(draft);
        deleteFile(draft.getLogoPath());
        deleteFile(draft.getConfigPath());
        deleteFile(draft.getSerPath());
    }

    private static void deleteFile(String path) {
        if (path != null && !path.isEmpty()) {
            new File(path).delete();
        }
    }
}
