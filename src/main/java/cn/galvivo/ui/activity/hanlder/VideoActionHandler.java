package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.galvivo.R;
import cn.galvivo.bean.AdInfo;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.util.CloudAdapter;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.LoginActivity;
import cn.galvivo.ui.activity.MakeActivity;
import cn.galvivo.util.ToastUtil;

/**
 * The actions a work's detail screen offers on it: make one like it, save it, report, vote,
 * favourite, fetch its material. Server answers are told with a toast. Actions that need a
 * signed-in user open the sign-in first (request 1071); onActivityResult goes on with the
 * make-as once signed in.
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
        Intent intent = new Intent(activity, MakeActivity.class);
        intent.putExtra("config_path", video.getConfigPath());
        intent.putExtra("from_video_id", video.getIdInServer());
        intent.putExtra("cat_id", catId);
        activity.startActivity(intent);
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

    public void report(final Integer id) {
        run(() -> ApiHandler.reportSlide(id), R.string.report_success, R.string.request_fail);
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
