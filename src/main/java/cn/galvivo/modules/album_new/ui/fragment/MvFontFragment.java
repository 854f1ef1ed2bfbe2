/*
 * Shows a horizontal list of downloadable text fonts behind a fixed header entry that stands for
 * "no font", and posts the user's pick on EventBus as an MvFontChangeEvent. Each font's status
 * field drives both clicks and row drawing: 0 not downloaded, 1 downloading, 2 ready, 3 selected.
 * loadFontList shows the FontStore cache, then the server table, and checkFontStatus rechecks the
 * files on disk in the background; downloads started by a click report back through
 * downloadHandler. onCreateView must inflate headerView before onViewCreated runs initParams,
 * setupRecyclerView and bindListeners in that order, since each uses fields set by the step before
 * it. An MvMusicChangeEvent resets the selection to the new music's font.
 */
package cn.galvivo.modules.album_new.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.config.AppConfig;

import app.richtext.DownloadManager;
import app.richtext.ShortFilmJsonUtils;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.msgevent.MvFontChangeEvent;
import cn.galvivo.modules.album_new.model.msgevent.MvMusicChangeEvent;
import cn.galvivo.modules.album_new.ui.views.DownLoadProgressView;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.bean.ConfigJSONBean;
import cn.galvivo.modules.short_film.bean.TextFontBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.renderer.renderer.film.FilmRenderContext;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.GzipUtils;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtils2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import json.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelsario.FontStore;

public class MvFontFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public FontAdapter adapter;
    public DownloadManager downloadManager;
    public MusicNetBeanResponse.MusicBean musicBean;
    public View headerView;
    /**
     * The font the user last picked, or null while the header (no font) is the choice; the picture
     * click reads it to know whether the header still carries the selection frame.
     */
    public TextFontBean.Font selectedFont;
    /**
     * Background of the header row; the with-frame drawable on it marks "no font" as the current
     * choice.
     */
    public RelativeLayout backgroundView;
    public String videoType = "";
    /**
     * Parameters shared by every StatUtil event in this fragment, filled by initParams; the
     * picture click copies it before adding fontId so the shared map stays unchanged.
     */
    public Map<String, String> statParams = new HashMap<>();

    /**
     * Reads the music bean and video type from the arguments and fills statParams. The vip key is
     * removed when no user is logged in, so a value from an earlier call is not sent. Must run
     * before setupRecyclerView, which checks musicBean.fontInfo to decide the header frame.
     */
    public final void initParams() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            musicBean = arguments.getParcelable("mvMusicBean");
            videoType = arguments.getString("video_type");
        }
        statParams.put("udId", "" + AppConfig.deviceId);
        statParams.put("videoType", videoType);
        if (ServerHandler.getCurrentUser() != null)
            statParams.put("vip",""+ServerHandler.getCurrentUser().getVip());
        else
            statParams.remove("vip");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        downloadManager = new DownloadManager();
        // Download results come back as messages on downloadHandler, which runs on the main
        // looper.
        downloadManager.handler = downloadHandler;
        // EventBus throws if one subscriber registers twice, and the view can be recreated while
        // this fragment instance lives on, so registration is guarded; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initParams();
        setupRecyclerView();
        bindListeners();
        loadFontList();
    }

    /**
     * Builds the adapter with no data and adds the header as its first row, so each data index is
     * one less than its adapter position; that is why row refreshes elsewhere use position + 1.
     */
    public final void setupRecyclerView() {
        adapter = new FontAdapter(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        // Layout position 0 is the header, the only row given extra space: 20dp on
                        // the left and 10dp on the right.
                        int position = parent.getChildLayoutPosition(view);
                        if (position == 0) {
                            outRect.left = AppUtil.dp2px(20);
                            outRect.right = AppUtil.dp2px(10);
                        }
                    }
                }
        );

        // The header reuses the item_font layout: its picture shows the default-font image and its
        // download icon is hidden.
        ImageView clearButton = headerView.findViewById(R.id.pic);
        backgroundView = headerView.findViewById(R.id.content_background_fl);
        clearButton.setImageResource(R.mipmap.font_default);
        // With no font tied to the music, the header is the current choice and gets the frame.
        if (musicBean == null || musicBean.fontInfo == null) {
            backgroundView.setBackground(getResources().getDrawable(R.drawable.mv_theme_font_bkg_with_frame));
        }
        headerView.<ImageView>findViewById(R.id.download_view).setVisibility(View.GONE);
        headerView.setMinimumHeight(AppUtil.dp2px(126));
        adapter.addHeaderView(headerView, 0, 0);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Inflated here without a parent so headerView exists before onViewCreated adds it to the
        // adapter and sets its click listener.
        headerView = inflater.inflate(R.layout.item_font, null);
        return view;
    }

    public final void bindListeners() {
        //删除字体
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                StatUtil.onEvent(61012016, statParams);
                backgroundView.setBackground(getResources().getDrawable(R.drawable.mv_theme_font_bkg_with_frame));
                for (TextFontBean.Font font : adapter.getData()) {
                    if (font.status == 3) {
                        font.status = 2;
                    }
                }
                adapter.notifyDataSetChanged();
                selectedFont = null;
                postFontChange(null, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Only the download icon and the picture of a row react to taps; both go to the listener
        // below.
        adapter.addChildClickViewIds(R.id.download_view, R.id.pic);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // position here is the data index, so getItem needs no header adjustment.
                final TextFontBean.Font font = (TextFontBean.Font) adapter.getItem(position);
                if (font == null) {
                    return;
                }

                switch (view.getId()) {
                    case R.id.download_view:
                        // The download icon only acts on fonts not yet downloaded; taps in any
                        // other status do nothing.
                        if (font.status == 0) {
                            if (NetworkUtil.isNetworkAvailable()) {
                                ToastUtils2.showShortToast("开始下载");
                                downloadManager.download(font, position);
                                font.status = 1;
                                // Status 1 makes the row show its progress circle; + 1 skips the
                                // header row. The outcome arrives later through downloadHandler.
                                MvFontFragment.this.adapter.notifyItemChanged(position + 1);
                            } else {
                                ToastUtils2.showShortToast("无可用网络");
                            }
                        }
                        break;
                    case R.id.pic:
                        Map<String, String> temp = new HashMap<>(statParams);
                        temp.put("fontId", font.font_id);
                        StatUtil.onEvent(61012017, temp);
                        // A tap on the picture downloads a missing font, reports one still
                        // downloading, or selects a ready one; a tap on the font already selected
                        // (3) only records the stat event.
                        if (font.status == 0) {
                            if (NetworkUtil.isNetworkAvailable()) {
                                ToastUtils2.showShortToast("开始下载");
                                downloadManager.download(font, position);
                                font.status = 1;
                                MvFontFragment.this.adapter.notifyItemChanged(position + 1);
                            } else {
                                ToastUtils2.showShortToast("无可用网络");
                            }
                        } else if (font.status == 1) {
                            ToastUtils2.showShortToast("正在下载");
                        } else if (font.status == 2) {
                            // The header frame is present only while nothing is selected, so it
                            // needs removing only when the first font is picked.
                            if (selectedFont == null) {
                                ((RelativeLayout) headerView.findViewById(R.id.content_background_fl))
                                        .setBackground(getResources().getDrawable(R.drawable.mv_theme_font_bkg_no_frame));
                            }
                            // Only one font should hold status 3, so any earlier selection drops
                            // back to ready before this one is marked.
                            for (TextFontBean.Font f : (List<TextFontBean.Font>) adapter.getData()) {
                                if (f.status == 3) {
                                    f.status = 2;
                                }
                            }
                            font.status = 3;
                            selectedFont = font;
                            MvFontFragment.this.adapter.notifyDataSetChanged();
                            postFontChange(font, position);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the list from the FontStore cache at once, then requests the font table from the
     * server with the current render version. A reply with state 200 and data replaces the list
     * and is written back to the cache; any other reply falls back to the cache, as does a failed
     * call. The list then goes to checkFontStatus, unless it is null.
     */
    public final void loadFontList() {
        adapter.setNewData(FontStore.loadFonts());
        ApiClient.getInstance().getApiService().getTextFontTable(1, FilmRenderContext.getRenderVersion())
                .enqueue(new Callback<BaseResponse<TextFontBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<TextFontBean>> call,
                                           Response<BaseResponse<TextFontBean>> response) {
                        List<TextFontBean.Font> fonts = null;
                        if (response.body() != null && response.body().data != null && response.body().state == 200) {
                            fonts = response.body().data.table;
                            FontStore.saveFonts(fonts);
                        } else {
                            fonts = FontStore.loadFonts();
                        }
                        // A null list leaves the adapter showing the cached data set at the start
                        // of loadFontList.
                        if (fonts != null) {
                            adapter.setNewData(fonts);
                            checkFontStatus(fonts);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<TextFontBean>> call, Throwable t) {
                        List<TextFontBean.Font> cached = FontStore.loadFonts();
                        adapter.setNewData(cached);
                        if (cached != null) {
                            checkFontStatus(cached);
                        }
                    }
                });
    }

    /**
     * Runs file and MD5 checks off the main thread, then applies the results to the Font objects
     * the adapter already holds and refreshes once on the main thread.
     */
    public void checkFontStatus(final List<TextFontBean.Font> fonts) {
        // Snapshot of each status taken before the scan; onPostExecute applies a result only where
        // the status still equals it, so a tap made during the scan wins. Example: before = [0,
        // 2]; the user starts downloading font 0, making it 1, so font 0 keeps 1 while font 1
        // takes its new result.
        final int[] before = new int[fonts.size()];
        for (int i = 0; i < before.length; i++) {
            before[i] = fonts.get(i).status;
        }
        // result starts as a copy, so fonts skipped for a missing or empty config path keep their
        // old status.
        final int[] result = before.clone();

        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                for (int i = 0; i < before.length; i++) {
                    TextFontBean.Font font = fonts.get(i);
                    if (font.config_path == null) {
                        continue;
                    }
                    // The config path drops ".gz" from config_path and is read under externalDir:
                    // "dir/a.gz" becomes externalDir + "dir/a".
                    String path = AppConfig.externalDir + font.config_path.replace(".gz", "");
                    if (ValidationUtils.isEmpty(font.config_path.replace(".gz", ""))) {
                        continue;
                    } else if (new File(path).exists()) {
                        // A font is ready (2) only when this unpacked config exists, its MD5
                        // equals config_etag and the resources it lists pass checkFontsDownloaded;
                        // every other case makes it 0.
                        if (FileMd5Util.getFileMd5(path).equals(font.config_etag)) {
                            String json = ShortFilmJsonUtils.readTextFile(path);
                            ConfigJSONBean configJSONBean = JsonUtil.fromJson(json, ConfigJSONBean.class);
                            if (checkFontsDownloaded(configJSONBean.resource)) {
                                result[i] = 2;
                            } else {
                                result[i] = 0;
                            }
                        } else {
                            result[i] = 0;
                        }
                    } else {
                        result[i] = 0;
                    }

                    // The font tied to the current music is marked selected (3), whatever state
                    // its files are in.
                    if (musicBean != null && musicBean.fontInfo != null &&
                            musicBean.fontInfo.font_id.equals(font.font_id)) {
                        result[i] = 3;
                    }

                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                for (int i = 0; i < result.length; i++) {
                    TextFontBean.Font font = fonts.get(i);
                    // Status 1 is never overwritten, so a running download keeps its progress
                    // circle until downloadHandler reports.
                    if (font.status == before[i] && font.status != 1) {
                        font.status = result[i];
                    }
                }
                adapter.notifyDataSetChanged();
            }

        }.execute();

    }

    // Only the first resource of the config is checked
    public final boolean checkFontsDownloaded(List<ConfigJSONBean.Resource> resources) {
        // An empty list counts as downloaded. A .gz resource is ready when its unpacked file
        // already exists; otherwise the archive must exist with an MD5 equal to etag, and the
        // answer is then whatever gunzipFile returns. Any other resource must exist with a
        // matching MD5.
        Iterator<ConfigJSONBean.Resource> iterator = resources.iterator();
        if (iterator.hasNext()) {
            ConfigJSONBean.Resource res = iterator.next();
            String path = AppConfig.externalDir + res.path;
            if (path.endsWith(".gz")) {
                if (new File(path.replace(".gz", "")).exists()) {
                    return true;
                } else if (new File(path).exists() && res.etag.equals(FileMd5Util.getFileMd5(path))) {
                    return GzipUtils.gunzipFile(new File(path));
                } else {
                    return false;
                }
            } else if (!new File(path).exists() || !res.etag.equals(FileMd5Util.getFileMd5(path))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null font stands for the header's no-font choice, sent with position 0.
     */
    public final void postFontChange(TextFontBean.Font font, int position) {
        MvFontChangeEvent event = new MvFontChangeEvent(font, position);
        EventBus.getDefault().post(event);
    }

    /**
     * Called on the main thread. Takes the new music and its font as the selection and turns any
     * status 3 back to 2. The header gets the frame when the music has no font, and loses it when
     * the event carried a bean whose font is set; a null bean in the event leaves the header as it
     * was unless the stored music has no font.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MvMusicChangeEvent event) {
        MusicNetBeanResponse.MusicBean musicBean = event.getMvMusicBean();
        if (musicBean != null) {
            this.musicBean = musicBean;
            this.selectedFont = musicBean.fontInfo;
            if (adapter != null) {
                List<TextFontBean.Font> fontList = adapter.getData();
                if (ValidationUtils.isCollectionNotEmpty(fontList)) {
                    for (TextFontBean.Font f : fontList) {
                        if (f.status == 3) {
                            f.status = 2;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        if (this.musicBean == null || this.musicBean.fontInfo == null) {
            backgroundView.setBackground(getResources().getDrawable(R.drawable.mv_theme_font_bkg_with_frame));
        } else if (musicBean != null) {
            backgroundView.setBackground(getResources().getDrawable(R.drawable.mv_theme_font_bkg_no_frame));
        }
    }

    /**
     * Built on the main looper so row updates run on the UI thread. Messages with what 126 carry a
     * DownloadBean whose position is the data index, hence + 1 for the row. Success makes the font
     * ready (2); failure returns it to 0 so it can be downloaded again.
     */
    public Handler downloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 126) {
                DownloadBean downloadBean = (DownloadBean) msg.obj;
                TextFontBean.Font font = adapter.getItem(downloadBean.position);
                if (font != null) {
                    if (downloadBean.downloadSuccess) {
                        ToastUtils2.showShortToast("下载成功");
                        font.status = 2;
                    } else {
                        ToastUtils2.showShortToast("下载失败");
                        font.status = 0;
                    }
                }
                adapter.notifyItemChanged(downloadBean.position + 1);
            }
        }
    };

    /**
     * Draws each row from its status: 0 shows the download icon, 1 the progress circle, 2 neither,
     * and 3 adds the selection frame. Each of these cases loads pic_1_url with ic_news as the
     * placeholder; a status outside 0 to 3 leaves the recycled views as they were.
     */
    public class FontAdapter extends BaseQuickAdapter<TextFontBean.Font, BaseViewHolder> {

        public FontAdapter(List<TextFontBean.Font> data) {
            super(R.layout.item_font, data);
        }

        @Override
        public void convert(BaseViewHolder helper, TextFontBean.Font item) {
            ImageView fontIcon = helper.getView(R.id.pic);
            ImageView downloadedView = helper.getView(R.id.download_view);
            // This local is the row's own background, not the fragment's header field of the same
            // name.
            RelativeLayout backgroundView = helper.getView(R.id.content_background_fl);
            DownLoadProgressView pbCircle = helper.getView(R.id.pb_circle);

            switch (item.status) {
                case 0:
                    downloadedView.setVisibility(View.VISIBLE);
                    backgroundView.setBackgroundResource(R.drawable.mv_theme_font_bkg_no_frame);
                    ImageLoader.loadImage(getContext(), item.pic_1_url, R.drawable.ic_news, fontIcon);
                    pbCircle.setVisibility(View.GONE);
                    break;
                case 1:
                    backgroundView.setBackgroundResource(R.drawable.mv_theme_font_bkg_no_frame);
                    downloadedView.setVisibility(View.INVISIBLE);
                    ImageLoader.loadImage(getContext(), item.pic_1_url, R.drawable.ic_news, fontIcon);
                    pbCircle.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    backgroundView.setBackgroundResource(R.drawable.mv_theme_font_bkg_no_frame);
                    ImageLoader.loadImage(getContext(), item.pic_1_url, R.drawable.ic_news, fontIcon);
                    downloadedView.setVisibility(View.INVISIBLE);
                    pbCircle.setVisibility(View.GONE);
                    break;
                case 3:
                    downloadedView.setVisibility(View.INVISIBLE);
                    ImageLoader.loadImage(getContext(), item.pic_1_url, R.drawable.ic_news,
                            fontIcon);
                    backgroundView.setBackgroundResource(R.drawable.mv_theme_font_bkg_with_frame);
                    pbCircle.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
