/*
 * Shows a list of content rows with native ads from an ad SDK mixed in at regular positions.
 * onCreate reads the optional "adtype" extra to choose how many ads to keep requested and how far
 * apart they sit. It then starts staggered ad loads through requestAds and builds the adapter in
 * setupList. onAdLoaded files each loaded ad under a list position computed from firstAdPosition
 * and adInterval, and attaches the adapter when the first ad arrives. NativeAdAdapter.getView asks
 * the AdPositionMapper whether a row is an ad slot, picks one of nine view types from the ad's
 * type string, and builds or recycles a matching view; onPause and onResume act on the last ad
 * view it binds.
 */
package cn.galvivo.ui.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvivo.BaseActivity;

import com.umeng.share.R;
import com.veltanex.sdk.ads.AdListener;
import com.veltanex.sdk.ads.AdPositionMapper;
import com.veltanex.sdk.ads.AdRequest;
import com.veltanex.sdk.ads.AdTracker;
import com.veltanex.sdk.ads.NativeAd;
import com.veltanex.sdk.ads.NativeAdView;
import com.veltanex.sdk.ads.SdkManager;
import com.veltanex.sdk.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own AdListener, so the load callbacks below update the same counters that requestAds
 * reads.
 */
public class NativeVideoActivity1 extends BaseActivity implements AdListener {

    private RelativeLayout mainLayout;
    private Context appContext;
    private View rootView;
    private TextView titleView;
    private TextView closeButton;
    /**
     * Ad views keyed by adapter position, filled in getView each time an ad is bound; onPause and
     * onResume look up currentPosition here.
     */
    private Map<Integer, NativeAdView> adViewMap;
    /**
     * Loaded ads keyed by the adapter position onAdLoaded assigned them; getView and
     * getItemViewType read it, and an ad slot with no entry here falls back to currentAd.
     */
    private Map<Integer, NativeAd> adsByPosition;
    private ListView adListView;
    private NativeAdAdapter adapter;
    /**
     * Every ad onAdLoaded delivers is appended here; its size counts toward maxAdCount in
     * requestAds and, while it is zero, lets showAdListDelayed attach the adapter.
     */
    private Queue<NativeAd> pendingAds;
    private AdRequest adRequest;
    /**
     * Upper bound on queued ads plus loads in flight; onCreate overrides this default with 8 or 2
     * depending on the adtype extra.
     */
    private int maxAdCount = 2;
    /**
     * Loads started but not yet answered: incremented in requestAds and decremented by onAdLoaded
     * and onAdFailedToLoad.
     */
    private int pendingRequests;
    private SdkManager adManager;
    private AdTracker adTracker;
    /**
     * The ad view most recently looked up at currentPosition by onPause or onResume.
     */
    private NativeAdView currentAdView;
    /**
     * The last ad getView chose; ad slots without their own entry in adsByPosition reuse it, and
     * the card-building helpers read it.
     */
    private NativeAd currentAd;
    /**
     * Adapter position of the ad view most recently bound in getView.
     */
    private int currentPosition;
    /**
     * Cached by onScroll so that onScrollStateChanged can report the visible range when scrolling
     * stops.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private AdPositionMapper positionMapper;
    /**
     * Defaults only; onCreate replaces both before setupList passes them to the AdPositionMapper
     * and onAdLoaded uses them to place ads.
     */
    private int firstAdPosition = 5;
    private int adInterval = 5;
    private View placeholderView;
    private String adType = "";
    private int contentOffset = 0;
    private int adsShown = 0;
    private AdSlotState slotState = new AdSlotState();

    /**
     * Order matters here. The adtype settings must be fixed before requestAds reads maxAdCount and
     * before setupList builds the mapper. pendingAds, adViewMap and adsByPosition must exist
     * before requestAds and the load callbacks touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        appContext = getApplication().getApplicationContext();
        LayoutInflater inflater = getLayoutInflater();
        rootView = inflater.inflate(R.layout.native_ad_layout_only, null);
        setContentView(rootView);

        titleView = (TextView) findViewById(R.id.title);
        // One tracker is shared by every ad view that createNativeAdView creates and by the scroll
        // listener in setupList.
        adTracker = new AdTracker();

        // 判断adtype从而设置adrequest
        Intent intent = getIntent();
        // An absent extra selects the denser common setup: up to 8 ads, the first at position 1,
        // spaced by 7. Any supplied value is shown as the title and gives 2 ads spaced by 20.
        adType = intent.getStringExtra("adtype");
        if (adType == null) {
            adType = "";
            titleView.setText("common");
            maxAdCount = 8;
            firstAdPosition = 1;
            adInterval = 7;
        } else {
            titleView.setText(adType);
            maxAdCount = 2;
            firstAdPosition = 1;
            adInterval = 20;
        }

        // 布局
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // The two status-bar terms cancel, so this equals the content view's top; for example, a
        // status bar of 24 and a content top of 80 gives 80.
        contentOffset = statusBarHeight + (contentViewTop - statusBarHeight);
        // initViews must run before setupList, which registers its scroll listener on the
        // adListView that initViews finds.
        initViews();
        // Created before requestAds, which reads its size.
        pendingAds = new LinkedList();
        mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
        mainLayout.setBackgroundColor(Color.WHITE);

        // 请求广告
        adManager = SdkManager.getInstance(getApplicationContext());
        // setupList replaces this with a new request built the same way, and that later request is
        // the one createNativeAdView passes to the SDK.
        adRequest = new AdRequest(R.layout.native_ad_card_default_video);
        adRequest.addViewId("mainvideo", 2131691231);
        Log.i("rowan", "NativeVideoActivity mainLayout != null:" + (mainLayout != null));
        adRequest.setContainer(mainLayout);
        adViewMap = new HashMap();
        adsByPosition = new HashMap();

        if (placeholderView != null) {
            mainLayout.removeView(placeholderView);
            placeholderView = null;
        }

        // requestAds only posts the loads to a Handler, so they run after onCreate returns, by
        // which time setupList has built the adapter that onAdLoaded attaches.
        requestAds();
        setupList();
    }

    /**
     * Wires the close button to finish the activity and finds the list. The close view is looked
     * up on rootView and the list through the activity, both within the layout inflated in
     * onCreate.
     */
    private void initViews() {

        closeButton = (TextView) rootView.findViewById(R.id.close);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new FinishClickListener());
        adListView = (ListView) findViewById(R.id.listView);
    }

    /**
     * 把事件绑定到关闭按钮上
     */
    class FinishClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * After 1.3 seconds, attaches the adapter and shows the list only if no ad has been queued
     * yet; once an ad arrives, onAdLoaded does this instead. onResume calls this on every resume.
     */
    private void showAdListDelayed() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (pendingAds.size() == 0) {
                    adListView.setAdapter(adapter);
                    adListView.setVisibility(View.VISIBLE);
                }
            }
        }, 1300);
    }

    /**
     * Tops up outstanding ads to maxAdCount. For example, with maxAdCount 8, one ad queued and two
     * loads in flight, batchSize is 5 and loads are posted at 0, 100, 200, 300 and 400 ms. A
     * batchSize of zero or less posts nothing.
     */
    private void requestAds() {
        int batchSize = maxAdCount - pendingAds.size() - pendingRequests;
        for (int i = 0; i < batchSize; i++) {
            // Counted when the load is scheduled, not when it runs, so a second call before these
            // fire does not request the same slots again.
            pendingRequests++;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    adManager.loadAd(AdConstants.PLACEMENT_ID);
                }
            }, i * 100);
        }
    }

    /**
     * Builds the request, position mapper, scroll tracking and adapter. It needs adListView from
     * initViews and replaces the adRequest made in onCreate.
     */
    public void setupList() {
        // Remove placeholder view
        if (placeholderView != null) {
            mainLayout.removeView(placeholderView);
            placeholderView = null;
        }

        // Create an ad request with the layout to use for each ad
        adRequest = new AdRequest(R.layout.native_ad_card_default_video);
        adRequest.addViewId("mainvideo", 2131691231);
        adRequest.setContainer(mainLayout);

        // Create an ad position mapper that specifies how ads should be placed in the list
        positionMapper = new AdPositionMapper(firstAdPosition, adInterval);

        // Listen for scroll changes
        final ListView.OnScrollListener adsScrollListener = new ListView.OnScrollListener() {
            // Only caches the range; tracking waits for the idle state handled below.
            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                firstVisibleItem = first;
                visibleItemCount = visible;
            }

            @Override
            public void onScrollStateChanged(AbsListView v, int s) {

                Log.i("", "NativeVideoActivity OnScrollListener onScrollStateChanged 111" + " scrollState:" + s
                        + " start:" + firstVisibleItem + " end:" + ((int) firstVisibleItem + visibleItemCount));
                switch (s) {
                    case ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }

                // Track ads when the user stops scrolling
                if (s == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Log.i("", "NativeVideoActivity OnScrollListener onScrollStateChanged scroll stop");
                    adTracker.trackVisibleItems(firstVisibleItem, (int) firstVisibleItem + visibleItemCount);
                }
            }
        };
        adListView.setOnScrollListener(adsScrollListener);

        // Create an adapter
        adapter = new NativeAdAdapter(this, R.layout.list_row_default_card,
                parseAdList(AdConstants.getSampleJson()));
    }

    /**
     * Pauses only the ad view at currentPosition, the most recently bound ad slot.
     */
    @Override
    public void onPause() {
        super.onPause();
        currentAdView = adViewMap.get(currentPosition);
        if (currentAdView != null) {
            currentAdView.pause();
        }
    }

    /**
     * Resumes that same view and schedules showAdListDelayed, which does nothing once any ad is
     * queued.
     */
    @Override
    public void onResume() {
        super.onResume();
        currentAdView = adViewMap.get(currentPosition);
        showAdListDelayed();
        if (currentAdView != null) {
            currentAdView.resume();
        }
    }

    /**
     * Each loaded ad is placed adInterval + 1 rows after the previous one. With firstAdPosition 1
     * and adInterval 7, the first three land at 1, 9 and 17; with an interval of 20, they land at
     * 1, 22 and 43. The first load attaches the adapter, so the list appears as soon as one ad
     * exists.
     */
    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        Toast.makeText(this, "Native ad loaded", Toast.LENGTH_SHORT).show();
        pendingRequests--;
        // Queued here only for counting; getView reads ads from adsByPosition instead.
        pendingAds.add(nativeAd);
        int position = firstAdPosition + (adsShown * (adInterval + 1));
        adsByPosition.put(position, nativeAd);
        Log.i("", "NativeVideoActivity adLoaded nativeAds.size:" + pendingAds.size() + " position:" + position);

        // adsShown counts every loaded ad and drives the position formula above, so it must be
        // incremented after the position is computed.
        adsShown++;
        if (adsShown == 1) {
            adListView.setAdapter(adapter);
            adListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks requestAds to top up again; it loads only the shortfall against maxAdCount.
     */
    @Override
    public void onAdRequestNeeded() {
        requestAds();
    }

    /**
     * Frees the in-flight slot so a later requestAds call can retry it; nothing is queued or
     * placed.
     */
    @Override
    public void onAdFailedToLoad() {
        Log.i("", "NativeVideoActivity adFailedToLoad ");
        Toast.makeText(this, "Ad failed to load", Toast.LENGTH_SHORT).show();
        pendingRequests--;
    }

    @Override
    public void onAdImpression() {
        Toast.makeText(this, "Tracked ad impression", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClicked() {
        Toast.makeText(this, "Tracked ad click", Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns a JSON object with a "result" array into rows of title, content and img. Each entry's
     * "src" is copied into img, and any missing field becomes an empty string. A null string
     * yields an empty list; on a JSONException, the rows parsed before the failing entry are kept.
     */
    private ArrayList<Map<String, String>> parseAdList(String json) {
        ArrayList<Map<String, String>> adList = new ArrayList<Map<String, String>>();
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.optJSONArray("result");
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonData = jsonArray.getJSONObject(i);
                        Map<String, String> adMap = new HashMap<String, String>();
                        adMap.put("title", jsonData.optString("title", ""));
                        adMap.put("content", jsonData.optString("content", ""));
                        adMap.put("img", jsonData.optString("src", ""));
                        adList.add(adMap);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return adList;
    }

    /**
     * Interleaves content rows from items with ad cards. All position math goes through the
     * activity's positionMapper, and ad data comes from adsByPosition and currentAd.
     */
    public class NativeAdAdapter extends ArrayAdapter {
        private Context context;
        private ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
        private int resourceId;
        private LayoutInflater inflater;

        /**
         * Returns the element at the mapped content index, not at the raw adapter position.
         */
        @Override
        public Object getItem(int position) {
            return getMappedItem(position);
        }

        /**
         * 构造函数
         *
         * @param context    上下文
         * @param resourceId list_row_default_card.xml的id
         * @param list       列表适配的数据
         */
        public NativeAdAdapter(Context context, int resourceId, ArrayList<Map<String, String>> list) {
            // Only the resource id goes to ArrayAdapter; the rows live in items, which getCount
            // and bindViewHolder read.
            super(context, resourceId);
            this.context = context;
            this.resourceId = resourceId;
            items = list;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 获取列表的最大size要加上广告个数
         */
        @Override
        public int getCount() {
            // The content count, widened by the mapper to include the ad slots.
            int n = items.size();
            int nn = positionMapper.getAdjustedCount(n);
            return nn;
        }

        /**
         * 广告类型数组个数+1
         */
        @Override
        public int getViewTypeCount() {
            // One type for content rows (0) plus one for each card type 1 through 8 returned by
            // getCardType.
            return 9;
        }

        /**
         * Types a row by the ad stored at exactly this position; rows without an entry in
         * adsByPosition report type 0.
         */
        @Override
        public int getItemViewType(int position) {
            int res = 0;
            NativeAd na = adsByPosition.get(position);
            if (na != null) {
                res = getCardType(na);
            } else {
                res = 0;
            }
            return res;
        }

        /**
         * Maps the SDK type string to a card type from 1 to 8. A null ad, a null or empty type, or
         * an unrecognised string gives 0, which getView renders as an ordinary content row.
         */
        public int getCardType(NativeAd na) {
            int cardType = 0;
            if (na != null) {
                String type = na.getType();
                if (type != null && !type.equals("")) {
                    if (type.equals("CARD_VIDEO_GENERAL")) {
                        cardType = 1;
                    } else if (type.equals("CARD_VIDEO_PULLDOWN")) {
                        cardType = 2;
                    } else if (type.equals("CARD_IMAGE_GENERAL")) {
                        cardType = 3;
                    } else if (type.equals("CARD_ANIMATION_GENERAL")) {
                        cardType = 4;
                    } else if (type.equals("CARD_ANIMATION_CUSTOMCARD")) {
                        cardType = 5;
                    } else if (type.equals("NATIVE_VIDEO")) {
                        cardType = 6;
                    } else if (type.equals("NATIVE_ANIMATION")) {
                        cardType = 7;
                    } else if (type.equals("NATIVE_IMAGE")) {
                        cardType = 8;
                    } else {
                        cardType = 0;
                    }
                } else {
                    cardType = 0;
                }
            } else {
                cardType = 0;
            }
            return cardType;
        }


        /**
         * Converts an adapter position to its content index before asking ArrayAdapter, and casts
         * the result to String.
         */
        public String getMappedItem(int position) {
            return (String) super.getItem(positionMapper.getOriginalPosition(position));
        }

        /**
         * Ad slots and content rows take separate paths. Both reuse convertView only when its tag
         * is the holder class the row needs, matched by simple class name; otherwise a fresh view
         * is built. Every view this method returns carries such a tag, which the getTag calls
         * below rely on.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Used only for the log line below.
            String convertViewTagName = "";
            if(convertView != null) {
                convertViewTagName = convertView.getTag().getClass().getSimpleName();
            }
            Log.i("", "NativeVideoActivity myrowan getview position:" + position
                    + "  --------- adFlag:" + positionMapper.isAdPosition(position)
                    + " (convertView == null):" + (convertView == null)
                    + " convertView class:" + convertViewTagName);

            if (positionMapper.isAdPosition(position)) {
                Log.i("", "NativeVideoActivity myrowan getview position:"
                        + position + " 1111 ========= is AdPosition nativeAdMap.size:" + adsByPosition.size());
                // Keep the last loaded ad when this position has none of its own
                NativeAd positionAd = adsByPosition.get(position);
                if (positionAd != null) {
                    currentAd = positionAd;
                }

                // The card type follows currentAd, so a slot that reuses the previous ad gets that
                // ad's layout. With no ad loaded yet, the type is 0 and the slot shows a content
                // row.
                int cardType = getCardType(currentAd);
                if (currentAd != null) {
                    Log.i("", "NativeVideoActivity myrowan getview position:"
                            + position + " 2222 is AdPosition mOneAd:" + currentAd.getType());
                }

                ViewHolder mHolder = null;
                AdViewHolderCard1 mAdViewHolder1 = null;
                AdViewHolderCard2 mAdViewHolder2 = null;
                AdViewHolderCard3 mAdViewHolder3 = null;
                AdViewHolderCard4 mAdViewHolder4 = null;
                AdViewHolderCard5 mAdViewHolder5 = null;
                AdViewHolderCard6 mAdViewHolder6 = null;
                AdViewHolderCard7 mAdViewHolder7 = null;
                AdViewHolderCard8 mAdViewHolder8 = null;

                // Recycle path: a convertView whose tag class matches the card keeps its holder,
                // while a mismatched or holder-less view is replaced by a newly built card.
                if (v != null) {
                    Log.i("", "NativeVideoActivity myrowan getview position:"
                            + position + " 3333 is AdPosition  convertView != null convertView.getTag.simplename: " + convertView.getTag().getClass().getSimpleName());
                    switch (cardType) {
                        case 0:
                            mHolder = (ViewHolder) convertView.getTag();
                            if (mHolder == null) {
                                // Inflate the XML for a card.
                                v = inflater.inflate(resourceId, null);
                                mHolder = createViewHolder(v);
                                v.setTag(mHolder);
                            }
                            convertView = v;
                            break;
                        // For types 1 to 5, the holder only marks the class; the NativeAdView
                        // itself is convertView and receives the new ad at bind time.
                        case 1:
                            if (convertView.getTag().getClass().getSimpleName().equals("AdViewHolderCard1")) {
                                mAdViewHolder1 = (AdViewHolderCard1) convertView.getTag();
                                if (mAdViewHolder1 == null) {
                                    mAdViewHolder1 = new AdViewHolderCard1();
                                    convertView = createCard1View(mAdViewHolder1);
                                }
                            } else {
                                mAdViewHolder1 = new AdViewHolderCard1();
                                convertView = createCard1View(mAdViewHolder1);
                            }
                            break;
                        case 2:
                            if (convertView.getTag().getClass().getSimpleName().equals("AdViewHolderCard2")) {
                                mAdViewHolder2 = (AdViewHolderCard2) convertView.getTag();
                                if (mAdViewHolder2 == null) {
                                    mAdViewHolder2 = new AdViewHolderCard2();
                                    convertView = createCard2View(mAdViewHolder2);
                                }
                            } else {
                                mAdViewHolder2 = new AdViewHolderCard2();
                                convertView = createCard2View(mAdViewHolder2);
                            }
                            break;
                        case 3:
                            if (convertView.getTag().getClass().getSimpleName().equals("AdViewHolderCard3")) {
                                mAdViewHolder3 = (AdViewHolderCard3) convertView.getTag();
                                if (mAdViewHolder3 == null) {
                                    mAdViewHolder3 = new AdViewHolderCard3();
                                    convertView = createCard3View(mAdViewHolder3);
                                }
                            } else {
                                mAdViewHolder3 = new AdViewHolderCard3();
                                convertView = createCard3View(mAdViewHolder3);
                            }
                            break;
                        case 4:
                            if (convertView.getTag().getClass().getSimpleName().equals("AdViewHolderCard4")) {
                                mAdViewHolder4 = (AdViewHolderCard4) convertView.getTag();
                                if (mAdViewHolder4 == null) {
                                    mAdViewHolder4 = new AdViewHolderCard4();
                                    convertView = createCard4View(mAdViewHolder4);
                                }
                            } else {
                                mAdViewHolder4 = new AdViewHolderCard4();
                                convertView = createCard4View(mAdViewHolder4);
                            }
                            break;
                        case 5:
                            if (convertView.getTag().getClass().getSimpleName().equals("AdViewHolderCard5")) {
                                mAdViewHolder5 = (AdViewHolderCard5) convertView.getTag();
                                if (mAdViewHolder5 == null) {
                                    mAdViewHolder5 = new AdViewHolderCard5();
                                    convertView = createCard5View(mAdViewHolder5);
                                }
                            } else {
                                mAdViewHolder5 = new AdViewHolderCard5();
                                convertView = createCard5View(mAdViewHolder5);
                            }
                            break;
                        // For types 6 to 8, the holder keeps the inner NativeAdView plus the text
                        // and image views, so a reused container is rebound without searching its
                        // children.
                        case 6:
                            if (convertView.getTag().getClass().getSimpleName().equals("AdViewHolderCard6")) {
                                mAdViewHolder6 = (AdViewHolderCard6) convertView.getTag();
                                if (mAdViewHolder6 == null) {
                                    mAdViewHolder6 = new AdViewHolderCard6();
                                    convertView = createCard6View(mAdViewHolder6);
                                } else {
                                    Log.i("", "NativeVideoActivity myrowan getview position:"
                                            + position + " 4444 reuse convert AdViewHolderCard6");
                                }
                            } else {
                                mAdViewHolder6 = new AdViewHolderCard6();
                                convertView = createCard6View(mAdViewHolder6);
                            }
                            break;
                        case 7:
                            if (convertView.getTag().getClass().getSimpleName().equals("AdViewHolderCard7")) {
                                mAdViewHolder7 = (AdViewHolderCard7) convertView.getTag();
                                if (mAdViewHolder7 == null) {
                                    mAdViewHolder7 = new AdViewHolderCard7();
                                    convertView = createCard7View(mAdViewHolder7);
                                } else {
                                    Log.i("", "NativeVideoActivity myrowan getview position:"
                                            + position + " 4444 reuse convert AdViewHolderCard7");
                                }
                            } else {
                                mAdViewHolder7 = new AdViewHolderCard7();
                                convertView = createCard7View(mAdViewHolder7);
                            }
                            break;
                        case 8:
                            if (convertView.getTag().getClass().getSimpleName().equals("AdViewHolderCard8")) {
                                mAdViewHolder8 = (AdViewHolderCard8) convertView.getTag();
                                if (mAdViewHolder8 == null) {
                                    mAdViewHolder8 = new AdViewHolderCard8();
                                    convertView = createCard8View(mAdViewHolder8);
                                } else {
                                    Log.i("", "NativeVideoActivity myrowan getview position:"
                                            + position + " 4444 reuse convert AdViewHolderCard8");
                                }
                            } else {
                                mAdViewHolder8 = new AdViewHolderCard8();
                                convertView = createCard8View(mAdViewHolder8);
                            }
                            break;
                    }
                } else {
                    // No view to recycle, so the layout matching cardType is built directly.
                    Log.i("", "NativeVideoActivity myrowan getview position:"
                            + position + " 5555 is AdPosition will createBlankAdview convertView == null  type:"+cardType);
                    switch (cardType) {
                        case 0:
                            // Inflate the XML for a card.
                            v = inflater.inflate(resourceId, null);
                            mHolder = createViewHolder(v);
                            v.setTag(mHolder);
                            convertView = v;
                            break;
                        case 1:
                            mAdViewHolder1 = new AdViewHolderCard1();
                            convertView = createCard1View(mAdViewHolder1);
                            break;
                        case 2:
                            mAdViewHolder2 = new AdViewHolderCard2();
                            convertView = createCard2View(mAdViewHolder2);
                            break;
                        case 3:
                            mAdViewHolder3 = new AdViewHolderCard3();
                            convertView = createCard3View(mAdViewHolder3);
                            break;
                        case 4:
                            mAdViewHolder4 = new AdViewHolderCard4();
                            convertView = createCard4View(mAdViewHolder4);
                            break;
                        case 5:
                            mAdViewHolder5 = new AdViewHolderCard5();
                            convertView = createCard5View(mAdViewHolder5);
                            break;
                        case 6:    // 纯视频类(视频)
                            mAdViewHolder6 = new AdViewHolderCard6();
                            convertView = createCard6View(mAdViewHolder6);
                            Log.i("", "NativeVideoActivity myrowan getview 555 position:"
                                    + position + " mAdViewHolder6.myview == null:" + (mAdViewHolder6.adContainer == null));
                            Log.i("", "NativeVideoActivity myrowan getview 555 position:"
                                    + position + " mAdViewHolder6.adview == null:" + (mAdViewHolder6.adView == null));
                            break;
                        case 7:    // 纯动画类
                            mAdViewHolder7 = new AdViewHolderCard7();
                            convertView = createCard7View(mAdViewHolder7);
                            Log.i("", "NativeVideoActivity myrowan getview 555 position:"
                                    + position + " mAdViewHolder7.myview == null:" + (mAdViewHolder7.adContainer == null));
                            Log.i("", "NativeVideoActivity myrowan getview 555 position:"
                                    + position + " mAdViewHolder7.adview == null:" + (mAdViewHolder7.adView == null));
                            break;
                        case 8:    // 纯图片类
                            mAdViewHolder8 = new AdViewHolderCard8();
                            convertView = createCard8View(mAdViewHolder8);
                            break;
                    }
                }

                // Display the ad in the given view
                switch (cardType) {
                    case 0:
                        // An ad slot with no ad shows the content row the mapper maps it to, using
                        // the original index mod 10 as the icon index; for example, original index
                        // 23 uses icon 3.
                        int new_position = positionMapper.getOriginalPosition(position);
                        bindViewHolder(mHolder, new_position % 10, new_position);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:

                        // Types 1 to 5 bind straight into convertView, which is the NativeAdView.
                        // Recording it in adViewMap together with currentPosition lets onPause and
                        // onResume reach it.
                        Log.i("", "NativeVideoActivity myrowan getview "
                                + " position:" + position + " 6666 is AdPosition before setNativeAd and position");

                        ((NativeAdView) convertView).setNativeAd(currentAd, position);
                        adViewMap.put(position, (NativeAdView) convertView);
                        currentPosition = position;
                        break;
                    // Types 6 to 8 bind the wrapped NativeAdView, then refresh the header and
                    // description from currentAd. The title gets the position appended, so an ad
                    // titled Foo at position 9 shows "Foo 9".
                    case 6: // 纯视频类(视频)
                        mAdViewHolder6.adView.setNativeAd(currentAd, position);
                        adViewMap.put(position, mAdViewHolder6.adView);
                        currentPosition = position;
                        mAdViewHolder6.adView.requestLayout();
                        String title = currentAd.getTitle() + " " + position;
                        mAdViewHolder6.titleView.setText(title);
                        mAdViewHolder6.descView.setText(currentAd.getDescription());
                        mAdViewHolder6.actionView.setText(currentAd.getActionText());
                        mAdViewHolder6.imageView.setImageUrl(currentAd.getIconUrl());
                        break;
                    case 7: // 纯动画类
                        mAdViewHolder7.adView.setNativeAd(currentAd, position);
                        adViewMap.put(position, mAdViewHolder7.adView);
                        currentPosition = position;
                        mAdViewHolder7.adView.requestLayout();
                        String title2 = currentAd.getTitle() + " " + position;
                        mAdViewHolder7.titleView.setText(title2);
                        mAdViewHolder7.descView.setText(currentAd.getDescription());
                        mAdViewHolder7.actionView.setText(currentAd.getActionText());
                        mAdViewHolder7.imageView.setImageUrl(currentAd.getIconUrl());
                        break;
                    case 8: // 纯图片类
                        mAdViewHolder8.adView.setNativeAd(currentAd, position);
                        adViewMap.put(position, mAdViewHolder8.adView);
                        currentPosition = position;
                        mAdViewHolder8.adView.requestLayout();
                        String title3 = currentAd.getTitle() + " " + position;
                        mAdViewHolder8.titleView.setText(title3);
                        mAdViewHolder8.descView.setText(currentAd.getDescription());
                        mAdViewHolder8.actionView.setText(currentAd.getActionText());
                        mAdViewHolder8.imageView.setImageUrl(currentAd.getIconUrl());
                        break;

                }
            } else {
                // Content rows reuse convertView only when its tag is a non-null ViewHolder; a
                // view from an ad card is replaced with a freshly inflated row.
                if (v == null) {
                    // Inflate the XML for a card.
                    v = inflater.inflate(resourceId, null);
                    ViewHolder mHolder = createViewHolder(v);
                    v.setTag(mHolder);

                } else {
                    if (convertView.getTag().getClass().getSimpleName().equals("ViewHolder")) {
                        ViewHolder oldHolder = (ViewHolder) v.getTag();
                        if (oldHolder == null) {
                            v = inflater.inflate(resourceId, null);
                            ViewHolder mHolder = createViewHolder(v);
                            v.setTag(mHolder);
                        }
                    } else {
                        v = inflater.inflate(resourceId, null);
                        ViewHolder mHolder = createViewHolder(v);
                        v.setTag(mHolder);
                    }
                }

                // Content rows bind to the mapper's original index, so the items index skips over
                // ad slots.
                int new_position = positionMapper.getOriginalPosition(position);
                ViewHolder oldHolder = (ViewHolder) v.getTag();
                bindViewHolder(oldHolder, new_position % 10, new_position);
                convertView = v;
            }

            return convertView;
        }

        /**
         * Types 1 to 5 share this pattern: a NativeAdView built for currentAd is itself the row,
         * tagged with its holder so getView can recognise it when recycling.
         */
        private View createCard1View(AdViewHolderCard1 mAdViewHolder1) {
            NativeAdView adCard1View = createNativeAdView(currentAd);
            mAdViewHolder1.adView = adCard1View;
            adCard1View.setTag(mAdViewHolder1);
            return adCard1View;
        }

        private View createCard2View(AdViewHolderCard2 mAdViewHolder2) {
            NativeAdView adCard2View = createNativeAdView(currentAd);
            mAdViewHolder2.adView = adCard2View;
            adCard2View.setTag(mAdViewHolder2);
            return adCard2View;
        }

        private View createCard3View(AdViewHolderCard3 mAdViewHolder3) {
            NativeAdView adCard3View = createNativeAdView(currentAd);
            mAdViewHolder3.adView = adCard3View;
            adCard3View.setTag(mAdViewHolder3);
            return adCard3View;
        }

        private View createCard4View(AdViewHolderCard4 mAdViewHolder4) {
            NativeAdView adCard4View = createNativeAdView(currentAd);
            mAdViewHolder4.adView = adCard4View;
            adCard4View.setTag(mAdViewHolder4);
            return adCard4View;
        }

        private View createCard5View(AdViewHolderCard5 mAdViewHolder5) {
            NativeAdView adCard5View = createNativeAdView(currentAd);
            mAdViewHolder5.adView = adCard5View;
            adCard5View.setTag(mAdViewHolder5);
            return adCard5View;
        }

        /**
         * Wraps a NativeAdView for currentAd in buildAdView's layout. It caches in the holder the
         * views that buildAdView gave the fixed ids 100001 to 100004 (title, description, action,
         * icon). The container, not the ad view, carries the tag and is returned as the row.
         */
        private View createCard6View(AdViewHolderCard6 mAdViewHolder6) {
            NativeAdView adView = createNativeAdView(currentAd);
            mAdViewHolder6.adView = adView;
            View zoom = buildAdView(adView, currentAd);
            mAdViewHolder6.adContainer = zoom;
            mAdViewHolder6.titleView = (TextView) zoom.findViewById(100001);
            mAdViewHolder6.descView = (TextView) zoom.findViewById(100002);
            mAdViewHolder6.actionView = (TextView) zoom.findViewById(100003);
            mAdViewHolder6.imageView = (SmartImageView) zoom.findViewById(100004);
            zoom.setTag(mAdViewHolder6);
            return zoom;
        }

        /**
         * Same construction as createCard6View, for card type 7.
         */
        private View createCard7View(AdViewHolderCard7 mAdViewHolder7) {
            NativeAdView adView = createNativeAdView(currentAd);
            mAdViewHolder7.adView = adView;
            View zoom = buildAdView(adView, currentAd);
            mAdViewHolder7.adContainer = zoom;
            mAdViewHolder7.titleView = (TextView) zoom.findViewById(100001);
            mAdViewHolder7.descView = (TextView) zoom.findViewById(100002);
            mAdViewHolder7.actionView = (TextView) zoom.findViewById(100003);
            mAdViewHolder7.imageView = (SmartImageView) zoom.findViewById(100004);
            zoom.setTag(mAdViewHolder7);
            return zoom;
        }

        /**
         * Same construction as createCard6View, for card type 8.
         */
        private View createCard8View(AdViewHolderCard8 mAdViewHolder8) {
            NativeAdView adView = createNativeAdView(currentAd);
            mAdViewHolder8.adView = adView;
            View zoom = buildAdView(adView, currentAd);
            mAdViewHolder8.adContainer = zoom;
            mAdViewHolder8.titleView = (TextView) zoom.findViewById(100001);
            mAdViewHolder8.descView = (TextView) zoom.findViewById(100002);
            mAdViewHolder8.actionView = (TextView) zoom.findViewById(100003);
            mAdViewHolder8.imageView = (SmartImageView) zoom.findViewById(100004);
            zoom.setTag(mAdViewHolder8);
            return zoom;
        }

        /**
         * Looks up the four child views of a content row once, so bindViewHolder can set them
         * without searching.
         */
        private ViewHolder createViewHolder(View v) {
            ViewHolder mHolder = new ViewHolder();
            mHolder.icon = (ImageView) v.findViewById(R.id.icon);
            mHolder.titleView = (TextView) v.findViewById(R.id.titleView);
            mHolder.contentView = (TextView) v.findViewById(R.id.contentView);
            mHolder.dateView = (TextView) v.findViewById(R.id.dateView);
            return mHolder;
        }

        /**
         * Fills a content row: the icon from AdConstants.getIcons at olderIndex, title and content
         * from items at position, and today's date. getView passes the mapper's original position
         * here, never the raw adapter position.
         */
        private void bindViewHolder(ViewHolder mHolder, int olderIndex, int position) {
            mHolder.icon.setImageResource((Integer) AdConstants.getIcons().get(olderIndex));
            mHolder.titleView.setText(items.get(position).get("title").toString());
            mHolder.contentView.setText(items.get(position).get("content").toString());
            mHolder.dateView.setText(getCurrentDate().toString());
        }

        /**
         * Holder for content rows; its simple class name, ViewHolder, is what getView compares
         * against when recycling.
         */
        class ViewHolder {
            ImageView icon;
            TextView titleView;
            TextView contentView;
            TextView dateView;
        }

        /**
         * Holders for types 1 to 5 carry only the ad view; getView tells them apart by class name.
         */
        class AdViewHolderCard1 {
            NativeAdView adView;
        }

        class AdViewHolderCard2 {
            NativeAdView adView;
        }

        class AdViewHolderCard3 {
            NativeAdView adView;
        }

        class AdViewHolderCard4 {
            NativeAdView adView;
        }

        class AdViewHolderCard5 {
            NativeAdView adView;
        }

        /**
         * Holders for types 6 to 8 also keep the container and the header and description views
         * built by buildAdView.
         */
        class AdViewHolderCard6 {
            View adContainer;
            NativeAdView adView;
            TextView titleView;
            TextView descView;
            TextView actionView;
            SmartImageView imageView;
        }

        class AdViewHolderCard7 {
            View adContainer;
            NativeAdView adView;
            TextView titleView;
            TextView descView;
            TextView actionView;
            SmartImageView imageView;
        }

        class AdViewHolderCard8 {
            View adContainer;
            NativeAdView adView;
            TextView titleView;
            TextView descView;
            TextView actionView;
            SmartImageView imageView;
        }

    }


    /**
     * Formats the current date as yyyy-MM-dd using the default locale and time zone; it is called
     * once for each content row bound.
     */
    public String getCurrentDate() {
        // 获取当前日期
        Date d = new Date();
        String dateStr = "";
        SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd");
        dateStr = sdf_date.format(d);
        return dateStr;
    }

    /**
     * Asks the SDK for an ad view sized to the full display, passing the colour string #5a5a5a,
     * the shared adTracker and the adRequest built in setupList.
     */
    public NativeAdView createNativeAdView(NativeAd ad) {

        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        return adManager.createAdView(ad, adTracker, width, height, "#5a5a5a", adRequest);
    }

    /**
     * Ids that buildAdView assigns and that createCard6View through createCard8View look up; the
     * two sides must stay in step.
     */
    private static final int TITLE_ID = 100001;
    private static final int DESCRIPTION_ID = 100002;
    private static final int ACTION_ID = 100003;
    private static final int IMAGE_ID = 100004;

    /**
     * Builds a row as a FrameLayout whose height is header plus 16:9 video plus description. A
     * header with icon, title and action button sits at the top; below it, a frame holds the
     * NativeAdView with the description pinned to its bottom. On a 1080-pixel-wide display, the
     * video is 1080*720/1280 = 607 pixels tall and the inner views are 1058 wide. With a top
     * height of 80 and a measured description of 40, the row is 100 + 607 + 50 = 757.
     */
    private View buildAdView(NativeAdView nativeAdView, NativeAd currentAd) {
        FrameLayout myView = new FrameLayout(appContext);
        FrameLayout baseView = new FrameLayout(appContext);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int videoWidth = width;
        int videoHeight = videoWidth * 720 / 1280;

        // 0x31 is Gravity.TOP | CENTER_HORIZONTAL, which centres the 98%-wide header at the top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 98 / 100, ViewGroup.LayoutParams.WRAP_CONTENT, 0x31);
        FrameLayout topLayoutContainerr = new FrameLayout(appContext);
        topLayoutContainerr.setLayoutParams(params);
        RelativeLayout topLayout = new RelativeLayout(appContext);
        SmartImageView imageView = new SmartImageView(appContext);
        String imageUrl = currentAd.getIconUrl();
        if (imageUrl != null) {
            imageView.setImageUrl(imageUrl);
        } else {
            imageView.setImageResource(R.drawable.ic_launcher);
        }
        // The id is set before the title's RIGHT_OF rule and the action's rule read
        // imageView.getId(), so both get a non-zero anchor.
        imageView.setId(IMAGE_ID);
        topLayout.addView(imageView);
        RelativeLayout.LayoutParams titleLayoutPrams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView titleView = new TextView(appContext);
        Log.i("", "NativeVideoActivityForNative getMyNativeView  Title:" + currentAd.getTitle() + " Desc:" + currentAd.getDescription());
        titleView.setText(currentAd.getTitle());
        titleView.setTextColor(Color.parseColor("#ffffff"));
        titleLayoutPrams.leftMargin = 0xf;
        titleLayoutPrams.topMargin = 0xa;
        titleLayoutPrams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        topLayout.addView(titleView, titleLayoutPrams);
        titleView.setId(TITLE_ID);
        TextView actionView = new TextView(appContext);
        RelativeLayout.LayoutParams actionLayoutPrams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionLayoutPrams.topMargin = 5;
        actionLayoutPrams.rightMargin = 5;
        // ALIGN_PARENT_RIGHT treats any non-zero second argument as true, so the image id here
        // only switches the rule on.
        actionLayoutPrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, imageView.getId());
        actionView.setText(currentAd.getActionText());
        actionView.setTextColor(Color.parseColor("#ffffff"));
        actionView.setLayoutParams(actionLayoutPrams);
        actionView.setTextSize(12F);
        actionView.setBackgroundResource(R.drawable.ic_launcher);
        // Clicks on the action label are forwarded to nativeAdView.performAction.
        actionView.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                nativeAdView.performAction(view);
            }
        });
        actionView.setId(ACTION_ID);
        topLayout.addView(actionView);
        TextView txtView = new TextView(appContext);
        // 83 is Gravity.BOTTOM | LEFT. These params are replaced when the view is added to
        // baseView with its own params below.
        android.widget.FrameLayout.LayoutParams txtLayoutPrams = new android.widget.FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, 83);
        txtView.setLayoutParams(txtLayoutPrams);
        txtView.setPadding(5, 5, 3, 0);
        txtView.setText(currentAd.getDescription());
        txtView.setTextColor(Color.parseColor("#ffffff"));
        txtView.setTextSize(12F);
        // Measured before layout, at most 98% of the width and with unconstrained height (AT_MOST
        // and UNSPECIFIED), to learn how tall the wrapped description is; 10 pixels are then
        // added.
        txtView.measure(android.view.View.MeasureSpec.makeMeasureSpec(width * 98 / 100, 0x80000000), android.view.View.MeasureSpec.makeMeasureSpec(0, 0));
        int txtHeight = txtView.getMeasuredHeight();
        txtHeight += 10;
        txtView.setId(DESCRIPTION_ID);

        // The SDK supplies the header height; the 20 pixels added equal the 10-pixel top and
        // bottom margins set on the header below.
        int topLayoutHeight = currentAd.getTopHeight();
        topLayoutHeight += 20;

        int height = topLayoutHeight + videoHeight + txtHeight;
        Log.i("marek", "NativeVideoActivityForNative getMyNativeView mBasevideoHeight:" + height + "->topLayoutHeight:" + topLayoutHeight + "->VideoHeight:" + videoHeight + "->txtHeight:" + txtHeight);
        // Uses AbsListView.LayoutParams because this view is returned directly as a ListView row.
        myView.setLayoutParams(new android.widget.AbsListView.LayoutParams(width, height));
        myView.setBackgroundColor(Color.parseColor("#5a5a5a"));
        android.widget.FrameLayout.LayoutParams imageParams = new android.widget.FrameLayout.LayoutParams(width * 98 / 100, topLayoutHeight);
        imageParams.setMargins(5, 10, 5, 10);
        topLayoutContainerr.addView(topLayout, imageParams);
        myView.addView(topLayoutContainerr);
        // The ad view sits at the top of baseView, 98% wide and exactly videoHeight tall. baseView
        // is videoHeight + txtHeight tall and bottom-centred (0x51 is Gravity.BOTTOM |
        // CENTER_HORIZONTAL), so the description fills the strip under the video.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width * 98 / 100, videoHeight, 0x31);
        baseView.addView(nativeAdView, layoutParams);
        android.widget.FrameLayout.LayoutParams txtParams = new android.widget.FrameLayout.LayoutParams(width * 98 / 100, videoHeight + txtHeight, 0x51);
        baseView.addView(txtView, new android.widget.FrameLayout.LayoutParams(width, txtHeight, 0x51));
        myView.addView(baseView, txtParams);

        // 0x186a0 is 100000, distinct from the four child ids above.
        nativeAdView.setId(0x186a0);

        return myView;

    }
}
