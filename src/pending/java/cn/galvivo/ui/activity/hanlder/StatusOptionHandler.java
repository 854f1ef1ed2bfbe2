/*
 * Runs user actions on a Statuse: reporting it, saving its materials, toggling favorite and like,
 * syncing likes and opening its comment list. Each server or database step runs in an AsyncTask's
 * doInBackground, and the onPostExecute or onProgressUpdate step on the UI thread updates the
 * Statuse's flags and counters and shows toasts. After a successful change, the shared
 * ActionListener is notified so the host screen can redraw. Comment results return through the
 * host: openCommentList launches with request code 1044, and the host must pass its activity
 * result and the same Statuse to handleCommentResult. The report, save and favorite flows share
 * one progress dialog field.
 */
package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.bean.MenuItem2;
import cn.galvivo.callback.ActionListener;
import cn.galvivo.callback.Callback;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.handler.PostApi;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.ui.activity.CommentListActivity;
import cn.galvivo.ui.view.OptionsDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 有关Statuse的一些操作， 如点赞，举报，评论， 收藏等
 */
public class StatusOptionHandler {


    /**
     * Used as the Context for dialogs, toasts and intents, and launches the comment list itself
     * when no fragment is given.
     */
    private Activity activity;
    /**
     * Null with the one-argument constructor; when set, the comment list is started through it so
     * the result reaches the fragment's onActivityResult.
     */
    private Fragment fragment;

    /**
     * Holds the most recently shown progress dialog; each flow that shows one dismisses this field
     * when it completes.
     */
    private Dialog progressDialog;
    /**
     * Optional and read only when an async result arrives, so setting it any time before then
     * takes effect; null means nobody is notified.
     */
    private ActionListener callback;

    public StatusOptionHandler(Activity activity) {
        this.activity = activity;
    }

    public StatusOptionHandler(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    //=============本地处理逻辑==============//

    public void handleCommentResult(int requestCode, int resultCode, Intent data, Statuse statuse) {
        //处理评论后的状态刷新
        if (requestCode == 1044 && resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the code reads extras from data without a null check, so the comment
            // screen is expected to return an Intent.
            String comment = data.getStringExtra("commentRecently");
            String name = data.getStringExtra("commentName");
            // Only a non-empty comment that differs from the one shown counts as new: returning
            // the same latest text keeps a count of 5 at 5, while new text makes it 6.
            if (ListUtil.isNotEmpty(comment) && !comment.equals(statuse.getCommentContent())) {
                statuse.setCommentContent(comment);
                statuse.setCommentName(name);
                statuse.setCommentCount(statuse.getCommentCount() + 1);
                if (callback != null) {
                    callback.onAction();
                }
            }
        }
    }

    //==============服务器交互逻辑=============//

    public void showReportDialog(Integer statusId) {
        List<MenuItem2> menuItems = new ArrayList<>();
        // The menu values "3" and "2" are passed unchanged to LoginChecker.report as the chosen
        // option.
        menuItems.add(new MenuItem2("3", MyApplication.getResString(R.string.label_report_as_proproty)));
        menuItems.add(new MenuItem2("2", MyApplication.getResString(R.string.label_report_as_vulgar)));

        OptionsDialog optionsDialog = new OptionsDialog(activity, menuItems);
        optionsDialog.setOnOptionClickListener(new OptionsDialog.OnOptionClickListener() {
            @Override
            public void onClick(String value, int idx) {
                // Records a Baidu statistics event before the report is sent.
                StatService.onEvent(activity, "squre_video_report", "");
                progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getResString(R.string.submitting));
                new AsyncTask<String, Void, Integer>(){

                    @Override
                    protected Integer doInBackground(String... params) {
                        // The report runs off the UI thread, and its boolean result is mapped to 1
                        // or -1 for the result step.
                        if (LoginChecker.report(statusId, value)) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }

                    @Override
                    protected void onPostExecute(Integer success) {
                        onReportResult(success);
                    }

                    protected void onReportResult(Integer success) {
                        // The dialog is dismissed before either toast, whatever the outcome.
                        AppUtil.safeDismiss(progressDialog);
                        if (success == 1) {
                            ToastUtil.show(activity, MyApplication.getResString(R.string.label_report_finished));
                        } else {
                            ToastUtil.show(activity, MyApplication.getResString(R.string.retry_later));
                        }
                    }
                }.execute();
            }
        });
        optionsDialog.show();
    }


    public void saveMaterials(final Statuse statuse) {
        // If checkLogin returns false, no dialog is shown and nothing is saved.
        if (LoginChecker.checkLogin()) {
            progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getResString(R.string.handling));
            new AsyncTask<String, Integer, Boolean>() {

                // Holds only the materials not yet stored with type 7, and its size is the number
                // of progress updates expected.
                private List<Material> materials = new ArrayList<>();
                // savedCount counts finished downloads and successCount the successful ones; both
                // change only in onProgressUpdate on the UI thread.
                private int savedCount = 0, successCount = 0;

                @Override
                protected Boolean doInBackground(String... params) {
                    MaterialDownloader saver = new MaterialDownloader();
                    saver.setDownloadListener(new MaterialDownloader.DownloadListener() {
                        @Override
                        public void onProgress(Material material, int progress) {

                        }

                        @Override
                        public void onSuccess(Material material, Conf position) {
                            // Type 7 is the type the existence checks use, so a later save or
                            // favorite skips this material.
                            material.setMaterialType(7);
                            MaterialDao.getInstance().create(material);

                            // The pair (1, 1) reports one finished success and (1, 0) one failure.
                            // With 3 pending materials, 2 successes and 1 error, the third update
                            // makes savedCount 3, which equals the list size, and successCount 2
                            // selects the success toast.
                            publishProgress(1, 1);
                        }

                        @Override
                        public void onError(Material material, String error) {
                            publishProgress(1, 0);
                        }
                    });
                    // Materials already stored with type 7 are filtered out before any download
                    // starts.
                    for (Material material : statuse.getMaterials()) {
                        if (!MaterialDao.getInstance().exist(material.getIdInServer(), 7)) {
                            materials.add(material);
                        }
                    }
                    for (Material material : materials) {
                        saver.download(material);
                    }
                    // The returned value is not read by onPostExecute, which checks only whether
                    // the list is empty.
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // 没有需要保存的素材时不会有进度回调，需在此关闭对话框
                    if (materials.isEmpty()) {
                        AppUtil.safeDismiss(progressDialog);
                        ToastUtil.show(activity, MyApplication.getResString(R.string.label_collected));
                    }
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    onSaveProgress(values);
                }

                protected void onSaveProgress(Integer... values) {
                    if (values[0] == 1) {
                        savedCount++;
                        if (values[1] == 1) {
                            successCount++;
                        }
                    }

                    // The dialog closes only once the last pending material has reported, whether
                    // it succeeded or failed.
                    if (savedCount == materials.size()) { //全部保存或者提取后
                        AppUtil.safeDismiss(progressDialog);
                        // When every download failed, the already-collected message is shown
                        // instead of an error.
                        if (successCount > 0) {
                            if (callback != null) {
                                callback.onAction();
                            }
                            ToastUtil.show(activity, MyApplication.getResString(R.string.label_collect_success));
                        } else {
                            ToastUtil.show(activity, MyApplication.getResString(R.string.label_collected));
                        }
                    }
                }
            }.execute();
        }
    }


    /**
     * 收藏分享/取消收藏
     */
    public void toggleFavorite(final Statuse statuse) {
        if (LoginChecker.checkLogin()) {
            progressDialog = AppUtil.showProgressDialog(activity, MyApplication.getResString(R.string.submitting));
            new AsyncTask<String, Void, Boolean>() {

                private boolean faved;

                @Override
                protected Boolean doInBackground(String... params) {
                    // The state is captured before the request, so the result step flips from the
                    // value that was actually sent to the server.
                    faved = statuse.getFaved();
                    boolean success;
                    if (faved) { //已收藏
                        success = PostApi.unfavorite(statuse.getIdInServer());
                    } else {
                        success = PostApi.favorite(statuse.getIdInServer());
                        // Materials are stored only after a successful favorite; on failure the
                        // loop runs over an empty list.
                        for (Material material : success ? statuse.getMaterials() : new ArrayList<Material>()) {
                            if (!MaterialDao.getInstance().exist(material.getIdInServer(), 7)) { //收藏是7
                                //下载该素材
                                MaterialDownloader downloader = new MaterialDownloader();
                                downloader.download(material);

                                // The record is created with type 7, matching the check above, so
                                // repeated favorites do not add duplicates.
                                material.setMaterialType(7);
                                MaterialDao.getInstance().create(material);
                            }
                        }
                    }
                    return success;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    onFavoriteResult(success);
                }

                protected void onFavoriteResult(Boolean success) {
                    AppUtil.safeDismiss(progressDialog);
                    if (success) {
                        // A faved status with count 10 becomes unfaved with 9, and an unfaved one
                        // with 10 becomes faved with 11.
                        if (faved) {
                            statuse.setFaved(false);
                            statuse.setFavCount(statuse.getFavCount() - 1);
                        } else {
                            statuse.setFaved(true);
                            statuse.setFavCount(statuse.getFavCount() + 1);
                        }
                        if (callback != null) {
                            callback.onAction();
                        }
                    } else {
                        ToastUtil.show(activity, MyApplication.getResString(R.string.retry_later));
                    }
                }
            }.execute();
        }
    }

    /**
     * The comment screen receives the server id, whether to open input, and the prefix "status";
     * code 1044 is the one handleCommentResult checks.
     */
    public void openCommentList(Statuse statuse, boolean inputComment) {
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra("id", statuse.getIdInServer());
        intent.putExtra("comment", inputComment);
        intent.putExtra("prefix", "status");
        startActivityForResult(intent, 1044);
    }

    /**
     * Selects which flag value PostApi.like and unlike receive.
     */
    public enum STATUSE_TYPE {
        post, quan;
    }

    /**
     * 点赞/取消点赞
     */
    public void likeStatus(Statuse statuse) {
        // Toggles with type post and no completion callback.
        toggleLike(statuse, null, STATUSE_TYPE.post);
    }

    /**
     * Unlike the favorite flow, there is no login check and no progress dialog, and on failure
     * neither callback fires and no toast appears.
     */
    public void toggleLike(final Statuse statuse, final Callback finishCallback, STATUSE_TYPE type) {

        new AsyncTask<String, Void, Boolean>() {

            private boolean liked;

            @Override
            protected Boolean doInBackground(String... params) {
                liked = statuse.getLiked();
                if (liked) {
                    // The second argument is true only for type quan.
                    return PostApi.unlike(statuse.getIdInServer(), type == STATUSE_TYPE.quan);
                } else {
                    return PostApi.like(statuse.getIdInServer(), type == STATUSE_TYPE.quan);
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                onLikeResult(success);
            }

            protected void onLikeResult(Boolean success) {
                if (success) {
                    if (liked) {
                        statuse.setLiked(false);
                        // A liked status with count 4 becomes not liked with 3, and an unliked one
                        // with 4 becomes liked with 5.
                        statuse.setLikeCount(statuse.getLikeCount() - 1);
                    } else {
                        statuse.setLiked(true);
                        statuse.setLikeCount(statuse.getLikeCount() + 1);
                    }

                    // The shared listener runs before the per-call finishCallback.
                    if(callback != null) {
                        callback.onAction();
                    }
                    if (finishCallback != null) {
                        finishCallback.onComplete();
                    }
                }
            }
        }.execute();
    }

    /**
     * Going through the fragment when one is set makes the result arrive at the fragment instead
     * of the activity.
     */
    private void startActivityForResult(Intent intent, int code) {
        if(fragment != null) {
            fragment.startActivityForResult(intent, code);
        } else {
            activity.startActivityForResult(intent, code);
        }
    }

    /**
     * Sends the two ids to PostApi.sync and calls finishCallback only on success; no Statuse field
     * changes and no listener is notified.
     */
    public void syncLikes(final Integer statusId, final Integer otherId, final Callback finishCallback) {
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return PostApi.sync(statusId, otherId);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                onSyncResult(success);
            }

            protected void onSyncResult(Boolean success) {
                if (success && finishCallback != null) {
                    finishCallback.onComplete();
                }
            }
        }.execute();
    }
}
