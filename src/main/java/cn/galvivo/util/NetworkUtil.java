/*
 * Reports connectivity from ConnectivityManager's active network. isNetworkAvailable checks that
 * this network is mobile or Wi-Fi. getNetworkType maps it to "wifi", "mobile", "unknown", or ""
 * for none, and the isXxx helpers compare against those strings using the application context.
 */
package cn.galvivo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.galvivo.application.MyApplication;

/**
 * 网络管理类
 *
 */
public class NetworkUtil {
    /**
     * 判断网络是否可用
     * @return
     */
    public static boolean isNetworkAvailable(){
        boolean result = false;
        Context context=MyApplication.getAppContext();
        // Every iteration reads the same active network, so the loop only tests whether its type
        // is one of these two.
        int[] netTypes = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
        ConnectivityManager connMgr = null;
        try {
            connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for(int netType:netTypes){
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                if(info!=null){
                    if(info.getType()==netType){
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            result = false;
            return result;
        }

        return result;
    }
    //是否为数据流量上网
    public static boolean isMobileNetwork(){
        return getNetworkType(MyApplication.getAppContext()).equals("mobile");
    }
    //是否为未知网络
    public static boolean isUnknownNetwork(){
        return getNetworkType(MyApplication.getAppContext()).equals("unknown");
    }
    //是否为WiFi上网
    public static boolean isWifiNetwork(){
        return getNetworkType(MyApplication.getAppContext()).equals("wifi");
    }
    /**
     * 获取当前网络的类型，没有网络、数据流量、wifi
     *
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {

        // "" stands for no active network and is also returned when the lookup throws;
        // isNoNetworkType relies on this.
        String result = "";
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = "wifi";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    result = "mobile";
                } else{
                    // Other types, such as Ethernet, count as "unknown" here but as unavailable in
                    // isNetworkAvailable.
                    result = "unknown";
                }
            }
        } catch (Exception e) {
            return result;
        }

        return result;
    }
    public static boolean isNoNetworkType(){
        return getNetworkType(MyApplication.getAppContext()).equals("");
    }
}
