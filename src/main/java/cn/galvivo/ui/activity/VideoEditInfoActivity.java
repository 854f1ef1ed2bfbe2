/*
 * Lets the user replace a local work's cover picture and rename the work, then hands the edited
 * Slide back to the caller. onCreate reads the Slide from the "video" extra, shows its name and
 * cover, and wires the two buttons. The cover button starts a system picker whose result arrives
 * in onActivityResult, which copies the picture into the app's folder and points the Slide's logo
 * path and etag at the copy. save checks the name and returns that same Slide, so cover changes
 * made earlier travel with it; leaving without saving sets no result.
 */
package cn.galvivo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.config.AppConfig;
import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

/**
 * Changes a local work's cover and name (the works menus' 更换封面, WorkMenuController, request
 * 1041): the work comes as the "video" extra; 更换封面 picks a picture from the device, which is kept
 * in the app's folder as the new cover; 保存 answers RESULT_OK with the work, its logo path, logo
 * etag and name set, which the menu writes back.
 */
public class VideoEditInfoActivity extends BaseActivity {
    private static final int PICK_COVER = 1;

    private Slide slide;
    private ImageView cover;
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit_info);
        slide = (Slide) getIntent().getSerializableExtra("video");
        // Without a work there is nothing to edit, so the screen closes before any later call can
        // touch a null slide.
        if (slide == null) {
            finish();
            return;
        }
        cover = findViewById(R.id.iv_cover);
        name = findViewById(R.id.et_name);
        name.setText(slide.getName());
        ImageLoader.loadImage(this, FilePathUtil.resolvePath(slide.getLogoPath()), 0, cover);
        findViewById(R.id.tv_change_cover).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, null), PICK_COVER);
        });
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request, or a picker that returns no content URI leaves the
        // cover as it was.
        if (requestCode != PICK_COVER || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The path is relative to AppConfig.externalDir and is stored as such; the slide code plus
        // the current millis gives each pick its own file, e.g. "logos/<code>_<millis>.jpg".
        String path = "logos/" + slide.getSlideCode() + "_" + System.currentTimeMillis() + ".jpg";
        File file = new File(AppConfig.externalDir + path);
        // Creates the logos folder the first time; if that fails, opening the output stream throws
        // and the catch below handles it.
        file.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // On any read or write failure the slide keeps its old logo path and etag.
            LogUtil.error(e);
            ToastUtils2.showShortToast(this, "封面读取失败");
            return;
        }
        slide.setLogoPath(path);
        // The etag is the MD5 of the copied file, so it changes whenever the picture does.
        slide.setLogoEtag(FileMd5Util.getFileMd5(file.getAbsolutePath()));
        ImageLoader.loadImage(this, file.getAbsolutePath(), 0, cover);
    }

    private void save() {
        // The name is trimmed first, so a name made only of spaces counts as empty and keeps the
        // user on this screen.
        String text = name.getText().toString().trim();
        if (ValidationUtils.isStringEmpty(text)) {
            ToastUtils2.showShortToast(this, "请输入作品名称");
            return;
        }
        slide.setName(text);
        Intent result = new Intent();
        // The whole slide is returned, including any new logo path and etag set by an earlier
        // pick.
        result.putExtra("video", slide);
        setResult(RESULT_OK, result);
        finish();
    }
}
