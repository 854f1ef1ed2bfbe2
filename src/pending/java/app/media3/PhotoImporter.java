package app.media3;

import android.graphics.Bitmap;

import cn.galvivo.ormlite.dao.UploadDao;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.Upload;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.ImageUtil;

import app.config.AppConfig;

import java.io.File;

/**
 * 导入照片，生成压缩后的照片和缩略图
 */
public class PhotoImporter {

    /**
     * This is the target for the shorter side, in pixels. For example, a 3000x2000 image has ratio
     * 960/2000 = 0.48 and becomes 1440x960. Images already at or below the limit are never
     * upscaled.
     */
    public static int MAX_PHOTO_SIZE = 960;
    public static int MAX_LOGO_SIZE = 120;

    /**
     * Returns null if decoding or saving either file fails. Files that were already written are
     * left on disk.
     */
    public static Photo createPhotoFromFile(String srcPhotoPath){
        String etag = FileMd5Util.getFileMd5(srcPhotoPath);

        Photo photo = PhotoFactory.createPhoto(AppUtil.getUUID());
        photo.setOrigEtag(etag);


        Bitmap bitmap = ImageUtil.INS.decodeFileAndRotate(srcPhotoPath, -1, -1);
        if (bitmap == null) {
            return null;
        }

        float ratio = 1.f;
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            ratio = 1.f * MAX_PHOTO_SIZE / bitmap.getHeight();
        } else {
            ratio = 1.f * MAX_PHOTO_SIZE / bitmap.getWidth();
        }

        Bitmap photoBitmap = bitmap;
        if (ratio < 1.f) {
            photoBitmap = ImageUtil.INS.reSizeBitmap(bitmap, ratio);
        }

        boolean resizeSuc = ImageUtil.INS.saveBitmapToFile(photoBitmap, AppConfig.externalDir + photo.getPhotoPath(), 90, Bitmap.CompressFormat.JPEG);

        if (!resizeSuc) {
            return null;
        }

        if (bitmap.getWidth() >= bitmap.getHeight()) {
            ratio = 1.f * MAX_LOGO_SIZE / bitmap.getHeight();
        } else {
            ratio = 1.f * MAX_LOGO_SIZE / bitmap.getWidth();
        }

        Bitmap logoBitmap = bitmap;
        if (ratio < 1.f) {
            logoBitmap = ImageUtil.INS.reSizeBitmap(bitmap, ratio);
        }

        resizeSuc = ImageUtil.INS.saveBitmapToFile(logoBitmap, AppConfig.externalDir + photo.getLogoPath(), 80, Bitmap.CompressFormat.JPEG);

        if (!resizeSuc) {
            return null;
        }

        // EXIF is copied only onto the thumbnail, not the compressed photo.
        ImageUtil.INS.copyExif(srcPhotoPath, AppConfig.externalDir + photo.getLogoPath(), true);

        photo.setPhotoEtag(FileMd5Util.getFileMd5(AppConfig.externalDir + photo.getPhotoPath()));
        photo.setLogoEtag(FileMd5Util.getFileMd5(AppConfig.externalDir + photo.getLogoPath()));
        return photo;
    }

    /**
     * Reuses a previously uploaded photo with the same source MD5, but only if both local files
     * still exist. The id is cleared so saving creates a new row.
     */
    public static Photo findUploadedPhoto(String srcPhotoPath){
        String etag = FileMd5Util.getFileMd5(srcPhotoPath);
        Upload upload = UploadDao.getInstance().findByMd5(etag);
        if (upload != null) {
            Photo uploadedPhoto = upload.getPhoto();
            if (uploadedPhoto != null) {
                File photoFile = new File(AppConfig.externalDir + uploadedPhoto.getPhotoPath());
                File logoFile = new File(AppConfig.externalDir + uploadedPhoto.getLogoPath());

                if (photoFile.exists() && logoFile.exists()) {
                    uploadedPhoto.setId(null);
                    uploadedPhoto.setOrigEtag(etag);
                } else {
                    uploadedPhoto = null;
                }
            }

            return uploadedPhoto;
        }

        return null;
    }

    public static Photo obtainPhoto(String srcPhotoPath) {
        Photo uploadedPhoto = findUploadedPhoto(srcPhotoPath);

        if( null == uploadedPhoto ) return createPhotoFromFile(srcPhotoPath);

        return uploadedPhoto;
    }
}
