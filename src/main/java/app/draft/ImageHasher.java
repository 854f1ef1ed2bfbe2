/*
 * Reduces a bitmap to a 360 by 360 grayscale pixel array and derives fingerprints from it: a
 * 64-bit difference hash, a 256-bin gray histogram, and on request mean brightness, histogram and
 * equalized-histogram variance and an edge score. The constructor scales, grays, builds the
 * histogram and hashes, in that order, and recycles its temporary bitmaps. The measures computed
 * on request cache their results in fields. Two hashes are compared with hammingDistance, where
 * fewer differing bits means closer images.
 */
package app.draft;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ImageHasher {

    /**
     * Size of the bitmap passed in, not of the 360 by 360 working copy.
     */
    public int width;
    public int height;
    public int[] pixels;
    public int[] grayHistogram;

    public int[] equalizedHistogram;
    public long hash;

    /**
     * -1 marks a measure not yet computed; each getter fills it once and returns the cached value
     * afterwards.
     */
    public double edgeScore = -1.0;
    public double histogramVariance = -1.0;
    public double equalizedVariance = -1.0;

    public ImageHasher(Bitmap bitmap) {
        // 图像基本信息
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        //缩放为360x360
        Bitmap bitmap1 = scaleBitmap(bitmap, 360, 360);
        //灰度化
        Bitmap bitmap2 = toGrayscale(bitmap1);
        // createBitmap may return the source itself when nothing changes, so only a distinct copy
        // is recycled and the caller's bitmap stays usable.
        if (bitmap1 != bitmap) {
            bitmap1.recycle();
        }
        //获取灰度化图像像素信息
        if (pixels == null) {
            pixels = new int[360 * 360];
            bitmap2.getPixels(pixels, 0, 360, 0, 0, 360, 360);
        }
        //获取灰度化图像直方图信息
        computeHistogram();
        //获取图像哈希值
        computeDifferenceHash(bitmap2);
        if (bitmap2 != bitmap) {
            bitmap2.recycle();
        }
    }

    //缩放位图
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int needWidth = bitmap.getWidth();
        int needHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(newWidth / ((float) needWidth), newHeight / ((float) needHeight));
        return Bitmap.createBitmap(bitmap, 0, 0, needWidth, needHeight, matrix, true);
    }

    //将位图转换为灰度图
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 makes red, green and blue equal, so masking one channel with 0xFF yields
        // the gray level, as computeHistogram and getEdgeScore do.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGrayscale;
    }

    // 差值哈希算法计算哈希值
    public final void computeDifferenceHash(Bitmap bitmap) {
        // A 9 by 8 grid yields 8 neighbour pairs in each of 8 rows, 64 comparisons in all; after
        // the shifts the first comparison ends up in the highest bit.
        Bitmap bmp8X8 = scaleBitmap(bitmap, 9, 8);
        hash = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 1; j < 9; j++) {
                hash <<= 1;
                if (bmp8X8.getPixel(j - 1, i) > bmp8X8.getPixel(j, i)) {
                    hash += 1;
                }
            }
        }
        if (bmp8X8 != bitmap) {
            bmp8X8.recycle();
        }
    }

    //计算灰度直方图
    public final void computeHistogram() {
        grayHistogram = new int[256];
        for (int i = 0; i < 256; i++) {
            grayHistogram[i] = 0;
        }
        for (int y = 0; y < 360; y++) {
            for (int x = 0; x < 360; x++) {
                int grayValue = getPixel(x, y) & 0xFF; //计算灰度值
                ++grayHistogram[grayValue]; //统计灰度值的像素个数
            }
        }
    }

    public double meanBrightness() {
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (i * grayHistogram[i]);
        }
        // Weighted sum of gray levels divided by the 129600 pixels; an image of uniform gray 128
        // gives 128.0.
        return sum * 1.0 / 360 / 360;
    }

    //获得hash值
    public long getHash() {
        return hash;
    }

    //获得均衡直方图
    public final int[] getEqualizedHistogram() {
        if (equalizedHistogram != null) return equalizedHistogram;
        double[] pW = new double[256]; //每个灰度值占的比例
        equalizedHistogram = new int[256];
        for (int i = 0; i < 256; i++) {
            pW[i] = grayHistogram[i] * 1.0 / 360 / 360;
            equalizedHistogram[i] = 0;
        }
        double s = 0.0;
        for (int i = 0; i < 256; i++) {
            s += pW[i];
            // s is the cumulative share of pixels up to level i, so M stays within 0..255; if
            // every pixel is gray 0, all 129600 counts move to bin 255.
            int M = (int) Math.round(255 * s);
            equalizedHistogram[M] += grayHistogram[i];
        }
        return equalizedHistogram;
    }

    //计算均衡直方图方差
    public double getEqualizedVariance() {
        if (equalizedVariance >= 0) return equalizedVariance;
        int[] arr = getEqualizedHistogram();
        equalizedVariance = variance(arr);
        return equalizedVariance;
    }

    //计算边缘程度
    public double getEdgeScore() {
        if (edgeScore >= 0) return edgeScore;
        edgeScore = 0;
        for (int y = 1; y < 359; y++) {
            for (int x = 1; x < 359; x++) {
                int p1 = getPixel(x - 1, y - 1) & 0x0FF;
                int p2 = getPixel(x - 1, y) & 0x0FF;
                int p3 = getPixel(x - 1, y + 1) & 0x0FF;
                int p4 = getPixel(x, y - 1) & 0x0FF;
                int p6 = getPixel(x, y + 1) & 0x0FF;
                int p7 = getPixel(x + 1, y - 1) & 0x0FF;
                int p8 = getPixel(x + 1, y) & 0x0FF;
                int p9 = getPixel(x + 1, y + 1) & 0x0FF;

                int ax = -p1 + 0 + p3 - 2 * p4 + 2 * p6 - p7 + 0 + p9;
                int ay = p1 + 2 * p2 + p3 + 0 - 0 - p7 - 2 * p8 - p9;
                double s = Math.sqrt(ax * ax + ay * ay);
                edgeScore += s;
            }
        }
        // Divides by the 358 by 358 interior pixels visited, so the score is a mean gradient
        // magnitude and a flat image scores 0.
        edgeScore /= 358 * 358;
        return edgeScore;
    }

    //计算灰度直方图方差
    public double getHistogramVariance() {
        // Population variance of the 256 bin counts, which always sum to 129600, so their mean is
        // 506.25.
        if (histogramVariance >= 0) return histogramVariance;
        int[] arr = grayHistogram;
        histogramVariance = variance(arr);
        return histogramVariance;
    }

    public static double mean(int[] arr) {
        double sum = 0;
        for (int a : arr) {
            sum += a;
        }
        return sum / arr.length;
    }

    public static double variance(int[] arr) {
        double sum = 0;
        double avg = mean(arr);
        for (int a : arr) {
            sum += (a - avg) * (a - avg);
        }
        return sum / arr.length;
    }

    public final int getPixel(int x, int y) {
        return pixels[y * 360 + x];
    }

    public static int hammingDistance(long h1, long h2) {
        int distance = 0;
        // XOR leaves 1 where the hashes differ and the shifting single-bit mask tests those bits
        // in turn; 0b1011 and 0b0001 give 0b1010, distance 2.
        long srcHash = h1 ^ h2;
        long hashAll = 1;
        for (int i = 0; i < 64; i++) {
            if ((srcHash & hashAll) > 0L) distance++;
            hashAll <<= 1;
        }
        return distance;
    }
}
