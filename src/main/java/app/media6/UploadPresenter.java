/*
 * Saves a Video through ServerApi.saveSlide on the calling thread and reports the result to an
 * UploadCallback. On success it sends progress 95, a successful finish and then a share request
 * for the same video. A false result or a ServerInterfaceException sends a failed finish, with the
 * exception's message in the second case. view is checked for null before every callback.
 */
package app.media6;

import android.os.AsyncTask;

import app.player.UploadCallback;
import cn.galvivo.net.ServerApi;
import cn.galvivo.net.exception.ServerInterfaceException;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;

import presenter.BasePresenter2;

import java.util.ArrayList;

public class UploadPresenter extends BasePresenter2 {

    public UploadCallback view;

    public UploadPresenter(UploadCallback view) {
        this.view = view;
    }

    public void uploadVideo( final Video video) {
        try {
            // The call returns synchronously, so this method blocks its caller until saveSlide
            // finishes.
            boolean res = ServerApi.saveSlide(video);
            // With no view attached the result is dropped and no share follows.
            if (view == null)
                return;

            if (res) {
                view.upLoadVideoProgress(95);
                view.upLoadVideoFinish(true, true, "");
                shareSlide(video);
            } else {
                view.upLoadVideoFinish(false, true, "");
            }
        } catch (ServerInterfaceException e) {
            if (view == null)
                return;
            view.upLoadVideoFinish(false, true, e.getMsg());
        }
    }

    public final void shareSlide(Slide slide) {
        if (view != null) {
            view.doShare(slide);
        }
    }

    public void uploadInBackground(final Video v, final boolean isVertical) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                new ArrayList<>();

                if (view != null)
                    view.upLoadVideoFinish(false, true, "");
                return null;
            }
        }.execute();
    }
}
