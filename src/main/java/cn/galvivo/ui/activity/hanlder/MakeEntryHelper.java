/*
 * Each public method opens one maker from a route's entry and passes the route's place along. The
 * album, short film and split-body entries first request storage permission through
 * PermissionHelper. Only in onGranted do they reset that maker's shared singletons, then open
 * either its template categories or its picker, as the work_room_option setting chooses. A
 * permanently denied storage permission ends in a dialog that points to the settings. The
 * old-photo entry asks for no permission and needs a signed-in user instead.
 */
package cn.galvivo.ui.activity.hanlder;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.draft.DraftManager;
import cn.galvivo.R;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.modules.album_new.ui.activity.TemplateCategoryActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.oldphoto.utils.OldPhotoDialogs;
import cn.galvivo.modules.short_film.activity.NewPhotoAndVideoSelectActivity2;
import cn.galvivo.modules.short_film.activity.ShortFilmTemplateCategoryActivity;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.modules.split_body.activity.NewPhotoAndVideoSelectActivity3;
import cn.galvivo.modules.split_body.activity.SplitBodyTemplateCategoryActivity;
import cn.galvivo.modules.split_body.manager.SplitBodyMediaSelectManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.SettingPreference;
import pelsario.FilmRenderManager;

/**
 * Opens the maker a make-screen entry names (the routes of Make4Activity's entries), in the ways the
 * make screen Make3Activity's entries open the same makers (openAlbumSelector, openShortFilmFlow,
 * openSplitBodyFlow and openOldPhotoFlow), with the place the route gives.
 */
public class MakeEntryHelper {
    /**
     * The host for the permission requests, the dialogs and every screen started here.
     */
    private final Activity activity;

    public MakeEntryHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a fresh one-element list on each call, under the name "STORAGE", with the tip title
     * and content taken from this activity's string resources.
     */
    private List<PermissionBean> storage() {
        List<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean("STORAGE",
                activity.getString(R.string.permission_tip_title_storage),
                activity.getString(R.string.permission_tip_content_storage)));
        return permissions;
    }

    /**
     * Leaves onGranted abstract, so each entry supplies its own start while all of them share this
     * denial handling.
     */
    private abstract class StorageGranted implements PermissionHelper.PermissionCallback {
        @Override
        public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
            // On Android 13 (TIRAMISU) and later the image-media permission is checked, and on
            // earlier versions external storage. A plain denial does nothing, and only a permanent
            // one shows the settings dialog.
            if (deniedForever.contains(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE)) {
                DialogUtils.showMessageDialog(activity, "请在设置中开启存储权限");
            }
        }
    }

    /** The template categories when the work room option is on, else the photo and video picker. */
    private static boolean workRoomOption() {
        // Read when the permission is granted, not when the helper is built, so a changed setting
        // counts on the next tap. A missing key reads as false, which means the picker.
        return SettingPreference.INSTANCE.getAttributeBoolean("work_room_option", false);
    }

    /** 做相册: a new album draft, then the album maker's picker. */
    public void openAlbum(final String place) {
        // Nothing below runs until the permission is granted; a denial goes to
        // StorageGranted.onDenied.
        PermissionHelper.INSTANCE.request(activity, storage(), new StorageGranted() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                DraftHandler.INS.clearDraft();
                // The album fields are set only after clearCache, so whatever clearCache resets
                // cannot wipe them.
                MediaSingleInstance single = MediaSingleInstance.INSTANCE;
                single.clearCache();
                single.isToNewAlbum = true;
                // The new draft is keyed by a fresh id from AppUtil.getUUID(), so each album entry
                // starts its own draft.
                single.draft = DraftManager.createDraft(AppUtil.getUUID(), null);
                single.place = place;
                if (workRoomOption()) {
                    TemplateCategoryActivity.showActivity(activity);
                } else {
                    NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder builder = new NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder();
                    builder.withPlace(place);
                    NewPhotoAndVideoSelectActivity.showActivity(activity, true, false, builder);
                }
            }
        });
    }

    /** 短影片: the film's state cleared, then the short film's template categories when the work room option is on, else its picker. */
    public void openShortFilm(final String place) {
        PermissionHelper.INSTANCE.request(activity, storage(), new StorageGranted() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                DraftHandler.INS.clearDraft();
                // The selector cache and the JSON state are cleared, and setPlace runs after
                // destroy, so the new place outlives the reset.
                ShortFilmSelectorManager.INSTANCE.clearCache();
                ShortFilmJSONManager json = ShortFilmJSONManager.INS;
                json.destroy();
                json.setPlace(place);
                // Drops the renderer's shared instance before the new film's screens start.
                FilmRenderManager.releaseInstance();
                if (workRoomOption()) {
                    ShortFilmTemplateCategoryActivity.showActivity(activity);
                } else {
                    NewPhotoAndVideoSelectActivity2.NewPhotoAndVideoSelectBuilder builder = new NewPhotoAndVideoSelectActivity2.NewPhotoAndVideoSelectBuilder().setPlace(place);
                    NewPhotoAndVideoSelectActivity2.showActivity(activity, true, false, builder);
                }
            }
        });
    }

    /** 一键抠图: the split-body state cleared, then a one-photo picker. */
    public void openSplitBody(final String place) {
        PermissionHelper.INSTANCE.request(activity, storage(), new StorageGranted() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                SplitBodySingleManager.INS.clear();
                SplitBodyMediaSelectManager.INSTANCE.clearCache();
                if (workRoomOption()) {
                    SplitBodyTemplateCategoryActivity.showActivity(activity);
                } else {
                    // A maximum of 1 limits the picker to a single photo.
                    NewPhotoAndVideoSelectActivity3.PhotoSelectParams params = new NewPhotoAndVideoSelectActivity3.PhotoSelectParams()
                            .setMaxCount(1)
                            .setNeedOpenDirectory(true)
                            .setSource(2)
                            .setPlace(place);
                    NewPhotoAndVideoSelectActivity3.showActivity(activity, params);
                }
            }
        });
    }

    /** 老照片修复: the album or camera sheet of the old-photo repair, signed in. */
    public void openOldPhoto(String place) {
        // Runs before the sign-in check, so the old-photo state is reset even when the user is
        // sent to sign in.
        OldPhotoDialogs.resetState();
        if (ServerHandler.isLoggedIn()) {
            // currentPlace is always this fixed value; the route's own place goes to the sheet as
            // its last argument.
            OldPhotoDialogs.currentPlace = "photo_video_preview";
            OldPhotoDialogs.showBottomSheetWithSource(activity, "old_photo_creation", null, place);
        } else {
            // Only opens the sign-in screen; nothing here reopens the old-photo sheet after the
            // user signs in.
            RegisterAndLoginActivity.showActivity(activity, true, false);
        }
    }
}
