package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;
import android.content.Intent;

import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.modules.main.ui.activity.Make4Activity;

/**
 * Editing sessions of films. No file holds this class; written with the members the built
 * callers use.
 */
public enum FilmSessionManager {

    INS;

    /** Opens the film editor on a saved film draft. */
    public void continueFilm(Activity activity, Draft draft) {
        SessionScreens.open(activity, "cn.galvivo.modules.short_film.activity.ShortFilmEditMainActivity", draft);
    }

    /** Starts a new film on the making screen; program: the film program (template prefix) to make it with. */
    public void createFilm(Activity activity, String program) {
        activity.startActivity(new Intent(activity, Make4Activity.class).putExtra("program", program));
    }
}
