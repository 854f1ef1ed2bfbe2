package download;

import android.os.Environment;

import java.io.File;

import cn.galvivo.util.HttpClientHelper;

/**
 * Downloads of chat and note media: a video saved into the public DCIM folder under its uuid, or a file
 * to a given path with progress.
 */
public class MaterialDownloadHelper {

    /** Downloads the video at url into DCIM/uuid; true when it arrived. */
    public static boolean download(String url, String uuid) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), uuid);
        file.getParentFile().mkdirs();
        return HttpClientHelper.getInstance().downloadFile(url, file.getAbsolutePath(), null);
    }

    /** Downloads url to filePath, telling the callback (may be null) the progress; true when it arrived. */
    public static boolean downloadFile(String filePath, String url, HttpClientHelper.DownloadCallback callback) {
        new File(filePath).getParentFile().mkdirs();
        return HttpClientHelper.getInstance().downloadFile(url, filePath, callback);
    }

    /**
     * Saves an album material (a group album's photo or video) into DCIM, named by its material id
     * with the file's own extension; true when it arrived.
     */
    public static boolean download(cn.galvivo.modules.material.bean.PhotoAlbumDetialBean.GroupsBean.FeedsBean.MaterialsBean bean) {
        boolean video = "video".equals(bean.getType());
        return download(video ? bean.getVideo_url() : bean.getLogo_url(), bean.getMaterial_id() + (video ? ".mp4" : ".jpg"));
    }

    /** Saves a material of a group's feed into DCIM, as the album materials are saved; true when it arrived. */
    public static boolean download(cn.galvivo.modules.material.bean.GroupDynamicSpaceBean.GroupsBean.FeedsBean.MaterialsBean bean) {
        boolean video = "video".equals(bean.getType());
        return download(video ? bean.video_url : bean.logo_url, bean.getMaterial_id() + (video ? ".mp4" : ".jpg"));
    }
}
