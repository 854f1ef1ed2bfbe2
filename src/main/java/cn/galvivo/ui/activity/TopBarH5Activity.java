package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ui.view.TopBar;

/**
 * A web page under the app's title bar (UnifyJumpHandler's "url_open" jump with "top_bar"): the
 * "title" extra in the bar, the "url" extra in the page.
 */
public class TopBarH5Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_bar_h5);
        String title = getIntent().getStringExtra("title");
        ((TopBar) findViewById(R.id.page_top_bar)).setTitle(title == null ? "" : title);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        // Without a url the page stays blank, as the simple H5 screen does.
        webView.loadUrl(url == null || url.isEmpty() ? "about:blank" : url);
    }
}
