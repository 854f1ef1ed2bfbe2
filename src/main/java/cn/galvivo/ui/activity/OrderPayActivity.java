/*
 * Runs a purchase for the Slide passed as the "data" extra. onCreate wires the option and pay
 * buttons, then starts PrepayTask, which in the background builds a signed unified-order XML,
 * posts it to the WeChat pay endpoint and parses the XML reply into prepayResult. Tapping pay
 * either builds and signs a PayReq from that prepay_id and sends it through the WeChat SDK, or
 * opens ZFBPayActivity; the trade number made for the order is then stored on the slide.
 * Signatures are upper-cased MD5 over name=value pairs joined with '&' plus a key.
 */
package cn.galvivo.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.R;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.pay.ZFBPayActivity;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * 预支付界面
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Created at field initialisation with this activity as context; registerApp is called again
	 * before each send.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	private StringBuffer signLog;
	/**
	 * True selects the WeChat request, false opens ZFBPayActivity; heighButton and superButton
	 * toggle it.
	 */
	private boolean useWxPay = true;
	private PayReq payRequest;
	/**
	 * Set by PrepayTask.onPrepayResult, null when the request or parsing failed; buildPayRequest
	 * reads prepay_id from it.
	 */
	private Map<String, String> prepayResult;
	private Slide slide;
	private String totalFee;
	private String payDescription;
	/**
	 * Generated in buildUnifiedOrderXml and copied onto slide by submitOrder.
	 */
	private String tradeNo;

	private View heighButton;
	private View superButton;
	private TextView payButton;
	private ImageView heighCheck;
	private ImageView superCheck;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);

		payRequest = new PayReq();
		signLog = new StringBuffer();
		wxApi.registerApp("YOUR_WX_APP_ID");

		heighButton = findViewById(R.id.high_button);
		superButton = findViewById(R.id.super_button);
		payButton = (TextView)findViewById(R.id.pay_button);
		heighCheck = (ImageView)findViewById(R.id.high_check_image);
		superCheck = (ImageView)findViewById(R.id.super_check_image);
		backButton = (ImageView)findViewById(R.id.back_button);

		backButton.setOnClickListener(this);
		heighButton.setOnClickListener(this);
		superButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		// The first option starts selected, matching useWxPay's initial true.
		heighCheck.setSelected(true);

		loadPrepay();
		initTotalFee();

		HashUtil.md5(signLog.toString().getBytes()).toUpperCase();
	}

	private void loadPrepay() {
		slide = (Slide)getIntent().getSerializableExtra("data");
		// equals is called on payType, so slide and its payType must be non-null; "heigh" and
		// "super" pick a prompt, any other value leaves payDescription null.
		if(slide.getPayType().equals("heigh")){
			payDescription = MyApplication.getResString(R.string.order_pay_prompt_1);
		}else if(slide.getPayType().equals("super")){
			payDescription = MyApplication.getResString(R.string.order_pay_prompt_2);
		}
		// execute runs onPreExecute on this thread to show the dialog, then the request continues
		// in the background.
		new PrepayTask().execute();
	}

	@Override
	public void onClick(View v) {
		if(v == heighButton){
			heighCheck.setSelected(true);
			superCheck.setSelected(false);
			useWxPay = true;
		}else if(v == superButton){
			superCheck.setSelected(true);
			heighCheck.setSelected(false);
			useWxPay = false;
		}else if(v == payButton){
			// pay reads prepayResult, so the prepay request must have finished; submitOrder
			// afterwards stores the trade number.
			pay();
			submitOrder();
		}else if(v == backButton){
			finish();
		}
	}

	private void submitOrder() {
		if(useWxPay){
			new Thread(){
				@Override
				public void run() {
				};
			}.start();
		}
		slide.setTradeNo(tradeNo);
	}

	private void pay() {
		if(useWxPay){
			payWithWeChat();
		}else{
			startAlipay();
		}
	}

	private void startAlipay() {
		Intent intent = new Intent(OrderPayActivity.this, ZFBPayActivity.class);
		startActivity(intent);
	}

	private void payWithWeChat() {
		buildPayRequest();
		sendPayRequest();
	}

	private void initTotalFee() {
		if(slide.getPayType().equals("heigh")){
			// The amount goes unchanged into the total_fee parameter of the unified order.
			totalFee = "200";
		}else if(slide.getPayType().equals("super")){
			totalFee = "500";
		}else{
			totalFee = "0";
		}
	}

	/**
	 * Joins each pair as name=value& in list order, appends key=..., and MD5s the string in upper
	 * case, so list order is signing order; e.g. [a=1, b=2] signs "a=1&b=2&key=...". Callers add
	 * parameters already sorted by name.
	 */
	private String signWithKey(List<NameValuePair> params) {
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < params.size(); i++){
			builder.append(params.get(i).getName());
			builder.append('=');
			builder.append(params.get(i).getValue());
			builder.append('&');
		}
		builder.append("key=");
		builder.append("do not write in client any more");

		String calSign = HashUtil.md5(builder.toString()
				.getBytes()).toUpperCase();
		Log.e("wxpay", calSign);
		return calSign;
	}

	/**
	 * Same scheme as signWithKey, but also records the signed string in signLog.
	 */
	private String signForPay(List<NameValuePair> params) {
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < params.size(); i++){
			builder.append(params.get(i).getName());
			builder.append('=');
			builder.append(params.get(i).getValue());
			builder.append('&');
		}
		builder.append("key=");
		builder.append("do not write in client any more");
		signLog.append("sign str\n" + builder.toString() + "\n\n");

		String calSign = HashUtil.md5(builder.toString()
				.getBytes()).toUpperCase();
		Log.e("wxpay", calSign);
		return calSign;
	}

	/**
	 * Wraps each pair as an element named after it, in list order, inside a root xml element.
	 */
	private String toXmlString(List<NameValuePair> params) {
		StringBuilder builder = new StringBuilder();
		builder.append("<xml>");
		for(int i = 0; i < params.size(); i++){
			builder.append("<"+params.get(i).getName()+">");
			builder.append(params.get(i).getValue());
			builder.append("</"+params.get(i).getName()+">");
		}
		builder.append("</xml>");
		Log.e("wxpay", builder.toString());
		return builder.toString();
	}

	/**
	 * MD5 of 16 fresh bytes from the shared SecureRandom, so each call gives a new value.
	 */
	private String randomNonce() {
		return HashUtil.md5(randomBytes());
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	private static byte[] randomBytes() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	private long getTimeStamp() {
		// Whole seconds since the epoch: 1,700,000,000,999 ms becomes 1,700,000,000.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Built like the nonce but from separate random bytes, so the two values are independent.
	 */
	private String outTradeNo() {
		return HashUtil.md5(randomBytes());
	}

	private String buildUnifiedOrderXml() {
		String xmlstring = null;
		StringBuffer buffer = new StringBuffer();
		try {
			String nonceStr = randomNonce();
			buffer.append("</xml>");
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
			packageParams.add(new BasicNameValuePair("body", "weixin"));
			packageParams.add(new BasicNameValuePair("mch_id", "YOUR_MCH_ID"));
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
			packageParams.add(new BasicNameValuePair("notify_url", "http://pay.example/wxpay/pay"));
			tradeNo = outTradeNo();
			packageParams.add(new BasicNameValuePair("out_trade_no",tradeNo));
			packageParams.add(new BasicNameValuePair("spbill_create_ip", "127.0.0.1"));
			packageParams.add(new BasicNameValuePair("total_fee", totalFee));
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));
			// Signed before sign itself is added, so the signature never covers its own field;
			// names were added in ascending order as signWithKey expects.
			String sign = signWithKey(packageParams);
			packageParams.add(new BasicNameValuePair("sign", sign));

			xmlstring = toXmlString(packageParams);
		} catch (Exception e) {
		}
		// Null when building failed, because the catch swallows the exception.
		return xmlstring;
	}

	private void buildPayRequest() {
		payRequest.appId = "YOUR_WX_APP_ID";
		payRequest.partnerId = "YOUR_MCH_ID";
		// Reads the prepay_id parsed from the unified-order reply, so PrepayTask must have
		// delivered a non-null prepayResult first.
		payRequest.prepayId = prepayResult.get("prepay_id");

		payRequest.packageValue = "Sign=WXPay";
		payRequest.nonceStr = randomNonce();
		payRequest.timeStamp = String.valueOf(getTimeStamp());

		// Signature fields use the lowercase names appid, noncestr, package, partnerid, prepayid
		// and timestamp in ascending order, distinct from the PayReq field names.
		List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
		packageParams.add(new BasicNameValuePair("appid", payRequest.appId));
		packageParams.add(new BasicNameValuePair("noncestr", payRequest.nonceStr));
		packageParams.add(new BasicNameValuePair("package", payRequest.packageValue));
		packageParams.add(new BasicNameValuePair("partnerid", payRequest.partnerId));
		packageParams.add(new BasicNameValuePair("prepayid", payRequest.prepayId));
		packageParams.add(new BasicNameValuePair("timestamp", payRequest.timeStamp));

		payRequest.sign = signForPay(packageParams);
		signLog.append("sign\n" + payRequest.sign + "\n\n");
		Log.e("wxpay", packageParams.toString());
	}

	private void sendPayRequest() {
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.sendReq(payRequest);
	}

	/**
	 * Builds a flat map of element names to text:
	 * "<xml><prepay_id>p1</prepay_id><code>OK</code></xml>" yields {prepay_id=p1, code=OK}. The
	 * root xml tag is skipped and any parse error returns null.
	 */
	public Map<String, String> parseXmlToMap(String xmlString) {
		Map<String, String> xml = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlString));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The map is created at START_DOCUMENT, the first event the pull parser
					// reports, before any START_TAG needs it.
					xml = new HashMap<String, String>();
					break;
				case XmlPullParser.START_TAG:
					if ("xml".equals(nodeName) == false) {
						// nextText consumes through the matching end tag, so the following
						// parser.next moves on to the next element.
						xml.put(nodeName, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("wxpay",e.toString());
			xml = null;
		}
		return xml;
	}

	private class PrepayTask extends AsyncTask<Void, Void, Map<String, String>>{
		private ProgressDialog progressDialog;

		public PrepayTask() {
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background request starts, and dismissed in
			// onPrepayResult.
			progressDialog = ProgressDialog.show(OrderPayActivity.this, MyApplication.getResString(R.string.key65),
					MyApplication.getResString(R.string.wxpay_prompt_2));
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			return requestPrepayId(params);
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			onPrepayResult(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread; stores result even when null and logs its prepay_id into signLog.
		 */
		protected void onPrepayResult(Map<String, String> result){
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			signLog.append("prepay_id\n" + (result != null ? result.get("prepay_id") : null) + "\n\n");
			prepayResult = result;
		}

		protected Map<String, String> requestPrepayId(Void... params) {
			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String entity = buildUnifiedOrderXml();
			Log.e("wxpay", entity);
			// Posts the unified-order XML on the worker thread and turns the raw reply into a map
			// through parseXmlToMap.
			String content = HttpClientHelper.getInstance().httpPostRaw(url, entity, null);
			Log.e("wxpay", content);
			Map<String, String> xml=parseXmlToMap(content);
			return xml;
		}
	}
}
