/*
 * Sends diagnostic text to the server through ServerApi.sendFeedbackLog. Each sending method
 * starts its own background thread, so the caller does not block on the network.
 * getStackTraceString turns a throwable into text and is shared by the exception variants.
 * writeActivityStateAsync instead builds a JSON snapshot of the activity stack tracked by
 * ActivityManagerUtils. The class keeps no state, so its methods can be called in any order.
 */
package app.tools;

import android.app.Activity;

import cn.galvivo.net.ServerApi;
import cn.galvivo.util.LogUtil;
import cn.galvivo.utils.ActivityManagerUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashReporter {

    /**
     * Prints the full trace into an in-memory buffer and decodes it with the platform default
     * charset, the same one the PrintStream used. Returns null if printing fails, after logging
     * the error.
     */
    public static String getStackTraceString(Throwable tr) {
        String errorContext = null;
        ByteArrayOutputStream stream = null;
        PrintStream print = null;
        try {
            stream = new ByteArrayOutputStream();
            print = new PrintStream(stream);
            tr.printStackTrace(print);
            byte[] bs = stream.toByteArray();
            errorContext = new String(bs);
        } catch (Exception e1) {
            LogUtil.e(e1);
        }finally {
            try{
                // Closing the PrintStream also closes the wrapped buffer, and closing a
                // ByteArrayOutputStream again has no effect.
                if(print!=null)
                    print.close();
                if(stream!=null)
                    stream.close();
            }catch (Exception e2){
                LogUtil.e(e2);
            }
        }
        return errorContext;
    }

    public static void writeLogAsync(final String from, final String log) {
        // A null log is dropped before any thread starts, but the from label is passed through
        // unchecked.
        if (log == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerApi.sendFeedbackLog(from, log);
            }
        }).start();
    }

    public static void writeExceptionAsync(final String from, final Throwable throwable) {
        if (throwable == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strunch = getStackTraceString(throwable);
                ServerApi.sendFeedbackLog(from, strunch);
            }
        }).start();
    }

    /**
     * Unlike the other variants, nothing returns early here. A null throwable just leaves the
     * trace out, so extras ["a","b"] send "\na\nb".
     */
    public static void writeExceptionWithExtrasAsync(final String from, final List<String> extras, final Throwable throwable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer logs = new StringBuffer();
                if (throwable != null) {
                    logs.append(getStackTraceString(throwable));
                }
                // extras must be non-null, or this loop throws on the worker thread and nothing is
                // sent.
                for (String log : extras) {
                    logs.append("\n");
                    logs.append(log);
                }
                ServerApi.sendFeedbackLog(from, logs.toString());
            }
        }).start();
    }

    public static void writeActivityStateAsync(final String from, final Activity act, final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String log = null;
                try {
                    JSONObject jObj = new JSONObject();
                    List<WeakReference<Activity>> acts = ActivityManagerUtils.INS.getActs();
                    JSONArray actNames = new JSONArray();
                    // A cleared or null reference is recorded as the string "null", so the array
                    // keeps one entry per tracked reference in list order.
                    for (WeakReference<Activity> actWeakReference : acts) {
                        if (actWeakReference != null && actWeakReference.get() != null)
                            actNames.put(actWeakReference.get().getClass().getSimpleName());
                        else
                            actNames.put("null");
                    }
                    jObj.put("acts", actNames);
                    jObj.put("isFromStart", ActivityManagerUtils.isFromStart());
                    jObj.put("act_path", ActivityManagerUtils.INS.getActPath());
                    if (act != null)
                        jObj.put("act", act.getClass().getSimpleName() + ", " + act.isFinishing());
                    if (msg != null) {
                        jObj.put("msg", msg);
                    }
                    log = jObj.toString();
                } catch (Exception e1) {
                }
                // If building the JSON throws, log stays null and that null is still sent;
                // writeLogAsync would have skipped it.
                ServerApi.sendFeedbackLog(from, log);
            }
        }).start();
    }
}
