/*
 * Shows a carousel of prepared album items, with one page fragment per item, and entry points for
 * making a new film, making a short film or going live, plus two share buttons and an edit link.
 * onCreate loads the items from ChoosePhotoPresenter, builds the pager and looks up the views,
 * then attaches the listeners. The page listener keeps currentBean in step with the visible page,
 * and the share and edit actions act on that bean. The overlay controls start hidden and are shown
 * five seconds after each resume, while most exit paths go through showCancel, which finishes the
 * activity at most once.
 */
package cn.galvivo.modules.main.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.Settings;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.presenter.ChoosePhotoPresenter;
import cn.galvivo.modules.album_new.presenter.QuickCreateSharePresenter;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity;
import cn.galvivo.modules.album_new.ui.adapter.QuickCreateAlbumPagerAdapter;
import cn.galvivo.modules.album_new.ui.fragment.QuickCreateAlbumFragment3;
import cn.galvivo.modules.album_new.ui.views.ZoominPagerTransFormer;
import cn.galvivo.modules.live_trtc.presenter.LiveOptionHandler;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.MainHotLocalPhotoItemBean;
import cn.galvivo.modules.short_film.activity.NewPhotoAndVideoSelectActivity2;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import app.media3.ShareProxy;

import pendantConstraintLayout.UploadManager;

import app.draft.DraftManager;

import pelsario.FilmRenderManager;

public class Make2Activity extends BaseActivity implements View.OnClickListener, LiveOptionHandler.PublishListener, ShareProxy.ShareCallback {
    public TextView editLink;
    public ViewPager pager;
    public ImageView shareOneIcon;
    public ImageView shareTwoIcon;
    public TextView hintText;
    public ImageView closeButton;
    public View shortFilmEntry;
    public View newFilmEntry;
    public View liveEntry;

    public Handler handler = new Handler();

    /**
     * Items with video groups removed; the pager's page index equals the list index, because
     * initView builds one fragment per item in list order.
     */
    public ArrayList<MainHotLocalPhotoItemBean> beanList;
    /**
     * Item of the visible page. It starts as the first item and stays null when the list is empty,
     * which is why the share and edit actions check it.
     */
    public MainHotLocalPhotoItemBean currentBean;
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Set by showCancel so that finish and the exit transition run only once when several actions
     * try to close the screen.
     */
    public boolean cancelled;
    //进度对话框
    public CustomProgressDialog progressDialog;

    /**
     * Must run before initView, which builds its pages from beanList.
     */
    public final void initData() {
        beanList = ChoosePhotoPresenter.INSTANCE.removeVideoGroups();
        if (ValidationUtils.isCollectionNotEmpty(beanList)) {
            currentBean = beanList.get(0);
        }
    }

    /**
     * Runs after initView because the listeners attach to views that initView looks up; run
     * earlier, these fields would still be null.
     */
    public final void initListener() {
        // The edit link has its own listener that opens the editor and then reports the click to
        // the analytics auto-tracker.
        editLink.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                doEditor();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The remaining controls share this activity's onClick, which tells them apart by
        // reference.
        shareOneIcon.setOnClickListener(this);
        shareTwoIcon.setOnClickListener(this);
        shortFilmEntry.setOnClickListener(this);
        newFilmEntry.setOnClickListener(this);
        liveEntry.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public final void initView() {
        if (ValidationUtils.isCollectionNotEmpty(beanList)) {
            int index = 0;
            // Each fragment receives its page index and its item as arguments; with three items
            // the pages get indices 0, 1 and 2.
            for (MainHotLocalPhotoItemBean beanInfo : beanList) {
                Fragment fragment = new QuickCreateAlbumFragment3();
                Bundle args = new Bundle();
                fragment.setArguments(args);
                args.putInt("page", index);
                args.putParcelable("bean", beanInfo);
                fragments.add(fragment);
                index++;
            }
        }
        pager = (ViewPager) findViewById(2131370668);
        pager.setAdapter(new QuickCreateAlbumPagerAdapter(getSupportFragmentManager(), fragments));
        // Keeps three pages on each side of the current one attached, so neighbouring cards stay
        // built while the zoom transformer animates them.
        pager.setOffscreenPageLimit(3);
        pager.setPageMargin(AppUtil.dp2px(20.0F));
        pager.setPageTransformer(true, new ZoominPagerTransFormer());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes beanList directly because the fragments match the list order.
                // The selection is logged with the item's template id and posted on EventBus as a
                // PageEvent for its subscribers.
                currentBean = beanList.get(position);
                final Map<String, String> map = new HashMap<>();
                map.put("quick_temp_id", currentBean.tempId);
                StatUtil.onEvent(52011009, map);
                EventBus.getDefault().post(new QuickCreateAlbumFragment3.PageEvent(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        editLink = (TextView) findViewById(2131369430);
        editLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        shareOneIcon = (ImageView) findViewById(2131364513);
        shareTwoIcon = (ImageView) findViewById(2131364516);
        hintText = (TextView) findViewById(2131368281);
        closeButton = (ImageView) findViewById(2131366847);
        shortFilmEntry = findViewById(2131363152);
        newFilmEntry = findViewById(2131362030);
        liveEntry = findViewById(2131365654);
        ImageView view = (ImageView) findViewById(2131362035);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // dm.density is the pixel-per-dp factor used for the margins and height below.
        float px1080 = dm.density;
        // The pager keeps a 3:4 width-to-height ratio after a 53dp side margin on each side. With
        // widthPixels 1080 and density 3: (1080 - 3*53*2) * 4 / 3 = 762 * 4 / 3 = 1016 px. The
        // density is multiplied before the margin total is cast to int.
        int viewpagerHeight = (dm.widthPixels - (int) (px1080 * 53 * 2)) * 4 / 3;
        ConstraintLayout.LayoutParams lap = (ConstraintLayout.LayoutParams) pager.getLayoutParams();
        // These margins use the same 53dp as the height calculation, so the 3:4 ratio holds for
        // the pager's real width; at density 3 each margin is 159 px.
        lap.leftMargin = (int) (53 * px1080);
        lap.rightMargin = (int) (53 * px1080);
        lap.height = viewpagerHeight;
        // The changed layout params only take effect after a new layout pass.
        pager.requestLayout();
        pager.invalidate();
        pager.setVisibility(View.VISIBLE);

        // The overlays stay hidden until the delayed task posted in onResume shows them.
        hideOverlays();

    }

    public final void hideOverlays() {
        editLink.setVisibility(View.INVISIBLE);
        shareTwoIcon.setVisibility(View.INVISIBLE);
        shareOneIcon.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);
    }

    public final void showOverlays() {
        editLink.setVisibility(View.VISIBLE);
        shareTwoIcon.setVisibility(View.VISIBLE);
        shareOneIcon.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.VISIBLE);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        // Entry views are matched by reference first; a view with the other checked id takes the
        // same exit path as the close button.
        if (v == shortFilmEntry) {
            createShortFilm();
        } else if (v == newFilmEntry) {
            StatUtil.onEvent(30001);
            createNewFilm();
        } else if (v == liveEntry) {
            // When the makeVideoLogin setting is 1 and the user is not logged in, the login screen
            // opens instead; createNewFilm and createShortFilm use the same gate.
            if (Settings.getInstance().makeVideoLogin == 1 && !ServerHandler.isLoggedIn()) {
                RegisterAndLoginActivity.showActivity(Make2Activity.this, true, false);
            } else {
                itemEvent("live");
                // Publishing reports back through onPublishLiveFinish, which closes this screen.
                LiveOptionHandler livePublishOptionHandler = new LiveOptionHandler(activity);
                livePublishOptionHandler.publishWithCallback(false, this);
            }
        } else if (v == closeButton) {
            showCancel();
        } else {
            if (v.getId() == 2131370695) {
                showCancel();
            } else if (currentBean == null) {
                // No bean is selected, so there is nothing to share.
            } else if (i == 2131364513) {
                // The first icon shares with type 1 and the second with type 2. doShare
                // dereferences currentBean, which the null branch above guarantees is set.
                doShare(1);
                HashMap<String, String> map = new HashMap<>();
                // currentBean is non-null here. data may be null, so video_id
                // falls back to null.
                map.put("video_id", currentBean.data != null ? currentBean.data.video_id : null);
                map.put("quick_temp_id", currentBean.tempId);
                StatUtil.onEvent(52011006, map);
            } else if (i == 2131364516) {
                doShare(2);
                HashMap<String, String> map = new HashMap<>();
                map.put("video_id", currentBean.data != null ? currentBean.data.video_id : null);
                map.put("quick_temp_id", currentBean.tempId);
                StatUtil.onEvent(52011007, map);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Hands the current item's media list to the shared MediaSingleInstance before opening the
     * studio preview with the item's template id. Without an item it shows a toast saying the
     * video can't be edited. The edit event is logged in both cases, with a null template id in
     * the second.
     */
    public void doEditor() {
        final Map<String, String> map = new HashMap<>();
        if (currentBean != null) {
            MediaSingleInstance.INSTANCE.selectMediaList = currentBean.mediaInfoList;
            StudioPreviewActivity.showActivity(Make2Activity.this, currentBean.tempId, true);
            map.put("quick_temp_id", currentBean.tempId);
        } else {
            map.put("quick_temp_id", null);
            ToastUtils2.showShortToast(getApplicationContext(), "抱歉，此视频暂不支持编辑");
        }
        StatUtil.onEvent(52011008, map);

    }



    /**
     * Shares only when the item has data and its video_state equals 3; otherwise it shows a toast
     * saying the video is still being generated. Completion arrives through onShareComplete.
     */
    public void doShare(int shareType) {
        if (currentBean.data != null && currentBean.data.video_state == 3) {
            new QuickCreateSharePresenter().doShareCreate(currentBean, shareType, this, this, false);
        } else {
            ToastUtils2.showShortToast(this, "视频生成中...");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558626);
        // Order matters: the pages need beanList, and the listeners need the views that initView
        // finds.
        initData();
        initView();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume schedules another show task, so returning to the screen reveals the overlays
        // again after five seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOverlays();
            }
        }, 5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog left open by createShortFilm.
        AppUtil.safeDismiss(progressDialog);
        progressDialog = null;

        if (handler != null) {
            // Drops pending showOverlays tasks so none runs after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 制作新的电影
     */
    public final void createNewFilm() {
        if (Settings.getInstance().makeVideoLogin == 1 && !ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(Make2Activity.this, true, false);
        } else {
            // Starts from a clean state: it clears the draft and the media cache and flags a new
            // album. It then creates a fresh draft under a new UUID before opening the selector
            // and closing this screen.
            DraftHandler.INS.clearDraft();
            MediaSingleInstance.INSTANCE.clearCache();
            itemEvent("new_film");
            MediaSingleInstance.INSTANCE.isToNewAlbum = true;
            MediaSingleInstance.INSTANCE.draft = DraftManager.createDraft(AppUtil.getUUID(), null);
            NewPhotoAndVideoSelectActivity.showActivity(this, null, true, false);
            showCancel();
        }

    }

    /**
     * 制作短影片，直接进入短影片选择界面
     */
    public final void createShortFilm() {
        if (Settings.getInstance().makeVideoLogin == 1 && !ServerHandler.isLoggedIn()) {
            RegisterAndLoginActivity.showActivity(this, true, false);
        } else {
            StatUtil.onEvent(20001);
            // Any earlier dialog is dismissed before the new cancelable loading dialog replaces
            // it, so only one dialog is referenced at a time.
            AppUtil.safeDismiss(progressDialog);
            progressDialog = AppUtil.getCancelableProgressDialog(this, MyApplication.getAppContext().getString(R.string.loading));
            AppUtil.safeShow(progressDialog);
            // 清除缓存素材
            DraftHandler.INS.clearDraft();
            ShortFilmSelectorManager.INSTANCE.clearCache();
            ShortFilmJSONManager.INS.destroy();
            FilmRenderManager.releaseInstance();
            NewPhotoAndVideoSelectActivity2.showActivity(this, null, true, false);
            // Closes this screen once the selector has been launched.
            showCancel();
            StatUtil.onEvent(10000);
        }
    }

    /**
     * 入口点击按钮跳转打点
     */
    public void itemEvent(String type) {
        // Sends the entry type under target_type. If building the JSON fails, the error is only
        // logged and no event is sent.
        final JSONObject message = new JSONObject();
        try {
            message.put("target_type", type);
            StatUtil.onEvent(119, message);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onShareComplete() {
        // Posts an UploadManager built with 4 on EventBus, then finishes directly rather than
        // through showCancel, so cancelled stays false.
        EventBus.getDefault().post(new UploadManager(4));
        finish();
    }

    @Override
    public void onPublishLiveFinish() {
        // A finished live publish closes this screen through the single exit path.
        showCancel();
    }

    /**
     * The guard makes repeated calls harmless. The 0 passed to overridePendingTransition means no
     * enter animation, and the second value is the exit animation resource.
     */
    public final void showCancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        finish();
        overridePendingTransition(0, 2130772079);
    }
}
