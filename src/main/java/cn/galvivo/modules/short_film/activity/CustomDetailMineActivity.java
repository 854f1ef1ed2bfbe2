/*
 * Shows one custom short-film task as a preview that plays only that task, with back, edit, use
 * and an optional delete action. onCreate finds the views and reads the task from the launching
 * intent's "bundle". loadScenario then makes sure the text video, the mask video and the unzipped
 * config exist locally on a background thread, downloading any that are missing or fail the check.
 * From them it builds a scenario, registers it with the shared ShortFilmJSONManager and plays it
 * in the preview box. The launch type picks the delete layout or the editable layout. Back and
 * edit remove the registered scenario from the manager again.
 */
package cn.galvivo.modules.short_film.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import analytics2.StatUtil;
import app.config.AppConfig;
import app.richtext.BeautyFileDownloader;
import app.richtext.ShortFilmJsonUtils;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.CustomDeleteEvent;
import cn.galvivo.bean.eventbus.CustomUseEvent;
import cn.galvivo.modules.short_film.bean.ConfigJSONBean;
import cn.galvivo.modules.short_film.bean.CustomTaskInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.view.BaseFilmPreviewBox;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.GzipUtils;

import cn.galvivo.R;

import json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import pelsario.ShortFilmJsonLoader;

/**
 * <p>Title:CustomDetailMineActivity </p>
 * <p>Description:定制详情页，可“编辑” </p>
 */
public class CustomDetailMineActivity extends BaseActivity implements BaseFilmPreviewBox.ProgressBarCallback,
        BaseFilmPreviewBox.PrepareCallback, BaseFilmPreviewBox.SurfaceTextureCallback {

    /**
     * Launch type whose layout shows a red delete button in the top bar and hides the edit entry;
     * TYPE_NORMAL is the other handled value.
     */
    public static final int TYPE_DELETE = 0;
    public TopBar topBar;
    public FrameLayout useLayout;
    public TextView editView;
    public TextView rightButton;
    public TextView leftButton;
    public BaseFilmPreviewBox previewBox;
    public CustomProgressDialog progressDialog;
    public CustomTaskInfo taskInfo;
    public LocalScenariosJSONBean scenario;
    public String aeId;
    /**
     * Stays TYPE_NORMAL until initData reads the bundle. Bundle.getInt gives 0 for a missing key,
     * and 0 is TYPE_DELETE.
     */
    public int type = TYPE_NORMAL;
    public int position;
    /**
     * Analytics parameters filled in onCreate and sent with the edit event and the delete-mode use
     * event.
     */
    public Map<String, String> params = new HashMap<>();
    public static final int TYPE_NORMAL = 1;


    /**
     * Opens in TYPE_NORMAL mode. No aeId or position is stored, so initData reads null and 0 for
     * them.
     */
    public static void showActivity(Activity activity, CustomTaskInfo taskInfo) {
        Intent intent = new Intent(activity, CustomDetailMineActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customTaskInfo", taskInfo);
        bundle.putInt("type", TYPE_NORMAL);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * aeId and position are only passed on again in the CustomDeleteEvent posted when the delete
     * button is tapped.
     */
    public static void showActivity(Activity activity, CustomTaskInfo taskInfo, int type, String aeId, int position) {
        Intent intent = new Intent(activity, CustomDetailMineActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("customTaskInfo", taskInfo);
        bundle.putInt("type", type);
        bundle.putInt("position", position);
        bundle.putString("aeId", aeId);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_detail_mine);

        // The vip entry is added only when a user is signed in.
        params.put("udId", AppConfig.deviceId + "");
        params.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            params.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }

        // views are needed before initData starts loading into the preview box
        topBar = (TopBar) findViewById(R.id.top_bar);
        useLayout = (FrameLayout) findViewById(R.id.use_layout);
        editView = (TextView)findViewById(R.id.edit_text_view);
        previewBox = (BaseFilmPreviewBox) findViewById(R.id.film_preview_box);

        // initData sets type and starts loading, and initView takes the top bar buttons.
        // updateViewByType and setListener use both the type and the buttons, so they must come
        // after these two calls.
        initData();
        initView();
        updateViewByType();
        setListener();
    }

    /**
     * A type other than the two constants leaves the views as the layout inflated them.
     */
    public void updateViewByType() {
        switch (type) {
            case TYPE_DELETE:
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("删除");
                rightButton.setEnabled(true);
                rightButton.setTextColor(0xFFF55A45);
                editView.setVisibility(View.GONE);
                topBar.setTitle("模版详情");

                break;
            case TYPE_NORMAL:

                rightButton.setVisibility(View.INVISIBLE);
                rightButton.setEnabled(false);
                editView.setVisibility(View.VISIBLE);
                topBar.setTitle("我的定制");

                break;
        }
    }

    /**
     * Without a "bundle" extra nothing is loaded, taskInfo stays null and the preview stays empty.
     */
    public void initData() {

        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (null != bundle) {
                taskInfo = bundle.getParcelable("customTaskInfo");
                type = bundle.getInt("type");
                aeId = bundle.getString("aeId");
                position = bundle.getInt("position");
                // AsyncTask.execute runs onPreExecute at once on this thread, which is why
                // previewBox must already be found.
                loadScenario();
            }
        }

    }

    public void initView() {
        rightButton = topBar.getRightBtn();
        leftButton = topBar.getLeftBtn();

        previewBox.hideFullScreenButton();
    }

    /**
     * Loads the task's files off the main thread and hands the built scenario back on the main
     * thread. A null result means at least one file is still not valid after the download
     * attempts, and the preview is then left stopped.
     */
    public void loadScenario() {
        new AsyncTask<CustomTaskInfo, Integer, LocalScenariosJSONBean>() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Any running preview is torn down before the box is pointed at a new scenario.
                previewBox.stopPreview();
                previewBox.destroyPreview();
                showLoadingDialog();
            }

            @Override
            public LocalScenariosJSONBean doInBackground(CustomTaskInfo... params) {

                CustomTaskInfo taskInfo = params[0];

                // A video is downloaded only when the local copy fails the etag check and the task
                // has a URL for it. A failed download is caught by the final check below.
                String videoText = FilePathUtil.resolvePath(taskInfo.getText_video_path());
                if (!FileUtil.isValidFile(videoText, taskInfo.getText_video_etag())) {
                    if (!TextUtils.isEmpty(taskInfo.getText_video_url())) {
                        BeautyFileDownloader.download(taskInfo.getText_video_url(), videoText, true);
                    }
                }

                String videoMask = FilePathUtil.resolvePath(taskInfo.getMask_video_path());
                if (!FileUtil.isValidFile(videoMask, taskInfo.getMask_video_etag())) {
                    if (!TextUtils.isEmpty(taskInfo.getMask_video_url())) {
                        BeautyFileDownloader.download(taskInfo.getMask_video_url(), videoMask, true);
                    }
                }

                String temp = FilePathUtil.resolvePath(taskInfo.getConfig_path());
                // The config is downloaded gzipped to temp and read from the unzipped path, e.g.
                // "x/conf.json.gz" becomes "x/conf.json".
                String confPath = temp.replace(".gz", "");
                if (!FileUtil.isValidFile(confPath)) {
                    if (!TextUtils.isEmpty(taskInfo.getConfig_url())) {
                        // Download, gunzip, parse, then fetch the resources the config lists from
                        // the task's CDN. When the unzipped config already exists, this whole
                        // block is skipped and the resources are not fetched again.
                        BeautyFileDownloader.download(taskInfo.getConfig_url(), temp, true);
                        GzipUtils.gunzipPath(temp);
                        String configInfoStr = ShortFilmJsonUtils.readTextFile(confPath);
                        ConfigJSONBean configJSONBean = JsonUtil.fromJson(configInfoStr, ConfigJSONBean.class);
                        if (configJSONBean != null) {
                            BeautyFileDownloader.downloadResources(configJSONBean.resource, taskInfo.getCdn());
                        }
                    }
                }

                // A scenario is built only when all three files pass. Otherwise null is returned
                // and onPostExecute does nothing.
                if (FileUtil.isValidFile(videoText, taskInfo.getText_video_etag()) &&
                        FileUtil.isValidFile(videoMask, taskInfo.getMask_video_etag()) &&
                        FileUtil.isValidFile(confPath)) {

                    LocalScenariosJSONBean bean = new LocalScenariosJSONBean();

                    // The scenario is marked "ae" and points at the local video paths and the
                    // parsed config. Its template config keeps the task's cloud config path, etag
                    // and code.
                    bean.type = "ae";

                    LocalDataJSONBean localDataJSONBean = new LocalDataJSONBean();
                    localDataJSONBean.text_video = videoText;
                    localDataJSONBean.mask_video = videoMask;

                    bean.data = localDataJSONBean;
                    bean.json_conf = ShortFilmJsonLoader.getInstance().loadJson(confPath);
                    bean.vista_path = taskInfo.getLogo_url();

                    bean.templateConf = new CloudConfInfo();
                    bean.templateConf.path = taskInfo.getConfig_path();
                    bean.templateConf.etag = taskInfo.getConfig_etag();
                    bean.templateConf.cloud_code = taskInfo.getCloud_code();
                    return bean;
                }

                return null;
            }

            @Override
            public void onPostExecute(LocalScenariosJSONBean scenario1) {
                super.onPostExecute(scenario1);
                if (scenario1 != null) {
                    scenario = scenario1;
                    ShortFilmJSONManager.INS.addScenario(scenario1);
                    // The scenario's index in the shared manager is used as both start and end, so
                    // the box plays only this scenario.
                    int index = ShortFilmJSONManager.INS.getScenarioIndex(scenario1);
                    previewBox.setStartScenarioIndex(index);
                    previewBox.setEndScenarioIndex(index);
                    previewBox.play();
                    // The duration is read from the box after play starts on this scenario.
                    scenario1.duration = previewBox.getTotalDurationString();
                }
            }
        }.execute(taskInfo);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // Playback stops when the screen leaves the foreground. onStop also notifies the box.
        previewBox.stopPreview();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onProgressBarChanged(int percent, int progress) {
        // Progress updates and prepare-start both request the dialog. showLoadingDialog returns
        // early if it is already showing, so repeated calls don't stack dialogs.
        showLoadingDialog();
    }

    @Override
    public void onPrepareInitCallback() {
        showLoadingDialog();
    }

    @Override
    public void onPrepareReadyCallback() {
        dismissLoadingDialog();
    }

    @Override
    public void onSurfaceTextureAvailable() {

    }

    @Override
    public void onSurfaceTextureDestroy() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        previewBox.onStop();
        super.onStop();
    }

    public void setListener() {

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only delete mode logs an event on back. Both modes then drop the scenario from
                // the manager before closing.
                switch (type) {
                    case TYPE_DELETE:
                        StatUtil.onEvent(21015);
                        break;
                }
                removeCurrentScenario();

                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete itself is left to subscribers of CustomDeleteEvent, using aeId and
                // position. This screen only closes.
                StatUtil.onEvent(21016);
                // 删除
                EventBus.getDefault().post(new CustomDeleteEvent(aeId, position));
                finish();
            }
        });
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scenario is removed from the shared manager before the editor opens.
                removeCurrentScenario();
                StatUtil.onEvent(21010, params);
                CustomDetailEditActivity.showActivity(CustomDetailMineActivity.this);
            }
        });
        useLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case TYPE_DELETE:
                        StatUtil.onEvent(21017, params);
                        break;
                    case TYPE_NORMAL:
                        StatUtil.onEvent(21009);
                        break;
                }
                // Use keeps the scenario in the manager, posts a CustomUseEvent with an empty
                // string and opens the main editor.
                EventBus.getDefault().post(new CustomUseEvent(""));
                ShortFilmEditMainActivity.showActivity(CustomDetailMineActivity.this);
            }
        });

        previewBox.setOnProgressBarChangedCallback(this);
        previewBox.setOnPrepareCallback(this);
        previewBox.setOnSurfaceTextureListener(this);

        // Index 0 holds only until loading finishes. onPostExecute is posted to the main thread,
        // so it runs after onCreate and replaces both indices with the real one.
        previewBox.setPlayerStyle(BaseFilmPreviewBox.PlayerStyle.Single);
        previewBox.setStartScenarioIndex(0);
        previewBox.setEndScenarioIndex(0);
    }

    public void removeCurrentScenario() {
        // Removal happens only when the manager reports an index other than -1, for example when
        // the scenario was never added.
        int index = ShortFilmJSONManager.INS.getScenarioIndex(scenario);
        if (index != -1) {
            ShortFilmJSONManager.INS.removeScenario(index);
        }
    }

    /**
     * The dialog is created lazily as a cancelable loading dialog and reused while the field holds
     * it.
     */
    public void showLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = AppUtil.getCancelableProgressDialog(this, MyApplication.getAppContext().getString(R.string.loading));
        }
        AppUtil.safeShow(progressDialog);
    }

    public void dismissLoadingDialog() {
        AppUtil.safeDismiss(progressDialog);
        // The field is cleared so the next show builds a fresh dialog.
        progressDialog = null;
    }
}
