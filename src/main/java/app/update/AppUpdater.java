/*
 * Drives one APK download through a bound UpdateService and installs the result. update binds the
 * service and, once connected, sends the download URL with a reply Messenger. The service answers
 * through that Messenger with a failure, progress or a finished file path. The reply handler can
 * check the file hash against the expected md5, starts the installer through a FileProvider URI,
 * releases the binding and passes each outcome to the UpdateCallback.
 */
package app.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.galvivo.modules.update.UpdateService;
import cn.galvivo.util.ApkInstallUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.HashUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utilcode.util.FileProviderUtils;

import java.io.File;

public class AppUpdater {
    private Activity activity;
    private String apkUrl;
    /**
     * Expected file hash. It is null when the two-argument constructor is used, and then the check
     * after download is skipped.
     */
    private String md5;
    private Messenger replyMessenger;
    private Messenger serviceMessenger;
    private UpdateCallback listener;
    private ServiceConnection connection;

    public AppUpdater(Activity context, String apkUrl) {
        this.activity = context;
        this.apkUrl = apkUrl;
    }

    public AppUpdater(Activity context, String apkUrl, String md5) {
        this(context, apkUrl);
        this.md5 = md5;
    }

    public void update(UpdateCallback listener) {
        this.listener = listener;
        // The no-argument Handler delivers replies on the looper of the thread that calls update,
        // so every listener call below runs on that thread.
        replyMessenger = new Messenger(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // -1: failure, 0: progress, 1: download finished
                switch (msg.what) {
                    case -1:
                        unbind();
                        listener.onFailure();
                        break;
                    case 0:
                        Bundle bundle = msg.getData();
                        String text = bundle.getString("UPDATE_PROGRESS_TEXT");
                        int percentage = bundle.getInt("UPDATE_PROGRESS_FLOAT");
                        listener.onProgress(text, percentage);
                        break;
                    case 1:
                        String apkPath = (String) msg.obj;
                        // A non-empty md5 that differs from the downloaded file's hash is handled
                        // like a service failure, and nothing is installed.
                        if (EmptyCheckUtil.isStringNotEmpty(md5)
                                && !md5.equals(HashUtil.fileHash(apkPath))) {
                            unbind();
                            listener.onFailure();
                            break;
                        }
                        File apkFile = new File(apkPath);
                        Uri apkUri = FileProviderUtils.getUriForFile(apkFile);
                        ApkInstallUtil.installApk(activity, apkUri);
                        unbind();
                        listener.success();
                        break;
                }
            }
        });
        Intent serviceIntent = new Intent(activity, UpdateService.class);
        // The earlier connection is kept and released only after the new bind below, so calling
        // update again replaces the old binding instead of leaving it registered.
        ServiceConnection previous = connection;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceMessenger = new Messenger(service);
                Message msg = Message.obtain();
                msg.replyTo = replyMessenger;
                Bundle bundle = new Bundle();
                bundle.putString("apk_url", apkUrl);
                msg.setData(bundle);
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    LogUtil.logException(e);
                }
                // start is called even when sending the request failed, because the
                // RemoteException is only logged.
                listener.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running. Binding before the previous
        // connection is unbound keeps at least one binding alive in between.
        activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        if (previous != null) {
            activity.unbindService(previous);
        }
    }

    private void unbind() {
        if (connection != null) {
            // Clearing the field turns later calls into no-ops, so reaching unbind a second time,
            // or update's previous-connection path after a reply, never unbinds a connection
            // Android no longer holds.
            activity.unbindService(connection);
            connection = null;
        }
    }

    /**
     * start runs after the request is sent and onProgress runs for each progress reply. success or
     * onFailure runs when a finished or failure reply arrives.
     */
    public interface UpdateCallback{
        void start();
        void onProgress(String text, int percentage);
        void success();
        void onFailure();
    }
}
