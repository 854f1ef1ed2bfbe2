/*
 * Screen for writing and publishing a help post with a title, body text, up to nine photos and an
 * optional anonymous flag. Photos come in from a shared selection singleton through EventBus
 * events, and the selection list drives both the horizontal photo strip and the post request.
 * Tapping publish with photos first scales and uploads them on a background thread, giving each an
 * upload path. Only after a successful upload does it call submitPost, which sends those paths
 * with the text. EventBus events also report photo removals, and a successful post announces
 * itself through one.
 */
package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import app.media3.PhotoUtil;
import app.util2.ImageLoader;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.UploadFile;
import cn.galvivo.bean.eventbus.AddPhotoDoneEvent;
import cn.galvivo.bean.eventbus.PostCreateDoneEvent;
import cn.galvivo.bean.eventbus.RemovePhotoEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.main.model.bean.PhotoMultiSelectInstance;
import cn.galvivo.modules.main.model.bean.PostCreateBean;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import navigation.PushJumpHandler;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpPublishActivity extends BaseActivity implements View.OnClickListener {
    private Button publishButton;
    protected EditText titleEdit;
    protected EditText contentEdit;

    /**
     * These limits are only used for the warning toasts and the remaining-count label; the
     * watchers below never cut the text.
     */
    private int maxTitleLength = 30;
    private int maxContentLength = 300;

    private TextView countText;
    private TextView anonymousToggle;

    /**
     * Caps the photo strip: once this many photos are selected, the add tile is no longer shown.
     */
    private int maxImageCount = 9;             //最多选择几张照片
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private Handler handler = new Handler();
    protected CustomProgressDialog progressDialog;

    /**
     * Set when a photo is removed so that onResume redraws the strip; removal itself does not
     * notify the adapter.
     */
    private boolean needsRefresh;

    public static void showActivity(Context context, boolean finishCurrent) {
        Intent intent = new Intent(context, HelpPublishActivity.class);
        PushJumpHandler.startActivity(context, intent, finishCurrent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Publish button; enabled only while both fields are non-empty, see updateSubmitButton.
        if (id == R.id.btn_post) {//发布
            handleSubmitClick();
        } else if (id == R.id.btn_anoymous) {//匿名
            // The selected state is the anonymous flag itself; submitPost reads it back when
            // building the request.
            anonymousToggle.setSelected(!anonymousToggle.isSelected());
        }
    }

    /**
     * With photos selected, the upload path runs first and ends by calling submitPost; without
     * photos the post is sent directly.
     */
    private void handleSubmitClick() {
        if (selectedMedia.size() > 0) {
            uploadImagesThenSubmit();
        } else {
            submitPost();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_publish);

        // Empties the shared selection so a new screen starts with no photos carried over from an
        // earlier picker session.
        PhotoMultiSelectInstance.INSTANCE.clearCache();

        publishButton = (Button) findViewById(R.id.btn_post);
        publishButton.setOnClickListener(this);

        titleEdit = findViewById(R.id.et_title);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int count = editable.length();
                // Warns once the length reaches the limit but leaves the text as typed.
                if (count >= maxTitleLength) {
                    ToastUtils2.showShortToast(activity, "标题不可超过30字符");
                }
                updateSubmitButton();
            }
        });

        contentEdit = findViewById(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int count = editable.length();
                // Worked example: 120 characters typed gives 300 - 120 = 180, shown as
                // "还可以输入180字".
                int remainingCount = maxContentLength - count;
                countText.setText("还可以输入" + remainingCount + "字");

                if (count >= maxContentLength) {
                    ToastUtils2.showShortToast(activity, "内容不可超过300字符");
                }
                updateSubmitButton();
            }
        });

        // Assigned after the watcher is attached, which is fine because afterTextChanged only runs
        // once the user edits.
        countText = findViewById(R.id.tv_count);

        anonymousToggle = (TextView) findViewById(R.id.btn_anoymous);
        anonymousToggle.setOnClickListener(this);
        // Always visible here because canPostAnonymously returns true; a subclass returning false
        // hides the toggle.
        if (canPostAnonymously()) {
            anonymousToggle.setVisibility(View.VISIBLE);
        } else {
            anonymousToggle.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Five dp on every side, so neighbouring photos end up 10 dp apart.
                int space = AppUtil.dp2px(5f);
                outRect.right = space;
                outRect.left = space;
                outRect.bottom = space;
                outRect.top = space;
            }
        });
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        // Must be paired with the unregister in onDestroy; the two @Subscribe handlers only
        // receive events while registered.
        EventBus.getDefault().register(this);

        // Both fields start empty, so the button starts disabled.
        updateSubmitButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddPhotoDoneEvent event){
        // Replaces the local list with the picker's full selection instead of appending, so photos
        // chosen earlier are not duplicated.
        selectedMedia.clear();
        selectedMedia.addAll(PhotoMultiSelectInstance.INSTANCE.selectMediaList);
        refreshPhotoList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            refreshPhotoList();
        }
    }

    private void refreshPhotoList() {
        adapter.notifyDataSetChanged();
        // The delay lets the RecyclerView lay out the new item count before scrolling to the last
        // tile (the add tile, or the last photo when full).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        }, 200);
    }

    private void updateProgress(final int progress) {
        // Upload progress callbacks may arrive off the main thread, so the dialog update is posted
        // to the main-thread handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.updateProgress(progress);//刷新进度
            }
        });
    }

    /**
     * Returns true here; when false, the toggle is hidden and the anonymous field of the request
     * is left unset.
     */
    public boolean canPostAnonymously() {
        return true;
    }

    public void submitPost() {
        // After an upload the dialog is still showing, so only its message changes instead of
        // opening a second dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("正在提交帖子");
        } else {
            progressDialog = AppUtil.showProgressDialog(activity, "正在提交帖子");
        }

        PostCreateBean postBean = new PostCreateBean();
        postBean.title = titleEdit.getText().toString();
        postBean.desc = contentEdit.getText().toString();

        postBean.images = new ArrayList<>();
        for (int i = 0; i < selectedMedia.size(); i++) {
            MediaInfo mediaInfo = selectedMedia.get(i);
            // uploadPath is filled in by uploadImagesThenSubmit before this runs; the request
            // carries remote paths, not local files.
            postBean.images.add(mediaInfo.uploadPath);
        }

        if (canPostAnonymously()) {
            postBean.anonymous = anonymousToggle.isSelected();
        }
        ApiClient.getInstance().getApiService().publishHelpPost(postBean).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                AppUtil.safeDismiss(progressDialog);
                // With no body the dialog is dismissed and nothing else happens: no toast, and the
                // screen stays open.
                if (response == null || response.body() == null) {
                    return;
                }

                BaseResponse<EmptyResponse> result = response.body();
                // 200 posts PostCreateDoneEvent so other screens can react, then closes this one;
                // 401110 opens the phone-binding screen and keeps this one open.
                if (result.state == 200) {
                    PostCreateDoneEvent event = new PostCreateDoneEvent("");
                    EventBus.getDefault().post(event);
                    finish();
                } else if (result.state == 401110) {
                    //绑定手机号
                    BindPhoneActivity.showActivity(activity, "comment", false);
                }
                // The server message is shown for every state, success included, whenever it is
                // non-empty.
                if (ValidationUtils.isStringNotEmpty(result.msg)) {
                    ToastUtils2.showShortToast(activity, result.msg);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                AppUtil.safeDismiss(progressDialog);
                ToastUtils2.showShortToast(activity, "提交失败");
            }
        });
    }

    private void updateSubmitButton() {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();

        // Both title and body must be non-empty; photos and the anonymous flag do not affect the
        // button.
        boolean isValid = ValidationUtils.isStringNotEmpty(title) &&
                ValidationUtils.isStringNotEmpty(content);

        if (isValid) {
            publishButton.setEnabled(true);
            publishButton.setTextColor(Color.parseColor("#f55a45"));
        } else {
            publishButton.setEnabled(false);
            publishButton.setTextColor(Color.parseColor("#80222222"));
        }
    }

    private void uploadImagesThenSubmit() {
        int size = selectedMedia.size();
        // Divides by the photo count; this method is only reached from handleSubmitClick when at
        // least one photo is selected, so size is never zero.
        int percent = 100 / size;

        progressDialog = AppUtil.showProgressDialog(this.activity, "正在上传图片");

        // Scaling and signing run off the main thread; every UI change below goes back through the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<UploadFile> files = new ArrayList<>();
                for (int i = 0; i < selectedMedia.size(); i++) {
                    MediaInfo mediaInfo = selectedMedia.get(i);
                    // Each photo gets a fresh remote path on every attempt, and submitPost later
                    // reads this field.
                    mediaInfo.uploadPath = AppUtil.getPhotoUploadPath();
                    UploadFile file = new UploadFile(mediaInfo.uploadPath);
                    // Scales the local image so its shorter side is 720 before upload; the scaled
                    // copy is uploaded and the original path stays in imagePath.
                    String lpath = PhotoUtil.scaleToMinSide(mediaInfo.imagePath, 720);
                    file.setLocalPath(lpath);
                    files.add(file);
                }

                CloudAdapter.INSTANCE.getSignAndUpload(files, "qcloud", "topic", new CloudAdapter.UploadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int progress) {
                        updateProgress(progress);
                    }

                    @Override
                    public void onResult(boolean successFlag, UploadFile file) {
                        if (successFlag) {
                            // Forces the dialog to 100 before handing over to submitPost, which
                            // reuses the same dialog.
                            updateProgress(100);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    submitPost();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.safeDismiss(progressDialog);
                                    ToastUtils2.showShortToast(activity, "上传图片失败");
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.safeDismiss(progressDialog);
                                ToastUtils2.showShortToast(activity, "上传图片失败");
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Selected photos in display order; the adapter, upload and request all index into this list.
     */
    protected List<MediaInfo> selectedMedia = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemovePhotoEvent event){
        int index = event.pos;
        // Ignores -1 and out-of-range positions, so a stale or duplicate event removes nothing.
        if (index == -1 || index >= selectedMedia.size()) {
            return;
        }
        needsRefresh = true;

        MediaInfo info = selectedMedia.get(index);

        //清理分类里的引用
        Map<String, List<MediaInfo>> map = PhotoMultiSelectInstance.INSTANCE.selectedMediaMap;
        // Also drops the photo from its bucket's list in the picker's per-bucket map, so it no
        // longer shows as selected there.
        if (map != null && info.bucket != null) {
            List<MediaInfo> list = map.get(info.bucket);
            if (ValidationUtils.isCollectionNotEmpty(list)) {
                list.remove(info);
            }
        }

        //更新其他的选中条目
        int removedNum = info.selectNum;
        // Renumbers later selections: the loop starts at list index removedNum, so with entries
        // numbered 1, 2, 3 in list order, removing number 2 starts at index 2 and turns 3 into 2;
        // the removed entry is then taken out.
        for (int i = removedNum; i < PhotoMultiSelectInstance.INSTANCE.selectMediaList.size(); i++) {
            MediaInfo m = PhotoMultiSelectInstance.INSTANCE.selectMediaList.get(i);
            if (m.selectNum > 0) {
                m.selectNum = m.selectNum - 1;
            }
        }
        PhotoMultiSelectInstance.INSTANCE.selectMediaList.remove(info);

        // Clears the number on the removed item so it reads as unselected if shown again.
        info.selectNum = 0;
        selectedMedia.remove(index);
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.item_edit_photo, parent, false);

            return new PhotoViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Adds one extra slot for the add tile until the cap is reached: 3 photos give 4
            // items, 9 photos give 9 and no add tile.
            return selectedMedia.size() >= maxImageCount ? selectedMedia.size() : selectedMedia.size() + 1;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            // The position just past the last photo can only exist while under the cap, so it is
            // the add tile.
            if (position == selectedMedia.size()) {//画+号
                holder.imageView.setImageResource(R.mipmap.btn_photo_add);
            } else {
                MediaInfo mediaInfo = selectedMedia.get(position);
                ImageLoader.loadImageWithCrossFade(activity, mediaInfo.imagePath, R.drawable.default_place_holder, holder.imageView);
            }
        }

    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
        }

        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            // Same check as onBindViewHolder: the last slot opens the photo picker, any other slot
            // opens the preview.
            if (position == selectedMedia.size()) {//点+号
                PhotoMultiSelectActivity.showActivity(activity, "", true, false);
            } else {
                // Reset before preview so only a removal made there (RemovePhotoEvent) triggers
                // the redraw in onResume.
                needsRefresh = false;
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < selectedMedia.size(); i++) {
                    paths.add(selectedMedia.get(i).imagePath);
                }
                // Passes all local paths plus the tapped index so the preview opens on the photo
                // that was tapped.
                PhotoMultiPreviewActivity.showActivity(activity, paths,  true, true, position, false);
            }
        }
    }

}
