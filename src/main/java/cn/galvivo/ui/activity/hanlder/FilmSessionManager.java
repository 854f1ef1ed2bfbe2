package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;

import cn.galvivo.ormlite.model.Draft;

/**
 * Editing sessions of films. No file holds this class; written with the member the built
 * callers use.
 */
public enum FilmSessionManager {

    INS;

    /** Opens the film editor on a saved film draft. */
    public void continueFilm(Activity activity, Draft draft) {
        SessionScreens.open(activity, "cn.galvivo.modules.short_film.activity.ShortFilmEditMainActivity", draft);
    }
}
