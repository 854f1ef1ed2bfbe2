/*
 * Turns each connectivity broadcast into one of four states and passes it on. onReceive maps the
 * active NetworkInfo to a state and shows a toast only when switching to mobile or to no
 * connection. It stores the state in a static field, then calls every added listener and finally
 * the single set listener.
 */
package cn.galvivo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.galvivo.R;
import cn.galvivo.util.ToastUtil;

public class NetworkBroadcast extends BroadcastReceiver {

    /**
     * Static, so every receiver instance shares it; starting empty makes the first broadcast
     * always count as a change.
     */
    public static String lastNetworkState = "";

    /** Told the state ("wifi", "mobile", "unknown", "not_connected") each time a change is received. */
    public interface NetworkListener {
        void onNetChange(String state);
    }

    /**
     * Copy-on-write, so adding a listener while onReceive iterates does not break the loop.
     */
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();

    private NetworkListener networkListener;

    public void addListener(NetworkListener listener) {
        listeners.add(listener);
    }

    /** The one listener a screen sets (the live room's); null clears it. Those added stay. */
    public void setNetworkListener(NetworkListener listener) {
        networkListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetInfo != null) {
            if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  //WIFI
                if (!lastNetworkState.equals("wifi")) {
                    lastNetworkState = "wifi";
                }
            } else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) { //MOBILE
                if (!lastNetworkState.equals("mobile")) {
                    ToastUtil.show(context, context.getString(R.string.net_work_mobile_connected));
                    lastNetworkState = "mobile";
                }
            } else {
                // Set on every such broadcast, with no toast.
                lastNetworkState = "unknown";
            }
        } else {
            if (!lastNetworkState.equals("not_connected")) {
                ToastUtil.show(context, context.getString(R.string.net_work_not_connected));
                lastNetworkState = "not_connected";
            }
        }
        // Called on every broadcast, even when the state did not change.
        for (NetworkListener listener : listeners) {
            listener.onNetChange(lastNetworkState);
        }
        // Read once into a local so a clear between the check and the call cannot leave it null.
        NetworkListener listener = networkListener;
        if (listener != null) {
            listener.onNetChange(lastNetworkState);
        }
    }
}
