/*
 * Lets the user build a list of up to five songs from pager tabs (network, material, local) and
 * search overlays, shown in a draggable horizontal strip with a running total length. On confirm,
 * it writes that list into the editor state chosen by the "type" extra. Callers launch it through
 * the static helpers, which fill the intent extras and, for result launches, the static videoType
 * that onCreate reads. Child fragments call back into onCatClick, the search openers, onPreAdd,
 * addMusic and onHideFragmentAndContainer. The selectedAudios list is shared by the strip adapter,
 * the duration text, the confirm button state and the apply methods. Recently added songs are
 * loaded from DataStoreDao in onCreate and saved back in onDestroy.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;
import app.config.AppConfig;
import app.richtext.AudioConverter;
import app.draft.MediaProbe;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.MusicBean;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.modules.story.model.event.StoryAudioEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.DataStoreDao;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.ui.adapter.ItemTouchCallback;
import cn.galvivo.ui.adapter.RefreshListener;
import cn.galvivo.ui.adapter.SimpleItemTouchHelperCallback;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.fragment.MusicLocalFragment;
import cn.galvivo.ui.fragment.MusicLocalSearchFragment;
import cn.galvivo.ui.fragment.MusicMaterialFragment;
import cn.galvivo.ui.fragment.MusicMaterialSearchFragment;
import cn.galvivo.ui.fragment.MusicNetFragment;
import cn.galvivo.ui.fragment.MusicSearchFragment;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utils.ActivityManagerUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.greenrobot.eventbus.EventBus;
import json.JsonUtil;
import navigation.PushJumpHandler;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiMusicNewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Values of the "type" extra; the comparisons in this class use the same literals directly
     * rather than these constants.
     */
    public static final String VIDEOTYPE = "video";
    public static final String ALBUMTYPE = "album";
    public static final String SHORTFILM = "short_film";
    public static final String MATTINGTYPE = "matting";
    public static final String STORYTYPE = "story";
    /**
     * DataStoreDao key for the JSON list of recent songs: loadHistory reads it and onDestroy
     * overwrites it.
     */
    public static final String MUSIC_HISTORY_KEY = "music_new_history";
    /**
     * Result code set before finishing after an album, short film or matting selection is applied.
     */
    public static final int RESULT_CODE = 666;

    /**
     * Static, so it outlives the activity: showActivityForResult sets it before launching, and a
     * launch through the other helpers keeps whatever value an earlier launch left. onCreate
     * copies it into statParams and it is handed to the network and search fragments.
     */
    public static String videoType = "";

    /**
     * Pager indices; they must match the order in which onCreate adds the three pages when not in
     * fromMaterial mode.
     */
    public static final int selectNet = 0;
    public static final int selectMaterial = 1;
    public static final int selectLocal = 2;

    public TextView localTab;
    public View localIndicator;
    public TextView materialTab;
    public View materialIndicator;
    public TextView netTab;
    public View netIndicator;
    public TextView confirmButton;
    public FrameLayout fragmentContainer;
    /**
     * Pages of the pager: three in the normal mode, a single local page in fromMaterial mode, so
     * index 0 is then the only valid one.
     */
    public List<BaseFragment> fragments;
    /**
     * Starts at 0, so the network tab is shown first; it changes only through tab clicks, not
     * through pager swipes.
     */
    public int currentTab;
    /**
     * Panel holding the selected-song strip; the expand icon shows it and the mask behind it hides
     * it.
     */
    public View panelView;
    public View durationContainer;
    public TextView durationText;
    public ImageView expandIcon;
    public MusicAdapter2 selectedAdapter;
    public RecyclerView selectedList;
    /**
     * Overlay fragments placed in fragmentContainer; a non-null reference means that overlay is
     * open, which onBackPressed and onHideFragmentAndContainer test in a fixed order.
     */
    public MusicNetFragment netFragment;
    public MusicSearchFragment searchFragment;
    public MusicLocalSearchFragment localSearchFragment;
    public MusicMaterialSearchFragment materialSearchFragment;
    /**
     * Taken from the "video_duration" extra; 0 when absent, which drops the "/length" part of the
     * duration text and disables the over-length highlight.
     */
    public int videoDuration;
    /**
     * Sum of end minus start over selectedAudios; refreshDurationText recomputes it from scratch
     * each time.
     */
    public int totalDuration;
    /**
     * Never null after onCreate; the adapter, duration text, confirm state, drag handling and
     * apply methods all read this same list.
     */
    public List<MusicNetBeanResponse.MusicBean> selectedAudios;
    /**
     * Blocks a second onSearchClick until the posted reset runs on the UI thread.
     */
    public boolean searching = false;
    public boolean fromRoute = false;
    public Map<String, String> statParams = new HashMap<>();
    public String type;
    /**
     * When true the screen shows only the local page with search, and hides the confirm button,
     * tabs and duration bar.
     */
    public boolean fromMaterial;
    public String source;
    /**
     * Most recent first, capped at 20 entries by addMusic.
     */
    public List<MusicNetBeanResponse.MusicBean> historyMusic;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_music_new);

        // These parameters are attached to most click statistics events below.
        statParams.put("udId", AppConfig.deviceId + "");
        statParams.put("videoType", videoType);

        if (ServerHandler.getCurrentUser() != null) {
            statParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }

        videoDuration = getIntent().getIntExtra("video_duration", 0);
        fromMaterial = getIntent().getBooleanExtra("from_material", false);
        source = getIntent().getStringExtra("source");
        fromRoute = getIntent().getBooleanExtra("from_route", false);
        StatUtil.onEvent(53723001);


        // Null when the extra is absent; the list from the intent is then used directly as
        // selectedAudios and mutated in place.
        List<MusicNetBeanResponse.MusicBean> tmp = getIntent().getParcelableArrayListExtra("select_audios");
        //列表中只有一首音乐时记录其初始状态，之后据此判断模板音乐是否被修改
        if (ValidationUtils.isCollectionNotEmpty(tmp) && tmp.size() == 1) {
            // The initial single song is what updateTemplateFlag compares against when the album
            // selection is applied.
            initialBean = tmp.get(0);
        } else {
            initialBean = null;
        }
        type = getIntent().getStringExtra("type");
        // Registered with ActivityManagerUtils only in these modes; onDestroy unregisters under
        // the same condition.
        if (fromMaterial || fromRoute) {
            ActivityManagerUtils.INS.addActivity(this);
        }
        selectedAudios = tmp;
        if (selectedAudios == null) {
            selectedAudios = new ArrayList<>();
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        netTab = (TextView) findViewById(R.id.net_tab);
        netTab.setOnClickListener(this);
        localTab = (TextView) findViewById(R.id.local_tab);
        localTab.setOnClickListener(this);
        materialTab = (TextView) findViewById(R.id.material_tab);
        materialTab.setOnClickListener(this);
        netIndicator = findViewById(R.id.net_indicator);
        localIndicator = findViewById(R.id.local_indicator);
        materialIndicator = findViewById(R.id.material_indicator);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        View searchButton = (TextView) findViewById(R.id.btn_search);
        // In story mode addMusic posts the song and finishes at once, so there is nothing for the
        // confirm button to do.
        if ("story".equals(type)) {
            confirmButton.setVisibility(View.INVISIBLE);
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        fragments = new ArrayList<>();

        if (!fromMaterial) {
            // The add order fixes page indices 0, 1, 2 to selectNet, selectMaterial and
            // selectLocal.
            fragments.add(MusicNetFragment.newInstance(true, null, videoType, false));
            fragments.add(MusicMaterialFragment.newInstance());
            fragments.add(MusicLocalFragment.newInstance());
            searchButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            netTab.setVisibility(View.GONE);
            netIndicator.setVisibility(View.GONE);
            materialTab.setVisibility(View.GONE);
            materialIndicator.setVisibility(View.GONE);
            localTab.setVisibility(View.GONE);
            localIndicator.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            fragments.add(MusicLocalFragment.newInstance(true, source, fromRoute));
        }

        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit of 3 keeps every page alive while switching tabs, so pages are not recreated.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        if (!fromMaterial) {
            // Skipped in fromMaterial mode because the tabs are hidden and there is only one page.
            showCurrentTab();
        }

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        fragmentContainer.setOnClickListener(this);
        panelView = findViewById(R.id.panel_container);
        panelView.setOnClickListener(this);
        findViewById(R.id.panel_mask).setOnClickListener(this);
        durationContainer = findViewById(R.id.duration_container);
        durationText = (TextView) findViewById(R.id.duration_text);
        expandIcon = (ImageView) findViewById(R.id.expand_icon);
        expandIcon.setOnClickListener(this);
        selectedAdapter = new MusicAdapter2();
        selectedList = (RecyclerView) findViewById(R.id.selected_list);
        selectedList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        selectedList.setAdapter(selectedAdapter);
        // The adapter is passed as an ItemTouchCallback, so drags in the strip reach onItemMove;
        // swiping is off through isSwipeEnabled.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(selectedAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(selectedList);
        final int padding = AppUtil.dp2px(14.0F);
        final int smallPadding = padding / 2;
        // The first item gets full padding on the left, the last full padding on the right, and
        // the rest half on each side, so neighbours are always a full padding apart. For example,
        // with padding 28 px, smallPadding is 14 px and two adjacent items sit 14 + 14 = 28 px
        // apart.
        selectedList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // With a single item only this branch runs, so that item gets a full left and a
                // half right margin.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = padding;
                    outRect.right = smallPadding;
                } else if (parent.getChildAdapterPosition(view) == selectedAdapter.getItemCount() - 1) {
                    outRect.left = smallPadding;
                    outRect.right = padding;
                } else {
                    outRect.left = outRect.right = smallPadding;
                }
            }
        });
        refreshDurationText();
        // Passing true greys the button out when the incoming list is empty.
        updateConfirmState(true);
        loadHistory();
    }

    public final void loadHistory() {
        String historyJson = DataStoreDao.getInstance().findByKey(MUSIC_HISTORY_KEY);
        if (ValidationUtils.isStringNotEmpty(historyJson)) {
            // The TypeToken supplies the generic list type that the JSON parser needs; the
            // returned value is cast unchecked.
            historyMusic = (List<MusicNetBeanResponse.MusicBean>) JsonUtil.fromJson(historyJson, new TypeToken<ArrayList<MusicNetBeanResponse.MusicBean>>() {
            }.getType());
        } else {
            historyMusic = new ArrayList<>();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.net_tab:
                StatUtil.onEvent(61011002, statParams);
                if (currentTab != selectNet) {
                    currentTab = selectNet;
                    showCurrentTab();
                }
                break;
            case R.id.btn_confirm:
                StatUtil.onEvent(61011004, statParams);
                // The selected state acts as the enabled flag; updateConfirmState sets it.
                if (!confirmButton.isSelected()) {
                    break;
                }
                // The video type hands the list to ActivityDispatchManager; the album, short film
                // and matting types write it into their own editor state and return RESULT_CODE.
                // Any other type does nothing here.
                if ("video".equals(this.type)) {
                    ActivityDispatchManager.INS.done(this, selectedAudios);
                } else if ("album".equals(this.type)) {
                    applyAlbumAudio();
                    setResult(RESULT_CODE);
                    finish();
                } else if ("short_film".equals(this.type)) {
                    applyShortFilmAudio();
                    setResult(RESULT_CODE);
                    finish();
                } else if ("matting".equals(this.type)) {
                    applyMattingAudio();
                    setResult(RESULT_CODE);
                    finish();
                }
                break;
            case R.id.local_tab:
                StatUtil.onEvent(61011003, statParams);
                if (currentTab != selectLocal) {
                    currentTab = selectLocal;
                    showCurrentTab();
                }
                break;
            case R.id.material_tab:
                if (currentTab != selectMaterial) {
                    currentTab = selectMaterial;
                    showCurrentTab();
                }
                break;
            case R.id.panel_mask:
                StatUtil.onEvent(61011012, statParams);
                panelView.setVisibility(View.GONE);
                break;
            case R.id.expand_icon:
                StatUtil.onEvent(61011016, statParams);
                panelView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Reached by every case, including the early break when the confirm button is not enabled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showCurrentTab() {
        viewPager.setCurrentItem(currentTab);
        // Marks the page visible; the search openers later clear this hint when an overlay covers
        // the page.
        fragments.get(currentTab).setUserVisibleHint(true);
        netTab.setSelected(currentTab == selectNet);
        materialTab.setSelected(currentTab == selectMaterial);
        localTab.setSelected(currentTab == selectLocal);
        netIndicator.setVisibility(currentTab == selectNet ? View.VISIBLE : View.GONE);
        materialIndicator.setVisibility(currentTab == selectMaterial ? View.VISIBLE : View.GONE);
        localIndicator.setVisibility(currentTab == selectLocal ? View.VISIBLE : View.GONE);
    }

    public final void refreshDurationText() {
        // The bar never shows in fromMaterial mode.
        if (fromMaterial) {
            durationContainer.setVisibility(View.GONE);
            return;
        }
        totalDuration = 0;
        if (ValidationUtils.isCollectionNotEmpty(selectedAudios)) {
            durationContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < selectedAudios.size(); i++) {
                MusicNetBeanResponse.MusicBean bean = selectedAudios.get(i);
                // An unset end means the whole song; it is written back into the bean, so later
                // reads see it. For example, start 10, end 0 and duration 60 become end 60 and add
                // 50 to the total.
                if (bean.end == 0) {
                    bean.end = bean.duration;
                }
                totalDuration += bean.end - bean.start;
            }
            // The total comes first, then "/" and the video length only when one was given.
            durationText.setText(AppUtil.intToStringTime(totalDuration, false) + (videoDuration > 0 ? ("/" + AppUtil.intToStringTime(videoDuration, false)) : ""));
            //总时长超过视频时长时，将总时长标红
            if (videoDuration > 0 && totalDuration > videoDuration) {
                SpannableString spannableString = new SpannableString(durationText.getText());
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#f55a45"));
                // Colours the first five characters, the start of the text, which holds the total
                // before the slash.
                spannableString.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                durationText.setText(spannableString);
            }
        } else {
            durationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Passing false always enables the button. addMusic and delete pass false, so removing the
     * last song still lets the user confirm an empty list, which applyAlbumAudio handles.
     */
    public final void updateConfirmState(boolean clearColor) {
        if (clearColor && ValidationUtils.isCollectionEmpty(selectedAudios)) {
            confirmButton.setTextColor(Color.parseColor("#8e9197"));
            confirmButton.setSelected(false);
        } else {
            confirmButton.setTextColor(Color.parseColor("#f55a45"));
            confirmButton.setSelected(true);
        }
    }

    @Override
    public void onBackPressed() {
        // An open overlay is closed first, checked in this order; the screen is only left or
        // confirmed when no overlay reference is set.
        if (searchFragment != null) {
            searchFragment.closeSearch();
        } else if (netFragment != null) {
            StatUtil.onEvent(61011001, statParams);
            netFragment.hideContainer();
        } else if (localSearchFragment != null) {
            localSearchFragment.hideSearchPage();
        } else if (materialSearchFragment != null) {
            materialSearchFragment.closeSearch();
        } else if (modified) {
            StatUtil.onEvent(61011001, statParams);
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setMessage("是否保存当前选中的音乐？");
            dialog.setCancelText("取消");
            dialog.setConfirmText("保存");
            dialog.setTitleVisible(false);
            dialog.show();
            dialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {
                    if ("video".equals(MultiMusicNewActivity.this.type)) {
                        // For the video type the dispatcher gets the first chance to handle going
                        // back; the activity finishes itself only when back returns false.
                        if (!ActivityDispatchManager.INS.back(MultiMusicNewActivity.this)) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }

                @Override
                public void onConfirm() {
                    // Repeats the confirm button's per-type handling, but without its enabled
                    // check.
                    if ("video".equals(MultiMusicNewActivity.this.type)) {
                        ActivityDispatchManager.INS.done(MultiMusicNewActivity.this, selectedAudios);
                    } else if ("album".equals(MultiMusicNewActivity.this.type)) {
                        applyAlbumAudio();
                        setResult(RESULT_CODE);
                        finish();
                    } else if ("short_film".equals(MultiMusicNewActivity.this.type)) {
                        applyShortFilmAudio();
                        setResult(RESULT_CODE);
                        finish();
                    } else if ("matting".equals(MultiMusicNewActivity.this.type)) {
                        applyMattingAudio();
                        setResult(RESULT_CODE);
                        finish();
                    }
                }
            });
        } else {
            StatUtil.onEvent(61011001, statParams);
            if (type != null && type.equals("video")) {
                if (!ActivityDispatchManager.INS.back(this)) {
                    finish();
                }
            } else finish();
        }
    }

    /**
     * Reuses the same search fragment across openings and only adds it when it is not already
     * attached.
     */
    public void onSearchClick() {
        if (searching) {
            return;
        }
        searching = true;
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (searchFragment == null) {
            searchFragment = MusicSearchFragment.newInstance();
        }
        searchFragment.setVideoType(videoType);
        if (!searchFragment.isAdded()) {
            transaction.add(R.id.fragment_container, searchFragment);
            transaction.commitAllowingStateLoss();
            searchFragment.setUserVisibleHint(true);
            fragments.get(currentTab).setUserVisibleHint(false);
        }
        // The reset is posted to the UI handler, so repeated taps handled before it runs are
        // ignored.
        MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                resetSearchFlag();
            }
        });
    }

    private void resetSearchFlag() {
        searching = false;
    }

    /**
     * A new local search fragment is created each time, carrying the screen's mode flags and
     * source in its arguments.
     */
    public void onLocalSearchClick() {
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        localSearchFragment = new MusicLocalSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_material", fromMaterial);
        args.putBoolean("from_route", fromRoute);
        args.putString("source", source);
        localSearchFragment.setArguments(args);
        transaction.add(R.id.fragment_container, localSearchFragment);
        transaction.commitAllowingStateLoss();
        localSearchFragment.setUserVisibleHint(true);
        fragments.get(currentTab).setUserVisibleHint(false);
    }

    /**
     * Opens a new material search overlay each time and marks the current page hidden.
     */
    public void onMaterialSearchClick() {
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        materialSearchFragment = new MusicMaterialSearchFragment();
        transaction.add(R.id.fragment_container, materialSearchFragment);
        transaction.commitAllowingStateLoss();
        materialSearchFragment.setUserVisibleHint(true);
        fragments.get(currentTab).setUserVisibleHint(false);
    }

    /**
     * Removes just the first open overlay in the order network, search, local search, material
     * search, clears its reference, then hides the container.
     */
    public void onHideFragmentAndContainer() {
        if (netFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(netFragment);
            transaction.commitAllowingStateLoss();
            netFragment = null;
        } else if (searchFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(searchFragment);
            transaction.commitAllowingStateLoss();
            searchFragment = null;
        } else if (localSearchFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(localSearchFragment);
            transaction.commitAllowingStateLoss();
            localSearchFragment = null;
        } else if (materialSearchFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(materialSearchFragment);
            transaction.commitAllowingStateLoss();
            materialSearchFragment = null;
        }
        fragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fromMaterial || fromRoute) {
            ActivityManagerUtils.INS.onActivityDestory(this);
        }
        // Saves history when the activity is destroyed, including the story path, where addMusic
        // finishes right after updating it.
        DataStoreDao.getInstance().save(MUSIC_HISTORY_KEY, JsonUtil.toJson(historyMusic));
    }

    /**
     * The pager callbacks are empty, so swiping between pages changes neither currentTab nor the
     * tab highlights.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void onCatClick(MusicNetBeanResponse.MusicCat cat) {
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only a history category receives the in-memory historyMusic list; other categories get
        // null.
        netFragment = MusicNetFragment.newInstanceWithList(false, cat, cat.is_history, videoType, cat.is_history ? historyMusic : null);
        transaction.add(R.id.fragment_container, netFragment);
        transaction.commitAllowingStateLoss();
        netFragment.setUserVisibleHint(true);
        fragments.get(currentTab).setUserVisibleHint(false);
    }

    /**
     * The five-song limit is checked here only; addMusic itself does not check it, so callers ask
     * this first.
     */
    public boolean onPreAdd() {
        if (selectedAudios.size() >= 5) {
            ToastUtils2.showShortToast(activity, "最多能添加5首音乐");
            return false;
        }
        return true;
    }

    public void addMusic(MusicNetBeanResponse.MusicBean bean) {
        int position;
        if ("story".equals(this.type)) {
            // Story mode sends a clone of the song on the EventBus and finishes at once, without
            // touching selectedAudios.
            StoryAudioEvent storyEvent = new StoryAudioEvent("");
            storyEvent.musicBean = (MusicNetBeanResponse.MusicBean) bean.clone();

            // Drops the first earlier entry with the same code, or else the same audio_path, so
            // re-adding a song moves it to the front instead of duplicating it.
            for (int i = 0; i < historyMusic.size(); i++) {
                MusicNetBeanResponse.MusicBean bean1 = historyMusic.get(i);
                if (bean1.code != null && bean1.code.equals(bean.code)) {
                    historyMusic.remove(i);
                    break;
                } else if (bean1.audio_path != null && bean1.audio_path.equals(bean.audio_path)) {
                    historyMusic.remove(i);
                    break;
                }
            }
            historyMusic.add(0, bean);
            // Keeps the 20 newest entries. For example, 21 entries become the first 20 and the
            // oldest is dropped; subList returns a view backed by the old list.
            if (historyMusic.size() > 20) {
                historyMusic = historyMusic.subList(0, 20);
            }

            EventBus.getDefault().post(storyEvent);
            finish();
        } else {
            ToastUtils2.showShortToast(activity, "添加成功");
            modified = true;
            position = selectedAudios.size();
            // A clone is stored so later edits to the selected entry do not change the caller's
            // bean.
            MusicNetBeanResponse.MusicBean newBean = (MusicNetBeanResponse.MusicBean) bean.clone();
            selectedAudios.add(newBean);
            selectedAdapter.notifyItemInserted(position);
            // refreshDurationText on the next line recomputes the total from the list anyway.
            totalDuration += bean.end - bean.start;
            refreshDurationText();
            updateConfirmState(false);

            for (int i = 0; i < historyMusic.size(); i++) {
                MusicNetBeanResponse.MusicBean bean1 = historyMusic.get(i);
                if (bean1.code != null && bean1.code.equals(bean.code)) {
                    historyMusic.remove(i);
                    break;
                } else if (bean1.audio_path != null && bean1.audio_path.equals(bean.audio_path)) {
                    historyMusic.remove(i);
                    break;
                }
            }
            historyMusic.add(0, bean);
            if (historyMusic.size() > 20) {
                historyMusic = historyMusic.subList(0, 20);
            }
        }
    }

    /**
     * Set on any change to the selection; checked by onBackPressed.
     */
    public boolean modified;

    /**
     * Clears every template field on MediaSingleInstance, so the album draft no longer refers to
     * the template or its music.
     */
    public final void resetMediaTemplate() {
        MediaSingleInstance.INSTANCE.mvTemplateId = "";
        MediaSingleInstance.INSTANCE.mvTemplatePath = "";
        MediaSingleInstance.INSTANCE.mvTemplateEtag = "";
        MediaSingleInstance.INSTANCE.mvTemplateCloudCode = "";
        MediaSingleInstance.INSTANCE.mvAlertMsg = "";
        MediaSingleInstance.INSTANCE.mvMusicBean = null;
        MediaSingleInstance.INSTANCE.mvAvailable = false;
        MediaSingleInstance.INSTANCE.isMvMusic = false;
        MediaSingleInstance.INSTANCE.mv_data = null;
    }

    /**
     * 选择列表中不是只有一首且与初始状态一致的音乐时，不使用模板
     */
    public final void updateTemplateFlag() {
        // Only ever clears the flag. For example, one song equal to initialBean but trimmed from
        // start 0 to 5 clears it, and two songs clear it regardless.
        if (selectedAudios.size() != 1) {
            MediaSingleInstance.INSTANCE.useTemplateInnerMv = false;
            return;
        }
        if (!selectedAudios.get(0).equals(initialBean)) {
            MediaSingleInstance.INSTANCE.useTemplateInnerMv = false;
            return;
        }
        if (selectedAudios.get(0).start != initialBean.start || selectedAudios.get(0).end != initialBean.end) {
            MediaSingleInstance.INSTANCE.useTemplateInnerMv = false;
        }
    }

    public String getType() {
        return type;
    }

    public final void applyAlbumAudio() {
        // An empty selection removes the album music; the template is cleared only when its music
        // is not the template's own. useTemplateInnerMv is then set true.
        if (ValidationUtils.isCollectionEmpty(selectedAudios)) {
            MediaSingleInstance.INSTANCE.musicBeanList = null;
            if (!MediaSingleInstance.INSTANCE.isMvMusic) {
                resetMediaTemplate();
            }
            DraftHandler.INS.setSaveDraft(true);
            DraftHandler.INS.saveAlbumDraftAsync();
            MediaSingleInstance.INSTANCE.useTemplateInnerMv = true;
            return;
        }
        // Must run before the template check below, which reads the flag it sets.
        updateTemplateFlag();

        List<ResourceAudio> resourceAudios = new ArrayList<>();
        for (int i = 0; i < selectedAudios.size(); i++) {
            resourceAudios.add(selectedAudios.get(i).musicBeanTransResourceAudio());
        }

        List<MusicBean> audios = new ArrayList<>();
        for (ResourceAudio resourceAudio : resourceAudios) {
            MusicBean musicBean = new MusicBean();
            musicBean.type = resourceAudio.getType();
            musicBean.musicName = resourceAudio.getName();
            musicBean.musicPath = resourceAudio.getPath();
            musicBean.singer = resourceAudio.getSinger();
            musicBean.etag = resourceAudio.getEtag();
            musicBean.musicId = resourceAudio.id;
            // For type 1 no subPath is kept; for other types the raw path is kept as subPath. Both
            // resolve musicPath through FilePathUtil.
            if (1 == resourceAudio.getType()) {
                musicBean.subPath = null;
                musicBean.musicPath = FilePathUtil.resolvePath(resourceAudio.getPath());
            } else {
                musicBean.subPath = resourceAudio.getPath();
                musicBean.musicPath = FilePathUtil.resolvePath(resourceAudio.getPath());
            }
            musicBean.duration = resourceAudio.getLength().intValue();
            musicBean.startTime = resourceAudio.getStart();
            // A missing end, or one not after the start, is replaced by the file's probed length
            // converted from milliseconds to seconds, which also overwrites duration. For example,
            // a probe of 30500 ms gives 30.5.
            if (resourceAudio.getEnd() == 0 || (resourceAudio.getEnd() <= resourceAudio.getStart())) {
                musicBean.endTime = musicBean.duration = MediaProbe.getVideoDurationMs(musicBean.musicPath) / 1000.0f;
            } else {
                musicBean.endTime = resourceAudio.getEnd();
            }
            musicBean.singer = resourceAudio.getSinger();
            musicBean.faved = resourceAudio.faved;
            musicBean.material_id = resourceAudio.material_id;
            musicBean.artist_id = resourceAudio.artist_id;
            musicBean.artist_icon = resourceAudio.artist_icon;
            musicBean.lrc_path = resourceAudio.lrc_path;
            musicBean.lrc_url = resourceAudio.lrc_url;
            musicBean.krc_path = resourceAudio.krc_path;
            musicBean.lrc_jieba_path = resourceAudio.lrc_jieba_path;
            musicBean.lrc_jieba_url = resourceAudio.lrc_jieba_url;
            musicBean.krc_jieba_path = resourceAudio.krc_jieba_path;
            musicBean.krc_jieba_url = resourceAudio.krc_jieba_url;

            audios.add(musicBean);
        }
        MediaSingleInstance.INSTANCE.musicBeanList = audios;
        // Custom music clears the template's data before the draft is saved, unless
        // updateTemplateFlag kept the inner template for the unchanged preset song.
        if (!MediaSingleInstance.INSTANCE.useTemplateInnerMv) {
            resetMediaTemplate();
        }
        DraftHandler.INS.setSaveDraft(true);
        DraftHandler.INS.saveAlbumDraftAsync();
    }

    public final void applyShortFilmAudio() {
        // Converts the selection with AudioConverter and hands the whole list to
        // ShortFilmJSONManager.
        ShortFilmJSONManager.INS.addAudioList(AudioConverter.convert(selectedAudios), false);
    }

    public final void applyMattingAudio() {
        // Clears the matting template music before setting the converted song list.
        SplitBodySingleManager.INS.mvMusicBean = null;
        SplitBodySingleManager.INS.mv_data = null;
        SplitBodySingleManager.INS.mAudioBeanList = AudioConverter.convert(selectedAudios);
    }

    /**
     * Launches through PushJumpHandler without a result and without setting videoType.
     */
    public static void showActivity(Context context, int videoDuration, ArrayList<MusicNetBeanResponse.MusicBean> selectedAudios, String actCode, String type) {
        Intent intent = new Intent(context, MultiMusicNewActivity.class);
        intent.putExtra("video_duration", videoDuration);
        intent.putParcelableArrayListExtra("select_audios", selectedAudios);
        intent.putExtra(IntentActCodeKey, actCode);
        intent.putExtra("type", type);
        PushJumpHandler.startActivity(context, intent, false);
    }

    /**
     * Sets the static videoType for album and short film before launching; matting leaves it
     * unchanged, and any other type starts nothing.
     */
    public static void showActivityForResult(Activity activity, int videoDuration, ArrayList<MusicNetBeanResponse.MusicBean> selectedAudios, String actCode, String type) {
        Intent intent = new Intent(activity, MultiMusicNewActivity.class);
        intent.putExtra("video_duration", videoDuration);
        intent.putParcelableArrayListExtra("select_audios", selectedAudios);
        intent.putExtra(IntentActCodeKey, actCode);
        intent.putExtra("type", type);
        if ("album".equals(type)) {
            MultiMusicNewActivity.videoType = "album";
            activity.startActivityForResult(intent, 4391);
        } else if ("short_film".equals(type)) {
            MultiMusicNewActivity.videoType = "short";
            activity.startActivityForResult(intent, 4391);
        } else if ("matting".equals(type)) {
            activity.startActivityForResult(intent, 4391);
        }
    }

    /**
     * Launch for the fromMaterial or fromRoute modes; no type is passed, so confirm and back
     * handling treat the type as absent.
     */
    public static void showActivity(Context context, boolean fromMaterial, String source, boolean fromRoute) {
        Intent intent = new Intent(context, MultiMusicNewActivity.class);
        intent.putExtra("from_material", fromMaterial);
        intent.putExtra("source", source);
        intent.putExtra("from_route", fromRoute);
        context.startActivity(intent);
    }

    /**
     * The last move applied by onItemMove; setRefreshing(true) resets both to -1 when a drag
     * starts.
     */
    public int dragFrom = -1;
    public int dragTo = -1;
    /**
     * Holder that most recently started shaking; onClearView and setRefreshing(false) stop its
     * animation.
     */
    public MusicViewHolder selectedHolder;
    public MusicNetBeanResponse.MusicBean initialBean;

    /**
     * Reads selectedAudios directly, so every change to that list must be followed by a notify
     * call.
     */
    public class MusicAdapter2 extends RecyclerView.Adapter<MusicViewHolder> implements ItemTouchCallback {

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MusicViewHolder holder = new MusicViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_music_file2, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, int position) {
            MusicNetBeanResponse.MusicBean bean = selectedAudios.get(position);
            holder.titleView.setText(bean.name);
            // The trimmed length (end minus start) is cast to int for formatting.
            holder.durationView.setText(AppUtil.intToStringTime((int) (bean.end - bean.start), false));
        }

        @Override
        public int getItemCount() {
            return selectedAudios.size();
        }

        @Override
        public boolean onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target, int srcPosition, int targetPosition) {
            // A move is applied only when both positions differ from the last applied move, so a
            // repeated callback for the same step is ignored. For example, after 0 to 1, a
            // callback from 1 to 2 passes because 1 differs from 0 and 2 differs from 1. It always
            // returns true.
            if (srcPosition != dragFrom && targetPosition != dragTo) {
                modified = true;
                dragFrom = srcPosition;
                dragTo = targetPosition;
                MusicNetBeanResponse.MusicBean bean = selectedAudios.get(srcPosition);
                selectedAudios.remove(srcPosition);
                selectedAudios.add(targetPosition, bean);
                notifyItemMoved(srcPosition, targetPosition);
            }
            return true;
        }

        @Override
        public void onItemSwiped(int position) {

        }

        @Override
        public boolean isDragEnabled() {
            return true;
        }

        @Override
        public boolean isSwipeEnabled() {
            return false;
        }

        @Override
        public void onClearView() {
            // Stops the shake on the holder stored by setRefreshing.
            selectedHolder.itemView.clearAnimation();
        }
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RefreshListener {
        public TextView titleView;
        public TextView durationView;
        public ImageView deleteButton;
        public Animation animation;

        public MusicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            deleteButton = (ImageView) itemView.findViewById(R.id.btn_delete);
            deleteButton.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            StatUtil.onEvent(61011014, statParams);
            // A negative position means the holder is no longer bound; the click is still reported
            // to the tracker before returning.
            int position = getAdapterPosition();
            if (position < 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            modified = true;
            MusicNetBeanResponse.MusicBean bean = selectedAudios.remove(position);
            // A full refresh, rather than a single removal, so the item decorations recompute
            // margins for the new first and last items.
            selectedAdapter.notifyDataSetChanged();
            updateConfirmState(false);
            totalDuration -= bean.end - bean.start;
            refreshDurationText();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        @Override
        public void finishLoading() {
        }

        @Override
        public void setRefreshing(boolean refreshing) {
            StatUtil.onEvent(61011013, statParams);
            if (refreshing) {
                dragFrom = -1;
                dragTo = -1;
                selectedHolder = this;
                animation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                itemView.startAnimation(animation);
            } else {
                selectedHolder.itemView.clearAnimation();
            }
        }
    }
}
