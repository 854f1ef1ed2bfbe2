/*
 * A bound service that downloads an APK for a client that talks to it through a Messenger, and
 * reports back to the Messenger in each request's replyTo. Each message that carries an "apk_url"
 * starts an asynchronous OkHttp download, which is streamed to UpdateDialog.apkPath. Replies use
 * the what codes 0 for progress (with a Bundle), -1 for failure and 1 for success (with the
 * absolute file path in obj).
 */
package cn.galvivo.modules.update;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.galvivo.util.ValidationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import app.update.UpdateDialog;
import network.download.DownloadManager;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateService extends Service{

    public Messenger messenger = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind replaces the field with a new Messenger. Its handler uses the Looper of the
        // thread that calls onBind, while the download callbacks run on OkHttp's own threads.
        messenger = new Messenger(new UpdateHandler());
        return messenger.getBinder();
    }

    public class UpdateHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // Every reply, whether failure, progress or success, goes to the sender's replyTo.
            final Messenger replyMessenger = msg.replyTo;
            String apkUrl = data.getString("apk_url");
            // Rejects an empty URL and any URL that does not start with "http"; "https" URLs also
            // pass this prefix check.
            if (ValidationUtils.isStringEmpty(apkUrl) || !apkUrl.startsWith("http")) {
                try {
                    replyMessenger.send(createFailureMessage());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            }

            Request request = new Request.Builder().url(apkUrl).get().build();
            DownloadManager.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        replyMessenger.send(createFailureMessage());
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A null body ends the callback without sending any reply to the client.
                    if (response.body() == null) return;
                    try {
                        if (!response.isSuccessful()) {
                            replyMessenger.send(createFailureMessage());
                            return;
                        }
                        InputStream is = null;
                        byte[] buf = new byte[4096];
                        int len = 0;
                        OutputStream fos = null;
                        // If the length is unknown this is -1, and the total > 0 check below then
                        // skips all progress messages.
                        long total = response.body().contentLength();

                        is = response.body().byteStream();
                        long current = 0;
                        File file = new File(UpdateDialog.apkPath);
                        if(!file.getParentFile().exists()){
                            file.getParentFile().mkdirs();
                        }
                        fos = new FileOutputStream(file);
                        try {
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                current += len;
                                if (total > 0) {
                                    // For example, after 2048 of 8192 bytes this sends 0.25, which
                                    // becomes "25.0%" with the integer 25.
                                    replyMessenger.send(createProgressMessage(current * 1.0f / total));
                                }
                            }
                            fos.flush();
                        } finally {
                            // The file is closed even when a read or write fails; the IOException
                            // then reaches the outer catch, which sends a failure reply.
                            fos.close();
                        }
                        replyMessenger.send(createSuccessMessage(file.getAbsolutePath()));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        try {
                            replyMessenger.send(createFailureMessage());
                        } catch (RemoteException re) {
                            re.printStackTrace();
                        }
                    } finally {
                        // Releases the response in every path after the null-body check.
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Takes a fraction from 0 to 1 and scales it to a percent; for example, 0.3333 gives the text
     * "33.3%" and the integer 33. Because the pattern is "#.0", a value below 1% has no leading
     * zero, so 0.005 gives ".5%".
     */
    public final Message createProgressMessage(float progress){
        progress = progress * 100;
        Message msg = Message.obtain();
        msg.what = 0;
        DecimalFormat df=new DecimalFormat("#.0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Fixes the separator as '.', so the text is the same in locales that use a comma.
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        Bundle bundle = new Bundle();
        bundle.putString("UPDATE_PROGRESS_TEXT", df.format(progress) + "%");
        bundle.putInt("UPDATE_PROGRESS_FLOAT", Math.round(progress));
        msg.setData(bundle);
        return msg;
    }

    public final Message createFailureMessage(){
        Message message = Message.obtain();
        message.what = -1;
        return message;
    }

    public final Message createSuccessMessage(String path){
        Message message = Message.obtain();
        message.what = 1;
        message.obj = path;
        return message;
    }
}
