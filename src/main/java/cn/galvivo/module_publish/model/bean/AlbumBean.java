/*
 * Holds one picked photo or video as upload data and can make a smaller or upright copy of a photo
 * before upload. compress returns the same object for non-photos, and for photos whose short edge
 * is at most 960 px with orientation 0. Otherwise it copies the bean through JSON and scales the
 * short edge down to 960 px into a cache file named by the etag. It then redraws the image upright
 * if an orientation is set. The etag is recomputed after each file write, so it always matches the
 * file the returned bean points at.
 */
package cn.galvivo.module_publish.model.bean;

import androidx.annotation.NonNull;

import cn.galvivo.util.ImageUtil;
import cn.galvivo.util.QETag;

import json.JsonUtil;

import java.io.Serializable;
import java.util.Map;

import app.util2.LogUtils2;
import app.media3.PhotoUtil;

/**
 * 相册图片数据
 */
public class AlbumBean implements Serializable {
    /**
     * path is the relative upload key that MediaInfo.transToPhoto builds from a folder, the etag
     * and the extension. absolute_path is the local file.
     */
    public String path;
    public String absolute_path;
    /**
     * For a video, these photo_* fields describe its cover image file, which transToPhoto fills
     * from imageTempPath.
     */
    public String photo_path;
    public String photo_absolute_path;
    public String etag;
    public String photo_etag;
    public int width_pixel;
    public int height_pixel;
    public String type;
    public int size;
    public float duration;
    public int photo_size;
    public float frame_rate;
    public float bit_rate;
    public int orientation;

    /**
     * 图片短边像素上限
     */
    private int SHORTEDGE = 960;

    public AlbumBean compress() {
        if (!"photo".equals(this.type)) {
            return this;
        }
        // The original is returned untouched only when it is both small enough and has no
        // rotation, so callers may receive this same instance.
        if (Math.min(width_pixel, height_pixel) <= SHORTEDGE && this.orientation == 0) {
            return this;
        }
        AlbumBean bean = deepCopy();
        if (Math.min(width_pixel, height_pixel) > SHORTEDGE) {
            if (width_pixel >= height_pixel) {
                bean.height_pixel = SHORTEDGE;
                // Keeps the aspect ratio. A 4000x3000 photo gets height 960 and width 960 / 3000 *
                // 4000 = 1280.
                bean.width_pixel = (int) (SHORTEDGE * 1f / height_pixel * width_pixel);
            } else {
                bean.width_pixel = SHORTEDGE;
                bean.height_pixel = (int) (SHORTEDGE * 1f / width_pixel * height_pixel);
            }

            LogUtils2.logWithTag("AlbumBean","compress  " + width_pixel + "  " + height_pixel + "  " + bean.width_pixel + "  " + bean.height_pixel);

            bean.type = type;
            bean.path = path;
            String[] split = absolute_path.split("\\.");
            // The cache name reuses the original etag and the last dot-separated part of the path,
            // so "a.b.jpg" keeps "jpg".
            bean.absolute_path = PhotoUtil.cacheDir + etag + "." + split[split.length - 1];
            // width_pixel and height_pixel describe the image as displayed, turned by 90 degrees
            // relative to the stored file (see MediaInfo.transToPhoto). For 90 and 270 they are
            // therefore passed swapped.
            if (orientation == 90 || orientation == 270) {
                ImageUtil.INS.compressImageWithLength(absolute_path, bean.absolute_path, bean.height_pixel, bean.width_pixel);
            } else{
                ImageUtil.INS.compressImageWithLength(absolute_path, bean.absolute_path, bean.width_pixel, bean.height_pixel);
            }
            bean.etag = QETag.INS.calcETag(bean.absolute_path);
        }
        // Rotation reads bean.absolute_path. When no scaling happened, this is still the original
        // file, so the rotated result is written to a cache file instead.
        if (this.orientation != 0) {
            //有必要 旋转处理
            String source = bean.absolute_path;
            if (absolute_path.equals(source)) {
                String[] split = absolute_path.split("\\.");
                bean.absolute_path = PhotoUtil.cacheDir + etag + "." + split[split.length - 1];
            }
            // The metadata is read from the source before the redrawn bitmap is saved, so it can
            // be written onto the new file afterwards.
            Map<String, String> exif = ImageUtil.INS.getExif(source);
            if (this.orientation == 90 || this.orientation == 270) {
                ImageUtil.INS.saveBitmapToFile(ImageUtil.INS.decodeFileAndRotate(source, bean.height_pixel, bean.width_pixel, false, 0), bean.absolute_path, 100);
            } else {
                ImageUtil.INS.saveBitmapToFile(ImageUtil.INS.decodeFileAndRotate(source, bean.width_pixel, bean.height_pixel, false, 0), bean.absolute_path, 100);
            }
            ImageUtil.INS.writeExif(bean.absolute_path, exif, true);
            bean.etag = QETag.INS.calcETag(bean.absolute_path);
        }
        return bean;
    }

    /**
     * Copies the bean by writing it to JSON and reading it back, so the copy holds only what the
     * JSON round trip keeps.
     */
    public AlbumBean deepCopy() {
        String json = JsonUtil.toJson(this);
        AlbumBean bean = JsonUtil.fromJson(json, AlbumBean.class);
        return bean;
    }

    @NonNull
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
