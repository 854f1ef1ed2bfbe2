/*
 * Saves the slide album or film held in SlideCache as a serialized draft file and loads it back.
 * saveDraft acts only after setSaveDraft(true) and keeps one draft kind: saving an album deletes
 * the film draft and the reverse. The file methods are synchronized on the single enum constant,
 * so they never run at the same time.
 */
package cn.galvivo.handler;

import cn.galvivo.cache.SlideAlbumCache;
import cn.galvivo.cache.SlideCache;
import cn.galvivo.cache.SlideFilmCache;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.util.FileUtil;

import java.io.File;

public enum  DraftHandler {
    INS;
    public static final String albumDraftPath = PathConsts.DATA_DIR + "draft/draft_album.ser";
    public static final String filmDraftPath = PathConsts.DATA_DIR + "draft/draft_film.ser";
    private static final String tmpDraftPath = PathConsts.DATA_DIR + "draft/draft_tmp.ser";
    private boolean saveDraft = false;

    /**
     * 保存草稿
     */
    public synchronized boolean saveDraft() {
        // Returns false when saving is off, when neither album nor film is set, or when
        // serializing or copying fails. The album is checked first, so if both are set only the
        // album is saved.
        boolean success = false;
        if (isSaveDraft()) {
            SlideCache slideCache = SlideCache.INS();
            if (slideCache.album() != null) {
                // Deleted before the save is tried, so it is gone even if the save then fails.
                new File(filmDraftPath).delete();   // 删除多余草稿
                // 先保存成临时草稿, 然后拷贝到草稿
                success = SerializeHandler.save(slideCache.album(), tmpDraftPath);

                // The draft file is replaced only after serializing succeeded, so a failed
                // serialize leaves the earlier draft of this kind untouched.
                if (success)
                    success = FileUtil.INS.copyFile(tmpDraftPath, albumDraftPath, true);

            } else if (slideCache.film() != null) {
                new File(albumDraftPath).delete();   // 删除多余草稿
                success = SerializeHandler.save(slideCache.film(), tmpDraftPath);
                if (success)
                    success = FileUtil.INS.copyFile(tmpDraftPath, filmDraftPath, true);

            }
        }
        return success;
    }


    /**
     * 取得草稿
     */
    public synchronized SlideAlbumCache reloadAlbumDraft() {
        // Throws ClassCastException if the file holds another type.
        SlideAlbumCache tmp = (SlideAlbumCache) SerializeHandler.load(albumDraftPath);
        return tmp;
    }

    public synchronized SlideFilmCache reloadFilmDraft() {
        SlideFilmCache tmp = (SlideFilmCache) SerializeHandler.load(filmDraftPath);
        return tmp;
    }


    public synchronized boolean hasDraft() {
        return hasAlbumDraft() || hasFilmDraft();
    }

    public synchronized boolean hasAlbumDraft() {
        File albumDraft = new File(albumDraftPath);
        return albumDraft.exists();
    }

    public synchronized boolean hasFilmDraft() {
        File filmDraft = new File(filmDraftPath);
        return filmDraft.exists();
    }

    /**
     * 清理草稿
     */
    public synchronized void clearDraft() {
        new File(albumDraftPath).delete();
        new File(filmDraftPath).delete();
    }

    public boolean isSaveDraft() {
        return saveDraft;
    }

    public void setSaveDraft(boolean saveDraft) {
        this.saveDraft = saveDraft;
    }
}
