/*
 * Shows one song list of a live room, chosen by a title type ("selection", "chosen", "singed",
 * "search" or "local"), and lets each row download, play, choose or delete a song.
 * LiveMusicPresenter loads pages and answers through the LiveMusicView callbacks, mainly
 * showMusicList. The text on each row's option button is the row's state: setHolderState writes it
 * and MusicClickHandler.onClick reads it back to pick an action. A download asks the API for the
 * URLs of three parts, queues a DownloadManager task and starts a thread that checks the task
 * every 200 ms. That thread posts Messages to a main-thread Handler, which draws progress on
 * whichever holder holderMap currently maps to the song id.
 */
package cn.galvivo.modules.av.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.PopStringItem;
import cn.galvivo.bean.eventbus.LivePlayMusicEvent;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.modules.av.contract.LiveMusicPlayListener;
import cn.galvivo.modules.av.contract.LiveMusicView;
import cn.galvivo.modules.av.download.DownloadManager;
import cn.galvivo.modules.av.model.bean.CurLiveInfo;
import cn.galvivo.modules.av.model.bean.LiveMusic;
import cn.galvivo.modules.av.model.bean.LiveMusicDownLoadInfo;
import cn.galvivo.modules.av.model.cache.LiveMusicCache;
import cn.galvivo.modules.av.presenter.LiveMusicPresenter;
import cn.galvivo.modules.av.presenter.LivePlayPresenter;
import cn.galvivo.modules.av.ui.activity.LiveSearchMusicActivity;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.modules.main.ui.fragment.BaseSearchFragment;
import cn.galvivo.net.retrofit.ApiClient;
import cn.galvivo.ui.dialog.PopMenuDialog;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.PopMenuView;
import cn.galvivo.ui.view.RoundProgressBar;
import cn.galvivo.ui.view.v4.BaseAdapter;
import cn.galvivo.ui.view.v4.BaseViewHolder;
import cn.galvivo.ui.view.v4.MyLinearLayoutManager;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.ConfirmDialog;
import cn.galvivo.util.EmptyUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.refresh.RefreshMode;

import com.andview.refreshview.XRefreshView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 直播间的歌曲列表Fragment
 * <p/>
 * 直播间歌曲本地化后有下载及播放功能
 */
public class LiveMusicFragment extends BaseSearchFragment implements View.OnClickListener, LiveMusicView {

    /**
     * Refreshable list of songs. MusicAdapter supplies its holders, its binding and its load
     * callbacks.
     */
    private XBaseView<LiveMusic, MusicViewHolder> listView;
    /**
     * Shown in place of the list when the first page comes back empty. It has its own
     * pull-to-refresh, which reloads from offset 0.
     */
    private BlankView blankView;

    /**
     * Created in onCreateView, then destroyed and set to null in onDestroy. updateAfterDownload
     * treats null here as a sign that the fragment has been torn down.
     */
    private LiveMusicPresenter musicPresenter;
    /**
     * Created lazily on the first "play" tap and released in onDestroy if it exists. Its listener
     * is built only once and reaches rows through playHandler.
     */
    private LivePlayPresenter playPresenter;
    /**
     * Click handler of the row whose "play" was tapped last. The shared playPresenter's onDownload
     * callback downloads through it, so the download always goes to the latest tapped row, not to
     * the row that created the presenter.
     */
    private MusicClickHandler playHandler;

    //新进入的歌单的类型 分别是 selection chosen singed search local
    private String titleType;

    /**
     * Log tag used by the download and progress log lines.
     */
    public final String tag = this.getClass().getSimpleName();
    //下载进度对应的记载器，用于接收下载进度的变化
    private Map<String, MusicViewHolder> holderMap = new HashMap<>();

    /**
     * Context captured in onCreate. It is used for the layout manager, dialogs, toasts and the
     * purchase screen.
     */
    private Context context;

    /**
     * Created in onCreate and set to null in onDestroy. Polling threads read this field before
     * each send, so once it is null their updates are dropped.
     */
    private Handler handler;

    /**
     * Stores the title type in the arguments. onCreate reads it back and falls back to "selection"
     * when the key is absent.
     */
    public static LiveMusicFragment newInstance(String title_type) {
        LiveMusicFragment fragment = new LiveMusicFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title_type", title_type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // getArguments() is dereferenced directly, so the fragment must be created with arguments,
        // as newInstance does.
        titleType = getArguments().getString("title_type", "selection");
        // A Handler built without a Looper binds to the calling thread. Since onCreate runs on the
        // main thread, progress messages are handled on the UI thread.
        initHandler();     //下载进度的接收器
    }

    @Override
    protected void refreshData() {
        // Asks the list view itself to start a refresh.
        listView.startRefresh();
    }

    @Override
    protected void onRefresh(RefreshMode refreshMode, boolean pullDown, boolean success) {
        // Ignores the mode and both flags and always restarts the list refresh.
        refreshData();
    }

    @Override
    protected void onLoadMore() {
        // The local list has no paging here: it reloads from offset 0 with the search key. Other
        // types ask the adapter to reload.
        if (titleType.equals("local"))
            musicPresenter.loadMusic(0, titleType, searchKey);
        else
            listView.getItemAdapter().reload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_live_music, container, false);
        // The layout must hold an XBaseView with id x_base_view. The cast is unchecked, so the
        // generic types rest on this code alone.
        listView = (XBaseView<LiveMusic, MusicViewHolder>) result.findViewById(R.id.x_base_view);
        // 1: 纵向排列
        listView.getRecyclerView().setLayoutManager(new MyLinearLayoutManager(context, 1, false));
        MusicAdapter adapter = new MusicAdapter();
        // The adapter is registered as the list's unified listener, so its onRefreshStart and
        // onLoadMoreStart drive paging.
        listView.setUnifyListener(adapter);

        blankView = (BlankView) result.findViewById(R.id.blank_view);
        blankView.setPullRefreshEnable(true);
        // Created before the blank-view listener below, which calls it. The presenter answers
        // through this fragment as its LiveMusicView.
        musicPresenter = new LiveMusicPresenter(this);
        // A pull on the blank view always loads the first page, whatever its direction, and uses
        // the current search key.
        blankView.setXRefreshViewListener(new XRefreshView.a_2() {
            @Override
            public void a(boolean isPullDown) {
                musicPresenter.loadMusic(0, titleType, searchKey);
            }
        });

        // Only the blank view's option text is routed to onClick. In the empty "search" state it
        // offers a jump to the selection list.
        blankView.getOptionTextView().setOnClickListener(this);
        return result;
    }

    /**
     * 初始化接受下载进度变化的handler
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message comes from sendProgressMessage with the song in obj, what set to a
                // state code and arg1 set to a percentage.
                if (msg.obj == null || !(msg.obj instanceof LiveMusic))
                    return;
                //回收前的处理
                if (handler == null)
                    return;

                LiveMusic music = (LiveMusic) msg.obj;
                // No entry means no row is tracking this song: its download has finished, or the
                // row was never bound while downloading. The message is dropped.
                if (holderMap.get(music.getSong_id()) == null) {
                    return;
                }

                //确保holder就是需要更新下载进度的view,否则会出现UI紊乱
                MusicViewHolder holder = holderMap.get(music.getSong_id());
                // Rows are recycled, so the mapped holder may now show another song. If the shown
                // name differs from this song's name, the update is not drawn.
                if (!music.getName().equals(holder.nameText.getText())) {
                    return;
                }

                // The progress is written for every code before the switch. Failure messages carry
                // 0 and completion carries 100.
                holder.downloadProgress.setProgress(msg.arg1);

                // Codes 1 and 2 switch the row to the progress ring, 3 ends in "play" and -1 ends
                // in "retry". Any other code only sets the progress.
                switch (msg.what) {
                    case 2:
                    case 1:
                        showPlayState(holder);
                        break;
                    case 3:
                        //下载完成
                        updateAfterDownload(true, music, holder);
                        break;

                    case -1:
                        //下载失败
                        updateAfterDownload(false, music, holder);
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // 注销presenter
        musicPresenter.destroy();
        musicPresenter = null;
        if (playPresenter != null)
            playPresenter.release();
        // Clearing the handler silences running polling threads. They keep looping until their
        // task reaches state 3 or -1.
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the blank view's option text uses this listener. Row buttons use MusicClickHandler
        // instead.
        switch (v.getId()) {
            case R.id.option_text:
                if (getActivity() != null) {
                    // The result must be set before finish() so the caller receives
                    // "go_selection". finishWithOption needs a non-null activity, which the
                    // enclosing check provides.
                    finishWithOption("go_selection");
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Views are looked up only when _init is true. Otherwise every field, clickHandler included,
     * stays null, and bindHolder would fail on such a holder.
     */
    private class MusicViewHolder extends BaseViewHolder {
        private View topSeparator;
        private ImageView flagImage;
        private TextView nameText;
        private TextView artistText;
        private TextView durationText;
        private TextView wantInfoText;
        private TextView wantText;
        private TextView musicOptionText;
        private RoundProgressBar downloadProgress;

        private MusicClickHandler clickHandler;

        public MusicViewHolder(View itemView, boolean _init) {
            super(itemView, _init);

            if (_init) {
                topSeparator = itemView.findViewById(R.id.top_sep);
                flagImage = (ImageView) itemView.findViewById(R.id.flag);
                nameText = (TextView) itemView.findViewById(R.id.name);
                artistText = (TextView) itemView.findViewById(R.id.artist);
                durationText = (TextView) itemView.findViewById(R.id.duration);
                wantInfoText = (TextView) itemView.findViewById(R.id.want_info);
                wantText = (TextView) itemView.findViewById(R.id.want_text);
                musicOptionText = (TextView) itemView.findViewById(R.id.music_option);
                downloadProgress = (RoundProgressBar) itemView.findViewById(R.id.download_progress);

                // Each holder owns one click handler for its whole life. bindHolder points it at
                // the newly bound song and holder on every bind.
                clickHandler = new MusicClickHandler();
                musicOptionText.setOnClickListener(clickHandler);
                //本地歌曲需处理长按事件，对应删除功能
                if (titleType.equals("local"))
                    itemView.setOnLongClickListener(clickHandler);
            }
        }
    }

    /**
     * 处理item操作的event
     */
    private class MusicClickHandler implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Both fields are replaced on every bind. A later callback therefore sees whatever the row
         * holds at that moment.
         */
        private MusicViewHolder holder;
        private LiveMusic music;

        public void setMusic(LiveMusic music) {
            this.music = music;
        }

        /**
         * 设置对应的holder
         *
         * @param holder holder
         */
        public void setHolder(MusicViewHolder holder) {
            this.holder = holder;
        }

        /**
         * 点击事件：
         * 它的功效是根据按钮的显示文字（不同的歌曲对应不同的click事件），实现功能：下载，播放，点歌
         */
        @Override
        public void onClick(View v) {
            // The action is chosen by comparing the button's current text with string resources.
            // Texts such as "waiting to download" match no branch, so tapping them does nothing.
            switch (v.getId()) {
                case R.id.music_option:
                    final TextView textView = (TextView) v;
                    if (textView.getText().equals(MyApplication.getResString(R.string.download_))
                            || textView.getText().equals(MyApplication.getResString(R.string.re_try))) {
                        startDownload();
                    } else if (textView.getText().equals(MyApplication.getResString(R.string.play))) {
                        // Set before play(), so the presenter's onDownload callback downloads
                        // through this row's handler.
                        playHandler = this;
                        if (playPresenter == null) {
                            // The listener captures playHandler instead of this handler, so later
                            // taps on other rows reuse this single presenter correctly.
                            playPresenter = new LivePlayPresenter(context, new LiveMusicPlayListener() {
                                @Override
                                public void onDownload(LiveMusic music) {
                                    playHandler.startDownload();
                                }

                                @Override
                                public void onPlay(LiveMusic music) {
                                    playMusic(music);
                                }
                            });
                        }
                        // The presenter answers through the listener: onPlay ends in playMusic and
                        // onDownload ends in startDownload.
                        playPresenter.play(music);
                    } else if (textView.getText().equals(MyApplication.getResString(R.string.choose_music))) {
                        // Only the song id is passed on. The dialog's two buttons decide between
                        // highlighted and normal choosing.
                        showChooseDialog(music.getSong_id());
                    }
                    break;
            }
        }

        /**
         * 开始下载
         */
        private void startDownload() {
            // The song is captured before the request because the music field can change if the
            // row is rebound while the call is in flight.
            final LiveMusic requestMusic = music;
            //已经排队下载
            DownloadManager.getInstance().requestingSongIds.add(music.getSong_id());

            //没超过数量限制--显示下载进度
            if (DownloadManager.getInstance().downloadingTasks.size() < DownloadManager.MAX_DOWNLOAD_COUNT
                    && DownloadManager.getInstance().requestingSongIds.size() < DownloadManager.MAX_DOWNLOAD_COUNT) {
                // The id was just added to requestingSongIds, so it counts itself. With a limit of
                // 3, one running task and two pending ids (this one included) show the ring, while
                // a third pending id falls to the waiting branch.
                showPlayState(holder);
            } else {//显示排队下载
                // The waiting state only changes the button. The request below is sent in either
                // branch.
                setHolderState(holder,
                        MyApplication.getResString(R.string.wait_download),
                        R.color.v4_outstanding, R.drawable.live_music_wait_down_shape);
            }

            // The callback uses the song captured when the request was made, even if the row is
            // rebound to another song in the meantime.
            ApiClient.getInstance().getService().getLiveMusicDownloadInfo(requestMusic.getSong_id()).enqueue(new retrofit2.Callback<LiveMusicDownLoadInfo>() {
                @Override
                public void onResponse(Call<LiveMusicDownLoadInfo> call, Response<LiveMusicDownLoadInfo> response) {
                    // Retrofit gives a null body for an unsuccessful HTTP response as well, so
                    // that case also ends in "retry".
                    LiveMusicDownLoadInfo downLoadInfo = response.body();

                    if (downLoadInfo != null) {
                        LogUtil.d(tag, requestMusic.getName() + "-》获取到下载地址");
                        // Fills the captured song with the URLs and checksums, queues the task and
                        // starts progress polling for it.
                        applyDownloadInfo(requestMusic, downLoadInfo);
                    } else {
                        // The row offers "retry". A tap on it calls startDownload again, which
                        // adds the id back to the pending set.
                        setHolderState(holder, MyApplication.getResString(R.string.re_try),
                                R.color.white, R.drawable.live_music_play_shape);
                    }
                    // The id leaves the pending set whether or not a body arrived. With a null
                    // body no task is queued and the row offers a retry.
                    DownloadManager.getInstance().requestingSongIds.remove(requestMusic.getSong_id());
                }

                @Override
                public void onFailure(Call<LiveMusicDownLoadInfo> call, Throwable t) {
                    //请求出错，显示重试
                    setHolderState(holder, MyApplication.getResString(R.string.re_try),
                            R.color.white, R.drawable.live_music_play_shape);
                    // Removing the id on failure keeps the pending count from blocking later
                    // downloads.
                    DownloadManager.getInstance().requestingSongIds.remove(requestMusic.getSong_id());
                }
            });
        }

        /**
         * 播放本地歌曲
         *
         * @param data 播放的data
         */
        private void playMusic(LiveMusic data) {
            // The "play" result is set only when the host is LiveSearchMusicActivity. Any attached
            // activity is finished either way.
            if (getActivity() != null) {
                if (getActivity() instanceof LiveSearchMusicActivity) {
                    finishWithOption("play");
                }
                getActivity().finish();
            }
            // Posted even when no activity is attached. The event carries the song with its local
            // paths, which the receiving subscriber needs in order to play it.
            EventBus.getDefault().post(new LivePlayMusicEvent("play", data));
        }

        @Override
        public boolean onLongClick(View v) {
            //长按弹出删除
            final PopMenuDialog menu = new PopMenuDialog(context);
            // The menu holds a single "delete" entry. This listener is attached only to rows of
            // the "local" list.
            List<PopStringItem> stringItems = new ArrayList<>();
            stringItems.add(new PopStringItem("delete", MyApplication.getResString(R.string.delete)));
            menu.setItems(stringItems);
            menu.setItemListener(new PopMenuView.PopMenuItemListener() {
                @Override
                public void onItemClick(PopStringItem item) {
                    switch (item.getId()) {
                        case "delete":
                            // Deletes the stored copy first, then removes the row from the
                            // adapter. Both use the song bound to this handler at tap time.
                            LiveMusicPresenter.deleteLocalMusic(music);
                            listView.getItemAdapter().removeItem(music);
                            break;
                    }
                }
            });
            menu.show();
            return false;
        }

        /**
         * 弹出点歌对话框
         */
        private void showChooseDialog(final String songId) {
            // The confirm button chooses the song as "highlight" and the cancel button chooses it
            // as "normal". Neither button just closes the dialog without choosing.
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setContent(CurLiveInfo.chosen_tips);
            dialog.setCancelText(MyApplication.getResString(R.string.normal_message));
            dialog.setConfirmText(MyApplication.getResString(R.string.fly_message));
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // The presenter reports the outcome through LiveMusicView callbacks such as
                    // onChooseResult.
                    musicPresenter.chooseMusic(songId, "highlight");
                }

                @Override
                public void onCancel() {
                    musicPresenter.chooseMusic(songId, "normal");
                }
            });
            dialog.show();
        }

        /**
         * 根据下载地址信息构建对应的下载任务并放入下载队列
         */
        private void applyDownloadInfo(LiveMusic data, LiveMusicDownLoadInfo downLoadInfo) {
            // All three parts (origin, accompany and lyric) are dereferenced, so the response must
            // contain each of them. Their URL, checksum and size are copied onto the song.
            LiveMusicDownLoadInfo.MusicDownloadInfo origin = downLoadInfo.origin;
            data.setOrigin_md5(origin.md5);
            data.setOrigin_url(origin.url);
            data.setOrigin_size(origin.size);

            LiveMusicDownLoadInfo.MusicDownloadInfo accompany = downLoadInfo.accompany;
            data.setAccompany_md5(accompany.md5);
            data.setAccompany_size(accompany.size);
            data.setAccompany_url(accompany.url);

            LiveMusicDownLoadInfo.MusicDownloadInfo lyric = downLoadInfo.lyric;
            data.setLyric_md5(lyric.md5);
            data.setLyric_url(lyric.url);
            data.setLyric_size(lyric.size);

            enqueueDownload(data, downLoadInfo);
        }

        /**
         * 构建下载任务并加入下载队列
         */
        private void enqueueDownload(LiveMusic data, LiveMusicDownLoadInfo downLoadInfo) {
            // Task total is the sum of the three part sizes in int. For example, 4,000,000 +
            // 3,500,000 + 5,000 gives 7,505,000.
            int size = data.getOrigin_size() + data.getAccompany_size() + data.getLyric_size();
            List<LiveMusicDownLoadInfo.MusicDownloadInfo> downloadInfos = new ArrayList<>();

            // The type tag is set on the same objects the task keeps. runDownloadLoop later uses
            // it to copy each part's downloaded path into the matching song field.
            downLoadInfo.origin.type = "origin";
            downloadInfos.add(downLoadInfo.origin);

            downLoadInfo.accompany.type = "accompany";
            downloadInfos.add(downLoadInfo.accompany);

            downLoadInfo.lyric.type = "lyric";
            downloadInfos.add(downLoadInfo.lyric);
            LogUtil.d(tag, data.getName() + "-》加入到下载队列，并开启更新进度线程");

            DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(data.getSong_id(),
                    data.getName(), downloadInfos, size);
            // The holder is mapped before onDownloadUpdate so its first progress sync finds the
            // row. The holder used is the one bound to this handler when the response arrives.
            DownloadManager.getInstance().addTask(task);
            holderMap.put(data.getSong_id(), holder);
            onDownloadUpdate(task, data);
        }
    }

    /**
     * Binds LiveMusic items to MusicViewHolder rows and turns list refresh and load-more events
     * into presenter loads.
     */
    private class MusicAdapter extends BaseAdapter {
        @Override
        public void onLoadMoreStart(boolean isPulledUp) {
            // The current item count becomes the offset. With 20 songs shown, the request asks
            // from offset 20 and showMusicList appends the result.
            musicPresenter.loadMusic(listView.getData().size(), titleType, searchKey);
        }

        @Override
        public void onRefreshStart(boolean isPulledDown) {
            // A refresh always starts again from offset 0, and showMusicList replaces the data.
            musicPresenter.loadMusic(0, titleType, searchKey);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_live_music;
        }

        @Override
        protected Context getAdapterContext() {
            return LiveMusicFragment.this.getContext();
        }

        /**
         * Called from bindView with the item cast to LiveMusic. It does nothing here.
         */
        public void onItemViewBound(View itemView, LiveMusic atom) {

        }

        @Override
        public void bindView(View itemView, Object atom) {
            onItemViewBound(itemView, (LiveMusic) atom);
        }

        @Override
        public void bindItem(Object _holder, int position, Object atom, int itemType) {
            // The casts assume every holder came from createHolder and every item is a LiveMusic.
            bindHolder((MusicViewHolder) _holder, position, (LiveMusic) atom, itemType);
        }

        @Override
        public Object createViewHolder(View itemView, boolean _init) {
            return createHolder(itemView, _init);
        }

        public MusicViewHolder createHolder(View itemView, boolean _init) {
            return new MusicViewHolder(itemView, _init);
        }

        /**
         * Picks the row's views and button from the viewer's role and the title type. A host sees
         * the local or download state, while other viewers are offered "choose".
         */
        public void bindHolder(MusicViewHolder holder, int position, LiveMusic music, int itemType) {
            // Only the first row shows the separator above it.
            if (position == 0)
                holder.topSeparator.setVisibility(View.VISIBLE);
            else
                holder.topSeparator.setVisibility(View.GONE);

            if (music.isHighlighted())
                holder.flagImage.setVisibility(View.VISIBLE);
            else
                holder.flagImage.setVisibility(View.GONE);

            holder.nameText.setText(music.getName());

            holder.artistText.setText(music.getArtist());

            // For a host, "selection", "search" and "chosen" rows check local and download state.
            // "local" rows are already stored on the device, so they show "play" directly.
            if (CurLiveInfo.is_host) {
                switch (titleType) {
                    case "selection":
                    case "search":
                        holder.durationText.setVisibility(View.VISIBLE);
                        holder.wantText.setVisibility(View.GONE);
                        holder.wantInfoText.setVisibility(View.GONE);

                        holder.durationText.setText(music.getDuration());
                        applyLocalState(holder, music);
                        break;
                    case "chosen":
                        holder.durationText.setVisibility(View.GONE);
                        holder.wantText.setVisibility(View.VISIBLE);
                        holder.wantInfoText.setVisibility(View.VISIBLE);

                        holder.wantInfoText.setText(music.getWant());
                        //歌曲界面的处理
                        applyLocalState(holder, music);
                        break;
                    case "local":
                        holder.durationText.setVisibility(View.VISIBLE);
                        holder.wantText.setVisibility(View.GONE);
                        holder.wantInfoText.setVisibility(View.GONE);

                        holder.durationText.setText(music.getDuration());
                        //设置为播放状态
                        setHolderState(holder, MyApplication.getResString(R.string.play),
                                R.color.white, R.drawable.live_music_play_shape);
                        break;
                }
            } else {
                // Non-host viewers get "choose" for every listed type. "chosen" rows also show the
                // want count in place of the duration.
                switch (titleType) {
                    case "selection":
                    case "search":
                    case "singed":
                        holder.durationText.setVisibility(View.VISIBLE);
                        holder.wantText.setVisibility(View.GONE);
                        holder.wantInfoText.setVisibility(View.GONE);

                        holder.durationText.setText(music.getDuration());
                        setHolderState(holder, MyApplication.getResString(R.string.choose_music),
                                R.color.white, R.drawable.live_music_play_shape);
                        break;
                    case "chosen":
                        holder.durationText.setVisibility(View.GONE);
                        holder.wantText.setVisibility(View.VISIBLE);
                        holder.wantInfoText.setVisibility(View.VISIBLE);

                        holder.wantInfoText.setText(music.getWant());
                        setHolderState(holder, MyApplication.getResString(R.string.choose_music),
                                R.color.white, R.drawable.live_music_play_shape);
                        break;
                }
            }
            // This must run on every bind because holders are recycled. Otherwise a tap would act
            // on the song the row showed before.
            holder.clickHandler.setMusic(music);
            holder.clickHandler.setHolder(holder);
        }

        /**
         * 根据本地及下载状态设置按钮
         *
         * @param holder holder
         * @param music  music
         */
        private void applyLocalState(MusicViewHolder holder, LiveMusic music) {
            // A locally stored copy wins over any download state. Its paths and checksums are
            // copied onto the list item so that play can use them.
            LiveMusic localMusic = LiveMusicPresenter.getLocalMusic(music.getSong_id());
            if (localMusic != null) {//本地存在，给music对象赋地址及md5值
                music.setOrigin_path(localMusic.getOrigin_path());
                music.setAccompany_path(localMusic.getAccompany_path());
                music.setLyric_path(localMusic.getLyric_path());
                music.setAccompany_md5(localMusic.getAccompany_md5());
                music.setOrigin_md5(localMusic.getOrigin_md5());
                music.setLyric_md5(localMusic.getLyric_md5());
                setHolderState(holder, MyApplication.getResString(R.string.play),
                        R.color.white, R.drawable.live_music_play_shape);
            } else if (DownloadManager.getInstance().downloadingTasks.get(music.getSong_id()) == null
                    && DownloadManager.getInstance().getWaitingTask(music.getSong_id()) == null) { //没有在下载及排队列表中
                // A song that is neither stored, downloading nor queued offers "download".
                setHolderState(holder, MyApplication.getResString(R.string.download_),
                        R.color.v4_outstanding, R.drawable.live_music_download_shape);
            } else {//正在下载或排队中
                // A running task shows the progress ring. A queued task shows the waiting text
                // instead.
                DownloadManager.DownloadTask task = DownloadManager.getInstance().downloadingTasks.get(music.getSong_id());
                if (task != null) { //正在下载的状态
                    LiveMusicFragment.this.showPlayState(holder);
                } else { //排队下载
                    task = DownloadManager.getInstance().getWaitingTask(music.getSong_id());
                    setHolderState(holder, MyApplication.getResString(R.string.wait_download),
                            R.color.v4_outstanding, R.drawable.live_music_wait_down_shape);
                }
                //不包含当前holder就向holderMap中放入当前歌曲holder
                if (!holderMap.containsKey(music.getSong_id())) {
                    // The first bind of a song already downloading, for example after the list is
                    // reopened, starts a polling thread so the progress reaches this row.
                    LogUtil.print(tag + music.getName() + "holderMap不包含holder，添加新线程更新进度");
                    holderMap.put(music.getSong_id(), holder); //添加holder
                    LiveMusicFragment.this.onDownloadUpdate(task, music);
                } else {
                    // A thread already polls this song, so only the mapped holder is replaced and
                    // its messages land on the row now on screen.
                    holderMap.put(music.getSong_id(), holder); //更新holder
                }
            }
        }
    }

    /**
     * 设置holder为各种状态的状态
     *
     * @param holder      holder
     * @param option      显示的文字
     * @param textId      字体颜色
     * @param backgroudId 背景色
     */
    private void setHolderState(MusicViewHolder holder, String option,
                                int textId, int backgroudId) {
        // Network callbacks and messages can arrive after the activity is gone. In that case no
        // view is touched.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        // The text set here is also the state that onClick reads, so it must exactly match the
        // string resources used there.
        holder.downloadProgress.setVisibility(View.GONE);
        holder.musicOptionText.setVisibility(View.VISIBLE);
        holder.musicOptionText.setBackgroundResource(backgroudId);
        holder.musicOptionText.setText(option);
        holder.musicOptionText.setTextColor(getResources().getColor(textId));
    }

    /**
     * 显示正在下载的状态
     *
     * @param holder holder
     */
    private void showPlayState(MusicViewHolder holder) {
        // Same guard as setHolderState. After it, the button is hidden and the progress ring is
        // shown, with its value set elsewhere.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        holder.musicOptionText.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMusicList(int offset, List<LiveMusic> musicList) {
        // A first page stops both refresh indicators and, if empty, shows the blank view with a
        // hint that depends on the type.
        if (offset == 0) {
            listView.stopRefresh();
            blankView.finishRefresh();

            if (EmptyUtil.isEmpty(musicList)) {
                //显示空
                listView.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                switch (titleType) {
                    case "chosen":
                        blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.song_chosen_none));
                        break;
                    case "singed":
                        blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.song_history_none));
                        break;
                    case "local":
                        blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.local_music_none));
                        break;
                    case "selection":
                        // The selection list shows the blank view with no hint text.
                        blankView.setInfo(null);
                        break;
                    case "search":
                        blankView.setInfo(PromoteHandler.getInstance().getPromote(PromoteHandler.PROMOTE_KEY.search_live_music_none));
                        // Only the empty search result offers the option text, which onClick turns
                        // into "go_selection".
                        blankView.setOptionText(MyApplication.getResString(R.string.to_selection_music));
                        break;

                }
            }
        } else {
            // An empty later page only stops load-more and leaves the current list as it is.
            listView.stopLoadMore();
        }
        // Any non-empty page shows the list. Offset 0 replaces the data and any other offset
        // appends to it.
        if (EmptyUtil
                .isNotEmpty(musicList)) {
            listView.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            if (offset == 0)
                listView.getItemAdapter().setData(musicList);
            else
                listView.getItemAdapter().addData(musicList);
        }
    }

    /**
     * 设置返回给上一界面的操作结果
     *
     * @param option 操作类型
     */
    public void finishWithOption(String option) {
        // getActivity() is used without a check, so callers must ensure the fragment is attached.
        // Values set by this code are "go_selection", "play" and "choose".
        Intent intent = new Intent();
        intent.putExtra("option", option);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onChooseResult(boolean success) {
        // A successful choice hands "choose" back only to LiveSearchMusicActivity, but finishes
        // whatever activity hosts the list.
        if (success) {
            if (getActivity() != null) {
                if (getActivity() instanceof LiveSearchMusicActivity) {
                    finishWithOption("choose");
                }
                getActivity().finish();
            }
        } else {
            ToastUtil.show(context, "点歌失败");
        }
    }

    @Override
    public void openPurchase() {
        // Opens the diamond purchase screen and passes "live_choose_music" as its source.
        DiamondGoodsActivity.start(context, "live_choose_music");
    }

    /**
     * 下载完成 重置背景 移除holder
     *
     * @param success 成功
     * @param music   music
     * @param holder  holder
     */
    private void updateAfterDownload(boolean success, LiveMusic music, MusicViewHolder holder) {
        // The entry is removed before the teardown check, so a finished song no longer routes
        // messages even after destroy.
        holderMap.remove(music.getSong_id());
        // A null presenter means onDestroy has run, so the row is left as it is.
        if (musicPresenter == null || holder == null)
            return;
        if (success) { //显示播放
            setHolderState(holder, MyApplication.getResString(R.string.play),
                    R.color.white, R.drawable.live_music_play_shape);
        } else //显示重试
            setHolderState(holder, MyApplication.getResString(R.string.re_try),
                    R.color.white, R.drawable.live_music_play_shape);
    }

    /**
     * Syncs the mapped row once right away, then polls in a new thread. For example, 1,200,000 of
     * 4,800,000 bytes gives 120,000,000 / 4,800,000 = 25.
     */
    public void onDownloadUpdate(final DownloadManager.DownloadTask task, final LiveMusic music) {
        //holder存在时先同步一次当前进度
        if (holderMap.get(music.getSong_id()) != null && task.totalSize != 0) {
            holderMap.get(music.getSong_id()).downloadProgress
                    .setProgress((int) ((long) task.downloadedSize * 100 / task.totalSize));
        }
        LogUtil.d(tag, "开启新线程更新UI");
        // Each call starts one more thread. applyLocalState calls this only when the song has no
        // holderMap entry, which keeps one poller per song.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runDownloadLoop(task, music);
            }
        }).start();
    }

    /**
     *  下载进度循环更新
     */
    private void runDownloadLoop(final DownloadManager.DownloadTask task, final LiveMusic music) {
        // Loops until the task state is -1 or 3. Other states re-check every 200 ms.
        while (true) {
            int progress;
            switch (task.state) {
                case -1:
                    // Failure reports code -1 with progress 0 and ends the thread.
                    sendProgressMessage(music, 0, -1);
                    return;
                case 1:
                    // State 1 reports progress 0, so the handler shows the ring from empty.
                    sendProgressMessage(music, 0, 1);
                    break;
                case 2:
                    // Without a known total nothing is sent for this round.
                    if (task.totalSize != 0) {
                        // Integer percentage: 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                        // 12,000,000 = 25. The multiplication is done in long, so large files do
                        // not overflow.
                        progress = (int) ((long) task.downloadedSize * 100 / task.totalSize);
                        sendProgressMessage(music, progress, 2);
                    }
                    break;
                case 3:
                    //下载完成
                    sendProgressMessage(music, 100, 3);
                    //下载完成后，改变本次下载的下载地址
                    for (int i = 0; i < task.downloadInfos.size(); i++) {
                        // Each part's path is copied onto the song the thread was started with,
                        // matched by the type set in enqueueDownload.
                        LiveMusicDownLoadInfo.MusicDownloadInfo downloadInfo = task.downloadInfos.get(i);
                        if (downloadInfo.type.equals("origin"))
                            music.setOrigin_path(downloadInfo.path);
                        else if (downloadInfo.type.equals("accompany"))
                            music.setAccompany_path(downloadInfo.path);
                        else if (downloadInfo.type.equals("lyric"))
                            music.setLyric_path(downloadInfo.path);
                    }
                    // Saves the song with its new paths to LiveMusicCache before the thread ends.
                    LiveMusicCache.getInstance().save(music);
                    return;
                default:
                    break;
            }

            try {
                // The polling interval. Each round posts at most one message.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt is only printed, and polling continues.
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载中发送消息
     *
     * @param music    music
     * @param progress progress
     * @param code     code
     */
    private void sendProgressMessage(LiveMusic music, int progress, int code) {
        // The field is read once, so a concurrent onDestroy that clears it cannot change the
        // handler between the null check and the send.
        Handler target = handler;
        if (target != null) {
            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message message = Message.obtain();
            message.what = code;
            message.arg1 = progress;
            message.obj = music;

            //回收前的处理
            if (target != null) {
                target.sendMessage(message);
            }
        }
    }

}
