/*
 * Manages album drafts kept in the MediaSingleInstance singleton: opening a stored draft, pruning
 * references to files that no longer exist, saving the current state, and deleting a draft's files
 * and database row. Opening goes from openDraftWithPermission, which resolves paths once storage
 * permission is granted, to openDraft and loadDraftAndPreview. On a background thread these load
 * the JSON config or the serialised fallback, rebuild the singleton, run removeMissingResources
 * and post to the UI thread to launch StudioPreviewActivity. saveDraft writes the singleton back
 * through DraftBean to both files, copies a cover image and stores the Draft row; createDraft
 * supplies the paths all of these use.
 */
package app.draft;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import app.config.AppConfig;
import app.media3.PhotoUtil;
import app.tools.SlideCacheHandler;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.album_new.model.bean.DraftBean;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.MusicBean;
import cn.galvivo.modules.album_new.model.bean.RecordBean;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.permission.bean.PermissionBean;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DialogUtils;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DraftManager {
    /**
     * 打开草稿
     * @param configPath 默认配置文件路径
     * @param serPath ser文件路径
     */
    public static void openDraft(Context context, Draft draft, String configPath, String serPath) {
        loadDraftAndPreview(context, draft, configPath, serPath);
    }

    /**
     * Walks each kind of resource in MediaSingleInstance, removing or resetting entries whose
     * files are gone and adding one line per loss to a message that starts with the draft prefix.
     * Lists are iterated through copies so the originals can be changed inside the loops. Photos
     * are repaired before being dropped: a missing temp image is regenerated from the original
     * path, and a missing crop is rebuilt from the temp image and the stored crop matrix.
     */
    public static void removeMissingResources() {
        StringBuilder sb=new StringBuilder("草稿 ");
        MediaSingleInstance mi = MediaSingleInstance.INSTANCE;
        // Replaced with an empty list so the copy and removals below work; after this point the
        // list is not null.
        if (mi.selectMediaList == null) {
            mi.selectMediaList = new ArrayList<MediaInfo>();
        }

        //验证图片文件
        ArrayList<MediaInfo> tempList = new ArrayList<MediaInfo>();

        if (mi.selectMediaList != null) {
            tempList.addAll(mi.selectMediaList);
        }
        if (ValidationUtils.isCollectionNotEmpty(tempList)) {
            for (MediaInfo mediaInfo : tempList) {
                if ("type_photo".equals(mediaInfo.type)) {
                    //验证图片
                    if ((ValidationUtils.isStringEmpty(mediaInfo.imageTempPath)
                                || !new File(mediaInfo.imageTempPath).exists())) {
                        // Regenerates a thumbnail from the original image path bounded to 720x960;
                        // if this yields an empty path, the photo is removed from the selection
                        // further down.
                        mediaInfo.imageTempPath = PhotoUtil.getPhotoThumbPath(
                                mediaInfo.imagePath, 720, 960);

                        //临时文件缺失也要重新组合出新的裁切文件
                        if (
                                mediaInfo.imageCropMatrix != null
                                        && ValidationUtils.isStringNotEmpty(mediaInfo.imageCropPath)
                                        && !new File(mediaInfo.imageCropPath).exists()
                                        && ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath)
                                        && new File(mediaInfo.imageTempPath).exists()
                        ) {
                            ImageUtil imgUtil=ImageUtil.INS;
                            Bitmap tempBitmap = imgUtil.decodeFileAndRotate(mediaInfo.imageTempPath,-1,-1);
                            // Crops the decoded temp image with the saved matrix to 720x960; a
                            // null result clears the crop matrix and path so the entry no longer
                            // refers to a crop.
                            Bitmap bitmap = PhotoUtil.cropBitmapByMatrix(
                                    tempBitmap,
                                    mediaInfo.imageCropMatrix.getMatrix(),
                                    720,
                                    960);
                            if(bitmap==null){
                                mediaInfo.imageCropMatrix=null;
                                mediaInfo.imageCropPath=null;
                            }else{
                                // Each rebuilt crop gets a fresh UUID file name under
                                // photos/<deviceId>/ in the external directory, with EXIF copied
                                // over from the temp image.
                                mediaInfo.imageCropPath = AppConfig.externalDir
                                        + "photos/"
                                        +AppConfig.deviceId+"/"
                                        +AppUtil.getUUID()
                                        +".jpg";
                                imgUtil.saveBitmapToFile(bitmap, mediaInfo.imageCropPath, 80);
                                imgUtil.copyExif(mediaInfo.imageTempPath, mediaInfo.imageCropPath, true);
                            }
                        }

                        //验证图库中是否已经被删除
                        if(ValidationUtils.isStringEmpty(mediaInfo.imageTempPath)){
                            if(mi.selectMediaList!=null) {
                                mi.selectMediaList.remove(mediaInfo);
                            }
                            sb.append("图片 ").append(mediaInfo.imagePath).append("丢失\n");
                        }
                    } else {
                        //临时文件存在但裁切文件缺失，重新生成裁切文件
                        if (mediaInfo.imageCropMatrix != null
                                && ValidationUtils.isStringNotEmpty(mediaInfo.imageCropPath)
                                && !new File(mediaInfo.imageCropPath).exists()) {
                            ImageUtil imgUtil=ImageUtil.INS;
                            Bitmap tempBitmap = imgUtil.decodeFileAndRotate(mediaInfo.imageTempPath,-1,-1);
                            Bitmap bitmap = PhotoUtil.cropBitmapByMatrix(
                                    tempBitmap,
                                    mediaInfo.imageCropMatrix.getMatrix(),
                                    720,
                                    960);
                            if(bitmap==null){
                                mediaInfo.imageCropMatrix=null;
                                mediaInfo.imageCropPath=null;
                            }else{
                                mediaInfo.imageCropPath = AppConfig.externalDir
                                        + "photos/"
                                        +AppConfig.deviceId+"/"
                                        +AppUtil.getUUID()
                                        +".jpg";
                                imgUtil.saveBitmapToFile(bitmap, mediaInfo.imageCropPath, 80);
                                imgUtil.copyExif(mediaInfo.imageTempPath, mediaInfo.imageCropPath, true);
                            }
                        }
                    }
                } else if("type_video".equals(mediaInfo.type)){
                    //验证视频
                    File videofile = new File(FilePathUtil.resolvePath(mediaInfo.videoPath));
                    if (!videofile.exists()) {
                        if (mi.selectMediaList != null) {
                            mi.selectMediaList.remove(mediaInfo);
                        }
                        sb.append("视频 ").append(mediaInfo.videoPath).append("丢失\n");
                    }
                }
            }
        }

        //验证音乐
        ArrayList<MusicBean> tempMusicList = new ArrayList<MusicBean>();
        if (mi.musicBeanList != null) {
            tempMusicList.addAll(mi.musicBeanList);
        }
        if (ValidationUtils.isCollectionNotEmpty(tempMusicList)) {
            for (MusicBean musicbean : tempMusicList) {
                //验证文件是否存在
                boolean needDelete = false;
                File musicFile = new File(FilePathUtil.resolvePath(musicbean.musicPath));
                // A zero-length music file counts as missing, just like an absent one.
                if (!musicFile.exists() || musicFile.length() <= 0) {
                    needDelete = true;
                }
                if (needDelete) {
                    if (mi.musicBeanList != null) {
                        mi.musicBeanList.remove(musicbean);
                    }
                    sb.append("音乐 ").append(musicbean.musicPath).append("丢失\n");
                }
            }
        }

        //MV音乐
        if (mi.isMvMusic) {
            boolean needDel = false;
            if (mi.mvMusicBean != null && mi.mv_data != null) {
                if (!mi.mvMusicBean.checkAllFilesDownloaded()
                        || !mi.mv_data.checkAllFilesDownloaded()) {
                    needDel = true;
                }
            }

            if (needDel) {
                mi.isMvMusic = false;
                sb.append("MV ").append(mi.mvMusicBean.audio_path).append("丢失\n");

                mi.mvMusicBean = null;
                mi.style_data = null;
                mi.font_data = null;
                mi.color_data = null;
                mi.mv_data = null;
            }
        }

        //验证录音
        List<RecordBean> recordBeanList = new ArrayList<>();
        if (mi.recordBeanList != null) {
            recordBeanList.addAll(mi.recordBeanList);
        }
        if (ValidationUtils.isCollectionNotEmpty(recordBeanList)) {
            for (RecordBean recordBean : recordBeanList) {
                //验证文件是否存在
                File recordFile = new File(FilePathUtil.resolvePath(recordBean.path));
                if (!recordFile.exists()) {
                    if (mi.recordBeanList != null) {
                        mi.recordBeanList.remove(recordBean);
                    }
                    sb.append("录音文件 ").append(recordBean.path).append("丢失\n");
                }
            }
        }

        //验证模板
        if (mi.template_data != null && !mi.template_data.checkAllFilesDownloaded()) {
            sb.append("模板资源文件缺失，使用默认模版\n");
            mi.templateKey = null;
            mi.template_data = null;
            mi.templateId = null;
            mi.templateCouldCode = null;
            mi.templateJsonObject = null;
        }

        //验证字幕
        if (mi.style_data != null) {
            // Style and font configs are checked at the resolved path with ".gz" removed; when
            // that file is gone, the matching id and data are cleared.
            String file = FilePathUtil.resolvePath(mi.style_data.config_path).replace(".gz", "");
            File image_file = new File(file);
            if (!image_file.exists()) {
                mi.textEffectId=null;
                mi.style_data=null;
                sb.append("照片字幕样式缺失\n");
            }
        }

        //验证字体
        if (mi.font_data != null) {
            String file = FilePathUtil.resolvePath(mi.font_data.config_path).replace(".gz", "");
            File image_file = new File(file);
            if (!image_file.exists()) {
                mi.fontId=null;
                mi.font_data=null;
                sb.append("字体缺失\n");
            }
        }

        String msg=sb.toString();
        // The builder starts as the draft prefix plus a space, so once trimmed it equals the
        // prefix only when nothing was lost; the toast appears only when something was.
        if(!msg.trim().equals("草稿")) {
            ToastUtils2.showShortToast(msg);
        }
    }

    /**
     * 打开草稿，先请求存储权限，然后再执行
     *
     * @param context context
     * @param draft 草稿
     */
    public static void openDraftWithPermission(Context context, Draft draft) {
        // Asks for storage permission with two localised strings; on grant, the draft's stored
        // relative paths are resolved to full paths before opening.
        ArrayList<PermissionBean> requestPermission = new ArrayList<>();
        requestPermission.add(new PermissionBean("STORAGE",
                context.getString(2131887764), context.getString(2131887757)));

        PermissionHelper.INSTANCE.request(context, requestPermission,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions) {
                        final String configPath = FilePathUtil.resolvePath(draft.getConfigPath());
                        final String serPath = FilePathUtil.resolvePath(draft.getSerPath());
                        openDraft(context, draft, configPath, serPath);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> allDenied,
                                         @NonNull List<String> foreverDenied) {
                        // Both denial cases show the same tip dialog; if both lists are empty,
                        // nothing is shown.
                        if (!ValidationUtils.isCollectionEmpty(allDenied)) {
                            DialogUtils.showTipDialog(context,
                                    context.getString(2131887750));
                        } else if (!ValidationUtils.isCollectionEmpty(foreverDenied)) {
                            DialogUtils.showTipDialog(context,
                                    context.getString(2131887750));
                        }
                    }
                });
    }

    public static void loadDraftAndPreview(final Context context, Draft draft, final String configPath, final String serPath)
    {
        // The dialog is dismissed on the UI thread after a successful load, or directly from the
        // worker thread when loading fails.
        final Dialog progressDialog = AppUtil.showProgressDialog(MyApplication.getAppContext(), "正在准备...");
        Thread th=new Thread(new Runnable() {
            @Override
            public void run() {
                // The JSON config is tried first; the serialised object file is read only when
                // that gives null.
                DraftBean slideBean =SlideCacheHandler.loadDraft(configPath);
                if (slideBean == null)
                    slideBean= (DraftBean) SlideCacheHandler.loadObject(serPath);

                if(slideBean !=null){
                    MediaSingleInstance mediaSingleInstance = MediaSingleInstance.INSTANCE;
                    //1、再拼装数据
                    mediaSingleInstance.clearCache();
                    mediaSingleInstance.draft = DraftManager.createDraft(draft.getSlideCode(), draft.getOldSlideCode());
                    mediaSingleInstance.place = "edit";
                    slideBean.draftBeanToMediaInfoSingleInstance();
                    // 验证图片视频文件
                    DraftManager.removeMissingResources();
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.safeDismiss(progressDialog);

                            MediaSingleInstance mi = MediaSingleInstance.INSTANCE;

                            // Topic and template ids default to -1 when the singleton holds an
                            // empty string; non-empty values are parsed as integers.
                            int topicId = -1;
                            int templateId = -1;

                            if(ValidationUtils.isStringNotEmpty(mi.topicId)){
                                topicId = Integer.parseInt(mi.topicId);
                            }

                            if(ValidationUtils.isStringNotEmpty(mi.templateId)){
                                templateId = Integer.parseInt(mi.templateId);
                            }

                            String projectId = mi.projectId;
                            String projectName = mi.projectName;

                            StudioPreviewActivity.LaunchParams params = new StudioPreviewActivity.LaunchParams()
                                    .setTopicId(topicId)
                                    .setProjectId(projectId)
                                    .setProjectName(projectName)
                                    .setTemplateId(templateId);
                            params.isEdit = true;
                            // The context is cast to Activity, so callers must pass an Activity.
                            StudioPreviewActivity.showActivity((Activity) context, params);
                        }
                    });
                }else{
                    AppUtil.safeDismiss(progressDialog);
                    ToastUtils2.showShortToast(context, "配置文件已损坏或丢失，不能编辑了！");
                }
            }
        });
        th.start();
    }

    /**
     * Builds an unsaved Draft with slide type 8 and three relative files under
     * myWorks/video/<deviceId>/; for slide code abc these are abc.ser, abc.json and abc_1.jpg.
     * Callers resolve these paths through FilePathUtil or prefix them with the external directory.
     */
    public static Draft createDraft(String slideCode, String oldSlideCode) {
        Draft draft = new Draft();
        draft.setSlideCode(slideCode);
        draft.setOldSlideCode(oldSlideCode);
        draft.setSlideType(8);
        draft.setUdid(AppConfig.deviceId);
        draft.setSerPath("myWorks/video/" + AppConfig.deviceId + "/" + slideCode + ".ser");
        draft.setConfigPath("myWorks/video/" + AppConfig.deviceId + "/" + slideCode + ".json");
        draft.setLogoPath("myWorks/video/" + AppConfig.deviceId + "/" + slideCode + "_1.jpg");
        draft.setRenderer(AppConfig.versionCode);
        return draft;
    }

    /**
     * Clears DraftHandler's draft first. If the singleton has a draft code, it looks up the stored
     * row with type 8 and that code, deletes its .ser, .json and cover files when present, and
     * removes the row; with no code or no row, only the handler is cleared.
     */
    public static void deleteDraftFiles() {
        DraftHandler.INS.clearDraft();
        String code = MediaSingleInstance.INSTANCE.draft != null ? MediaSingleInstance.INSTANCE.draft.getSlideCode() : "";
        if (ValidationUtils.isStringNotEmpty(code)){
            Draft d = DraftDao.getInstance().findByCode(8, code);
            if (d != null) {
                File f = new File(FilePathUtil.resolvePath(d.getSerPath()));
                if (f.exists())
                    f.delete();
                f = new File(FilePathUtil.resolvePath(d.getConfigPath()));
                if (f.exists())
                    f.delete();
                f = new File(FilePathUtil.resolvePath(d.getLogoPath()));
                if (f.exists()) {
                    f.delete();
                }

                DraftDao.getInstance().delete(d);
            }
        }
    }
    /**
     * 保存草稿
     */
    public static String saveDraft() {
        // Returns null on success or a localised error message; a draft with a random UUID code is
        // created on the first save so its paths exist.
        MediaSingleInstance mi = MediaSingleInstance.INSTANCE;
        if (mi.draft == null) {
            mi.draft = DraftManager.createDraft(AppUtil.getUUID(),null);
        }
        Draft draft = mi.draft;
        draft.setName(mi.studioTitle);
        draft.duration = (int) mi.duration;
        DraftBean bean = new DraftBean();
        bean.mediaInfoSingleInstanceToDraft();

        // Both formats are always written; the MD5 of the JSON file becomes the config etag, and
        // the cloud etag and upload flag are reset on the in-memory Draft before any failure
        // check.
        boolean resultJson = SlideCacheHandler.saveDraft(bean, FilePathUtil.resolvePath(draft.getConfigPath()));
        boolean resultSer = SlideCacheHandler.saveObject(bean, FilePathUtil.resolvePath(draft.getSerPath()));
        draft.setConfigEtag(FileMd5Util.getFileMd5(FilePathUtil.resolvePath(draft.getConfigPath())));
        draft.setCloudConfigEtag(null);
        draft.setUploadedCloudStorage(false);

        // Fails only when both writes fail; one success is enough.
        if (!resultJson && !resultSer) {
            //保存ser或json至少正常保存一个
            return MyApplication.getToString(2131887954);
        }

        //3、设置封面路径
        String imagePath = null;

        ArrayList<MediaInfo> tempList = new ArrayList<MediaInfo>();
        if (mi.selectMediaList != null) {
            tempList.addAll(mi.selectMediaList);
        }

        // The cover source is the temp image of the last photo in the list, because each photo
        // overwrites imagePath; for example, [photo A, video, photo B] picks B.
        if (ValidationUtils.isCollectionNotEmpty(tempList)) {
            for (MediaInfo mediaInfo : tempList) {
                if (mediaInfo.type.equals("type_photo")) {
                    imagePath = mediaInfo.imageTempPath;
                }
            }
        }

        //复制封面
        boolean copyLogo = false;
        if (imagePath != null) {
            copyLogo = FileUtil.INS.copyFile(imagePath, AppConfig.externalDir
                    + draft.getLogoPath(), true);
        } else if (ValidationUtils.isCollectionNotEmpty(tempList)) {
            MediaInfo mediaInfo = tempList.get(0);
            String photoPath = mediaInfo.imageTempPath;
            if (photoPath == null) {
                photoPath = mediaInfo.imagePath;
            }
            if (photoPath != null) {
                copyLogo = FileUtil.INS.copyFile(photoPath, AppConfig.externalDir
                        + draft.getLogoPath(), true);
            }
        }

        // A save without a cover copy returns before the row is written, even though the draft
        // files are already on disk.
        if (!copyLogo) {
            return MyApplication.getToString(2131887960);
        }
        Date currentTime = new Date();
        draft.setSavedAt(currentTime);

        // The timestamp is set just before the row is created or updated; a failed database write
        // returns its own message.
        boolean savedResult=DraftDao.getInstance().createOrUpdate(draft);
        if(!savedResult){
            return MyApplication.getToString(2131888748);
        }
        return null;
    }
}
