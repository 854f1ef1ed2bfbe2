/*
 * Heat indicator for a live room: an icon, a HotProgressView and a level label that updateHeat
 * switches among three tiers. Each update animates the progress over 300 ms from the previously
 * stored heat to the new one. angleFor turns heat into a cumulative angle that reaches 1080
 * degrees at heat 10000. setParams should be called first, since it supplies the roomId that
 * releaseLiveHeat sends and stores the HeatCallback. Clicks on the icon and label go to helper
 * listener classes, and stopHeatTimer ends whatever subscription is held in disposable.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.modules.live_trtc.bean.LiveHeatBean;
import cn.galvivo.modules.live_trtc.ui.dialog.LiveHeatDialog;
import cn.galvivo.net.retrofit.ApiClient;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.RxSchedulers;
import cn.galvivo.util.StringUtil;

import io.reactivex.disposables.Disposable;

public class LiveHotProgressView extends RelativeLayout {
    private final String TAG = "LiveHotProgressView";

    private ImageView icon;
    HotProgressView progressView;
    private TextView levelText;
    private Context context;

    // record current state
    private int heat; // current heat value
    /**
     * Parsed from updateHeat's string argument; the tier shown is chosen from heat, not from this
     * value.
     */
    int heatLevel; // current heat level
    private String roomId;
    private LiveHeatDialog heatDialog;
    /**
     * Subscription ended by stopHeatTimer; null until something assigns it.
     */
    Disposable disposable;

    final void releaseLiveHeat() {
        // Uses the roomId from setParams; before that call it is null in both the log and the
        // request. Threading comes from applySchedulers, and the result goes to a
        // HeatReleaseSubscriber holding this view.
        LogUtil.log(TAG, "releaseLiveHeat,roomId=" + roomId);
        ApiClient.getInstance().getLiveService().releaseLiveHeat(roomId)
            .compose(RxSchedulers.Companion.applySchedulers())
            .subscribe(new HeatReleaseSubscriber(this));
    }

    final void showHeatDialog() {
        // Closes any earlier dialog first, so repeated calls leave only the newest LiveHeatDialog
        // open and referenced here.
        AppUtil.safeDismiss(heatDialog);
        heatDialog = new LiveHeatDialog(context);
        heatDialog.show();
    }


    public LiveHotProgressView(Context context) {
        this(context, null);
    }

    public LiveHotProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveHotProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_live_hotprogress, this, true);
        icon = findViewById(R.id.heat_icon);
        progressView = findViewById(R.id.hotprogress);
        levelText = findViewById(R.id.subscribe);

        icon.setOnClickListener(new IconClickListener(this));
        levelText.setOnClickListener(new LevelClickListener(this, context));
    }

    public void updateHeat(int heat, String heatlevel) {
        LogUtil.log(TAG, "heatLevelChange,heat=" + heat + ",heatlevel=" + heatlevel);
        // Starts from the old this.heat, so it must run before that field is overwritten below;
        // the first call animates from 0.
        animateProgress(this.heat, heat);
        // When StringUtil.isNotEmpty rejects the string, the previous heatLevel is kept; otherwise
        // the string must parse as an int or NumberFormatException is thrown.
        if (StringUtil.isNotEmpty(heatlevel)) {
            heatLevel = Integer.parseInt(heatlevel);
        }

        this.heat = heat;
        // Up to 1000 is level I, 1001 to 3000 level II, and above 3000 level III. These are the
        // same bounds angleFor uses, so the colors match the segment the progress is in.
        if (heat < 1001) {
            levelText.setText("发射I级");
            levelText.setBackgroundResource(R.drawable.bg_livelevel1);
            icon.setImageResource(R.drawable.heat1);
            progressView.setColors("#4d10092B", "#FF4FDE");
        } else if (heat < 3001) {
            levelText.setText("发射II级");
            levelText.setBackgroundResource(R.drawable.bg_livelevel2);
            icon.setImageResource(R.drawable.heat2);
            progressView.setColors("#FF4FDE", "#3779FF");
        } else {
            levelText.setText("发射III级");
            levelText.setBackgroundResource(R.drawable.bg_livelevel3);
            icon.setImageResource(R.drawable.heat3);
            progressView.setColors("#3779FF", "#FFCF63");
        }
    }

    private void animateProgress(int from, int to) {
        // Animates between angles, not raw heat, e.g. an update from 500 to 2000 runs from 180 to
        // 540 degrees.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(angleFor(from), angleFor(to));
        valueAnimator.addUpdateListener(new ProgressUpdateListener(this));
        valueAnimator.setDuration(300L);
        valueAnimator.start();
    }

    /**
     * Each tier fills one 360-degree turn: 1000 heat for the first, 2000 for the second and 7000
     * for the third. For example, 2000 gives 360 + 1000*360/2000 = 540 and 10000 gives 1080.
     * Integer division truncates, so 999 gives 359. Negative heat gives a negative angle, and
     * (heat - 3000) * 360 overflows int once heat passes about 5.97 million.
     */
    private int angleFor(int heat) {
        if (heat < 1001) {
            return heat * 360 / 1000;
        }
        if (heat < 3001) {
            return 360 + (heat - 1000) * 360 / 2000;
        }
        return 720 + (heat - 3000) * 360 / 7000;
    }

    /**
     * Only stores the values; no request is made here.
     */
    public void setParams(String roomId, HeatCallback heatCallback) {
        LogUtil.log(TAG, "setParam,roomId=" + roomId);
        this.roomId = roomId;
        this.callback = heatCallback;
    }

    HeatCallback callback;

    public void stopHeatTimer() {
        // Disposes only a live subscription, so later calls do nothing once it is disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public interface HeatCallback {
        void onResult(LiveHeatBean bean);
    }
}
