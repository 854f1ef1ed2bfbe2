/*
 * Settings screen that shows and changes the local save folder, opens the quick answer content
 * screen, holds two cached toggles and can zip and share the draft folder. initView binds each row
 * and checkbox, and the folder row starts MyFileManagerActivity with request code 1033, whose
 * result is stored in MyPreference. onResume reads that preference again through
 * updateLocalSaveText, so the shown path follows any change. The accept toggle is sent to the
 * server on a background task and cached only afterwards, while the use-soft toggle is cached at
 * once.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.cache.CacheUtils;
import cn.galvivo.net.ServerApi;
import cn.galvivo.ui.activity.MyFileManagerActivity;
import cn.galvivo.ui.activity.QuickAnswerContentActivity;
import cn.galvivo.ui.view.CheckBoxView;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.utilcode.util.FileZipUtil;
import cn.galvivo.utils.SDCardUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;

import app.config.AppConfig;

import app.util2.ViewClickHelper;

import navigation.PushJumpHandler;

/**
 * 设置页面
 *
 */
public class CommonSetActivity extends BaseActivity implements CheckBoxView.OnCheckedChangeListener {
    private RelativeLayout quickAnswerItem;
    private RelativeLayout fileManagerItem;
    private RelativeLayout shareDraftItem;
    private TextView pathText;
    private View proItem;
    private CheckBoxView acceptPmBox;
    private CheckBoxView useSoftBox;

    /**
     * byIntent routes the launch through PushJumpHandler; otherwise the given context starts it
     * directly.
     */
    public static void showActivity(Context ctx, boolean byIntent) {
        Intent it = new Intent(ctx, CommonSetActivity.class);
        if (byIntent) {
            PushJumpHandler.launchIntent(ctx, it);
        } else {
            ctx.startActivity(it);
        }
    }

    /**
     * Replaces the SD card path with a localized label: with an SD path of /storage/emulated/0 and
     * a saved path of /storage/emulated/0/Download, the text reads the label followed by
     * /Download. replace changes every occurrence, not only the prefix.
     */
    private void updateLocalSaveText() {
        String localSavePath = MyPreference.INSTANCE.getLocalSave();
        localSavePath = localSavePath.replace(SDCardUtils.INS.getSDPath(), MyApplication.getToString(R.string.local_save));
        pathText.setText(localSavePath);
    }

    /**
     * Zips the draft folder under AppConfig.externalDir into a zip beside it and offers that zip
     * through a send chooser; a missing or empty folder only shows a toast.
     */
    private void shareDraft() {
        File draftFile = new File(AppConfig.externalDir + "short_film_draft");
        if (!draftFile.exists() || draftFile.listFiles().length == 0) {
            ToastUtil.showShortToast("没有草稿");
            return;
        }
        File zipFile = new File(AppConfig.externalDir + "short_film_draft.zip");
        // Any earlier zip is deleted first, so the new archive starts from an empty file.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        try {
            zipFile.createNewFile();
            FileZipUtil.zip(draftFile, zipFile);
            ToastUtil.showShortToast("压缩完成");
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri fileUri;
            // From Android M the file is exposed through a FileProvider content URI, whose
            // authority must match a provider declared for the app; older versions pass a plain
            // file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fileUri = FileProvider.getUriForFile(this, "cn.galvivo.fileprovider", zipFile);
            } else {
                fileUri = Uri.fromFile(zipFile);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent, "发送问题草稿"));
        } catch (IOException e) {
            LogUtil.logError(e);
        }
    }

    private void initView() {
        //快速提问内容
        fileManagerItem = findViewById(R.id.layout1);
        pathText = findViewById(R.id.path_text);
        quickAnswerItem = findViewById(R.id.quick_answer_content_item);

        proItem = findViewById(R.id.pro_item);
        // The stats row and the draft row are shown only when AppConfig.enableStats is true.
        proItem.setVisibility(AppConfig.enableStats ? View.VISIBLE : View.GONE);

        //草稿
        shareDraftItem = findViewById(R.id.share_draft_item);
        shareDraftItem.setVisibility(!AppConfig.enableStats ? View.GONE : View.VISIBLE);

        acceptPmBox = findViewById(R.id.checkbox1);
        // Both checkboxes start from the cached values; the first is handled by this activity's
        // onCheckedChanged, the second by its own listener.
        acceptPmBox.setChecked(CacheUtils.INS.isAcceptPM());
        acceptPmBox.setOnCheckedChangeListener(this);

        useSoftBox = findViewById(R.id.checkbox2);
        useSoftBox.setChecked(CacheUtils.INS.isUseSoft());
        useSoftBox.setOnCheckedChangeListener(new CheckBoxView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckBoxView checkId, boolean isChecked) {
                CacheUtils.INS.setUseSoft(isChecked);
            }
        });
        fileManagerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent i = new Intent(CommonSetActivity.this, MyFileManagerActivity.class);
                i.putExtra("path", MyPreference.INSTANCE.getLocalSave());
                CommonSetActivity.this.startActivityForResult(i, 1033);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        quickAnswerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent i = new Intent(CommonSetActivity.this, QuickAnswerContentActivity.class);
                startActivity(i);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //设置草稿的上传分享按钮
        shareDraftItem.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The row is disabled through ViewClickHelper before the zip is built on the main
                // thread.
                ViewClickHelper.disableClick(v);
                shareDraft();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1033 is the folder picker: a result carrying a file extra becomes the new save
        // path and the label is refreshed. Request 0 closes this screen when it returned
        // RESULT_OK.
        switch (requestCode) {
            case 1033:
                if (null != data) {
                    Bundle b = data.getExtras();
                    if (null != b) {
                        MyPreference.INSTANCE.setLocalSave(b.getString("file"));
                        updateLocalSaveText();
                    }
                }
                break;
            case 0:
                if (RESULT_OK == resultCode) {
                    finish();
                }
        }
    }

    @Override
    public void onCheckedChanged(CheckBoxView view, final boolean isChecked) {
        if (view == acceptPmBox) {
            new AsyncTask<String, String, Boolean>() {

                @Override
                protected Boolean doInBackground(String... params) {
                    return ServerApi.setAccessLevel(isChecked ? 1 : 0);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (result) {
                        if (isChecked) {
                            CacheUtils.INS.setAcceptPM(true);
                        } else {
                            CacheUtils.INS.setAcceptPM(false);
                        }
                    } else {
                        CacheUtils.INS.setAcceptPM(false);
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_set);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the path label each time the screen comes back into view, including after the
        // folder picker returns.
        updateLocalSaveText();
    }
}
