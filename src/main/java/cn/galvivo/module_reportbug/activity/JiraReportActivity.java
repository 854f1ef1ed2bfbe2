/*
 * Collects a bug report (a project, priority level, assignee, title, description and attached
 * photos or videos) and submits it to the report service. On create it resets the shared media
 * cache for this screen, builds the views, and fetches the option lists for the three pickers into
 * dataBean. Each picker popup writes the chosen id into projectId, levelId or assigneeId.
 * Submitting checks those ids and the title, uploads any attached media in one batch, then posts
 * the report with the uploaded file keys and closes on success. Media chosen elsewhere arrives
 * through an EventBus event and replaces the adapter's list.
 */
package cn.galvivo.module_reportbug.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.basics.BaseActivity;
import cn.galvivo.evvivo.ui.dialog.CustomProgressDialog;
import cn.galvivo.evvivo.ui.dialog.LoadingDialogs;
import cn.galvivo.module_publish.model.bean.MediaInfo;
import cn.galvivo.R;
import cn.galvivo.module_reportbug.adapter.JiraDataAdapter;
import cn.galvivo.module_reportbug.adapter.JiraReportMediaAdapter;
import cn.galvivo.module_reportbug.model.JiraDataBean;
import cn.galvivo.module_reportbug.model.ReportBugResponse;
import cn.galvivo.module_reportbug.model.ReportJirabody;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.utils.event.SelectPhotosCompleteEvent;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.publish.media.MediaCache;
import app.util2.AppContext;
import app.util2.DisplayUtils;
import cn.galvivo.util.AppUtil;
import utils.JiraIdHelper;
import app.util2.LogUtils2;
import app.util2.StringUtil;
import cn.galvivo.util.ToastUtils2;
import app.util2.ViewClickHelper;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;

import network.ApiClient;

import reportbug.ReportBugApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JiraReportActivity extends BaseActivity implements View.OnClickListener {
    private String logTag = "JiraReportActivity---";
    private TextView projectView;
    private TextView priorityView;
    private TextView userView;
    private TextView refreshView;
    private ImageView backImage;
    private EditText titleEdit;
    private EditText descEdit;
    private Button reportButton;
    private RecyclerView mediaList;
    private JiraReportMediaAdapter mediaAdapter;

    /**
     * Holds the three picker option lists. It stays null until loadJiraData succeeds, and
     * showPopup refuses to open while it is null; a refresh replaces it.
     */
    private JiraDataBean dataBean;
    private CustomProgressDialog progressDialog;

    private String imagePath;//传过来的图片路径


    /**
     * Zero means no project has been chosen, and validateAndSubmit relies on that default. The
     * picker sets it from its string id through Integer.parseInt.
     */
    private int projectId;//提 交用
    /**
     * levelId and assigneeId stay null until picked, and a null or empty value blocks submission.
     */
    private String levelId;//提 交用
    private String assigneeId;//提 交用

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jira_report);
        // The activity registers here and unregisters in onDestroy; onMessageEvent only receives
        // selection results while it is registered.
        EventBus.getDefault().register(this);
        // initData must run before initView, because initView reads imagePath and adds to the
        // cache that initData has just reset.
        initData();
        initView();
        loadJiraData();
    }

    /**
     * Fetches the picker options asynchronously. The result is stored only when the body is
     * present and its state is 200. Otherwise a toast shows the server message or the null-body
     * notice, and dataBean keeps its previous value.
     */
    private void loadJiraData() {
        ApiClient.INSTANCE.createService(ReportBugApi.class)
                .getPageData()
                .enqueue(new Callback<BaseResponse<JiraDataBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<JiraDataBean>> call, Response<BaseResponse<JiraDataBean>> response) {
                        if(response.body() == null) {
                            ToastUtils2.showShortToast("接口异常 body = null");
                            return;
                        }
                        if(response.body().state != 200) {
                            ToastUtils2.showShortToast(response.body().msg);
                            return;
                        }
                        dataBean = response.body().data;
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<JiraDataBean>> call, Throwable t) {
                        ToastUtils2.showShortToast("数据加载失败，请检查网络后刷新");
                    }
                });
    }

    private void initData() {
        // Clears any selection left from a previous report so the cache starts empty, then sets
        // maxDuration on that same instance.
        MediaCache.getJiraReportInstance().resetAll();
        MediaCache.getJiraReportInstance().maxDuration = 300;
        // This is null when the screen is started through the one-argument showActivity.
        imagePath = getIntent().getStringExtra("image_path");
    }

    private void initView() {
        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        refreshView = (TextView) findViewById(R.id.tv_refresh);
        refreshView.setOnClickListener(this);
        projectView = (TextView) findViewById(R.id.tv_project);
        projectView.setOnClickListener(this);
        priorityView = (TextView) findViewById(R.id.tv_priority);
        priorityView.setOnClickListener(this);
        userView = (TextView) findViewById(R.id.tv_user);
        userView.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.ed_title);
        descEdit = (EditText) findViewById(R.id.ed_desc);
        reportButton = (Button) findViewById(R.id.bt_report);
        reportButton.setOnClickListener(this);
        mediaList = (RecyclerView) findViewById(R.id.rv_medias);
        mediaList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mediaAdapter = new JiraReportMediaAdapter(this);
        // A passed-in image becomes the first attached item. It is also recorded as selected in
        // the cache, so later selection events are compared against it.
        if(StringUtil.isNotEmpty(imagePath)) {
            MediaInfo info = new MediaInfo();
            info.type = "photo";
            info.imagePath = imagePath;
            info.selectNum = 1;
            MediaCache.getJiraReportInstance().selected.add(info);
            mediaAdapter.addMedia(info);
        }
        // The trailing item of type "add" is a placeholder tile; uploadMedia skips it when
        // building the upload list.
        MediaInfo info = new MediaInfo();
        info.type = "add";
        mediaAdapter.addMedia(info);
        mediaList.setAdapter(mediaAdapter);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each click first goes to ViewClickHelper.disableClick and is then dispatched by
        // comparing the view by identity with the stored fields. The number passed to showPopup (1
        // project, 2 priority, 3 assignee) picks both the list and the field the choice updates.
        ViewClickHelper.disableClick(v);
        if(v == backImage) {
            finish();
        } else if(v == refreshView) {
            loadJiraData();
        } else if(v == projectView) {
            showPopup(v, 1);
        } else if(v == priorityView) {
            showPopup(v, 2);
        } else if(v == userView) {
            showPopup(v, 3);
        } else if(v == reportButton) {
            validateAndSubmit();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Checks project, title, priority and assignee in that order and stops at the first missing
     * one with a toast. A title made only of whitespace counts as missing. Description and media
     * are optional.
     */
    private void validateAndSubmit() {
        if(projectId == 0) {
            ToastUtils2.showShortToast("未选择项目");
            return;
        }
        if(titleEdit.getText() == null || StringUtil.isEmpty(titleEdit.getText().toString().trim())) {
            ToastUtils2.showShortToast("未填写标题");
            return;
        }
        if(StringUtil.isEmpty(levelId)) {
            ToastUtils2.showShortToast("未选择优先级");
            return;
        }
        if(StringUtil.isEmpty(assigneeId)) {
            ToastUtils2.showShortToast("未选择提交人");
            return;
        }
        uploadMedia();
    }

    /**
     * The remote key is built from the device id and a random UUID, e.g.
     * "photos/<deviceId>/<uuid>.jpg", so each file of a report gets a key of its own.
     */
    public static String getPhotoUploadPath() {
        return "photos/" + StatUtil.getDeviceId2() + "/" + AppUtil.getUUID() + ".jpg";
    }

    /**
     * Same scheme as getPhotoUploadPath, under a videos prefix with an .mp4 suffix.
     */
    public static String getVideoUploadPath() {
        return "videos/" + StatUtil.getDeviceId2() + "/" + AppUtil.getUUID() + ".mp4";
    }
    /**
     * Turns every adapter item except the add tile into an UploadFile with a fresh remote key and
     * the local path of its image or video. Any type other than "video" is treated as a photo. For
     * example, adapter items [photo, video, add] yield two files, one keyed under photos/ and one
     * under videos/.
     */
    private void uploadMedia() {
        // The dialog opens before the loop so that submitReport can reuse it instead of opening a
        // second one.
        progressDialog = LoadingDialogs.showProgressDialog(this, "正在上传资源");
        List<UploadFile> files = new ArrayList<>();
        for (int i = 0; i < mediaAdapter.getMediaItems().size(); ++i) {
            MediaInfo media = mediaAdapter.getMediaItems().get(i);
            LogUtils2.logWithTag(logTag, "uploadFiles index :" + i + "\n info: " + media);
            if (TextUtils.equals(media.type, "add")) {
                continue;
            }
            UploadFile file = new UploadFile();
            file.width = media.width;
            file.height = media.height;
            if (TextUtils.equals(media.type, "video")) {
                file.path = getVideoUploadPath();
                file.localPath = media.videoPath;
                file.media_type = "video";
            } else {
                file.path = getPhotoUploadPath();
                file.localPath = media.imagePath;
                file.media_type = "photo";
            }
            files.add(file);
        }
        // With no attachments the upload step is skipped, and the report is submitted directly
        // with the empty list.
        if(StringUtil.isEmpty(files)) {
            submitReport(files);
            return;
        }
        // All files go in one batch. Progress and success are posted to the main handler before
        // touching the dialog or starting submission.
        CloudAdapter.INSTANCE.batchUpload(files, "", "feedback", new CloudAdapter.BatchUploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(final int progress) {
                AppContext.INSTANCE.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress2(progress);
                    }
                });
            }

            @Override
            public void onGroupDone(final String groupId, final List<UploadFile> files, final boolean is_success) {
                if (is_success) {
                    // 单组上传成功
                    AppContext.INSTANCE.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            submitReport(files);
                        }
                    });
                }
            }

            @Override
            public void onFailure3(String group_id) {
                // On failure the dialog is dismissed and a toast shown; no report is sent, and the
                // form stays as it was.
                AppUtil.safeDismiss(progressDialog);
                ToastUtils2.showShortToast("资源上传失败");
            }

            @Override
            public void onError3(String group_id) {

            }
        });
    }

    /**
     * Reuses the upload dialog if it is still showing, or opens a new one. It then builds the
     * ReportJirabody from the selected ids, the text fields and one ReportJiraFile per uploaded
     * file. The summary is the title as typed, without trimming, even though validation trimmed
     * it. Editor text that is null becomes an empty string.
     */
    private void submitReport(List<UploadFile> files) {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("正在提交");
        } else {
            progressDialog = LoadingDialogs.showProgressDialog(this, "正在提交帖子");
        }

        ReportJirabody report = new ReportJirabody();
        report.project_id = projectId;
        report.assignee_id = assigneeId;
        report.level_id = levelId;
        report.desc = descEdit.getText() == null ? "" : descEdit.getText().toString();
        report.summary = titleEdit.getText() == null ? "" : titleEdit.getText().toString();
        List<ReportJirabody.ReportJiraFile> reportJiraFiles = new ArrayList<>();
        if(StringUtil.isNotEmpty(files)) {
            for (int i = 0; i < files.size(); i++) {
                UploadFile file = files.get(i);
                ReportJirabody.ReportJiraFile jiraFile = new ReportJirabody.ReportJiraFile();
                jiraFile.path = file.path;
                jiraFile.file_size = file.length;
                jiraFile.etag = file.etag;
                jiraFile.type = file.media_type;
                jiraFile.width = file.width;
                jiraFile.height = file.height;
                reportJiraFiles.add(jiraFile);
            }

        }
        report.files = reportJiraFiles;
        // On a 200 state the server notice is toasted, the returned id is saved through
        // JiraIdHelper and the screen closes. Any other outcome dismisses the dialog and keeps the
        // form, so the user can submit again.
        ApiClient.INSTANCE.createService(ReportBugApi.class)
                .createReport(report)
                .enqueue(new Callback<BaseResponse<ReportBugResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<ReportBugResponse>> call, Response<BaseResponse<ReportBugResponse>> response) {
                        AppUtil.safeDismiss(progressDialog);
                        if(response.body() == null) {
                            ToastUtils2.showShortToast("接口异常 body = null");
                            return;
                        }
                        if(response.body().state != 200) {
                            ToastUtils2.showShortToast(response.body().msg);
                            return;
                        }
                        ReportBugResponse reportResponse = response.body().data;
                        ToastUtils2.showShortToast(reportResponse.notice);
                        JiraIdHelper.saveJiraId(reportResponse.jira_id);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<ReportBugResponse>> call, Throwable t) {
                        AppUtil.safeDismiss(progressDialog);
                        ToastUtils2.showShortToast("提交失败，请检查网络");
                    }
                });
    }

    /**
     * Picks the option list by type and opens it as a 200dp-wide dropdown 8dp below the anchor.
     * Choosing an item writes its label to the anchor's text view and its id to the matching
     * field, then dismisses the popup. Nothing opens while the options are not loaded or the
     * chosen list is empty.
     */
    private void showPopup(View anchor, final int type) {
        if(dataBean == null) {
            ToastUtils2.showShortToast("data 是 null");
            return;
        }
        List<JiraDataBean.ItemData> list = new ArrayList<>();
        if(type == 1) {
            list = dataBean.project_list;
        } else if(type == 2) {
            list = dataBean.level_list;
        } else if(type == 3) {
            list = dataBean.assignee_list;
        }
        if(StringUtil.isEmpty(list)) {
            ToastUtils2.showShortToast("列表没有数据 " + type);
            return;
        }
        final PopupWindow popup = new PopupWindow(this);
        View popupView = getLayoutInflater().inflate(R.layout.layout_list_report_bug, null);
        RecyclerView list_rv = (RecyclerView) popupView.findViewById(R.id.rv_list);
        list_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        JiraDataAdapter adapter = new JiraDataAdapter(this, type);
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(int type, String id, String name) {
                if (type == 1) {
                    projectView.setText(name);
                    projectId = Integer.parseInt(id);
                } else if (type == 2) {
                    priorityView.setText(name);
                    levelId = id;
                } else if (type == 3) {
                    userView.setText(name);
                    assigneeId = id;
                }
                popup.dismiss();
            }
        });
        list_rv.setAdapter(adapter);
        popup.setContentView(popupView);
        popup.setWidth(DisplayUtils.dpToPx(200));
        popup.setFocusable(true);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(anchor, 0, DisplayUtils.dpToPx(8));
        // Items are handed to the adapter after the popup is shown. The adapter is already
        // attached to the list, so the rows appear in place.
        adapter.setItems(list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this screen's cache instance so a later report starts empty. Unregistering stops
        // events from reaching the destroyed activity.
        MediaCache.removeInstance(MediaCache.jiraReportKey);
        EventBus.getDefault().unregister(this);
    }
    /**
     * Runs on the main thread. It ignores events for other cache keys and events whose cropped
     * list equals the current selection. Otherwise the cropped list becomes the new selection and
     * is then emptied, and the adapter is rebuilt from it. An add tile is appended while fewer
     * than nine items are selected: eight items give nine tiles ending with add, and nine items
     * give nine tiles without it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotosCompleteEvent event) {
        if (!TextUtils.equals(event.key, MediaCache.jiraReportKey)) {
            return;
        }
        LogUtils2.logWithTag(logTag, "onMessageEvent SelectPhotosCompleteEvent " + MediaCache.getJiraReportInstance().selected + "\n " + MediaCache.getJiraReportInstance().cropped);
        if (MediaCache.getJiraReportInstance().mediaListEquals(MediaCache.getJiraReportInstance().selected, MediaCache.getJiraReportInstance().cropped)
                ) {
            return;
        }
        // 用新选择的媒体替换已选列表
        MediaCache.getJiraReportInstance().selected.clear();
        MediaCache.getJiraReportInstance().selected.addAll(MediaCache.getJiraReportInstance().cropped);
        MediaCache.getJiraReportInstance().cropped.clear();
        List<MediaInfo> list = new ArrayList<>(MediaCache.getJiraReportInstance().selected);
        if(list.size() < 9) {
            MediaInfo add = new MediaInfo();
            add.type = "add";
            list.add(add);
        }
        mediaAdapter.setMediaList(list);
        // Scrolls to the last tile, which is the add tile whenever one was appended.
        mediaList.scrollToPosition(list.size() - 1);
    }

    public static void showActivity(Context context) {
        showActivity(context, null);
    }
    /**
     * imagePath may be null, in which case the screen opens with only the add tile.
     */
    public static void showActivity(Context context, String imagePath) {
        Intent intent = new Intent(context, JiraReportActivity.class);
        intent.putExtra("image_path", imagePath);
        context.startActivity(intent);
    }
}
