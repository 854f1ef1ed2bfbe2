/*
 * Lets the user pick photos, videos or both from the device in a two-page pager, with a
 * date-sorted picker and a by-folder view, and hands the selection on according to the static mode
 * string that the launch method set. The launch methods write static fields (mode, count limits,
 * background-crop flag) before the activity starts. The fragments and the EventBus subscribers
 * read and change the shared static selection list through toggleSelect. The top bar's confirm
 * button branches on mode: mixed mode opens SelectFilmHeadActivity once a global ready flag is
 * set; video mode turns each selected clip into a scenario for ShortFilmJSONManager and returns
 * RESULT_OK; photo mode checks the count limits, prepares scaled copies and posts a
 * PhotoChooserEvent. finish() clears most of the static state so the next launch starts fresh.
 */
package cn.galvivo.modules.short_film.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import analytics2.StatUtil;

import callback.ProcessCallback;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.SelectPhotoAndVideoEvent;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.AlbumMediaLoader;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.bean.cloud.CloudRect;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalTextBean;
import cn.galvivo.modules.short_film.event.FinishActivityEvent;
import cn.galvivo.modules.short_film.event.HeaderCropEvent;
import cn.galvivo.modules.short_film.event.PhotoChooserEvent;
import cn.galvivo.modules.short_film.event.SelectorUpdateEvent;
import cn.galvivo.modules.short_film.fragment.DateSortedMediaPickerFragment;
import cn.galvivo.modules.short_film.fragment.PhotoSelectorByDirFragment;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.ui.view.v4.V4TopPagerView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FileMd5Util;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MediaThumbUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.galvivo.utilcode.util.ThreadUtils;

import constants.AppConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media3.PhotoUtil;

import org.greenrobot.eventbus.ThreadMode;

import app.richtext.FileSizeUtils;
import app.richtext.RichTextHelper;
import app.richtext.TimeFormatUtils;

import pelsario.ShortFilmJsonLoader;
import pelsario.TemplateConfigManager;

public class PhotoSelectorActivity extends BaseActivity {
    public static final String TAG = "PhotoSelectorActivity";
    /**
     * Shared with the fragments. It is null until one of the load methods finishes, and each load
     * replaces it wholesale on the main thread. It is also the list searched when a trimmed video
     * comes back.
     */
    public static List<MediaInfo> allMediaInfoList;// 全部的媒体信息（包括照片和视频)

    public ViewPager viewPager;
    public PhotoPagerAdapter pagerAdapter;
    public PhotoSelectorByDirFragment dirFragment;
    public DateSortedMediaPickerFragment dateFragment;
    /**
     * Mode string, one of "all", "photo" or "video", set by the launch methods before the activity
     * starts. It is static and finish() does not reset it, so it keeps the last launcher's value.
     */
    public static String type = "";
    /**
     * Created lazily on the main thread by the confirm click, so runnables posted to it from the
     * waiting thread run on the main thread.
     */
    public Handler handler;
    public CustomProgressDialog preparingDialog;
    public CustomProgressDialog loadingDialog;

    /**
     * -1 means no limit. Only launchPhotoInstance passes real values; readCountExtras copies them
     * here, and finish() puts both back to -1.
     */
    public static int minCount = -1;
    public static int maxCount = -1;

    /**
     * 是否需要裁剪背景视频
     */
    public static boolean cropBgVideo;


    /**
     * Holds the selection handed to the film-header step in mixed mode. It points at the same list
     * object as selectedMediaInfoList rather than a copy, and only the back button clears it.
     */
    public static List<MediaInfo> preSelectMediaInfoList;

    /**
     * Starts mixed mode with no extras, so the count limits stay at -1. A non-Activity context
     * needs FLAG_ACTIVITY_NEW_TASK, because starting an activity from outside an activity requires
     * a new task.
     */
    public static void launchMixInstance(Context context) {
        type = "all";
        Intent intent = new Intent(context, PhotoSelectorActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts photo mode for a result. The limits travel as extras under "min_count" and
     * "max_count", and readCountExtras reads them back in onCreate.
     */
    public static void launchPhotoInstance(Activity act, int request_code, int min_choose, int max_choose) {
        type = "photo";


        Bundle bundle = new Bundle();
        bundle.putInt("min_count", min_choose);
        bundle.putInt("max_count", max_choose);


        Intent intent = new Intent(act, PhotoSelectorActivity.class);
        intent.putExtras(bundle);
        act.startActivityForResult(intent, request_code);
    }

    /**
     * Starts video mode for a result with no count extras, so both limits stay at -1.
     */
    public static void launchVideoInstance(Activity act, int request_code) {
        type = "video";
        Intent intent = new Intent(act, PhotoSelectorActivity.class);
        act.startActivityForResult(intent, request_code);
    }

    /**
     * Request code used by launchBgVideoInstance. SELECTD_LOCAL_BG is the extra key under which
     * onMessageEvent(HeaderCropEvent) returns the chosen background video.
     */
    public final static int SELECT_REQUEST_CODE = 4397;
    public final static String SELECTD_LOCAL_BG = "selectd_local_bg";

    /**
     * Same video mode as launchVideoInstance, but it also sets cropBgVideo, which finish() clears
     * again.
     */
    public static void launchBgVideoInstance(Activity act) {
        type = "video";
        cropBgVideo = true;
        Intent intent = new Intent(act, PhotoSelectorActivity.class);
        act.startActivityForResult(intent, SELECT_REQUEST_CODE);
    }

    public TopBar topBar;

    /**
     * Sets the title from the static mode and wires both top bar buttons. The click handlers read
     * the mode, limits and selection at click time, so running this before readCountExtras in
     * onCreate does not affect the count checks.
     */
    public final void setupTopBar() {
        if (type.equals("video")) {
            topBar.setTitle("选择视频");
        } else if (type.equals("photo")) {
            topBar.setTitle("选择图片");
        } else {
            topBar.setTitle("选择内容");
        }

        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the hand-off list here means that backing out leaves no selection for
                // the next step.
                preSelectMediaInfoList = null;
                if ("all".equals(type)) {
                    StatUtil.onEvent(20900);
                }
                finish();
            }
        });
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button for a moment keeps a quick double tap from starting the
                // processing twice.
                RichTextHelper.disableViewTemporarily(v);

                if ("all".equals(type)) {

                    StatUtil.onEvent(20904);

                    // Keeps a reference to the selection for the next screen, because finish()
                    // later sets selectedMediaInfoList to null.
                    preSelectMediaInfoList = selectedMediaInfoList;

                    //AACEncoder初始化需要时间，确保其已就绪
                    if (AppConstants.readyFlag == 0) {
                        showPreparingDialog();
                        if (handler == null) {
                            handler = new Handler();
                        }
                        // Polls the flag every 100 ms on a plain thread so the main thread stays
                        // free. An interrupt is only logged, and polling goes on until the flag is
                        // no longer 0.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (AppConstants.readyFlag == 0) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        LogUtil.e(e);
                                    }
                                }
                                // Back on the main thread through the handler made above, the
                                // dialog closes and the next screen opens.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissPreparingDialog();
                                        SelectFilmHeadActivity.showActivity(PhotoSelectorActivity.this);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        SelectFilmHeadActivity.showActivity(PhotoSelectorActivity.this);
                    }
                } else if ("video".equals(type)) {

                    // The dialog is only created here; the task shows it in onPreExecute and
                    // dismisses it in onPostExecute.
                    final CustomProgressDialog dialog = AppUtil.getProgressDialog(PhotoSelectorActivity.this, "视频处理中...");
                    // With nothing selected, the activity finishes without calling setResult, so
                    // the caller gets the default RESULT_CANCELED.
                    if (selectedMediaInfoList == null || selectedMediaInfoList.size() == 0) {
                        dismissLoadingDialog();
                        finish();
                    } else {
                        AsyncTask<Void, Void, Void> task_1 = new AsyncTask<Void, Void, Void>() {
                            @Override
                            public Void doInBackground(Void... params) {
                                // The null check repeats on each pass because the static list is
                                // volatile and finish() may set it to null while this runs.
                                for (int i = 0; selectedMediaInfoList != null && i < selectedMediaInfoList.size(); i++) {
                                    MediaInfo mediaInfo = selectedMediaInfoList.get(i);
                                    // The template config path loses its .gz suffix, then is
                                    // resolved and loaded as the scenario's JSON config.
                                    String configPath = TemplateConfigManager.getInstance().getNormalConf().path;
                                    configPath = configPath.replace(".gz", "");
                                    String relPath = FilePathUtil.resolvePath(configPath);
                                    LocalScenariosJSONBean scenarios = new LocalScenariosJSONBean();
                                    scenarios.type = "video";
                                    scenarios.data = buildLocalData(mediaInfo);
                                    scenarios.json_conf = ShortFilmJsonLoader.getInstance().loadJson(relPath);
                                    scenarios.vista_path = mediaInfo.imageTempPath;
                                    // Duration is the clip length, end minus start, cast to int
                                    // before formatting.
                                    scenarios.duration = TimeFormatUtils.formatDuration((int) (mediaInfo.videoClipEnd - mediaInfo.videoClipStart));
                                    ShortFilmJSONManager.INS.addScenario(scenarios);
                                }
                                // Refreshes the tail users once, after all scenarios have been
                                // added; this is skipped only if the list was cleared meanwhile.
                                if (selectedMediaInfoList != null) {
                                    ShortFilmJSONManager.INS.updateTailUsers();
                                }
                                return null;
                            }

                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                AppUtil.safeShow(dialog);
                            }

                            @Override
                            public void onPostExecute(Void param) {
                                super.onPostExecute(param);
                                // RESULT_OK is set before finish so the caller's onActivityResult
                                // sees that scenarios were added.
                                PhotoSelectorActivity.this.setResult(Activity.RESULT_OK);
                                AppUtil.safeDismiss(dialog);
                                finish();
                            }
                        };
                        task_1.executeOnExecutor(ThreadUtils.getExecutor());
                    }
                } else if ("photo".equals(type)) {
                    // A null selection counts as zero for the limit checks.
                    int selectedSize = selectedMediaInfoList == null ? 0 : selectedMediaInfoList.size();
                    {
                        //检查数量
                        if (maxCount != -1 && selectedSize > maxCount) {
                            // Over the maximum, and -1 turns this check off. With maxCount 9 and
                            // 10 items picked, this dialog shows and nothing is processed.
                            CommonDialog dialog = new CommonDialog(PhotoSelectorActivity.this);
                            dialog.setMessage("最多选" + PhotoSelectorActivity.maxCount + "张");
                            dialog.setCancelVisible(false);
                            dialog.show();
                        } else if (selectedSize < minCount) {
                            // Under the minimum. When minCount is unset it is -1, and a size is
                            // never below -1, so no minimum applies. With minCount 3 and 2 items
                            // picked, this dialog shows.
                            CommonDialog dialog = new CommonDialog(PhotoSelectorActivity.this);
                            dialog.setMessage("最少选" + PhotoSelectorActivity.minCount + "张");
                            dialog.setCancelVisible(false);
                            dialog.show();
                        } else {
                            // MediaThumbUtil converts the photos first, and only its onComplete
                            // callback starts the task that prepares the scaled copies.
                            final CustomProgressDialog dialog = AppUtil.getProgressDialog(PhotoSelectorActivity.this, "正在处理图片...");
                            MediaThumbUtil.convertPhotosToJpeg(selectedMediaInfoList, new ProcessCallback() {
                                @Override
                                public void onComplete() {
                                    AsyncTask<Void, Void, Void> task_1 = new AsyncTask<Void, Void, Void>() {

                                        @Override
                                        public Void doInBackground(Void... params) {
                                            if (ValidationUtils.isCollectionEmpty(selectedMediaInfoList)) {
                                                return null;
                                            }

                                            // len is fixed before the loop while the list is
                                            // re-read on each pass, so once the list is cleared
                                            // every remaining item is skipped.
                                            for (int i = 0, len = selectedMediaInfoList.size(); i < len; i++) {
                                                List<MediaInfo> currentList = selectedMediaInfoList;
                                                if (currentList != null) {
                                                    MediaInfo mediaInfo = currentList.get(i);


                                                    // Only items without a scaled copy get one. The
                                                    // image is scaled so its shorter side becomes 960,
                                                    // and the copy's MD5 becomes its tag.
                                                    if (ValidationUtils.isStringEmpty(mediaInfo.imageTempPath)) {
                                                        mediaInfo.imageTempPath = PhotoUtil.scaleToMinSide(mediaInfo.imagePath, 960);
                                                        mediaInfo.imageTempEtag = FileMd5Util.getFileMd5(mediaInfo.imageTempPath);
                                                    }

                                                    //容错处理，防止图像压缩失败，导致缩略图tag为空
                                                    if (ValidationUtils.isStringEmpty(mediaInfo.imageTempEtag)) {
                                                        // This also fills the tag for items that arrived
                                                        // with a temp path already set but no tag.
                                                        mediaInfo.imageTempEtag = FileMd5Util.getFileMd5(mediaInfo.imageTempPath);
                                                    }
                                                }
                                            }

                                            return null;
                                        }

                                        @Override
                                        public void onPreExecute() {
                                            super.onPreExecute();
                                            AppUtil.safeShow(dialog);
                                        }

                                        @Override
                                        public void onPostExecute(Void param) {
                                            super.onPostExecute(param);
                                            // Receivers get the selection through the event's list
                                            // field. It is the shared list object; finish() below
                                            // detaches it from the static field but does not empty
                                            // it.
                                            PhotoChooserEvent myevent = new PhotoChooserEvent("photochooser");
                                            myevent.list = selectedMediaInfoList;
                                            EventBus.getDefault().post(myevent);
                                            dismissLoadingDialog();
                                            AppUtil.safeDismiss(dialog);
                                            finish();
                                        }
                                    };
                                    // This task runs on AsyncTask's pool, while the other tasks
                                    // here use the ThreadUtils executor.
                                    task_1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * True when either limit was set; -1 on both means no restriction.
     */
    public final boolean hasCountLimit() {
        return minCount != -1 || maxCount != -1;
    }

    /**
     * Builds the local data for one video clip from the fields that
     * onMessageEvent(SelectPhotoAndVideoEvent) copied from the trim result.
     */
    public final LocalDataJSONBean buildLocalData(MediaInfo mediaInfo) {
        LocalDataJSONBean local = new LocalDataJSONBean();
        local.rect = getRectAccordingVideoTop(mediaInfo);
        local.start = mediaInfo.videoClipStart;
        local.end = mediaInfo.videoClipEnd;
        local.path = mediaInfo.videoPath;
        // Stored as quarter turns: 90 gives 1 and 270 gives 3.
        local.rotate = mediaInfo.viewRotateDegree / 90;
        boolean mute = ShortFilmJSONManager.INS.getOriginalMute();
        // Volume follows the manager's original-audio mute switch: 0 when muted, 1 otherwise.
        local.volume = mute ? 0f : 1f;
        local.etag = "";
        local.filter = "";
        local.bit_rate = calculateBitRate(mediaInfo);
        local.width_pixel = mediaInfo.width;
        local.height_pixel = mediaInfo.height;

        local.text = new LocalTextBean();
        local.md5 = mediaInfo.md5;
        return local;
    }

    /**
     * Maps the crop mode chosen in the trim screen to a rectangle in source-video pixels. rotation
     * is the sum of the file's and the user's quarter turns; an odd sum means the frame is shown
     * sideways, so height takes the role of width. videoTop is in screen pixels, and dividing it
     * by the screen-per-video-pixel scale gives a source offset. Any mode other than -3, -2 or -1
     * returns the rectangle as constructed, with nothing set here.
     */
    public static CloudRect getRectAccordingVideoTop(MediaInfo checkedMediaInfoVideo) {
        int rect_type = checkedMediaInfoVideo.videoCropMode;
        int videoTop = checkedMediaInfoVideo.videoTop;
        int rotation = (checkedMediaInfoVideo.videoDegree / 90) + (checkedMediaInfoVideo.viewRotateDegree / 90);
        int end_width = ScreenUtils.getScreenWidth();

        CloudRect rect = new CloudRect();
        switch (rect_type) {
            case -3: {
                if (rotation % 2 == 1) {
                    //横屏16:9
                    int H = checkedMediaInfoVideo.height;
                    // A 16:9 band across the full width. For H = 1080, h = 607, since 1080 * 9 /
                    // 16 = 607.5 is truncated.
                    int h = (int) (H * 9f / 16f);

                    rect.x = 0;
                    // Example: a screen width of 720 and H = 1080 give a scale of 0.667, so
                    // videoTop 120 maps to y = 180.
                    rect.y = (int) (videoTop / (end_width * 1.0f / H));
                    rect.w = H;
                    rect.h = h;

                } else {
                    //横屏16:9
                    int W = checkedMediaInfoVideo.width;
                    // The same band for an upright frame, using the width W; W = 1920 gives h =
                    // 1080.
                    int h = (int) (W * 9f / 16f);

                    rect.x = 0;
                    rect.y = (int) (videoTop / (end_width * 1.0f / W));
                    rect.w = W;
                    rect.h = h;
                }
            }
            break;

            case -2: {
                if (rotation % 2 == 1) {
                    //竖屏1:1
                    int H = checkedMediaInfoVideo.height;
                    // end_scale is screen pixels per source pixel. Dividing the screen width by it
                    // gives back about H, so the square's side matches the frame's displayed
                    // width, give or take float truncation.
                    float end_scale = end_width * 1.0f / H;

                    rect.x = 0;
                    rect.y = (int) (videoTop / end_scale);
                    rect.w = (int) (end_width / end_scale);
                    rect.h = (int) (end_width / end_scale);

                } else {
                    //竖屏1:1
                    int W = checkedMediaInfoVideo.width;
                    // The same square for an upright frame, with a side of about W.
                    float end_scale = end_width * 1.0f / W;

                    rect.x = 0;
                    rect.y = (int) (videoTop / end_scale);
                    rect.w = (int) (end_width / end_scale);
                    rect.h = (int) (end_width / end_scale);
                }

            }
            break;

            case -1: {
                if (rotation % 2 == 1) {
                    //旋转90或270
                    int W = checkedMediaInfoVideo.width;
                    int H = checkedMediaInfoVideo.height;

                    // The whole frame. With an odd rotation, width and height swap, so a 1920x1080
                    // file turned 90 degrees gives w = 1080 and h = 1920.
                    rect.x = 0;
                    rect.y = 0;
                    rect.w = H;
                    rect.h = W;
                } else {
                    //旋转0或180
                    int W = checkedMediaInfoVideo.width;
                    int H = checkedMediaInfoVideo.height;

                    rect.x = 0;
                    rect.y = 0;
                    rect.w = W;
                    rect.h = H;
                }
            }
            break;
        }
        return rect;
    }

    /**
     * Average bit rate: file size times 8, divided by the duration field, in the units
     * FileSizeUtils and MediaInfo use. A size of 5,000,000 and a duration of 10 give 4,000,000. A
     * zero duration makes the double division infinite, and the int cast then yields
     * Integer.MAX_VALUE.
     */
    public final int calculateBitRate(MediaInfo mediaInfo) {
        double duration = mediaInfo.duration;
        int bit_rate = (int) (FileSizeUtils.getFileSize(mediaInfo.videoPath, 1) * 8.0 / duration);

        return bit_rate;
    }

    /**
     * Only photo-mode launches carry extras. Without them, getExtras returns null and both limits
     * stay -1; Bundle.getInt returns 0 for a missing key.
     */
    public final void readCountExtras() {
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (null != data) {
            minCount = data.getInt("min_count");
            maxCount = data.getInt("max_count");
        }
    }

    public final void dismissLoadingDialog() {
        AppUtil.safeDismiss(loadingDialog);
    }

    /**
     * The current selection, shared with the fragments and across threads, hence volatile.
     * onCreate sets a fresh empty list and finish() sets it to null.
     */
    public static volatile List<MediaInfo> selectedMediaInfoList;

    /**
     * Flips the selection state of info and returns the new state: true when added, false when
     * removed or when info is null. A null list is created on first use, and membership goes
     * through contains, so it depends on MediaInfo equality.
     */
    public static boolean toggleSelect(MediaInfo info) {
        if (info == null)
            return false;
        if (null == selectedMediaInfoList) {
            selectedMediaInfoList = new ArrayList<>();
            selectedMediaInfoList.add(info);
            return true;
        }

        if (selectedMediaInfoList.contains(info)) {
            selectedMediaInfoList.remove(info);
            return false;
        } else {
            selectedMediaInfoList.add(info);
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector_by_tag);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        topBar = (TopBar) findViewById(R.id.topbar);
        // Registered here and unregistered in finish(), with onDestroy as a fallback.
        EventBus.getDefault().register(this);

        setupTopBar();
        readCountExtras();

        // Each launch starts with an empty selection and no loaded media, so
        // getMediaInfoByVideoPath finds nothing until a load finishes.
        selectedMediaInfoList = new ArrayList<>();
        allMediaInfoList = null;

        Bundle bundle = new Bundle();
        dirFragment = new PhotoSelectorByDirFragment();
        // Each fragment gets its own id in its arguments.
        bundle.putString("id", dirFragment.getFragmentId());
        dirFragment.setArguments(bundle);

        Bundle bundle2 = new Bundle();
        dateFragment = new DateSortedMediaPickerFragment();
        bundle2.putString("id", dateFragment.getFragmentId());
        dateFragment.setArguments(bundle2);

        V4TopPagerView topPagerView = (V4TopPagerView) findViewById(R.id.topPagerView);
        topPagerView.setNormalColor(Color.parseColor("#4c4c4c"));
        topPagerView.setLineHeight(AppUtil.dp2px(3.0f));
        List<String> list = new ArrayList<>();
        list.add("全部");
        list.add("相册");
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        // The page order must match getPageTitle and the title list: 0 is the date-sorted picker
        // and 1 the folder view, and the adapter reports a fixed count of 2.
        pagerAdapter.setPages(Arrays.asList((BaseFragment) dateFragment, dirFragment));
        viewPager.setAdapter(pagerAdapter);
        topPagerView.initView();
        topPagerView.setViewPager(viewPager);
        topPagerView.setTopPagerListener(new V4TopPagerView.TopPagerListener<String>() {
            @Override
            public String getTitle(String s) {
                return s;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page switches are counted only in mixed mode.
                switch (position) {
                    case 0:
                        if ("all".equals(type)) {
                            StatUtil.onEvent(20907);
                        }
                        break;
                    case 1:
                        if ("all".equals(type)) {
                            StatUtil.onEvent(20908);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        topPagerView.setObjectList(list);
    }

    /**
     * Besides closing, this resets state for the next launch: the EventBus registration,
     * selection, loaded list, limits and crop flag. type and preSelectMediaInfoList are left as
     * they are.
     */
    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().unregister(this);

        selectedMediaInfoList = null;
        allMediaInfoList = null;

        minCount = -1;
        maxCount = -1;

        cropBgVideo = false;
    }

    @Override
    public void onDestroy() {
        // finish() normally unregisters already, so the check avoids a second unregister in that
        // case. It still unregisters when the activity is destroyed without finish().
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The video branch below also posts this event, so a trimmed video triggers a second refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectorUpdateEvent event) {
        refreshFragments();
    }

    /**
     * Dispatches on the given mode string; any other value loads nothing.
     */
    public void loadData(String type) {
        switch (type) {
            case "all":
                loadAllMedia();
                break;
            case "photo":
                loadPhotoMedia();
                break;
            case "video":
                loadVideoMedia();
                break;
        }
    }

    /**
     * The media list is read off the main thread, then published to allMediaInfoList in
     * onPostExecute on the main thread before the fragments refresh.
     */
    public final void loadAllMedia() {
        AsyncTask<Void, Void, List<MediaInfo>> task_1 = new AsyncTask<Void, Void, List<MediaInfo>>() {

            @Override
            public List<MediaInfo> doInBackground(Void... params) {
                List<MediaInfo> list = AlbumMediaLoader.getInstance().getMediaList();
                return list;
            }

            @Override
            public void onPostExecute(List<MediaInfo> data) {
                super.onPostExecute(data);
                allMediaInfoList = data;
                refreshFragments();
            }
        };
        task_1.executeOnExecutor(ThreadUtils.getExecutor());
    }

    /**
     * Photo-only counterpart of loadAllMedia, using the sorted image list.
     */
    public final void loadPhotoMedia() {
        AsyncTask<Void, Void, List<MediaInfo>> task = new AsyncTask<Void, Void, List<MediaInfo>>() {

            @Override
            public List<MediaInfo> doInBackground(Void... params) {
                return AlbumMediaLoader.getInstance().loadSortedImages();
            }

            @Override
            public void onPostExecute(List<MediaInfo> data) {
                super.onPostExecute(data);
                allMediaInfoList = data;
                refreshFragments();
            }
        };
        task.executeOnExecutor(ThreadUtils.getExecutor());
    }

    /**
     * Video-only counterpart of loadAllMedia, using the sorted video list.
     */
    public final void loadVideoMedia() {
        AsyncTask<Void, Void, List<MediaInfo>> task = new AsyncTask<Void, Void, List<MediaInfo>>() {

            @Override
            public List<MediaInfo> doInBackground(Void... params) {
                return AlbumMediaLoader.getInstance().getVideosSorted();
            }

            @Override
            public void onPostExecute(List<MediaInfo> data) {
                super.onPostExecute(data);
                allMediaInfoList = data;
                refreshFragments();
            }
        };
        task.executeOnExecutor(ThreadUtils.getExecutor());
    }

    /**
     * Both fragments re-read the shared static lists; the null checks cover calls made before the
     * fragments exist.
     */
    public final void refreshFragments() {
        if (dateFragment != null)
            dateFragment.loadBucketMedia();
        if (dirFragment != null)
            dirFragment.loadBuckets();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectPhotoAndVideoEvent event) {
        // type_photo toggles the given item directly. type_video first finds the entry by its
        // original path and copies the trim and crop results onto it.
        switch (event.type) {
            case "type_photo":
                if (event.mediaInfo != null) {
                    event.mediaInfo.picRotateDegree = event.picDegree;
                    toggleSelect(event.mediaInfo);
                    refreshFragments();
                }
                break;
            case "type_video":
                // The event's real path is matched against videoPath. The entry's videoPath is
                // then replaced with the processed file, so later lookups find it by the new path.
                MediaInfo mediaInfo = getMediaInfoByVideoPath(event.mRealVideoFilepath);
                if (mediaInfo != null) {
                    mediaInfo.width = event.videoWidth;
                    mediaInfo.height = event.videoHeight;
                    mediaInfo.videoClipStart = event.start;
                    mediaInfo.videoClipEnd = event.end;
                    mediaInfo.videoCropMode = event.videoCropMode;
                    mediaInfo.viewRotateDegree = event.videoRotateDegree;
                    mediaInfo.videoDegree = event.videoDegree;
                    mediaInfo.videoBitRate = event.videoBitRate;
                    mediaInfo.videoFrameRate = event.videoFrameRate;
                    mediaInfo.imageTempPath = event.videoThumbPath;
                    // File.length returns 0 for a missing file, and the long is cast to int.
                    mediaInfo.imageTempSize = (int) (new File(mediaInfo.imageTempPath).length());
                    mediaInfo.videoTop = event.videoTop;
                    mediaInfo.rect = event.rect;
                    mediaInfo.md5 = event.md5;

                    mediaInfo.videoPath = event.videoFilepath;
                    mediaInfo.size = (int) (new File(mediaInfo.videoPath).length());
                    toggleSelect(mediaInfo);
                    refreshFragments();
                    // Notifies other listeners, and this activity's own subscriber refreshes
                    // again.
                    EventBus.getDefault().post(new SelectorUpdateEvent(""));
                }

                break;
        }
    }

    /**
     * Returns the first entry whose videoPath equals vPath. It returns null when the list isn't
     * loaded, vPath is null or empty, or nothing matches.
     */
    public MediaInfo getMediaInfoByVideoPath(String vPath) {
        if (allMediaInfoList == null) return null;
        MediaInfo result = null;
        for (int i = 0; i < allMediaInfoList.size(); i++) {
            MediaInfo mediaInfo = allMediaInfoList.get(i);
            if (ValidationUtils.isStringNotEmpty(vPath) && vPath.equals(mediaInfo.videoPath)) {
                result = mediaInfo;
                break;
            }
        }
        return result;
    }

    /**
     * Forwards each result to both fragments, which onCreate created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dirFragment.onActivityResult(requestCode, resultCode, data);
        dateFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the two page fragments. setPages must run before the adapter is attached, since
     * getItem reads pages directly.
     */
    public class PhotoPagerAdapter extends FragmentPagerAdapter {
        public List<BaseFragment> pages;

        public final void setPages(List<BaseFragment> pages) {
            this.pages = pages;
        }

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the list given to setPages and the titles.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 fall back to 全部.
            CharSequence result = "全部";
            switch (position) {
                case 0:
                    result = "全部";
                    break;
                case 1:
                    result = "相册";
                    break;
            }
            return result;
        }
    }

    /**
     * The dialog is created once and reused on later confirm taps.
     */
    public final void showPreparingDialog() {
        if (preparingDialog == null) {
            preparingDialog = AppUtil.getProgressDialog(this, "系统资源准备中,切勿退出...");
        }

        AppUtil.safeShow(preparingDialog);
    }

    public final void dismissPreparingDialog() {
        AppUtil.safeDismiss(preparingDialog);
    }

    /**
     * Lets another screen close this one through EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FinishActivityEvent event){
        finish();
    }

    /**
     * Background-video result: the chosen video goes back under SELECTD_LOCAL_BG with RESULT_OK
     * before the activity finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HeaderCropEvent event) {
        Intent data = new Intent();
        data.putExtra(SELECTD_LOCAL_BG, event.bgVideo);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
