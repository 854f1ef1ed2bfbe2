/*
 * Shows the user's chosen photos, videos and text cards in a three-column grid, where each item
 * can be re-edited, deleted or dragged into a new order, and then hands the set on to the studio
 * preview or saves it as a draft. The grid is filled from the shared list
 * MediaSingleInstance.INSTANCE.selectMediaList, and edits, deletes, moves and EventBus results
 * write back into that list or its items. Editors are opened for one item at a time, and
 * editingMedia remembers that item so the SubTitleEvent and UpdatePhotoAndVideoEvent handlers know
 * what to change. Drag mode copies the list when it starts, so leaving through the back path can
 * restore the old order. A one-time guide animation shows how to drag.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.draft.DraftManager;
import app.media3.PhotoUtil;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import analytics2.StatUtil;

import cn.galvivo.application.BaseFullScreenActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.AddPhotoAndVideoEvent;
import cn.galvivo.bean.eventbus.FriendLinkEvent;
import cn.galvivo.module_publish.model.bean.UpdatePhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.SubTitleEvent;
import cn.galvivo.modules.main.ui.activity.LocalAndDraftActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.activity.LandingAlbumActivity;
import cn.galvivo.ui.adapter.SimpleItemTouchHelperCallback;
import cn.galvivo.ui.adapter.ItemTouchCallback;
import cn.galvivo.ui.adapter.RefreshListener;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.ui.view.v4.BaseRecyclerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utils.ActivityManagerUtils;

import cn.galvivo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import navigation.PushJumpHandler;

import loading.LoadingManager;

/**
 * Implements the click listener itself, so the top bar buttons and the three bottom buttons all go
 * through onClick, chosen by view id.
 */
public class EditPhotoAndVideoActivity extends BaseFullScreenActivity implements View.OnClickListener {

    private final String logTag = "EditPhotoAndVideo";
    /**
     * Passed on to the studio preview by launchStudioPreview together with the other intent extras
     * read in readIntentExtras.
     */
    private int topicId = -1;

    private TopBar topBar;
    private Button nextButton;
    private TextView selectedCountText;
    private TextView dragHintText;
    /**
     * Progress dialog shown while a draft is saved on the background thread; onDestroy dismisses
     * it in case the activity closes before the save posts back.
     */
    private CustomProgressDialog saveDialog;
    private RelativeLayout guideLayout;
    /**
     * Guide animators. stopGuideAnimations cancels and nulls each one only if it is still running.
     */
    private ObjectAnimator leftImageAnimator;
    private ObjectAnimator rightImageAnimator;
    private ObjectAnimator handAnimator;

    private String projectId;
    private String projectName;
    private int templateId = -1;
    private String templateName;
    /**
     * True when opened through showActivityForResult. In that case both the back path and the next
     * button just finish, instead of offering a draft save or opening the preview.
     */
    private boolean fromEditFragment;
    private String quickTempId;
    private String place;
    private String demoVideoId;
    private String authorId;
    private String demoId;
    private String feedDemoId;
    private String themeDemoId;
    private String classifyName;
    private String themeName;

    private View bottomBar;
    /**
     * Changed only by switchDragMode. It decides whether the grid allows dragging, whether cells
     * show delete buttons or order numbers, and what the top bar buttons do.
     */
    private boolean isDragMode;
    /**
     * Copy of the list order taken when drag mode starts. Confirming the back dialog copies it
     * back to undo the reorder. It is reused and cleared on later entries.
     */
    private List<MediaInfo> dragSnapshot;
    /**
     * Cell that was last set shaking by setRefreshing(true). The end-of-drag callbacks clear the
     * animation on this cell.
     */
    private EditPhotoAndVideoViewHolder currentHolder;
    /**
     * Controls whether onResume rebinds. It stays false while cropSelectedPhotos prepares photos
     * after an add, so a resume in between does not rebind items that are only half prepared.
     */
    private boolean needRefresh;
    private BaseRecyclerView<MediaInfo, EditPhotoAndVideoViewHolder> recyclerView;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Base analytics parameters sent with most button events in this screen.
     */
    private Map<String, String> analyticsParams = new HashMap<>();
    private CustomProgressDialog loadingDialog;
    /**
     * Item that was handed to an editor; the result events apply to it. The add-text button sets
     * it to null, so the next SubTitleEvent creates a new card instead of editing one.
     */
    private MediaInfo editingMedia;
    private boolean hasAddedMedia;
    /**
     * Built while the activity is being constructed, so work posted from the draft-saving thread
     * runs on the activity's main thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * Unlike the bundle-only overload, this one and the three-argument overload also call
     * ActivityManagerUtils.finishAllBut with MainActivity after starting this screen.
     */
    public static void showActivity(Context context, boolean finish) {
        Intent intent = new Intent(context, EditPhotoAndVideoActivity.class);
        PushJumpHandler.startActivity(context, intent, finish);
        ActivityManagerUtils.INS.finishAllBut(MainActivity.class);
    }

    public static void showActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, EditPhotoAndVideoActivity.class);
        intent.putExtras(bundle);
        PushJumpHandler.startActivity(context, intent, false);
    }

    public static void showActivity(Context context, Bundle bundle, boolean finish) {
        Intent intent = new Intent(context, EditPhotoAndVideoActivity.class);
        intent.putExtras(bundle);
        PushJumpHandler.startActivity(context, intent, finish);
        ActivityManagerUtils.INS.finishAllBut(MainActivity.class);
    }

    /**
     * Opens the mode that returns to the caller. The caller's result handler matches request code
     * 4395.
     */
    public static void showActivityForResult(Activity activity, Boolean fromEditFragment) {
        Intent intent = new Intent(activity, EditPhotoAndVideoActivity.class);
        intent.putExtra("isFromEditFragment", fromEditFragment);
        activity.startActivityForResult(intent, 4395);
    }

    /**
     * Copies the extras read in readIntentExtras into the preview parameters. quickTempId is left
     * unset when the intent did not carry it.
     */
    private void launchStudioPreview(boolean uploadPhotoToGetMusic) {
        StudioPreviewActivity.LaunchParams params = new StudioPreviewActivity.LaunchParams()
                .setEdit(true)
                .setTopicId(topicId)
                .setProjectId(projectId)
                .setTemplateId(templateId)
                .setTemplateName(templateName)
                .setAuthorId(authorId)
                .setCopyVideoId(demoVideoId)
                .setPlace(place)
                .setDemoId(demoId)
                .setFeedDemoId(feedDemoId)
                .setThemeDemoId(themeDemoId)
                .setClassifyName(classifyName)
                .setThemeName(themeName)
                .setUploadPhotoToGetMusic(uploadPhotoToGetMusic);
        if (quickTempId != null) {
            params.setQuickTempId(quickTempId);
        }
        StudioPreviewActivity.showActivity(this, params);
    }

    /**
     * Starts the preview only from the callback of ShortFilmJSONManager.ensureDefaultExist. The
     * next-button path in onClick calls finish right after this returns and does not wait for that
     * callback.
     */
    private void startActivity(final boolean uploadPhotoToGetMusic) {
        ShortFilmJSONManager.INS.ensureDefaultExist(this, () -> launchStudioPreview(uploadPhotoToGetMusic));
    }

    /**
     * Sent when the picker returns. needRefresh is cleared before the photos are prepared, so
     * onResume, which runs as this screen comes back, does not rebind early; the post-step of
     * cropSelectedPhotos rebinds instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddPhotoAndVideoEvent event) {
        if ("add".equals(event.getMsg())) {
            hasAddedMedia = true;
        }
        needRefresh = false;
        cropSelectedPhotos();
    }

    /**
     * Makes sure each photo has a usable scaled copy before the grid shows it. The check runs on a
     * worker thread, and text and video items are skipped. A progress dialog covers the work and
     * is dismissed on the main thread afterwards.
     */
    private void cropSelectedPhotos() {
        new AsyncTask<String, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(String... params) {
                if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.selectMediaList)) {
                    for (int i = 0; i < MediaSingleInstance.INSTANCE.selectMediaList.size(); i++) {
                        MediaInfo mediaInfo = MediaSingleInstance.INSTANCE.selectMediaList.get(i);
                        if (mediaInfo.type.equals("type_photo")) {
                            // A copy is rebuilt when the path is empty or the file has since
                            // disappeared. PhotoUtil makes it from the original image at 720 by
                            // 960.
                            if (ValidationUtils.isStringEmpty(mediaInfo.imageTempPath) || !new File(mediaInfo.imageTempPath).exists()) {
                                mediaInfo.imageTempPath = PhotoUtil.getPhotoThumbPath(mediaInfo.imagePath, 720, 960);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                loadingDialog = AppUtil.showProgressDialog(activity, "正在裁剪照片...");
            }

            @Override
            protected void onPostExecute(Boolean result) {
                AppUtil.safeDismiss(loadingDialog);
                // Set before refreshUI, so later resumes also rebind from the shared list.
                needRefresh = true;
                refreshUI();
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558523);

        // vip is added only when a current user exists; otherwise the map holds just the device id
        // and video type.
        analyticsParams.put("udId", AppConfig.deviceId + "");
        analyticsParams.put("videoType", "album");
        if (ServerHandler.getCurrentUser() != null) {
            analyticsParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }


        topBar = findViewById(R.id.top_bar);
        nextButton = findViewById(R.id.top_bar_right);
        nextButton.setOnClickListener(this);
        findViewById(R.id.top_bar_left).setOnClickListener(this);

        readIntentExtras();

        selectedCountText = findViewById(R.id.text_num);
        dragHintText = (TextView) findViewById(R.id.drag_hint);
        bottomBar = findViewById(R.id.bottom_bar);
        recyclerView = findViewById(R.id.recycler_view);
        // Three columns. Each cell fixes its own size to a third of the screen in
        // EditPhotoAndVideoViewHolder.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // One EditItemCallback serves both as the adapter callback and, wrapped in
        // SimpleItemTouchHelperCallback, as the drag handler, so whether dragging is allowed
        // follows isDragMode.
        EditItemCallback editItemCallback = new EditItemCallback();
        recyclerView.setUnifyListener(editItemCallback);
        recyclerView.setPadding(-AppUtil.dp2px(2), 0, -AppUtil.dp2px(2), 0); // 取负表示增加宽高
        // Every cell gets 2dp on each side, so neighbouring cells end up 4dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int space = AppUtil.dp2px(2f);
                outRect.left = space;
                outRect.right = space;
                outRect.top = space;
                outRect.bottom = space;
            }
        });
        SimpleItemTouchHelperCallback touchCallback = new SimpleItemTouchHelperCallback(editItemCallback);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        findViewById(R.id.btn_add_photo).setOnClickListener(this);
        findViewById(R.id.btn_add_text).setOnClickListener(this);
        findViewById(R.id.btn_resort).setOnClickListener(this);
        // Registered here and unregistered in onDestroy. The three onMessageEvent handlers receive
        // results from the picker and the editors on the main thread.
        EventBus.getDefault().register(this);

        // Prepares the current selection and fills the grid on first launch.
        cropSelectedPhotos();
    }

    private void readIntentExtras() {
        // When an extra is absent, topicId and templateId keep the -1 the fields start with.
        topicId = getIntent().getIntExtra("topic_id", -1);
        projectId = getIntent().getStringExtra("project_id");
        projectName = getIntent().getStringExtra("project_name");
        templateId = getIntent().getIntExtra("template_id", -1);
        templateName = getIntent().getStringExtra("template_name");
        fromEditFragment = getIntent().getBooleanExtra("isFromEditFragment", false);
        quickTempId = getIntent().getStringExtra("quick_temp_id");
        place = getIntent().getStringExtra("place");
        demoVideoId = getIntent().getStringExtra("demo_video_id");
        authorId = getIntent().getStringExtra("author_id");
        demoId = getIntent().getStringExtra("demo_id");
        feedDemoId = getIntent().getStringExtra("feed_demo_id");
        themeDemoId = getIntent().getStringExtra("theme_demo_id");
        classifyName = getIntent().getStringExtra("classify_name");
        themeName = getIntent().getStringExtra("theme_name");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log(logTag, "onDestroy");
        AppUtil.safeDismiss(saveDialog);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while cropSelectedPhotos is running after an add, because its own post-step
        // rebinds.
        if (needRefresh) {
            refreshUI();
        }
    }

    @Override
    public void onBackPressed() {
       handleExit();
    }

    /**
     * Both Back and the top-left button end here. In drag mode it only asks whether to drop the
     * new order. Otherwise it records the exit. When opened from the edit fragment it needs at
     * least one item before finishing. From other entry points, a non-empty selection offers a
     * draft save, and an empty one clears the draft state, finishes and notifies the landing album
     * screen.
     */
    private void handleExit() {
        if (isDragMode) {
            StatUtil.onEvent(143);
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setMessage("确定要放弃调整顺序吗？");
            dialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    // Puts back the order captured when drag mode began. switchDragMode then
                    // toggles the flag back off, and the grid is redrawn in the restored order.
                    MediaSingleInstance.INSTANCE.selectMediaList.clear();
                    MediaSingleInstance.INSTANCE.selectMediaList.addAll(dragSnapshot);
                    switchDragMode();
                    recyclerView.getItemAdapter().notifyDataSetChanged();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
            return;
        }

        // Recorded before the branch, so the exit is counted even when the empty-list toast stops
        // it.
        StatUtil.onEvent(40003, analyticsParams);
        if (fromEditFragment) {//起点不一样 跳转的界面也不一样
            StatUtil.onEvent(51905003);
            if (ValidationUtils.isCollectionEmpty(MediaSingleInstance.INSTANCE.selectMediaList)) {
                ToastUtils2.showShortToast(this, "请至少选择一项内容！");
                return;
            }
            finish();
        } else {
            if (ValidationUtils.isCollectionNotEmpty(MediaSingleInstance.INSTANCE.selectMediaList)) {
                showDraftSaveDialog();
            } else {
                DraftHandler.INS.setSaveDraft(false);
                DraftHandler.INS.clearDraft();
                finish();
                notifyLandingAlbum();
            }
        }
    }

    /**
     * Confirm saves the draft on a background thread under a progress dialog. Whatever saveDraft
     * returns, it then opens the local and draft list, clears the draft state and closes. Cancel
     * discards the draft state and closes. Both paths notify the landing album screen and send
     * their own pair of analytics events.
     */
    private void showDraftSaveDialog() {
        final CommonDialog dialog = new CommonDialog(this, 2131951912);
        dialog.setTitleVisible(false);
        dialog.setMessage(MyApplication.getToString(2131887173));
        dialog.setCancelText(MyApplication.getToString(2131886082));
        dialog.setConfirmText(MyApplication.getToString(2131887953));
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                saveDialog = AppUtil
                        .getProgressDialog(EditPhotoAndVideoActivity.this, MyApplication.getToString(2131887213));
                AppUtil.safeShow(saveDialog);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String path = DraftManager.saveDraft();
                        // The draft save blocks, so the UI work is posted back to the main
                        // handler. saveDraft answers null when the draft is kept, else the failure's
                        // message, and the loading state is reset in that case.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.safeDismiss(saveDialog);
                                // The two branches differ only in the toast, and the first also
                                // resets LoadingManager. The navigation below runs in both cases.
                                if (path != null) {
                                    ToastUtils2.showShortToast(getBaseContext(), MyApplication.getToString(2131888782));
                                    LoadingManager.getInstance().reset();
                                } else {
                                    ToastUtils2.showShortToast(getBaseContext(), MyApplication.getToString(2131888783));
                                }
                                LocalAndDraftActivity.showActivity(activity, true);
                                DraftHandler.INS.setSaveDraft(false);
                                DraftHandler.INS.clearDraft();
                                finish();
                                notifyLandingAlbum();
                            }
                        });
                    }
                });
                thread.start();
                StatUtil.onEvent(40009);
                StatUtil.onEvent(10005);
            }

            @Override
            public void onCancel() {
                DraftHandler.INS.setSaveDraft(false);
                DraftHandler.INS.clearDraft();
                finish();
                notifyLandingAlbum();
                StatUtil.onEvent(40008);
                StatUtil.onEvent(10004);
            }
        });
        AppUtil.safeShow(dialog);
    }

    /**
     * Posts FriendLinkEvent only while the static flag LandingAlbumActivity.isLandingAlbumShowing
     * is set.
     */
    private void notifyLandingAlbum() {
        if (LandingAlbumActivity.isLandingAlbumShowing) {
            EventBus.getDefault().post(new FriendLinkEvent());
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first removes a running drag guide.
        stopGuideAnimations();

        switch (v.getId()) {
            case R.id.btn_add_photo:
                StatUtil.onEvent(40005, analyticsParams);
                // Opens the picker in add mode for the current project. When it returns, its
                // AddPhotoAndVideoEvent reaches onMessageEvent, which prepares the photos and
                // rebinds the grid.
                NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder albumParams = new NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder().withIsAdd(true)
                        .withProjectId(projectId).withProjectName(projectName);
                MediaSingleInstance.INSTANCE.isToNewAlbum = true;
                NewPhotoAndVideoSelectActivity.showActivity(activity, true, false, albumParams);
                break;

            case R.id.btn_add_text:
                int size = MediaSingleInstance.INSTANCE.selectMediaList.size();
                // Text cards count against the same limit as photos and videos. With a limit of 50
                // and 50 items already in the list, 50 >= 50 blocks the add and shows the limit in
                // the toast.
                if (size >= SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit()) {
                    ToastUtils2.showShortToast(activity, "最多选择" + SlidePrivilegeHandler.INS.getNewAlbumAssetsLimit() + "个片段");
                    return;
                }
                StatUtil.onEvent(40006, analyticsParams);
                // Clearing editingMedia marks the coming SubTitleEvent as a new card, not an edit
                // of an existing one.
                editingMedia = null;
                StudioEditSubTitleActivity.showActivity(activity, null, false, false, 100);
                break;

            // Reordering needs at least one item. The drag guide itself later needs two.
            case R.id.btn_resort:
                if (ValidationUtils.isCollectionEmpty(MediaSingleInstance.INSTANCE.selectMediaList)) {
                    ToastUtils2.showShortToast(this, "请至少选择一项内容！");
                    return;
                }
                StatUtil.onEvent(40007, analyticsParams);
                switchDragMode();
                break;

            case R.id.top_bar_left:
                handleExit();
                break;

            case R.id.top_bar_right:
                RichTextHelper.disableViewTemporarily(nextButton);
                // In drag mode this button reads 完成 and only leaves drag mode. The new order is
                // kept and dragSnapshot is not restored.
                if (isDragMode) {
                    StatUtil.onEvent(61001015, analyticsParams);
                    switchDragMode();
                    return;
                }
                StatUtil.onEvent(61001012, analyticsParams);
                if (ValidationUtils.isCollectionEmpty(MediaSingleInstance.INSTANCE.selectMediaList)) {
                    ToastUtils2.showShortToast(this, "请至少选择一项内容！");
                    return;
                }
                // From the edit fragment the caller takes over the list, so this screen just
                // closes.
                if (fromEditFragment) {
                    finish();
                    return;
                }
                startActivity(false);

                // Runs at once after startActivity(false), so this screen closes even while the
                // preview launch may still be waiting on ensureDefaultExist.
                finish();
                break;
        }
    }

    /**
     * 显示拖动排序的引导动画
     */
    private void showGuide() {
        // The animation swaps copies of the first two grid cells, so at least two items are
        // needed. The preference flag limits the guide to one showing.
        if (MediaSingleInstance.INSTANCE.selectMediaList.size() <= 1) {
            return;
        }

        if (MyPreference.INSTANCE.getAttributeBoolean("hasShowedNewPhotoEditGuide", false)) {
            return;
        }

        // Reads the window positions of children 0 and 1 of the laid-out grid. Both overlay copies
        // take the first child's width and height.
        View firstView = recyclerView.getChildAt(0);
        Drawable imageDrawableLeft = ((ImageView) firstView.findViewById(R.id.iv_image)).getDrawable();

        int[] location = new int[2];
        firstView.getLocationInWindow(location);
        int locationXLeft = location[0];
        int locationYLeft = location[1];
        int imgWidth = firstView.getWidth();
        int imgHeight = firstView.getHeight();

        guideLayout = findViewById(R.id.guide_layout);
        guideLayout.setVisibility(View.VISIBLE);
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
            ImageView imageLeft = findViewById(R.id.iv_img_left);
            imageLeft.setLayoutParams(params);
            imageLeft.setX(locationXLeft);
            imageLeft.setY(locationYLeft);
            imageLeft.setImageDrawable(imageDrawableLeft);
        }

        View secondView = recyclerView.getChildAt(1);
        Drawable imageDrawableRight = ((ImageView) secondView.findViewById(R.id.iv_image)).getDrawable();

        secondView.getLocationInWindow(location);
        int locationXRight = location[0];
        int locationYRight = location[1];

        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
            ImageView imageRight = findViewById(R.id.iv_img_right);
            imageRight.setLayoutParams(params);
            imageRight.setX(locationXRight);
            imageRight.setY(locationYRight);
            imageRight.setImageDrawable(imageDrawableRight);

            // The repeated start value holds the right copy in place for the first half of each
            // 2500ms cycle, then slides it to the left cell's x. The left copy and the hand slide
            // right over the whole cycle. All three repeat until cancelled.
            rightImageAnimator = ObjectAnimator.ofFloat(imageRight, "translationX", locationXRight, locationXRight, locationXLeft).setDuration(2500);
            rightImageAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rightImageAnimator.start();
        }


        {
            ImageView imageLeft = findViewById(R.id.iv_img_left);
            leftImageAnimator = ObjectAnimator.ofFloat(imageLeft, "translationX", locationXLeft, locationXRight).setDuration(2500);
            leftImageAnimator.setRepeatCount(ValueAnimator.INFINITE);
            leftImageAnimator.start();
        }

        {
            LinearLayout hand = findViewById(R.id.ll_hand_container);
            // The hand is placed relative to the first cell's centre, 56dp to the left and 10dp
            // up. Its translationX is then animated between the same two x values as the copies.
            hand.setX(locationXLeft + imgWidth / 2 - AppUtil.dp2px(56));
            hand.setY(locationYLeft + imgHeight / 2 - AppUtil.dp2px(10));
            handAnimator = ObjectAnimator.ofFloat(hand, "translationX", locationXLeft, locationXRight).setDuration(2500);
            handAnimator.setRepeatCount(ValueAnimator.INFINITE);
            handAnimator.start();
        }

        ((View) leftImageAnimator.getTarget()).postDelayed(new Runnable() {
            @Override
            public void run() {
                stopGuideAnimations();
            }
        }, 5000);

        // Marked as shown right after starting, so the guide does not return even if a click stops
        // it at once.
        MyPreference.INSTANCE.setAttributeBoolean("hasShowedNewPhotoEditGuide", true);
    }

    /**
     * Each animator is cancelled and nulled only while it runs. The guide layout is hidden only if
     * showGuide has looked it up, so this does nothing before the first guide.
     */
    private void stopGuideAnimations() {
        if (leftImageAnimator != null && leftImageAnimator.isRunning()) {
            leftImageAnimator.cancel();
            leftImageAnimator = null;
        }
        if (handAnimator != null && handAnimator.isRunning()) {
            handAnimator.cancel();
            handAnimator = null;
        }
        if (rightImageAnimator != null && rightImageAnimator.isRunning()) {
            rightImageAnimator.cancel();
            rightImageAnimator = null;
        }
        if (guideLayout != null) {
            guideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Counts every item in the shared list, text cards included. A null list reads as zero.
     */
    public void refreshText() {
        int seletedCount = 0;
        List<MediaInfo> list = MediaSingleInstance.INSTANCE.selectMediaList;
        if (list != null) {
            seletedCount = list.size();
        }
        selectedCountText.setText("已选择" + seletedCount + "个镜头");
    }

    /**
     * Rebinds the adapter to the shared list and redraws the count. Any exception is logged by its
     * message and not rethrown.
     */
    public void refreshUI() {
        try {
            refreshText();
            recyclerView.getItemAdapter().setData(MediaSingleInstance.INSTANCE.selectMediaList);
        } catch (Exception e) {
            LogUtil.log(logTag, e.getMessage());
        }
    }

    /**
     * Entering drag mode copies the current order into dragSnapshot before anything moves, then
     * shows the guide. In both directions it swaps the hint and count texts, hides or shows the
     * bottom bar, retitles the top bar and rebinds, so cells switch between delete buttons and
     * order numbers.
     */
    public void switchDragMode() {
        isDragMode = !isDragMode;
        if (isDragMode) {
            if(dragSnapshot == null){
                dragSnapshot = new ArrayList<MediaInfo>();
            }else{
                dragSnapshot.clear();
            }
            dragSnapshot.addAll(MediaSingleInstance.INSTANCE.selectMediaList);
            showGuide();
        }
        dragHintText.setVisibility(isDragMode ? View.VISIBLE : View.INVISIBLE);
        selectedCountText.setVisibility(isDragMode ? View.INVISIBLE : View.VISIBLE);
        bottomBar.setVisibility(isDragMode ? View.GONE : View.VISIBLE);
        topBar.setTitle(isDragMode ? "调整顺序" : "编辑");
        topBar.setRightBtnText(isDragMode ? "完成" : "下一步");
        refreshUI();
    }

    /**
     * Supplies the cell layout and view holders, binds each MediaInfo, reports whether dragging is
     * allowed, and handles moves and item taps for the grid.
     */
    public class EditItemCallback implements BaseRecyclerView.AdapterCallback<MediaInfo, EditPhotoAndVideoViewHolder>, ItemTouchCallback {

        @Override
        public int getLayoutId() {
            return 2131559465;
        }

        @Override
        public EditPhotoAndVideoViewHolder createViewHolder(View rootView) {
            EditPhotoAndVideoViewHolder holder = new EditPhotoAndVideoViewHolder(rootView);
            return holder;
        }

        @Override
        public void bindViewHolder(EditPhotoAndVideoViewHolder holder, int position, MediaInfo data, int dataType) {
            holder.bindMedia(data, position);
            holder.coverImage.setTag(R.id.id_bind_video_path, null);

            // Text cards show their text and order label instead of an image. Other items load the
            // cropped image when one exists, else the scaled copy from cropSelectedPhotos, at
            // 100dp square.
            if(data.type.equals("type_text")){
                holder.coverImage.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.orderText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(data.subText);
            }else{
                holder.subtitleText.setVisibility(View.GONE);
                holder.orderText.setVisibility(View.GONE);
                holder.coverImage.setVisibility(View.VISIBLE);
                if (ValidationUtils.isStringNotEmpty(data.imageCropPath)) {
                    ImageLoader.loadImageWithSizeAndCrop(activity, data.imageCropPath, 2131233922,
                            AppUtil.dp2px(100), AppUtil.dp2px(100), holder.coverImage);
                } else {
                    ImageLoader.loadImageWithSizeAndCrop(activity, data.imageTempPath, 2131233922,
                            AppUtil.dp2px(100), AppUtil.dp2px(100), holder.coverImage);
                }
            }

            if (data.type.equals("type_video")) {
                // Shows the clipped range, not the full length, rounded to whole seconds as mm:ss.
                // A clip from 3.2 to 78.6 gives round(75.4) = 75, shown as 01:15. The label
                // appears only when the full duration is positive.
                if (data.duration > 0) {
                    holder.durationText.setVisibility(View.VISIBLE);
                    int totalSeconds = Math.round(data.videoClipEnd - data.videoClipStart);
                    int secs = totalSeconds % 60;
                    int minutes = totalSeconds / 60;
                    holder.durationText.setText(String.format(Locale.CHINA, "%02d:%02d", minutes, secs));
                } else {
                    holder.durationText.setVisibility(View.GONE);
                }

                // A video with no still yet gets one made on the shared thread pool. The path is
                // stored on the item in either case, but it is drawn only if the holder's tag
                // still equals this item's videoTempPath.
                if (ValidationUtils.isStringEmpty(data.imageTempPath) && ValidationUtils.isStringNotEmpty(data.videoTempPath)) {
                    holder.coverImage.setTag(R.id.id_bind_video_path, data.videoTempPath);
                    new AsyncTask<MediaInfo, Void, Void>() {
                        private MediaInfo media;

                        @Override
                        protected Void doInBackground(MediaInfo... params) {
                            media = params[0];
                            media.imageTempPath = MediaThumbUtil.getVideoThumbPath(media.videoTempPath);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            Object tag = holder.coverImage.getTag(R.id.id_bind_video_path);
                            if (tag != null && tag.equals(media.videoTempPath)) {
                                ImageLoader.loadImageWithCrossFade(activity, media.imageTempPath, 2131233922, holder.coverImage);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                }
            } else {
                holder.durationText.setVisibility(View.GONE);
            }

            // In drag mode, cells hide the delete button and show their order number instead.
            holder.deleteButton.setVisibility(isDragMode ? View.GONE : View.VISIBLE);
            holder.countText.setVisibility(isDragMode ? View.VISIBLE : View.GONE);

            // Order numbers are rewritten from the position on each bind, so after a move or
            // delete the next rebind renumbers them from 1.
            data.selectNum = position + 1;
            holder.countText.setText("" + data.selectNum);
        }

        @Override
        public boolean isDragEnabled() {
            return isDragMode;
        }

        @Override
        public boolean isSwipeEnabled() {
            return false;
        }

        /**
         * Moves the row in the adapter first, then the item in the shared list. Moving from 0 to 2
         * in [A, B, C] removes A to give [B, C], then inserts it at 2 to give [B, C, A]. Numbers
         * are fixed up when the drag ends in onClearView.
         */
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder, int fromPosition, int toPosition) {
            recyclerView.getItemAdapter().notifyItemMoved(fromPosition, toPosition);

            List<MediaInfo> list = MediaSingleInstance.INSTANCE.selectMediaList;
            MediaInfo mediaInfo = list.get(fromPosition);
            list.remove(fromPosition);
            list.add(toPosition, mediaInfo);
            return true;
        }

        @Override
        public void onItemSwiped(int position) {

        }

        /**
         * Called when a drag ends. It stops the shake on the recorded cell and rebinds, which
         * renumbers the cells.
         */
        @Override
        public void onClearView() {
            currentHolder.rootView.clearAnimation();
            refreshUI();
        }

        /**
         * Taps are ignored while reordering. Otherwise the tapped item becomes editingMedia and
         * the matching editor opens. Its result comes back through the event handlers at the end
         * of the class.
         */
        @Override
        public void onItemClick(View v, MediaInfo data) {
            if (isDragMode) {
                return;
            }
            editingMedia = data;
            switch (data.type) {
                case "type_text":
                    StudioEditSubTitleActivity.showActivity(activity, data.subText, false, false, 100);
                    break;
                case "type_photo":
                    StatUtil.onEvent(61001011, analyticsParams);
                    AlbumPhotoCropActivity.showActivity(activity, editingMedia, false);
                    break;
                case "type_video":
                    StatUtil.onEvent(61001011, analyticsParams);
                    // A video last edited in crop mode reopens in crop mode on its temp file.
                    // Otherwise the clip editor gets the temp file if there is one, else the
                    // original path, together with the stored clip range, rotations and top
                    // offset.
                    if (editingMedia.videoCrop) { //判断是裁剪还是剪辑
                        VideoCropActivity.showActivity(activity, editingMedia.videoTempPath, true, false);
                    } else {
                        VideoCropActivity.showActivity(activity, ValidationUtils.isStringNotEmpty(editingMedia.videoTempPath) ? editingMedia.videoTempPath : editingMedia.videoPath,
                                editingMedia.videoClipStart, editingMedia.videoClipEnd, editingMedia.viewRotateDegree,
                                editingMedia.videoDegree, editingMedia.videoTop, true, false);
                    }
                    break;
            }
        }
    }

    /**
     * One square grid cell. It shakes while held for dragging and removes its item when the delete
     * button is tapped.
     */
    public class EditPhotoAndVideoViewHolder extends RecyclerView.ViewHolder implements RefreshListener, View.OnClickListener {

        private int itemSize;
        private View rootView;
        private ImageView coverImage;
        private TextView subtitleText;
        private TextView orderText;
        private TextView durationText;
        private ImageView deleteButton;
        private TextView countText;

        private Animation animation;
        private MediaInfo mediaInfo;
        private int position;

        public EditPhotoAndVideoViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // The width is a third of the screen minus 8dp. On a 1080px-wide screen where 4dp is
            // 12px, (1080 - 24) / 3 = 352px, used for both width and height.
            itemSize = (int) ((MyApplication.getScreenRect().width() - AppUtil.dp2px(4) * 2) / 3.0);
            params.width = itemSize;
            params.height = itemSize;
            itemView.setLayoutParams(params);

            coverImage = itemView.findViewById(R.id.iv_image);

            deleteButton = itemView.findViewById(R.id.btn_delete);
            deleteButton.setOnClickListener(this);

            subtitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
            orderText = (TextView) itemView.findViewById(R.id.order_text);
            durationText = itemView.findViewById(R.id.text_duration);
            countText = itemView.findViewById(R.id.tv_count);
            // Selected state is set once here, so the order-number view always uses its selected
            // look.
            countText.setSelected(true);
        }

        /**
         * Kept so the delete handler knows which item this cell is showing.
         */
        public void bindMedia(MediaInfo mediaInfo, int position) {
            this.mediaInfo = mediaInfo;
            this.position = position;
        }

        @Override
        public void setRefreshing(boolean isRefreshing) {
            if (isRefreshing) {
                StatUtil.onEvent(61001014, analyticsParams);
                currentHolder = EditPhotoAndVideoViewHolder.this;
                animation = AnimationUtils.loadAnimation(activity, R.anim.edit_item_shake);
                rootView.startAnimation(animation);
            } else {
                currentHolder.rootView.clearAnimation();
                refreshUI();
            }
        }

        @Override
        public void finishLoading() {

        }

        @Override
        public void onClick(View v) {
            // Deleting also undoes the item's edits. A photo loses its crop; a video loses its
            // clip range, rotations, temp file and crop flag. The item is then taken out of its
            // bucket's list in selectedMediaMap and out of the grid data, and the count is
            // redrawn.
            if (v.getId() == R.id.btn_delete) {
                StatUtil.onEvent(61001013, analyticsParams);
                if (mediaInfo.type.equals("type_photo")) {
                    mediaInfo.imageCropPath = null;
                    mediaInfo.imageCropMatrix = null;
                }
                else if (mediaInfo.type.equals("type_video")) {
                    mediaInfo.videoClipStart = 0;
                    mediaInfo.videoClipEnd = 0;
                    mediaInfo.videoDegree = 0;
                    mediaInfo.viewRotateDegree = 0;
                    mediaInfo.videoTempPath = null;
                    mediaInfo.videoCrop = false;
                }
                mediaInfo.selectNum = 0;

                Map<String, List<MediaInfo>> selectedMediaMap = MediaSingleInstance.INSTANCE.selectedMediaMap;
                if (null != selectedMediaMap && null != mediaInfo.bucket) {
                    List<MediaInfo> temp = selectedMediaMap.get(mediaInfo.bucket);
                    if (ValidationUtils.isCollectionNotEmpty(temp)) {
                        temp.remove(mediaInfo);
                    }
                }

                recyclerView.getData().remove(mediaInfo);
                recyclerView.getItemAdapter().notifyDataSetChanged();
                refreshText();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SubTitleEvent event) {
        if (editingMedia!=null) {
            if (ValidationUtils.isStringNotEmpty(event.subTitle)) {
                editingMedia.subText = event.subTitle;
                recyclerView.getItemAdapter().notifyItemChanged(MediaSingleInstance.INSTANCE.selectMediaList.indexOf(editingMedia));
            } else {
                MediaSingleInstance.INSTANCE.selectMediaList.remove(editingMedia);
                recyclerView.getItemAdapter().notifyDataSetChanged();
            }
        } else {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.subText = event.subTitle;
            mediaInfo.type = "type_text";
            recyclerView.getItemAdapter().addData(mediaInfo);
        }
        refreshText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final UpdatePhotoAndVideoEvent event){
        if (editingMedia!=null && event.type.equals("type_photo")) {
            if (ValidationUtils.isStringNotEmpty(event.imageCropPath)) {
                // The index is read before any fields change, so it is the row to redraw.
                int position = MediaSingleInstance.INSTANCE.selectMediaList.indexOf(editingMedia);
                editingMedia.imageCropMatrix = event.cropImageMatrix;
                editingMedia.picLeft = event.picLeft;
                editingMedia.picTop = event.picTop;
                editingMedia.picRight = event.picRight;
                editingMedia.picBottom = event.picBottom;
                editingMedia.picRotateCount = event.picRotateCount;
                editingMedia.imageCropPath = event.imageCropPath;
                recyclerView.getItemAdapter().notifyItemChanged(position);
            }
            else {
                editingMedia.imageCropPath = null;
                editingMedia.imageCropMatrix = null;
                editingMedia.selectNum = 0;
                recyclerView.getItemAdapter().removeData(editingMedia);
            }
        }
        else if(editingMedia!=null && event.type.equals("type_video")){
            int position = MediaSingleInstance.INSTANCE.selectMediaList.indexOf(editingMedia);
            editingMedia.imageTempPath = event.cropVideoThumb;
            editingMedia.viewRotateDegree = event.rotateDegree;
            editingMedia.videoDegree = event.videoDegree;
            editingMedia.videoClipStart = event.startTime;
            editingMedia.videoClipEnd = event.endTime;
            editingMedia.videoCrop = event.videoCrop;
            editingMedia.videoTop = event.videoTop;
            if(event.videoCrop) {
                editingMedia.cropDuration = event.videoDuration;
            }else {
                editingMedia.duration = event.videoDuration;
            }
            if (!event.isDelete) {
                recyclerView.getItemAdapter().notifyItemChanged(position);
            }
            else {
                editingMedia.selectNum = 0;
                recyclerView.getItemAdapter().removeAt(position);
            }
        }
    }
}
