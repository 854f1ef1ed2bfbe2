/*
 * Copies a picked picture into the app's external folder, checks that it decodes and previews it;
 * on save it uploads that copy, then reports its path and hash to the server. pickedPath is the
 * state shared by the pick result and save, and save refuses to run until a decodable pick has set
 * it.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.config.AppConfig;
import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.handler.DanmuApi;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ormlite.dao.UserDao;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileHashUtil;
import cn.galvivo.util.ToastUtils2;

/**
 * The background picture of one's profile (MineFragment's header background, request 1038).
 * 从相册选择 picks a picture, 保存 uploads it and tells the server.
 */
public class ChangeBackGroundActivity extends BaseActivity {
    /**
     * Request code that ties onActivityResult to the chooser started from pick_button.
     */
    private static final int PICK_IMAGE = 1;

    private ImageView preview;
    /** The picked picture, relative to AppConfig.externalDir; null until one is picked. */
    private String pickedPath;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);
        TopBar topBar = (TopBar) findViewById(R.id.page_top_bar);
        topBar.setTitle(getString(R.string.change_background));
        findViewById(R.id.topBarRightBtn).setOnClickListener(v -> save());
        preview = (ImageView) findViewById(R.id.background_preview);
        findViewById(R.id.pick_button).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE);
        });
        // Until a picture is picked, the preview shows the image at the stored user's logo path; a
        // user missing from the local store leaves it empty.
        User user = UserDao.getInstance().findByUserId(DanmuApi.getUserId(), 1);
        if (user != null) {
            ImageLoader.loadImage(this, user.getLogoPath(), 0, preview);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results with no content URI are ignored, and
        // any earlier pick stays in place.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Each pick gets a fresh name from the user id and the clock, so user 42 at millisecond
        // 1000 gives users/background/42_1000.jpg, and a new pick never overwrites an earlier
        // copy.
        String path = "users/background/" + DanmuApi.getUserId() + "_" + System.currentTimeMillis() + ".jpg";
        File file = new File(AppConfig.externalDir + path);
        // Creates the background folder on first use, since FileOutputStream cannot create missing
        // parent folders.
        file.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks; try-with-resources closes both streams even when the copy
            // throws.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            ToastUtils2.showToast(this, getString(R.string.change_background_unreadable), false);
            return;
        }
        // A file that BitmapFactory can't decode is deleted and never becomes the pick, so
        // pickedPath is set only after both the copy and this check pass.
        if (BitmapFactory.decodeFile(file.getPath()) == null) {
            file.delete();
            ToastUtils2.showToast(this, getString(R.string.change_background_unreadable), false);
            return;
        }
        pickedPath = path;
        preview.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    private void save() {
        if (pickedPath == null) {
            ToastUtils2.showToast(this, getString(R.string.change_background_pick_first), false);
            return;
        }
        progressDialog = AppUtil.showProgressDialog(this, getString(R.string.change_background_saving));
        final String path = pickedPath;
        // The hash is taken on the calling thread from the copied file before the task starts, and
        // it goes to the server and back to the opener together with the path.
        final String etag = FileHashUtil.getHash(new File(AppConfig.externalDir + path).getPath());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // && short-circuits: if the upload returns false, the server is never told and the
                // task yields false.
                return CloudAdapter.INSTANCE.getSignAndWriteFile(path, UploadFile.QCLOUD, UploadFile.USER_PHOTO, null)
                        && ServerApi.updateBackground(path, etag);
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                // The progress dialog closes on both outcomes, before the toast or finish.
                AppUtil.safeDismiss(progressDialog);
                if (!saved) {
                    ToastUtils2.showToast(ChangeBackGroundActivity.this, getString(R.string.change_background_failed), false);
                    return;
                }
                Intent result = new Intent();
                result.putExtra("logoPath", path);
                result.putExtra("logoEtag", etag);
                setResult(RESULT_OK, result);
                finish();
            }
        }.execute();
    }
}
