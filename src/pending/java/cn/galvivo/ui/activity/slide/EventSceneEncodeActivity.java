/*
 * Encodes the cached slide scene into a video, then collects a name and tags and saves the result.
 * onCreate reads the shared SlideSceneCache, builds the tag grid and starts encoding on a worker
 * thread. Encode callbacks are posted to the main-thread handler and move the status field, which
 * the back and save buttons consult. Saving runs three background stages in order (save, upload
 * and commit), each with its own loading dialog and each posting its outcome back through the
 * handler. A failed upload or commit offers retry or exit, and the tag grid edits the shared tags
 * list in place.
 */
package cn.galvivo.ui.activity.slide;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.bean.VideoClip;
import cn.galvivo.cache.SlideSceneCache;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.ErrorReporter;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.hanlder.SlideSceneHandler;
import cn.galvivo.ui.view.LoadingDialog;
import cn.galvivo.ui.view.ThumbnailSlideView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.TaskCallback;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.UserUtil;

import com.umeng.share.R;

import java.util.ArrayList;
import java.util.List;

public class EventSceneEncodeActivity extends BaseActivity implements OnClickListener {

    /**
     * none holds until encoding starts, and stop is set by stopEncoding, after which callbacks
     * drop their results.
     */
    private enum EncodeStatus {none, encoding, success, fail, stop}

    /**
     * Shared scene state. If the singleton is null the activity reports and finishes before any
     * view setup, so every other field stays null.
     */
    private SlideSceneCache sceneCache;

    /**
     * Created in onCreate on the main thread, so each Runnable posted to it from a worker thread
     * runs on the UI thread, where views may be touched.
     */
    private Handler handler;

    private ThumbnailSlideView thumbnailView;

    /**
     * Reused by each save stage. Each stage replaces it with a new dialog, and the posted results
     * dismiss whichever dialog is current.
     */
    private LoadingDialog progressDialog;
    /**
     * Multiplies encode progress before display; at 1, a callback value of 0.456 shows as 46 on
     * the bar.
     */
    private float progressScale = 1;
    private ProgressBar progressBar;
    private TextView statusText;
    private View failPanel;
    private View successPanel;
    private EditText nameEdit;
    private TextView countText;
    private GridView tagGrid;
    private final int maxNameLength = 10;
    private final int maxTagInputLength = 4;
    /**
     * Number of read-only tag slots taken from the scene; with three columns they fill the first
     * grid row.
     */
    private final int initialTagCount = 3;
    private final int columnCount = 3;
    /**
     * Working tag list: the initial tags first, then user-entered tags. An index in this list
     * equals a grid position.
     */
    private List<String> tags;
    private TagAdapter tagAdapter;
    private EncodeStatus status = EncodeStatus.none;
    /**
     * The scene's first three tags, padded with empty strings; empty ones are drawn as hidden
     * cells.
     */
    private List<String> initialTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.slide_scene_activity_encode);

        this.sceneCache = SlideSceneCache.INS();
        if (this.sceneCache == null) {
            // The report records the "from" extra and whether the activity is being restored from
            // saved state.
            ErrorReporter.reportError("scene cache is null", this, "from: " + this.getIntent().getStringExtra("from") + ", savedInstanceState: " + (savedInstanceState == null ? "null" : "exsit"));
        }
        if (this.sceneCache == null) {
            this.finish();
        } else {
            List<String> sceneTags = sceneCache.getTags();
            this.initialTags = new ArrayList<String>();
            for (int i = 0; i < initialTagCount; ++i) {
                // Scene tags ["a"] give ["a", "", ""]; a null tag list gives three empty strings.
                initialTags.add((sceneTags != null && sceneTags.size() > i) ? sceneTags.get(i) : "");
            }

            this.handler = new Handler();

            this.thumbnailView = (ThumbnailSlideView) this.findViewById(R.id.thumbnail_view);
            float duration = SlideSceneHandler.getSceneDuration(sceneCache);
            // The thumbnail starts at the midpoint, e.g. 6 for a duration of 12.
            float thumbTime = duration * 0.5f;
            this.thumbnailView.setTimeRange(duration, thumbTime);

            findViewById(R.id.header_back_btn).setOnClickListener(this);
            findViewById(R.id.header_next_btn).setOnClickListener(this);
            this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
            this.statusText = (TextView) this.findViewById(R.id.status_text);
            this.failPanel = this.findViewById(R.id.fail_panel);
            this.successPanel = this.findViewById(R.id.success_panel);
            this.failPanel.setVisibility(View.INVISIBLE);
            this.successPanel.setVisibility(View.INVISIBLE);
            this.nameEdit = (EditText) this.findViewById(R.id.name_edit);
            this.countText = (TextView) this.findViewById(R.id.count_text);
            this.nameEdit.addTextChangedListener(new NameCounterWatcher());
            // The name is capped at maxNameLength characters, and the watcher added above keeps
            // the counter in step.
            this.nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNameLength)});
            this.tags = new ArrayList<String>();
            this.tags.addAll(initialTags);
            // One empty editable slot after the initial tags, so grid position 3 starts as an
            // input cell.
            this.tags.add("");
            this.tagGrid = (GridView) this.findViewById(R.id.tag_grid);
            this.tagGrid.setNumColumns(columnCount);
            this.tagAdapter = new TagAdapter();
            this.tagGrid.setAdapter(tagAdapter);
            this.tagGrid.setOnItemClickListener(tagAdapter);
            this.tagGrid.setOnScrollListener(this.scrollListener);
            // Runs only when the cache exists, because the encode reads sceneCache from its worker
            // thread.
            this.startEncoding();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Marks the status as stop, so callbacks arriving after destruction post nothing.
        this.stopEncoding();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back_btn) {
            AppUtil.closeKeyBoard(this);
            this.onBackClicked();
        } else if (v.getId() == R.id.header_next_btn) {
            AppUtil.closeKeyBoard(this);
            this.onSaveClicked();
        }
    }

    private void startEncoding() {
        this.status = EncodeStatus.encoding;
        this.statusText.setText(MyApplication.getResString(R.string.create_encoding_status_encoding));
        // The encode call blocks, so it runs off the main thread; its results come back through
        // encodeCallback.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                SlideSceneHandler.encode(sceneCache, encodeCallback);
            }

        });
        thread.start();
    }

    private void stopEncoding() {
        // Only flags the status. isCanceled reports false, so the encode itself keeps running and
        // the callbacks just drop their results.
        this.status = EncodeStatus.stop;
    }

    private TaskCallback.Listener encodeCallback = new TaskCallback.Listener() {

        @Override
        public void onProgress(final float p) {
            // Checked on the calling thread before posting, so progress after a stop never reaches
            // the views.
            if (EventSceneEncodeActivity.this.status != EncodeStatus.stop) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateProgress(progressScale * p, null);
                    }

                });
            }
        }

        @Override
        public void onSuccess(Object info) {
            if (EventSceneEncodeActivity.this.status != EncodeStatus.stop) {
                // Stored before posting, so onEncodeSuccess can read the video path from the
                // cache.
                sceneCache.setSceneVideo((VideoClip) info);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onEncodeSuccess();
                    }

                });
            }
        }

        @Override
        public void onFailure(Object error) {
            if (EventSceneEncodeActivity.this.status != EncodeStatus.stop) {
                final String errorMessage;
                // Only Exception errors are reported and turned into a message. Any other object
                // leaves the message null, and the dialog shows only the generic text.
                if (error instanceof Exception) {
                    ((Exception) error).printStackTrace();
                    ErrorReporter.reportException(MyApplication.getResString(R.string.toast_error_capture), (Exception) error);
                    errorMessage = ErrorReporter.getErrorMessage((Exception) error);
                } else {
                    errorMessage = null;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onEncodeFailed(errorMessage);
                    }

                });
            }
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void onFrame(Bitmap thumb, int frameWidth, int frameHeight) {
            // Not posted through the handler and not gated by status, so frames still reach the
            // thumbnail view after a stop.
            thumbnailView.addFrame(thumb, frameWidth, frameHeight);
        }
    };

    private void onBackClicked() {
        // Scenes that are encoding or encoded ask before leaving; none, fail and stop exit at
        // once. The second status check below replaces the default message for both statuses that
        // reach here.
        if (status == EncodeStatus.encoding || status == EncodeStatus.success) {
            String message = MyApplication.getResString(R.string.create_scene_quit_confirm);
            if (status == EncodeStatus.encoding) {
                message = MyApplication.getResString(R.string.create_scene_quit_encoding);
            }
            if (status == EncodeStatus.success) {
                message = MyApplication.getResString(2131231580);
            }

            final Dialog dialog = new Dialog(this, R.style.BaseDialog);
            dialog.setContentView(R.layout.dialog_notice);
            TextView contentText = (TextView) dialog.findViewById(R.id.content);
            contentText.setText(message);
            Button buttonLeft = (Button) dialog.findViewById(R.id.btn_dialog_left);
            Button buttonRight = (Button) dialog.findViewById(R.id.btn_dialog_right);

            buttonRight.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Stopped before leaving, so pending encode callbacks are discarded.
                    stopEncoding();
                    exitScene();
                }
            });

            buttonLeft.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            AppUtil.safeShow(dialog);
        } else {
            stopEncoding();
            this.exitScene();
        }
    }

    private void onSaveClicked() {
        // Saving needs a finished encode. encoding and fail are refused with a toast, and every
        // other status goes on to validation.
        if (status == EncodeStatus.encoding) {
            ToastUtil.show(this, MyApplication.getResString(R.string.create_scene_wait_encoding));
        } else if (status == EncodeStatus.fail) {
            ToastUtil.show(this, MyApplication.getResString(R.string.encode_t_else));
        } else {
            String name = nameEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(this, MyApplication.getResString(R.string.create_scene_input_name));
                return;
            }
            // Empty strings from hidden initial slots and unused inputs are dropped; at least one
            // tag is required.
            List<String> tags = getNonEmptyTags();
            if (tags == null || tags.size() == 0) {
                ToastUtil.show(this, MyApplication.getResString(R.string.create_scene_min_tag_count));
                return;
            }
            // When the user is not logged in, only a toast is shown and the cache is left
            // unchanged.
            if (!UserUtil.isLogin()) {
                ToastUtil.show(EventSceneEncodeActivity.this, MyApplication.getResString(R.string.toast_not_login));
            } else {
                AppUtil.closeKeyBoard(this);
                // Name, tags and thumbnail time are written into the cache before beginSave,
                // because the save stage reads them from there.
                sceneCache.setSceneName(name);
                sceneCache.setTags(tags);
                sceneCache.setThumbTime(thumbnailView.getThumbTimePoint());
                this.beginSave();
            }
        }
    }

    private void exitScene() {
        // The dispatch manager handles navigation back; when it returns false, the activity just
        // finishes.
        boolean r = ActivityDispatchManager.INS.back(this);
        if (!r) {
            this.finish();
        }
    }

    private void finishScene() {
        // Hands the completed scene to the dispatch manager; a false result leads to no further
        // action here.
        boolean r = ActivityDispatchManager.INS.done(this, sceneCache.getScene());
        if (!r) {
        }
    }

    private void beginSave() {
        // Dismisses any dialog still showing from an earlier stage before a new one is created.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            AppUtil.safeDismiss(this.progressDialog);
        }
        this.startSaveTask();
    }

    private void startSaveTask() {
        this.progressDialog = new LoadingDialog(this, MyApplication.getResString(R.string.create_scene_save_scene));
        AppUtil.safeShow(this.progressDialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // null means success and leads to upload. Any other string is shown in a message
                // dialog, and the flow stops there without retry.
                final String message = SlideSceneHandler.save(sceneCache);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the outcome is handled, so only the next stage's dialog
                        // or the error dialog is shown.
                        AppUtil.safeDismiss(progressDialog);

                        if (message == null) {
                            uploadScene();
                        } else {
                            showMessageDialog(message);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Also the retry target of its own failure dialog, so it builds a fresh dialog each time it
     * runs.
     */
    private void uploadScene() {
        this.progressDialog = new LoadingDialog(this, MyApplication.getResString(R.string.create_scene_upload_scene));
        progressDialog.setProgress(0);
        AppUtil.safeShow(this.progressDialog);

        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskCallback callback = new TaskCallback() {
                    @Override
                    public void onProgress(float p) {
                        final float progress = p;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Upload progress p is shown as round(p × 100), e.g. 0.25 as 25.
                                progressDialog.setProgress(Math.round(progress * 100));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object data) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.safeDismiss(progressDialog);
                                finalizeScene();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Object error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.safeDismiss(progressDialog);

                                final Dialog dialog = new Dialog(EventSceneEncodeActivity.this, R.style.BaseDialog);
                                dialog.setContentView(R.layout.dialog_notice);
                                TextView contentText = (TextView) dialog.findViewById(R.id.content);
                                contentText.setText(MyApplication.getResString(R.string.create_scene_save_scene_failed));
                                Button buttonLeft = (Button) dialog.findViewById(R.id.btn_dialog_left);
                                Button buttonRight = (Button) dialog.findViewById(R.id.btn_dialog_right);

                                // Right exits the scene without committing. Left starts a new
                                // upload with a fresh dialog.
                                buttonRight.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        exitScene();
                                    }
                                });

                                buttonLeft.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        uploadScene();
                                    }
                                });

                                AppUtil.safeShow(dialog);
                            }
                        });
                    }
                };
                // Uploads only the scene config from the cache; success continues with
                // finalizeScene.
                SlideSceneHandler.upload(sceneCache.getConf(), callback);
            }
        }).start();
    }

    private void finalizeScene() {
        // Same retry pattern as upload: the failure dialog's left button calls finalizeScene
        // again.
        this.progressDialog = new LoadingDialog(this, MyApplication.getResString(R.string.create_scene_finalize_scene));
        AppUtil.safeShow(this.progressDialog);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // null means committed. Otherwise a dialog offers retrying this stage (left) or
                // exit (right).
                final String error = SlideSceneHandler.commit(sceneCache);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.safeDismiss(progressDialog);

                        if (error != null) {
                            final Dialog dialog = new Dialog(EventSceneEncodeActivity.this, R.style.BaseDialog);
                            dialog.setContentView(R.layout.dialog_notice);
                            TextView contentText = (TextView) dialog.findViewById(R.id.title);
                            contentText.setText(MyApplication.getResString(R.string.upload_title_failed));
                            contentText = (TextView) dialog.findViewById(R.id.content);
                            contentText.setText(MyApplication.getResString(R.string.create_scene_save_scene_failed));
                            Button buttonLeft = (Button) dialog.findViewById(R.id.btn_dialog_left);
                            Button buttonRight = (Button) dialog.findViewById(R.id.btn_dialog_right);

                            buttonRight.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    exitScene();
                                }
                            });

                            buttonLeft.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finalizeScene();
                                }
                            });

                            AppUtil.safeShow(dialog);
                        } else {
                            // Cache data is cleaned up only after a successful commit, then the
                            // scene is handed on.
                            SlideSceneHandler.cleanUp(sceneCache);
                            finishScene();
                        }
                    }
                });
            }
        }).start();
    }

    private void showMessageDialog(String res) {
        final Dialog dialog = new Dialog(this, R.style.BaseDialog);
        dialog.setContentView(R.layout.msg_dialog);
        ((TextView) dialog.findViewById(R.id.title)).setText(MyApplication.getResString(R.string.upload_title_failed));
        ((TextView) dialog.findViewById(R.id.content)).setText(res);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AppUtil.safeShow(dialog);
    }

    private void updateProgress(float p, String tips) {
        // p = 0.456 shows as 46. Encode progress passes null tips, so the status text keeps its
        // current message.
        this.progressBar.setProgress(Math.round(p * 100));
        if (tips != null) {
            this.statusText.setText(tips);
        }
    }

    private void onEncodeSuccess() {
        // success enables saving and makes back ask for confirmation.
        this.status = EncodeStatus.success;
        this.statusText.setText("\u7d20\u6750\u5df2\u6210\u529f\u751f\u6210");
        this.successPanel.setVisibility(View.VISIBLE);
        // The cached video path is relative and is prefixed with the app root path.
        this.thumbnailView.setVideo(PathConsts.ROOT_PATH + sceneCache.getSceneVideo().getPath());
    }

    private void onEncodeFailed(String errorMessage) {
        // fail blocks saving and lets back exit without confirmation.
        this.status = EncodeStatus.fail;
        this.statusText.setText(MyApplication.getResString(R.string.encode_t_else));
        this.failPanel.setVisibility(View.VISIBLE);

        final Dialog dialog = new Dialog(this, R.style.BaseDialog);
        dialog.setContentView(R.layout.msg_dialog);
        ((TextView) dialog.findViewById(R.id.title)).setText(MyApplication.getResString(R.string.upload_title_failed));
        ((TextView) dialog.findViewById(R.id.content)).setText(MyApplication.getResString(R.string.encode_t_else) + (errorMessage == null ? "" : "，" + errorMessage));
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AppUtil.safeShow(dialog);
    }

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Clears the current focus as soon as the user starts dragging the grid, taking focus
            // off any tag or name field.
            if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                View currentFocus = EventSceneEncodeActivity.this.getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    class NameCounterWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows typed length against the limit, e.g. "3/10"; the length filter keeps it at
            // most 10.
            countText.setText(s.length() + "/" + maxNameLength);
        }
    }

    /**
     * Cover colours for read-only tags, chosen by position modulo three.
     */
    private final int[] tagColors = new int[]{
        Color.parseColor("#a0a0a0"),
        Color.parseColor("#828282"),
        Color.parseColor("#646464")
    };

    class TagAdapter extends BaseAdapter implements OnClickListener, OnItemClickListener {

        @Override
        public int getCount() {
            // Always six cells in two rows of three. Positions 0–2 are the initial tags, and 3–5
            // hold user tags and the add button.
            return 2 * columnCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.slide_scene_simple_item_tag, null);
                holder = new ViewHolder();
                holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
                holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
                holder.addImage = (ImageView) convertView.findViewById(R.id.add_image);
                // Each tag input is capped at four characters.
                holder.nameText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTagInputLength)});
                TagTextWatcher watcher = new TagTextWatcher();
                holder.nameText.addTextChangedListener(watcher);
                // The watcher is kept on the text view, so a recycled cell reuses it instead of
                // stacking another listener.
                holder.nameText.setTag(R.id.id_info, watcher);
                holder.addImage.setOnClickListener(this);
                holder.contentView = convertView.findViewById(R.id.content_panel);
                convertView.setTag(R.id.id_info_inner, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.id_info_inner);
            }
            // Recycled views keep the visibility from their last position, so every flag is reset
            // before the branches below.
            holder.contentView.setVisibility(View.VISIBLE);
            holder.addImage.setVisibility(View.INVISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            TagTextWatcher watcher = (TagTextWatcher) holder.nameText.getTag(R.id.id_info);
            // Points the reused watcher at this position, so typed text lands in the matching tags
            // entry.
            watcher.setPosition(position);
            // Positions past the end of the list get null.
            String name = tags.size() > position ? tags.get(position) : null;
            // Example with a list of size 4: position 3 is an empty input, 4 shows the add button
            // and 5 is hidden. After one add the list has 5 entries and the add button moves to 5.
            // Once it has 6 entries no add cell remains, so at most three user tags exist.
            if (position < initialTags.size()) {
                if (TextUtils.isEmpty(name)) {
                    holder.contentView.setVisibility(View.INVISIBLE);
                } else {
                    holder.coverImage.setImageDrawable(new ColorDrawable(tagColors[position % tagColors.length]));
                    holder.titleText.setTextColor(0xffffffff);
                    holder.nameText.setTextColor(0xffffffff);
                    // Setting text fires this cell's watcher, which writes the same value back
                    // into tags.
                    holder.nameText.setText(name);
                    // Initial tags are shown but cannot be edited.
                    holder.nameText.setEnabled(false);
                }
            } else if (position > tags.size()) {
                holder.contentView.setVisibility(View.INVISIBLE);
            } else if (position == tags.size()) {
                holder.addImage.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
            } else {
                holder.coverImage.setImageResource(R.drawable.slide_scene_tag_background);
                holder.titleText.setTextColor(Color.parseColor("#dcdcdc"));
                holder.nameText.setTextColor(Color.BLACK);
                holder.nameText.setText(name);
                holder.nameText.setEnabled(true);
            }
            return convertView;
        }

        private class ViewHolder {
            public ImageView coverImage;
            public TextView titleText;
            public TextView nameText;
            public ImageView addImage;
            public View contentView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.add_image) {
                // Appends a new empty slot; the redraw turns the add cell into an input and moves
                // the add button one position on.
                tags.add("");
                tagAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

    }

    class TagTextWatcher implements TextWatcher {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Guarded so text changes in a cell past the end of the list leave the list untouched.
            if (position < tags.size()) {
                // Replaces the entry in place, so the list length stays the same.
                tags.remove(position);
                tags.add(position, s.toString());
            }
        }

    }

    /**
     * Returns a new list with null and empty entries dropped, keeping their order.
     */
    private List<String> getNonEmptyTags() {
        List<String> result = new ArrayList<String>();
        for (String tag : tags) {
            if (!TextUtils.isEmpty(tag)) {
                result.add(tag);
            }
        }
        return result;
    }

}
