package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;
import android.content.Intent;

import cn.galvivo.R;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.util.ToastUtil;

/**
 * Opens an editor screen on a saved draft. The editors (short film, album studio) are still in
 * src/pending, so they are named, not linked; while one is not in the build the user is told.
 */
final class SessionScreens {

    static void open(Activity activity, String screen, Draft draft) {
        Intent intent = new Intent().setClassName(activity, screen);
        intent.putExtra("draft", draft);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ToastUtil.show(activity, activity.getString(R.string.grid_screen_missing));
            return;
        }
        activity.startActivity(intent);
    }
}
