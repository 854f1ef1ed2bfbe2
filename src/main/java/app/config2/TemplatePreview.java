/*
 * Shows a bar for the template tied to place, downloads its background and music, and reports
 * readiness through downloadState. The constructor binds the views and starts loadDoSame. Its
 * response, delivered on the main thread, stores the template data and asks DownloadPresenter to
 * download it, and the presenter reports start, progress and finish as messages to the Handler
 * built here. The Handler moves downloadState between 0 (downloading), 1 (ready) and 2 (failed),
 * updates the bar, and on success copies the data into the shared SplitBodySingleManager. The
 * apply button retries the same download with the saved fields, and isReadyToApply is the check
 * callers make before applying.
 */
package app.config2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.richtext.AudioConverter;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.DoSameBean;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.NetworkUtil;
import cn.galvivo.util.ToastUtil;

import analytics2.StatUtil;
import api.ApiClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分体模板预览面板
 */
public class TemplatePreview {

    public LinearLayout container;
    public ImageView logoView;
    public TextView templateNameView;
    public TextView musicNameView;
    public TextView progressView;
    public TextView applyButton;
    public ProgressBar progressBar;
    public TextView completeView;

    public Activity activity;

    /**
     * Read by isReadyToApply and written by the Handler and the network callbacks. It is also set
     * to 1 when there is no template, so callers are not blocked when there is nothing to
     * download.
     */
    public volatile int downloadState = 0;//0下载中 1下载完毕 2下载失败

    public DownloadPresenter presenter;

    public String place;

    /**
     * loadDoSame is started before presenter and handler exist. Its result is observed on the main
     * thread, so when this constructor runs there, both are assigned before bindTemplate reaches
     * them.
     */
    public TemplatePreview(Activity activity, String place) {
        this.activity = activity;
        this.place = place;
        this.container = activity.findViewById(R.id.rl_config2_bar);
        container.setVisibility(View.VISIBLE);
        bindViews();
        loadDoSame(place);
        presenter = new DownloadPresenter();
        handler = createHandler();
        // Links the presenter to this panel's Handler so that download progress comes back as
        // messages.
        presenter.handler = handler;
    }

    public final void showTemplateName(String templateName) {
        templateNameView.setText("模板：" + templateName);
    }

    public void setCallback(DoSameCallback callback) {
        this.callback = callback;
    }

    /**
     * 绑定模板信息
     */
    public final void bindTemplate(SplitBodyBackgroundBean background, List<MusicNetBeanResponse.MusicBean> musicList,
                              ShortFilmTemplateListBean.ShortFilmTemplateItemBean templateItem) {
        // A null background means there is nothing to download: the bar is hidden and the state is
        // marked ready.
        if (background != null) {
            container.setVisibility(View.VISIBLE);
            loadLogo(background.logo_url);
            showTemplateName(background.name);
            showMusic(musicList);
            // Kept so that reload and commitToManager can reuse the same template data after a
            // failure or a success.
            this.background = background;
            this.musicList = musicList;
            this.templateItem = templateItem;
            presenter.downloadSplitBackgroundWithMusic(background, musicList, templateItem);
        } else {
            container.setVisibility(View.GONE);
            downloadState = 1;
        }
    }

    /**
     * 判断模板是否已经下载
     */
    public boolean isReadyToApply() {
        // Only state 1 returns true; the other two states show a toast saying why and return
        // false.
        boolean result = false;
        if (downloadState == 1) {
            result = true;
        } else if (downloadState == 2) {
            ToastUtil.showShortToast("请检查网络连接，返回重试");
        } else {
            ToastUtil.showShortToast("模板下载中，请稍等");
        }
        return result;
    }

    public Handler handler;

    /**
     * 处理状态更新
     */
    public final Handler createHandler() {
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The cast happens before the switch; the start case never reads response, only
                // the progress and finish cases do.
                DownloadBean response = (DownloadBean) msg.obj;
                switch (msg.what) {
                    //开始下载
                    case 121: {
                        downloadState = 0;
                        completeView.setVisibility(View.INVISIBLE);
                        // Starts the bar at 1% as soon as the download begins.
                        updateProgress(1);
                        break;
                    }
                    //正在下载
                    case 122: {
                        downloadState = 0;
                        updateProgress(response.downloadProgress);
                        break;
                    }
                    //下载完毕
                    case 123: {
                        if (response.downloadSuccess) {
                            // The manager is filled before downloadState becomes 1, so a caller
                            // that sees the ready state finds the template data already in place.
                            commitToManager();
                            downloadState = 1;
                            showDownloadComplete();
                            ToastUtil.showShortToast("下载成功");
                            // Hides the whole bar 2000 ms after a successful download, leaving the
                            // completed state visible in between.
                            if (TemplatePreview.this.handler != null) TemplatePreview.this.handler.postDelayed(this::hideContainer, 2000);
                        } else {
                            downloadState = 2;// 下载失败
                            ToastUtil.showShortToast("下载失败");
                            // On failure the bar switches to the retry button and an analytics
                            // event is logged.
                            showApplyButton();
                        }
                    }
                    default:
                        break;
                }
            }

            private void hideContainer() {
                container.setVisibility(View.GONE);
            }
        };
        return handler;
    }

    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean templateItem;
    public SplitBodyBackgroundBean background;
    public List<MusicNetBeanResponse.MusicBean> musicList;

    public final void loadDoSame(String place) {
        ApiClient.getInstance().getOrCreateApiService().getDoSameTemplate(place)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<BaseResponse<DoSameBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ((BaseActivity) activity).addSubscribe(d);
                    }

                    @Override
                    public void onNext(BaseResponse<DoSameBean> response) {
                        // No template for this place counts as ready, so isReadyToApply does not
                        // block.
                        if (response == null || response.data == null || response.data.target == null) {
                            container.setVisibility(View.GONE);
                            downloadState = 1;
                            return;
                        }
                        DoSameBean.TargetBean target = response.data.target;
                        if (target != null) {
                            SplitBodySingleManager manager = SplitBodySingleManager.INS;
                            // The template id is recorded in the shared manager as soon as the
                            // response arrives, before any download completes.
                            if (target.background != null) manager.mTemplateId = target.background.template_id;
                            bindTemplate(target.background, target.audios, target.mv);
                        }

                        // callback is read at response time, so setCallback must be called before
                        // the response arrives for the notification to reach it.
                        if(response.data.video != null && target.background != null && callback != null) {
                            callback.getDoSameSuccess(response.data.video.author_id, target.background.template_id,
                                    target.background.vip_only);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request hides the bar and marks the state as failed, so
                        // isReadyToApply shows the network toast.
                        container.setVisibility(View.GONE);
                        downloadState = 2;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public final void bindViews() {
        logoView = container.findViewById(R.id.iv_logo);
        templateNameView = container.findViewById(R.id.tv_template);
        musicNameView = container.findViewById(R.id.tv_music);
        progressView = container.findViewById(R.id.tv_progress);
        completeView = container.findViewById(R.id.tv_complete);
        progressBar = container.findViewById(R.id.progress_bar);
        applyButton = container.findViewById(R.id.tv_apply);
        // Each tap retries the download when the network is available, and logs a tap event
        // whether or not the retry starts.
        applyButton.setOnClickListener(v -> {
            String information, tag;
            RichTextHelper.disableViewTemporarily(v);
            if (NetworkUtil.isNetworkAvailable()) {
                reload();
            } else {
                ToastUtil.showShortToast("请检查网络连接");
            }
            Map<String, String> map = new HashMap<>();
            // information is "music" when showMusic made the music name visible for a non-empty
            // list, and "stencil" otherwise.
            information = musicNameView.getVisibility() == View.VISIBLE ? "music" : "stencil";
            tag = "matting";
            map.put("place", place);
            map.put("type", tag);
            map.put("information", information);
            // The template fields are added only after a template has been bound. music_id comes
            // from the first track even when several are present.
            if (background != null) {
                map.put("kind", background.kind);
                map.put("background_id", String.valueOf(background.template_id));
                //底下可能有多个音频
                if (ValidationUtils.isCollectionNotEmpty(musicList))
                    map.put("music_id", musicList.get(0).id);
            }

            StatUtil.onEvent(60009004, map);
        });
    }

    public final void reload() {
        showLoadingState();
        // Reuses the fields saved by bindTemplate. Progress then comes back through the Handler,
        // as it did for the first download.
        presenter.downloadSplitBackgroundWithMusic(background, musicList, templateItem);
    }

    public final void showLoadingState() {
        completeView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.GONE);
    }

    /**
     * 显示重新加载按钮
     */
    public final void showApplyButton() {
        applyButton.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Builds the same fields as the apply-button tap but logs them under a different event id.
        Map<String, String> map = new HashMap<>();
        String information, tag;
        information = musicNameView.getVisibility() == View.VISIBLE ? "music" : "stencil";
        tag = "matting";
        map.put("place", place);
        map.put("type", tag);
        map.put("information", information);
        if (background != null) {
            map.put("kind", background.kind);
            map.put("background_id", String.valueOf(background.template_id));
            //底下可能有多个音频
            if (ValidationUtils.isCollectionNotEmpty(musicList))
                map.put("music_id", musicList.get(0).id);
        }

        StatUtil.onEvent(60009003, map);
    }

    public final void loadLogo(String logoUrl) {
        ImageLoader.loadImage(activity, logoUrl, 0, logoView);
    }

    public final void commitToManager() {
        SplitBodySingleManager manager = SplitBodySingleManager.INS;
        // The background is stored in both branches. With a short-film item, the manager gets that
        // item and only the first track; without one, the whole music list is converted into the
        // manager's audio list.
        manager.mBGTemplate = background;
        if (this.templateItem != null) {
            manager.mv_data = templateItem;
            if (musicList != null && musicList.size() > 0) {
                manager.mvMusicBean = musicList.get(0);
            }
        } else {
            manager.mAudioBeanList = AudioConverter.convert(musicList);
        }
    }

    public final void showMusic(List<MusicNetBeanResponse.MusicBean> list) {
        // A null or empty list leaves the music name and divider as the layout has them. For
        // several tracks, only the first name is shown.
        if (list != null && list.size() > 0) {
            container.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
            musicNameView.setVisibility(View.VISIBLE);
            MusicNetBeanResponse.MusicBean music = list.get(0);
            musicNameView.setText(music.name);
        }
    }

    public final void updateProgress(int progress) {
        // For 45, the label reads "45%" and the bar is set to 45, so progress is expected as a
        // percentage.
        String text = progress + "%";
        progressView.setText(text);
        progressBar.setProgress(progress);
    }

    public final void showDownloadComplete() {
        completeView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        // Fills the bar to 100 and hides the percentage label while the completion view is shown.
        progressBar.setProgress(100);
    }

    public DoSameCallback callback;

    /**
     * Notified for each successful template response that carries both video and background data,
     * with the video's author id and the background's template id and VIP flag.
     */
    public interface DoSameCallback {
        void getDoSameSuccess(int authorId, String templateId, boolean vipOnly);
    }


}
