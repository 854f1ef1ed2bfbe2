/*
 * Bound service that takes requests over a Messenger and runs each one on a pool of five threads,
 * replying with Bundles from its two builders. onBind wraps an IncomingHandler in a Messenger.
 * Each incoming message stores its replyTo in the shared clientMessenger and queues a
 * VideoParseTask with the message data. Replies carry status 1 for a ready result with thumbnail
 * path, duration, width and height, or status 2 with an error string. Both kinds also carry the
 * request's id, video path and position.
 */
package cn.galvivo.modules.short_film.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import cn.galvivo.consts.AppConstants;
import cn.galvivo.renderer.Renderer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoParserService extends Service {

    static final String thumbDir = AppConstants.basePath + "cache/video_thumbs2/";

    private Messenger messenger;
    Messenger clientMessenger;
    /**
     * Five worker threads; onDestroy shuts the pool down, after which it rejects new tasks.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    @Override
    public IBinder onBind(Intent intent) {
        messenger = new Messenger(new IncomingHandler(this));
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance, before any client can bind and queue work.
        Renderer.setup();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    final Message buildReadyMessage(String id, String videoPath, int position, String thumbPath, double duration, int width, int height) {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("status", 1);
        bundle.putString("video_path", videoPath);
        bundle.putInt("position", position);
        bundle.putString("thumb_path", thumbPath);
        bundle.putDouble("duration", duration);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        message.setData(bundle);
        message.replyTo = clientMessenger;
        return message;
    }

    final Message buildErrorMessage(String id, String videoPath, int position, String error) {
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("status", 2);
        bundle.putString("video_path", videoPath);
        bundle.putInt("position", position);
        bundle.putString("error", error);
        message.setData(bundle);
        message.replyTo = clientMessenger;
        return message;
    }


    class IncomingHandler extends Handler {
        private Context appContext;

        IncomingHandler(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Overwrites the shared clientMessenger, which both builders copy into replyTo, so
            // each reply goes to the client that sent the latest message.
            clientMessenger = msg.replyTo;
            executor.execute(new VideoParseTask(this, bundle));
        }
    }
}
