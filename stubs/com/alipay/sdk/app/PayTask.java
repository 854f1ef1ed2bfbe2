// Stands in for Alipay's payment SDK (com.alipay.sdk.app.PayTask), which can't be had here: the
// Alipay app where the user pays an order. Every order handed to it is left unpaid (resultStatus
// 6001, the user left without paying) unless a test has called payNextOrder() first: then that one
// order is paid, and, as Alipay does, the merchant's server is told at the order's notify_url
// (form POST out_trade_no, trade_status=TRADE_SUCCESS) before 9000 is answered.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean payNext;

    public PayTask(Activity activity) {
    }

    /** A test's own call: the user pays the next order handed to Alipay. Nothing in the app calls it. */
    public static void payNextOrder() {
        payNext = true;
    }

    /** Blocks while "the user" is in Alipay, as the SDK does: call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = payNext && notifyMerchant(orderInfo);
            payNext = false;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }

    private static boolean notifyMerchant(String orderInfo) {
        if (orderInfo == null) {
            return false;
        }
        Map<String, String> order = new HashMap<>();
        try {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (order.get("notify_url") == null || order.get("out_trade_no") == null) {
                return false;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(("out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
                        + "&trade_status=TRADE_SUCCESS").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("success");
            }
        } catch (Exception e) {
            return false;
        }
    }
}
