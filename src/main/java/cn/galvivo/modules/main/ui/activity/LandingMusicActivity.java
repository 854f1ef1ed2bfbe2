/*
 * Shows a list of music entries fetched from the API and closes itself whenever there is nothing
 * to show. onCreate wires the list view, starts the request and reports an analytics event. The
 * request's first emitted list is stored and handed to refreshView, which builds a
 * LandingMusicAdapter, while an error or a null list ends the page. finish is overridden so any
 * built adapter clears its selection whenever the page closes, including through the close button.
 */
package cn.galvivo.modules.main.ui.activity;

import app.network.RxSchedulerTransformer;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.LandingMusicBean;
import cn.galvivo.bean.eventbus.LoginSuccessNextAction;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.topic.adapter.LandingMusicAdapter;
import cn.galvivo.ui.activity.LandingAlbumActivity;

import api.ApiClient;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 落地页-热门配乐页
 */
public class LandingMusicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null until the request delivers a list, which is why finish checks it.
     */
    public LandingMusicAdapter adapter;
    public RecyclerView recyclerView;
    public List<LandingMusicBean> musicList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_music);
        // initView must run before initData, because refreshView sets the adapter on the
        // recyclerView assigned in initView.
        initView();
        initData();
        // Sets the static flag on LandingAlbumActivity to true; no code in this class sets it
        // back.
        LandingAlbumActivity.isLandingAlbumShowing = true;
        StatUtil.onEvent(53103001);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 初始化view
     */
    public final void initView() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(
                this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * 请求配乐列表数据
     */
    public final void initData() {
        // The disposable is handed to the base activity through addSubscribe in onSubscribe.
        ApiClient.getInstance()
                .getOrCreateApiService()
                .getLandingMusicList()
                .compose(new RxSchedulerTransformer<List<LandingMusicBean>>())
                .subscribe(new Observer<List<LandingMusicBean>>() {

                    @Override
                    public void onError(Throwable e) {
                        // Any request failure closes the page rather than leaving an empty list on
                        // screen.
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    @Override
                    public void onNext(List<LandingMusicBean> value) {
                        musicList = value;
                        refreshView(musicList);
                    }
                });
    }

    /**
     * 刷新view
     */
    public final void refreshView(List<LandingMusicBean> musicList) {
        // Only null closes the page; an empty non-null list still gets an adapter and shows no
        // rows.
        if (musicList == null) {
            finish();
        } else {
            adapter = new LandingMusicAdapter(this, musicList);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * activity finish时执行
     */
    @Override
    public void finish() {
        // The selection is cleared only when an adapter was built, which happens only after a
        // non-null list arrived.
        super.finish();
        if (adapter != null){
            adapter.clearSelection();
        }
    }

    /**
     * View click
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            StatUtil.onEvent(53103006);
            finish();
        }
        // Runs for every clicked view, after the close handling.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * eventBus 订阅者回调方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginSuccessNextAction actionEvent) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
