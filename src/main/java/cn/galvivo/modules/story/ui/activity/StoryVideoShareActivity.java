/*
 * Turns the current story into a video and then shares it. On creation it asks the server how to
 * render. If the server picks the cloud, missing audio and source files are uploaded, a render job
 * is submitted and its state is polled every five seconds. Any failure on that path falls back to
 * local export through VideoExporter, whose callbacks this class receives. Once rendered is set,
 * tapping a share channel checks the description, cover and login, may collect targets through
 * EventBus events, saves the slide, uploads the files and hands a server share object to
 * ShareProxy. The cancelled flag, set on exit or destroy, is checked at each asynchronous step so
 * late callbacks stop the chain.
 */
package cn.galvivo.modules.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.media3.ResourcePaths;
import app.media3.ShareProxy;
import app.model.ItemInfo;
import app.story.StoryRequestBuilder;
import app.util2.ImageLoader;
import analytics2.StatUtil;
import api.ApiClient;
import navigation.PushJumpHandler;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.media7.VideoExporter;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.VideoCheckResponse;
import cn.galvivo.bean.eventbus.SelectPhotoEvent;
import cn.galvivo.module_share.SelectGroupOrUserPostEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.album_new.model.bean.SourceUploadRequest;
import cn.galvivo.modules.album_new.ui.activity.PhotoSelectActivity;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.story.model.bean.StoryDataPool;
import cn.galvivo.modules.story.model.bean.StoryItem;
import cn.galvivo.modules.story.model.bean.StoryMusic;
import cn.galvivo.modules.story.model.bean.StorySaveConfig;
import cn.galvivo.modules.story.model.bean.StorySourceUploadRequest;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.net.ServerApi;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.bean.VideoCloudAskResponse;
import cn.galvivo.ormlite.bean.VideoCouldAskRequest;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.FriendActivity;
import cn.galvivo.ui.activity.PostAndGroupActivity;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.RoundProgressBar;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.AudioConverter;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RenderConfigUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, description TextWatcher and VideoExporter callback; view
 * changes from callbacks go through the UI handler rather than touching views directly.
 */
public class StoryVideoShareActivity extends BaseActivity implements View.OnClickListener, TextWatcher, VideoExporter.ExportCallback {

    /**
     * Progress widgets shown while rendering; they are hidden together once a render finishes,
     * whether locally in success or in the cloud when a poll reports state 3.
     */
    private View progressLayout;
    private RoundProgressBar progressBar;
    private TextView progressText, statusText;
    private ImageView coverImage;
    private TextView setCoverButton, countText, vipEntry;
    private View coverPlaceholder;
    private EditText descriptionEdit;

    /**
     * Grid of share channels, four per row, driven by the ShareAdater callback.
     */
    private BaseRecyclerView<ItemInfo, ShareAdater.ShareViewHolder> shareList;

    /**
     * Video record that is built, saved and finally shared; generateLocally replaces it with a
     * fresh instance, so values set on an earlier instance during a cloud attempt do not carry
     * over into a local fallback.
     */
    private Video video;
    /**
     * Cloud render request describing the story's audio and segments; the cloud upload fills in
     * their remote paths, and the same request later builds the story config when sharing.
     * prepareAndUploadFiles rebuilds it for a locally rendered video.
     */
    private VideoCouldAskRequest cloudRequest;
    private ShareProxy shareHelper;

    /**
     * Polling timer for the cloud job; null means no polling is active, and the timer task tests
     * for null so it stops after cancelVideoCheckTimer.
     */
    private Timer checkTimer;
    /**
     * Local path of the cover image; it starts as the first photo item of the story and is
     * replaced by a cropped image from SelectPhotoEvent. Sharing is refused while it is empty.
     */
    public String logoPath;
    private CustomProgressDialog progressDialog;
    /**
     * rendered means a result exists (local success or cloud state 3); shared means thirdShare has
     * started; cancelled means rendering was abandoned or the activity destroyed; uploadSucceeded
     * holds the last cloud asset upload outcome; filesUploaded means the share upload finished, so
     * a repeated share goes straight to thirdShare.
     */
    private boolean rendered, shared, cancelled, uploadSucceeded, filesUploaded;
    /**
     * CDN base taken only from a cloud poll result in state 3, joined with audio paths to form
     * audio URLs in prepareAndUploadFiles.
     */
    private String cdnUrl;
    private VideoExporter videoExporter;

    /**
     * Encoder settings from the server's ask response, copied into ExportParams by
     * generateLocally; if the ask call fails they are never assigned and keep their defaults of 0
     * and false.
     */
    public int width_pixel, height_pixel, profile_type, bit_rate;
    /**
     * Value shown by the round bar and its text; network, upload and exporter callbacks all write
     * it, and only updateProgressView displays it.
     */
    private int progress, pendingProgress;
    public boolean hardware;
    public RenderConfigUtils.RenderConfig videoCreateParam;
    /**
     * Target user, post and group ids for in-app sharing; filled from SelectGroupOrUserPostEvent
     * and cleared after every thirdShare, so each share asks for targets again.
     */
    private RequestShareBody shareBody;
    /**
     * Channel tapped last; its priority selects the target picker and is sent to the server and to
     * analytics.
     */
    private ItemInfo selectedChannel;
    /**
     * Storage position reported by the server; updated from ask, upload and poll results and
     * written onto the video record.
     */
    public String position;
    public String tmpMP4Path, outputMP4Path;


    /**
     * With isNewTask the intent goes through PushJumpHandler.launchIntent; otherwise it is started
     * directly from the given context.
     */
    public static void showActivity(Context context, boolean isNewTask) {
        Intent intent = new Intent(context, StoryVideoShareActivity.class);
        if (isNewTask) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request starts so cover and target selection events can arrive;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_video_create3);
        // Keeps video non-null for cancelRender and the share path until one of the render paths
        // fills or replaces it.
        video = new Video();

        initView();

        // The exporter must exist before requestVideoParams runs, because its failure callback can
        // call generateLocally.
        videoExporter = new VideoExporter();
        videoExporter.setCallback(this);

        // Starts the render decision; loadCover runs straight after without waiting for the
        // response.
        requestVideoParams();
        loadCover();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Three cases: while still rendering it asks before cancelling and leaving, once rendered but
     * not shared it asks before leaving, and after a share has started it leaves at once. Every
     * exit opens StoryEditActivity rather than only finishing.
     */
    private void confirmExit() {
        if (!rendered) {
            CommonDialog dialog = new CommonDialog(mActivity);
            dialog.setMessage("作品正在生成，将跳回活动界面？");
            dialog.setCancelText("取消");
            dialog.setConfirmText("确定");
            dialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    // Cancelling first sets cancelled, so pending cloud and export callbacks stop
                    // before the activity finishes.
                    cancelRender();
                    openStoryEdit();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        } else if (!shared) {
            CommonDialog dialog = new CommonDialog(mActivity);
            dialog.setMessage("作品未分享，返回将不会保存作品，确定返回吗？");
            dialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    openStoryEdit();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        } else {
            openStoryEdit();
        }
    }

    /**
     * Stops the local exporter, sets cancelled, stops polling and, when a cloud job has a temp id,
     * asks the server to kill it; the outcome of the kill call is ignored.
     */
    private void cancelRender() {
        if (videoExporter != null) {
            videoExporter.cancelRecorder();
        }
        cancelled = true;
        cancelVideoCheckTimer();
        // tempId is set only when startCloudRender gets a response, and generateLocally resets it
        // to empty, so the kill request is sent only while a cloud job may still be running.
        if (ValidationUtils.isStringNotEmpty(video.tempId)) {
            ApiClient.getInstance().getApiService().killNewPhotoVideo(video.tempId)
                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable throwable) {

                    }

                    @Override
                    public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> apiResponse) {

                    }
                });
        }
    }

    /**
     * Asks the server whether to render in the cloud. A transport failure, a missing body, a state
     * other than 200 or missing data all fall back to generateLocally. Otherwise the encoder
     * settings are stored before a path is chosen, so a later local fallback still uses them.
     */
    private void requestVideoParams() {

        cloudRequest = StoryRequestBuilder.buildCouldAskRequest();

        ApiClient.getInstance().getApiService().askCloudStoryVideo(cloudRequest).enqueue(new Callback<BaseResponse<VideoCloudAskResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<VideoCloudAskResponse>> call, Throwable throwable) {
                generateLocally();
            }

            @Override
            public void onResponse(Call<BaseResponse<VideoCloudAskResponse>> call, Response<BaseResponse<VideoCloudAskResponse>> apiResponse) {
                if (apiResponse.body() == null || apiResponse.body().state != 200 || apiResponse.body().data == null) {
                    generateLocally();
                    return;
                }
                VideoCloudAskResponse body = apiResponse.body().data;
                videoCreateParam = body.video_param;
                bit_rate = body.bit_rate;
                width_pixel = body.width_pixel;
                height_pixel = body.height_pixel;
                profile_type = body.profile_type;
                hardware = body.hardware;
                position = body.position;

                // cloud true starts the asset upload unless the user has already cancelled; cloud
                // false renders on the device.
                if (body.cloud) {
                    if (cancelled) {
                        return;
                    }
                    uploadCloudAssets(body);
                } else {
                    generateLocally();
                }
            }
        });
    }


    /**
     * Renders on the device. Every cloud failure falls back here, and it returns at once if
     * cancelled. The video record is rebuilt with a new slide code, which also names the output
     * file, and the mp4 URL, cloud version and tempId are cleared so a partial cloud attempt does
     * not reach the saved slide.
     */
    private void generateLocally() {
        if (cancelled) {
            return;
        }
        // The status text change is posted to the UI handler, as are the other view updates in
        // this class.
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                statusText.setText("生成中");
            }
        });
        progress = 0;
        updateProgressView();
        // Any open progress dialog is closed; from here on the exporter reports through
        // publishProgress instead.
        AppUtil.safeDismiss(progressDialog);

        video = new Video();
        video.setPublished(true);
        video.setUploaded(false);
        video.setRace("story");
        // Fixed 720x1280 size; on this path no server-reported dimensions replace it.
        video.setMp4Width(720);
        video.setMp4Height(1280);
        video.setPublished(true);
        video.setRenderer(AppConfig.versionCode);
        // position is still null here if the ask call failed.
        video.setStorage(position);
        video.setSlideCode(AppUtil.getUUID());
        video.setDuration(StoryDataPool.INSTANCE.duration);
        // The output path is built from the new Video's slide code (the one created in onCreate has
        // none, which named every story's file "null.mp4").
        outputMP4Path = FilePathUtil.resolvePath(ResourcePaths.videoMp4Path(video.getSlideCode()));
        // Example: a path ending in abc.mp4 gives abc_0.mp4 as the intermediate file the exporter
        // writes before the final output.
        tmpMP4Path = outputMP4Path.replace(".mp4", "_0.mp4");

        video.setMp4Url(null);
        video.cloudVersion = null;
        video.tempId = "";

        // Bundles the server-provided encoder settings; after a failed ask the numbers are 0,
        // hardwareEncode is false and videoParam is null.
        ExportParams params = new ExportParams();
        params.videoParam = videoCreateParam;
        params.bitRate = bit_rate;
        params.hardwareEncode = hardware;
        params.heightPixel = height_pixel;
        params.widthPixel = width_pixel;
        params.profileType = profile_type;

        // Results arrive later through publishProgress, success and fail.
        videoExporter.start(tmpMP4Path, outputMP4Path, params);
    }

    @Override
    public void publishProgress(int progress) {
        this.progress = progress;
        updateProgressView();
    }

    @Override
    public void success() {
        rendered = true;
        video.setMp4Path(outputMP4Path.substring(AppConfig.externalDir.length()));
        video.setMp4Etag(HashUtil.getEtag(outputMP4Path));
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                coverPlaceholder.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                setCoverButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void fail(String message) {

    }


    /**
     * Opens StoryEditActivity with the finish extra set to true, then closes this screen.
     */
    private void openStoryEdit() {
        Intent intent = new Intent(this, StoryEditActivity.class);
        intent.putExtra("finish", true);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the eight fixed share channels in a four-column grid, with an 11dp top and bottom
     * inset on each item. shareBody is created here, so it exists before any share or selection
     * event arrives.
     */
    private void initShareList() {
        shareBody = new RequestShareBody();

        List<ItemInfo> items = new ArrayList<>();
        items.add(new ItemInfo("微信", R.drawable.icon_wechat3, 2));
        items.add(new ItemInfo("朋友圈", R.drawable.icon_moments, 1));
        items.add(new ItemInfo("QQ", R.drawable.icon_qq, 6));
        items.add(new ItemInfo("空间", R.drawable.icon_qzone, 7));
        items.add(new ItemInfo("微博", R.drawable.icon_weibo, 4));
        items.add(new ItemInfo("彩友圈", R.drawable.icon_colorv_card, 15));
        items.add(new ItemInfo("彩友", R.drawable.icon_colorv_friend, 16));
        items.add(new ItemInfo("群组", R.drawable.icon_colorv_group, 18));

        shareList = (BaseRecyclerView<ItemInfo, ShareAdater.ShareViewHolder>) findViewById(R.id.share_list);
        shareList.setLayoutManager(new GridLayoutManager(this, 4));
        shareList.setUnifyListener(new ShareAdater());
        shareList.getItemAdapter().setData(items);
        shareList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = outRect.bottom = AppUtil.dp2px(11);
            }
        });
    }

    /**
     * Adapter callback for the channel grid: it binds icon and label, and on click runs the share
     * checks in order: description, cover, render state, login, then target selection.
     */
    public class ShareAdater implements BaseRecyclerView.AdapterCallback<ItemInfo, ShareAdater.ShareViewHolder> {

        @Override
        public int getLayoutId() {
            return R.layout.share_list_item2;
        }

        @Override
        public void bindViewHolder(ShareViewHolder holder, int position, ItemInfo itemInfo, int dataPosition) {
            // itemInfo.code holds the drawable id given when the list was built; every icon is
            // shown selected.
            holder.getIcon(holder).setImageResource(itemInfo.code);
            holder.getLabel(holder).setText(itemInfo.name);
            holder.getIcon(holder).setSelected(true);
        }

        @Override
        public void onItemClick(View view, ItemInfo itemInfo) {
            String desc = descriptionEdit.getText().toString();
            StoryDataPool pool = StoryDataPool.INSTANCE;
            if (ValidationUtils.isStringEmpty(pool.topic + desc)) {
                ToastUtils2.showShortToast(mActivity, "您还没有添加作品描述呢！");
                return;
            }
            if (ValidationUtils.isStringEmpty(logoPath)) {
                ToastUtils2.showShortToast(mActivity, "您还没有添加作品封面呢！");
                return;
            }
            if (!rendered) {
                ToastUtils2.showShortToast(mActivity, "作品还没生成完呢！");
                return;
            }

            // Stored before the login check so openShareTarget can read it once the user is logged
            // in.
            selectedChannel = itemInfo;
            video.setName(pool.topic + desc);
            ensureLoggedIn();
        }

        private void ensureLoggedIn() {
            if (!ServerHandler.isLoggedIn()) {
                RegisterAndLoginActivity.showActivity(mActivity, true, false);
            } else {
                openShareTarget();
            }
        }

        @Override
        public ShareViewHolder createViewHolder(View v) {
            return new ShareViewHolder(v);
        }

        /**
         * Priority 16 needs selected users, and priority 18 needs posts or groups. While those ids
         * are empty the matching picker opens, and its SelectGroupOrUserPostEvent comes back into
         * shareVideo through onSelectEvent. Any other channel, or one whose targets are already
         * set, shares directly.
         */
        private void openShareTarget() {
            // 选择分享对象
            if (selectedChannel.priority == 16 && ValidationUtils.isCollectionEmpty(shareBody.user_ids)) {
                Intent intent = new Intent(mActivity, FriendActivity.class);
                intent.putExtra("byUserId", ServerHandler.getCurrentUserId());
                intent.putExtra("topTitle", getString(R.string.select_friend));
                startActivity(intent);
            } else if (selectedChannel.priority == 18
                && ValidationUtils.isCollectionEmpty(shareBody.post_ids)
                && ValidationUtils.isCollectionEmpty(shareBody.group_ids)) {
                PostAndGroupActivity.showActivity(mActivity, true, ServerHandler.getCurrentUserId(), shareBody.kind);
            } else {
                shareVideo();
            }
        }

        /**
         * Holds the icon and label views, looked up once per item view.
         */
        public class ShareViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;

            public ShareViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.channel_icon);
                label = (TextView) itemView.findViewById(R.id.channel_label);
            }

            private ImageView getIcon(ShareViewHolder h) {
                return h.icon;
            }

            private TextView getLabel(ShareViewHolder h) {
                return h.label;
            }
        }
    }

    /**
     * When filesUploaded is set, saving and uploading are skipped and thirdShare runs at once.
     * Otherwise a background task copies the cover next to the video, saves the slide and uploads;
     * the task's result only decides whether the dialog is closed here.
     */
    private void shareVideo() {
        if (filesUploaded) {
            thirdShare();
        } else {
            new AsyncTask<String, Void, Integer>() {
                private String errorMessage;

                @Override
                protected Integer doInBackground(String... params) {
                    try {
                        // The cover goes under the same slide code as the video with a jpg
                        // extension inside externalDir; only the relative part is kept on the
                        // record.
                        String relativePath = ResourcePaths.videoPathWithExt(video.getSlideCode(), "jpg");
                        String targetPath = AppConfig.externalDir + relativePath;
                        FileUtil.INS.copyFile(logoPath, targetPath);
                        video.setLogoPath(relativePath);
                        video.setLogoEtag(HashUtil.getEtag(targetPath));
                        video.setRace("story");
                        // The story config save and the file upload in prepareAndUploadFiles run
                        // only after this server save reports success.
                        boolean success = ServerApi.saveSlide(video);
                        if (success) {
                            prepareAndUploadFiles();
                            // The upload has ended here; after a success the dialog stays for
                            // thirdShare, which dismisses it.
                            return filesUploaded ? 1 : -1;
                        }
                    } catch (ServerInterfaceException e) {
                        LogUtil.e(e);
                        errorMessage = e.getMessage();
                    }
                    // Reached when the save returns false or throws; only the exception case sets
                    // a message to show.
                    return -1;
                }

                @Override
                protected void onPostExecute(Integer ret) {
                    if (ret != 1) {
                        AppUtil.safeDismiss(progressDialog);
                    }
                    if (ValidationUtils.isStringNotEmpty(errorMessage)) {
                        ToastUtils2.showShortToast(mActivity, errorMessage);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Looks up views, wires listeners and builds the share grid. A logged-in user whose getVip()
     * is above 0 sees different entry text, and the keyboard opens on the description field.
     */
    private void initView() {
        View backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(this);

        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressLayout = findViewById(R.id.progress_layout);
        progressText = (TextView) findViewById(R.id.progress_text);
        coverImage = (ImageView) findViewById(R.id.story_image);
        statusText = (TextView) findViewById(R.id.render_status);
        setCoverButton = (TextView) findViewById(R.id.set_cover);
        setCoverButton.setOnClickListener(this);
        coverPlaceholder = findViewById(R.id.cover_placeholder);
        descriptionEdit = (EditText) findViewById(R.id.video_description);
        descriptionEdit.addTextChangedListener(this);
        countText = (TextView) findViewById(R.id.text_count);
        vipEntry = (TextView) findViewById(R.id.vip_entry);
        vipEntry.setOnClickListener(this);
        User user = ServerHandler.getCurrentUser();
        if (user != null && user.getVip() > 0) {
            vipEntry.setText(getString(R.string.vip_quick_entry_continue));
        }

        initShareList();
        // shareHelper is used later by thirdShare for the mini picture path and for the final
        // share.
        shareHelper = new ShareProxy(this);
        AppUtil.showKeyBoard(descriptionEdit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();
        countText.setText(length + "/30");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                StoryVideoShareActivity.this.onBackPressed();
                break;
            case R.id.set_cover:
                StatUtil.onEvent(165);
                PhotoSelectActivity.showActivity(this, false);
                break;
            case R.id.vip_entry:
                NewVipCenterActivity.showActivity(this, "new_video_share");
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread. A non-empty crop path replaces the cover and reloads the
     * preview. The button label then shows whether any cover exists, including the default from
     * loadCover.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoEvent event) {
        if (ValidationUtils.isStringNotEmpty(event.imageCropPath)) {
            logoPath = event.imageCropPath;
            ImageLoader.loadImage(mActivity, logoPath, 0, coverImage);
        }
        if (ValidationUtils.isStringNotEmpty(logoPath)) {
            setCoverButton.setText("修改封面");
        } else {
            setCoverButton.setText("设置封面");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectEvent(SelectGroupOrUserPostEvent event) {
        if (ValidationUtils.isCollectionNotEmpty(event.groupIds)) {
            shareBody.group_ids = event.groupIds;
            shareVideo();
        } else if (ValidationUtils.isCollectionNotEmpty(event.postIds)) {
            shareBody.post_ids = event.postIds;
            shareVideo();
        } else if (ValidationUtils.isCollectionNotEmpty(event.userIds)) {
            shareBody.user_ids = event.userIds;
            shareVideo();
        }
    }

    /**
     * The default cover is the local path of the first story item typed phototype; if there is
     * none, logoPath stays null and sharing asks for a cover.
     */
    private void loadCover() {
        StoryDataPool pool = StoryDataPool.INSTANCE;
        for (StoryItem item : pool.storyItems) {
            if ("phototype".equals(item.type)) {
                logoPath = item.storyPhoto.localPath;
                ImageLoader.loadImage(mActivity, logoPath, 0, coverImage);
                break;
            }
        }
    }

    /**
     * Runs on the share background task and builds the upload list. For a video that is not yet
     * uploaded, the list gets the MP4 and, when the first audio is an existing local file, that
     * audio. For a cloud video only the audio URL is refreshed. The cover is always added. The
     * story config is then saved with a blocking call, and the files go to the cloud uploader.
     */
    private void prepareAndUploadFiles() {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // This dismisses the previous dialog and then replaces the field with a new dialog, so
                // the old one is no longer referenced here.
                AppUtil.safeDismiss(progressDialog);
                if (!video.getUploaded()) {
                    progressDialog = AppUtil.showProgressDialog(mActivity, "正在上传视频和封面");
                } else {
                    progressDialog = AppUtil.showProgressDialog(mActivity, "正在上传封面");
                }
            }
        });

        List<UploadFile> files = new ArrayList<>();
        // getUploaded is false after local export and true after a cloud render; it chooses both
        // the dialog text and the file list.
        if (!video.getUploaded()) {
            UploadFile video2 = new UploadFile(MyApplication.getToString(R.string.file_type_video),
                video.getMp4Path(), UploadFile.FILE_TYPE.sp);
            files.add(video2);
            // Rebuilt here because the local path never filled cloudRequest's remote audio fields;
            // the fresh request's first audio then receives its upload path and URL.
            cloudRequest = StoryRequestBuilder.buildCouldAskRequest();
            if (ValidationUtils.isCollectionNotEmpty(cloudRequest.user_data.audios)) {
                VideoCouldAskRequest.Audio audio = cloudRequest.user_data.audios.get(0);
                // Audio typed "could" is skipped; any other type is uploaded only if its local
                // file exists.
                if (!"could".equals(audio.type)) {
                    if (new File(audio.localPath).exists()) {
                        UploadFile bgm = new UploadFile(MyApplication.getToString(R.string.file_type_bgm),
                            ResourcePaths.renderM4aPath(HashUtil.getEtag(audio.localPath)), UploadFile.FILE_TYPE.song);
                        bgm.setLocalPath(audio.localPath);
                        files.add(bgm);
                        audio.path = bgm.path;
                        audio.url = AppConfig.joinUrl(cdnUrl, audio.path);
                    }
                }
            }
        } else {
            // Cloud-rendered case: the first audio, if any, has its path set during the cloud
            // upload.
            if (ValidationUtils.isCollectionNotEmpty(cloudRequest.user_data.audios)) {
                VideoCouldAskRequest.Audio audio = cloudRequest.user_data.audios.get(0);
                audio.url = AppConfig.joinUrl(cdnUrl, audio.path);
            }
        }
        UploadFile thumbnail = new UploadFile(MyApplication.getToString(R.string.file_type_cover),
            video.getLogoPath(), UploadFile.FILE_TYPE.fmtp);
        files.add(thumbnail);

        StorySaveConfig config = new StorySaveConfig();
        StoryDataPool pool = StoryDataPool.INSTANCE;
        config.story_name = pool.topic;
        config.story_id = String.valueOf(pool.story_id);
        config.conf = StoryRequestBuilder.buildStoryConfig(cloudRequest);

        // A blocking call, since this runs off the main thread; an IO error is only logged and the
        // upload still goes ahead.
        Call<BaseResponse<EmptyResponse>> ret = ApiClient.getInstance().getApiService().saveStoryConf(video.getIdInServer(), config);
        try {
            ret.execute();
        } catch (IOException e) {
            LogUtil.e(e);
        }

        uploadFilesToCloud(files);
    }

    /**
     * Cloud path, step one. Audio entries (audio_check) and source entries (source_check) from the
     * ask response are checked in turn. An entry with a server path is reused; otherwise the local
     * file is queued and its expected remote path is written into cloudRequest. If both maps are
     * empty, or nothing ends up queued, the render starts at once. The work runs on a new thread
     * because it converts audio and hashes files.
     */
    private void uploadCloudAssets(VideoCloudAskResponse body) {
        statusText.setText("上传中");
        progress = 0;
        updateProgressView();
        if ((body.audio_check == null || body.audio_check.size() == 0)
            && (body.source_check == null || body.source_check.size() == 0)) {
            startCloudRender();
            return;
        }
        final List<UploadFile> files = new ArrayList<>();
        Thread uploadSourceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (body.audio_check != null && body.audio_check.size() > 0) {
                    // Every audio entry writes into the first audio of cloudRequest, so all of
                    // them describe that one track.
                    for (String key : body.audio_check.keySet()) {
                        VideoCloudAskResponse.TransInfo info = body.audio_check.get(key);
                        if (info != null) {
                            String localPath;
                            StoryMusic music = StoryDataPool.INSTANCE.storyMusic;
                            // A new m4a path, named by the current time in milliseconds inside the
                            // story video directory, receives the converted music when the server
                            // asks for conversion.
                            localPath = AppConfig.storyVideoDir + System.currentTimeMillis() + ".m4a";
                            if (info.is_convert) {
                                // If conversion fails nothing is queued and the audio entry keeps
                                // its previous path.
                                if (AudioConverter.convert(music.localPath, localPath)) {
                                    UploadFile photo = new UploadFile(MyApplication.getToString(R.string.file_type_bgm),
                                        ResourcePaths.renderM4aPath(HashUtil.getEtag(localPath)), UploadFile.FILE_TYPE.song);
                                    photo.setLocalPath(localPath);
                                    files.add(photo);
                                    VideoCouldAskRequest.Audio audio = cloudRequest.user_data.audios.get(0);
                                    audio.path = ResourcePaths.renderM4aPath(HashUtil.getEtag(localPath));
                                    audio.localPath = localPath;
                                }
                            } else {
                                // Without conversion, a server path means the audio is already
                                // stored; otherwise the existing local file is uploaded under a
                                // path built from its etag.
                                if (ValidationUtils.isStringNotEmpty(info.path)) {
                                    VideoCouldAskRequest.Audio audio = cloudRequest.user_data.audios.get(0);
                                    audio.path = info.path;
                                } else {
                                    VideoCouldAskRequest.Audio audio = cloudRequest.user_data.audios.get(0);
                                    audio.path = ResourcePaths.renderM4aPath(HashUtil.getEtag(audio.localPath));
                                    UploadFile photo = new UploadFile(MyApplication.getToString(R.string.file_type_bgm),
                                        audio.path, UploadFile.FILE_TYPE.song);
                                    photo.setLocalPath(audio.localPath);
                                    files.add(photo);
                                }
                            }
                        }
                    }
                }

                if (body.source_check != null && body.source_check.size() > 0) {
                    for (final String key : body.source_check.keySet()) {
                        VideoCloudAskResponse.TransInfo info = body.source_check.get(key);
                        // Sources are matched to segments whose etag equals the key; a server path
                        // is copied to every matching segment.
                        if (info != null && ValidationUtils.isStringNotEmpty(info.path)) {
                            for (VideoCouldAskRequest.Source source : cloudRequest.user_data.segments) {
                                if (key.equals(source.etag)) {
                                    source.path = info.path;
                                }
                            }
                        } else {
                            for (VideoCouldAskRequest.Source source : cloudRequest.user_data.segments) {
                                if (key.equals(source.etag)) {
                                    // Only photo and video segments are uploaded, each under a
                                    // path built from its file's etag; segments of other types
                                    // keep their path.
                                    if (source.type.equals("photo")) {
                                        UploadFile photo = new UploadFile();
                                        photo.showMsg = "图片";
                                        photo.setLocalPath(source.localPath);
                                        photo.path = ResourcePaths.renderPhotoPath(HashUtil.getEtag(source.localPath));
                                        files.add(photo);
                                        source.path = photo.path;
                                    } else if (source.type.equals("video")) {
                                        UploadFile photo = new UploadFile();
                                        photo.showMsg = "视频";
                                        photo.setLocalPath(source.localPath);
                                        photo.path = ResourcePaths.renderVideoPath(HashUtil.getEtag(source.localPath));
                                        files.add(photo);
                                        source.path = photo.path;
                                    }
                                }
                            }
                        }
                    }
                }

                // Nothing to upload: the render is started through the UI handler, since this is
                // the worker thread.
                if (ValidationUtils.isCollectionEmpty(files)) {
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            startCloudRender();
                        }
                    });
                    return;
                }
                // Checked after the possibly slow conversion and hashing, just before uploading.
                if (cancelled) {
                    return;
                }
                CloudAdapter.INSTANCE.getSignAndUpload(files, "qcloud", "render",
                        new CloudAdapter.UploadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int percent) {
                        progress = percent;
                        updateProgressView();
                    }

                    // Success sets progress to 100, takes the storage position from the returned
                    // file and submits the render; failure falls back to local export.
                    @Override
                    public void onComplete(final boolean success, final UploadFile uploadFile) {
                        uploadSucceeded = success;
                        if (success) {
                            MyApplication.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    pendingProgress = 100;
                                    progress = pendingProgress;
                                    updateProgressView();
                                    position = uploadFile.storage;
                                    startCloudRender();
                                }
                            });
                        } else {
                            MyApplication.getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    generateLocally();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });
            }
        });
        uploadSourceThread.start();
    }

    /**
     * Fills the existing video record for a cloud render with the same fixed defaults as the local
     * path and a new slide code; a poll in state 3 later replaces the path, renderer and, when
     * given, the size.
     */
    public void createVideoByCloud() {
        video.setPublished(true);
        video.setUploaded(false);
        video.setRace("story");
        video.setMp4Width(720);
        video.setMp4Height(1280);
        video.setSlideCode(AppUtil.getUUID());
        video.setRenderer(AppConfig.versionCode);

        video.setPublished(true);
    }

    /**
     * Submits the render job with a request built from cloudRequest and the current storage
     * position. A network failure or bad response falls back locally. Otherwise the returned temp
     * id is stored so cancelRender can kill the job, and video_state decides the next step: 2
     * falls back locally, 1 starts polling, any other value does nothing further.
     */
    private void startCloudRender() {
        statusText.setText("生成中");
        progress = 0;
        if (cancelled) {
            return;
        }
        updateProgressView();
        createVideoByCloud();

        StorySourceUploadRequest request = StoryRequestBuilder.buildUploadRequest(cloudRequest);
        request.position = position;

        ApiClient.getInstance().getApiService().uploadRxSource(request)
            .enqueue(new Callback<BaseResponse<SourceUploadRequest.SourceUploadResponse>>() {
                @Override
                public void onFailure(Call<BaseResponse<SourceUploadRequest.SourceUploadResponse>> call, Throwable throwable) {
                    generateLocally();
                }

                @Override
                public void onResponse(Call<BaseResponse<SourceUploadRequest.SourceUploadResponse>> call,
                        Response<BaseResponse<SourceUploadRequest.SourceUploadResponse>> apiResponse) {
                    if (apiResponse.body() == null || apiResponse.body().state != 200 || apiResponse.body().data == null) {
                        generateLocally();
                        return;
                    }
                    if (cancelled) {
                        return;
                    }
                    SourceUploadRequest.SourceUploadResponse body = apiResponse.body().data;
                    if (ValidationUtils.isStringNotEmpty(body.error_msg)) {
                        ToastUtils2.showShortToast(mActivity, body.error_msg);
                    }
                    video.tempId = body.temp_id;

                    if (body.video_state == 2) {
                        generateLocally();
                    } else if (body.video_state == 1) {
                        startVideoCheckTimer();
                    }
                }
            });
    }

    /**
     * Polls the job status every 5 seconds, first after 5 seconds, with blocking calls on the
     * timer thread. A bad response falls back to local export; otherwise the result is applied on
     * the UI thread. State 1 updates progress, 2 stops polling and falls back, and 3 copies the
     * cloud MP4 details into video, marks it uploaded and rendered and shows the cover controls.
     * An IO error is logged and the next tick tries again.
     */
    private void startVideoCheckTimer() {
        checkTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // cancelVideoCheckTimer sets the field to null, so a tick that has already started
                // sees null and exits.
                if (checkTimer == null) {
                    return;
                }
                Call<BaseResponse<VideoCheckResponse>> ret = ApiClient.getInstance().getApiService().checkPhotoVideoStatus(video.tempId, 0, 0);
                try {
                    Response<BaseResponse<VideoCheckResponse>> apiResponse = ret.execute();
                    // A timer that became null during the blocking call also takes this branch;
                    // generateLocally then returns early if cancelled is set.
                    if (apiResponse.body() == null || apiResponse.body().state != 200 || apiResponse.body().data == null || checkTimer == null) {
                        cancelVideoCheckTimer();
                        MyApplication.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                generateLocally();
                            }
                        });
                        return;
                    }
                    // Cancellation also stops the timer; a result that still arrives afterwards is
                    // dropped.
                    if (cancelled) {
                        return;
                    }
                    final VideoCheckResponse body = apiResponse.body().data;
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (body.video_state == 1) {
                                progress = body.progress;
                                updateProgressView();
                            } else if (body.video_state == 2) {
                                cancelVideoCheckTimer();
                                generateLocally();
                            } else if (body.video_state == 3) {
                                rendered = true;
                                AppUtil.safeDismiss(progressDialog);
                                cancelVideoCheckTimer();
                                coverPlaceholder.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.GONE);
                                setCoverButton.setVisibility(View.VISIBLE);
                                cdnUrl = body.cdn;
                                // With uploaded set, prepareAndUploadFiles uploads only the cover
                                // and skips the MP4.
                                video.setUploaded(true);
                                video.setDuration(body.duration);
                                video.setMp4Path(body.mp4_path);
                                video.setMp4Etag(body.mp4_etag);
                                video.setMp4Url(body.mp4_url);
                                // Server dimensions replace the 720x1280 defaults only when both
                                // are non-zero.
                                if (body.mp4_width != 0 && body.mp4_height != 0) {
                                    video.setMp4Width(body.mp4_width);
                                    video.setMp4Height(body.mp4_height);
                                }
                                video.setRenderer(body.renderer);
                                video.cloudVersion = body.version;
                                position = body.storage;
                                video.setStorage(position);
                            }
                        }
                    });
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        };
        // 每5秒查询一次云端生成状态
        checkTimer.schedule(timerTask, 5000, 5000);
        // Stops the new timer if a cancel arrived while it was being created.
        if (cancelled) {
            cancelVideoCheckTimer();
        }
    }

    /**
     * Can be called any number of times: it cancels the timer and clears the field, so later calls
     * and pending ticks see null.
     */
    public void cancelVideoCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * Uploads the share files with the "video" kind. Progress goes to the current dialog when one
     * exists. Success marks the video uploaded and sets filesUploaded, so a retry skips the
     * upload, then continues with thirdShare on the UI thread. Failure closes the dialog and shows
     * a retry toast, leaving filesUploaded false so the next tap saves and uploads again.
     */
    private void uploadFilesToCloud(List<UploadFile> files) {
        CloudAdapter.INSTANCE.getSignAndUpload(files, "qcloud", "video", new CloudAdapter.UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(final int percent) {
                if (progressDialog == null) {
                    return;
                }
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.updateProgress(percent);
                    }
                });
            }

            @Override
            public void onComplete(final boolean success, UploadFile uploadFile) {
                if (success) {
                    video.setUploaded(true);
                    filesUploaded = true;
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            thirdShare();
                        }
                    });
                } else {
                    MyApplication.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.safeDismiss(progressDialog);
                            ToastUtils2.showShortToast(mActivity, "上传失败，请重试");
                        }
                    });
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }


    /**
     * The posted runnable reads progress when it runs, not when it was posted, so quick updates
     * show the latest value; for example 37 sets the bar to 37 and the text to "37".
     */
    private void updateProgressView() {
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                progressText.setText("" + progress);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelled = true;
        cancelVideoCheckTimer();
        if (videoExporter != null) {
            videoExporter.release();
        }
    }

    /**
     * Final share step, called on the UI thread after the upload, or directly when files are
     * already uploaded. It sets shared so leaving no longer asks, reuses or opens the progress
     * dialog and logs event 185 with the channel. In the background it asks the server for a share
     * object for this video, channel and shareBody's targets. On success the mini picture path and
     * channel are filled in and ShareProxy shares it; the target ids are cleared in every case.
     */
    public void thirdShare() {
        shared = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("正在准备分享...");
        } else {
            progressDialog = AppUtil.showProgressDialog(mActivity, "正在准备分享...");
        }

        JSONObject json = new JSONObject();
        try {
            json.put("channel", selectedChannel.priority);
            StatUtil.onEvent(185, json);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        new AsyncTask<String, Void, Integer>() {
            private ShareObject shareObject;

            @Override
            protected Integer doInBackground(String... params) {
                shareObject = ServerApi.shareVideo(video.getIdInServer(), selectedChannel.priority,
                        true, true, true,
                        null, shareBody, null, "story");
                if (shareObject != null) {
                    String path = shareHelper.getMiniPicPath(video.getLogoPath(), shareObject.logo_url);
                    shareObject.mini_path = path;
                    shareObject.channel = selectedChannel.priority;
                    shareObject.share_type = "normal";
                    return 1;
                } else {
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                shareBody.post_ids = null;
                shareBody.user_ids = null;
                shareBody.group_ids = null;
                AppUtil.safeDismiss(progressDialog);
                if (result == 1) {
                    shareHelper.shareAndReport(shareObject);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Encoder settings passed to VideoExporter.start, filled from the server's ask response.
     */
    public static class ExportParams {
        public RenderConfigUtils.RenderConfig videoParam;
        public int bitRate;
        public int widthPixel;
        public int heightPixel;
        public int profileType;
        public boolean hardwareEncode;
    }
}
