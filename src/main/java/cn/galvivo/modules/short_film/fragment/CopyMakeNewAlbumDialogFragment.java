/*
 * Runs the "do same" flow as a non-cancelable progress dialog. It fetches the template for a
 * template id, downloads the template and its music through DownloadPresenter, then fills the
 * shared MediaSingleInstance and opens the photo and video selection screen. Building the fragment
 * resets the draft state, and onCreateDialog starts the request. onNext hands the result to
 * applyTemplate, which starts the presenter download. The presenter reports back through the
 * Handler made in createDownloadHandler, whose finish message either prepares the template and
 * opens the editor or shows a failure, then dismisses.
 */
package cn.galvivo.modules.short_film.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.galvivo.R;
import cn.galvivo.bean.MusicNetBeanResponse;
import cn.galvivo.modules.album_new.model.bean.DoSameBean;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.model.bean.TemplateListBody;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.album_new.ui.activity.NewPhotoAndVideoSelectActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import app.draft.DraftManager;
import app.draft.TemplateLoader;

import api.ApiClient;

/**
 * 用于在“做同款”时下载相应的模板和音乐，然后进入照片和视频选择页面
 */
@SensorsDataFragmentTitle(title = "做同款下载")
public class CopyMakeNewAlbumDialogFragment extends DialogFragment {
    public DownloadPresenter presenter;

    public volatile int downloadState;//下载状态，0：下载中，1：下载完成，2：下载失败

    public final String albumId;

    /**
     * Set to true in onSaveInstanceState so dismissDialog can use dismissAllowingStateLoss,
     * because a plain dismiss after the state is saved throws IllegalStateException.
     */
    public Boolean stateSaved = false;

    public final String templateId;
    public String albumTitle;
    public int templateNumber;
    public final String durationText;
    public final String sourcePath;
    public final String category;
    public int selectLimit;

    public TextView progressText;
    public ProgressBar progressBar;
    public TextView closeButton;

    public Handler handler;

    private Disposable templateDisposable;


    public List<MusicNetBeanResponse.MusicBean> musicList;
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean shortFilmTemplate;
    public TemplateListBody.TemplateItem template;
    /**
     * Every full constructor overwrites these with its templateId and albumTitle, so the
     * no-argument constructor, which the framework uses when it re-creates the fragment, rebuilds
     * it with the last values; before any construction sourceId is "0".
     */
    public static String sourceId = "0";
    public static String sourceName;

    public CopyMakeNewAlbumDialogFragment() {
        this(sourceId, sourceName);
    }

    public CopyMakeNewAlbumDialogFragment(String templateId, String albumTitle) {
        // null strings and -1 ints mean "not given"; openAlbumEditor skips each such value instead
        // of passing it to the builder.
        this(templateId, albumTitle, null, -1, null, null, null, -1);
    }

    public CopyMakeNewAlbumDialogFragment(String templateId, String albumTitle, int selectLimit) {
        this(templateId, albumTitle, null, -1, null, null, null, selectLimit);
    }

    public CopyMakeNewAlbumDialogFragment(String templateId, String albumTitle, String albumId, int templateNumber,
                                          String durationText, String sourcePath, String category, int selectLimit) {
        this.templateId = templateId;
        this.albumTitle = albumTitle;
        this.albumId = albumId;
        this.templateNumber = templateNumber;
        this.durationText = durationText;
        this.sourcePath = sourcePath;
        this.category = category;
        this.selectLimit = selectLimit;
        sourceId = templateId;
        sourceName = albumTitle;
        // Runs at construction, so just creating this fragment clears any existing draft and media
        // cache, even if it is never shown.
        initNewAlbumDraft();
    }

    /**
     * Resets the shared singleton for a fresh copy session: clears the old draft and cache, flags
     * the copy path, and stores a new draft keyed by a fresh UUID.
     */
    public final void initNewAlbumDraft() {
        DraftHandler.INS.clearDraft();
        MediaSingleInstance.INSTANCE.clearCache();
        // 标识做同款跳转到新相册
        MediaSingleInstance.INSTANCE.isToNewAlbum = true;
        MediaSingleInstance.INSTANCE.place = "copy";
        String draftUUdid = AppUtil.getUUID();
        MediaSingleInstance.INSTANCE.draft = DraftManager.createDraft(draftUUdid, null);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View view) {
        dismissDialog();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.noTitleDialog);
        dialog.setContentView(R.layout.dialog_copy_make_new_album);
        // Together with setCanceledOnTouchOutside(false), the dialog can only close through the
        // close button or dismissDialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        progressText = (TextView) dialog.findViewById(R.id.progress_text);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        closeButton = (TextView) dialog.findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> {
                    onCloseClick(v);
            }
        );
        // The request is started before the presenter exists, but results are observed on the main
        // thread, which is running this method, so onNext cannot reach applyTemplate's presenter
        // call until presenter and its handler are assigned below.
        loadTemplateData(templateId);
        presenter = new DownloadPresenter();
        handler = createDownloadHandler();
        // The presenter posts download progress and results to this handler, which updates the
        // views and decides what happens next.
        presenter.handler = handler;
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the cleanup in dismissDialog, so it also happens when the fragment is destroyed
        // without going through dismissDialog.
        if (templateDisposable != null) {
            templateDisposable.dispose();
        }
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public final Handler createDownloadHandler() {
        // The no-argument Handler binds to the Looper of the thread that creates it, the main
        // thread in onCreateDialog, so handleMessage can touch the views directly.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int responseType = msg.what;
                final DownloadBean downloadBean = (DownloadBean) msg.obj;
                switch (responseType) {
                    // Code 122 carries a percent in downloadProgress, 121 shows 1%, and 123 ends
                    // the download; all are matched by number as the presenter sends them.
                    case 122:
                        downloadState = 0;
                        setProgress(downloadBean.downloadProgress);
                        break;
                    case 121:
                        downloadState = 0;
                        setProgress(1);
                        break;
                    case 123:
                        // prepareTemplateInstance needs the template stored by applyTemplate and
                        // fills the singleton before the selection screen is opened.
                        if (downloadBean.downloadSuccess) {
                            LogUtil.log("CopyMakeNewAlbumDialogFragment", "download success");
                            prepareTemplateInstance();
                            downloadState = 1;
                            setProgressFull();
                            ToastUtils2.showShortToast("下载成功");
                            openAlbumEditor();
                        } else {
                            downloadState = 2;
                            ToastUtils2.showShortToast("下载失败");
                        }
                        // The dialog closes on both success and failure, so it never stays open
                        // after a finish message.
                        dismissDialog();
                        break;

                }
            }
        };
    }

    public final void setProgressFull() {
        if (progressText != null) {
            progressText.setText("100%");
        }
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
    }


    /**
     * Builds the launch parameters for the selection screen, adding each optional value only when
     * it was given (strings non-empty, ints not -1), and passes each one through the builder
     * method it is paired with here.
     */
    public final void openAlbumEditor() {
        NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder builder = new NewPhotoAndVideoSelectActivity.NewPhotoAndVideoSelectBuilder();
        builder.withCopyVideoId(templateId);
        if (ValidationUtils.isStringNotEmpty(albumId) ){
            builder.withAuthorId(albumId);
        }
        if (ValidationUtils.isStringNotEmpty(albumTitle) ){
            builder.withPlace(albumTitle);
        }
        if (templateNumber != -1) {
            builder.withTemplateId(templateNumber);
        }
        if (ValidationUtils.isStringNotEmpty(category) ){
            builder.withFeedDemoId(category);
        }
        if (ValidationUtils.isStringNotEmpty(durationText) ){
            // durationText must be a decimal integer: "15" passes 15, while a non-numeric text
            // makes parseInt throw NumberFormatException.
            builder.withTemplateVip(Integer.parseInt(durationText));
        }
        if (ValidationUtils.isStringNotEmpty(sourcePath) ){
            builder.withThemeDemoId(sourcePath);
        }
        if (selectLimit != -1) {
            builder.withTopicId(selectLimit);
        }
        NewPhotoAndVideoSelectActivity.showActivity(getActivity(), true, false, builder);
    }

    public void dismissDialog() {
        // Disposing the subscription stops onNext and onError from arriving after the dialog goes
        // away; the presenter is released for the same session.
        if (templateDisposable != null) {
            templateDisposable.dispose();
        }
        if (null != presenter) {
            presenter.release();
        }
        if (stateSaved) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    @SuppressLint("AutoDispose")
    public final void loadTemplateData(String templateId) {
        ApiClient.getInstance().getOrCreateApiService().getDoSameTemplate(templateId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<BaseResponse<DoSameBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        templateDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull BaseResponse<DoSameBean> doSameBeanBaseResponse) {
                        // Without a target nothing is downloaded: the state becomes 1 and the
                        // dialog closes without opening the editor.
                        if (doSameBeanBaseResponse != null && doSameBeanBaseResponse.data != null && doSameBeanBaseResponse.data.target != null) {
                            DoSameBean.TargetBean target = doSameBeanBaseResponse.data.target;
                            if (target != null) {
                                applyTemplate(target.table, target.audios, target.mv);
                            }
                        } else {
                            downloadState = 1;
                            dismissDialog();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtil.log("CopyMakeNewAlbumDialogFragment", "onError" + e);
                        // A failed request closes the dialog and shows a network error toast; no
                        // retry is made.
                        dismissDialog();
                        ToastUtils2.showShortToast("下载模板失败，请检查网络并重试");
                        downloadState = 2;
                    }

                    @Override
                    public void onComplete() {

                    }


                });
    }

    /**
     * Stores the template and music for prepareTemplateInstance and starts the download. The
     * server's template_id replaces any templateNumber given to the constructor, so
     * openAlbumEditor passes the server value.
     */
    public final void applyTemplate(TemplateListBody.TemplateItem template, List<MusicNetBeanResponse.MusicBean> musicList,
                                    ShortFilmTemplateListBean.ShortFilmTemplateItemBean shortFilmTemplate) {
        if (template != null) {
            templateNumber = template.template_id;
            this.template = template;
            this.musicList = musicList;
            this.shortFilmTemplate = shortFilmTemplate;
            presenter.downloadTemplateWithMusic(template, musicList, shortFilmTemplate);
        } else {
            // With no template only the state changes; no download starts, so no finish message
            // reaches the handler.
            downloadState = 1;
        }
    }

    /**
     * Requires template to be non-null; it runs only after a successful download, which
     * applyTemplate starts only with a template.
     */
    public final void prepareTemplateInstance() {
        // For template_id 12 and code "abc" the key is "studiotemplate12abc".
        String templateKey = "studiotemplate" + template.template_id + template.code;
        MediaSingleInstance.INSTANCE.templateKey = templateKey;
        MediaSingleInstance.INSTANCE.templateCouldCode = template.cloud_code;
        MediaSingleInstance.INSTANCE.template_data = template;
        MediaSingleInstance.INSTANCE.templateId = "" + template.template_id;
        MediaSingleInstance.INSTANCE.configPath = template.config_path;


        if (musicList != null) {
            // More than one track sets a music list. Exactly one track uses MV data when a short
            // film template exists and the track has lyrics, otherwise single music. An empty list
            // changes nothing. Every branch that sets music also turns off the template's inner MV
            // and videoOpen.
            if (musicList.size() > 1) {
                TemplateLoader.setMusicList(musicList);
                MediaSingleInstance.INSTANCE.useTemplateInnerMv = false;
                MediaSingleInstance.INSTANCE.videoOpen = false;
            } else if (musicList.size() == 1) {
                MusicNetBeanResponse.MusicBean music = musicList.get(0);
                if (shortFilmTemplate != null && music != null && music.hasLyric()) {
                    TemplateLoader.setMvData(shortFilmTemplate, music);
                    MediaSingleInstance.INSTANCE.useTemplateInnerMv = false;
                    MediaSingleInstance.INSTANCE.videoOpen = false;
                } else if (music != null) {
                    TemplateLoader.setSingleMusic(music);
                    MediaSingleInstance.INSTANCE.useTemplateInnerMv = false;
                    MediaSingleInstance.INSTANCE.videoOpen = false;
                }
            }
        } else if (MediaSingleInstance.INSTANCE.musicBeanList == null || MediaSingleInstance.INSTANCE.musicBeanList.size() == 0) {
            MediaSingleInstance.INSTANCE.useTemplateInnerMv = true;
            if (template.mv != null && template.audio != null && template.audio.hasLyric()) {
                TemplateLoader.setMvData(template.mv, template.audio);
                MediaSingleInstance.INSTANCE.videoOpen = false;
            } else if (template.audio != null) {
                TemplateLoader.setSingleMusic(template.audio);
                MediaSingleInstance.INSTANCE.videoOpen = false;
            }
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // A second show while the dialog is already visible returns early. IllegalStateException
        // from super.show, such as one thrown after the host saved its state, is caught, and the
        // dialog is not shown.
        if (getDialog() != null && getDialog().isShowing()) {
            return;
        }
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Set before calling super so that a later dismissDialog uses the state-loss variant.
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the percent as text and on the bar, so 42 displays "42%" and sets the bar to 42. The
     * null checks cover calls made before onCreateDialog has found the views.
     */
    public final void setProgress(int progress) {
        String text = progress + "%";
        if (progressText != null) {
            progressText.setText(text);
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
