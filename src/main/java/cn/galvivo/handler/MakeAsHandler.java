package cn.galvivo.handler;

import android.app.Activity;
import android.content.Intent;

import cn.galvivo.ormlite.model.Album;
import cn.galvivo.modules.main.ui.activity.Make4Activity;

/** "Make one like this" for an album: opens the making screen on the album's template. */
public class MakeAsHandler {
    private final Activity activity;

    public MakeAsHandler(Activity activity) {
        this.activity = activity;
    }

    public void makeAs(Album album) {
        Intent intent = new Intent(activity, Make4Activity.class);
        intent.putExtra("template_id", album.getTemplateId());
        intent.putExtra("from_album_id", album.getIdInServer());
        activity.startActivity(intent);
    }
}
