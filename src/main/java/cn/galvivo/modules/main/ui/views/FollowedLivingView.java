/*
 * A clickable strip that counts the followed hosts who are live and shows their avatars. When more
 * than one is live, two avatar views take turns every three seconds. requestFollowings fetches the
 * list off the main thread and delivers it on the main thread to FollowingsObserver. The observer
 * stores it in followings and calls bindFollowings, which lays out the strip. It may also show a
 * dynamics banner that a handler task hides after a delay set by the server. The cycle and the
 * banner share one Handler with the two Runnables, and stopCycling ends the loop. A click opens
 * the live dynamic list and logs the count.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.modules.live_trtc.ui.activity.LiveDynamicListActivity;
import cn.galvivo.modules.main.model.bean.LiveChannelFollowings;
import cn.galvivo.modules.main.model.bean.LiveChannelFollowingsHost;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RxSchedulers;

import java.util.HashMap;

import analytics2.StatUtil;
import api.ApiClient;
import app.util2.ImageLoader;
import app.util2.StringUtil;
import cn.galvivo.network.bean.BaseResponse;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class FollowedLivingView extends LinearLayout implements View.OnClickListener {

    public interface FollowedLivingCallback {
        void onTipChanged(String tip);
    }

    LiveChannelFollowings followings;
    FollowedLivingCallback callback;

    private View container;

    ImageView leftAvatar;
    ImageView rightAvatar;

    private View extraView;
    View liveListHolder;
    RelativeLayout dynamicLayout;

    private TextView countText;

    private Context context;

    /**
     * Position in the followed list of the host drawn on avatarSide (0 is left, 1 is right). Both
     * are reset to 0 on every bind.
     */
    int currentIndex;
    int avatarSide;

    /**
     * Keeps a second three-second switch chain from starting while one is already posted.
     */
    boolean cycling;

    private Handler handler = new Handler();
    int rightOffset = AppUtil.dp2px(45.0F);

    private Runnable hideDynamicTask = new HideDynamicRunnable(this);

    private Runnable switchTask = new SwitchAvatarRunnable(this);

    public void reset() {

    }

    public void release() {

    }

    public FollowedLivingView(Context context) {
        super(context);
        initViews(context);
    }

    public FollowedLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FollowedLivingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    public void onClick(View v) {
        LiveDynamicListActivity.showActivity(context, false);
        HashMap map = new HashMap<>();
        // followedCount is set in bindFollowings, so it is 0 until the first non-empty answer.
        map.put("number", "" + followedCount);
        StatUtil.onEvent(52102006, map);
    }

    public void setCallBack(FollowedLivingCallback callback) {
        this.callback = callback;
    }

    private int roomId;
    private int followedCount;

    // The key SubLiveDigestFragment sets before asking for the followed hosts again
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public void refresh() {
        requestFollowings(key);
    }

    public void requestFollowings(String activityId) {
        LogUtil.d("FollowedLivingView", "time=" + System.currentTimeMillis());
        // ioToMain runs the call off the main thread and hands the answer to the observer on the
        // main thread, where the views are changed.
        ApiClient.getInstance().getOrCreateApiService().getFollowedLivings().toObservable().compose(RxSchedulers.INSTANCE.<BaseResponse<LiveChannelFollowings>>ioToMain()).subscribe(new FollowingsObserver(this));
    }

    final void bindFollowings() {
        // Only a non-empty list shows the strip; an empty or missing list hides it and stops
        // cycling.
        if (StringUtil.isNotEmpty(followings.getFollowed_livings())) {

            setVisibility(VISIBLE);
            dynamicLayout.setVisibility(GONE);
            liveListHolder.setVisibility(VISIBLE);
            setAlpha(1);
            liveListHolder.setTranslationY(0);

            followedCount = followings.getFollowed_livings().size();
            countText.setText(followedCount + "位关注主播");
            currentIndex = 0;
            avatarSide = 0;

            leftAvatar.setTranslationX(0);
            rightAvatar.setTranslationX(rightOffset);

            // For two or more hosts, cycling starts only if it is not already running. A single
            // host is drawn on the left avatar and any cycle is stopped.
            if (followedCount > 1) {
                if (!cycling) {
                    cycling = true;
                    cycleAvatars();
                }
            } else {
                LiveChannelFollowingsHost host = followings.getFollowed_livings().get(0);
                roomId = host.getRoom_id();
                ImageLoader.loadImage(context, host.getIcon(), 2131558450, leftAvatar);
                stopCycling();
            }
        } else {
            stopCycling();
            setVisibility(GONE);
        }

        // Checked even when the list is empty, so the banner can make the strip visible again.
        // While the banner shows, the list is pushed 50 dp down.
        if (followings.getShow_live_dynamic()) {
            setVisibility(VISIBLE);
            setAlpha(1);
            liveListHolder.setVisibility(VISIBLE);
            dynamicLayout.setVisibility(VISIBLE);
            dynamicLayout.setTranslationY(0);
            liveListHolder.setTranslationY(AppUtil.dp2px(50.0F));
            dynamicLayout.clearAnimation();

            // Clearing the pending hide before posting a new one keeps only the latest delay in
            // force.
            handler.removeCallbacks(hideDynamicTask);
            handler.postDelayed(hideDynamicTask, followings.getDynamic_time());
        } else {
            dynamicLayout.setVisibility(GONE);
        }
    }

    /**
     * Draws the host at currentIndex on the current side and the next host on the other side, then
     * posts switchTask for three seconds later. With 3 hosts and currentIndex 2, the other side
     * shows host 0. SwitchAvatarRunnable then advances the index, flips the side and calls back
     * here, and the loop goes on until cycling is false.
     */
    final void cycleAvatars() {
        if (cycling == false) return;

        LiveChannelFollowingsHost host1 = followings.getFollowed_livings().get(currentIndex);
        // roomId follows the host drawn on the current side.
        roomId = host1.getRoom_id();
        ImageLoader.loadImage(context, host1.getIcon(), 2131558450, avatarSide == 0 ? leftAvatar : rightAvatar);

        LiveChannelFollowingsHost host2 = followings.getFollowed_livings().get((currentIndex + 1) % followings.getFollowed_livings().size());
        ImageLoader.loadImage(context, host2.getIcon(), 2131558450, avatarSide == 0 ? rightAvatar : leftAvatar);

        handler.postDelayed(switchTask, 3000);
    }

    private void stopCycling() {
        cycling = false;
        if (handler != null) {
            handler.removeCallbacks(switchTask);
        }
    }

    /** Asks again which followed hosts are live and shows them (the pages call it as they come back and as their list settles). */
    public void start() {
        requestFollowings(null);
    }

    /** Hides the strip and stops turning its avatars. */
    public void stop() {
        stopCycling();
        setVisibility(GONE);
    }

    /** Passes the page's tip (null: none) to the page that shows it. */
    public void setTip(String tip) {
        if (callback != null) {
            callback.onTipChanged(tip);
        }
    }

    /** Ends the live dynamics banner shown over the strip. */
    static class HideDynamicRunnable implements Runnable {
        private final FollowedLivingView view;

        HideDynamicRunnable(FollowedLivingView view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.dynamicLayout.setVisibility(GONE);
            // Moves the list back up from the 50 dp offset it took while the banner showed.
            view.liveListHolder.setTranslationY(0);
        }
    }

    /** Shows the next followed host, on the other avatar. */
    static class SwitchAvatarRunnable implements Runnable {
        private final FollowedLivingView view;

        SwitchAvatarRunnable(FollowedLivingView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // Wraps around the list. With 3 hosts, the index goes 0, 1, 2, 0.
            view.currentIndex = (view.currentIndex + 1) % view.followings.getFollowed_livings().size();
            view.avatarSide = 1 - view.avatarSide;
            view.cycleAvatars();
        }
    }

    /** Takes the followed hosts who are live; any other answer leaves the strip as it is. */
    static class FollowingsObserver implements Observer<BaseResponse<LiveChannelFollowings>> {
        private final FollowedLivingView view;

        FollowingsObserver(FollowedLivingView view) {
            this.view = view;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseResponse<LiveChannelFollowings> response) {
            // Only state 200 with data replaces followings and rebinds.
            if (response.state == 200 && response.data != null) {
                view.followings = response.data;
                view.bindFollowings();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A failed request is only logged, and the strip keeps whatever it last showed.
            LogUtil.e(e);
        }

        @Override
        public void onComplete() {
        }
    }

    private void initViews(Context ctx) {
        this.context = ctx;
        // attachToRoot true puts the layout inside this LinearLayout, so the lookups below search
        // its children.
        LayoutInflater.from(ctx).inflate(R.layout.layout_live_channel_followings, this, true);
        container = findViewById(R.id.followed_container);

        leftAvatar = findViewById(R.id.leftAvatar);
        rightAvatar = findViewById(R.id.rightAvatar);
        countText = findViewById(R.id.followed_livings_count);
        extraView = findViewById(R.id.extra_view);
        liveListHolder = findViewById(R.id.live_list_holder);
        dynamicLayout = findViewById(R.id.dynamicLayout);

        // The whole strip is the click target, so a tap anywhere runs onClick.
        setOnClickListener(this);
    }
}
