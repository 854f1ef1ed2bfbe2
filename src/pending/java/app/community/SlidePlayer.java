/*
 * Sizes the video container, video view and cover image for a slide or material preview, and
 * decides how to start playback: a downloaded local file first, then a stream chosen by network
 * type and the shared PlaySettings flags, with a mobile-data dialog when needed. The caller sets
 * slide, material or url through the setters, then runs layoutPreview or layoutPreviewWide, which
 * compute the width and height fields that later layout calls and setImageLayout read back. Every
 * outcome (play a URI or file, reset, playable state, progress ticks) goes through PlayerCallback,
 * which the host supplies. A Timer sends progress ticks to the UI handler until stopProgressTimer
 * or release, which also clears context and callback.
 */
package app.community;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.IjkVideoView;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ValidationUtils;
import app.config.AppConfig;
import app.config.VideoSizes;
import app.download.DownloadInfo;
import presenter.BasePresenter2;
import settings.PlaySettings;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SlidePlayer extends BasePresenter2 {

    public Context context;
    /**
     * Preview width in pixels, set by layoutPreview and layoutPreviewWide and read by layoutView,
     * layoutFullscreen and layout16by9.
     */
    public int width;
    /**
     * Preview height in pixels, set by fitVideoLayout and the two preview layouts; layout16by9
     * divides by it, so a layout must have run first.
     */
    public int height;
    /**
     * When positive, replaces the video view width in applyFixedWidth(false) and the cover width
     * in setImageLayout; zero or less leaves widths unchanged.
     */
    public int fixedWidth;
    /**
     * Width used instead of fixedWidth when applyFixedWidth is called with option true.
     */
    public int alternateWidth;
    public Slide slide;
    public Material material;
    /**
     * Fallback stream address, used by play() only when neither slide nor material is set.
     */
    public String url;
    public DownloadInfo downloadTask;
    public AsyncTask<String, Void, Integer> task;
    /**
     * Created on demand and set back to null when stopped, because a cancelled Timer cannot take
     * new tasks.
     */
    public Timer timer;
    public PlayerCallback callback;
    /**
     * Set by playSource to "hls" for an m3u8 stream or "audio_url" for the mp4 address; the
     * material path leaves it unchanged.
     */
    public String playType;
    public boolean started = false;

    public SlidePlayer(Context context, PlayerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each call adds one more repeating task to the shared timer, so two calls without a stop give
     * two ticks per period.
     */
    public void startProgressTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The tick fires on the timer thread and is posted to the UI handler so onProgress
                // runs on the main thread.
                MyApplication.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the posted runnable because release() may clear the
                        // callback while posts are still queued.
                        if (callback != null) {
                            callback.onProgress();
                        }
                    }
                });
            }
        }, 0L, 200L);
    }

    public void stopProgressTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 调整视频宽高
     */
    public void fitVideoLayout(int width, int height, View container, IjkVideoView videoView) {
        // 先获取屏幕宽高，较小者作为宽，较大者作为高
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;

        // Forces portrait orientation first, so screenWidth is the shorter side whatever the
        // device rotation.
        if (screenWidth > screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }

        // 如果视频是宽视频，则交换屏幕宽高，目的在于进行正确的宽高适配
        if (width > height) {
            // A landscape video is fitted against a landscape screen, so the sides are swapped
            // back.
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }

        double videoRatio = 1.0 * width / height;

        // A video wider than the screen is fitted to the screen width; otherwise it fills the
        // screen height and its width is scaled down. For a 1080x1920 screen and a 640x480 video
        // the screen becomes 1920x1080, 1.33 is not above 1.78, so height is 1080 and width 1440;
        // a 1000x400 video gives 2.5 > 1.78, width 1920, height 768.
        if ((float) videoRatio > (float) (1.0 * screenWidth / screenHeight)) {
            this.height = (int) (1.0 * height / width * screenWidth);
        } else {
            // Only the height field is stored; the fitted width stays local and the width field is
            // not updated.
            this.height = screenHeight;
            screenWidth = (int) (videoRatio * screenHeight);
        }

        ViewGroup.LayoutParams params;

        // Container and video view get the same size, so the video fills its container with no
        // margins.
        params = container.getLayoutParams();
        params.width = screenWidth;
        params.height = this.height;
        container.setLayoutParams(params);

        params = videoView.getLayoutParams();
        params.width = screenWidth;
        params.height = this.height;
        videoView.setLayoutParams(params);
    }

    /**
     * 预览视频
     *
     * @param width 指定宽度，为0时使用屏幕宽度
     * @param container 容器
     * @param videoView 视频控件
     */
    public void layoutPreview(int width, View container, IjkVideoView videoView) {
        // A width of 0 means the full screen width.
        if (width != 0) {
            this.width = width;
        } else {
            this.width = MyApplication.getScreenSize().width();
        }
        Rect rect16to9 = VideoSizes.landscape1704x960;
        // The default height follows the 16:9 reference size, e.g. width 1080 gives 1080*960/1704
        // = 608.
        this.height = (int) (this.width * rect16to9.height() * 1.0f / rect16to9.width());
        boolean playable = false;
        if (slide != null) {
            // Known mp4 dimensions give the exact aspect: 1280x720 at width 1080 gives height 607
            // and marks it playable, while a portrait 720x1280 gives height 1920 and stays not
            // playable.
            if (slide.getMp4Width() > 0 && slide.getMp4Height() > 0) {
                Rect rect1 = new Rect(0, 0, slide.getMp4Width(), slide.getMp4Height());
                this.height = (int) (this.width * rect1.height() * 1.0f / rect1.width());
                if (rect1.width() > rect1.height() && callback != null) {
                    callback.setPlayable(true);
                    playable = true;
                }
            } else if ("video".equals(slide.getRace())) {
                this.height = (int) (1.0f * this.width * rect16to9.height() / rect16to9.width());
                if (callback != null) {
                    callback.setPlayable(true);
                    playable = true;
                }
            } else if ("new_album".equals(slide.getRace())){
                // A "new_album" slide uses a 3:4 portrait height and is never marked playable
                // here.
                Rect rect3to4 = VideoSizes.portrait720x960;
                this.height = (int) (1.0f * this.width * rect3to4.height() / rect3to4.width());
            }
        }
        // Together with the branches above, a non-null callback gets setPlayable exactly once per
        // call.
        if (!playable && callback != null) {
            callback.setPlayable(false);
        }
        // Applies fixedWidth to the video view and sizes the container to the computed width and
        // height.
        layoutView(container, videoView);
    }

    /**
     * 预览视频，固定宽度
     */
    public void layoutPreviewWide(int width, View container, IjkVideoView videoView) {
        if (width != 0) {
            this.width = width;
        } else {
            this.width = MyApplication.getScreenSize().width();
        }
        Rect rect16to9 = VideoSizes.landscape1704x960;
        this.height = (int) (this.width * rect16to9.height() * 1.0f / rect16to9.width());
        boolean playable = false;
        if (slide != null) {
            if (slide.getMp4Width() > 0 && slide.getMp4Height() > 0) {
                Rect rect1 = new Rect(0, 0, slide.getMp4Width(), slide.getMp4Height());
                this.height = (int) (this.width * rect1.height() * 1.0f / rect1.width());
                if (rect1.width() > rect1.height() && callback != null) {
                    callback.setPlayable(true);
                    playable = true;
                }
            } else if ("video".equals(slide.getRace())) {
                this.height = (int) (this.width * rect16to9.height() * 1.0f / rect16to9.width());
                if (callback != null) {
                    callback.setPlayable(true);
                    playable = true;
                }
            } else if ("new_album".equals(slide.getRace())){
                Rect rect3to4 = VideoSizes.portrait720x960;
                this.height = (int) (this.width * rect3to4.height() * 1.0f / rect3to4.width());
            }
        }
        if (!playable && callback != null) {
            callback.setPlayable(false);
        }
        // Unlike layoutPreview, the container is always sized to screen-width 16:9 here; only the
        // video view uses the computed aspect.
        layoutFullWidth(container, videoView);
    }

    /**
     * 自动播放
     */
    public void tryPlay(boolean userRequest) {
        // playLocalCopy reads material and calls callback without checks, so both must be set
        // first.
        if (material == null || callback == null) return;
        // 如果本地已下载，无需预览，直接播放本地文件
        if (playLocalCopy()) {
            return;
        }
        // On a known non-WiFi network a user request resets the view, while an automatic attempt
        // goes through the shared settings without a dialog.
        if (!NetworkUtil.isWifiNetwork() && !NetworkUtil.isUnknownNetwork()) {
            if (userRequest) {
                callback.onReset();
            } else {
                checkNetworkAndPlay(false);
            }
        } else {
            // WiFi or an unknown network streams at once, with the HD address first.
            callback.playUri(Uri.parse(getPlayUrl()));
        }
    }

    /**
     * 检查播放状态，显示提示框
     */
    public final void checkNetworkAndPlay(boolean showDialog) {
        // showPending is a one-shot flag: it is cleared before the dialog opens, so that path
        // shows the dialog only once.
        if (PlaySettings.showPending) {
            PlaySettings.showPending = false;
            // 提示使用流量
            showWifiDialog();
        } else if (PlaySettings.autoPlayAllowed) {
            // PlaySettings fields are read and written statically, so a choice made here holds for
            // every player instance.
            playSource();
        } else if (!PlaySettings.autoPlayAllowed) {
            // Reached only when auto play is off; the caller chooses between asking the user and
            // quietly resetting.
            if (showDialog) {
                // 显示提示框
                showWifiDialog();
            } else {
                // 重置为默认状态
                if (callback != null) {
                    callback.onReset();
                }
            }
        }
    }

    /**
     * playStatus false always resets; true tries a local download, then each network rule set on
     * the slide.
     */
    public void onAutoPlay(boolean playStatus) {
        if (slide == null) {
            return;
        }
        // 播放专辑视频
        if (playStatus) {
            // 如果本地已下载，无需预览，直接播放本地文件
            if (playLocalAlbum()) {
                return;
            }
            // The slide's WiFi flag covers unknown networks too, and then plays without any
            // prompt.
            if ((slide.isWifiAutoPlay() && (NetworkUtil.isWifiNetwork() || NetworkUtil.isUnknownNetwork()))) {
                playSource();
            } else if (slide.isMobileAutoPlay() && NetworkUtil.isMobileNetwork()) {
                // The mobile flag still goes through the shared settings, so it plays only if
                // allowed or the pending dialog is confirmed.
                checkNetworkAndPlay(false);
            } else {
                // 重置为默认状态
                if (callback != null) {
                    callback.onReset();
                }
            }
        } else {
            // 重置为默认状态
            if (callback != null) {
                callback.onReset();
            }
        }
    }

    /**
     * 主动播放
     */
    public void play() {
        // Priority is slide, then material, then the bare url; only the slide path checks network
        // settings.
        if (slide != null) {
            // 如果本地已下载，无需预览，直接播放本地文件
            if (playLocalAlbum()) {
                return;
            }
            // 如果处在WIFI或未知状态，无条件播放视频
            if (NetworkUtil.isWifiNetwork() || NetworkUtil.isUnknownNetwork()) {
                playSource();
            } else if (NetworkUtil.isMobileNetwork()) {
                // 移动网络下按播放设置处理，必要时显示提示框
                checkNetworkAndPlay(true);
            }
        } else if (material != null) {
            // 如果本地已下载，无需预览，直接播放本地文件
            if (playLocalCopy()) {
                return;
            }
            if (callback != null) {
                // The material path streams whatever the network type.
                callback.playUri(Uri.parse(getPlayUrl()));
            }
        } else if (ValidationUtils.isStringNotEmpty(url) && callback != null) {
            callback.playUri(Uri.parse(url));
        }
    }

    /**
     * 优先返回高清播放地址
     */
    public final String getPlayUrl() {
        // Returns null when no material is set; otherwise the HD mp4 address when not empty, else
        // the plain one.
        String uri = null;
        if (material != null) {
            if (ValidationUtils.isStringNotEmpty(material.hd_mp4_url)) {
                uri = material.hd_mp4_url;
            } else {
                uri = material.mp4_url;
            }
        }
        return uri;
    }

    /**
     * For a slide the m3u8 address wins over the mp4 address; the material path is used only
     * without a slide.
     */
    public final void playSource() {
        if (callback != null) {
            if (slide != null){
                if(ValidationUtils.isStringNotEmpty(slide.getM3u8Url())){
                    playType = "hls";
                    callback.playUri(Uri.parse(slide.getM3u8Url()));
                }else {
                    playType = "audio_url";
                    callback.playUri(Uri.parse(slide.getMp4Url()));
                }
            }
            else if (material != null) {
                callback.playUri(Uri.parse(getPlayUrl()));
            }
        }
    }

    public final boolean playLocalCopy() {
        boolean played = false;
        // Looks up the stored copy by the material's server id; the first argument is passed as it
        // stands.
        Material loadedMaterial = MaterialDao.getInstance().findById(7, this.material.getIdInServer());
        if (loadedMaterial != null) {
            String path;
            if (ValidationUtils.isStringNotEmpty(loadedMaterial.hd_mp4_path)) {
                path = loadedMaterial.hd_mp4_path;
            } else {
                path = loadedMaterial.mp4_path;
            }
            if (ValidationUtils.isStringNotEmpty(path)) {
                // Stored paths are appended directly to AppConfig.externalDir, so they must carry
                // their own leading separator.
                File file = new File(AppConfig.externalDir + path);
                // Returns true only if the file exists on disk; a database row whose file is gone
                // falls back to streaming.
                if (file.exists()) {
                    callback.playLocalFile(file.getPath());
                    played = true;
                }
            }
        }
        return played;
    }

    /**
     * slide must be non-null; the caller checks it first.
     */
    public final boolean playLocalAlbum() {
        boolean played = false;
        Slide localSlide = null;
        if ("album".equals(slide.getRace())) {
            // Downloads are matched by the slide's mp4 etag, and only the first match is used.
            List<Album> albums = AlbumDao.getInstance().findByEtag(slide.getMp4Etag());
            if (ValidationUtils.isCollectionNotEmpty(albums)) {
                localSlide = albums.get(0);
            }
        } else if ("video".equals(slide.getRace()) ||
                "new_album".equals(slide.getRace()) ||
                "short".equals(slide.getRace())) {
            List<Video> videos = VideoDao.getInstance().findByEtag(slide.getMp4Etag());
            if (ValidationUtils.isCollectionNotEmpty(videos)) {
                localSlide = videos.get(0);
            }
        }
        // 优先播放下载的文件
        if (localSlide != null && localSlide.getMp4Path() != null && callback != null) {
            File file = new File(AppConfig.externalDir + localSlide.getMp4Path());
            if (file.exists()) {
                callback.playLocalFile(file.getPath());
                played = true;
            }
        }
        return played;
    }

    /**
     * 设置封面容器布局
     */
    public void setImageLayout(ImageView preview, boolean fullscreen) {
        ViewGroup.LayoutParams params = preview.getLayoutParams();
        if (fullscreen) {
            params.width = MyApplication.getScreenSize().height();
            params.height = MyApplication.getScreenSize().width();
        } else {
            if (fixedWidth > 0) {
                params.width = fixedWidth;
            }
            params.height = height;
        }
        preview.setLayoutParams(params);
    }

    /**
     * 设置视频控件布局，容器铺满屏幕（不含状态栏）
     */
    public void layoutFullscreen(View container, IjkVideoView videoView) {
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        if (fixedWidth > 0) {
            params.width = fixedWidth;
        }
        // The video view takes the computed width and height, so a preview layout must have run
        // before.
        params.width = width;
        params.height = height;
        videoView.setLayoutParams(params);

        params = container.getLayoutParams();
        params.width = MyApplication.getScreenSize().width();
        // The container fills the screen minus the status bar, so the video sits inside a larger
        // area.
        params.height = MyApplication.getScreenSize().height() - MyApplication.getStatusBarHeight(context);
        container.setLayoutParams(params);
    }

    /**
     * 根据宽高比重设容器布局
     */
    public void layoutView(View container, IjkVideoView videoView) {
        // Option false picks fixedWidth, which changes the video view width only when positive.
        applyFixedWidth(videoView, false);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);
    }

    /**
     * 适配固定宽度
     */
    public void layoutFullWidth(View container, IjkVideoView videoView) {
        layout16by9(videoView);
        // These locals shadow the fields; the container is always screen-width 16:9 whatever the
        // slide's aspect.
        int width = MyApplication.getScreenSize().width();
        Rect rect16to9 = VideoSizes.landscape1704x960;
        int height = (int) (rect16to9.height() * width * 1.0f / rect16to9.width());
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);
    }

    /**
     * 16:9适配
     */
    public void layout16by9(IjkVideoView videoView) {
        int actualWidth = MyApplication.getScreenSize().width();
        // The video view height is screen-width 16:9, and its width keeps the field aspect: screen
        // 1080 gives height 607, and fields 1080x1920 give width 655560/1920 = 341.
        int actualHeight = (int) (actualWidth * 9 * 1.0 / 16.0);
        // Integer division by the height field; a zero height throws, so a layout must set it
        // first.
        int ratioWidth = (int) (width * actualHeight * 1.0f) / height;
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.width = ratioWidth;
        params.height = actualHeight;
        videoView.setLayoutParams(params);
    }

    public void applyFixedWidth(IjkVideoView videoView, boolean option) {
        // Either width is ignored when zero or less, leaving the view's width unchanged.
        int actualWidth = option ? alternateWidth : fixedWidth;
        if (actualWidth > 0) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = actualWidth;
            videoView.setLayoutParams(params);
        }
    }

    public void release() {
        context = null;
        // Marks the download info ready only while its AsyncTask is still running.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING && downloadTask != null) {
            downloadTask.setReady(true);
        }
        stopProgressTimer();
        // Clearing callback makes queued progress posts and a still-open dialog no-ops, since both
        // check it for null.
        callback = null;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSlide(Slide slide) {
        this.slide = slide;
    }

    /**
     * Implemented by the host view; the player never touches the video view's playback directly,
     * only through these calls.
     */
    public interface PlayerCallback {

        void onReset();

        void onProgress();

        void setPlayable(boolean playable);

        void playUri(Uri uri);

        void playLocalFile(String path);

    }

    public final void showWifiDialog() {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(MyApplication.getToString(R.string.flow_tip_title));
        dialog.setMessage(MyApplication.getToString(R.string.flow_tip_dialog_message));
        dialog.setCancelText(MyApplication.getToString(R.string.no_remind));
        dialog.setConfirmText(MyApplication.getToString(R.string.allow_play));
        // Not cancelable, so the user must pick one button, which then sets the shared auto play
        // choice.
        dialog.setCancelable(false);
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
                // reset video container
                if (callback != null) {
                    callback.onReset();
                }
                // update play settings
                PlaySettings.autoPlayAllowed = false;
            }

            @Override
            public void onConfirm() {
                // update play settings
                PlaySettings.autoPlayAllowed = true;
                // play source
                playSource();
            }
        });
        dialog.show();
    }

}
