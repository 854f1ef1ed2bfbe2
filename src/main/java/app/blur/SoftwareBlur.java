/*
 * The blur works on one int array of packed pixels in two passes. The row pass writes each pixel's
 * blurred red, green and blue into three channel arrays. The column pass blurs those arrays down
 * each column and writes the result back into the pixel array, which is then set into the bitmap.
 * Both passes keep a circular stack of div samples and running sums, so each pixel costs a fixed
 * number of steps whatever the radius.
 */
package app.blur;

import android.graphics.Bitmap;

/**
 * Stack blur (Mario Klingemann's algorithm) in plain Java, for when RenderScript is not used. Each
 * pixel becomes a weighted average of its neighbours within radius, taken horizontally and then
 * vertically; alpha is kept.
 */
public class SoftwareBlur {

    /**
     * Blurs sentBitmap with the given radius. With canReuseInBitmap the pixels are written into
     * sentBitmap itself, else into a copy. A radius below 1 returns null.
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            // The copy is mutable (second argument true), so setPixels can write into it at the
            // end.
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }

        if (radius < 1) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // The window's width. For radius 2, div is 5.
        int div = radius + radius + 1;

        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        // Caches, per column in the row pass and per row in the column pass, where the entering
        // sample is read. It is filled on the first row or column and reused after that.
        int[] vmin = new int[Math.max(w, h)];

        // divsum is the total of the triangular weights. For radius 2: (5+1)>>1 = 3, squared 9,
        // the same as 1+2+3+2+1. dv turns any weighted sum of 8-bit values (at most 255*divsum)
        // into its average by lookup, with no division per pixel.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }

        yw = yi = 0;

        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum;

        for (y = 0; y < h; y++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            // Fills the stack for the row's first pixel, with indices clamped to the row so edge
            // pixels repeat. The weight r1-|i| peaks at radius+1 in the centre. Samples with i<=0
            // go into the out sums, the rest into the in sums.
            for (i = -radius; i <= radius; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radius;

            for (x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // Moving the window one pixel right lowers by one the weight of every sample up to
                // the centre, so the out sums leave the total.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                // The oldest sample, radius places behind the centre, leaves the window, and its
                // slot takes the entering pixel. Adding div keeps the index non-negative before
                // the modulo.
                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (y == 0) {
                    // The entering pixel lies radius+1 to the right, clamped to the last column.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                // Once the entering pixel is in the in sums, each sample right of the centre gains
                // one unit of weight.
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                // The centre moves on, and the new centre sample passes from the in side to the
                // out side.
                stackpointer = (stackpointer + 1) % div;
                sir = stack[(stackpointer) % div];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi++;
            }
            yw += w;
        }
        for (x = 0; x < w; x++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            // yp starts radius rows above the top. Math.max(0, yp) makes those positions repeat
            // the top row.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = r1 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                // yp advances only while i < hm, so it stays within the image's rows when the
                // image is shorter than the window.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (y = 0; y < h; y++) {
                // Keeps the source alpha, sets the blurred colour channels.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (x == 0) {
                    // The offset of the row radius+1 below, clamped to the last row and already
                    // multiplied by w.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi += w;
            }
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);

        return bitmap;
    }
}
