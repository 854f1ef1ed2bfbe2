/*
 * Plays back a recorded live room and replays its saved barrage messages in step with the video.
 * Room data is fetched in the background and bound to the views, then the player starts. The
 * barrage JSON is read from a local cache file, or downloaded first if there is none. A chain of
 * delayed handler messages then walks the barrage list: each tick shows the entry at barrageIndex
 * and schedules the next. playbackPosition, playing, paused and playCompleted are shared between
 * that chain and the player callbacks play, pause and onPlayComplete. Shown messages become
 * ChatEntity rows in a capped, auto-scrolling RecyclerView, while member-join notices go to the
 * system message panel.
 */
package cn.galvivo.modules.live_trtc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.BarrageBean;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.live_trtc.bean.ChatEntity;
import cn.galvivo.modules.live_trtc.bean.IMGiftMsg;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBean;
import cn.galvivo.modules.live_trtc.bean.LiveSystemMsgBeanItem;
import cn.galvivo.modules.live_trtc.presenter.BarrageMessagePresenter;
import cn.galvivo.modules.live_trtc.presenter.SystemMsgQueuePresenter;
import cn.galvivo.modules.live_trtc.ui.adapter.LiveBarragesAdapter;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.ui.views.ColorvPlayView;
import cn.galvivo.net.ApiUtils;
import cn.galvivo.ormlite.model.Live;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.view.v4.ScrollSpeedLinearLayoutManger;
import cn.galvivo.util.JsonFileUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.LruCacheUtil;
import cn.galvivo.util.ValidationUtils;

import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppConfig;

import app.util2.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import json.JsonUtil;

import navigation.PushJumpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayBackActivity extends BaseActivity implements ColorvPlayView.PlayCallBack, View.OnClickListener, BarrageMessagePresenter.Callback2, ColorvPlayView.PlayViewListener {
    public final String logTag = LivePlayBackActivity.class.getSimpleName();
    public LinearLayout playerContainer;
    public RelativeLayout barrageContainer;
    public ColorvPlayView playView;
    public ImageView avatarView;// 房间信息视图
    public ImageView backButton, shareButton, playPauseButton;// 关闭按钮
    public TextView tvMemberCount;
    public String roomId;//直播房间id
    public DownloadPresenter fileDownloader;//文件下载管理
    public BarrageMessagePresenter customMsgHandler;//弹幕处理者
    public SystemMsgQueuePresenter liveInfoPanel;//系统消息
    public Live liveInfo;
    public List<BarrageBean> barrages;
    /**
     * Current point on the barrage timeline, on the same scale as each entry's MsgTime; it starts
     * at liveInfo.start_at and is moved forward by shown entries and by play() after a resume.
     */
    public int playbackPosition;
    /**
     * Index of the entry whose tick is pending or was last shown; -1 means nothing is scheduled
     * yet, so the next scheduleNextBarrage call starts at entry 0.
     */
    public int barrageIndex = -1;
    /**
     * playing is set by the first play() callback and paused by pause(); scheduleNextBarrage does
     * nothing unless playing is true and paused is false.
     */
    public boolean playing, paused;
    /**
     * Set by onPlayComplete to stop the barrage chain; play() clears it when playback starts
     * again.
     */
    public boolean playCompleted;

    /**
     * Built with the activity, so ticks are handled on the UI thread; message 101 is the only
     * tick, and at most one is pending because each handled tick schedules the next.
     */
    public Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    LogUtil.debug(logTag, "handler,handleMessage,time=" + System.currentTimeMillis());
                    showCurrentBarrage();
                    break;
            }
        }
    };

    // 弹幕列表相关
    public RecyclerView recyclerView;
    public LiveBarragesAdapter barrageAdapter;
    public MyLinearLayoutManager barrageLayoutManager;
    /**
     * When false, new rows are added without scrolling the list, so a user reading older rows is
     * not pulled to the bottom.
     */
    public boolean autoScrollEnabled = true;
    public Handler hideHandler;
    /**
     * Posted 5000 ms after a finger lifts from the list to turn auto-scroll back on; a new touch
     * removes it first.
     */
    public Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            autoScrollEnabled = true;
        }
    };

    /**
     * Starts the activity with a plain startActivity.
     */
    public static void showActivity(Context activity, String roomId) {
        showActivity(activity, roomId, false);
    }

    /**
     * The room id goes under the "room_id" extra, which onCreate reads; with isRelease the intent
     * is launched through PushJumpHandler.launchIntent instead.
     */
    public static void showActivity(Context activity, String roomId, boolean isRelease) {
        Intent intent = new Intent(activity, LivePlayBackActivity.class);
        intent.putExtra("room_id", roomId);
        if (isRelease) {
            PushJumpHandler.launchIntent(activity, intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 初始化View
     */
    public final void initView() {
        avatarView = (ImageView) findViewById(R.id.live_room_avatar);
        backButton = (ImageView) findViewById(R.id.live_back_iv);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_btn_im);
        tvMemberCount = (TextView) findViewById(R.id.tv_member_count);
        playerContainer = (LinearLayout) findViewById(R.id.vg_play_container);
        barrageContainer = (RelativeLayout) findViewById(R.id.pv_danmaku_new_container);

        // The player is created in code and added to the container; this activity receives both
        // its play callbacks and its view-state events.
        playView = new ColorvPlayView(this);
        playView.setCallBack(this);
        playView.setPlayViewStateListener(this);
        // 回放中不需要全屏icon
        playView.setShowLandIcon(false);
        playerContainer.addView(playView);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);

        // 系统消息视图
        View liveInfoLayout = findViewById(R.id.vg_live_info);
        ImageView headIcon1 = (ImageView) findViewById(R.id.live_info_icon1);
        ImageView headIcon2 = (ImageView) findViewById(R.id.live_info_icon2);
        TextView headText = (TextView) findViewById(R.id.tv_live_info);
        liveInfoPanel = new SystemMsgQueuePresenter(liveInfoLayout, headIcon1, headIcon2, headText);

        recyclerView = (RecyclerView) findViewById(R.id.barrages_list_view);
        // Stacking from the end keeps the first few rows at the bottom of the list; addChatEntity
        // turns it off once the list grows.
        barrageLayoutManager = new ScrollSpeedLinearLayoutManger(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(barrageLayoutManager);
        barrageLayoutManager.setStackFromEnd(true);
        barrageAdapter = new LiveBarragesAdapter(this, new LiveBarragesAdapter.BarrageAdapterListener() {
            @Override
            public void onIdentityClick(String identity) {
            }

            @Override
            public void onOptionClick(String id, Map<Object, ?> eventInfo) {
            }

            @Override
            public void onTouchDown() {
                // Same effect as ACTION_DOWN on the list: stop auto-scroll and cancel any pending
                // re-enable.
                autoScrollEnabled = false;
                if (hideHandler != null) {
                    hideHandler.removeCallbacks(autoScrollRunnable);
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        autoScrollEnabled = false;
                        if (hideHandler != null) {
                            hideHandler.removeCallbacks(autoScrollRunnable);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The handler is created lazily on the first lift and then reused, so
                        // removeCallbacks elsewhere can find the posted runnable.
                        if (hideHandler == null) {
                            hideHandler = new Handler();
                        }
                        hideHandler.postDelayed(autoScrollRunnable, 5000);
                        break;
                }
                // Returning false leaves the event to the RecyclerView, so scrolling still works.
                return false;
            }
        });
        recyclerView.setAdapter(barrageAdapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558616);

        // Both helpers are built before loadLiveInfo because the barrage loader and the tick
        // handler use them.
        fileDownloader = new DownloadPresenter();// 构造文件下载模块
        customMsgHandler = new BarrageMessagePresenter(this);

        roomId = getIntent().getStringExtra("room_id");
        // Views must exist before loadLiveInfo, since its result is bound to them.
        initView();
        loadLiveInfo(roomId);
    }

    /**
     * 加载直播房间信息
     */
    public final void loadLiveInfo(String id) {
        new AsyncTask<Void, Void, Live>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Live doInBackground(Void... params) {
                Live ret = null;
                // roomId must be a decimal integer string, or Integer.parseInt throws inside the
                // background task.
                ret = ApiUtils.getLive(Integer.parseInt(id));
                return ret;
            }

            @Override
            public void onPostExecute(Live ret) {
                // A null result binds nothing and leaves the player idle; otherwise the views are
                // bound and the barrage load started before playback is requested.
                super.onPostExecute(ret);
                // 1. 更新界面
                bindLiveInfo(ret);
                // 2. 开始播放
                if (ret != null) {
                    playView.startPlay(ret.getLogoPath(), ret.getPlaybackURL());
                }
            }
        }.execute();
    }

    public final void bindLiveInfo(Live info) {
        if (info == null) {
            return;
        }

        // Stored before loadBarrages runs, because that method and the play callbacks read
        // liveInfo for the barrage URL and start_at.
        liveInfo = info;
        // 1.头像信息
        if (!TextUtils.isEmpty(info.getUserIcon())) {
            // 直播头像
            ImageLoader.loadImage(this, info.getUserIcon(), 2131689559, avatarView);
        }

        if (info.getMemberCount() != null) {
            // For example, a count of 35 shows as 35人.
            tvMemberCount.setText(info.getMemberCount() + "人");
        }

        // 弹幕数据加载
        loadBarrages();
    }

    //加载弹幕文件
    public final void loadBarrages() {
        // With no barrage URL, the container keeps its layout visibility and no ticks are ever
        // scheduled.
        if (ValidationUtils.isBlank(liveInfo.json_barrage_url))
            return;
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    String id = roomId;
                    String url = liveInfo.json_barrage_url;
                    // The cache file is named by room id, so a room's barrages are downloaded once
                    // and read from disk afterwards.
                    String path = AppConfig.barrageDir + id + "_barrageFile";

                    File jsonFile = new File(path);
                    if (jsonFile.exists()) {
                        JSONArray data = JsonFileUtil.readJsonArray(path);
                        if (data != null)
                            barrages = (List<BarrageBean>) JsonUtil.fromJson(data.toString(), new TypeToken<ArrayList<BarrageBean>>() {
                            }.getType());
                    } else {
                        // The download is saved at the cache path with .gz added; on success the
                        // file at path is read, on failure barrages stays unset.
                        boolean b = fileDownloader.downloadAndUnzip(url, path + ".gz");
                        if (b) {
                            JSONArray data = JsonFileUtil.readJsonArray(path);
                            if (data != null)
                                barrages = (List<BarrageBean>) JsonUtil.fromJson(data.toString(), new TypeToken<ArrayList<BarrageBean>>() {
                                }.getType());
                        }
                    }
                } catch (Exception e) {
                    // Any read, download or parse error is logged and leaves barrages unset, which
                    // onPostExecute treats as having no barrages.
                    LogUtil.error(e);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                // Runs on the UI thread. The container shows only for a non-empty list, and the
                // chain starts from start_at; if play() has not fired yet, scheduleNextBarrage
                // returns at once and play() starts the chain later.
                if (ValidationUtils.isNotEmpty(barrages)) {
                    barrageContainer.setVisibility(View.VISIBLE);
                    playbackPosition = liveInfo.start_at;
                    scheduleNextBarrage();
                } else {
                    barrageContainer.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    // 定时器调度弹幕
    public final void scheduleNextBarrage() {
        // Any of these ends the chain: with no pending tick, nothing more shows until play() calls
        // this again.
        if (ValidationUtils.isEmpty(barrages) || !playing || playCompleted || paused)
            return;
        barrageIndex = barrageIndex + 1;
        // Past the last entry the chain ends, with barrageIndex left beyond the list.
        if (barrages.size() <= barrageIndex)
            return;
        BarrageBean barrageInfo = barrages.get(barrageIndex);
        // Null entries are only skipped. Entries whose MsgTime is already behind playbackPosition
        // are caught up at once: their tick is sent with no delay, one entry per tick, so each is
        // shown in order by showCurrentBarrage.
        while (barrageInfo == null) {
            barrageIndex = barrageIndex + 1;
            if (barrages.size() <= barrageIndex)
                return;
            barrageInfo = barrages.get(barrageIndex);
        }
        // The delay is the gap in seconds between this entry's MsgTime and the current position,
        // multiplied by 1000 for milliseconds. For example, a position of 120 and a MsgTime of 125
        // gives a delay of 5000 ms. A late entry gets no delay.
        tickHandler.sendEmptyMessageDelayed(101,
                1000 * Math.max(0, barrageInfo.MsgTime - playbackPosition));
    }

    // 显示弹幕
    public final void showCurrentBarrage() {
        // barrageIndex is the entry picked when the fired tick was scheduled; the range check
        // covers a reset to -1 in between.
        if (barrageIndex >= 0 && barrages.size() > barrageIndex) {
            BarrageBean barrageInfo = barrages.get(barrageIndex);
            if (barrageInfo != null) {
                // The position moves to the time of the shown entry, so the next call measures
                // its gap from this entry rather than from wall-clock time.
                playbackPosition = Math.max(playbackPosition, barrageInfo.MsgTime);
                // An entry can carry several bodies. Text bodies go to the list directly, and
                // custom bodies are parsed as JSON and handed to the message presenter, which was
                // given this activity as its callback.
                List<BarrageBean.MsgBody> bodyList = barrageInfo.MsgBody;
                if (ValidationUtils.isNotEmpty(bodyList)) {
                    for (int i = 0; i < bodyList.size(); i++) {
                        BarrageBean.MsgBody body = bodyList.get(i);
                        BarrageBean.MsgContent bodyContent = body.MsgContent;
                        if (bodyContent != null) {
                            // A text body with blank Text is skipped, as is any other MsgType.
                            if ("TIMTextElem".equals(body.MsgType) && ValidationUtils.isNotBlank(bodyContent.Text)) {
                                refreshText(null, bodyContent.Text, barrageInfo.From_Account);
                            } else if ("TIMCustomElem".equals(body.MsgType) && bodyContent.Data != null) {
                                try {
                                    JSONObject customJSONObject = new JSONObject(bodyContent.Data);
                                    customMsgHandler.parseBarrageData(customJSONObject, barrageInfo.From_Account);
                                } catch (JSONException e) {
                                    // Malformed Data is logged and skipped without ending the
                                    // chain.
                                    LogUtil.error(e);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Called even when nothing was shown, so a null or empty entry does not stop the chain.
        scheduleNextBarrage();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The play button toggles on the player's own isPlaying state, not on the paused flag.
        switch (v.getId()) {
            case R.id.play_pause_btn_im:
                if (playView != null) {
                    if (!playView.isPlaying()) {
                        playView.resume();
                    } else {
                        playView.pause();
                    }
                }
                break;
            case R.id.iv_share:
                shareLive();
                break;
            case R.id.live_back_iv:
                finish();
                break;
        }
        // Analytics tracking runs for every click, including ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 直播分享
     */
    public final void shareLive() {
        RequestShareBody requestShareBody = new RequestShareBody();
        // The room id is sent as text with kind live.
        requestShareBody.id = "" + roomId;
        requestShareBody.kind = "live";
        CommonShareActivity.Companion.start(mContext, requestShareBody);
    }

    @Override
    public void onResume() {
        // Keep-screen-on is set again on each resume; onPlayComplete clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onResume();
        // 播放器
        playView.onActivityResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 播放器
        if (null != playView) {
            playView.release();
        }

        // 关闭系统消息
        if (liveInfoPanel != null) {
            liveInfoPanel.onDestroy();
        }

        // 关闭自定义消息
        if (customMsgHandler != null) {
            customMsgHandler.detach();
        }

        // Drops a pending tick so no barrage is handled after the activity is gone.
        tickHandler.removeMessages(101);
    }

    @Override
    public void onPause() {
        // The player is paused whenever the activity leaves the foreground.
        super.onPause();
        // 暂停播放器
        playView.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 在后台时调用该方法
        playView.onActivityStop();
    }

    @Override
    public void refreshText(List<String> tags, String text, BarrageBean.FromAccount from) {
        // Maps the sender account onto the identity and name form; from must not be null.
        refreshText(tags, from.id, text, from.name);
    }

    public void refreshText(List<String> tag, String identity, String text, String name) {
        // Blank text is dropped, a null name becomes an empty sender name, and type 0 marks a user
        // row.
        if (ValidationUtils.isNotBlank(text)) {
            ChatEntity entity = new ChatEntity();
            entity.tags = tag;
            entity.setType(0);
            entity.setSenderName(name == null ? "" : name);
            entity.setContent(text);
            entity.identity = identity;
            addChatEntity(entity);
        }
    }

    // 礼物弹幕
    @Override
    public void refreshGiftMsg(IMGiftMsg giftIMMsg, BarrageBean.FromAccount from) {
        refreshGiftMsg(giftIMMsg);
    }

    public void refreshGiftMsg(IMGiftMsg giftIMMsg) {
        if (giftIMMsg == null) {
            return;
        }
        ChatEntity entity = new ChatEntity();
        // giftIMMsg.u must not be null; its tags, name and id become the row's sender details.
        entity.tags = giftIMMsg.u.getTags();
        entity.setType(0);
        entity.setSenderName(giftIMMsg.u.getName() != null ? giftIMMsg.u.getName() : "");
        entity.identity = giftIMMsg.u.getId();
        // The content is a fixed prefix, the gift name and a trailing space.
        entity.setContent("送了" + giftIMMsg.name + " ");
        if (!TextUtils.isEmpty(giftIMMsg.icon)) {
            Drawable drawable;
            // The icon is used only if its bitmap is already in the memory cache; otherwise a
            // fixed placeholder drawable is shown.
            if (LruCacheUtil.INSTANCE.getBitmapFromMemCache(giftIMMsg.icon) == null) {
                drawable = MyApplication.getAppContext().getResources().getDrawable(2131233160);
            } else {
                drawable = new BitmapDrawable(LruCacheUtil.INSTANCE.getBitmapFromMemCache(giftIMMsg.icon));
            }
            entity.drawable = drawable;
        }
        addChatEntity(entity);
    }

    @Override
    public void refreshSystemMsg(String msg) {
        if (ValidationUtils.isNotBlank(msg)) {
            ChatEntity entity = new ChatEntity();
            // Type 1 marks a system row, labelled with a sender name taken from a string resource.
            entity.setType(1);
            // 系统消息
            entity.setSenderName(MyApplication.getToString(2131887282));
            entity.setContent(msg);
            addChatEntity(entity);
        }
    }

    @Override
    public void memberJoin(BarrageBean.FromAccount from, String message, LiveSystemMsgBean systemMsgBean) {
        // Without a prepared bean, the plain message becomes a single white text item; either way
        // the notice goes to the system panel, not to the list.
        if (systemMsgBean == null) {
            systemMsgBean = new LiveSystemMsgBean();
            systemMsgBean.list = new ArrayList<LiveSystemMsgBeanItem>();
            LiveSystemMsgBeanItem item = new LiveSystemMsgBeanItem();
            item.content = message;
            item.color = "#ffffff";
            item.kind = "text";
            systemMsgBean.list.add(item);
        }
        liveInfoPanel.enqueue(systemMsgBean);
    }

    @Override
    public void refreshSystemMsg(LiveSystemMsgBean sysInfo) {
        // Only a bean with a non-empty list is added, as a row carrying just that bean.
        if (sysInfo != null && ValidationUtils.isNotEmpty(sysInfo.list)) {
            ChatEntity entity = new ChatEntity();
            entity.systemMsgBean = sysInfo;
            addChatEntity(entity);
        }
    }

    @Override
    public void onFullScreenOrNot(boolean full) {
    }

    @Override
    public void onLandOrPortrait(boolean isLandOrPortrait) {
        // 横屏或者竖屏
    }

    @Override
    public void onLandMoreClick() {
        // 横屏顶部更多按钮
    }

    /**
     * 收到弹幕消息后，添加此弹幕到列表中。
     */
    public final void addChatEntity(ChatEntity entity) {
        // A null entity adds nothing, but the cap and scroll steps below still run.
        if (entity != null) {
            barrageAdapter.addData(entity);

        }
        List<ChatEntity> list = barrageAdapter.getData();
        // The list is capped at 100 rows: adding the 101st pushes out the oldest, at index 0.
        if (list != null && list.size() > 100) {
            barrageAdapter.remove(0);
        }

        // Stacking from the end is turned off once there are more than two items, and the list
        // then, while auto-scroll is enabled, smooth-scrolls to its end so the newest message
        // stays in view.
        if (list != null && list.size() > 1) {
            if (list.size() > 2)
                barrageLayoutManager.setStackFromEnd(false);
            if (autoScrollEnabled)
                recyclerView.smoothScrollToPosition(list.size());
        }
    }

    @Override
    public void onPlayComplete() {
        // Resets the chain so a later play() replays barrages from the first entry at start_at.
        playCompleted = true;
        barrageIndex = -1;
        playbackPosition = liveInfo.start_at;
        // 清除屏幕常亮标志
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPlayStart() {
        // 设置屏幕常亮标志，防止系统自动熄灭
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void pause() {
        // Only marks the pause; a pending tick still fires and shows its entry, then
        // scheduleNextBarrage stops because paused is true.
        paused = true;
    }

    @Override
    public void play() {
        // Three cases: resuming from a pause, restarting after completion, and the first start.
        if (paused) {
            paused = false;
            // 获取当前播放时间
            int currentTime = (int) playView.getCurrentTime();
            // Player time is added to start_at to get the barrage position; for example, start_at
            // 1000 and a current time of 30 give 1030.
            int start = liveInfo.start_at + currentTime;
            // Forward or unchanged: the chain continues from the current index, and entries
            // earlier than the new position get zero delay and show one per tick.
            if (start >= playbackPosition) {
                playbackPosition = start;
                // 直接进入弹幕读取
                if (tickHandler.hasMessages(101))
                    barrageIndex = barrageIndex - 1;
                tickHandler.removeMessages(101);
                scheduleNextBarrage();
            } else {
                // 清理弹幕队列
                barrageAdapter.getData().clear();
                // Backward seek: after the shown rows are cleared, the chain restarts from entry 0
                // at the new position, and entries before it show one per tick with zero delay.
                barrageAdapter.notifyDataSetChanged();
                // 直接进入弹幕读取
                tickHandler.removeMessages(101);
                playbackPosition = start;
                barrageIndex = -1;
                scheduleNextBarrage();
            }
        } else if (playCompleted) {
            // onPlayComplete already reset barrageIndex and playbackPosition, so this replays from
            // the first entry.
            playCompleted = false;
            // 直接进入弹幕读取
            scheduleNextBarrage();
        } else {
            // First start; if barrages are still loading, scheduleNextBarrage returns and
            // loadBarrages starts the chain when it finishes.
            playing = true;
            // 直接进入弹幕读取
            scheduleNextBarrage();
        }
        // Cleared in every case, so a completed flag never outlives a new play.
        playCompleted = false;
    }
}
