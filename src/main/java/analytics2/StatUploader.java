/*
 * Runs as a single background thread that uploads stat.log files from the app's files directory to
 * a server, oldest first. For each file, readLogData builds a JSON object of device fields plus an
 * array "a" holding one JSON object per Base64 line. sendData gzips and Base64-encodes that
 * object, wraps it as "base64Key" and posts it synchronously, and run deletes the file only after
 * an HTTP 200. When no file is left or a send fails, the thread blocks on its own monitor until
 * another thread notifies the instance.
 */
package analytics2;

import android.text.TextUtils;
import android.util.Base64;

import cn.galvivo.utilcode.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPOutputStream;

import app.util2.AppContext;
import app.util2.DeviceInfo;
import app.util2.LogUtils2;
import app.util2.SystemInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import network.ApiClient;

public class StatUploader extends Thread {
    
    /**
     * Shared by every caller of getInstance; it is created lazily on the first call and never
     * reset here.
     */
    public static StatUploader instance = null;
    
    public static StatUploader getInstance() {
        if (instance == null) {
            synchronized (StatUploader.class) {
                if (instance == null) {
                    instance = new StatUploader();
                }
            }
        }
        return instance;
    }
    
    public final byte[] compress(String text) {
        GZIPOutputStream gzip = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
        try {
            gzip = new GZIPOutputStream(out);
            // getBytes uses the platform default charset.
            gzip.write(text.getBytes());
            // Closing the gzip stream before toByteArray writes its trailer; reading the buffer
            // first would give an incomplete stream.
            gzip.close();
            byte[] ret = out.toByteArray();
            out.close();
            return ret;
        } catch (IOException e) {
            LogUtils2.logException(e); 
        } finally {
            try {
                out.close();
                if (gzip != null) {
                    gzip.close();
                }
            } catch (IOException e) {
                LogUtils2.logException(e);
            }
        }        
        return null;
    }
    
    // Returns the name of the "stat.log.<date>" file with the smallest date suffix.
    public final String findOldestLog() {
        String[] filenames = AppContext.INSTANCE.getApplication().getFilesDir().list();
        if (filenames == null) {
            return null;
        }
        String minFile = null;
        String minDate = null;
        for (String name : filenames) {
            if (name.startsWith("stat.log")) {
                String[] ts = name.split("\\.");
                if (ts.length == 3) {
                    // Suffixes compare as strings, not numbers: between stat.log.5 and stat.log.12
                    // the second wins because "1" sorts before "5". Names with extra or missing
                    // dots split into something other than 3 parts and are skipped.
                    if (minDate == null || minDate.compareTo(ts[2]) > 0) {
                        minDate = ts[2];
                        minFile = name;
                    }
                }
            }
        }
        return minFile;
    }
    
    public final JSONObject readLogData(String filename) {
        JSONObject data = new JSONObject();        
        FileInputStream fileInputStream = null;
        try {
            data.put("d", StatUtil.getDeviceId2());
            String serial = StatUtil.getDeviceSerial();
            if (serial != null){
                data.put("v", serial);
            }
            data.put("dv", 7);
            data.put("model", DeviceUtil.getModel());
            data.put("os", DeviceInfo.getOsName());
            data.put("os_version", DeviceInfo.getOsVersion());
            // Falls back to getOaid2 when getSecondaryDeviceId is null or empty.
            data.put("imei", TextUtils.isEmpty(StatUtil.getSecondaryDeviceId())?StatUtil.getOaid2():StatUtil.getSecondaryDeviceId());
            data.put("brand", DeviceUtil.getBrand());
            data.put("channel", SystemInfo.getChannel());
            JSONArray a = new JSONArray();
            // The array is put before it is filled, so lines added below show up in data, and an
            // early return or an exception still leaves a valid object with the lines read so far.
            data.put("a", a);
            
            File dir = AppContext.INSTANCE.getApplication().getFilesDir();
            File f = new File(dir, filename);
            LogUtils2.logWithTag("StatUtil", "readData file length: " + f.length());
            int STAT_LOG_MAX_SIZE = 1024 * 1024;
            // A file over 1 MiB (1,048,576 bytes) is not read. Its header-only object, with an
            // empty "a", is still sent, and run then deletes the file if the server answers 200.
            if (f.length() > STAT_LOG_MAX_SIZE) {
                return data;
            }
            fileInputStream = AppContext.INSTANCE.getApplication().openFileInput(filename);
            InputStreamReader reader = new InputStreamReader(fileInputStream);
            BufferedReader bufReader = new BufferedReader(reader);
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                // Each line holds one Base64 record with no line breaks. A line that fails to
                // decode or parse ends the loop, and the exception is caught below.
                String base64 = new String(Base64.decode(line, Base64.NO_WRAP));
                JSONObject obj = new JSONObject(base64);
                a.put(obj);
            }
            bufReader.close();
            reader.close();
        } catch (Exception ex) {
            LogUtils2.logException(ex);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                    LogUtils2.logException(ex);
                } 
            }
        }
        return data;
    }
    
    public final boolean sendData(JSONObject data) {
        if (data == null) {
            return true;
        }
        // Starts at 200, so a null client, which skips the request, counts as success.
        int statusCode = 200;
        try {
            byte[] compressData = compress(data.toString());
            String base64lz4Key = Base64.encodeToString(compressData, Base64.NO_WRAP);
            String url = StatUtil.getAppKey();
            LogUtils2.logWithTag("StatUtil", "sendData post: " + url);
            JSONObject json = new JSONObject();
            json.put("base64Key", base64lz4Key);
            RequestBody requestBody = RequestBody.create(ApiClient.INSTANCE.getJsonType(), json.toString());
            Request request = new Request.Builder().url(url).post(requestBody).build();
            OkHttpClient client = ApiClient.INSTANCE.getClient();
            if (client != null) {
                // Blocking call, so this must run off the main thread; the response is closed
                // once its code is read.
                Response response = client.newCall(request).execute();
                statusCode = response.code();
                response.close();
            }
        } catch (Exception ex) {
            LogUtils2.logException(ex);
            // Any exception, such as a JSON or network failure, makes the send report failure.
            statusCode = 0;
        }
        if (statusCode != 200) {
            return false;
        }
        return true;
    }
    
    // Uploads log files oldest first; waits for a notify when none is left or an upload fails.
    @Override
    public void run() {
        while (true) {
            String filename = findOldestLog();
            if (filename != null) {
                // readLogData never returns null here, so a failure comes only from a non-200
                // status or an exception inside sendData.
                if (!sendData(readLogData(filename))) {
                    LogUtils2.logWithTag("StatUtil", "sendData failure");
                } else {
                    LogUtils2.logWithTag("StatUtil", "sendData success");
                    File f = new File(AppContext.INSTANCE.getApplication().getFilesDir(), filename);
                    // If delete fails the loop falls through to wait, so the same file is picked
                    // again after the next notify.
                    if (f.delete()) {
                        continue;
                    }
                }
            }
            try {
                synchronized (this) {
                    // Waits with no timeout; only a notify or notifyAll on this instance, or an
                    // interrupt, resumes the loop.
                    this.wait();
                }
            } catch (InterruptedException ex) {
                // An interrupt is logged, and the loop starts again with a new scan.
                LogUtils2.logException(ex);
            }
        }
    }
}
