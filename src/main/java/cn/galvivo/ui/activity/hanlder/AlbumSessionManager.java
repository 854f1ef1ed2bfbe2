package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;

import cn.galvivo.ormlite.model.Draft;

/**
 * Editing sessions of albums. No file holds this class; written with the member the built
 * callers use.
 */
public enum AlbumSessionManager {

    INS;

    /** Opens the album studio's preview on a saved album draft. */
    public void continueAlbum(Activity activity, Draft draft) {
        SessionScreens.open(activity, "cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity", draft);
    }
}
