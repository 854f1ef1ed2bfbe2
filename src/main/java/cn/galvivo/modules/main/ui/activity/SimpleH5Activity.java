/*
 * Shows a single web page in a WebView. Callers start it with an optional URL extra; onCreate
 * reads that extra, falls back to about:blank when it is empty, and loadPage sets up the WebView
 * and loads the URL. The same URL is reported as a page property for analytics.
 */
package cn.galvivo.modules.main.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util2.StringUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleH5Activity extends BaseActivity {
   /**
    * This key names both the Intent extra and the analytics property.
    */
   public static final String URL = "url";
   public WebView webView;
   public String url = null;

   /**
    * Without a URL the activity opens about:blank.
    */
   public static void showActivity(Context context) {
      Intent intent = new Intent(context, SimpleH5Activity.class);
      context.startActivity(intent);

   }

   public static void showActivity(Context context, String url) {
      Intent intent = new Intent(context, SimpleH5Activity.class);
      intent.putExtra(URL, url);
      context.startActivity(intent);
   }

   @SuppressLint("SetJavaScriptEnabled")
   public final void loadPage(String url) {
      // Returning false lets the WebView load redirects and link taps itself instead of handing
      // them to another app.
      WebViewClient client = new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //重定向
            return false;
         }
      };
      webView.setWebViewClient(client);
      WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setUseWideViewPort(true);
      JSHookAop.loadUrl(webView, url);
      webView.loadUrl(url);
   }

   @Override
   public JSONObject getPageProperties() {
      JSONObject properties = new JSONObject();
      try {
         properties.put(SimpleH5Activity.URL, url);
      } catch (JSONException e) {
         LogUtil.e(e);
      }
      return properties;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_simple_h5);
      webView = (WebView) findViewById(R.id.web_view);
      url = getIntent().getStringExtra(URL);
      // An empty extra is replaced with about:blank, so loadPage always receives a non-empty URL.
      if (StringUtil.isEmpty(url)) {
         url = "about:blank";
      }
      loadPage(url);

   }
}
