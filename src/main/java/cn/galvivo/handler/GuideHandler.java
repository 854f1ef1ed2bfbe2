/*
 * Shows one-time introduction dialogs for three features. Each method reads its own boolean
 * preference flag and, on the first call, launches PageDialogActivity with a logo drawable id, a
 * title string id and two text string ids as extras, then sets the flag so later calls launch
 * nothing. The return value is whether the guide had already been shown before the call, so true
 * means nothing was launched.
 */
package cn.galvivo.handler;

import android.app.Activity;
import android.content.Intent;

import cn.galvivo.R;
import cn.galvivo.ui.activity.PageDialogActivity;
import cn.galvivo.util.MyPreference;

public enum GuideHandler {
    INS;

    public boolean makeAsGuide(Activity activity) {
        String KEY = "guide_make_as";
        // A missing key reads as false, so on a fresh install every guide is pending.
        boolean hasShown = MyPreference.INSTANCE.getAttributeBoolean(KEY, false);
        if (!hasShown) {
            Intent it = new Intent(activity, PageDialogActivity.class);
            it.putExtra("logo", R.drawable.ic_guide_make_as);
            it.putExtra("name", R.string.make_as);
            it.putExtra("first", R.string.make_as_guide_1);
            it.putExtra("second", R.string.make_as_guide_2);
            activity.startActivity(it);

            // The flag is set right after startActivity, not when the dialog closes, so the guide
            // counts as shown even if the user leaves it at once.
            MyPreference.INSTANCE.setAttributeBoolean(KEY, true);
        }
        return hasShown;
    }

    public boolean sceneEditorGuide(Activity activity) {
        String KEY = "guide_scene_editor";
        boolean hasShown = MyPreference.INSTANCE.getAttributeBoolean(KEY, false);
        if (!hasShown) {
            Intent it = new Intent(activity, PageDialogActivity.class);
            it.putExtra("logo", R.drawable.ic_guide_scene_editor);
            it.putExtra("name", R.string.scene_editor);
            it.putExtra("first", R.string.scene_editor_guide_1);
            it.putExtra("second", R.string.scene_editor_guide_2);
            activity.startActivity(it);

            MyPreference.INSTANCE.setAttributeBoolean(KEY, true);
        }
        return hasShown;
    }

    public boolean sceneAddGuide(Activity activity) {
        String KEY = "guide_scene_add";
        boolean hasShown = MyPreference.INSTANCE.getAttributeBoolean(KEY, false);
        if (!hasShown) {
            Intent it = new Intent(activity, PageDialogActivity.class);
            it.putExtra("logo", R.drawable.ic_guide_scene_add);
            it.putExtra("name", R.string.scene_add);
            it.putExtra("first", R.string.scene_add_guide_1);
            it.putExtra("second", R.string.scene_add_guide_2);
            activity.startActivity(it);

            MyPreference.INSTANCE.setAttributeBoolean(KEY, true);
        }
        return hasShown;
    }

}
