package cn.galvivo.modules.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util2.StringUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * A full-screen web page opened from the live room (rules, ranks, a host's certification, the
 * guard privileges): the "url" extra in a WebView, under the app's title bar showing the page's
 * title when "show_top_bar" is set.
 */
public class H5Activity extends BaseActivity {
    public static final String URL = "url";
    public static final String SHOW_TOP_BAR = "show_top_bar";

    public static void showActivity(Context context, String url, boolean showTopBar) {
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(URL, url);
        intent.putExtra(SHOW_TOP_BAR, showTopBar);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The anchor certification screens' form: the fourth flag, false in all of them, changes nothing here. */
    public static void showActivity(Context context, String url, boolean showTopBar, boolean unused) {
        showActivity(context, url, showTopBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showTopBar = getIntent().getBooleanExtra(SHOW_TOP_BAR, false);
        setContentView(showTopBar ? R.layout.activity_top_bar_h5 : R.layout.activity_simple_h5);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (showTopBar) {
            final TopBar topBar = (TopBar) findViewById(R.id.page_top_bar);
            topBar.setTitle("");
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    topBar.setTitle(title == null ? "" : title);
                }
            });
        }
        String url = getIntent().getStringExtra(URL);
        // Without a url the page stays blank, as the simple H5 screen does.
        webView.loadUrl(StringUtil.isEmpty(url) ? "about:blank" : url);
    }
}
