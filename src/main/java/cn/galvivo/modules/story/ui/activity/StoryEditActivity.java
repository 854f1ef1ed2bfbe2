/*
 * Story editor screen. It loads a story configuration from the server, turns its photo slots into
 * list rows, and fetches the story's audio on a worker thread. The user can then fill, reorder,
 * delete and append media rows before everything is published to StoryDataPool and the preview
 * opens. Picker screens are opened after editingPosition records the target row, and their results
 * return as StoryResEvent over EventBus to replace that row or append new ones. The static methods
 * at the end give the listeners and the audio tasks access to the activity's fields.
 */
package cn.galvivo.modules.story.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.story.manager.StoryRenderContextManager;
import cn.galvivo.modules.story.model.bean.StoryConf;
import cn.galvivo.modules.story.model.bean.StoryDataPool;
import cn.galvivo.modules.story.model.bean.StoryItem;
import cn.galvivo.modules.story.model.bean.StoryMusic;
import cn.galvivo.modules.story.model.bean.Video;
import cn.galvivo.modules.story.model.event.StoryResEvent;
import cn.galvivo.modules.story.ui.adapter.StoryEditAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.Renderer;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import cn.galvivo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 故事编辑
 */
public class StoryEditActivity extends BaseActivity {
    /**
     * Intent extra key; onNewIntent finishes the screen when a new intent carries it as true.
     */
    public static final String ISFINISH = "finish";

    /**
     * Filled by loadData or the posted audio tasks, and handed as this same object to
     * StoryDataPool by the next button.
     */
    public StoryMusic storyMusic = new StoryMusic();
    public RecyclerView recyclerView;
    public ImageView backButton;
    public TextView nextButton;
    public StoryEditAdapter adapter;
    public View bottomMenu;
    public View footerView;
    /**
     * Shown by loadData and dismissed there on failure or when there is no audio; otherwise the
     * posted audio task dismisses it.
     */
    public Dialog progressDialog;
    /**
     * Video id from the intent, -1 when absent; loadData uses it only when shootDirectly is false.
     */
    public int videoId;
    public String topic = "";
    public boolean shootDirectly;
    /**
     * Cleared when the config disables photo editing. It gates long-press drag, showBottomMenu and
     * the adapter's editable state.
     */
    public boolean photoEditEnabled = true;
    /**
     * Row that a picker result should replace; -1 means the result is appended as new rows. Every
     * open* method sets it.
     */
    public int editingPosition;
    /**
     * Row whose select box is open, or -1 for none. The more button toggles it, and clearSelectBox
     * closes the box at that row.
     */
    public int selectedPosition;

    public StoryEditActivity() {
        editingPosition = -1;
        selectedPosition = -1;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The renderer and render context are set up before super.onCreate; the context is
        // destroyed only when the user confirms leaving in onBackPressed.
        Renderer.setup();
        StoryRenderContextManager.INS.init();
        super.onCreate(bundle);
        // Registered so onMessageEvent receives picker results; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Emptying the shared pool first keeps values from an earlier editing session out of this
        // one.
        StoryDataPool.INSTANCE.clear();
        setContentView(R.layout.story_edit_activity);
        videoId = getIntent().getIntExtra("videoId", -1);
        shootDirectly = getIntent().getBooleanExtra("shootDirectly", false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        backButton = (ImageView) findViewById(R.id.back_button);
        nextButton = (TextView) findViewById(R.id.next_button);
        // initBottomMenu must run before initRecyclerView: it inflates the footer against
        // recyclerView's parent, and initRecyclerView attaches that footer to the adapter.
        initBottomMenu();
        initRecyclerView();

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                StoryEditActivity.this.onBackPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A row still of type "none" has no media yet, so a toast is shown and nothing is
                // published.
                for (StoryItem item : StoryEditActivity.getAdapter(StoryEditActivity.this).getData()) {
                    if (item.type.equals("none")) {
                        ToastUtils2.showShortToast(StoryEditActivity.getActivity(StoryEditActivity.this), "有未添加素材的空条目，请添加素材");
                        return;
                    }
                }

                // Logs a stat event with the row count; a JSON error is only logged and does not
                // stop the flow.
                try {
                    JSONObject object = new JSONObject();
                    object.put("count", StoryEditActivity.getAdapter(StoryEditActivity.this).getData().size());
                    StatUtil.onEvent(183, object);
                } catch (JSONException e) {
                    LogUtil.e(e);
                }

                // The preview reads rows, music, topic and follow flag from the shared pool;
                // isFollow is true whenever the editor was opened for a video rather than for
                // direct shooting.
                StoryDataPool pool = StoryDataPool.INSTANCE;
                pool.storyItems = StoryEditActivity.getAdapter(StoryEditActivity.this).getData();
                pool.storyMusic = StoryEditActivity.getStoryMusic(StoryEditActivity.this);
                pool.topic = StoryEditActivity.getTopic(StoryEditActivity.this);
                pool.isFollow = !StoryEditActivity.isShootDirectly(StoryEditActivity.this);
                StoryPreviewActivity.showActivity(StoryEditActivity.this, false);
            }
        });
        // Started last, once views, adapter and footer exist, because its callback fills the
        // adapter and may hide the footer.
        loadData();
    }

    /**
     * Inflates the footer without attaching it, so recyclerView must already be found; the footer
     * holds the add button and the bottom menu.
     */
    public final void initBottomMenu() {
        footerView = LayoutInflater.from(this).inflate(R.layout.story_edit_footer, (ViewGroup) recyclerView.getParent(), false);
        bottomMenu = footerView.findViewById(R.id.story_edit_bottom_menu);
        ((ImageView) footerView.findViewById(R.id.add_photo_container)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The add button closes any open row select box and toggles the footer menu by its
                // current visibility.
                StoryEditActivity.clearSelectBoxFor(StoryEditActivity.this);
                if (StoryEditActivity.getBottomMenu(StoryEditActivity.this).getVisibility() == View.VISIBLE) {
                    StoryEditActivity.hideBottomMenuFor(StoryEditActivity.this);
                } else {
                    StoryEditActivity.showBottomMenuFor(StoryEditActivity.this);
                }
            }
        });

        // Footer menu entries pass -1 as the row index, so the picked media is appended rather
        // than replacing a row.
        View.OnClickListener bottomMenuClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.story_add_camera: {
                        StoryEditActivity.openCameraFor(StoryEditActivity.this, -1);
                        break;
                    }
                    case R.id.story_add_photo: {
                        StoryEditActivity.openPhotoPickerFor(StoryEditActivity.this, -1);
                        break;
                    }
                    case R.id.story_add_video: {
                        StoryEditActivity.openVideoPickerFor(StoryEditActivity.this, -1);
                        break;
                    }
                    case R.id.story_add_pic_search_baidu: {
                        StoryEditActivity.openPicSearchFor(StoryEditActivity.this, -1);
                        break;
                    }
                }
            }
        };

        bottomMenu.findViewById(R.id.story_add_camera).setOnClickListener(bottomMenuClickListener);
        bottomMenu.findViewById(R.id.story_add_photo).setOnClickListener(bottomMenuClickListener);
        bottomMenu.findViewById(R.id.story_add_video).setOnClickListener(bottomMenuClickListener);
        bottomMenu.findViewById(R.id.story_add_pic_search_baidu).setOnClickListener(bottomMenuClickListener);
    }

    public final void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops at the bottom of a list taller than the screen (it cannot
                // scroll down but can scroll up), the footer menu is revealed and any row
                // selection closed. A list that fits on screen never triggers this.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(-1)) {
                        StoryEditActivity.showBottomMenuFor(StoryEditActivity.this);
                        StoryEditActivity.clearSelectBoxFor(StoryEditActivity.this);
                    }
                }
            }
        });

        adapter = new StoryEditAdapter(new ArrayList());
        recyclerView.setAdapter(adapter);
        adapter.addFooterView(footerView);

        // Drag flags 3 are ItemTouchHelper UP (1) plus DOWN (2), so rows move only vertically, and
        // swipe flags 0 turn swiping off. Long-press drag reads photoEditEnabled each time.
        DragAndSwipeCallback dragAndSwipeCallback = new DragAndSwipeCallback(adapter.getDraggableModule()) {
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(3, 0);
            }

            public boolean isLongPressDragEnabled() {
                return StoryEditActivity.isPhotoEditEnabled(StoryEditActivity.this);
            }
        };
        adapter.getDraggableModule().setItemTouchHelperCallback(dragAndSwipeCallback);
        // Enabled here; loadData turns it off when the config disables photo editing.
        adapter.getDraggableModule().setDragEnabled(true);
        adapter.getDraggableModule().setOnItemDragListener(new OnItemDragListener() {
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
                ((ImageView) viewHolder.itemView.findViewById(R.id.story_drag)).setImageResource(R.drawable.ic_drag_big);
                StoryEditActivity.hideBottomMenuFor(StoryEditActivity.this);

                // Dragging the selected row hides its own select box and menu in place; dragging
                // any other row closes the selection instead.
                if (position == StoryEditActivity.getSelectedPosition(StoryEditActivity.this)) {
                    StoryItem item = StoryEditActivity.getAdapter(StoryEditActivity.this).getItem(position);
                    if (item != null) {
                        item.showSelectBox = false;
                        viewHolder.itemView.findViewById(R.id.story_edit_bottom_menu).setVisibility(View.GONE);
                    }
                } else {
                    StoryEditActivity.clearSelectBoxFor(StoryEditActivity.this);
                }

                // Lifts the row's card by 2dp while it is dragged; onItemDragEnd sets both values
                // back to 0.
                viewHolder.itemView.findViewById(R.id.linear).setElevation(AppUtil.dp2px(2.0F));
                viewHolder.itemView.findViewById(R.id.linear).setTranslationZ(AppUtil.dp2px(2.0F));
            }

            public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int position, RecyclerView.ViewHolder viewHolder1, int position1) {
            }

            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
                ((ImageView) viewHolder.itemView.findViewById(R.id.story_drag)).setImageResource(R.drawable.ic_drag);
                viewHolder.itemView.findViewById(R.id.linear).setElevation(0F);
                viewHolder.itemView.findViewById(R.id.linear).setTranslationZ(0F);
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Each picker button opens its screen for this row, so the result replaces it, and
                // then closes the row's select box.
                StoryItem item = StoryEditActivity.getAdapter(StoryEditActivity.this).getItem(position);
                if (item != null) {
                    switch (view.getId()) {
                        case R.id.story_add_photo: {
                            StoryEditActivity.openPhotoPickerFor(StoryEditActivity.this, position);
                            item.showSelectBox = false;
                            StoryEditActivity.getAdapter(StoryEditActivity.this).notifyItemChanged(position);
                            break;
                        }
                        case R.id.story_add_camera: {
                            StoryEditActivity.openCameraFor(StoryEditActivity.this, position);
                            item.showSelectBox = false;
                            StoryEditActivity.getAdapter(StoryEditActivity.this).notifyItemChanged(position);
                            break;
                        }
                        case R.id.story_add_pic_search_baidu: {
                            StoryEditActivity.openPicSearchFor(StoryEditActivity.this, position);
                            item.showSelectBox = false;
                            StoryEditActivity.getAdapter(StoryEditActivity.this).notifyItemChanged(position);
                            break;
                        }
                        case R.id.story_add_video: {
                            StoryEditActivity.openVideoPickerFor(StoryEditActivity.this, position);
                            item.showSelectBox = false;
                            StoryEditActivity.getAdapter(StoryEditActivity.this).notifyItemChanged(position);
                            break;
                        }
                        // Removing a row re-evaluates the next button, which needs at least three
                        // rows.
                        case R.id.story_add_delete: {
                            StoryEditActivity.getAdapter(StoryEditActivity.this).remove(position);
                            StatUtil.onEvent(196);
                            StoryEditActivity.updateNextButtonFor(StoryEditActivity.this);
                            break;
                        }
                        // Toggles this row's select box. A second tap on the open row closes it
                        // and resets selectedPosition to -1. Otherwise the previous selection
                        // closes, the footer menu is hidden without animation, and this row opens
                        // and scrolls into view.
                        case R.id.story_add_more: {
                            StatUtil.onEvent(195);
                            AppUtil.closeKeyBoard(StoryEditActivity.this);
                            if (item.showSelectBox) {
                                item.showSelectBox = false;
                                StoryEditActivity.getAdapter(StoryEditActivity.this).notifyItemChanged(position);
                                StoryEditActivity.setSelectedPosition(StoryEditActivity.this, -1);
                                return;
                            }
                            StoryEditActivity.clearSelectBoxFor(StoryEditActivity.this);
                            StoryEditActivity.getBottomMenu(StoryEditActivity.this).setVisibility(View.GONE);
                            item.showSelectBox = true;
                            StoryEditActivity.getAdapter(StoryEditActivity.this).notifyItemChanged(position);
                            StoryEditActivity.setSelectedPosition(StoryEditActivity.this, position);
                            StoryEditActivity.getRecyclerView(StoryEditActivity.this).smoothScrollToPosition(position);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing when no row is selected; selectedPosition keeps its value, so callers that need
     * it cleared set it themselves.
     */
    public final void clearSelectBox() {
        if (selectedPosition != -1) {
            StoryItem item = adapter.getItem(selectedPosition);
            if (item != null) {
                item.showSelectBox = false;
                adapter.notifyItemChanged(selectedPosition);
            }
        }
    }

    /**
     * Acts only when photo editing is enabled and the menu is not already visible. It shows the
     * menu, scales it from 0 to 1 on both axes over 200 ms, and then scrolls to the last adapter
     * position so the footer holding the menu comes into view.
     */
    public final void showBottomMenu() {
        if (photoEditEnabled) {
            if (bottomMenu.getVisibility() != View.VISIBLE) {
                bottomMenu.setVisibility(View.VISIBLE);
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(bottomMenu, "scaleX", new float[]{0F, 1.0F});
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(bottomMenu, "scaleY", new float[]{0F, 1.0F});
                animatorSet.setDuration(200L);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.play(scaleXAnimator).with(scaleYAnimator);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    public void onAnimationStart(Animator animation) {
                    }

                    public void onAnimationEnd(Animator animation) {
                        StoryEditActivity.getRecyclerView(StoryEditActivity.this).smoothScrollToPosition(StoryEditActivity.getAdapter(StoryEditActivity.this).getItemCount() - 1);
                    }

                    public void onAnimationCancel(Animator animation) {
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.start();
            }
        }
    }

    /**
     * Scales the menu from 1 to 0 over 200 ms and sets it GONE only when the animation ends, so
     * during the animation it still reads as VISIBLE.
     */
    public final void hideBottomMenu() {
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(bottomMenu, "scaleX", new float[]{1.0F, 0F});
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(bottomMenu, "scaleY", new float[]{1.0F, 0F});
            animatorSet.setDuration(200L);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    StoryEditActivity.getBottomMenu(StoryEditActivity.this).setVisibility(View.GONE);
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Duration passed to the capture and picker screens. For -1 (a new row) it returns 5. For an
     * existing row it returns that row's duration only when the pool marks photo editing disabled,
     * and otherwise 5. Example: a row with duration 3 gives 3 when photo_edit_disable is true and
     * 5 when it is false.
     */
    public final float getItemDuration(int itemIndex) {
        if (itemIndex == -1) {
            return 5.0F;
        } else {
            StoryItem item = adapter.getItem(itemIndex);
            if (item != null && StoryDataPool.INSTANCE.photo_edit_disable) {
                return item.duration;
            }
            return 5.0F;
        }
    }

    /**
     * Logs its stat event and stores the target row before leaving, so the StoryResEvent that
     * comes back knows which row it belongs to.
     */
    public final void openCamera(int itemIndex) {
        StatUtil.onEvent(197);
        editingPosition = itemIndex;
        TakePhotoAndVideoActivity.showActivity(StoryEditActivity.this, getItemDuration(itemIndex), false);
    }

    public final void openPhotoPicker(int itemIndex) {
        StatUtil.onEvent(198);
        editingPosition = itemIndex;
        // The fourth argument is true only when appending (itemIndex -1); the video picker always
        // passes false.
        SelectPhotoOrVideoActivity.showActivity(this, "photo", getItemDuration(itemIndex), itemIndex == -1, false);
    }

    public final void openVideoPicker(int itemIndex) {
        StatUtil.onEvent(199);
        editingPosition = itemIndex;
        SelectPhotoOrVideoActivity.showActivity(this, "video", getItemDuration(itemIndex), false, false);
    }

    public final void openPicSearch(int itemIndex) {
        StatUtil.onEvent(200);
        editingPosition = itemIndex;
        BaiduSearchPicActivity.showActivity(this, false);
    }

    /**
     * Replaces the default back handling with a confirm dialog. Only on confirm is the screen
     * finished and the render context destroyed; cancel does nothing.
     */
    public void onBackPressed() {
        CommonDialog.showSingleButton(this, "确定放弃正编辑的内容？", new CommonDialog.CommonDialogListener() {
            public void onConfirm() {
                StoryEditActivity.this.finish();
                StoryRenderContextManager.INS.destroy();
            }

            public void onCancel() {
            }
        });
    }

    /**
     * Enabled only with three or more rows: two rows disable it, three enable it.
     */
    public final void updateNextButton() {
        if (adapter.getData().size() < 3) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Uses the base config when shooting directly and the config for videoId otherwise; the
     * request runs asynchronously, with the callback on the main thread.
     */
    public final void loadData() {
        progressDialog = AppUtil.showProgressDialog(mActivity, MyApplication.getToString(R.string.loading));
        (shootDirectly ? ApiClient.getInstance().getApiService().getStoryBaseConf() : ApiClient.getInstance().getApiService()
                .getStoryConf(videoId)).enqueue(new Callback<BaseResponse<StoryConf>>() {
            public void onResponse(Call<BaseResponse<StoryConf>> call, Response<BaseResponse<StoryConf>> response) {
                // A missing body, a state other than 200, or missing data or conf all close the
                // screen, after a toast with the server message if one was given.
                if (response.body() == null || response.body().state != 200 || response.body().data == null || response.body().data.getConf() == null) {
                    AppUtil.safeDismiss(progressDialog);
                    if (response.body() != null && ValidationUtils.isStringNotEmpty(response.body().msg)) {
                        ToastUtils2.showShortToast(StoryEditActivity.getToastActivity(StoryEditActivity.this), response.body().msg);
                    }
                    StoryEditActivity.this.finish();
                    return;
                }
                StoryConf data = response.body().data;
                StoryConf.ConfBean conf = data.getConf();
                // With photo editing disabled the adapter is read-only, the footer is hidden and
                // dragging is turned off.
                photoEditEnabled = !conf.isPhoto_edit_disable();
                StoryEditActivity.getAdapter(StoryEditActivity.this).setEditable(StoryEditActivity.isPhotoEditEnabled(StoryEditActivity.this));

                if (!StoryEditActivity.isPhotoEditEnabled(StoryEditActivity.this)) {
                    StoryEditActivity.getFooterView(StoryEditActivity.this).setVisibility(View.GONE);
                    StoryEditActivity.getAdapter(StoryEditActivity.this).getDraggableModule().setDragEnabled(false);
                }

                List<StoryConf.ConfBean.PhotosBean> photos = conf.getPhotos();
                // Rows are built from the config's photo slots, then the next button is
                // re-evaluated for their count.
                StoryEditActivity.getAdapter(StoryEditActivity.this).addData(StoryEditActivity.convertPhotosFor(StoryEditActivity.this, photos));
                StoryEditActivity.updateNextButtonFor(StoryEditActivity.this);
                topic = data.getStory_name();
                StoryConf.ConfBean.AudioBean audio = conf.getAudio();
                // The story id and both edit-disable flags go to the shared pool; getItemDuration
                // reads photo_edit_disable from there.
                StoryDataPool pool = StoryDataPool.INSTANCE;
                pool.story_id = data.getStory_id();
                pool.audio_edit_disable = conf.isAudio_edit_disable();
                pool.photo_edit_disable = conf.isPhoto_edit_disable();
                // With an audio URL the progress dialog stays up during the download, and the
                // posted audio task dismisses it.
                if (audio != null && ValidationUtils.isStringNotEmpty(audio.getUrl())) {
                    StoryEditActivity.applyAudioFor(StoryEditActivity.this, audio);
                } else {
                    // Without audio the dialog is dismissed now. The music falls back to a default
                    // file resolved through FilePathUtil, with start 0 and end -1.
                    AppUtil.safeDismiss(progressDialog);
                    if (StoryEditActivity.isShootDirectly(StoryEditActivity.this)) {
                        StoryEditActivity.showBottomMenuFor(StoryEditActivity.this);
                    }
                    StoryEditActivity.getStoryMusic(StoryEditActivity.this).type = "local";
                    StoryEditActivity.getStoryMusic(StoryEditActivity.this).localPath = FilePathUtil.resolvePath("local/default_audio.m4a");
                    StoryEditActivity.getStoryMusic(StoryEditActivity.this).etag = FileMd5Util.getMd5(StoryEditActivity.getStoryMusic(StoryEditActivity.this).localPath);
                    StoryEditActivity.getStoryMusic(StoryEditActivity.this).start = 0.0F;
                    StoryEditActivity.getStoryMusic(StoryEditActivity.this).end = -1.0F;
                }
            }

            // A network failure dismisses the dialog and closes the screen without a message.
            public void onFailure(Call<BaseResponse<StoryConf>> call, Throwable throwable) {
                AppUtil.safeDismiss(progressDialog);
                StoryEditActivity.this.finish();
            }
        });
    }

    /**
     * Makes one StoryItem per photo slot, in order, copying the text as the subtitle plus the
     * filter, duration and transition; no media is attached. An empty list gives an empty result.
     */
    public final ArrayList<StoryItem> convertPhotos(List<StoryConf.ConfBean.PhotosBean> list) {
        ArrayList<StoryItem> result = new ArrayList<>();
        StoryItem tempItem;
        for (int index = 0; index < list.size(); ++index) {
            tempItem = new StoryItem();
            StoryConf.ConfBean.PhotosBean bean = list.get(index);
            tempItem.subtitle = bean.getText();
            tempItem.filter = bean.getFilter();
            tempItem.duration = bean.getDuration();
            tempItem.transition = bean.getTransition();
            result.add(tempItem);
        }
        return result;
    }

    public final void downloadAudio(StoryConf.ConfBean.AudioBean audioBean) {
        // A plain new thread is used because AudioDownloadTask makes a blocking request; results
        // come back through the UI handler.
        new Thread(new AudioDownloadTask(this, audioBean)).start();
    }

    /**
     * Copies the body stream to filePath in 8192-byte chunks and returns true only after a full
     * copy and flush. A read or write error returns false. A close error in finally also overrides
     * a pending true, because the outer catch then returns false.
     */
    public static boolean saveResponseBody(ResponseBody body, String filePath) {
        try {
            File ourFile = new File(filePath);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[8192];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(ourFile);
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                return true;
            } catch (IOException ignored) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Opens the editor for a video, not in direct-shoot mode.
     */
    public static void showActivity(Context context, int videoId, boolean finish) {
        showActivity(context, videoId, finish, false);
    }

    public static void showActivity(Context context, int videoId, boolean finish, boolean shootDirectly) {
        Intent intent = new Intent(context, StoryEditActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("shootDirectly", shootDirectly);
        // With finish set, the intent goes through PushJumpHandler instead of a plain
        // startActivity.
        if (finish) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    public static void showActivity(Context context, Video video, boolean finish) {
        // The id is read from the route's data map, cast to Integer and unboxed, so a missing id
        // throws NullPointerException.
        showActivity(context, (Integer) ((Map) video.getRoute().get("data")).get("id"), finish);
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(ISFINISH, false)) {
            finish();
        }
    }

    /**
     * Runs on the main thread. With editingPosition set, the event item's type, photo and video
     * are copied into that row. Otherwise the event's list is appended, or its single item when
     * the list is null. editingPosition is not reset here, so it keeps pointing at the same row
     * until the next open* call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StoryResEvent event) {
        if (editingPosition != -1) {
            StoryItem item = event.storyItem;
            StoryItem dest = adapter.getItem(editingPosition);
            dest.type = item.type;
            dest.storyPhoto = item.storyPhoto;
            dest.storyVideo = item.storyVideo;
            adapter.notifyItemChanged(editingPosition);
        } else {
            List<StoryItem> list = event.storyItemList;
            if (list != null) {
                adapter.addData(list);
            } else {
                adapter.addData(event.storyItem);
            }
        }
        updateNextButton();
    }

    /**
     * Static bridges that the anonymous listeners and the audio tasks use to reach the activity's
     * fields and methods.
     */
    public static StoryEditAdapter getAdapter(StoryEditActivity activity) {
        return activity.adapter;
    }

    public static Activity getActivity(StoryEditActivity activity) {
        return activity.mActivity;
    }

    public static void openPhotoPickerFor(StoryEditActivity activity, int itemIndex) {
        activity.openPhotoPicker(itemIndex);
    }

    public static void openVideoPickerFor(StoryEditActivity activity, int itemIndex) {
        activity.openVideoPicker(itemIndex);
    }

    public static void openPicSearchFor(StoryEditActivity activity, int itemIndex) {
        activity.openPicSearch(itemIndex);
    }

    public static boolean isPhotoEditEnabled(StoryEditActivity activity) {
        return activity.photoEditEnabled;
    }

    /**
     * Each static setter stores the value and returns it unchanged.
     */
    public static boolean setPhotoEditEnabled(StoryEditActivity activity, boolean value) {
        activity.photoEditEnabled = value;
        return value;
    }

    public static int getSelectedPosition(StoryEditActivity activity) {
        return activity.selectedPosition;
    }

    public static int setSelectedPosition(StoryEditActivity activity, int position) {
        activity.selectedPosition = position;
        return position;
    }

    public static RecyclerView getRecyclerView(StoryEditActivity activity) {
        return activity.recyclerView;
    }

    public static void updateNextButtonFor(StoryEditActivity activity) {
        activity.updateNextButton();
    }

    public static View getFooterView(StoryEditActivity activity) {
        return activity.footerView;
    }

    public static ArrayList convertPhotosFor(StoryEditActivity activity, List list) {
        return activity.convertPhotos(list);
    }

    /**
     * Only starts downloadAudio; the music is applied later by the task it posts.
     */
    public static void applyAudioFor(StoryEditActivity activity, StoryConf.ConfBean.AudioBean audioBean) {
        activity.downloadAudio(audioBean);
    }

    public static StoryMusic getStoryMusic(StoryEditActivity activity) {
        return activity.storyMusic;
    }

    /**
     * Returns mActivity, the same as getActivity.
     */
    public static Activity getToastActivity(StoryEditActivity activity) {
        return activity.mActivity;
    }

    /**
     * Wrapper over saveResponseBody, called by AudioDownloadTask from its worker thread.
     */
    public static boolean saveResponse(ResponseBody body, String filePath) {
        return saveResponseBody(body, filePath);
    }

    public static String getTopic(StoryEditActivity activity) {
        return activity.topic;
    }

    public static String setTopic(StoryEditActivity activity, String topic) {
        activity.topic = topic;
        return topic;
    }

    public static boolean isShootDirectly(StoryEditActivity activity) {
        return activity.shootDirectly;
    }

    public static void clearSelectBoxFor(StoryEditActivity activity) {
        activity.clearSelectBox();
    }

    public static View getBottomMenu(StoryEditActivity activity) {
        return activity.bottomMenu;
    }

    public static void hideBottomMenuFor(StoryEditActivity activity) {
        activity.hideBottomMenu();
    }

    public static void showBottomMenuFor(StoryEditActivity activity) {
        activity.showBottomMenu();
    }

    public static void openCameraFor(StoryEditActivity activity, int itemIndex) {
        activity.openCamera(itemIndex);
    }
}
