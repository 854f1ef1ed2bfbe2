package cn.galvivo.ui.activity.slide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.InputStream;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;

/**
 * Takes a new head picture: the user picks an image, it is cut to the centre square ("isSquare")
 * and scaled to at most 400 px, and handed to whoever started this screen through
 * ActivityDispatchManager under its act code (that listener finishes this screen).
 */
public class UserIconCropActivity extends BaseActivity {
    static final int PICK_IMAGE = 1;
    static final int MAX_SIZE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        Bitmap picked = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                picked = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                picked = null;
            }
        }
        if (picked == null) {
            if (!ActivityDispatchManager.INS.back(this)) {
                finish();
            }
            return;
        }
        Bitmap icon = crop(picked, getIntent().getBooleanExtra("isSquare", true));
        if (!ActivityDispatchManager.INS.done(this, icon)) {
            finish();
        }
    }

    /** The centre square when square, else the whole picture; scaled down to MAX_SIZE. */
    static Bitmap crop(Bitmap source, boolean square) {
        Bitmap cut = source;
        if (square) {
            int side = Math.min(source.getWidth(), source.getHeight());
            cut = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        }
        int longest = Math.max(cut.getWidth(), cut.getHeight());
        if (longest <= MAX_SIZE) {
            return cut;
        }
        float scale = (float) MAX_SIZE / longest;
        return Bitmap.createScaledBitmap(cut, Math.round(cut.getWidth() * scale), Math.round(cut.getHeight() * scale), true);
    }
}
