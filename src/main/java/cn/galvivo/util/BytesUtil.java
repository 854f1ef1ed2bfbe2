package cn.galvivo.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;

import cn.galvivo.utilcode.util.ActivityUtils;

/**
 * The screen as it is now, as the background of the blurred dialogs: the top screen drawn at a
 * quarter of its size (shown stretched, it looks blurred) and compressed to JPEG at the given quality.
 * No file holds this class: written from GroupDialogActivity and CommonBlurDialogActivity.
 */
public class BytesUtil {

    public static byte[] getBytes(int quality) {
        Activity top = ActivityUtils.getTopActivity();
        View screen = top == null ? null : top.getWindow().getDecorView();
        int width = screen == null ? 0 : Math.max(1, screen.getWidth() / 4);
        int height = screen == null ? 0 : Math.max(1, screen.getHeight() / 4);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (screen != null && screen.getWidth() > 0 && screen.getHeight() > 0) {
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(width / (float) screen.getWidth(), height / (float) screen.getHeight());
            screen.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** GroupDialogActivity's name for getBytes. */
    public static byte[] screenshotJpeg(int quality) {
        return getBytes(quality);
    }
}
