package app.media3;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the screen helpers: the context they act for, and the progress dialog the running
 * action shows (one at a time; each action replaces it).
 */
public class BaseHelper {
    public Context context;
    public Dialog dialog;

    public BaseHelper(Context context) {
        this.context = context;
    }
}
