/*
 * Shows one of five fixed web pages in a WebView, with a native ad view placed in a container
 * below it. onCreate reads the "deatilID" extra, sets up the page through initViews, then creates
 * adManager and calls c with AdConstants.NATIVE_AD_ID. Holders passed to a(holder) go through the
 * pendingAds queue, are turned into a view by createAdView and are added to adContainer. The
 * container starts hidden, and showContainerTask makes it visible one second after each loadUrl.
 */
package cn.galvivo.ui.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.galvivo.R;

import com.veltanex.sdk.a.f;
import com.veltanex.sdk.a.g;

import java.util.LinkedList;
import java.util.Queue;

public class NativeVideoDeatilActivity extends Activity implements com.veltanex.sdk.a.d
{


	private String[] urls = new String[] { "http://nativex.evrabex.com/items/01.html",
			"http://nativex.evrabex.com/items/02.html",
			"http://nativex.evrabex.com/items/03.html",
			"http://nativex.evrabex.com/items/04.html",
			"http://nativex.evrabex.com/items/05.html" };
	private LinearLayout adContainer;
	private com.veltanex.sdk.a.e adManager;
	private g adConfig;
	private View adView;
	private com.veltanex.sdk.a.a adRequest;
	private Context appContext;
	private Queue<com.veltanex.sdk.a.c> pendingAds;
	private Handler handler = new Handler();
	private ScrollView scrollView;
	private WebView webView;
	private String adUrl;
	private int detailId;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native_ad_deatil);

		appContext = getApplication().getApplicationContext();

		// setup ad holder
		pendingAds = new LinkedList<com.veltanex.sdk.a.c>();
		// Must be read before initViews, which uses detailId to choose the page; a missing extra
		// gives 0, the first page.
		detailId = getIntent().getIntExtra("deatilID", 0);

		Rect rules = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rules);
		adRequest = new com.veltanex.sdk.a.a();


		initViews();

		pendingAds = new LinkedList<com.veltanex.sdk.a.c>();
		initViews();
		// create SDK
		adManager = new com.veltanex.sdk.a.e(appContext);
		// Holds the card layout and pairs the key "mainvideo" with the mainvideo_holder id;
		// createAdView passes it with every ad.
		adConfig = new g(R.layout.snt_card_image_general2);
		adConfig.a("mainvideo", R.id.mainvideo_holder);
		adManager.c(AdConstants.NATIVE_AD_ID);

	}

	private void initViews()
	{
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.smoothScrollTo(0, 20);
		adContainer = (LinearLayout) findViewById(R.id.ad_content);
		adContainer.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.web_view);

		// Ids 0 to 4 index urls directly; larger ids wrap modulo 4 into 0..3, so detailId 7 gives
		// 3 and detailId 9 gives 1.
		if (detailId >= 5)
			index = detailId % 4;
		else
			index = detailId;

		adUrl = urls[index].toString();

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the link in this same WebView and returning true keeps navigation on
				// this screen.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

		});

		loadUrl(adUrl);
	}

	public void loadUrl(String url)
	{
		if (webView != null)
		{
			webView.loadUrl(url);
			webView.reload();
			handler.postDelayed(showContainerTask, 1000);

		}

	}

   Runnable showContainerTask = new Runnable()
	{

		@Override
		public void run()
		{
			adContainer.setVisibility(View.VISIBLE);

			// The repost is cancelled by removeCallbacks on the next line, so each run shows the
			// container once and does not repeat.
			handler.postDelayed(this, 1000);
			handler.removeCallbacks(showContainerTask);
		}
	};

	@Override
	public void c()
	{

	}

	@Override
	public void a(com.veltanex.sdk.a.c holder)
	{
		Toast.makeText(this, "Native ad loaded", Toast.LENGTH_SHORT).show();
		// The holder is queued and polled at once, so the queue is empty between calls and poll
		// returns this same holder. Poll gives null only when the holder passed in was null, which
		// leads to the toast below.
		pendingAds.add(holder);
		if (adView != null)
		{
			adContainer.removeView(adView);
			adView = null;
		}

		// now load cetent
		holder = pendingAds.poll();
		if (holder == null)
		{
			Toast.makeText(this, "no native ad loaded!", Toast.LENGTH_SHORT).show();
			return;
		}

		adView = createAdView(holder);

		if (adContainer != null)
		{
			adContainer.addView(adView);
		}
	}

	@Override
	public void b()
	{
		Toast.makeText(this, "Ad failed to load", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void d()
	{
		Toast.makeText(this, "Tracked ad impression", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void a()
	{
		Toast.makeText(this, "Tracked ad click", Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onDestroy()
	{
		adManager.b();
		adRequest.b();
		System.gc();
		super.onDestroy();

	}

	public f createAdView(com.veltanex.sdk.a.c holder)
	{
		// Full display width and height, the color "#FFFFFF" and adConfig go to adManager.a, whose
		// result is used as the ad View.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		return adManager.a(holder, adRequest, width, height, "#FFFFFF", adConfig);
	}
}
