/*
 * Shows a web page in a full-screen dialog with no title bar and a transparent web view. Call
 * setUrl before the view is created, because onCreateView loads the URL straight away. The web
 * view is destroyed along with the fragment's view, and onResume forwards to it only while it
 * still exists.
 */
package cn.galvivo.modules.main.ui.fragment.message_page;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.ui.view.webview.DefaultWebView;

public class H5DialogFragment extends DialogFragment {
    private final String TAG = H5DialogFragment.class.getSimpleName();
    private String url;
    private DefaultWebView webView;
    private RelativeLayout container;


    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The feature request must come before super.onActivityCreated. That call puts the content
        // view into the dialog, and a window rejects feature requests once content has been added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        // The size is set after super so the dialog window covers the whole screen instead of
        // wrapping its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_web_view, null);
        webView = view.findViewById(R.id.webView);
        this.container = view.findViewById(R.id.rl_container);

        webView.setCallback(new WebViewCallback(this));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);// 设置背景色
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    /**
     * Detaches the web view from its parent before destroying it, then nulls the field so a later
     * onResume skips it.
     */
    public void clearWebView() {
        webView.removeJavascriptInterface("loadingJs");
        webView.clearCache(true);
        webView.clearHistory();
        container.removeView(webView);
        webView.removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }


}
