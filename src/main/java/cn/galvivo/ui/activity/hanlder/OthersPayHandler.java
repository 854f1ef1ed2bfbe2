/*
 * Asks the server for an order that someone else will pay, then shares the link from the order.
 * The request runs on an AsyncTask's background thread, and the answer is handled on the main
 * thread, where a toast or the share chooser is shown.
 */
package cn.galvivo.ui.activity.hanlder;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONObject;

import cn.galvivo.R;
import cn.galvivo.handler.CommodityHandler;
import cn.galvivo.util.ToastUtil;

/**
 * Paying through another person: places an order of way "others" with the server and shares the
 * link to it (the order's "url") for someone else to pay.
 */
public class OthersPayHandler {
    private final Activity activity;

    public OthersPayHandler(Activity activity) {
        this.activity = activity;
    }

    public void pay(final Integer commodityId, final String place, final Integer userId) {
        new AsyncTask<Object, Integer, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                // Blocking network call; it runs off the main thread here.
                return CommodityHandler.placeOrder("others", commodityId, place, userId);
            }

            @Override
            protected void onPostExecute(JSONObject order) {
                // A null answer and an order without a "url" both count as a failed order.
                if (order == null || order.optString("url").isEmpty()) {
                    ToastUtil.show(activity, activity.getString(R.string.pay_order_create_fail));
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, order.optString("url"));
                // A null chooser title leaves the title to the system.
                activity.startActivity(Intent.createChooser(send, null));
            }
        }.execute();
    }
}
