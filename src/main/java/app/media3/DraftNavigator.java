/*
 * Before an action runs, this code checks whether an unfinished temporary draft exists, then
 * either reopens that draft or files it away. `resumeOrRun` is the entry point. When
 * `DraftHandler` reports a draft, it shows a two-button dialog, unless `skipConfirm` is set. One
 * button saves the temporary draft into the draft box on a worker thread and then posts the action
 * to the main thread. The other button calls `openDraft`. `openDraft` checks the draft kinds in a
 * fixed order (new album, short film, split body), asks for storage permission, restores the
 * shared editor state and launches the matching editor. `showExceptionQuitDialog` and
 * `openShortFilmDraft` are separate entry points for a recording that quit abnormally and for
 * opening one stored `Draft`.
 */
package app.media3;

import android.content.Intent;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.draft.DraftManager;
import app.richtext.ShortFilmCacheStore;
import app.richtext.ShortFilmHelper;
import app.richtext.ShortFilmJsonUtils;
import app.tools.SlideCacheHandler;

import analytics2.StatUtil;

import beautydata.BeautyParams;

import app.talrolio.BeautyConfig;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.DraftBean;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity;
import cn.galvivo.modules.short_film.activity.ShortFilmEditMainActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmCache;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.modules.short_film.util.CloudLogUtil;
import cn.galvivo.modules.short_video_record.ShortVideoRecordEditerActivity;
import cn.galvivo.modules.split_body.activity.SplitBodyMainEditActivity;
import cn.galvivo.modules.split_body.bean.SplitBodySingleDraftBean;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.CollectionUtils;
import cn.galvivo.utilcode.util.FileIOUtils;
import app.util2.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DraftNavigator {
    /**
     * Process-wide switch read only by `resumeOrRun`. When it is true and a draft exists, the
     * dialog is skipped and the draft is opened at once. Nothing here resets it.
     */
    public static boolean skipConfirm;

    /**
     * The action may be null. With no draft it runs on the caller's thread before this returns.
     * After the temporary-save button it is posted to the main thread. If the user picks open, the
     * action is not run at all.
     */
    public static void resumeOrRun(final BaseActivity activity, final Runnable action){
        if ( DraftHandler.INS.hasDraft()){
            if ( skipConfirm ){
                openDraft(activity);
            } else {
                final Dialog dialog = new Dialog(activity, R.style.customDialog);
                dialog.setContentView(R.layout.dialog_draft_tip);
                // Not cancelable, so the dialog can only be left through one of its two buttons,
                // and each button decides the action's fate.
                dialog.setCancelable(false);
                TextView content = (TextView) dialog.findViewById(R.id.content);
                content.setText(MyApplication.getToString(R.string.draft_tip));

                TextView temp = (TextView) dialog.findViewById(R.id.temp_draft_save);
                TextView open = (TextView) dialog.findViewById(R.id.draft_open);

                temp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The progress dialog is created before the tip dialog is dismissed. The
                        // worker thread later shows or dismisses it only through the UI handler.
                        final CustomProgressDialog progressDialog = AppUtil.getProgressDialog(activity, "保存临时文件到草稿箱...");
                        dialog.dismiss();
                        // The save runs on a background thread. The action is posted to the main
                        // thread once the save has finished.
                        new Thread(){
                            @Override
                            public void run() {
                                // This flag decides whether the temporary draft is cleared once
                                // the save attempt ends. It is set only in the catch block.
                                boolean failed = false;
                                try {
                                    // The album draft is checked before the short-film draft, in
                                    // the same order that `openDraft` uses. So when both kinds
                                    // exist, only the album one is saved here.
                                    if ( DraftHandler.INS.hasNewAlbumDraft() ){
                                        DraftBean draftBean = SlideCacheHandler.loadDraft(DraftHandler.NEW_ALBUM_DRAFT_PATH);
                                        // Falls back to the older album draft file, loaded as a
                                        // plain object. If both loads give null, nothing is saved,
                                        // but `failed` stays false, so the draft is still cleared
                                        // below.
                                        if ( draftBean == null ) draftBean = (DraftBean) SlideCacheHandler.loadObject(DraftHandler.ALBUM_DRAFT_PATH);
                                        if ( draftBean != null ){
                                            // 创建空草稿
                                            Draft draft = DraftManager.createDraft(AppUtil.getUUID(), null);
                                            // The bean is unpacked into the `MediaSingleInstance`
                                            // singleton and the fresh draft is attached before
                                            // `saveDraft`, which takes no arguments. The singleton
                                            // is cleared only after the save.
                                            draftBean.draftBeanToMediaInfoSingleInstance();
                                            MediaSingleInstance instance = MediaSingleInstance.INSTANCE;
                                            instance.draft = draft;
                                            DraftManager.saveDraft();
                                            instance.clearCache();
                                        }
                                    } else if ( DraftHandler.INS.hasShortFilmDraft() ){
                                        ShortFilmSelectorManager.INSTANCE.clearCache();
                                        // Posted because this code runs on the worker thread, and
                                        // Android views may only be touched on the main thread.
                                        MyApplication.getUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtil.safeShow(progressDialog);
                                            }
                                        });
                                        ShortFilmCacheStore instance = ShortFilmCacheStore.getInstance();
                                        String filePath = DraftHandler.SHORT_FILM_DRAFT_PATH;
                                        String json = instance.readTextFile(filePath);
                                        // With an empty short-film file, the dialog is dismissed
                                        // and the action is posted here, because the early return
                                        // skips the shared post and `clearDraft` at the end.
                                        if( ValidationUtils.isStringEmpty(json) ){
                                            MyApplication.getUiHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AppUtil.safeDismiss(progressDialog);
                                                    if ( action != null ){
                                                        action.run();
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                        CloudLogUtil.INSTANCE.uploadShortFilmLog();
                                        Renderer.setup();

                                        ShortFilmCache cache = ShortFilmJsonUtils.parseShortFilmCache(json);
                                        // 创建空草稿
                                        Draft draft = ShortFilmCacheStore.createDraft(AppUtil.getUUID(), null);
                                        String configPath = FilePathUtil.resolvePath(draft.getConfigPath());
                                        String serPath = FilePathUtil.resolvePath(draft.getSerPath());
                                        // The same temporary JSON file is copied to both the
                                        // draft's config path and its ser path.
                                        FileUtil.INS.copyFile(filePath, configPath, true);
                                        FileUtil.INS.copyFile(filePath, serPath, true);
                                        // The config etag is the MD5 of the copied config file.
                                        // `uploadedCloudStorage` is set to false, so the draft
                                        // starts out as not yet uploaded.
                                        draft.setConfigEtag( FileMd5Util.getFileMd5(configPath) );
                                        draft.setUploadedCloudStorage(false);
                                        draft.setSavedAt( new Date() );
                                        draft.setName(ShortFilmHelper.getTitle(cache));

                                        // The logo must be copied before its MD5 is taken, because
                                        // the etag is computed from the file at the draft's logo
                                        // path.
                                        ShortFilmHelper.copyLogo(cache.mShortFilmJSON, draft);
                                        draft.setLogoEtag( FileMd5Util.getFileMd5(FilePathUtil.resolvePath(draft.getLogoPath())) );

                                        // Persists the filled draft row. Only after this does the
                                        // progress dialog get dismissed.
                                        DraftDao.getInstance().createOrUpdate(draft);
                                        MyApplication.getUiHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtil.safeDismiss(progressDialog);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // Any exception during either save is logged and marks the
                                    // attempt as failed. The draft is then kept, but the action
                                    // below still runs.
                                    LogUtil.e(e);
                                    failed = true;
                                    MyApplication.getUiHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtil.safeDismiss(progressDialog);
                                        }
                                    });
                                }
                                // Reached after a save or a failure, but not after the empty-json
                                // return. The draft is cleared only when no failure occurred.
                                if ( !failed ){
                                    DraftHandler.INS.clearDraft();
                                }
                                // The action is posted on both the success path and the failure
                                // path, so the caller continues either way.
                                MyApplication.getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ( action != null ){
                                            action.run();
                                        }
                                    }
                                });
                            }
                        }.start();
                    }
                });

                // Opening the draft replaces the pending action. The draft is dismissed and
                // opened, and an analytics event is recorded.
                open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        openDraft(activity);
                        StatUtil.onEvent(10003);
                    }
                });
                AppUtil.safeShow(dialog);
            }
        } else {
            // No draft at all: the action runs synchronously on the calling thread.
            if ( action != null ){
                action.run();
            }
        }
    }

    /**
     * Acts only while the abnormal-quit preference flag is set. Confirm reopens the recording
     * editor and leaves the flag and the saved data in place. Cancel deletes the saved video file,
     * clears the flag and drops the saved beauty data, so the prompt does not appear again.
     */
    public static void showExceptionQuitDialog(Activity activity) {
        if (MyPreference.INSTANCE.getSVExceptionQuit()) {
            final CommonDialog dialog = new CommonDialog(activity);
            dialog.setMessage("你有未编辑完成的作品，是否继续");
            dialog.setCancelText("取消");
            dialog.setConfirmText("继续");
            dialog.setCancelable(false);
            dialog.show();
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onConfirm() {
                    ShortVideoRecordEditerActivity.showActivity(activity, 3);
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    // The saved beauty data can be null, and then there is no video file to
                    // delete. The flag and saved data are reset either way.
                    BeautyParams beautyParams = BeautyConfig.INSTANCE.getSaveData();
                    if (beautyParams != null) {
                        FileUtil.INS.deleteFileOnExist(beautyParams.videoPath);
                    }
                    MyPreference.INSTANCE.setSVExceptionQuit(false);
                    BeautyConfig.INSTANCE.setSaveData(null);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens the given draft in the short-film editor after storage permission is granted. If
     * permission is refused, the same message is shown whether the `granted` list or the `denied`
     * list is non-empty. Nothing is shown when both lists are empty.
     */
    public static void openShortFilmDraft(Activity activity, final Draft draft) {
        final Activity activity_ = activity;
        ArrayList<PermissionBean> permissions = new ArrayList<>();
        permissions.add(new PermissionBean("STORAGE", activity.getString(R.string.permission_storage_name), activity.getString(R.string.permission_storage_tip)));
        PermissionHelper.instance.request(activity, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                ShortFilmEditMainActivity.showActivity(activity_, draft);
            }
            @Override
            public void onDenied(@NonNull List<String> granted, @NonNull List<String> denied) {
                if( !CollectionUtils.isEmpty(granted) ){
                    DialogUtils.showMessageDialog(activity_, activity_.getString(R.string.refuse_permission_tip));
                } else if ( !CollectionUtils.isEmpty(denied) ){
                    DialogUtils.showMessageDialog(activity_, activity_.getString(R.string.refuse_permission_tip));
                }
            }
        });
    }

    /**
     * Only the first draft kind that `DraftHandler` reports is handled, in the order new album,
     * short film, split body. With none of them present, the method does nothing.
     */
    public static void openDraft(final BaseActivity activity) {
        if ( DraftHandler.INS.hasNewAlbumDraft() ){
            final BaseActivity activity_ = activity;
            ArrayList<PermissionBean> permissions = new ArrayList<>();
            permissions.add(new PermissionBean("STORAGE", activity.getString(R.string.permission_storage_name), activity.getString(R.string.permission_storage_tip)));
            PermissionHelper.instance.request(activity, permissions, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(@NonNull List<String> granted) {
                    DraftBean draftBean = SlideCacheHandler.loadDraft(DraftHandler.NEW_ALBUM_DRAFT_PATH);
                    if ( draftBean == null ) draftBean = (DraftBean) SlideCacheHandler.loadObject(DraftHandler.ALBUM_DRAFT_PATH);
                    if ( draftBean != null ){
                        // Order of steps: clear the shared singleton, attach a fresh empty draft,
                        // unpack the saved bean into it, then drop resources that no longer exist.
                        // After that the preview is launched.
                        MediaSingleInstance.INSTANCE.clearCache();
                        // 创建空草稿
                        Draft draft = DraftManager.createDraft(AppUtil.getUUID(), null);
                        MediaSingleInstance.INSTANCE.draft = draft;
                        draftBean.draftBeanToMediaInfoSingleInstance();
                        DraftManager.removeMissingResources();
                        // The preview screen is started only from `prepare`, after
                        // `ensureDefaultExist` has run its callback.
                        ShortFilmJSONManager.INS.ensureDefaultExist(activity_, new ShortFilmJSONManager.PrepareCallback() {
                            @Override
                            public void prepare() {
                                MediaSingleInstance instance = MediaSingleInstance.INSTANCE;
                                // The topic and template ids are stored as strings and must be
                                // numeric when present. An empty or null string gives -1.
                                int topicId = ValidationUtils.isStringNotEmpty(instance.topicId) ? Integer.parseInt(instance.topicId) : -1;
                                int templateId = ValidationUtils.isStringNotEmpty(instance.mTemplateId) ? Integer.parseInt(instance.mTemplateId) : -1;
                                StudioPreviewActivity.LaunchParams params = new StudioPreviewActivity.LaunchParams().setEdit(true).setTopicId(topicId)
                                        .setProjectId(instance.projectId).setProjectName(instance.projectName).setTemplateId(templateId);

                                StudioPreviewActivity.showActivity( activity_, params );
                            }
                        });
                    }
                    // Runs right after the load, outside `prepare`, and even when no bean could be
                    // loaded. So the temporary album draft is cleared once permission is granted.
                    DraftHandler.INS.clearDraft();
                }
                @Override
                public void onDenied(@NonNull List<String> granted, @NonNull List<String> denied) {
                    if( !CollectionUtils.isEmpty(granted) ){
                        DialogUtils.showMessageDialog(activity_, activity_.getString(R.string.refuse_permission_tip));
                    } else if ( !CollectionUtils.isEmpty(denied) ){
                        DialogUtils.showMessageDialog(activity_, activity_.getString(R.string.refuse_permission_tip));
                    }
                }
            });
        } else if ( DraftHandler.INS.hasShortFilmDraft() ){
            // The selector cache is cleared and the event is recorded before the permission
            // request, so both happen even if permission is refused. This path does not clear the
            // draft. It starts the editor without passing a `Draft`, unlike `openShortFilmDraft`.
            ShortFilmSelectorManager.INSTANCE.clearCache();
            StatUtil.onEvent(20002);

            final BaseActivity activity_ = activity;
            ArrayList<PermissionBean> permissions = new ArrayList<>();
            permissions.add(new PermissionBean("STORAGE", activity.getString(R.string.permission_storage_name), activity.getString(R.string.permission_storage_tip)));
            PermissionHelper.instance.request(activity, permissions, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(@NonNull List<String> granted) {
                    ShortFilmJSONManager.INS.ensureDefaultExist(activity_, new ShortFilmJSONManager.PrepareCallback() {
                        @Override
                        public void prepare() {
                            ActivityUtils.startActivity(new Intent(activity_, ShortFilmEditMainActivity.class));
                        }
                    });
                }
                @Override
                public void onDenied(@NonNull List<String> granted, @NonNull List<String> denied) {
                    if( !CollectionUtils.isEmpty(granted) ){
                        DialogUtils.showMessageDialog(activity_, activity_.getString(R.string.refuse_permission_tip));
                    } else if ( !CollectionUtils.isEmpty(denied) ){
                        DialogUtils.showMessageDialog(activity_, activity_.getString(R.string.refuse_permission_tip));
                    }
                }
            });
        } else if ( DraftHandler.INS.hasSplitBodyDraft() ){
            // The split-body JSON is read and parsed before any permission request. An empty file
            // shows a toast and returns, keeping the draft. A parse failure shows a toast and also
            // clears the split-body draft.
            String splitBodyDraftJson = FileIOUtils.readFile2String(DraftHandler.SPLIT_BODY_DRAFT_PATH);
            if ( !ValidationUtils.isStringNotEmpty(splitBodyDraftJson) ){
                ToastUtils2.showShortToast("临时保存异常");
                return;
            }
            SplitBodySingleDraftBean bean;
            try{
                bean = JsonUtils.fromJsonString(splitBodyDraftJson, SplitBodySingleDraftBean.class);
            } catch(Exception e){
                ToastUtils2.showShortToast("临时保存异常");
                DraftHandler.INS.clearSplitBodyDraft();
                return;
            }
            // The parsed bean is applied to the shared split-body state before permission is asked
            // for, so that state is set even if permission is refused.
            bean.setSplitBodySingle();

            final BaseActivity activity_ = activity;
            ArrayList<PermissionBean> permissions = new ArrayList<>();
            permissions.add(new PermissionBean("STORAGE", activity.getString(R.string.permission_storage_name), activity.getString(R.string.permission_storage_tip)));
            PermissionHelper.instance.request(activity, permissions, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(@NonNull List<String> granted) {
                    ShortFilmJSONManager.INS.ensureDefaultExist(activity_, new ShortFilmJSONManager.PrepareCallback() {
                        @Override
                        public void prepare() {
                            SplitBodyMainEditActivity.showActivity(activity_);
                        }
                    });
                }
                @Override
                public void onDenied(@NonNull List<String> granted, @NonNull List<String> denied) {
                    if( !CollectionUtils.isEmpty(granted) ){
                        DialogUtils.showMessageDialog(activity_, activity_.getString(R.string.refuse_permission_tip));
                    } else if ( !CollectionUtils.isEmpty(denied) ){
                        DialogUtils.showMessageDialog(activity_, activity_.getString(R.string.refuse_permission_tip));
                    }
                }
            });
        }
    }
}
