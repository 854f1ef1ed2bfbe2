/*
 * Shows a web page or a local file in a WebView, with an optional title and, for an advertisement
 * that has a phone number, a tap-to-call bar. onCreate takes the content from the launching
 * Intent. A local file path wins over a URL, and an Advertisement's own URL, title and number
 * replace the plain extras. With neither a file nor a URL, the activity closes at once.
 * AgreementWebViewClient is installed only for URLs: it limits navigation to web schemes and
 * closes the loading dialog that onCreate showed.
 */
package cn.galvivo.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.R;
import cn.galvivo.bean.Advertisement;
import cn.galvivo.handler.ApiHandler;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.CollectionUtil;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    /**
     * Kept from the Intent so onClick can dial its number and report the call.
     */
    private Advertisement advertisement;

    private TopBar topBar;
    private View bottomBar;
    private TextView telView;
    /**
     * Loading dialog, created only on the URL path and closed by
     * AgreementWebViewClient.onPageFinished; it stays null when a local file is shown.
     */
    private Dialog dialog;
    private View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        topBar = (TopBar) findViewById(R.id.top_bar);
        webView = (WebView) findViewById(R.id.web_view);
        bottomBar = findViewById(R.id.bottom_bar);
        telView = (TextView) findViewById(R.id.tel);

        String filePath = getIntent().getStringExtra("filePath");
        advertisement = (Advertisement) getIntent().getSerializableExtra("advertisement");

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        String tel = null;

        // Example: extras url A plus an advertisement whose URL is B load B, because the
        // advertisement's fields overwrite the plain ones here.
        if (advertisement != null) {
            url = advertisement.getUrl();
            title = advertisement.getTitle();
            tel = advertisement.getTel();
        }

        // A local file loads with default WebView settings, no custom client and no dialog, so
        // onPageFinished below never runs for it.
        if (CollectionUtil.isNotEmpty(filePath)) {
            webView.loadUrl("file://" + filePath);
        } else if (CollectionUtil.isNotEmpty(url)) {
            webView.setWebViewClient(new AgreementWebViewClient());
            // Cached copies are used whenever present, even if stale, and the network only when
            // nothing is cached.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webView.loadUrl(url);

            // The dialog goes up after loadUrl and comes down when the first page finishes.
            dialog = AppUtil.getProgressDialog(this, getString(R.string.loading));
            AppUtil.safeShow(dialog);
        } else {
            // With nothing to show, the return keeps the rest of onCreate from setting the title
            // and listeners of a finishing activity.
            finish();
            return;
        }

        if (CollectionUtil.isNotEmpty(title)) {
            topBar.setTitle(title);
        }

        // tel can only be non-empty when an advertisement was passed, so the advertisement calls
        // below always have an object.
        if (CollectionUtil.isNotEmpty(tel)) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setOnClickListener(this);
            String telInfo = advertisement.getTelInfo();
            if (CollectionUtil.isEmpty(telInfo)) {
                telInfo = getString(R.string.hot_tel);
            }
            // Example: telInfo "Hotline" and tel "12345" give "Hotline 12345"; a missing telInfo
            // is replaced by the hot_tel string.
            telView.setText(telInfo + " " + advertisement.getTel());
        }

        backButton = findViewById(R.id.topBarLeftBtn);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == bottomBar) {
            // ACTION_CALL places the call directly, without the dialer's confirmation, and needs
            // the CALL_PHONE permission.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + advertisement.getTel())));
            // The report runs on its own thread so the click handler does not wait for it.
            new Thread() {
                @Override
                public void run() {
                    ApiHandler.reportAdAction(advertisement.getId(), "dial");
                }
            }.start();
        } else if (v == backButton) {
            // Back walks the page history first and closes the activity only when there is none
            // left.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding the lifecycle lets the WebView pause and resume the page's activity along
        // with the screen.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    private class AgreementWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link, so a link such as "tel:" or
            // "mailto:" is dropped, while http, https and javascript links load in place.
            if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("javascript:")) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This runs each time a page finishes, not just the first, and closes the dialog every
            // time. It then asks the page to play the element with id myVideo.
            AppUtil.safeDismiss(dialog);
            webView.loadUrl("javascript:document.getElementById('myVideo').play()");
        }
    }
}
