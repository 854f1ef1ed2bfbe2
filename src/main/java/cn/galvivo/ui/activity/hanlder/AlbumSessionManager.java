package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;

import cn.galvivo.ormlite.model.Draft;

/**
 * Editing sessions of albums. No file holds this class; written with the member the built
 * callers use.
 */
public enum AlbumSessionManager {

    INS;

    /**
     * Opens the album studio's preview on a saved album draft, its photos and settings loaded from the
     * draft's files, as the works page opens one (app.draft.DraftManager.openDraftWithPermission).
     */
    public void continueAlbum(Activity activity, Draft draft) {
        app.draft.DraftManager.openDraftWithPermission(activity, draft);
    }
}
