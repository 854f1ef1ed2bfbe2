/*
 * Shows a waiting prompt and runs the payment call in an AsyncTask so the UI thread is not
 * blocked. It then toasts the outcome on the UI thread and closes the screen.
 */
package cn.galvivo.pay;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.util.ToastUtil;

/**
 * Paying with Alipay (OrderPayActivity's Alipay choice): hands the order in the "pay_info" extra to
 * Alipay, tells whether it was paid (Alipay's resultStatus 9000) and closes.
 */
public class ZFBPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zfb_pay);
        final String payInfo = getIntent().getStringExtra("pay_info");
        ((TextView) findViewById(R.id.pay_state)).setText(R.string.wxpay_prompt_2);
        new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // payV2 blocks until the payment flow returns, which is why it runs in
                // doInBackground. Only the result map's resultStatus entry is passed on.
                Map<String, String> result = new PayTask(ZFBPayActivity.this).payV2(payInfo, true);
                return result.get("resultStatus");
            }

            @Override
            protected void onPostExecute(String resultStatus) {
                // Only the exact string "9000" counts as paid. Any other code, or null when the
                // key is missing, shows the failure text, and finish follows either way.
                ToastUtil.show(ZFBPayActivity.this, getString("9000".equals(resultStatus) ? R.string.pay_success : R.string.pay_fail));
                finish();
            }
        }.execute();
    }
}
