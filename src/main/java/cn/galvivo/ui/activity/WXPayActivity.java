/*
 * Runs a WeChat Pay app payment in three user-triggered steps and logs each step to the on-screen
 * view. The fee is chosen from the pay type of the video in the intent. One button runs
 * PrepayTask, which builds a signed XML order, posts it to the unified-order endpoint off the UI
 * thread and stores the parsed reply in prepayParams. A second button fills payRequest from that
 * reply's prepay_id with a fresh nonce, timestamp and signature, and the pay button sends
 * payRequest through the SDK. The steps share prepayParams, payRequest and logBuffer, so the
 * prepay step has to finish before the request is built, and the request has to be built before it
 * is sent.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.HttpClientHelper;
import cn.galvivo.util.HashUtil;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

public class WXPayActivity extends Activity {
	
	private String totalFee;
	private Video video;
	TextView resultView;
	
	/**
	 * Created during field initialisation with a null app id; the id is registered in onCreate and
	 * again just before sending.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	
	Map<String,String> prepayParams;
	PayReq payRequest;
	
	
	/**
	 * Collects the signing string, the signature and the prepay id so the result view shows the
	 * whole exchange.
	 */
	StringBuffer logBuffer ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_pay);
		
		resultView = (TextView) findViewById(R.id.log);
		payRequest = new PayReq();
		logBuffer = new StringBuffer();
		
		initTotalFee();
		wxApi.registerApp("YOUR_WX_APP_ID");
		
		((Button)findViewById(R.id.get_prepayid)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new PrepayTask().execute();
			}
		});
		
		((Button)findViewById(R.id.pay_button)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendPayRequest();
			}
		});
		
		((Button)findViewById(R.id.check_timeline_supported_button)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buildPayRequest();
			}
		});
		
		
		HashUtil.md5(logBuffer.toString().getBytes()).toUpperCase();
	}
	
	private void initTotalFee() {
		video = (Video) getIntent().getSerializableExtra("data");
		if (video==null) {
			finish();
			return;
		}
		// Maps the pay type to the fee string: "heigh" gives "200", "super" gives "500", and any
		// other type gives "0".
		if (video.getPayType().equals("heigh")) {
			totalFee = "200";
		} else if (video.getPayType().equals("super")) {
			totalFee = "500";
		} else {
			totalFee = "0";
		}
	}
	
	/**
	 * Joins each pair as name=value& in list order, appends the key= suffix and returns the
	 * uppercased MD5 result from HashUtil. The list is not sorted here, so callers add parameters
	 * alphabetically by name, as buildOrderXml does.
	 */
	private String signParams(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
        sb.append("do not write in client any more");

        
        String signStr = sb.toString();
        String signResult = HashUtil.md5(signStr.getBytes()).toUpperCase();
        Log.e("orion",signResult);
        return signResult;
	}
	
	/**
	 * Signs the same way as signParams, and also records the signing string in logBuffer for
	 * display.
	 */
	private String signAndLog(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("do not write in client any more");

		this.logBuffer.append("sign str\n"+sb.toString()+"\n\n");
		String appSign = HashUtil.md5(sb.toString().getBytes()).toUpperCase();
		Log.e("orion",appSign);
		return appSign;
	}
	
	/**
	 * Wraps each pair as an element named after the pair and holding its value, in list order,
	 * inside a single xml root element.
	 */
	private String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		
		for (int i = 0; i < params.size(); i++) {
			sb.append("<"+params.get(i).getName()+">");
			
			sb.append(params.get(i).getValue());
			sb.append("</"+params.get(i).getName()+">");
		}
		sb.append("</xml>");

		Log.e("orion",sb.toString());
		return sb.toString();
	}
	
	
	/**
	 * Flattens a one-level XML reply into a map from element name to text, skipping the root xml
	 * element, and returns null if parsing throws.
	 */
	public Map<String,String> parseXml(String content) {

		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String nodeName=parser.getName();
				switch (event) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:

						if ("xml".equals(nodeName)==false) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, which the following next() call steps past.
							xml.put(nodeName,parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				event = parser.next();
			}

			return xml;
		} catch (Exception e) {
			Log.e("orion",e.toString());
		}
		return null;

	}
	
	/**
	 * The nonce is the MD5 of a random long from SecureRandom, so each call gives a new value.
	 */
	private String createNonceStr() {
        Random random = new SecureRandom();
        
        return HashUtil.md5(String.valueOf(random.nextLong()).getBytes());
	}
	
	/**
	 * Seconds since the epoch, obtained by integer-dividing the millisecond clock by 1000.
	 */
	private long currentTimestamp() {
        return System.currentTimeMillis()/1000;
	}

	/**
	 * Uses the same scheme as the nonce, giving a fresh trade number for each order.
	 */
	private String createOutTradeNo() {
        Random random = new SecureRandom();

        return HashUtil.md5(String.valueOf(random.nextLong()).getBytes());
    }
	private String buildOrderXml() {

		StringBuffer xmlSb = new StringBuffer();
		String result = null ;
		
		try {
			String nonceStr = createNonceStr();
			xmlSb.append("</xml>");
			
			List<NameValuePair> packageParams = new LinkedList<>();
			packageParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
			packageParams.add(new BasicNameValuePair("body", "weixin"));
			packageParams.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID"));
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
			packageParams.add(new BasicNameValuePair("notify_url", "http://203.0.113.1/test"));
			final String tradeNumber = createOutTradeNo();
			packageParams.add(new BasicNameValuePair("out_trade_no", tradeNumber));
			packageParams.add(new BasicNameValuePair("spbill_create_ip","127.0.0.1"));
			packageParams.add(new BasicNameValuePair("total_fee", totalFee));
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));

			// The signature covers the other nine fields and is added only after it is computed,
			// so sign is not part of its own input.
			String sign = signParams(packageParams);
			packageParams.add(new BasicNameValuePair("sign", sign));
			result = toXml(packageParams);           
		} catch (Exception e) {
			Log.e("MicroMsg.SDKSample.PayActivity", "genProductArgs fail, ex = " + e.getMessage());
			result = null;
		}
		return result;
	}
	
	/**
	 * Requires prepayParams to hold the prepay reply; the prepay_id taken from it goes into both
	 * the request and its signature.
	 */
	private void buildPayRequest() {
		payRequest.appId = "YOUR_WX_APP_ID";
		payRequest.partnerId = "YOUR_MCH_ID";
		payRequest.prepayId = prepayParams.get("prepay_id");
		payRequest.packageValue = "Sign=WXPay";
		payRequest.nonceStr = createNonceStr();
		payRequest.timeStamp = String.valueOf(currentTimestamp());

		// The signed field names here are lowercase without underscores (noncestr, partnerid,
		// prepayid), unlike the order fields, and they are added in alphabetical order.
		List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", payRequest.appId));
        signParams.add(new BasicNameValuePair("noncestr", payRequest.nonceStr));
        signParams.add(new BasicNameValuePair("package", payRequest.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payRequest.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payRequest.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", payRequest.timeStamp));
        
        payRequest.sign = signAndLog(signParams);

      this.logBuffer.append("sign\n"+payRequest.sign+"\n\n");

      this.resultView.setText(logBuffer.toString());


        Log.e("orion", signParams.toString());
	}
	
	private void sendPayRequest() {
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.sendReq(payRequest);
	}
	
	private class PrepayTask extends AsyncTask<Void, Void, Map<String,String>> {

		private ProgressDialog progressDialog;
		@Override
		protected Map<String,String> doInBackground(Void... params) {
			
			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String entity = buildOrderXml();
			Log.e("orion",entity);
			
			// Posts the order XML as the raw request body; the parsed reply reaches prepayParams
			// through onPrepayResult.
			String content = HttpClientHelper.getInstance().httpPostRaw(url, entity, null);
			Log.e("orion", content);
			Map<String,String> xml=parseXml(content);
			return xml;
		}

		@Override
		protected void onPostExecute(Map<String,String> result) {
			onPrepayResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(WXPayActivity.this,
					MyApplication.getResString(R.string.app_tip),
					MyApplication.getResString(R.string.please_wait));
		}

		/**
		 * Dismisses the dialog opened in onPreExecute, logs the prepay id and keeps the whole
		 * reply map for buildPayRequest.
		 */
		protected void onPrepayResult(Map<String,String> result) {
			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
	        
	        WXPayActivity.this.logBuffer.append("prepay_id\n"+result.get("prepay_id")+"\n\n");
	        WXPayActivity.this.resultView.setText(WXPayActivity.this.logBuffer.toString());
	        
	        // A reply without prepay_id is stored all the same, which leaves prepay_id null when
	        // buildPayRequest reads it.
	        WXPayActivity.this.prepayParams = result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
