/*
 * Builds its form in code inside the top bar's parent: a text input, a count line that opens the
 * picker, and a publish button. Picked images are copied into the cache directory and wrapped as
 * UploadFile entries with a "photos/post/" remote path, accumulating across picks up to maxCount.
 * Publishing runs in two stages: CloudAdapter batch-uploads the files, and a successful group then
 * triggers sendStatus, which posts the text and the files' remote paths on a background task and
 * finishes with RESULT_OK when the reply's state is 200.
 */
package cn.galvivo.ui.activity.slide;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.net.PostApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

/**
 * Shares photos into a post bar ("post"): up to "max_count" photos picked with the system picker
 * and a line of text; 发布 uploads the photos (CloudAdapter, place "post") and posts them as a
 * status of the bar (POST /post/{id}/upload_statuses), then answers RESULT_OK.
 */
public class StudioUploadPhotoActivity extends BaseActivity {
    private static final int PICK = 1;
    /**
     * Accumulates over repeated picks and is not cleared, so a second pick adds to the first; each
     * entry's localPath points to a cache copy.
     */
    private final List<UploadFile> photos = new ArrayList<>();
    private TextView countView;
    private EditText infoInput;
    /**
     * Read from "max_count", defaulting to 8, and caps the total held across all picks, not each
     * pick.
     */
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        maxCount = getIntent().getIntExtra("max_count", 8);
        TopBar topBar = (TopBar) findViewById(R.id.page_top_bar);
        topBar.setTitle(getString(R.string.share_photo));
        // The views are appended to the top bar's parent, so the layout must give the top bar a
        // LinearLayout as its direct parent or this cast throws.
        LinearLayout root = (LinearLayout) topBar.getParent();
        // 16 dp is converted to pixels once and shared by both clickable text views.
        int pad = AppUtil.dp2px(16.0F);
        infoInput = new EditText(this);
        countView = new TextView(this);
        countView.setPadding(pad, pad, pad, pad);
        countView.setText("选择照片");
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                // This only lets the picker return several images; the count is trimmed in
                // onActivityResult.
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(pick, PICK);
            }
        });
        TextView publish = new TextView(this);
        publish.setPadding(pad, pad, pad, pad);
        publish.setText("发布");
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        root.addView(infoInput);
        root.addView(countView);
        root.addView(publish);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves the list and the count text unchanged.
        if (requestCode != PICK || resultCode != RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        // A multi-select result arrives as ClipData, a single pick through getData, so ClipData is
        // read first.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // Stops once full: with maxCount 8 and 6 already held, a pick of 5 keeps only the
            // first 2 URIs.
            if (photos.size() >= maxCount) {
                break;
            }
            // A random UUID name keeps copies from repeated picks from overwriting each other, and
            // the same name becomes the remote file name.
            File copy = new File(getCacheDir(), UUID.randomUUID() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns a non-positive count.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // A URI that cannot be opened or copied is skipped without a message, so the count
                // may end below the number picked.
                continue;
            }
            UploadFile file = new UploadFile();
            file.localPath = copy.getPath();
            // Built from the copy's name, so localPath and path share the same UUID file name.
            file.path = "photos/post/" + copy.getName();
            file.media_type = "photo";
            photos.add(file);
        }
        // Shows the total now held, not just this pick's additions.
        countView.setText("已选" + photos.size() + "张照片");
    }

    private void publish() {
        // An empty list shows a toast with the picker's label and uploads nothing.
        if (photos.isEmpty()) {
            ToastUtil.show(this, "选择照片");
            return;
        }
        // Uploads with an empty second argument and the place "post"; UI work from these callbacks
        // is posted with runOnUiThread.
        CloudAdapter.INSTANCE.batchUpload(photos, "", "post", new CloudAdapter.BatchUploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onGroupDone(String storage, final List<UploadFile> files, boolean success) {
                // Only a successful group leads to the status post, using the file list the
                // adapter reports for that group.
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendStatus(files);
                        }
                    });
                }
            }

            @Override
            public void onFailure3(String group) {
                // A failed group shows the load-failed toast and leaves the page open, so
                // publishing can be tried again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(StudioUploadPhotoActivity.this, getString(R.string.main_load_failed));
                    }
                });
            }

            @Override
            public void onError3(String group) {
            }
        });
    }

    private void sendStatus(final List<UploadFile> files) {
        // The "post" extra is read at send time, and its server id replaces {post_id} in the
        // status URL.
        final PostBar post = (PostBar) getIntent().getSerializableExtra("post");
        // The text is read on the main thread before the background task starts.
        final String info = infoInput.getText().toString();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    JSONObject body = new JSONObject();
                    body.put("info", info);
                    JSONArray array = new JSONArray();
                    for (UploadFile file : files) {
                        array.put(new JSONObject().put("path", file.path));
                    }
                    body.put("photos", array);
                    // Success needs a non-null reply whose "state" is 200; optInt gives 0 when the
                    // key is missing, so such a reply counts as a failure.
                    JSONObject ret = ServerHandler.postJsonObject(PostApi.uploadStatusesUrl.replace("{post_id}", post.getIdInServer().toString()), body);
                    return ret != null && ret.optInt("state") == 200;
                } catch (Exception e) {
                    // Any exception, from building the JSON or from the request, is reported as
                    // false and leads to the failure toast.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // onPostExecute runs on the main thread, so the result and finish happen there.
                if (done) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.show(StudioUploadPhotoActivity.this, getString(R.string.main_load_failed));
                }
            }
        }.execute();
    }
}
