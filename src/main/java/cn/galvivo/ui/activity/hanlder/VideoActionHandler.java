package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.galvivo.R;
import cn.galvivo.bean.AdInfo;
import cn.galvivo.bean.IntentRouter;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.modules.live_trtc.presenter.ParamModel;
import cn.galvivo.modules.live_trtc.ui.activity.LiveReportActivity;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CloudAdapter;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.CommentActivity;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.activity.Make4Activity;
import cn.galvivo.ui.activity.VideoPlayWithCommentActivity;
import cn.galvivo.modules.main.ui.activity.VideoPlayWithCommentActivity_B;
import cn.galvivo.util.ToastUtil;
import json.JsonUtil;

/**
 * The actions a work's detail screen offers on it: make one like it, save it, report (on the
 * report screen), vote, favourite, fetch its material. Server answers are told with a toast.
 * Actions that need a signed-in user open the sign-in first (request 1071); onActivityResult goes
 * on with the make-as once signed in.
 */
public class VideoActionHandler {
    private static final int REQUEST_LOGIN_MAKE_AS = 1071;
    private final Context context;

    public VideoActionHandler(Context context) {
        this.context = context;
    }

    public void makeAs(Activity activity, Video video, String catId) {
        if (!ApiHandler.isLogin()) {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_LOGIN_MAKE_AS);
            return;
        }
        Intent intent = new Intent(activity, Make4Activity.class);
        intent.putExtra("config_path", video.getConfigPath());
        intent.putExtra("from_video_id", video.getIdInServer());
        intent.putExtra("cat_id", catId);
        activity.startActivity(intent);
    }

    /**
     * Make one like the video with this server id: the video is loaded first (its film
     * description), then as above. The one caller passes false for the last argument; nothing
     * shows what true asks for, so it changes nothing.
     */
    public void makeAs(final Activity activity, Integer videoId, boolean unused) {
        loadVideo(videoId, new ActionCallback() {
            @Override
            public void onResult(Object... params) {
                Video video = (Video) params[0];
                makeAs(activity, video, video.getCatId());
            }
        });
    }

    /**
     * Opens the work's page (VideoPlayWithCommentActivity_B) on its server id; the page loads the
     * work. place: where the jump came from, kept as its category. useRouter: started as a push's
     * page is (a new task, the start screen closed).
     */
    public void openVideo(Integer videoId, String place, boolean useRouter) {
        new VideoPlayWithCommentActivity_B.LaunchBuilder(context, place, videoId).setPushParams(useRouter).launch();
    }

    /** The older message list's (ui.activity.hanlder.MessageAdapter) form: not as a push's page. */
    public void openVideo(Integer videoId, String place) {
        openVideo(videoId, place, false);
    }

    public void openAlbum(Integer albumId, String place) {
        openAlbum(albumId, place, false);
    }

    /** Opens the album's screen on its server id, as openVideo. */
    public void openAlbum(Integer albumId, String place, boolean useRouter) {
        Album album = new Album();
        album.setIdInServer(albumId);
        album.setCatId(place);
        album.setRace("");
        openSlide(album, useRouter);
    }

    private void openSlide(Slide slide, boolean useRouter) {
        Intent intent = new Intent(context, VideoPlayWithCommentActivity.class);
        intent.putExtra("video", slide);
        if (useRouter)
            IntentRouter.route(context, intent);
        else
            context.startActivity(intent);
    }

    /**
     * Loads the video from the server and hands it to callback.onResult. Nothing is handed on when
     * it can't be had: the user is told instead.
     */
    public void loadVideo(final Integer videoId, ActionCallback callback) {
        load(() -> ApiHandler.getVideo(videoId, false, false, true, 0, 0), callback);
    }

    /** Loads the album from the server, as loadVideo. */
    public void loadAlbum(final Integer albumId, ActionCallback callback) {
        load(() -> ApiHandler.getAlbum(albumId, false, true), callback);
    }

    private interface Loader {
        Slide load();
    }

    private void load(final Loader loader, final ActionCallback callback) {
        final android.app.Dialog dialog = context instanceof Activity
                ? AppUtil.showProgressDialog((Activity) context, context.getString(R.string.loading_text)) : null;
        new AsyncTask<String, String, Slide>() {
            @Override
            protected Slide doInBackground(String... params) {
                return loader.load();
            }

            @Override
            protected void onPostExecute(Slide slide) {
                AppUtil.safeDismiss(dialog);
                if (slide != null)
                    callback.onResult(slide);
                else
                    ToastUtil.show(context, context.getString(R.string.main_load_failed));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, AdInfo adInfo) {
        if (requestCode == REQUEST_LOGIN_MAKE_AS && resultCode == Activity.RESULT_OK && adInfo.video != null
                && context instanceof Activity) {
            makeAs((Activity) context, adInfo.video, adInfo.video.getCatId());
        }
    }

    /** Saves the work's video file to the downloads folder. */
    public void export(final Slide slide, boolean share) {
        final String path = slide.getMp4Path();
        if (path == null) {
            ToastUtil.show(context, context.getString(R.string.download_failed));
            return;
        }
        run(() -> CloudAdapter.INSTANCE.downloadObject(path, PathConsts.downloadPath + slide.getIdInServer() + ".mp4") == 1,
                R.string.download_success, R.string.download_failed);
    }

    /** Fetches the video's film description (its material) into the cache. */
    public void downloadMaterial(final Video video) {
        final String path = video.getConfigPath();
        run(() -> path != null && CloudAdapter.INSTANCE.downloadObject(path + ".gz", PathConsts.CACHE_PATH + path + ".gz") == 1,
                R.string.download_success, R.string.download_failed);
    }

    /**
     * Opens the report screen on the work (kind "video"), as the other work pages' 举报 does; the
     * reason picked there is sent to the server.
     */
    public void report(final Integer id) {
        ParamModel param = new ParamModel();
        param.setKind("video");
        param.setObId(String.valueOf(id));
        LiveReportActivity.showActivity(context, JsonUtil.toJson(param));
    }

    public void vote(final Slide slide, final Integer id) {
        run(() -> ApiHandler.voteSlide(id), R.string.request_success, R.string.request_fail);
    }

    /** Adds the work to the user's favourites or takes it out, as it is now. */
    public void toggleFav(final Slide slide, final String catId) {
        final boolean fav = slide.getFaved() == null || !slide.getFaved();
        run(() -> {
            boolean ok = ApiHandler.favSlide(slide.getIdInServer(), fav, catId);
            if (ok) {
                slide.setFaved(fav);
            }
            return ok;
        }, fav ? R.string.collection_success : R.string.cancel_collection_success, R.string.request_fail);
    }

    private Runnable onChanged;

    /** Told when an action here changed the work (a like), so the screen shows it again. */
    public void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    /** Likes the work, or takes the like back when it is liked; the work's count follows. */
    public void likeVideo(final Slide slide, final String catId) {
        final boolean like = slide.getLiked() == null || !slide.getLiked();
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Boolean ok = ApiHandler.like(slide.getIdInServer(), like, catId);
                return ok != null && ok;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                if (!ok) {
                    ToastUtil.show(context, context.getString(R.string.request_fail));
                    return;
                }
                slide.setLiked(like);
                int count = slide.getLikeCount() == null ? 0 : slide.getLikeCount();
                slide.setLikeCount(Math.max(0, count + (like ? 1 : -1)));
                if (onChanged != null) {
                    onChanged.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Opens the comment box (CommentActivity) on the work with this server id. */
    public void commentVideo(Integer videoId, boolean unused) {
        openComment(videoId, unused);
    }

    /** As commentVideo; nothing shows what the flag asks for, so it changes nothing. */
    public void openComment(Integer videoId, boolean unused) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("videoId", videoId);
        context.startActivity(intent);
    }

    /** Opens the share sheet on the work, as the work page's 分享 does. */
    public void share(Slide slide, String catId) {
        RequestShareBody shareBody = new RequestShareBody();
        shareBody.id = "" + slide.getIdInServer();
        shareBody.kind = slide instanceof Album ? "album" : "video";
        shareBody.place = catId;
        CommonShareActivity.Companion.start(context, shareBody);
    }

    private interface Work {
        boolean run();
    }

    private void run(final Work work, final int success, final int failure) {
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return work.run();
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                ToastUtil.show(context, context.getString(ok ? success : failure));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
