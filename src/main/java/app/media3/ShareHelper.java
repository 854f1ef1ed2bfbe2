/*
 * Runs user actions on a slide or video from a context: toggling a favourite after a login check,
 * loading video details, opening the login screen and jumping to a video. toggleSlideFav and
 * loadVideo each show a progress dialog, do the network call in an AsyncTask's doInBackground, and
 * use onPostExecute on the UI thread to dismiss the dialog and then update state or show a toast.
 * Both store their dialog in the dialog field inherited with context from BaseHelper.
 */
package app.media3;

import android.content.Context;
import android.os.AsyncTask;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

import cn.galvivo.callback.ActionCallback;

public class ShareHelper extends BaseHelper {

    public ShareHelper(Context context) {
        super(context);
    }

    public void favoriteSlide(Slide slide, String sourceEntryType,
                              String sourcePageName,
                              String sourcePageType,
                              String model) {
        // Without a login the favourite request is never sent; the user goes to the login screen
        // instead and the slide is left unchanged.
        if (ServerHandler.isLoggedIn()) {
            toggleSlideFav(slide, sourceEntryType, sourcePageName, sourcePageType, model);
        } else {
            gotoLogin();
        }
    }

    public final void toggleSlideFav(final Slide slide,
                                final String sourceEntryType,
                                final String sourcePageName,
                                final String sourcePageType,
                                final String model) {
        // The target state is the opposite of the current one and is captured before the request,
        // so the server is told the new state; the slide itself only changes later, on success.
        final boolean faved = !slide.getFaved();
        dialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.message_deal));

        new AsyncTask<String, Integer, Integer>() {
            @Override
            public Integer doInBackground(String... arg0) {
                boolean result = ServerApi.favVideo(slide.getIdInServer(), faved, slide.getCatId(),
                        sourceEntryType, sourcePageName, sourcePageType, model);
                return result ? 1 : -1;
            }

            @Override
            public void onPostExecute(Integer result) {
                AppUtil.safeDismiss(dialog);
                // Local state follows the server only on success. For example, an unfaved slide
                // with favCount 10 becomes faved with 11, and unfaving it again brings it back to
                // 10. On failure, faved and favCount stay as they were.
                if (result == 1) {
                    slide.setFaved(faved);
                    if (faved) {
                        slide.setFavCount(slide.getFavCount() + 1);
                        ToastUtil.showShortToast(context, "收藏成功");
                    } else {
                        slide.setFavCount(slide.getFavCount() - 1);
                        ToastUtil.showShortToast(context, "取消收藏成功");
                    }
                } else {
                    ToastUtil.showShortToast(context, MyApplication.getToString(R.string.message_fail));
                }
            }
        }.execute();

    }



    public void loadVideo(final Integer videoId, final ActionCallback callback) {
        dialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.message_data_load));

        new AsyncTask<Integer, Void, Video>() {
            @Override
            public Video doInBackground(Integer... params) {
                return ServerApi.getVideoDetail(videoId);
            }

            @Override
            public void onPostExecute(Video video) {
                AppUtil.safeDismiss(dialog);
                // A null detail means the load failed, and then the callback is not called, so
                // callers only ever receive a non-null Video.
                if (video != null) {
                    callback.call(video);
                } else {
                    ToastUtil.showShortToast(context, context.getString(R.string.message_load_network_error));
                }
            }
        }.execute();
    }

    public final void gotoLogin() {
        RegisterAndLoginActivity.showActivity(context, true, false);
    }

    public void jumpToVideo(Integer videoId, String sourcePage) {
        UnifyJumpHandler.INS.jumpToVideo(context, sourcePage, videoId, null);
    }
}
