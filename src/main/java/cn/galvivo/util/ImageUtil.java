/*
 * Decodes image files and resources into size-limited Bitmaps, turns them upright by their EXIF
 * orientation, crops, scales, fits and rounds them, and writes them out as files or into the
 * shared image collection. Every decode path uses the same two passes. A bounds-only decode reads
 * the stored size, getSampleSize turns the requested limits and a decode mode into inSampleSize,
 * and a second decode reads the pixels. The rotating decoders swap the limits for quarter turns
 * before decoding, then rotate the result with a Matrix and recycle the intermediate. The EXIF
 * helpers read a fixed tag list from a source file and write it into a produced file, replacing
 * its size tags and optionally resetting orientation.
 */
package cn.galvivo.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片处理工具类
 */
public enum ImageUtil {

    /**
     * The only enum constant, used as the shared instance. The class keeps no mutable instance
     * state, so concurrent callers share nothing but the static filters.
     */
    INS;

    /**
     * Log tag used by the debug output in transToJpeg.
     */
    public static final String TAG = "ImageUtil";
    /**
     * Decode modes for getSampleSize: the min modes take the smaller of the two source-to-request
     * ratios and the max modes the larger, then round it down, to nearest or up. Taking the
     * smaller ratio and rounding down gives the least reduction, so the decode stays at or above
     * the request on both axes unless the 2560x1440 pixel cap raises the sample; the decoder
     * rounding the sample down to a power of two only makes it larger.
     */
    public static final int decodeMode_min_floor = 0; //  短边向下取整
    public static final int decodeMode_min_round = 1; //  短边四舍五入
    public static final int decodeMode_min_ceil = 2; //  短边向上取整
    public static final int decodeMode_max_floor = 3; //  长边向下取整
    public static final int decodeMode_max_round = 4; //  长边四舍五入
    public static final int decodeMode_max_ceil = 5; //  长边向上取整
    /**
     * Used by every overload that takes no mode argument.
     */
    public static final int decodeMode_default = decodeMode_min_floor;


    /* Feature map filter */
    private static final ColorMatrix sRedToAlphaMatrix = new ColorMatrix(new float[]{
            0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f,
            1f, 0f, 0f, 0f, 0f
    });
    /**
     * Built from a matrix that zeroes red, green and blue and sets alpha to the source red
     * channel, so drawing through it yields black whose opacity follows red: red 255 becomes
     * opaque black, red 0 fully transparent.
     */
    public static final ColorMatrixColorFilter sRedToAlphaFilter = new ColorMatrixColorFilter(sRedToAlphaMatrix);
    private static final ColorMatrix sLightnessToAlphaMatrix = new ColorMatrix(new float[]{
            1f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f,
            0.3f, 0.6f, 0.1f, 0f, 0f
    });
    /**
     * Keeps RGB as it is and replaces alpha with 0.3R + 0.6G + 0.1B. The weights sum to 1, so
     * white (255,255,255) gets alpha 255 and pure red gets about 76.
     */
    public static final ColorMatrixColorFilter sSlightnessToAlphaFilter = new ColorMatrixColorFilter(sLightnessToAlphaMatrix);

    /**
     * Delegates with JPEG quality 80.
     */
    public void compressImageWithLength(String originPath, String comPressImagePath, int width, int height) {
        compressImageWithLength(originPath, comPressImagePath, width, height, 80);
    }

    /**
     * Decodes originPath sampled toward width x height, center-crops it into a new bitmap of
     * exactly that size, saves it as JPEG and copies the source EXIF onto the output. The pixels
     * are never rotated, so resetOrientation is false and the copied orientation tag still
     * describes them. Nothing is written when decoding fails.
     */
    public void compressImageWithLength(String originPath, String comPressImagePath, int width, int height, int quality) {
        Bitmap sourceBitmap = decodeFile(originPath, width, height);
        if (sourceBitmap == null)
            return;
        Bitmap targetBitmap = cropImageByCenter(sourceBitmap, width, height);
        if (targetBitmap == null)
            return;
        saveBitmapToFile(targetBitmap, comPressImagePath, quality);
        // Recycling comes after the save because compress still reads the pixels; the identity
        // check keeps one shared instance from being recycled twice.
        sourceBitmap.recycle();
        if (sourceBitmap != targetBitmap) {
            targetBitmap.recycle();
        }
        // Runs after the file exists, since writeExif opens the output and decodes its bounds to
        // fill the size tags.
        copyExif(originPath, comPressImagePath, false);
    }

    /**
     * 按图片的方向旋转到自然方向,该方法功能与decodeFileAndRotate()类似,但inSampleSize采用不限MIN模式
     *
     * @param pathName
     * @param width              小于等于0不限, 其它取值为最大值
     * @param height             小于等于0不限, 其它取值为最大值
     * @param inPreferredRgb565
     * @param decodeMode         数值范围为decodeMode_min_floor~decodeMode_max_ceil, 0~5
     * @return
     */
    public Bitmap decodeFileAndRotateNoLimitMin(String pathName, int width, int height, boolean inPreferredRgb565, int decodeMode) {
        Bitmap bitmap = null;
        try {
            // EXIF is read before decoding so the limits can be mapped onto the stored
            // orientation. A file ExifInterface cannot open throws IOException here, and the
            // method returns null.
            ExifInterface exif = new ExifInterface(pathName);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            int maxWidth = width;
            int maxHeight = height;
            Matrix matrix = new Matrix();
            // Only the three pure rotations are handled; flips, transposes and an undefined tag
            // leave the matrix as identity and the limits unswapped.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                //交换成最后读取的宽高
                maxWidth = height;
                maxHeight = width;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                //交换成最后读取的宽高
                maxWidth = height;
                maxHeight = width;
            }
            // A negative or zero limit is swapped like any other value, so it still means
            // "unlimited" in getSampleSize for the matching stored axis.
            Bitmap bmp = decodeFileNoLimitMin(pathName, maxWidth, maxHeight, inPreferredRgb565, decodeMode);
            if (bmp == null)
                return null;
            int newWidth = bmp.getWidth();
            int newHeight = bmp.getHeight();
            // With RGB_565 requested, an odd side loses one pixel before rotating, so a 1001x750
            // decode is rotated from its top-left 1000x750 region.
            if (inPreferredRgb565) {
                if (newWidth % 2 != 0) {
                    newWidth--;
                }
                if (newHeight % 2 != 0) {
                    newHeight--;
                }
            }
            // createBitmap may hand back bmp itself when the matrix is identity and the region is
            // the whole bitmap, which is why the recycle below checks identity.
            bitmap = Bitmap.createBitmap(bmp, 0, 0, newWidth, newHeight, matrix, true);
            if (bitmap != bmp) {
                bmp.recycle();
            }
        } catch (IOException e) {
            // bitmap is assigned only after createBitmap succeeds, so after either caught failure
            // the caller gets null.
            LogUtil.logError(e);
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
        return bitmap;
    }

    /**
     * ARGB decode with decodeMode_min_floor and no pixel-count cap.
     */
    public Bitmap decodeFileAndRotateNoLimitMin(String pathName, int width, int height) {
        return decodeFileAndRotateNoLimitMin(pathName, width, height, false, decodeMode_default);
    }

    /**
     * Smallest integer n for which the source pixel count is at most 2560*1440*n*n, i.e. the
     * sample that brings a decode to no more than 3,686,400 pixels. For a 4000x3000 image
     * (12,000,000 pixels), n=1 allows 3,686,400 and n=2 allows 14,745,600, so the result is 2.
     */
    private int getMinSampleSize(int srcWidth, int srcHeight) {
        int minSampleSize = 1;

        while (srcWidth * srcHeight > 2560 * 1440 * minSampleSize * minSampleSize) {
            minSampleSize++;
        }
        return minSampleSize;
    }

    /**
     * 不限制最小限度的按宽高比例压缩的SampleSize
     *
     * @param width
     * @param height
     * @param reqWidth
     * @param reqHeight
     * @param decodeMode
     * @return
     */
    private int getSampleSizeNoLimitMin(int width, int height, int reqWidth, int reqHeight, int decodeMode) {
        // limitMin is false, so only the requested size decides the sample.
        return getSampleSize(width, height, reqWidth, reqHeight, decodeMode, false);
    }

    /**
     * 按宽高比例压缩的SampleSize
     *
     * @param width
     * @param height
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public int getSampleSize(int width, int height, int reqWidth, int reqHeight, int decodeMode) {
        // Applies the 2560x1440 pixel cap on top of the mode's result.
        return getSampleSize(width, height, reqWidth, reqHeight, decodeMode, true);
    }

    /**
     * @param width
     * @param height
     * @param reqWidth
     * @param reqHeight
     * @param decodeMode
     * @param limitMin   是否限制解码分辨率不超过(2560 * 1440)
     * @return
     */
    private int getSampleSize(int width, int height, int reqWidth, int reqHeight, int decodeMode, boolean limitMin) {
        int inSampleSize;
        // A non-positive request falls back to the source size on that axis, making its ratio
        // exactly 1. Ratios are source over request, so 4000 wide with reqWidth 1000 gives 4.
        if (reqWidth <= 0)
            reqWidth = width;
        if (reqHeight <= 0)
            reqHeight = height;
        float destWidth = (reqWidth == width) ? 1f : (1f * width / reqWidth);
        float destHeight = (reqHeight == height) ? 1f : (1f * height / reqHeight);

        // For a 4000x3000 source and a 1000x1000 request (ratios 4 and 3), the min modes give 3
        // and the max modes give 4. For ratios 2.5 and 2.3, min_round gives (int)(2.3+0.6)=2 and
        // max_round gives (int)(2.5+0.6)=3. A request larger than the source makes a ratio below
        // 1, so the floor modes can yield 0, which the decoder treats like 1.
        switch (decodeMode) {
            case decodeMode_max_round: //  长边四舍五入
                float max = Math.max(destWidth, destHeight);
                inSampleSize = (int) (max + 0.6f);
                break;
            case decodeMode_min_round: //  短边四舍五入
                float min = Math.min(destWidth, destHeight);
                inSampleSize = (int) (min + 0.6f);
                break;
            case decodeMode_max_floor: //  长边向下取整
                double doubleMax = Math.floor(Math.max(destWidth, destHeight));
                inSampleSize = (int) doubleMax;
                break;
            case decodeMode_max_ceil: //  长边向上取整
                double doubleMax1 = Math.ceil(Math.max(destWidth, destHeight));
                inSampleSize = (int) doubleMax1;
                break;
            case decodeMode_min_ceil: //  短边向上取整
                double doubleMin1 = Math.ceil(Math.min(destWidth, destHeight));
                inSampleSize = (int) doubleMin1;
                break;
            case decodeMode_min_floor: //  短边向下取整
            default:
                double doubleMin = Math.floor(Math.min(destWidth, destHeight));
                inSampleSize = (int) doubleMin;
                break;
        }
        // Without the cap both arguments are the same value, so it returns unchanged. With the
        // cap, a request equal to a 4000x3000 source (sample 1) is raised to 2.
        return Math.max(inSampleSize, limitMin ? getMinSampleSize(width, height) : inSampleSize);
    }

    /**
     * 按图片的方向旋转到自然方向
     * 采用decodeFile默认的"decodeMode_min_floor"模式,短边向下取整
     *
     * @param pathName
     * @param width
     * @param height
     * @param inPreferredRgb565
     * @return
     */
    public Bitmap decodeFileAndRotate(String pathName, int width, int height, boolean inPreferredRgb565) {
        return decodeFileAndRotate(pathName, width, height, inPreferredRgb565, decodeMode_default);
    }

    /**
     * 按图片的方向旋转到自然方向
     * 其中inPreferredRgb565传false
     * 采用decodeFile默认的"decodeMode_min_floor"模式,短边向下取整
     *
     * @param pathName
     * @param width
     * @param height
     * @return
     */
    public Bitmap decodeFileAndRotate(String pathName, int width, int height) {
        return decodeFileAndRotate(pathName, width, height, false);
    }

    /**
     * ARGB decode with the caller's mode.
     */
    public Bitmap decodeFileAndRotate(String pathName, int width, int height, int decodeMode) {
        return decodeFileAndRotate(pathName, width, height, false, decodeMode);
    }

    /**
     * 按图片的方向旋转到自然方向,该方法功能与decodeFile类似,但外界不需指定旋转角度
     *
     * @param pathName
     * @param width
     * @param height
     * @param inPreferredRgb565
     * @param decodeMode
     * @return
     */
    public Bitmap decodeFileAndRotate(String pathName, int width, int height, boolean inPreferredRgb565, int decodeMode) {
        Bitmap bitmap = null;
        // bmp is kept outside the try so the catch can reach it. It is still null if the failure
        // came during or before decoding.
        Bitmap bmp = null;
        try {
            // Same orientation handling as decodeFileAndRotateNoLimitMin, but decodeFile applies
            // the 2560x1440 pixel cap, and any Exception is caught instead of only IOException and
            // OutOfMemoryError.
            ExifInterface exif = new ExifInterface(pathName);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            int maxWidth = width;
            int maxHeight = height;
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                //交换成最后读取的宽高
                maxWidth = height;
                maxHeight = width;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                //交换成最后读取的宽高
                maxWidth = height;
                maxHeight = width;
            }
            bmp = decodeFile(pathName, maxWidth, maxHeight, inPreferredRgb565, decodeMode);
            if (bmp == null)
                return null;
            int newWidth = bmp.getWidth();
            int newHeight = bmp.getHeight();
            if (inPreferredRgb565) {
                if (newWidth % 2 != 0) {
                    newWidth--;
                }
                if (newHeight % 2 != 0) {
                    newHeight--;
                }
            }
            bitmap = Bitmap.createBitmap(bmp, 0, 0, newWidth, newHeight, matrix, true);
            if (bitmap != bmp) {
                bmp.recycle();
            }
        } catch (Exception e) {
            // bmp is recycled only after createBitmap succeeds, so after a rotation failure it is
            // still a valid bitmap to return.
            LogUtil.logError(e);
            // 旋转失败时返回未旋转的解码结果
            return bmp;
        }
        return bitmap;
    }

    /**
     * 此方法根据给定的宽和高进行拉伸/压缩
     *
     * @param pathName
     * @param width
     * @param height
     * @param inPreferredRgb565
     * @param decodeMode        数值范围为decodeMode_min_floor~decodeMode_max_ceil, 0~5
     * @return
     */
    public Bitmap decodeFile(String pathName, int width, int height, boolean inPreferredRgb565, int decodeMode) {
        // A null path or a missing file returns null before BitmapFactory is touched.
        if (pathName != null && new File(pathName).exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The bounds pass fills only outWidth and outHeight and returns null, so targetBitmap
            // starts as null and stays null if the pixel pass throws OutOfMemoryError.
            Bitmap targetBitmap = BitmapFactory.decodeFile(pathName, opts); //获得原始图片的高宽，并没有加载到内存当中
            opts.inSampleSize = getSampleSize(opts.outWidth, opts.outHeight, width, height, decodeMode); //对目标图片进行压缩
            opts.inJustDecodeBounds = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inTempStorage = new byte[16 * 1024];
            // RGB_565 is only a preference; the decoder may still choose another config.
            if (inPreferredRgb565) {
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            try {
                targetBitmap = BitmapFactory.decodeFile(pathName, opts);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return targetBitmap;
        }
        return null;
    }

    /**
     * 此方法根据给定的宽和高进行拉伸/压缩
     *
     * @param pathName
     * @param width
     * @param height
     * @param inPreferredRgb565
     * @param decodeMode        数值范围为decodeMode_min_floor~decodeMode_max_ceil, 0~5
     * @return
     */
    public Bitmap decodeFileNoLimitMin(String pathName, int width, int height, boolean inPreferredRgb565, int decodeMode) {
        if (pathName != null && new File(pathName).exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            Bitmap targetBitmap = BitmapFactory.decodeFile(pathName, opts); //获得原始图片的高宽，并没有加载到内存当中
            // Same as decodeFile except the sample comes from getSampleSizeNoLimitMin, so a large
            // request can yield a decode above 2560x1440 pixels.
            opts.inSampleSize = getSampleSizeNoLimitMin(opts.outWidth, opts.outHeight, width, height, decodeMode); //对目标图片进行压缩
            opts.inJustDecodeBounds = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inTempStorage = new byte[16 * 1024];
            if (inPreferredRgb565) {
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            try {
                targetBitmap = BitmapFactory.decodeFile(pathName, opts);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return targetBitmap;
        }
        return null;
    }

    /**
     * 采用decodeFile默认的"decodeMode_min_floor"模式,短边向下取整
     *
     * @param pathName
     * @param width
     * @param height
     * @return
     */
    public Bitmap decodeFile(String pathName, int width, int height) {
        return decodeFile(pathName, width, height, decodeMode_default);
    }

    public Bitmap decodeFile(String pathName, int width, int height, int decodeMode) {
        return decodeFile(pathName, width, height, false, decodeMode);
    }

    public Bitmap decodeFile(String pathName, int width, int height, boolean inPreferredRgb565) {
        return decodeFile(pathName, width, height, inPreferredRgb565, decodeMode_default);
    }

    /**
     * 此方法根据给定的宽和高进行拉伸/压缩,
     *
     * @param context
     * @param resId
     * @param width
     * @param height
     * @param decodeMode
     * @return
     */
    public Bitmap decodeResource(Context context, Integer resId, int width, int height, int decodeMode) {
        // Same two-pass decode as decodeFile, but from a resource, with no RGB_565 option and no
        // existence check; the pixel cap applies through getSampleSize.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap targetBitmap = BitmapFactory.decodeResource(context.getResources(), resId, opts); //获得原始图片的高宽，并没有加载到内存当中
        opts.inSampleSize = getSampleSize(opts.outWidth, opts.outHeight, width, height, decodeMode); //对目标图片进行压缩
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[16 * 1024];
        try {
            // On OutOfMemoryError the null from the bounds pass is returned.
            targetBitmap = BitmapFactory.decodeResource(context.getResources(), resId, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return targetBitmap;
    }

    /**
     * Decode bitmap with the specified width and height
     *
     * @param context   the context
     * @param resId     the resource id
     * @param maxWidth  the maximum width (0 or less is unlimited)
     * @param maxHeight the maximum height (0 or less is unlimited)
     * @return the decoded bitmap
     */
    public Bitmap decodeResource(Context context, Integer resId, int maxWidth, int maxHeight) {
        return decodeResource(context, resId, maxWidth, maxHeight, decodeMode_default);
    }

    /**
     * 压缩图片由于屏幕大小而导致部分内容丢失
     *
     * @param source 原始的图片
     * @param width  指定图片的宽
     * @param height 指定图片的高
     * @return
     */
    public Bitmap cropImageByCenterARGB4444(Bitmap source, int width, int height) {
        // Allocates a new width x height ARGB_4444 target and center-crops source into it. A null
        // source leaves the new bitmap blank, because the boolean from the fill is ignored.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        cropImageByCenter(source, bitmap);
        return bitmap;
    }

    /**
     * 压缩图片由于屏幕大小而导致部分内容丢失
     *
     * @param source
     * @param width
     * @param height
     * @return
     */
    public Bitmap cropImageByCenter(Bitmap source, int width, int height) {
        // Same as cropImageByCenterARGB4444 with an ARGB_8888 target; the result is always a new
        // bitmap, never source.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cropImageByCenter(source, bitmap);
        return bitmap;
    }

    /**
     * Draws the center region of source that matches dest's aspect ratio, scaled to cover dest,
     * and returns false only for a null bitmap. For a 400x200 source and a 100x100 dest, the
     * source is wider (2 > 1), so xSrc = (400 - 200*100/100)/2 = 100. The source rect
     * (100,0)-(300,200) is a 200x200 square drawn at 100x100.
     */
    public boolean cropImageByCenter(Bitmap source, Bitmap dest) {
        if (source == null || dest == null) {
            return false;
        }
        int xSrc; // destBitmap的待绘制区域的X坐标
        int ySrc; // destBitmap的待绘制区域的Y坐标
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int width = dest.getWidth();
        int height = dest.getHeight();

        // Compared as doubles so integer division does not truncate the aspect ratios.
        boolean isOriginalWider = (1.0 * srcWidth / srcHeight) > (1.0 * width / height);
        Canvas canvas = new Canvas(dest);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // CLEAR wipes a reused dest to transparent before drawing.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);//透明色  
        if (isOriginalWider) {
            xSrc = (srcWidth - srcHeight * width / height) / 2;
            ySrc = 0;
            // Rect takes right and bottom edges, not sizes, so subtracting the offset from the
            // full extent leaves equal margins on both sides.
            srcWidth -= xSrc;
        } else {
            xSrc = 0;
            ySrc = (srcHeight - srcWidth * height / width) / 2;
            srcHeight -= ySrc;
        }
        Rect src = new Rect(xSrc, ySrc, srcWidth, srcHeight);
        RectF dst = new RectF(0, 0, width, height);
        canvas.drawBitmap(source, src, dst, new Paint());
        return true;
    }

    /**
     * Builds a matrix that scales source uniformly to cover width x height and centers it, pushing
     * the overflow out of view. For a 400x200 source into 100x100, the source is wider, so scale =
     * 100/200 = 0.5, the scaled width is 200 and dx = -(200-100)/2 = -50.
     */
    public Matrix getCenterCropMatrix(Bitmap source, int width, int height) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        boolean isOriginalWider = (1.0 * srcWidth / srcHeight) > (1.0 * width / height);
        float scale;
        float dx = 0f;
        float dy = 0f;
        if (isOriginalWider) {
            scale = 1.0f * height / srcHeight;
            dx = -(srcWidth * scale - width) / 2;
        } else {
            scale = 1.0f * width / srcWidth;
            dy = -(srcHeight * scale - height) / 2;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
        return matrix;
    }

    /**
     * Same cover-and-center matrix, computed from raw source dimensions instead of a bitmap.
     */
    public Matrix getCenterCropMatrix(int sidth, int sheight, int width, int height) {
        // Exactly 1728x960 is computed as 1704 wide, which changes the scale and offset for that
        // one size only.
        if (sidth == 1728 && sheight == 960) { //1728x960 的尺寸按 1704 宽处理
            sidth = 1704;
        }
        boolean isOriginalWider = (1.0 * sidth / sheight) > (1.0 * width / height);
        float scale;
        float dx = 0f;
        float dy = 0f;
        if (isOriginalWider) {
            scale = 1.0f * height / sheight;
            dx = -(sidth * scale - width) / 2;
        } else {
            scale = 1.0f * width / sidth;
            dy = -(sheight * scale - height) / 2;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
        return matrix;
    }

    /**
     * 获取图片内容充满屏幕并居中对齐显示的矩阵
     *
     * @param source
     * @param width
     * @param height
     * @return
     */
    public Matrix getCenterFitMatrix(Bitmap source, int width, int height) {
        // Fits the whole source inside width x height and centers it, leaving bars on the spare
        // axis. For a 400x200 source into 100x100, the source is wider, so scale = 100/400 = 0.25,
        // the scaled height is 50 and dy = (100-50)/2 = 25.
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        boolean isOriginalWider = (1.0 * srcWidth / srcHeight) > (1.0 * width / height);
        float scale;
        float dx = 0f;
        float dy = 0f;
        if (isOriginalWider) {
            scale = 1.0f * width / srcWidth;
            dy = (height - scale * srcHeight) / 2;
        } else {
            scale = 1.0f * height / srcHeight;
            dx = (width - scale * srcWidth) / 2;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);
        return matrix;
    }

    /**
     * 得到一个所有内容都显示的，并被拉伸到指定大小的图片
     *
     * @param source
     * @param width
     * @param height
     * @param angle
     * @return
     */
    public Bitmap getFitXYImage(Bitmap source, int width, int height, int angle) {


        // Rotates about the center, then stretches each axis on its own so the rotated image comes
        // out width x height, changing the aspect ratio where needed. The input is not recycled.
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        Matrix matrix = new Matrix();
        matrix.setRotate(angle, srcWidth / 2, srcHeight / 2);
        // After an odd number of quarter turns the source axes have traded places. A 400x200
        // source at 90 degrees into 100x300 scales x by 100/200 = 0.5 and y by 300/400 = 0.75.
        // Integer division makes 45 degrees count as even here.
        if (angle / 90 % 2 == 0) {
            matrix.postScale(1.0f * width / srcWidth, 1.0f * height / srcHeight);
        } else {
            matrix.postScale(1.0f * width / srcHeight, 1.0f * height / srcWidth);
        }
        return Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, matrix, true);
    }

    /**
     * 获取 缩放 后的 图片
     */
    public Bitmap getScaleImage(Bitmap source, float scale, int angle) {
        // Returns source itself, not a copy, when nothing would change, so recycling the input
        // would also recycle the result. -360 also qualifies, since -360 % 360 is 0.
        if (scale == 1 && angle % 360 == 0) {
            return source;
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        Matrix matrix = new Matrix();
        // Rotation is about the center, and the uniform scale is applied after it.
        matrix.setRotate(angle, srcWidth / 2, srcHeight / 2);
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, matrix, true);
    }

    /**
     * 以指定的像素宽度,为短边进行按比例缩放;
     */
    public Bitmap getShortEdgeImage(Bitmap source, int newShortPixels, int angle) {
        float minPixels = Math.min(source.getWidth(), source.getHeight());
        // Float division gives the ratio of the requested short edge to the current one. 150 for a
        // 400x300 bitmap gives 0.5 and about 200x150.
        float scale = newShortPixels / minPixels;
        return getScaleImage(source, scale, angle);
    }

    /**
     * 获取一个圆角的图片
     *
     * @param bitmap
     * @return
     */
    public Bitmap getRoundCornerBitmap(Bitmap bitmap) {
        // Draws an opaque rounded rectangle with an 11-pixel corner radius as a mask, then draws
        // the bitmap with SRC_IN so its pixels remain only inside the mask and the corners stay
        // transparent. The output is a new ARGB_8888 bitmap of the same size; the input is left as
        // it is.
        Bitmap roundConcerImage = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundConcerImage);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = 11;
        paint.setAntiAlias(true);//设置画笔无锯齿
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundConcerImage;
    }

    /**
     * Tags read by getExif: capture times and offsets, camera and software fields, orientation,
     * exposure settings and GPS data. Image width and length are not listed because writeExif sets
     * them from the destination's own pixels.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_OFFSET_TIME,
            ExifInterface.TAG_OFFSET_TIME_ORIGINAL,
            ExifInterface.TAG_OFFSET_TIME_DIGITIZED,
            ExifInterface.TAG_SUBSEC_TIME,
            ExifInterface.TAG_SUBSEC_TIME_ORIGINAL,
            ExifInterface.TAG_SUBSEC_TIME_DIGITIZED,
            ExifInterface.TAG_MAKE, //设备厂商
            ExifInterface.TAG_MODEL, //设备型号
            ExifInterface.TAG_SOFTWARE,
            ExifInterface.TAG_ARTIST,
            ExifInterface.TAG_COPYRIGHT,
            ExifInterface.TAG_IMAGE_DESCRIPTION,
            ExifInterface.TAG_USER_COMMENT,
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_X_RESOLUTION,
            ExifInterface.TAG_Y_RESOLUTION,
            ExifInterface.TAG_RESOLUTION_UNIT,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_APERTURE_VALUE,
            ExifInterface.TAG_SHUTTER_SPEED_VALUE,
            ExifInterface.TAG_BRIGHTNESS_VALUE,
            ExifInterface.TAG_EXPOSURE_BIAS_VALUE,
            ExifInterface.TAG_EXPOSURE_MODE,
            ExifInterface.TAG_EXPOSURE_PROGRAM,
            ExifInterface.TAG_METERING_MODE,
            ExifInterface.TAG_SCENE_CAPTURE_TYPE,
            ExifInterface.TAG_SENSING_METHOD,
            ExifInterface.TAG_DIGITAL_ZOOM_RATIO,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
            ExifInterface.TAG_GPS_SPEED,
            ExifInterface.TAG_GPS_SPEED_REF,
            ExifInterface.TAG_GPS_IMG_DIRECTION,
            ExifInterface.TAG_GPS_IMG_DIRECTION_REF,
    };

    /**
     * Returns null for an empty path or when ExifInterface cannot be created. Otherwise it returns
     * a map of only the listed tags the file has, which may be empty.
     */
    public Map<String, String> getExif(String srcFilepath) {
        if (ValidationUtils.isStringEmpty(srcFilepath)) return null;
        Map<String, String> exifs = null;
        try {
            ExifInterface exifInterface = new ExifInterface(srcFilepath);
            exifs = new HashMap<>();
            for (String key : EXIF_TAGS) {
                String value = exifInterface.getAttribute(key);
                if (value != null) {
                    exifs.put(key, value);
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        return exifs;
    }

    /**
     * exifs must not be null: a null map throws inside the try and is only logged, so nothing is
     * saved.
     */
    public void writeExif(String destFilepath, Map<String, String> exifs, boolean resetOrientation) {
        if (ValidationUtils.isStringEmpty(destFilepath)) return;
        try {
            ExifInterface exifInterface = new ExifInterface(destFilepath);
            for (Map.Entry<String, String> entry : exifs.entrySet()) {
                exifInterface.setAttribute(entry.getKey(), entry.getValue());
            }
            // The size tags are written from a bounds decode of the destination, so they describe
            // its pixels after any resize or crop.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(destFilepath, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
            exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));

            // Callers reset orientation when the pixels were already rotated upright, so viewers
            // do not rotate them a second time.
            if (resetOrientation) {
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            }
            // None of the setAttribute calls reach the file until saveAttributes rewrites it.
            exifInterface.saveAttributes();
        } catch (Exception e) {
            LogUtil.logError(e);
        }
    }

    /**
     * Does nothing for an empty path or an unreadable source. An empty map still calls writeExif,
     * which then writes only the size tags and the optional orientation.
     */
    public void copyExif(String srcFilepath, String destFilepath, boolean resetOrientation) {
        if (ValidationUtils.isStringEmpty(srcFilepath) || ValidationUtils.isStringEmpty(destFilepath)) return;
        Map<String, String> exifs = getExif(srcFilepath);
        if (exifs == null) return;
        writeExif(destFilepath, exifs, resetOrientation);
    }

    /**
     * 获取图片的拍摄时间,没有时取文件的修改时间
     */
    public String getExifDatetime(String srcFilepath) {
        // A missing TAG_DATETIME falls back to the file's last-modified time, formatted in the
        // default locale's date-time style. An IOException opening the file gives an empty string.
        try {
            ExifInterface exifInterface = new ExifInterface(srcFilepath);
            String datetime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            if (datetime == null) {
                File file = new File(srcFilepath);
                Date date = new Date(file.lastModified());
                datetime = DateFormat.getDateTimeInstance().format(date);
            }
            return datetime;
        } catch (IOException e) {
            LogUtil.logError(e);
            return "";
        }
    }

    /**
     * Bounds-only decode: the returned options carry outWidth, outHeight and outMimeType but no
     * pixels, and the sizes are -1 when the file cannot be decoded.
     */
    public BitmapFactory.Options getBitmapOption(String srcFilepath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFilepath, opts);
        return opts;
    }

    /**
     * 从view得到图片
     */
    public Bitmap createBitmap(View rootView, int width, int height) {
        // width and height go directly to measure as measure specs, then layout places the view at
        // (0,0)-(width,height). The result is the view's own drawing cache, not a separate copy.
        rootView.measure(width, height);
        rootView.layout(0, 0, width, height);
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        return rootView.getDrawingCache();
    }

    /**
     * 保存方法
     */
    public boolean saveBitmapToFile(Bitmap b, String strFileName, int quality) {
        return saveBitmapToFile(b, strFileName, quality, Bitmap.CompressFormat.JPEG);
    }

    public boolean saveBitmapToFile(Bitmap b, String strFileName) {
        // JPEG at quality 50.
        return saveBitmapToFile(b, strFileName, 50);
    }

    /**
     * Returns false for a null or recycled bitmap, an empty path or an I/O failure, and otherwise
     * the result of compress. Missing parent directories are created, an existing file is
     * overwritten from its start, and the stream is closed in every case.
     */
    public boolean saveBitmapToFile(Bitmap b, String path, int quality, Bitmap.CompressFormat format) {
        if (b == null || b.isRecycled()) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File dir = new File(path).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(path);
        boolean ret = false;
        OutputStream fileOutputStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            ret = b.compress(format, quality, fileOutputStream);
        } catch (FileNotFoundException e) {
            LogUtil.logError(e);
            ret = false;
        } catch (IOException e) {
            LogUtil.logError(e);
            ret = false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogUtil.logError(e);
                }
            }
        }
        return ret;
    }

    /**
     * 压缩图片
     */
    public Bitmap compressBitmap(String imagePath, int disWidth, int disHeight) {

        // Same decode and center crop as compressImageWithLength, but the crop is returned instead
        // of saved, and only the decoded intermediate is recycled.
        Bitmap sourceBitmap = decodeFile(imagePath, disWidth, disHeight);
        if (sourceBitmap == null)
            return null;
        Bitmap targetBitmap = cropImageByCenter(sourceBitmap, disWidth, disHeight);
        if (targetBitmap == null)
            return null;
        if (sourceBitmap != targetBitmap) {
            sourceBitmap.recycle();
        }
        return targetBitmap;
    }

    /**
     * 将Bitmap 压缩为不大于给定大小的字节
     *
     * @param singleMaxSize 单个文件的最大值. 单位字节
     */
    public boolean compressImage(final Bitmap bitmap, final float singleMaxSize, final String savePath,
                                 final Bitmap.CompressFormat format) {

        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (TextUtils.isEmpty(savePath)) {
            return false;
        }
        // Re-encodes in memory at quality 100, 90 and so on down to 10 until the byte count is at
        // most singleMaxSize, then writes the last attempt even if it is still larger. With a
        // 250,000-byte limit, where quality 100 gives 400,000 bytes and 80 gives 240,000, the file
        // holds the quality-80 bytes. PNG ignores quality, so for PNG each pass has the same size.
        int quality = 100;
        boolean ret = true;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        ret = bitmap.compress(format, quality, byteArrayOutputStream);
        while (byteArrayOutputStream.size() > singleMaxSize && quality > 10) {
            quality -= 10;
            byteArrayOutputStream.reset();
            ret = bitmap.compress(format, quality, byteArrayOutputStream);
        }

        File dir = new File(savePath).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream fileOutputStream = null;
        try {
            File file = new File(savePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            // The buffered bytes are written once, after the size search, so no intermediate
            // attempt reaches the disk.
            byteArrayOutputStream.writeTo(fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            LogUtil.logError(e);
            return false;
        } catch (IOException e) {
            LogUtil.logError(e);
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogUtil.logError(e);
                    return ret;
                }
            }
        }
        // true unless the last compress failed or an I/O error ended the write early.
        return ret;
    }

    /**
     * 从文件中获取 Bitmap, 并根据指定大小和 angle； 同时 进行压缩； 立即释放 原图，返回指定大小的图片
     */
    public Bitmap decodeImageBySizeAndRotate(String imagePath, int destWidth, int destHeight, int angle) {
        // The limits are swapped for odd quarter turns (90 and 270) and left as they are for
        // 180.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Integer division and Java's signed remainder make -90 swap as well: -90/90 = -1 and -1 %
        // 2 = -1.
        if ((angle / 90) % 2 != 0) {
            int tempWidth = destWidth;
            destWidth = destHeight;
            destHeight = tempWidth;
        }
        // Sampled with decodeMode_min_floor and the 2560x1440 pixel cap.
        Bitmap sourceBitmap = decodeFile(imagePath, destWidth, destHeight, false);
        if (sourceBitmap == null)
            return null;
        // Rotates the whole decode by any angle Matrix accepts, not only quarter turns.
        Bitmap targetBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
        if (sourceBitmap != targetBitmap) {
            sourceBitmap.recycle();
        }
        return targetBitmap;
    }

    /**
     * 获得图片旋转角度
     */
    public static int getExifDegrees(String file) {
        // Returns 90, 180 or 270 for the matching pure-rotation tags, and 0 for anything else,
        // including flips, a missing tag or a file that cannot be opened.
        int orientation = 0;
        try {
            ExifInterface exifReader = new ExifInterface(file);
            orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    orientation = 0;
                    break;
            }
        } catch (IOException e) {
            LogUtil.logError(e);
        }
        return orientation;
    }

    /**
     * 从文件中 获得文件的 水平 竖直 像素
     */
    public int[] computePhotoWidthAndHeight(String imagePath) {
        // Defaults to 1x1 so callers can divide by the result. 1x1 comes back for an empty path or
        // a missing file, and a non-positive side from an undecodable image (-1) is raised to 1.
        int[] tempWidthAndheight = new int[2];
        tempWidthAndheight[0] = 1;
        tempWidthAndheight[1] = 1;

        if (!ValidationUtils.isStringNotEmpty(imagePath)) {
            return tempWidthAndheight;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            return tempWidthAndheight;
        }
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, localOptions); // 获取尺寸信息
        int angle = getExifDegrees(imagePath);
        // For 90 or 270 the stored sides trade places, giving the upright size: a 4000x3000 file
        // tagged 90 returns {3000, 4000}.
        if ((angle != 90) && (angle != 270)) { // 正常
            tempWidthAndheight[0] = localOptions.outWidth;
            tempWidthAndheight[1] = localOptions.outHeight;
        } else { // 手机竖直方向
            tempWidthAndheight[0] = localOptions.outHeight;
            tempWidthAndheight[1] = localOptions.outWidth;
        }
        if (tempWidthAndheight[0] <= 0) {
            tempWidthAndheight[0] = 1;
        }
        if (tempWidthAndheight[1] <= 0) {
            tempWidthAndheight[1] = 1;
        }
        return tempWidthAndheight;
    }

    /**
     * Inserts a PNG entry named picName.png under DCIM/Camera in the shared images collection,
     * using the RELATIVE_PATH column of API level 29, and streams the bitmap into it at quality
     * 100. Returns false for a null bitmap, when the insert yields no Uri, or on an I/O error; it
     * returns true only if compress succeeds.
     */
    public boolean saveBitmapToCamera29(Context context, final Bitmap bmp, String picName) {
        boolean isSuccess = false;
        if (bmp == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DESCRIPTION,
                "This is "
                        + "an image");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, picName
                + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.TITLE, picName + ".png");

        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver resolver = context.getContentResolver();
        Uri insertUri = resolver.insert(external, values);
        if (insertUri != null) {
            OutputStream os = null;
            try {
                os = resolver.openOutputStream(insertUri);
                isSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            } catch (IOException e) {
                LogUtil.logError(e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LogUtil.logError(e);
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * True only for a non-null bitmap that has not been recycled.
     */
    public static boolean isBitmapValid(Bitmap bmp) {
        return (bmp != null && !bmp.isRecycled());
    }

    /**
     * Draws source into dest scaled to cover it and centered, using the same matrix math as
     * getCenterCropMatrix instead of a source rectangle, and returns false only for a null bitmap.
     * For 400x200 into 100x100, scale 0.5 and dx -50 show source columns 100 to 300.
     */
    public boolean cropImageByCenterByMatrix(Bitmap source, Bitmap dest) {
        if (source == null || dest == null) {
            return false;
        }

        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int destWidth = dest.getWidth();
        int destHeight = dest.getHeight();

        boolean isOriginalWider = (1.0 * srcWidth / srcHeight) > (1.0 * destWidth / destHeight);
        Canvas canvas = new Canvas(dest);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);//透明色  
        float scale;
        float dx = 0f;
        float dy = 0f;
        if (isOriginalWider) {
            scale = 1.0f * destHeight / srcHeight;
            dx = -(srcWidth * scale - destWidth) / 2;
        } else {
            scale = 1.0f * destWidth / srcWidth;
            dy = -(srcHeight * scale - destHeight) / 2;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);

        // The plain Paint still gets anti-aliasing and bitmap filtering, because the canvas draw
        // filter set above adds those flags.
        canvas.drawBitmap(source, matrix, new Paint());
        return true;
    }

    /**
     * 调整图片大小
     */
    public Bitmap reSizeBitmap(Bitmap b, float scale) {
        // Returns null for a null or recycled bitmap, and the same instance when scale is not
        // positive. Otherwise it returns a new ARGB_8888 bitmap with sides rounded up, so 101x51
        // at 0.5 becomes 51x26. The input is never recycled.
        if (b == null || b.isRecycled()) {
            return null;
        }
        if (scale <= 0.0f) {
            return b;
        }
        Bitmap newBitmap = Bitmap.createBitmap((int) Math.ceil(b.getWidth() * scale),
                (int) Math.ceil(b.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix(); // 调整大小相关
        matrix.postScale(scale, scale);
        canvas.drawBitmap(b, matrix, null);
        return newBitmap;
    }

    /**
     * Produces an upright JPEG copy at targetPath and returns the path to use: targetPath on
     * success, or originPath when decoding or writing fails. An existing non-empty target is
     * returned at once without its content being checked.
     */
    public String transToJpeg(String originPath, String targetPath) {
        LogUtil.logDebug(TAG, "transToJpeg originPath :" + originPath + "\n targetPath " + targetPath);

        File file = new File(targetPath);
        LogUtil.logDebug(TAG, "transToJpeg " + file.exists());
        if (file.exists() && file.length() > 0) {
            return targetPath;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inTempStorage = new byte[16 * 1024];

        Bitmap ret = ImageUtil.INS.decodeFileAndRotate(originPath, options.outWidth, options.outHeight);
        if (ret == null)
            return originPath;

        try {
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            // Only an empty leftover target can reach this point, because a non-empty one returned
            // early.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 90; the bitmap is recycled only after the stream is closed.
            ret.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            ret.recycle();
            // Orientation is reset because decodeFileAndRotate already turned the pixels upright;
            // the size tags come from the new file.
            ImageUtil.INS.copyExif(originPath, targetPath, true);
            return targetPath;
        } catch (IOException e) {
            LogUtil.logError(e);
            // On an IOException the caller falls back to the original path.
            return originPath;
        }
    }

}
