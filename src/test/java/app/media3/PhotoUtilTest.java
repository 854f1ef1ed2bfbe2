/*
 * Writes real JPEGs into a temporary directory set as AppConfig.externalDir and checks PhotoUtil's
 * results by decoding only their bounds. The first test stores 600×400 pixels tagged with an EXIF
 * rotation of 90, so the photo shows as 400×600, and runs it against a limit above and a limit
 * below its long side. The second test checks that scaleToMinSide never drops the short side below
 * the minimum.
 */
package app.media3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import app.config.AppConfig;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The picker's photo size rule: a photo whose long side is under the size is kept as it is, one
 * above it is sampled down by a whole factor; either way the recorded size is the photo as shown,
 * with the sides swapped for an EXIF rotation of 90, and the scaled copy is saved upright.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUtilTest {

    @Test
    public void sizeIsRecordedAsShownAndTheScaledCopyIsUpright() throws Exception {
        File dir = Files.createTempDirectory("photos").toFile();
        // A static field, shared with any later test in the same JVM.
        AppConfig.externalDir = dir.getPath() + "/";
        File photo = new File(dir, "IMG_1.jpg");
        Bitmap bmp = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Only the tag changes; the stored pixels stay 600 wide and 400 tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        MediaInfo small = new MediaInfo();
        // The long side of 600 is under 1000, so the original path comes back and only the shown
        // size is recorded.
        assertEquals(photo.getPath(), PhotoUtil.scaleAndRecordSize(photo.getPath(), 1000, small, false));
        assertEquals(400, small.width);
        assertEquals(600, small.height);

        MediaInfo scaled = new MediaInfo();
        // With a limit of 300 the factor is 600 / 300 = 2, giving 300×200 pixels, recorded as
        // shown at 200×300.
        String path = PhotoUtil.scaleAndRecordSize(photo.getPath(), 300, scaled, false);
        assertNotEquals(photo.getPath(), path);
        assertEquals(200, scaled.width);
        assertEquals(300, scaled.height);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the width and height without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The copy itself is stored as 200×300, so the rotation was applied to its pixels rather
        // than left in a tag.
        assertEquals(200, opts.outWidth);
        assertEquals(300, opts.outHeight);
    }

    @Test
    public void scaledCopyKeepsItsShortSideAtLeastTheMinimum() throws Exception {
        File dir = Files.createTempDirectory("photos").toFile();
        AppConfig.externalDir = dir.getPath() + "/";
        File photo = new File(dir, "IMG_2.jpg");
        // Halving this 800×700 photo would give 400×350, whose short side falls below the 400
        // minimum that the assertion rejects.
        Bitmap bmp = Bitmap.createBitmap(800, 700, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        String path = PhotoUtil.scaleToMinSide(photo.getPath(), 400);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        assertTrue(Math.min(opts.outWidth, opts.outHeight) >= 400);
    }
}
