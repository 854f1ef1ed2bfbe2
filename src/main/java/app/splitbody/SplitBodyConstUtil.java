/*
 * Static helpers for the split-body flow. It builds the two built-in backgrounds (static "m0" and
 * motion "m1") and the default MV template, chosen by the singleton's screen size. It also maps a
 * check response to a Video record and picks an orientation code. It starts audio extraction,
 * resetting the shared audio state in SplitBodySingleManager before an AudioExtractTask refills it
 * on a worker thread. ResultListener is how that task reports back on the UI thread.
 */
package app.splitbody;

import cn.galvivo.bean.VideoCheckResponse;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.local.LocalAudioJSONBean;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utilcode.util.ActivityUtils;

import java.util.LinkedList;

import app.config.AppConfig;
import app.media3.ResourcePaths;

public class SplitBodyConstUtil {

    public static int maxLength = 300;

    public static String TAG = "SplitBodyConstUtil---";
    /**
     * Returns the mutable static TAG; AudioTranscodeCallback uses it as its log tag.
     */
    public static String getTag() {
        return TAG;
    }

    public static final String matteDir = AppConfig.externalDir + "matting/";

    /**
     * Builds the local static background, with one config per aspect ratio. Each config's
     * cloud_code joins template id, config path and etag with commas, for example
     * "m0,local/matting_default_background_9_16.json.gz," followed by the etag.
     */
    public static SplitBodyBackgroundBean createDefaultBackground() {
        SplitBodyBackgroundBean bean = new SplitBodyBackgroundBean();
        bean.template_id = "m0";
        bean.kind = "normal";
        bean.name = "默认";
        bean.isSelect = false;
        bean.isDownloading = false;
        bean.isLocal = true;
        bean.available = true;
        bean.code = "f0de33d56126d6679848fe02a30671a6";

        String localBgPath = "local/matting_default_bg_9_16.png";
        bean.logo_path = localBgPath;
        // logo_path keeps the relative path, while logo_url is the same path resolved through
        // AppConfig.resolveUrl.
        bean.logo_url = AppConfig.resolveUrl(localBgPath);

        SplitBodyBackgroundBean.Config config_9_16 = new SplitBodyBackgroundBean.Config();
        config_9_16.config_path = "local/matting_default_background_9_16.json.gz";
        config_9_16.config_etag = "afe529c50f29009187d06ac4104dfbf8";
        config_9_16.config_width = 720;
        config_9_16.config_height = 1280;
        // The 9:16 config reuses the logo image, whereas the 16:9 config below gets its own image
        // path.
        config_9_16.config_image_path = localBgPath;
        config_9_16.config_image_url = AppConfig.resolveUrl(localBgPath);
        config_9_16.cloud_code = bean.template_id + "," + config_9_16.config_path + "," + config_9_16.config_etag;
        bean.config_9_16 = config_9_16;

        SplitBodyBackgroundBean.Config config_16_9 = new SplitBodyBackgroundBean.Config();
        config_16_9.config_path = "local/matting_default_background_16_9.json.gz";
        config_16_9.config_etag = "f318ed4f4afeb931713852d1b8d8225f";
        config_16_9.config_width = 1280;
        config_16_9.config_height = 720;
        String localBgPath_16_9 = "local/matting_default_bg_16_9.png";
        config_16_9.config_image_path = localBgPath_16_9;
        config_16_9.config_image_url = AppConfig.resolveUrl(localBgPath_16_9);
        config_16_9.cloud_code = bean.template_id + "," + config_16_9.config_path + "," + config_16_9.config_etag;
        bean.config_16_9 = config_16_9;

        return bean;
    }

    /**
     * Same shape as createDefaultBackground, with template id "m1" and kind "motion"; cloud_code
     * is built the same way.
     */
    public static SplitBodyBackgroundBean createMotionBackground() {
        SplitBodyBackgroundBean bean = new SplitBodyBackgroundBean();
        bean.template_id = "m1";
        bean.kind = "motion";
        bean.name = "默认";
        bean.isSelect = false;
        bean.isDownloading = false;
        bean.isLocal = true;
        bean.available = true;
        bean.code = "7110c9c677f2ef16ed152c33eed6ac7a";

        String localBgPath = "local/matting_motion_bg_9_16.png";
        bean.logo_path = localBgPath;
        bean.logo_url = AppConfig.resolveUrl(localBgPath);

        SplitBodyBackgroundBean.Config config_9_16 = new SplitBodyBackgroundBean.Config();
        config_9_16.config_path = "local/matting_motion_background_9_16.json.gz";
        config_9_16.config_etag = "4f0d7f8c0cf99ef715f06d0d379b3538";
        // Here the 9:16 config is given 720 wide by 1280 high, and the 16:9 config below 1280 by
        // 720, the same as the static background.
        config_9_16.config_height = 1280;
        config_9_16.config_width = 720;
        config_9_16.config_image_path = localBgPath;
        config_9_16.config_image_url = AppConfig.resolveUrl(localBgPath);
        config_9_16.cloud_code = bean.template_id + "," + config_9_16.config_path + "," + config_9_16.config_etag;
        bean.config_9_16 = config_9_16;

        SplitBodyBackgroundBean.Config config_16_9 = new SplitBodyBackgroundBean.Config();
        config_16_9.config_path = "local/matting_motion_background_16_9.json.gz";
        config_16_9.config_etag = "5817df09ca02b921d11a57c84bf7357e";
        config_16_9.config_height = 720;
        config_16_9.config_width = 1280;
        String localBgPath_16_9 = "local/matting_motion_bg_16_9.png";
        config_16_9.config_image_path = localBgPath_16_9;
        config_16_9.config_image_url = AppConfig.resolveUrl(localBgPath_16_9);
        config_16_9.cloud_code = bean.template_id + "," + config_16_9.config_path + "," + config_16_9.config_etag;
        bean.config_16_9 = config_16_9;

        return bean;
    }

    /**
     * Copies a VideoCheckResponse into a new Video. Stored paths have the base prefix stripped.
     * The logo etag is the MD5 of that stripped path under AppConfig.externalDir.
     */
    public static Video buildVideo(VideoCheckResponse response, String tempId, String storage, boolean isUploaded) {
        Video video = new Video();
        video.setLogoPath(FilePathUtil.stripBasePrefix(response.logo_path));
        video.setLogoEtag(FileMd5Util.getFileMd5(AppConfig.externalDir + FilePathUtil.stripBasePrefix(response.logo_path)));
        video.setLocalPhotos(FilePathUtil.resolvePath(response.logo_path));
        String mp4Path = FilePathUtil.stripBasePrefix(response.mp4_path);
        LogUtil.log("SplitBodyConstUtil", "videoPath: " + mp4Path);
        LogUtil.log("SplitBodyConstUtil", "response.mp4_path: " + response.mp4_path);
        // slideCode is the file name without its extension: "x/y/abc.mp4" gives "abc". mp4Path
        // must contain a '.' after its last '/', or substring throws.
        String slideCode = mp4Path.substring(mp4Path.lastIndexOf("/") + 1, mp4Path.lastIndexOf("."));
        video.setName(response.name);
        video.setSlideCode(slideCode);
        video.setUploaded(isUploaded == false);
        video.setMp4Width(response.mp4_width);
        video.setMp4Height(response.mp4_height);
        video.setRace("matting");
        video.setRenderer(response.renderer);
        video.cloudVersion = null;
        video.setStorage(storage);
        video.setSlideType(5);
        video.setDuration(response.duration);
        video.setMp4Url(response.mp4_url);
        video.setMp4Path(mp4Path);
        video.tempId = tempId;
        // The place comes from the singleton's current state, not from the response.
        video.setPlace(SplitBodySingleManager.INS.mPlace);
        LogUtil.log("SplitBodyConstUtil", video.getMp4Url() + ", " + video.getMp4Path() + ", " + slideCode + " ," + video.toString());
        return video;
    }


    public static ShortFilmTemplateListBean.ShortFilmTemplateItemBean createDefaultMvTemplate() {
        ShortFilmTemplateListBean.ShortFilmTemplateItemBean bean = new ShortFilmTemplateListBean.ShortFilmTemplateItemBean();
        // Screen size 1 selects the 9:16 template and 2 selects the 16:9 one. Any other value
        // leaves template_id, config_path and config_etag unset, so cloud_code becomes
        // "null,null,null".
        int mScreenSize = SplitBodySingleManager.INS.mScreenSize;
        if (mScreenSize == 1) {
            bean.template_id = "d0012";
            bean.config_path = "version/matting_mv_9_16.json.gz";
            bean.config_etag = "5817df09ca02b921d11a57c84bf7357e";
            bean.code = "5817df09ca02b921d11a57c84bf7357e";
        } else if (mScreenSize == 2) {
            bean.template_id = "d0014";
            bean.config_path = "version/matting_mv_16_9.json.gz";
            bean.config_etag = "178cf601bb85f1c2d4593430d5902628";
            bean.code = "178cf601bb85f1c2d4593430d5902628";
        }
        bean.cloud_code = bean.template_id + "," + bean.config_path + "," + bean.config_etag;
        bean.logo_path = "local/default_mv_logo.png";
        bean.logo_url = AppConfig.resolveUrl(bean.logo_path);
        bean.name = "默认";
        bean.isLocal = true;
        bean.available = true;
        return bean;
    }

    /**
     * 选择 Orientation
     *
     */
    public static int chooseOrientation(SplitBodyBackgroundBean bgBean,
                                         int width, int height) {
        // A background that carries exactly one config forces that orientation: only 9:16 gives 1,
        // and only 16:9 gives 2. Having both configs, neither, or a null bgBean falls through to
        // the frame size.
        if (bgBean != null) {
            if (bgBean.config_9_16 != null && bgBean.config_16_9 == null)
                return 1;
            if (bgBean.config_9_16 == null && bgBean.config_16_9 != null)
                return 2;
        }

        // Only a strictly wider frame gives 2: 1280x720 gives 2, while 720x720 and 720x1280 give
        // 1.
        int orientation = 1;
        if (width > height) {
            orientation = 2;
        }
        return orientation;
    }

    public static void extractAudio(final MediaInfo mediaInputInfo,final ResultListener listener){
        // Acts only when both the input and the background media are videos; otherwise nothing
        // happens and the listener is never called. mBGMediaInfo must be non-null.
        if (mediaInputInfo.type.equals("type_video") &&
                SplitBodySingleManager.INS.mBGMediaInfo.type.equals("type_video")) {
            // The dialog is shown on the calling thread before the worker starts; whichever
            // outcome path runs later dismisses it.
            final CustomProgressDialog prgDialog = AppUtil.getProgressDialog(ActivityUtils.getTopActivity(), "正在提取音乐...");
            AppUtil.safeShow(prgDialog);
            if (SplitBodySingleManager.INS.mAudioBeanList == null) {
                SplitBodySingleManager.INS.mAudioBeanList = new LinkedList<>();
            }
            // Clears earlier audio beans and resets mvMusicBean and mv_data before the task
            // appends its one bean.
            SplitBodySingleManager.INS.mAudioBeanList.clear();
            SplitBodySingleManager.INS.mvMusicBean = null;
            SplitBodySingleManager.INS.mv_data = null;
            final LocalAudioJSONBean audioBean = new LocalAudioJSONBean();
            // The clip's start and end are copied so the extracted audio bean keeps the trimmed
            // range of the video.
            audioBean.start = mediaInputInfo.videoClipStart;
            audioBean.end = mediaInputInfo.videoClipEnd;
            audioBean.local = true;
            audioBean.name = "抠像背景音乐";

            // The output file sits under externalDir at a render-audio path built from
            // FileMd5Util.newFileKey.
            String outputPath = AppConfig.externalDir + ResourcePaths.renderAudioPath(FileMd5Util.newFileKey());
            // A plain Thread runs the task. All UI effects come back through the UI handler, from
            // either the task's catch block or AudioTranscodeCallback.
            Thread audioExtractTask = new Thread(new AudioExtractTask(audioBean,mediaInputInfo,prgDialog,listener,outputPath));
            audioExtractTask.start();
        }
    }

    /**
     * Its methods are invoked from runnables posted to the UI handler once extraction ends or
     * fails.
     */
    public interface  ResultListener{
        void onSuccess();
        void onFail();
    }
}
