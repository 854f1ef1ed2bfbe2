/*
 * Turns user actions on a video or slide into server calls or file downloads, and reports each
 * outcome through one VideoInteractionListener. The actions are liking, deleting, sharing,
 * following, changing visibility, pinning to the feed, restricting gifts or shares, and fetching
 * zip, music and config resources. Work runs off the main thread through AsyncTask, Retrofit
 * enqueue or RxJava schedulers, and the listener is called back on the main thread. Every listener
 * call is guarded by a null check, so detach() can clear it and stop callbacks while requests
 * still finish. Some actions also post EventBus events or change the passed Slide after the server
 * confirms.
 */
package app.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import app.config.AppConfig;
import app.film.download.DramaDownloader;
import app.film.download.ResourceCollector;
import app.media3.ShareProxy;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.PrivacyResponse;
import cn.galvivo.bean.eventbus.PrivacyVideoEvent;
import cn.galvivo.bean.eventbus.UpdatePrivacyEvent;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.VideoGift;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.upload.CloudAdapter;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ormlite.dao.MusicLocalDao;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.server.bean.film.Drama;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.GzipUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.bean.eventbus.LikeEvent;

import api.ApiClient;

import presenter.BasePresenter2;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoInteractionPresenter extends BasePresenter2 {
    /**
     * Receiver of every result. It is public and nullable and is cleared by detach(), which is why
     * each callback site checks it before use.
     */
    public VideoInteractionListener listener;

    /**
     * Main-thread callbacks. Where a boolean is passed, it tells whether the server accepted the
     * change.
     */
    public interface VideoInteractionListener {
        void onNeedLogin();

        void onNeedLogin(String loginText);

        void onLiked(boolean liked);

        void onDelete(boolean delete, String errorText);

        void onSetPrivacy(String text, boolean success, PrivacyResponse response);

        void onDownLoadZip(boolean success, String localResPath, String resPath);

        void onDownLoadMusic(boolean success);

        void onFollow();

        void onGetVideo(Video video);

        void onFeedTop(boolean success, String message);

        void onRemoveFeedTop(boolean success, String message);

        void onSetRestrictGift(boolean success, int restrictType);

        void onSetRestrictShare(boolean success, int restrictType);
    }

    /**
     * The listener may be null, in which case results are simply not reported.
     */
    public VideoInteractionPresenter(VideoInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Same check as requireLoginWithMessage with no text, so a logged-out user triggers the
     * no-argument onNeedLogin.
     */
    public boolean requireLogin() {
        return requireLoginWithMessage(null);
    }

    /**
     * Returns true when a session exists. Otherwise it asks the listener to prompt for login and
     * returns false so the caller can stop. The text is passed only if it is non-empty; null or ""
     * falls back to the no-argument variant.
     */
    public boolean requireLoginWithMessage(final String loginText) {
        if (!ServerHandler.isLoggedIn()) {
            if (listener != null) {
                if (ValidationUtils.isStringNotEmpty(loginText)) {
                    listener.onNeedLogin(loginText);
                } else {
                    listener.onNeedLogin();
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sends the delete request asynchronously, with the slide's server id turned into a string. A
     * state of 200 reports success. Any other state reports failure, with the server's error_msg
     * when data is present.
     */
    public void deleteSlide(final Slide slide, String errorText) {
        ApiClient.getInstance().getApiService().deleteVideo("" + slide.getIdInServer(), errorText).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                // With no body, or once the presenter is detached, nothing is reported. Network
                // failures below are also silent.
                if (response.body() != null && listener != null) {
                    if (response.body().state == 200) {
                        listener.onDelete(true, null);
                    } else {
                        listener.onDelete(false, (response.body().data != null) ? response.body().data.error_msg : null);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                // ignore
            }
        });
    }

    /**
     * Toggles the like after checking login, using the custom prompt text when one is given. Only
     * a successful server call posts a LikeEvent and reports the new state. The Slide's own liked
     * flag is not changed here, so the listener must update it.
     */
    public void likeSlide(final Slide slide, final String primaryCategoryId,
                          final String secondaryCategoryIds, final String segLabels, String loginText) {
        // Computed once so the request and the callback agree. For example, a slide that is
        // currently liked sends false and later reports onLiked(false).
        final Boolean liked = !slide.getLiked();

        boolean require = ValidationUtils.isStringNotEmpty(loginText)?
                requireLoginWithMessage(loginText): requireLogin();
        if (!require) return;

        // The thread pool executor lets this run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            public Boolean doInBackground(String... args) {
                boolean success = ServerApi.likeVideo(slide.getIdInServer(),
                        liked, slide.getCatId(), primaryCategoryId, secondaryCategoryIds, segLabels);
                return success;
            }

            @Override
            public void onPostExecute(Boolean success) {
                if (success) {
                    // Posted before the null check, so other subscribers still learn of the like
                    // after the listener has been detached.
                    EventBus.getDefault().post(new LikeEvent("like"));
                    if (listener != null){
                        listener.onLiked(liked);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requests share data for the video on a background thread, then picks one outcome on the main
     * thread. It either shares directly, shows the server's dialog, opens phone binding, or toasts
     * the error message.
     */
    public void shareVideo(final String videoId, final int channel, final Context context) {
        new AsyncTask<String, Void, Integer>() {
            // Outcome codes returned by doInBackground and compared in onPostExecute. FAILED
            // covers missing bodies, non-200 states and IO errors.
            private int SUCCESS = 1;
            private int OPEN_DIALOG = 2;
            private int NEED_BIND_PHONE = 3;
            private int FAILED = -1;

            // State handed between the AsyncTask steps. onPreExecute, doInBackground and
            // onPostExecute run in that order, so each field is set before it is read.
            public Dialog progressDialog;
            public RequestShareBody requestBody;
            public ShareProxy shareHelper;
            public ShareObject shareObject;
            public String errorMessage;

            @Override
            public void onPreExecute() {
                RequestShareBody body = new RequestShareBody();
                requestBody = body;
                body.id = videoId;
                body.kind = "video";
                body.channel = channel;
                // The context must be an Activity. Any other Context throws ClassCastException on
                // the main thread before any request is made.
                shareHelper = new ShareProxy((Activity) context);

                // progress
                progressDialog = AppUtil.showProgressDialog(context, "准备分享");
            }

            @Override
            public Integer doInBackground(String... args) {
                // Executes the Retrofit call synchronously because this already runs on a
                // background thread. The channel is sent both inside the body and as a separate
                // argument.
                Call<BaseResponse<ShareObject>> retrofitCall = ApiClient.getInstance().getApiService().requestShare(requestBody, channel);
                try {
                    Response<BaseResponse<ShareObject>> response = retrofitCall.execute();
                    // A missing body or data ends as FAILED with errorMessage still null, so the
                    // user sees no toast.
                    if(response.body() == null || response.body().data == null) {
                        return FAILED;
                    }
                    shareObject = response.body().data;
                    // Phone binding is checked before the state code, so it takes priority even on
                    // a non-200 response.
                    if(shareObject.need_bind_phone) {
                        return NEED_BIND_PHONE;
                    }
                    // With state 200, show_dialog decides between sharing at once and showing the
                    // server's confirmation dialog.
                    if(response.body().state == 200) {
                        if(!shareObject.show_dialog) {
                            // Uses the request's picture_url only when the server sent no logo and
                            // the request carries one.
                            if(ValidationUtils.isStringEmpty(shareObject.logo_url) &&
                                    ValidationUtils.isStringNotEmpty(requestBody.picture_url)) {
                                shareObject.logo_url = requestBody.picture_url;
                            }

                            shareObject.channel = channel;
                            if (ValidationUtils.isStringNotEmpty(shareObject.logo_url)) {
                                // mini_path is derived from the logo through ShareProxy while
                                // still off the main thread.
                                shareObject.mini_path = shareHelper.getMiniPicByLogoUrl(shareObject.logo_url);
                            }
                            return SUCCESS;
                        }
                        return OPEN_DIALOG;
                    }
                    // For non-200 states, the server's error_msg becomes the toast text in
                    // onPostExecute.
                    errorMessage = shareObject.error_msg;
                    return FAILED;
                } catch (IOException e) {
                    LogUtil.e(e);
                    return FAILED;
                }
            }

            @Override
            public void onPostExecute(Integer result) {
                // Dismissed first, whatever the outcome.
                AppUtil.safeDismiss(progressDialog);
                // The Integer result is unboxed against the int codes. Anything not matched,
                // including FAILED, falls through to the toast branch.
                if(result == SUCCESS) {
                    shareHelper.shareAndReport(shareObject);
                }
                else if(result == OPEN_DIALOG) {
                    showShareDialog(context, shareObject);
                }
                else if(result == NEED_BIND_PHONE) {
                    BindPhoneActivity.showActivity(context, "common_share", false);
                }
                else {
                    // Toasts only when a message exists, so IO errors and empty responses end
                    // silently.
                    if (ValidationUtils.isStringNotEmpty(errorMessage)) {
                        ToastUtils2.showShortToast(context, errorMessage);
                    }
                }
            }
        }.execute();
    }

    /**
     * Shows a dialog built from the server's title and button texts. Cancel does nothing here,
     * while confirm navigates through UnifyJumpHandler to object.route.
     */
    public final void showShareDialog(final Context context, final ShareObject object) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setMessage(object.dialog_title);
        dialog.setCancelText(object.dialog_left_text);
        dialog.setConfirmText(object.dialog_right_text);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                UnifyJumpHandler.INS.jump(context, object.route, false);
            }
        });
    }

    /**
     * Flips visibility: a published slide sends 0 and an unpublished one sends 1. A 200 response
     * with data inverts the local published flag to match, posts an UpdatePrivacyEvent, notifies
     * the listener, and posts a PrivacyVideoEvent with the new privacy type and share text. Any
     * other response reports failure.
     */
    public void setSlidePrivacy(final Slide slide, String errorText) {
        ApiClient.getInstance().getApiService().setVideoVisibility(slide.getIdInServer() + "", slide.getPublished() ? 0 : 1,
                errorText)
                .enqueue(new Callback<BaseResponse<PrivacyResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<PrivacyResponse>> call,
                                           Response<BaseResponse<PrivacyResponse>> response) {
                        BaseResponse<PrivacyResponse> result = response.body();
                        if (result != null && result.state == 200 && result.data != null) {
                            // Toggled only after the server confirms, so a rejected request leaves
                            // the slide as it was.
                            slide.setPublished(!slide.getPublished());

                            EventBus.getDefault().post(new UpdatePrivacyEvent(""));
                            if (listener != null) {
                                if (ValidationUtils.isStringNotEmpty(result.data.set_privacy_text)) {
                                    listener.onSetPrivacy(result.data.set_privacy_text, true, result.data);
                                } else {
                                    // Fixed fallback text used when the server sends none; success
                                    // is still reported as true.
                                    listener.onSetPrivacy("稍后再试", true, result.data);
                                }
                            }
                            PrivacyVideoEvent event = new PrivacyVideoEvent(
                                    slide.getIdInServer(), result.data.privacy_type, result.data.privacy_share_text);
                            EventBus.getDefault().post(event);
                        } else {
                            if (listener != null) {
                                // A null body passes null text along with the failure.
                                listener.onSetPrivacy(result != null ? result.msg : null, false, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<PrivacyResponse>> call, Throwable t) {
                        // ignore
                    }
                });
    }

    /**
     * Downloads the archive into dirPath under a name made from the MD5 hex digest of its URL plus
     * .zip, so the same URL always maps to the same file name. dirPath is joined by plain
     * concatenation, so it must end with a separator. An empty URL skips the download and reports
     * false.
     */
    public void downloadZip(final String downloadUrl, final String dirPath) {
        new AsyncTask<String, String, Boolean>() {
            // Set in doInBackground and read in onPostExecute to build the local file path given
            // to the listener.
            public String fileName;

            @Override
            public Boolean doInBackground(String... params) {
                if (ValidationUtils.isStringNotEmpty(downloadUrl)) {
                    fileName = FileMd5Util.stringToMD5(downloadUrl) + ".zip";
                    return CloudAdapter.INSTANCE.downloadFile(downloadUrl, dirPath + fileName);
                } else {
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (listener != null) {
                    // Reports the full file path and its directory separately.
                    listener.onDownLoadZip(result, dirPath + fileName, dirPath);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Fetches the album's audio list and makes each track available at externalDir + path + .m4a.
     * A local file whose MD5 equals the track's etag is reused instead of downloaded. Each track
     * that succeeds is saved through MusicLocalDao with its type set to 2.
     */
    public void downloadMusic(final Integer musicId) {
        new AsyncTask<String, String, Boolean>() {
            @Override
            public Boolean doInBackground(String... args) {

                List<ResourceAudio> audios = ServerApi.getAlbumAudios(musicId);
                // Starts true only for a non-empty list, so an empty or null album reports false.
                // Any failed track turns it false while the loop still continues with the
                // remaining tracks.
                boolean allSaved = ValidationUtils.isCollectionNotEmpty(audios);
                if (ValidationUtils.isCollectionNotEmpty(audios)) {
                    for (ResourceAudio audio : audios) {
                        audio.getPath();
                        String downloadUrl = audio.url + ".m4a";
                        String localPath = AppConfig.externalDir + audio.getPath() + ".m4a";
                        // an existing file with a matching etag counts as downloaded
                        boolean success = (new File(localPath).exists() && FileMd5Util.getFileMd5(localPath).equals(audio.getEtag()))
                                || CloudAdapter.INSTANCE.downloadFile(downloadUrl, localPath);
                        if (success) {
                            audio.setType(2);
                            MusicLocalDao.getInstance().saveRecord(audio);
                        } else {
                            allSaved = false;
                        }
                    }
                }
                return allSaved;
            }

            @Override
            public void onPostExecute(Boolean bo) {
                if (listener != null) {
                    listener.onDownLoadMusic(bo);
                }
            }
        }.execute();
    }

    /**
     * @param video 下载云视频的时候，配置文件的下载方案，已废弃的代码。
     */
    @Deprecated
    public void downloadConfigArchive(final Video video) {
        // Both branches end in callLoadDramaAudios on a background thread and report through
        // onDownLoadMusic. They differ only in whether the .gz file must be fetched first.
        final String configPath = video.getConfigPath();
        final String localPath = AppConfig.externalDir + configPath + ".gz";
        // An existing local archive is reused without any check of its content.
        boolean found = new File(localPath).exists();
        if (found) {
            new AsyncTask<String, String, Boolean>() {
                @Override
                public Boolean doInBackground(String... args) {
                    return callLoadDramaAudios(configPath, localPath);
                }

                @Override
                public void onPostExecute(Boolean result) {
                    if (listener != null) {
                        listener.onDownLoadMusic(result);
                    }
                }
            }.execute();
        } else {
            new AsyncTask<String, String, Boolean>() {
                @Override
                public Boolean doInBackground(String... args) {
                    // The remote key is the config path plus .gz, matching the suffix of the local
                    // file.
                    boolean success = CloudAdapter.INSTANCE.downloadFile(configPath + ".gz", localPath);
                    if (success) {
                        return callLoadDramaAudios(configPath, localPath);
                    }
                    return false;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    if (listener != null) {
                        listener.onDownLoadMusic(result);
                    }
                }
            }.execute();
        }
    }

    /**
     * Blocking helper that must run off the main thread. It unzips the local config, runs
     * DramaDownloader.checkDrama on a drama at configPath, then downloads each audio in the
     * drama's list and saves every one that arrives. It returns true when at least one audio was
     * saved, so partial success still counts.
     */
    @Deprecated
    public final boolean callLoadDramaAudios(String configPath, String localPath) {
        // A failed gunzip returns false before any drama handling.
        boolean success = GzipUtils.gunzipFile(new File(localPath));
        if (!success) {
            return false;
        }
        Drama drama = new Drama();
        drama.setPath(configPath);
        ResourceCollector collector = new ResourceCollector();
        // The collector and the font set are passed to checkDrama but not read afterwards here.
        HashSet<String> fonts = new HashSet<>();
        DramaDownloader.getInstance().checkDrama(drama, collector, fonts);
        List<ResourceAudio> audios = drama.getAudios();
        List<ResourceAudio> returnAudios = new ArrayList<>();
        if (ValidationUtils.isCollectionNotEmpty(audios)) {
            String downloadUrl = null;
            String path = null;
            // Type 3 and type 2 audios build their remote URL and relative path differently. Both
            // are then joined to externalDir for the local target.
            for (ResourceAudio audio : audios) {
                if (3 == audio.getType()) {
                    path = audio.getPath() + ".gz";
                    downloadUrl = path + ".gz";
                } else if (2 == audio.getType()) {
                    downloadUrl = audio.getPath();
                    path = downloadUrl;
                }

                boolean res = CloudAdapter.INSTANCE.downloadFile(downloadUrl, AppConfig.externalDir + path);
                if (res) {
                    MusicLocalDao.getInstance().saveRecord(audio);
                    returnAudios.add(audio);
                }
            }
        }

        return ValidationUtils.isCollectionNotEmpty(returnAudios);
    }

    /**
     * Logged-out users get the no-argument onNeedLogin directly. Follow state 0 sends a follow
     * with the slide id as its source, while states 1 or 2 send an unfollow with an empty source
     * id. The state returned by the server replaces the slide's state.
     */
    public void followUser(final Slide slide, final Context context) {
        if (!ServerHandler.isLoggedIn()) {
            if (listener != null) {
                listener.onNeedLogin();
            }
            return;
        }

        new AsyncTask<String, Void, Integer>() {

            public Dialog progressDialog;

            @Override
            public void onPreExecute() {
                // The submitting dialog is dismissed in onPostExecute in every case.
                progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.dialog_message_submitting));
            }

            @Override
            public Integer doInBackground(String... args) {
                // Stays null for any other state; for example, a state of 3 skips the server
                // entirely.
                Integer followState = null;
                if (slide.getFollowState() == 0) {
                    followState = ServerApi.followUser(slide.getUserId().toString(), "video", "" + slide.getIdInServer());
                } else if (1 == slide.getFollowState() || 2 == slide.getFollowState()) {
                    followState = ServerApi.unfollowUser(slide.getUserId().toString(), "video", "");
                }
                return followState;
            }

            @Override
            public void onPostExecute(Integer followState) {
                AppUtil.safeDismiss(progressDialog);
                // A null result means no request was made and -1 that the call failed; in both
                // cases the slide keeps its state and no listener call is made.
                if (followState != null && followState != -1) {
                    slide.setFollowState(followState);
                    if (listener != null) {
                        listener.onFollow();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Drops the listener so pending requests complete without calling back. Later calls still run,
     * but their results go unreported.
     */
    public void detach() {
        listener = null;
    }

    /**
     * Loads video info in the background, passing true as the second argument. A null result is
     * dropped without notifying the listener.
     */
    public void fetchVideo(final Integer videoId, final String originVideoId,
                           final String segLabels, final String channel) {
        new AsyncTask<String, Void, Video>() {
            @Override
            public Video doInBackground(String... args) {
                return ServerApi.getVideoInfo(videoId, true, originVideoId, segLabels, channel);
            }

            @Override
            public void onPostExecute(Video video) {
                if (video != null && listener != null) {
                    listener.onGetVideo(video);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The request runs on the IO scheduler and is observed on the main thread. The Disposable from
     * onSubscribe is not kept, so the call can't be cancelled from here. Any delivered response
     * counts as success whatever its state field. Errors pass the exception message, which may be
     * null.
     */
    public void removeFeedTop(String videoId) {
        ApiClient.getInstance().getApiService().removeTopFeed(videoId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<BaseResponse<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (listener != null) {
                    listener.onRemoveFeedTop(true, response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onRemoveFeedTop(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as removeFeedTop, against the topFeed endpoint and reported through onFeedTop.
     */
    public void addFeedTop(String videoId) {
        ApiClient.getInstance().getApiService().topFeed(videoId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<BaseResponse<String>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(BaseResponse<String> response) {
                if (listener != null) {
                    listener.onFeedTop(true, response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onFeedTop(false, e.getMessage());
                }
            }
        });
    }

    /**
     * Wraps the restriction type in a VideoGiftRestrict body and sends it. The listener always
     * gets back the requested type, with success true only for a 200 state. The server msg is
     * toasted whenever a body exists, and network failures produce no callback.
     */
    public void setGiftRestrict(String videoId, int type) {
        VideoGift.VideoGiftRestrict data = new VideoGift.VideoGiftRestrict();
        data.value = type;
        // type is read inside the callback without being declared final, which compiles because it
        // is effectively final.
        ApiClient.getInstance().getApiService().setRestrictGift(videoId, data).enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                BaseResponse<String> string = response.body();
                if (string != null && string.state == 200) {
                    if (listener != null) {
                        listener.onSetRestrictGift(true, type);
                    }
                    ToastUtils2.showShortToast(string.msg);
                } else {
                    if (listener != null) {
                        listener.onSetRestrictGift(false, type);
                    }
                    if (string != null) {
                        ToastUtils2.showShortToast(string.msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {

            }
        });
    }

    /**
     * Same flow as setGiftRestrict, sent to the share-restriction endpoint and reported through
     * onSetRestrictShare. It reuses the gift restriction body type for the value.
     */
    public void setShareRestrict(String videoId, int type) {
        VideoGift.VideoGiftRestrict data = new VideoGift.VideoGiftRestrict();
        data.value = type;
        ApiClient.getInstance().getApiService().setRestrictShare(videoId, data).enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                BaseResponse<String> string = response.body();
                if (string != null && string.state == 200) {
                    if (listener != null) {
                        listener.onSetRestrictShare(true, type);
                    }
                    ToastUtils2.showShortToast(string.msg);
                } else {
                    if (listener != null) {
                        listener.onSetRestrictShare(false, type);
                    }
                    if (string != null) {
                        ToastUtils2.showShortToast(string.msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {

            }
        });
    }
}
