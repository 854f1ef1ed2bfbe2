/*
 * Turns image files into cached, resized copies named by the file's MD5, and also produces square
 * crops, crop matrices and GIFs with fewer frames for the rest of the app. Most path-returning
 * methods hash the source and build a cache path from the hash and extension. If that file already
 * exists they return it; otherwise they decode with EXIF rotation, scale, save through
 * ImageUtil.INS and call copyExif from source to copy. createPhotoFromPath chains cachePhoto,
 * initPhotoSquare, createCropMatrix and saveCroppedSquare to build a Photo. PhotoLoadTask runs
 * that chain as a Runnable and stores the result in SlideResTempCache. Failures are mostly
 * reported by returning null, an empty string or false.
 */
package app.media3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import cn.galvivo.bean.Photo;
import cn.galvivo.cache.SlideResTempCache;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.server.bean.film.StudioPhoto;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.FileUtils;

import app.config.AppConfig;
import app.config.VideoSizes;

import gif.GifEncoder;
import gif.GifFrame;
import gif.GifFrameSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 图片相关的工具类
 */
public class PhotoUtil {
    /**
     * A directory string under AppConfig.externalDir. The methods here build their own paths, and
     * the local variable named cacheDir in compressAndCacheImage and saveImageOrGifToDir shadows
     * this field.
     */
    public static final String cacheDir = AppConfig.externalDir + "cache/photos/";

    /**
     * Returns the smallest whole divisor that brings both sides to reqSize or less. It rounds each
     * side's ratio up and takes the larger, and returns 1 when both sides already fit. Example:
     * width 4000 and height 3000 with reqSize 1080 give max(ceil(2.78), ceil(3.70)) = 4.
     */
    public static int calculateInSampleSize(int width, int height, final int reqSize) {
        int inSampleSize = 1;
        if (height > reqSize || width > reqSize) {
            inSampleSize = (int) Math.max(Math.ceil((double) height / reqSize), Math.ceil((double) width / reqSize));
        }
        return inSampleSize;
    }

    /**
     * 将frames写入到文件
     */
    public static void writeGifFrames(File file, int maxFrameCount, List<GifFrame> frames, GifFrameSource frameSource) {
        // Encodes the frames in list order into file, and sets the repeat value on every
        // iteration.
        GifEncoder outputStream = new GifEncoder();
        FileOutputStream fop = null;
        try {
            fop = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            LogUtil.e(e);
        }
        // If the file could not be opened, fop stays null and the encoder writes nothing.
        outputStream.setOutput(fop);
        for (int i = 0; i < frames.size(); i++) {
            GifFrame frame = frames.get(i);
            outputStream.addFrame(frame.image);
            // Output frame i is source frame i * maxFrameCount, because the caller picks every
            // maxFrameCount-th frame, so its source delay is multiplied by the same factor.
            // Example: with maxFrameCount 3, output frame 1 takes source frame 3's delay, tripled.
            outputStream.setDelay(frameSource.getDelay(i * maxFrameCount) * maxFrameCount);
            outputStream.setRepeat(0);
        }
        outputStream.finish();
    }

    /**
     * 缓存图片
     *
     * @param md5      可以传null，直接计算md5
     */
    public static String cachePhoto(String origPath, String md5) {
        // When md5 is null the hash is computed here, and an empty result ends the method with
        // null. The cache path depends only on the hash and the extension, so the same content is
        // processed once and later calls return the existing file unchanged.
        if (md5 == null) {
            md5 = FileMd5Util.md5(origPath);
            if (TextUtils.isEmpty(md5)) {
                return null;
            }
        }
        boolean isPNG = origPath.toLowerCase().endsWith(".png");
        // Anything that does not end in .png, ignoring case, is stored under a .jpg name.
        String cachePath = AppConfig.externalDir + "photos/" + AppConfig.deviceId + "/" + md5 + (isPNG ? ".png" : ".jpg");
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // A bounds-only decode reads the size without allocating pixels. A reported size of 0
            // is replaced by 200 so the scale factor below never divides by zero.
            BitmapFactory.decodeFile(origPath, opts);
            int w = opts.outWidth;
            int h = opts.outHeight;
            w = (w == 0 ? 200 : w);
            h = (h == 0 ? 200 : h);
            //计算出缩放系数s
            int maxLength = 960;
            // The target short side is 960, or 1536 when either side is above 2048.
            if (w > 2048 || h > 2048) {
                maxLength = 1536;
            }
            float s = -1;
            // s divides the target by the shorter side, so s < 1 means the short side is above the
            // target. Example: 3000x4000 takes the else branch with maxLength 1536, so s = 1536 /
            // 3000 = 0.512 and the image shrinks to about 1536x2048. Example: 800x600 gives s =
            // 960 / 600 = 1.6 and the file is copied as is.
            if (w >= h) {
                s = maxLength * 1.0f / h;
            } else {
                s = maxLength * 1.0f / w;
            }

            if (s < 1) {
                ImageUtil imageUtil = ImageUtil.INS;
                // Only this branch re-encodes the pixels. It resizes by s, writes at quality 80 in
                // the format chosen by the extension, then calls copyExif from the original.
                Bitmap bmp = imageUtil.decodeFileAndRotate(origPath, -1, -1);
                if (bmp == null) {
                    return null;
                }
                bmp = imageUtil.reSizeBitmap(bmp, s);
                if (!imageUtil.saveBitmapToFile(bmp, cachePath, 80, isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)) {
                    return null;
                }
                imageUtil.copyExif(origPath, cachePath, true);
            } else {
                // When no shrinking is needed, the original bytes are copied unchanged, after the
                // per-device folder is created if it is missing.
                File targetParentFile = new File(cachePath).getParentFile();
                if (targetParentFile != null && !targetParentFile.exists()) {
                    targetParentFile.mkdirs();
                }
                try {
                    cn.galvivo.util.FileUtils.copyFile(new File(origPath), new File(cachePath));
                } catch (IOException e1) {
                    LogUtil.e(e1);
                    return null;
                }
            }
        }
        return cachePath;
    }

    /**
     * Caches into the per-device material folder. GIFs are used in place or rewritten with fewer
     * frames; other images are decoded with targetWidth and targetHeight passed to
     * decodeFileAndRotate.
     */
    public static String getMaterialPhotoPath(String filePath, int unitWidth, int unitHeight) {
        return saveImageOrGifToDir(filePath, AppConfig.externalDir + "material/photos/" + AppConfig.deviceId, unitWidth, unitHeight, 0);
    }

    /**
     * Unlike getMaterialPhotoPath, this writes to the material folder without the device id and
     * goes through compressAndCacheImage, so a GIF source ends up as a single .jpg file.
     */
    public static String getMaterialImagePath(String filePath, int targetWidth, int targetHeight) {
        return compressAndCacheImage(filePath, AppConfig.externalDir + "material/photos/", targetWidth, targetHeight, 0);
    }

    /**
     * 缩放并记录图片宽高
     */
    public static String scaleAndRecordSize(String filePath, int size, MediaInfo mediaInfo, boolean isLogo) {
        // Returns an empty string when the path is empty or hashing fails. Returns the original
        // path when no scaling is needed or decoding fails. Otherwise it returns a cached,
        // upright, downsampled copy. Along the way it writes the displayed size, after EXIF
        // rotation, into either the logo fields or the main width and height of mediaInfo.
        if (ValidationUtils.isStringEmpty(filePath)) {
            return "";
        }
        String md5 = FileMd5Util.md5(filePath);
        if (ValidationUtils.isStringEmpty(md5)) {
            return "";
        }
        boolean isPNG = filePath.toLowerCase().endsWith(".png");
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;

        w = (w == 0 ? 200 : w);
        h = (h == 0 ? 200 : h);

        // Sizes recorded below swap width and height for 90 and 270 degree rotation, so mediaInfo
        // holds the upright size.
        int rotation = readExifRotation(filePath);
        //图片原始大小小于size，不进行缩放，直接返回原路径
        if (Math.max(w, h) < size) {
            if (rotation == 90 || rotation == 270) {
                if (isLogo) {
                    mediaInfo.logoHeight = w;
                    mediaInfo.logoWidth = h;
                } else {
                    mediaInfo.width = h;
                    mediaInfo.height = w;
                }
            } else {
                if (isLogo) {
                    mediaInfo.logoHeight = h;
                    mediaInfo.logoWidth = w;
                } else {
                    mediaInfo.width = w;
                    mediaInfo.height = h;
                }
            }
            return filePath;
        }

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // The recorded size is the decoded, downsampled size, not the original. Example: 4000x3000
        // with size 1080 decodes with factor 4 and records 1000x750 when there is no rotation.
        options2.inSampleSize = calculateInSampleSize(w, h, size);
        options2.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options2);
        if (bitmap == null) {
            return filePath;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        int degree = readExifRotation(filePath);

        if (mediaInfo != null) {
            if (isLogo) {
                if (degree == 90 || degree == 270) {
                    mediaInfo.logoWidth = bitmap.getHeight();
                    mediaInfo.logoHeight = bitmap.getWidth();
                } else {
                    mediaInfo.logoWidth = srcWidth;
                    mediaInfo.logoHeight = srcHeight;
                }
            } else {
                if (degree == 90 || degree == 270) {
                    mediaInfo.width = bitmap.getHeight();
                    mediaInfo.height = bitmap.getWidth();
                } else {
                    mediaInfo.width = srcWidth;
                    mediaInfo.height = srcHeight;
                }
            }
        }

        // The rotation matrix is applied with the decoded bitmap's own size, so the saved copy is
        // upright.
        if (degree != 0) {
            Matrix m = new Matrix();
            m.setRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, m, true);
        }

        String cachePath;
        // The cache name comes from ResourcePaths and depends only on the hash and the PNG flag,
        // so a copy made with one size is reused when later calls pass another size. The decode
        // and the mediaInfo update above run even when this file already exists, so the sizes are
        // filled in on every call that gets this far.
        if (isPNG) {
            cachePath = AppConfig.externalDir + ResourcePaths.materialPngPath(md5);
        } else {
            cachePath = AppConfig.externalDir + ResourcePaths.materialPhotoPath(md5);
        }
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists()) {
            FileUtils.createDirs(cacheFile.getParentFile());
            ImageUtil imageUtil = ImageUtil.INS;
            if (!imageUtil.saveBitmapToFile(bitmap, cachePath, 90, isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)) {
                return "";
            }
            imageUtil.copyExif(filePath, cachePath, true);
        }
        return cachePath;
    }

    /**
     * 等比缩放图片 最小边大于某个范围
     */
    public static String scaleToMinSide(String filePath, int minRange) {
        // Returns an empty string when the path is empty or hashing fails. Returns the original
        // path when the short side is already under minRange or decoding fails. Otherwise it
        // returns a downsampled, upright copy whose name carries the decoded size.
        if (ValidationUtils.isStringEmpty(filePath)) {
            return "";
        }
        String md5 = FileMd5Util.md5(filePath);
        if (ValidationUtils.isStringEmpty(md5)) {
            return "";
        }
        boolean isPNG = filePath.toLowerCase().endsWith(".png");
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;

        w = (w == 0 ? 200 : w);
        h = (h == 0 ? 200 : h);

        //图片原始短边小于minRange，不进行缩放，直接返回原路径
        if (Math.min(w, h) < minRange) {
            return filePath;
        }

        // s is how many times the short side exceeds minRange, rounded down to a whole number
        // and used as inSampleSize. Example: short side 2500 with minRange 1000 gives floor(2.5) =
        // 2, which leaves a short side of 1250, not below minRange.
        float s = Math.min(h * 1.0f / minRange, w * 1.0f / minRange);
        s = (float) Math.floor(s);

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        //缩放系数
        options2.inSampleSize = (int) s;
        options2.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options2);
        if (bitmap == null) {
            return filePath;
        }
        // Width and height are taken before rotation, so an image rotated by 90 degrees is named
        // with its size before rotation.
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        int degree = readExifRotation(filePath);

        if (degree != 0) {
            Matrix m = new Matrix();
            m.setRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, m, true);
        }

        // The name includes the decoded size, so minRange values that lead to the same sample
        // factor share one file. The decode always runs before this existence check.
        String cachePath = AppConfig.externalDir + "photos/" + AppConfig.deviceId + "/" + md5 + "_" + srcWidth + "_" + srcHeight + (isPNG ? ".png" : ".jpg");
        File cacheFile = new File(cachePath);
        if (cacheFile.exists()) {
            return cachePath;
        }
        ImageUtil imageUtil = ImageUtil.INS;
        if (!imageUtil.saveBitmapToFile(bitmap, cachePath, 90, isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)) {
            return "";
        }
        imageUtil.copyExif(filePath, cachePath, true);
        return cachePath;
    }


    /**
     * The result path is the same one cachePhoto builds for the same file: per-device photos
     * folder, hash and extension. Whichever of them writes first decides the stored image, and the
     * other then returns that file.
     */
    public static String getPhotoThumbPath(String origPath, int targetWidth, int targetHeight) {
        return saveThumbnail(origPath, AppConfig.externalDir + "photos/" + AppConfig.deviceId, targetWidth, targetHeight, 0);
    }

    /**
     * Same as getPhotoThumbPath, but passes unitDP on to decodeFileAndRotate.
     */
    public static String getPhotoThumbPathWithOption(String origPath, int targetWidth, int targetHeight, int unitDP) {
        return saveThumbnail(origPath, AppConfig.externalDir + "photos/" + AppConfig.deviceId, targetWidth, targetHeight, unitDP);
    }

    /**
     * Creates dir if needed, decodes with rotation at the target size, and passes the bitmap to
     * compressImage with 4.0f. The cache name is only the hash and the extension, so a later call
     * with other target sizes returns the first file.
     */
    public static String compressAndCacheImage(String origPath, String dir, int targetWidth, int targetHeight, int unitDP) {
        String md5 = FileMd5Util.md5(origPath);
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        boolean isPNG = origPath.toLowerCase().endsWith(".png");
        File cacheDir = new File(dir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String cachePath = dir + "/" + md5 + (isPNG ? ".png" : ".jpg");
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists()) {
            ImageUtil imageUtil = ImageUtil.INS;
            Bitmap bmp = imageUtil.decodeFileAndRotate(origPath, targetWidth, targetHeight, unitDP);
            if (bmp == null) {
                return null;
            }
            if (!imageUtil.compressImage(bmp, 4.0f, cachePath, isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)) {
                return null;
            }
            imageUtil.copyExif(origPath, cachePath, true);
        }
        return cachePath;
    }

    /**
     * 将图片文件保存到dir目录下
     */
    public static String saveImageOrGifToDir(String origPath, String dir, int targetWidth, int targetHeight, int unitDP) {
        // Non-GIF files go through the same decode, save and copyExif steps as saveThumbnail. A
        // GIF is never decoded to a single bitmap: it is either used in place or rewritten with
        // fewer frames.
        String md5 = FileMd5Util.md5(origPath);
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        // The folder is created up front because both branches below may write into it.
        if (dir != null) {
            File cacheDir = new File(dir);
            if (!cacheDir.exists()) {
                try {
                    cacheDir.mkdirs();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }

        GifFrameSource source = null;
        // The extension picks the cache name: .png, .gif, or .jpg for anything else.
        String cachePath = dir + "/" + md5;
        if (origPath.toLowerCase().endsWith(".png")) {
            cachePath = cachePath + ".png";
        } else if (origPath.toLowerCase().endsWith(".gif")) {
            cachePath = cachePath + ".gif";
        } else {
            cachePath = cachePath + ".jpg";
        }
        // Like the extension check above, this check ignores case.
        if (origPath.toLowerCase().endsWith(".gif")) {
            source = new GifFrameSource();
            File file3 = new File(origPath);
            // 如果gif文件大小大于3M，则删减帧数
            if (file3.length() > 3L * 1024 * 1024) {
                if (!file3.exists()) {
                    return "";
                }
                FileInputStream is = null;
                try {
                    is = new FileInputStream(origPath);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                try {
                    // Reads the GIF into source, which exposes the frames used below through
                    // getFrameCount and getFrames.
                    source.read(is);
                } catch (IOException e) {
                    LogUtil.e(e);
                }
                List<GifFrame> frames = new ArrayList<>();
                if (file3.length() > 200 * 1024) {
                    int scopNum = 1;
                    File file;
                    do {
                        // Each pass keeps every scopNum-th frame, starting at 2 and growing until
                        // the written file is at most 5 MB or only the first frame is left. The delay is multiplied by the same
                        // factor, so total playback time stays roughly the same.
                        scopNum++;
                        file = new File(cachePath);
                        frames.clear();
                        // Example: 100 frames at scopNum 2 keep frames 0, 2, ..., 98, which is 50
                        // frames. If the result is still over 5 MB, scopNum 3 keeps 0, 3, ..., 99,
                        // which is 34 frames.
                        for (int i = 0; i < source.getFrameCount(); i += scopNum) {
                            frames.add((GifFrame) source.getFrames().get(i));
                        }
                        // Each pass overwrites the same cache file, so only the output of the last
                        // pass remains.
                        writeGifFrames(file, scopNum, frames, source);
                    } while (((float) file.length()) / 1024 / 1024 > 5 && scopNum < source.getFrameCount());
                }
                // After thinning, origPath points at the rewritten file, so the assignment below
                // returns the cache path.
                origPath = cachePath;
            }
            // 未删减帧数的gif直接使用原文件
            cachePath = origPath;
        } else {
            // Non-GIF output is written only when the cache file is missing. The GIF branch above
            // has no such check and thins the frames again on every call for a large file.
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {

                ImageUtil imageUtil = ImageUtil.INS;
                Bitmap bmp = imageUtil.decodeFileAndRotate(origPath, targetWidth, targetHeight, unitDP);
                if (bmp == null) {
                    return null;
                }
                // PNG when cachePath ends in ".png", JPEG otherwise.
                if (!imageUtil.saveBitmapToFile(bmp, cachePath, 90, cachePath.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)) {
                    return null;
                }
                imageUtil.copyExif(origPath, cachePath, true);
            }
        }
        return cachePath;
    }

    /**
     * Unlike saveImageOrGifToDir, this does not create dir itself. The cache name is the hash and
     * the extension only, so the target size of the first call decides the stored thumbnail.
     */
    public static String saveThumbnail(String origPath, String dir, int targetWidth, int targetHeight, int unitDP) {
        String md5 = FileMd5Util.md5(origPath);
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        boolean isPNG = origPath.toLowerCase().endsWith(".png");

        String cachePath = dir + "/" + md5 + (isPNG ? ".png" : ".jpg");
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists()) {

            ImageUtil imageUtil = ImageUtil.INS;
            Bitmap bmp = imageUtil.decodeFileAndRotate(origPath, targetWidth, targetHeight, unitDP);
            if (bmp == null) {
                return null;
            }
            LogUtil.log("dealAndUploadSelectMediaThumb", "6666 " + bmp.getWidth() + ", " + bmp.getHeight());
            if (!imageUtil.saveBitmapToFile(bmp, cachePath, 90, isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)) {
                return null;
            }
            imageUtil.copyExif(origPath, cachePath, true);
        }
        return cachePath;
    }

    /**
     * 按photo的matrix截取方形小图并保存
     * 未传入bmpOrig时，根据origPath解码原图
     */
    public static void saveCroppedSquare(Photo photo, Bitmap bmpOrig) {
        // Draws the source through the photo's stored square matrix, scaled from the cropped
        // square size down to a 160-pixel square, and saves it as JPEG at quality 80 to
        // getCropedSquarePath. The square matrix and square size must already be set, as
        // initPhotoSquare does before calling this.
        if (photo == null) {
            return;
        }
        if (bmpOrig == null) {
            bmpOrig = ImageUtil.INS.decodeFileAndRotate(photo.getOrigPath(), -1, -1);
        }
        if (bmpOrig == null) {
            return;
        }
        //方形小图边长
        int maxSize = 160;
        Bitmap cropedBitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
        // s maps the cropped square onto 160 pixels; for a square 1600 wide, s = 0.1. postScale
        // comes after postConcat, so it applies after the photo's own transform.
        float s = maxSize * 1.0f / photo.getCropedSquareSize().width();
        Matrix matrix = new Matrix();
        matrix.postConcat(photo.getStdSquareMatrix());
        matrix.postScale(s, s);
        Canvas canvas = new Canvas(cropedBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bmpOrig, matrix, paint);
        ImageUtil.INS.saveBitmapToFile(cropedBitmap, photo.getCropedSquarePath(), 80, Bitmap.CompressFormat.JPEG);
    }

    /**
     * 使用matrix，对bitmap进行截取，生成新的图片
     */
    public static Bitmap cropBitmapByMatrix(Bitmap sourceBitmap, Matrix matrix, int width, int height) {
        // Returns a new width x height ARGB_8888 bitmap with sourceBitmap drawn through a copy of
        // matrix, using anti-aliasing and bitmap filtering.
        if (sourceBitmap == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.postConcat(matrix);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(sourceBitmap, m, paint);
        return bitmap;
    }

    /**
     * 该图片新切出一个正方形图
     */
    public static boolean initPhotoSquare(Photo photo) {
        // Returns false when the path is empty or decoding fails. Otherwise it records the source
        // size, clears the face ratio, and sets the square crop size. It then builds a crop matrix
        // for that square with no face rect, and writes the small square image. The matrix must be
        // stored before saveCroppedSquare runs, because that method reads it from the photo. A new
        // Rect is made so the Photo does not share the VideoSizes instance.
        if (photo == null || TextUtils.isEmpty(photo.getOrigPath())) {
            return false;
        }
        Bitmap bmpOrig = ImageUtil.INS.decodeFileAndRotate(photo.getOrigPath(), -1, -1, true);
        if (bmpOrig == null || bmpOrig.isRecycled()) {
            return false;
        }
        //记录原始图尺寸
        photo.setOrigSize(new Rect(0, 0, bmpOrig.getWidth(), bmpOrig.getHeight()));

        photo.setFaceRectRatio(null);

        Rect croppedSquareSize = new Rect(VideoSizes.square1704);
        photo.setCropedSquareSize(croppedSquareSize);
        photo.setStdSquareMatrix(createCropMatrix(bmpOrig, null, croppedSquareSize.width(), croppedSquareSize.height()));
        saveCroppedSquare(photo, bmpOrig);
        return true;
    }


    /**
     * 处理图片：将其中心居中裁剪为 targetAspectRatio 的比例，并缩放到 targetWidth 像素宽度
     *
     * @param sourceBitmap 原始图片
     * @param targetAspectRatio 目标宽高比，如 3/4 = 0.75
     * @param targetWidth 目标宽度（像素），高度自动根据比例计算
     * @return 裁剪并缩放后的 Bitmap，失败返回 null
     */
    public static Bitmap centerCropScale(Bitmap sourceBitmap, double targetAspectRatio, int targetWidth)  {
        if (sourceBitmap == null || targetAspectRatio <= 0 || targetWidth <= 0) {
            Log.e("SlidePhotoHandler", "sourceBitmap 为 null 或 targetWidth 无效");
            return null;
        }

        // 计算目标高度
        int targetHeight = (int) (targetWidth / targetAspectRatio);
        if (targetHeight <= 0) {
            Log.e("SlidePhotoHandler", "计算的 targetHeight 无效");
            return null;
        }

        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();

        // 计算裁剪矩形（居中裁剪）
        Rect cropRect = new Rect();
        float sourceAspect = (float) sourceWidth / sourceHeight;

        // Example: a 4000x3000 source (aspect 1.33) with ratio 0.75 is wider. So newWidth =
        // (int)(3000 * 0.75) = 2250 and offsetX = 875, which keeps x from 875 to 3125.
        if (sourceAspect > targetAspectRatio) {
            // 原图更宽，按高度裁剪
            int newWidth = (int) (sourceHeight * targetAspectRatio);
            int offsetX = (sourceWidth - newWidth) / 2;
            cropRect.set(offsetX, 0, offsetX + newWidth, sourceHeight);
        } else {
            // 原图更高，按宽度裁剪
            int newHeight = (int) (sourceWidth / targetAspectRatio);
            int offsetY = (sourceHeight - newHeight) / 2;
            cropRect.set(0, offsetY, sourceWidth, offsetY + newHeight);
        }

        // 执行裁剪
        Bitmap croppedBitmap;
        try {
            // Exceptions here, such as one for an out-of-range rectangle, give a null result.
            croppedBitmap = Bitmap.createBitmap(sourceBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
        } catch (Exception e) {
            Log.e("SlidePhotoHandler", "裁剪失败：" + e.getMessage());
            return null;
        }

        // 缩放到目标尺寸
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, targetWidth, targetHeight, true);

        // 释放中间 bitmap（与原图或缩放结果为同一引用时不回收）
        if (croppedBitmap != sourceBitmap && croppedBitmap != scaledBitmap && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }

        // sourceBitmap is never recycled here, so the caller keeps ownership of it.
        return scaledBitmap;
    }

    /**
     * 保存中心裁剪并缩放后的图片，仅当目标文件不存在时才保存
     *
     * @param sourcePath              原图路径
     * @param targetPath              目标保存路径
     * @param targetAspectRatio       目标宽高比，如 16.0/9
     * @param targetWidth             目标宽度（像素）
     * @return true - 保存成功或文件已存在；false - 保存失败
     */
    public static boolean saveScaledCropIfMissing(String sourcePath,
                                                  String targetPath,
                                                  double targetAspectRatio,
                                                  int targetWidth) {
        // Returns true without doing any work when targetPath already exists, whatever size or
        // ratio that file was made with.
        if (ValidationUtils.isStringEmpty(sourcePath)) {
            return false;
        }

        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            return false;
        }

        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            return true;
        }

        // Decodes at full resolution with no sampling; the EXIF rotation is applied below.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(sourcePath);
        if (sourceBitmap == null) {
            return false;
        }
        int degree = readExifRotation(sourcePath);
        if (degree != 0) {
            Matrix m = new Matrix();
            m.setRotate(degree);
            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
        }

        // The rotation is applied before cropping, so the ratio refers to the upright image. The
        // output is PNG only for a .png source, whatever the extension of targetPath.
        Bitmap cropedBitmap = centerCropScale(sourceBitmap, targetAspectRatio, targetWidth);
        if (cropedBitmap == null) {
            return false;
        }

        boolean isPNG = sourcePath.toLowerCase().endsWith(".png");
        ImageUtil imageUtil = ImageUtil.INS;
        boolean result = imageUtil.saveBitmapToFile(cropedBitmap, targetPath, 90, isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        if (result) {
            imageUtil.copyExif(sourcePath, targetPath, true);
        }

        return result;
    }


    /**
     * 生成把bmp等比缩放铺满输出尺寸并平移取景的Matrix
     * faceRect为人脸在原图中的比例区域，可为null
     */
    public static Matrix createCropMatrix(Bitmap bmp, RectF faceRect, int outputWidth, int outputHeight) {
        // Returns null for a null or recycled bitmap. Otherwise it scales by the larger of the two
        // ratios so the image covers the output on both axes, then translates along the axis that
        // overflows.
        Matrix matrix = null;
        if (bmp != null && !bmp.isRecycled()) {
            matrix = new Matrix();
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            // Example: a 4000x3000 bitmap into 1000x1000 gives s = max(0.25, 0.333) = 0.333. It
            // becomes about 1333x1000 and overflows only in width.
            float s = Math.max(outputWidth * 1.0f / bmpWidth, outputHeight * 1.0f / bmpHeight);
            matrix.postScale(s, s);

            float stdPicWidth = bmpWidth * s;
            float stdPicHeight = bmpHeight * s;

            // This compares aspect ratios, not sizes. True means the scaled image is wider than
            // the output, so only the horizontal offset m is set; otherwise only the vertical
            // offset n is set.
            boolean isLandscapePic = (bmpWidth * 1.0 / bmpHeight) > (outputWidth * 1.0 / outputHeight);

            float m = 0;
            float n = 0;

            RectF transFaceRect = null;
            if (faceRect != null) {
                transFaceRect = new RectF(stdPicWidth * faceRect.left, stdPicHeight * faceRect.top, stdPicWidth * faceRect.right, stdPicHeight * faceRect.bottom);
            }
            if (transFaceRect == null) {
                if (isLandscapePic) {
                    // With no face, wide images are centred. Example: 1333 wide into 1000 gives m
                    // of about -167.
                    m = -(stdPicWidth - outputWidth * 1.0f) / 2;
                } else {
                    // Tall images keep 30% of the overflow above the frame and 70% below, so the
                    // view shifts toward the top. Example: 1333 high into 1000 gives n = -100; n
                    // is capped at 0.
                    n = (stdPicHeight - outputHeight * 1.0f) * -0.3F;
                    if (n > 0) {
                        n = 0;
                    }
                }
            } else {
                // Decides where the face centre sits vertically: at half the output height, or 30%
                // from the top when the face is narrower than a quarter of the scaled image's
                // shorter side. Only the tall-image branch uses this value.
                float executeFaceRatio = 0.5f;
                if (transFaceRect.width() < Math.min(bmpWidth * s / 4, bmpHeight * s / 4)) {
                    executeFaceRatio = 0.3f;
                }

                // The face centre is placed at the middle of the output. The offset is then
                // clamped to between 0 and the overflow so the image still covers the output, and
                // negated for the translate. Example: width 1333 into 1000 with face centre x 1200
                // gives 700, clamped to 333, so m = -333.
                if (isLandscapePic) {
                    m = (transFaceRect.centerX() - 0.5f * outputWidth);
                    if (m < 0) {
                        m = 0;
                    }
                    if ((m + outputWidth) > stdPicWidth) {
                        m = stdPicWidth - outputWidth;
                    }
                    m = -m;
                } else {
                    // Example: output height 1000, ratio 0.5 and face centre y 400 give -100,
                    // which is clamped to 0, so the top edge stays in place.
                    n = (transFaceRect.centerY() - executeFaceRatio * outputHeight);
                    if (n < 0) {
                        n = 0;
                    }
                    if ((n + outputHeight) > stdPicHeight) {
                        n = stdPicHeight - outputHeight;
                    }
                    n = -n;
                }
            }

            // The translate is applied after the scale, so the offsets are in scaled pixels.
            matrix.postTranslate(m, n);
        }
        return matrix;
    }

    /**
     * 获取图片 EXIF 的旋转角度
     *
     * @param filePath 文件路径
     * @return 旋转角度
     */
    public static int readExifRotation(String filePath) {
        // Returns 0 for a missing file, a read error, normal orientation and any other EXIF value,
        // mirrored ones included. Only the three pure rotations map to 90, 180 or 270.
        int degree = 0;
        File file = new File(filePath);
        if (!file.exists()) {
            return degree;
        }

        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation =
                    exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
        return degree;
    }

    /**
     * 创建缓存在本地的Photo，并初始化方形小图
     *
     * @param imagePath 手机里的图片路径，按MD5区分缓存的图片
     */
    public static Photo createPhotoFromPath(String imagePath) {
        // The hash is computed once and passed to cachePhoto. The Photo's path is the cached copy,
        // while the check path keeps the original, which removeInvalidPhotos uses to rebuild a
        // lost copy. The id is a random UUID without dashes, so two calls on one file give
        // distinct Photos that share one cache file.
        String md5 = FileMd5Util.md5(imagePath);
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        String photoPath = cachePhoto(imagePath, md5);
        if (TextUtils.isEmpty(photoPath)) {
            return null;
        }
        String photoId = UUID.randomUUID().toString().replaceAll("-", "");
        Photo photo = new Photo(photoPath, photoId);
        photo.setCheckPath(imagePath);
        boolean flag = initPhotoSquare(photo);
        if (!flag) {
            return null;
        }
        return photo;
    }

    /**
     * 删除异常图片
     */
    public static boolean removeInvalidPhotos(List<Photo> photos) {
        // Changes the list in place and always returns true, even for null or empty input. A photo
        // whose file is missing is cached again from its check path when possible, which replaces
        // its origPath; otherwise it is removed. Removals are collected first and applied
        // afterwards, because removing during a for-each loop fails on standard lists.
        if (photos == null || photos.size() <= 0) {
            return true;
        }
        List<Photo> removePhotoList = new ArrayList<>();
        for (Photo photo : photos) {
            if (ValidationUtils.isStringEmpty(photo.getOrigPath()) || !new File(photo.getOrigPath()).exists()) {
                if (ValidationUtils.isStringNotEmpty(photo.getCheckPath())) {
                    String cachePhotoPath = cachePhoto(photo.getCheckPath(), null);
                    if (ValidationUtils.isStringNotEmpty(cachePhotoPath)) {
                        photo.setOrigPath(cachePhotoPath);
                    } else {
                        removePhotoList.add(photo);
                    }
                } else {
                    removePhotoList.add(photo);
                }
            }
        }
        photos.removeAll(removePhotoList);
        return true;
    }


    /**
     * Builds a Photo for path through createPhotoFromPath. On success it stores the Photo in
     * SlideResTempCache's new-photo map under path, linking the studio photo if one was given. It
     * then removes path from the runnable map, but not when path is empty or the task was already
     * cancelled. cancel only sets a flag that run checks once before starting, so cancelling after
     * that has no effect.
     */
    public static class PhotoLoadTask implements Runnable {
        public String path;
        public boolean cancelled = false;
        public StudioPhoto studioPhoto;

        public PhotoLoadTask(String path) {
            this.path = path;
        }

        public PhotoLoadTask(String path, StudioPhoto studioPhoto) {
            this.path = path;
            this.studioPhoto = studioPhoto;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            // Priority 3 is below Thread.NORM_PRIORITY, which is 5. The change stays on the
            // running thread after run returns.
            Thread.currentThread().setPriority(3);
            if (TextUtils.isEmpty(path)) {
                return;
            }
            if (isCancelled()) {
                return;
            }
            Photo temporyPhoto = null;
            try {
                // Any exception while building the Photo is swallowed and treated like a null
                // result.
                temporyPhoto = createPhotoFromPath(path);
            } catch (Exception e) {

            }
            if (temporyPhoto != null) {
                if (this.studioPhoto != null) {
                    temporyPhoto.setStudioPhotoRef(this.studioPhoto);
                }
                SlideResTempCache.INS.getNewPhotos().put(path, temporyPhoto);
            }
            SlideResTempCache.INS.getNewPhotoRunnables().remove(path);
        }
    }

}
