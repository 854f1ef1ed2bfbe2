/*
 * Routes a choice from the work page's more menu by the item's key. Privacy and favourite changes
 * go to the page's comment presenter with the current slide. Export and report each use a newly
 * built VideoActionHandler. Delete asks the page for a confirmation. Photos leads into the
 * save-photos flow answered under request 1616.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Intent;
import android.os.Environment;

import cn.galvivo.bean.PopupItem;
import cn.galvivo.ui.activity.MyFileManagerActivity;
import cn.galvivo.ui.activity.hanlder.VideoActionHandler;
import cn.galvivo.ui.dialog.OptionsDialog;
import cn.galvivo.util.MyPreference;

/**
 * The 更多 menu of VideoPlayWithCommentActivity_B: the owner's privacy, export, photos and delete,
 * another user's favourite and report.
 */
class OptionsSelectListener implements OptionsDialog.OnItemClickListener {
    private final VideoPlayWithCommentActivity_B activity;

    OptionsSelectListener(VideoPlayWithCommentActivity_B activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(PopupItem item) {
        // A key that matches no case falls through the switch and does nothing.
        switch (item.getKey()) {
            case "set_privacy":
                activity.commentPresenter.setPrivacy(activity.slide);
                break;
            case "export":
                new VideoActionHandler(activity).export(activity.slide, false);
                break;
            case "photos":
                // A kept folder goes straight to the save dialog; else the folder picker opens first.
                if (MyPreference.INSTANCE.getZipPhotodPath().length() > 0) {
                    // Calling onActivityResult directly passes the kept folder in as if the picker
                    // had returned it with RESULT_OK. The page's request-1616 handling therefore
                    // stays the one path into the save dialog.
                    activity.onActivityResult(1616, android.app.Activity.RESULT_OK,
                            new Intent().putExtra("file", MyPreference.INSTANCE.getZipPhotodPath()));
                } else {
                    Intent intent = new Intent(activity, MyFileManagerActivity.class);
                    intent.putExtra("path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies");
                    activity.startActivityForResult(intent, 1616);
                }
                break;
            case "delete":
                activity.showDeleteConfirm();
                break;
            // The flag given to favorite is true for fav and false for unfav.
            case "fav":
                activity.commentPresenter.favorite(activity.slide, true);
                break;
            case "unfav":
                activity.commentPresenter.favorite(activity.slide, false);
                break;
            case "report":
                new VideoActionHandler(activity).report(activity.slide.getIdInServer());
                break;
        }
    }
}
