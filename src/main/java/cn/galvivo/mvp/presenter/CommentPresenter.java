/*
 * Connects the video page to the shared video interaction presenter. Page actions become
 * superclass calls, and the superclass's results come back to this object as its listener, which
 * relays them to the page's CommentCallback. The recommender trace ids the page passes are
 * dropped, and null fills the superclass's extra arguments. Favouriting and opening the author's
 * page are done here. After destroy the callback is null, and each relay that reaches the page
 * checks it first, so late results are dropped.
 */
package cn.galvivo.mvp.presenter;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.community.VideoInteractionPresenter;
import cn.galvivo.bean.PrivacyResponse;
import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.handler.UnifyJumpHandler;

/**
 * The newer video page's presenter (VideoPlayWithCommentActivity_B): the work's interactions of
 * VideoInteractionPresenter (load, like, delete, privacy, the photos' zip, favourites) told to the
 * page in the page's own terms (CommentCallback).
 */
public class CommentPresenter extends VideoInteractionPresenter implements VideoInteractionPresenter.VideoInteractionListener {

    public interface CommentCallback {
        void onSlideLoaded(Slide video);

        void onLikeResult(boolean isLike);

        void requestLogin();

        void requestLoginFor(String action);

        void onDeleteVideoResult(boolean isSuccess, String msg);

        void onSetPrivacyResult(String setPrivacyText, boolean isSetSuccess);

        void onZipPhotosResult(int errCode, String suName, String dismissDlg);

        void onDeleteCommentResult(boolean isDelete);
    }

    private CommentCallback callback;

    public CommentPresenter(CommentCallback callback) {
        // The superclass gets no listener at construction; the next line sets it to this, so
        // results reach the overrides below.
        super(null);
        this.listener = this;
        this.callback = callback;
    }

    /** Loads the work; the page gets it in onSlideLoaded. */
    public void init(Integer videoId, String dmTraceId, String dmSceneId, String dmItemId) {
        fetchVideo(videoId, null, null, null);
    }

    public boolean checkLogin() {
        return requireLogin();
    }

    /** Signed out, the page sends the user to sign in and resumes action afterwards. */
    public boolean checkLogin(String action) {
        return requireLoginWithMessage(action);
    }

    public void like(Slide slide, String dmTraceId, String dmSceneId, String dmItemId, String action) {
        likeSlide(slide, null, null, null, action);
    }

    /** The work's author row: opens the author's page. */
    public void openEntry(Slide slide, Context context) {
        // With no user id there is no page to open, and nothing happens.
        if (slide.getUserId() == null) return;
        try {
            JSONObject route = new JSONObject();
            route.put("page", "user");
            // The route reads {"page":"user","data":{"id":<user id>}} and is handed to
            // UnifyJumpHandler.
            route.put("data", new JSONObject().put("id", slide.getUserId()));
            UnifyJumpHandler.INS.jump(context, route, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteVideo(Slide slide) {
        deleteSlide(slide, null);
    }

    public void setPrivacy(Slide slide) {
        setSlidePrivacy(slide, null);
    }

    public void zipPhotos(Slide slide, String dirPath) {
        downloadZip(slide.photo_zip_url, dirPath);
    }

    /** Adds the work to the user's favourites or takes it out; the slide keeps the new state. */
    public void favorite(final Slide slide, final boolean fav) {
        // Runs on the thread pool executor, so it need not wait behind other AsyncTasks on the
        // default serial executor.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return LoginChecker.favorite(slide.getIdInServer(), fav, slide.getCatId(), "video_detail");
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // On failure the slide keeps its old state and the page is not told.
                if (success) {
                    slide.setFaved(fav);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void destroy() {
        // Detaches before clearing the callback; from then on the relays below find it null.
        detach();
        callback = null;
    }

    @Override
    public void onNeedLogin() {
        if (callback != null) callback.requestLogin();
    }

    @Override
    public void onNeedLogin(String loginText) {
        if (callback != null) callback.requestLoginFor(loginText);
    }

    @Override
    public void onLiked(boolean liked) {
        if (callback != null) callback.onLikeResult(liked);
    }

    @Override
    public void onDelete(boolean delete, String errorText) {
        if (callback != null) callback.onDeleteVideoResult(delete, errorText);
    }

    @Override
    public void onSetPrivacy(String text, boolean success, PrivacyResponse response) {
        if (callback != null) callback.onSetPrivacyResult(text, success);
    }

    @Override
    public void onDownLoadZip(boolean success, String localResPath, String resPath) {
        // Success is sent as code 0 and failure as -1; the local path and the server path follow.
        if (callback != null) callback.onZipPhotosResult(success ? 0 : -1, localResPath, resPath);
    }

    /**
     * The music, follow, feed-top and restriction results are not passed to the page.
     */
    @Override
    public void onDownLoadMusic(boolean success) {
    }

    @Override
    public void onFollow() {
    }

    @Override
    public void onGetVideo(Video video) {
        // The loaded Video is handed over as the page's Slide.
        if (callback != null) callback.onSlideLoaded(video);
    }

    @Override
    public void onFeedTop(boolean success, String message) {
    }

    @Override
    public void onRemoveFeedTop(boolean success, String message) {
    }

    @Override
    public void onSetRestrictGift(boolean success, int restrictType) {
    }

    @Override
    public void onSetRestrictShare(boolean success, int restrictType) {
    }
}
