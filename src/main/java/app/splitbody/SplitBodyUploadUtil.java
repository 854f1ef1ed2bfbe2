/*
 * Turns local files into UploadFile descriptors for cloud upload. Each descriptor records the
 * local path, the byte length and a remote path derived from the file's MD5 through ResourcePaths.
 * It then passes a list of them to the CloudAdapter singleton. The two suffix-based builders
 * differ only in the ResourcePaths method used. The media builder picks the local file from a
 * MediaInfo by its type.
 */
package app.splitbody;

import android.text.TextUtils;

import cn.galvivo.bean.UploadFile;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.util.List;

import app.media3.ResourcePaths;

public class SplitBodyUploadUtil {
    /**
     * Returns null for an empty path, a missing file or a zero-length file. Otherwise the remote
     * path combines the file's MD5 with its suffix.
     */
    public static UploadFile createUploadFile(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        UploadFile uploadFile = null;
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            uploadFile = new UploadFile();
            uploadFile.setLocalPath(path);
            // The suffix includes the dot: "/sd/a.jpg" gives ".jpg". The path must contain a '.',
            // or substring(-1) throws.
            String suffix = path.substring(path.lastIndexOf("."));
            uploadFile.path = ResourcePaths.cloudPhotoPathWithSuffix(FileMd5Util.getFileMd5(path), suffix);
            uploadFile.length = file.length();
            LogUtil.log("SplitBodyUploadUtil", "uploadFile path = " + uploadFile.path);
        }
        return uploadFile;
    }

    /**
     * 创建待上传的资源对象
     */
    public static UploadFile buildMediaUploadFile(MediaInfo mediaInfo) {
        String localPath = null;
        // Photos prefer a non-empty imageTempPath, and videos use videoPath only. Any other type
        // leaves localPath null, and new File(null) throws a NullPointerException.
        if (mediaInfo.type.equals("type_photo")) {
            if(ValidationUtils.isStringNotEmpty(mediaInfo.imageTempPath)) localPath = mediaInfo.imageTempPath;
            else localPath = mediaInfo.imagePath;
        } else if (mediaInfo.type.equals("type_video")) {
            localPath = mediaInfo.videoPath;
        }
        File file = new File(localPath);
        if (!file.exists() || file.length() < 0) {
            return null;
        }

        String path = null;
        if (mediaInfo.type.equals("type_photo")) {
            path = ResourcePaths.renderPhotoPath(FileMd5Util.getFileMd5(localPath));
        } else if (mediaInfo.type.equals("type_video")) {
            path = ResourcePaths.renderVideoPath(FileMd5Util.getFileMd5(localPath));
        }


        UploadFile uploadFile = new UploadFile();
        uploadFile.path = path;
        uploadFile.setLocalPath(localPath);
        uploadFile.length = file.length();
        return uploadFile;
    }

    /**
     * Identical to createUploadFile except that the remote path comes from
     * renderPhotoPathWithSuffix.
     */
    public static UploadFile createUploadFileWithSuffix(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        UploadFile uploadFile = null;
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            uploadFile = new UploadFile();
            uploadFile.setLocalPath(path);
            String suffix = path.substring(path.lastIndexOf("."));
            uploadFile.path = ResourcePaths.renderPhotoPathWithSuffix(FileMd5Util.getFileMd5(path), suffix);
            uploadFile.length = file.length();
            LogUtil.log("SplitBodyUploadUtil", "uploadFile path = " + uploadFile.path);
        }
        return uploadFile;
    }


    public static boolean uploadToCloud(List<UploadFile> uploadFiles, String type, CloudAdapter.UploadCallback cb) {
        CloudAdapter cloudAdapter = CloudAdapter.INSTANCE;
        // Always requests the "qcloud" provider and returns CloudAdapter's result unchanged;
        // progress and outcome arrive through cb.
        boolean cloudUpload = cloudAdapter.getSignAndUpload(uploadFiles, "qcloud", type, cb);
        return cloudUpload;

    }
}
