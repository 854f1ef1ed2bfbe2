package cn.galvivo.ui.handler;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;

import java.io.FileWriter;
import java.io.IOException;

import app.richtext.ShortFilmCacheStore;
import app.tools.SlideCacheHandler;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.modules.album_new.model.bean.DraftBean;
import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.split_body.bean.SplitBodySingleDraftBean;

/**
 * The makers' unsaved work kept on disk while it is edited, so it can be offered back after the
 * app closed (DraftNavigator): the album being made (its DraftBean as JSON; an older album cache
 * under ALBUM_DRAFT_PATH), the short film and the split-body video. Saving is on only while an
 * editor has set it (setSaveDraft); an album save runs on one background thread, in order, and
 * drops the film drafts, as one unsaved work is kept at a time. Drafts the user keeps go to the
 * draft box (app.draft.DraftManager, the ORMLite Draft rows) instead.
 */
public enum DraftHandler {
    INS;

    public static final String ALBUM_DRAFT_PATH = PathConsts.BASE_DIR + "draft/draft_album.ser";
    public static final String NEW_ALBUM_DRAFT_PATH = PathConsts.BASE_DIR + "draft/draft_new_album.json";
    public static final String SHORT_FILM_DRAFT_PATH = PathConsts.BASE_DIR + "draft/draft_short_film.json";
    public static final String SPLIT_BODY_DRAFT_PATH = PathConsts.BASE_DIR + "draft/draft_split_body.json";

    private final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
    private volatile boolean saveDraft = false;

    public boolean isSaveDraft() {
        return saveDraft;
    }

    public void setSaveDraft(boolean saveDraft) {
        this.saveDraft = saveDraft;
    }

    /** Saves the album being made (MediaSingleInstance) as the unsaved album draft, if saving is on. */
    public void saveAlbumDraftAsync() {
        if (!isSaveDraft()) {
            return;
        }
        final DraftBean bean = new DraftBean();
        bean.mediaInfoSingleInstanceToDraft();
        saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (SlideCacheHandler.saveDraft(bean, NEW_ALBUM_DRAFT_PATH)) {
                    clearShortFilmDraft();
                    clearSplitBodyDraft();
                }
            }
        });
    }

    public synchronized boolean hasDraft() {
        return hasNewAlbumDraft() || hasShortFilmDraft() || hasSplitBodyDraft();
    }

    public synchronized boolean hasNewAlbumDraft() {
        return new File(NEW_ALBUM_DRAFT_PATH).exists() || new File(ALBUM_DRAFT_PATH).exists();
    }

    public synchronized boolean hasShortFilmDraft() {
        return new File(SHORT_FILM_DRAFT_PATH).exists();
    }

    public synchronized boolean hasSplitBodyDraft() {
        return new File(SPLIT_BODY_DRAFT_PATH).exists();
    }

    /** Drops every unsaved draft. */
    public synchronized void clearDraft() {
        new File(ALBUM_DRAFT_PATH).delete();
        new File(NEW_ALBUM_DRAFT_PATH).delete();
        clearShortFilmDraft();
        clearSplitBodyDraft();
    }

    public synchronized void clearShortFilmDraft() {
        new File(SHORT_FILM_DRAFT_PATH).delete();
    }

    /**
     * Keeps the short film being edited (ShortFilmJSONManager's project) as the unsaved film draft,
     * on the save thread after any queued save, and then drops the other drafts.
     */
    public synchronized void saveShortFilmDraft() {
        final ShortFilmCache cache = ShortFilmJSONManager.INS.getCurrentShortFilmCache();
        saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (ShortFilmCacheStore.getInstance().saveCacheToFile(cache, SHORT_FILM_DRAFT_PATH)) {
                    new File(ALBUM_DRAFT_PATH).delete();
                    new File(NEW_ALBUM_DRAFT_PATH).delete();
                    clearSplitBodyDraft();
                }
            }
        });
    }

    /**
     * Keeps the split-body work being edited (SplitBodySingleManager, as the SplitBodySingleDraftBean
     * that DraftNavigator reads back) as the unsaved split-body draft, if saving is on.
     */
    public void saveSplitBodyDraftAsync() {
        if (!isSaveDraft()) {
            return;
        }
        final String json = new Gson().toJson(new SplitBodySingleDraftBean());
        saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(SPLIT_BODY_DRAFT_PATH);
                file.getParentFile().mkdirs();
                try (FileWriter writer = new FileWriter(file)) {
                    writer.write(json);
                } catch (IOException e) {
                    return;
                }
                new File(ALBUM_DRAFT_PATH).delete();
                new File(NEW_ALBUM_DRAFT_PATH).delete();
                clearShortFilmDraft();
            }
        });
    }

    public synchronized void clearSplitBodyDraft() {
        new File(SPLIT_BODY_DRAFT_PATH).delete();
    }
}
