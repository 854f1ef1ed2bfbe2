/*
 * Last step of draft restoration: it sets the manager's place to "edit", then opens the short-film
 * editor with the restored draft serialized to JSON under the "draft" extra.
 */
package app.richtext;

import android.content.Intent;

import cn.galvivo.modules.short_film.activity.ShortFilmEditMainActivity;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import json.JsonUtil;

public class EditLaunchCallback implements ShortFilmJSONManager.PrepareCallback {

    public final DraftRestoreTask task;

    public EditLaunchCallback(DraftRestoreTask task) {
        this.task = task;
    }

    @Override
    public void prepare() {
        ShortFilmJSONManager.INS.setPlace("edit");
        final Intent mIntent = new Intent(task.callback.activity, ShortFilmEditMainActivity.class);
        mIntent.putExtra("draft", JsonUtil.toJson(task.callback.restoredDraft));
        task.callback.activity.startActivity(mIntent);
    }
}
