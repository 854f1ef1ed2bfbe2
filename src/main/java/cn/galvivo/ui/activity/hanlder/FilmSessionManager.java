package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;
import android.content.Intent;

import app.business.WorkMenuController;
import app.media3.DraftNavigator;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.modules.main.ui.activity.Make4Activity;

/**
 * Editing sessions of films. No file holds this class; written with the members the built
 * callers use.
 */
public enum FilmSessionManager {

    INS;

    /** Opens the film editor on a saved film draft, as the works page opens one (DraftNavigator.openShortFilmDraft). */
    public void continueFilm(Activity activity, Draft draft) {
        DraftNavigator.openShortFilmDraft(activity, draft);
    }

    /**
     * Opens the editor on a work made on the device, as the works menu opens one
     * (WorkMenuController.openWork: the album studio or the short film editor).
     */
    public void editFilm(Activity activity, Video video) {
        WorkMenuController controller = new WorkMenuController(activity, null);
        controller.setWorks(video);
        controller.openWork();
    }

    /** Starts a new film on the making screen; program: the film program (template prefix) to make it with. */
    public void createFilm(Activity activity, String program) {
        activity.startActivity(new Intent(activity, Make4Activity.class).putExtra("program", program));
    }
}
