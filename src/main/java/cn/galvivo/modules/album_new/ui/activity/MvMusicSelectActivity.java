/*
 * Runs the screen where a user picks one background music track for one of three editors: album,
 * short film or matting. onCreate copies that editor's current music and template state into
 * fields and keeps a separate copy of the starting track. It then builds a browse fragment and a
 * style fragment and shows the current pick. The public methods addMusic, onCatClick,
 * onSearchClick and onHideFragmentAndContainer change the selection or swap the category and
 * search fragments, while EventBus events edit the selected track in place. Leaving through the
 * right button commits the pick; leaving by back or the left button opens a prompt whose two
 * choices either commit or restore the starting values.
 */
package cn.galvivo.modules.album_new.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.richtext.TimeFormatUtils;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.msgevent.MVFontStyleEvent;
import cn.galvivo.modules.album_new.model.msgevent.MvFontChangeEvent;
import cn.galvivo.modules.album_new.model.msgevent.MvFontColorChangeEvent;
import cn.galvivo.modules.album_new.model.msgevent.MvMusicChangeEvent;
import cn.galvivo.modules.album_new.model.msgevent.MvOffsetAdjustEvent;
import cn.galvivo.modules.album_new.ui.fragment.MvStyleFragment;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.dao.DataStoreDao;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.fragment.MvMusicCatFragment;
import cn.galvivo.ui.fragment.MvMusicSearchFragment;
import cn.galvivo.ui.fragment.MvMusicSelectFragment;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import cn.galvivo.R;

import json.JsonUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import com.google.gson.reflect.TypeToken;

public class MvMusicSelectActivity extends BaseActivity {

    /**
     * Values of category, read from the intent extra; they choose which editor's shared state
     * initData reads and the exit paths write back, and clearMusic switches on the same values as
     * the literals 0, 1 and 2.
     */
    public static final int CATEGORY_ALBUM = 0;
    public static final int CATEGORY_SHORT_FILM = 1;
    public static final int CATEGORY_MATTING = 2;


    /**
     * Defaults to album until initData reads the extra, which also falls back to album when the
     * extra is missing.
     */
    public int category = 0;

    /**
     * Starts the screen with request code 4392 for each of the three known categories; any other
     * value builds the intent but starts nothing.
     */
    public static void showActivityForResult(Activity activity, int category) {
        Intent intent = new Intent(activity, MvMusicSelectActivity.class);
        intent.putExtra("category", category);
        if (category == CATEGORY_SHORT_FILM) {
            activity.startActivityForResult(intent, 4392);
        } else if (category == CATEGORY_ALBUM) {
            activity.startActivityForResult(intent, 4392);
        } else if (category == CATEGORY_MATTING) {
            activity.startActivityForResult(intent, 4392);
        }
    }
    /**
     * Like the two-argument form, but also passes the template and topic ids, which initView and
     * addStyleFragment forward to their fragments; here the matting category uses request code
     * 4391.
     */
    public static void showActivityForResult(Activity activity, int category, String templateId, String topicId) {
        Intent intent = new Intent(activity, MvMusicSelectActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("template_id", templateId);
        intent.putExtra("topic_id", topicId);
        if (category == CATEGORY_SHORT_FILM) {
            activity.startActivityForResult(intent, 4392);
        } else if (category == CATEGORY_ALBUM) {
            activity.startActivityForResult(intent, 4392);
        } else if (category == CATEGORY_MATTING) {
            activity.startActivityForResult(intent, 4391);
        }
    }

    public FrameLayout fragmentContainer;
    public TopBar topBar;
    public MvMusicSelectFragment selectFragment;
    public MvMusicCatFragment catFragment;
    public MvMusicSearchFragment searchFragment;

    public View musicInfoView;
    public TextView musicNameView;
    public TextView musicDurationView;
    public ImageView closeButton;
    public ImageView musicIconView;


    public static final String MV_HISTORY_KEY = "mv_new_history";
    /**
     * Newest first and capped at twenty by addToHistory; it is loaded in onCreate and persisted in
     * onDestroy under MV_HISTORY_KEY.
     */
    public List<MusicNetBeanResponse.MusicBean> musicHistory;

    public boolean isMvMusic;
    public String topicId;
    public String templateId;
    public String mvTemplateId;

    public String mvTemplatePath;
    public String mvTemplateEtag;

    public String mvTemplateCloudCode;

    public String mvAlertMsg;

    public boolean shortMvAvailable;
    /**
     * Working selection: addMusic replaces it, the event handlers edit its offset, font and color
     * in place, and commitMusicAndFinish writes it to the editor.
     */
    public MusicNetBeanResponse.MusicBean selectedMusic;
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mvTemplateItem;

    public boolean mvAvailable;

    /**
     * Static, so it outlives the activity; initData sets it for album and short film only, so the
     * matting category keeps whatever value was set last.
     */
    public static String videoType = "";

    /**
     * Set by every branch of saveMvConfig and commitMusicAndFinish, so callers see the same result
     * code whether the pick was committed or restored.
     */
    public static final int RESULT_CODE = 666;
    public String shortMvPath;
    public MusicNetBeanResponse.MusicBean startMusic;//第一次进来的音乐
    public String shortMvCloudCode;
    public String shortMvAlertMsg;

    public String startTemplateId;//第一次进来的模板id
    public Map<String, String> analyticsParams = new HashMap<>();
    public MusicNetBeanResponse.MusicBean initialMusic;//最原来的音乐的副本

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy; the subscriber methods at the end of the class receive
        // offset, font, color and style events on the main thread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_music_select);


        StatUtil.onEvent(53723004);

        // Order matters. History must load before addStyleFragment, whose addMusic call reaches
        // addToHistory. initData must run before initView, because the browse fragment is built
        // from templateId, topicId and videoType. addStyleFragment needs the views that initView
        // finds.
        loadMusicHistory();
        initData();
        initView();
        addStyleFragment();
        // Filled after initData so videoType already holds this category's value; clearMusic
        // copies this map instead of changing it.
        analyticsParams.put("udId", AppConfig.deviceId + "");
        analyticsParams.put("videoType", videoType);
        if (ServerHandler.getCurrentUser() != null) {
            analyticsParams.put("vip", "" + ServerHandler.getCurrentUser().getVip());
        }
        setListener();
    }

    public final void setListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMusic();
            }
        });

        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitMusicAndFinish();
                StatUtil.onEvent(61012002, analyticsParams);
            }
        });

        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before leaving whenever there was a starting track or a current pick; with
                // neither there is nothing to save, so it just finishes.
                if (initialMusic != null || selectedMusic != null) {
                    showSaveDialog();

                } else {
                    finish();
                }
                StatUtil.onEvent(61012001, analyticsParams);
            }
        });

    }

    /**
     * Drops the selection. The album and short film branches wipe the template and music in the
     * shared state at once, so only the dialog's restore path (saveMvConfig) puts the starting
     * values back. Matting only clears fields here. The analytics music id comes from the close
     * button tag, which addMusic sets to the last added track's id.
     */
    public final void clearMusic() {
        Map<String, String> paramsMap = new HashMap<String, String>(analyticsParams);
        if (closeButton.getTag() != null) {
            paramsMap.put("musicId", (String) closeButton.getTag());
        }
        StatUtil.onEvent(61012010, paramsMap);

        switch (category) {
            case 0:
                MediaSingleInstance instance = MediaSingleInstance.INSTANCE;
                instance.mvTemplateId = "";
                instance.mvTemplatePath = "";
                instance.mvTemplateEtag = "";
                instance.mvTemplateCloudCode = "";
                instance.mvAlertMsg = "";
                instance.mvMusicBean = null;
                instance.mvAvailable = false;
                instance.isMvMusic = false;
                instance.mv_data = null;

                break;
            case 1:
                ShortFilmJSONManager INS = ShortFilmJSONManager.INS;
                INS.setMvPath("");
                INS.setMvAvailableState(false);
                INS.setMvAlertMsg("");
                INS.setMvCloudCode("");
                INS.setMvTemplateInfo(null);
                INS.addMvMusic(null);
                break;
            case 2:
                selectedMusic = null;
                mvTemplateItem = null;
                break;
        }
        // With null, this hides the info row and right button, skips the history, and posts a
        // change event that carries null.
        addMusic(null);

    }

    /**
     * An absent or empty stored value yields a new empty LinkedList, so addToHistory has a list to
     * work on.
     */
    public final void loadMusicHistory() {
        String json = DataStoreDao.getInstance().findByKey(MV_HISTORY_KEY);
        if (ValidationUtils.isStringNotEmpty(json)) {
            musicHistory = (List<MusicNetBeanResponse.MusicBean>) JsonUtil.fromJson(json, new TypeToken<LinkedList<MusicNetBeanResponse.MusicBean>>() {
            }.getType());
        } else {
            musicHistory = new LinkedList<>();
        }
    }

    public final void initData() {
        category = getIntent().getIntExtra("category", CATEGORY_ALBUM);
        if (category == CATEGORY_SHORT_FILM) {
            videoType = "short";
            // Short film state lives in its JSON manager; the template id is taken from the
            // template item when there is one, else null.
            shortMvPath = ShortFilmJSONManager.INS.getMvPath();
            shortMvAvailable = ShortFilmJSONManager.INS.getMvAvailableState();
            shortMvAlertMsg = ShortFilmJSONManager.INS.getMvAlertMsg();
            shortMvCloudCode = ShortFilmJSONManager.INS.getMvCloudCode();
            selectedMusic = ShortFilmJSONManager.INS.getMvMusicBean();
            mvTemplateItem = ShortFilmJSONManager.INS.getMvTemplate();
            mvTemplateId = (mvTemplateItem != null) ? mvTemplateItem.template_id : null;


        } else if (category == CATEGORY_ALBUM) {
            videoType = "album";
            MediaSingleInstance instance = MediaSingleInstance.INSTANCE;
            mvTemplateId = instance.mvTemplateId;
            mvTemplatePath = instance.mvTemplatePath;
            mvTemplateEtag = instance.mvTemplateEtag;
            mvTemplateCloudCode = instance.mvTemplateCloudCode;
            mvAlertMsg = instance.mvAlertMsg;
            selectedMusic = instance.mvMusicBean;
            mvAvailable = instance.mvAvailable;
            isMvMusic = instance.isMvMusic;
            mvTemplateItem = instance.mv_data;
        } else if (category == CATEGORY_MATTING) {
            // Matting keeps only the music and the template item, so each template field is
            // derived from the item and is null (false for availability) without one. Its alert
            // message goes into shortMvAlertMsg, not mvAlertMsg.
            SplitBodySingleManager INS = SplitBodySingleManager.INS;
            selectedMusic = INS.mvMusicBean;
            mvTemplateItem = INS.mv_data;
            mvTemplateId = mvTemplateItem != null ? mvTemplateItem.template_id : null;
            mvTemplatePath = mvTemplateItem != null ? mvTemplateItem.config_path : null;
            mvTemplateEtag = mvTemplateItem != null ? mvTemplateItem.config_etag : null;
            mvTemplateCloudCode = mvTemplateItem != null ? mvTemplateItem.cloud_code : null;
            mvAvailable = mvTemplateItem != null ? mvTemplateItem.available : false;
            shortMvAlertMsg = mvTemplateItem != null ? mvTemplateItem.alert_msg : null;
        }
        templateId = getIntent().getStringExtra("template_id");
        topicId = getIntent().getStringExtra("topic_id");

        // Serializing and parsing back makes initialMusic an object of its own, so the offset,
        // font and color edits the event handlers make on selectedMusic do not reach it;
        // saveMvConfig writes it back to restore the starting track.
        String clone_mvMusicBean = JsonUtil.toJson(selectedMusic);
        initialMusic = JsonUtil.parseObject(clone_mvMusicBean, MusicNetBeanResponse.MusicBean.class);

    }

    public final void initView() {
        topBar = (TopBar) findViewById(R.id.topbar);
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_root_fragment);
        musicInfoView = findViewById(R.id.rl_selected_info);
        musicNameView = (TextView) findViewById(R.id.tv_name);
        musicDurationView = (TextView) findViewById(R.id.tv_duration);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        musicIconView = (ImageView) findViewById(R.id.iv_music_icon);
        // The browse fragment goes into fl_root; the category and search fragments use the
        // separate fl_root_fragment container, which onCatClick and onSearchClick show and
        // onHideFragmentAndContainer hides.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        selectFragment = MvMusicSelectFragment.newInstance(templateId, topicId, videoType);
        fragmentTransaction.add(R.id.fl_root, selectFragment);
        fragmentTransaction.commit();
    }


    public int getCategory() {
        return category;
    }


    /**
     * Compares by reference, not equals: any track object other than the one held at start counts
     * as changed, even when both have the same id. A null current track reports false. It reads
     * the album singleton whatever the category.
     */
    public final boolean hasMusicChanged() {
        MusicNetBeanResponse.MusicBean mvMusicBean = MediaSingleInstance.INSTANCE.mvMusicBean;
        if (mvMusicBean != null && (mvMusicBean != startMusic)) {
            return true;
        }
        return false;
    }


    /**
     * True only when the album singleton holds a non-empty template id that differs from
     * startTemplateId, which addStyleFragment captures; an empty current id counts as unchanged.
     */
    public final boolean hasTemplateChanged() {
        MediaSingleInstance instance = MediaSingleInstance.INSTANCE;
        if (ValidationUtils.isStringNotEmpty(instance.mvTemplateId) && !instance.mvTemplateId.equals(startTemplateId)) {
            return true;
        }
        return false;
    }

    /**
     * Writes back the values initData read, undoing what clearMusic wrote to the shared state, and
     * restores the starting track from the initialMusic copy. Short film restores only when its
     * manager reports an MV; album also starts an async draft save. The caller still has to
     * finish.
     */
    public final void saveMvConfig() {
        switch (category) {
            case CATEGORY_SHORT_FILM:
                ShortFilmJSONManager INS = ShortFilmJSONManager.INS;
                if (INS.hasMv()) {
                    INS.setMvPath(shortMvPath);
                    INS.setMvAvailableState(shortMvAvailable);
                    INS.setMvAlertMsg(shortMvAlertMsg);
                    INS.setMvCloudCode(shortMvCloudCode);
                    INS.setMvTemplateInfo(mvTemplateItem);

                    INS.addMvMusic(initialMusic);
                    INS.updateMvConfig();
                }
                setResult(RESULT_CODE);
                break;
            case CATEGORY_ALBUM:
                MediaSingleInstance instance = MediaSingleInstance.INSTANCE;
                instance.mvTemplateId = mvTemplateId;
                instance.mvTemplatePath = mvTemplatePath;
                instance.mvTemplateEtag = mvTemplateEtag;
                instance.mvTemplateCloudCode = mvTemplateCloudCode;
                instance.mvAlertMsg = mvAlertMsg;
                instance.mvMusicBean = initialMusic;
                instance.mvAvailable = mvAvailable;
                instance.isMvMusic = isMvMusic;
                instance.mv_data = mvTemplateItem;
                DraftHandler.INS.setSaveDraft(true);
                DraftHandler.INS.saveAlbumDraftAsync();
                setResult(RESULT_CODE);

                break;
            case CATEGORY_MATTING:
                SplitBodySingleManager INS1 = SplitBodySingleManager.INS;
                INS1.mv_data = mvTemplateItem;
                INS1.mvMusicBean = initialMusic;
                setResult(RESULT_CODE);
                break;
        }

    }

    public final void commitMusicAndFinish() {
        switch (category) {
            case CATEGORY_SHORT_FILM:
                ShortFilmJSONManager INS = ShortFilmJSONManager.INS;
                // Writes the working track to the editor, including its in-place offset, font and
                // color edits.
                INS.addMvMusic(selectedMusic);
                INS.updateMvConfig();
                setResult(RESULT_CODE);
                finish();
                break;
            case CATEGORY_ALBUM:
                MediaSingleInstance instance = MediaSingleInstance.INSTANCE;
                // isMvMusic mirrors whether a track is selected.
                instance.isMvMusic = selectedMusic != null;
                instance.mvMusicBean = selectedMusic;
                // Decides useTemplateInnerMv. Example: opened with track A and template T, user
                // picks B, hasMusicChanged is true, so the flag becomes false. If the user cleared
                // the track, leaving an empty template id, neither check holds and the middle
                // branch fails on null, so it becomes true. If the same A and T are kept, the flag
                // stays as it was.
                if (hasMusicChanged() || hasTemplateChanged()) {
                    instance.useTemplateInnerMv = false;
                } else if (instance.mvMusicBean != null && ValidationUtils.isStringNotEmpty(instance.mvTemplateId)) {
                    //mv和模板都没变且都存在时，useTemplateInnerMv保持不变
                } else {
                    instance.useTemplateInnerMv = true;
                }
                DraftHandler.INS.setSaveDraft(true);
                DraftHandler.INS.saveAlbumDraftAsync();
                setResult(RESULT_CODE);
                finish();
                break;
            case CATEGORY_MATTING:
                SplitBodySingleManager INS1 = SplitBodySingleManager.INS;
                INS1.mvMusicBean = selectedMusic;
                INS1.mv_data = mvTemplateItem;
                // The matting audio list is reset along with the new music and template.
                INS1.mAudioBeanList = null;
                setResult(RESULT_CODE);
                finish();
                break;
        }
    }

    /**
     * Called only from onDestroy, so this session's history reaches the data store only when the
     * activity is destroyed.
     */
    public final void saveMusicHistory() {
        String musicHistoryString = JsonUtil.toJson(musicHistory);
        DataStoreDao.getInstance().save(MV_HISTORY_KEY, musicHistoryString);
    }

    /**
     * Public entry point that replaces the selection, null included. The field is set first so
     * that updateMusicViews and the posted MvMusicChangeEvent both see the new value. The right
     * button shown here is hidden again by updateMusicViews when the track is null.
     */
    public void addMusic(MusicNetBeanResponse.MusicBean musicBean) {
        selectedMusic = musicBean;
        topBar.getRightBtn().setVisibility(View.VISIBLE);
        if (musicBean != null) {
            // The tag keeps the track id so clearMusic can report which track was removed.
            closeButton.setTag(musicBean.id);
            musicNameView.setText(musicBean.name);
            musicDurationView.setText(TimeFormatUtils.formatDurationFromSeconds(musicBean.duration));
            ToastUtils2.showShortToast(this, "已添加:" + musicBean.name);
        } else {
            musicNameView.setText("温馨提示：MV只能添加一首");
            musicDurationView.setText("");
        }
        updateMusicViews();
        addToHistory(musicBean);
        EventBus.getDefault().post(new MvMusicChangeEvent(selectedMusic));
    }

    /**
     * The right button, info row and icon are shown and enabled only while a track is selected.
     */
    public final void updateMusicViews() {
        if (selectedMusic != null) {
            topBar.getRightBtn().setVisibility(View.VISIBLE);
            topBar.getRightBtn().setEnabled(true);
            musicInfoView.setVisibility(View.VISIBLE);
            musicIconView.setVisibility(View.VISIBLE);
        } else {
            topBar.getRightBtn().setVisibility(View.INVISIBLE);
            topBar.getRightBtn().setEnabled(false);
            musicInfoView.setVisibility(View.GONE);
            musicIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the track to the front and ignores null. Duplicates are found through the list's
     * contains and remove, so they depend on how MusicBean defines equality. Example: with 20
     * entries, adding a new track makes 21, then the list is cut to its first 20, dropping the
     * oldest.
     */
    public final void addToHistory(MusicNetBeanResponse.MusicBean musicBean) {
        if (musicBean == null)
            return;
        if (musicHistory.contains(musicBean)) {
            musicHistory.remove(musicBean);
        }
        musicHistory.add(0, musicBean);
        if (musicHistory.size() > 20) {
            // The cut keeps a subList view of the first twenty entries; saveMusicHistory
            // serializes only those.
            musicHistory = musicHistory.subList(0, 20);
        }
    }

    @Override
    public void onDestroy() {
        // History is saved before super.onDestroy and before leaving EventBus.
        saveMusicHistory();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the search fragment, then the category fragment.
        // Only when neither is open does it act like the left top-bar button.
        if (searchFragment != null) {
            searchFragment.hideFragment();
        } else if (catFragment != null) {
            catFragment.hideContainer();
        } else {
            if (initialMusic != null || selectedMusic != null) {
                showSaveDialog();
            } else {
                finish();
            }
            StatUtil.onEvent(61012001, analyticsParams);
        }
    }

    /**
     * Shows the fragment container and removes any earlier category fragment found by its tag, so
     * at most one is attached; visibility hints go only to the new one.
     */
    public void onCatClick(MusicNetBeanResponse.MusicCat musicCat) {
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MvMusicCatFragment oldcat = (MvMusicCatFragment) getSupportFragmentManager().findFragmentByTag("cat_fragment");
        if (oldcat != null) {
            fragmentTransaction.remove(oldcat);
        }
        catFragment = MvMusicCatFragment.newInstance(musicCat, musicCat.is_history, videoType);
        fragmentTransaction.add(R.id.fl_root_fragment, catFragment, "cat_fragment");
        fragmentTransaction.commitAllowingStateLoss();
        catFragment.setUserVisibleHint(true);
        selectFragment.setUserVisibleHint(false);
        if (searchFragment != null) {
            searchFragment.setUserVisibleHint(false);
        }
    }

    /**
     * Removes one layer per call, the category fragment before the search fragment. It nulls that
     * layer's field so onBackPressed stops routing to it, and hides the container either way.
     */
    public void onHideFragmentAndContainer() {
        if (catFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(catFragment);
            fragmentTransaction.commitAllowingStateLoss();
            catFragment = null;
        } else if (searchFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(searchFragment);
            fragmentTransaction.commitAllowingStateLoss();
            searchFragment = null;
        }
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Always allows an add.
     */
    public boolean onPreAdd() {
        return true;
    }

    /**
     * Two-button prompt: the cancel choice restores the starting values through saveMvConfig, the
     * confirm choice commits the current pick. Each then finishes and logs its own event.
     */
    public final void showSaveDialog() {
        final String template_msg = "是否保存当前选中的MV \uFF1F";
        final String cancel_msg = "取消";
        final String confirm_msg = "保存";
        CommonDialog.showTwoButtons(this,
                template_msg, cancel_msg, confirm_msg,
                new CommonDialog.ActionListener() {
                    @Override
                    public void onCancel() {
                        saveMvConfig();
                        finish();
                        StatUtil.onEvent(51501009);
                    }

                    @Override
                    public void onConfirm() {
                        commitMusicAndFinish();
                        finish();
                        StatUtil.onEvent(51501010);
                    }
                });
    }

    /**
     * Creates the search fragment only on first use and reuses it until onHideFragmentAndContainer
     * removes it; the transaction is committed even when nothing was added.
     */
    public void onSearchClick() {
        StatUtil.onEvent(51501003);
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (searchFragment == null) {
            searchFragment = MvMusicSearchFragment.newInstance(templateId, topicId, videoType);
            fragmentTransaction.add(R.id.fl_root_fragment, searchFragment);
        }
        fragmentTransaction.commit();
        selectFragment.setUserVisibleHint(false);
        if (catFragment != null) {
            catFragment.setUserVisibleHint(false);
        }
        searchFragment.setUserVisibleHint(true);
    }


    /**
     * Passes the category, the current track and the optional ids to the style fragment in a
     * Bundle. After showing the current track, it records startMusic and startTemplateId, the
     * baselines that hasMusicChanged and hasTemplateChanged compare against. startTemplateId comes
     * from the album singleton for every category.
     */
    public final void addStyleFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MvStyleFragment mvStyleFragment = new MvStyleFragment();
        mvStyleFragment.setVideoType(videoType);
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putParcelable("mvMusicBean", selectedMusic);
        if (templateId != null) {
            args.putString("template_id", templateId);
        }
        if (topicId != null) {
            args.putString("topic_id", topicId);
        }
        mvStyleFragment.setArguments(args);
        fragmentTransaction.add( R.id.fl_music_style, mvStyleFragment);
        fragmentTransaction.commit();
        addMusic(selectedMusic);
        startMusic = selectedMusic;
        startTemplateId = MediaSingleInstance.INSTANCE.mvTemplateId;

    }

    //同步当前选中音乐的偏移量
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MvOffsetAdjustEvent offsetAdjustEvent) {
        // Offset edits go to the working selection only; initialMusic keeps its starting offset.
        if (offsetAdjustEvent != null && selectedMusic != null) {
            selectedMusic.offset = (offsetAdjustEvent.offset);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MVFontStyleEvent mvFontStyleEvent) {
        // Only matting takes the style as its template item; commitMusicAndFinish writes
        // mvTemplateItem back only for matting.
        if (category == CATEGORY_MATTING) {
            mvTemplateItem = mvFontStyleEvent.mvStyle;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MvFontChangeEvent originalFontBean) {
        if (originalFontBean != null) {
            // Ignored when no track is selected; the color handler below follows the same rule.
            if (selectedMusic != null) {
                selectedMusic.fontInfo = originalFontBean.getFont();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MvFontColorChangeEvent fontColorOriginalBean) {
        if (fontColorOriginalBean != null) {
            if (selectedMusic != null) {
                selectedMusic.colorInfo = fontColorOriginalBean.getColorBean();
            }
        }
    }
}
