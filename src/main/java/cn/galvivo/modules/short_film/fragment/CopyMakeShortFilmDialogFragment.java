/*
 * Shows a progress dialog that the user cannot dismiss by back press or outside touch, fetches a
 * copy-shoot template by id, downloads its files and music through DownloadPresenter, then writes
 * the template into the shared short-film JSON state and opens the photo and video selector.
 * Construction resets the global draft, JSON and render singletons. onCreateDialog starts the
 * template request and then creates the presenter and a main-thread Handler, which the presenter
 * feeds with messages 121 (start), 122 (progress) and 123 (finished). When the request succeeds,
 * setTemplateData starts the download. A successful 123 message applies the stored template and
 * opens the selector before the dialog closes.
 */
package cn.galvivo.modules.short_film.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.short_film.activity.NewPhotoAndVideoSelectActivity2;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.ShortFilmSelectorManager;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ormlite.model.User;
import cn.galvivo.ui.handler.DraftHandler;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.PinyinUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.richtext.AudioConverter;
import api.ApiClient;
import pelsario.FilmRenderManager;
import pelsario.ShortFilmJsonLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 抄拍下载模版
 */
@SensorsDataFragmentTitle(title = "模板下载中")
public class CopyMakeShortFilmDialogFragment extends DialogFragment {

    // 抄拍视频id
    public static String lastTemplateId = "0";
    /**
     * Together with lastTemplateId, remembers the most recent constructor arguments so that the
     * no-argument constructor, which the framework uses when it recreates the fragment, rebuilds
     * with the same id and title.
     */
    public static String lastTemplateTag = null;
    public final String templateId;
    public String templateTitle;
    public final String cloudPath;
    public final String authorName;
    public final String maxCount;
    public final String mediaType;
    public final String templatePath;
    public int selectedIndex;

    public DownloadPresenter presenter;
    private Disposable templateDisposable;
    public Handler handler;
    /**
     * Set once onSaveInstanceState has run, so that dismissDialog uses dismissAllowingStateLoss
     * instead of dismiss, which would throw IllegalStateException after state is saved.
     */
    public Boolean savedState = false;
    public TextView progressText;
    public ProgressBar progressBar;
    public TextView cancelButton;
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean selectedTemplate;
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mvTemplate;
    public List<MusicNetBeanResponse.MusicBean> musicList;
    /**
     * Set to 0 while a download is in progress, 1 after success or when the response carries no
     * template, and 2 on a request or download failure; volatile so other threads reading it see
     * the latest value.
     */
    public volatile int downloadState;

    public CopyMakeShortFilmDialogFragment() {
        this(lastTemplateId, lastTemplateTag);
    }

    public CopyMakeShortFilmDialogFragment(String templateId, String lastTemplateTag) {
        // -1 marks "no selected index", which openPhotoSelector checks before calling setTopicId.
        this(templateId, lastTemplateTag, null, null, null, null, null, -1);
    }

    public CopyMakeShortFilmDialogFragment(String templateId, String lastTemplateTag, int s) {
        this(templateId, lastTemplateTag, null, null, null, null, null, s);
    }

    public CopyMakeShortFilmDialogFragment(String templateId, String templateTitle, String cloudPath, String authorName, String maxCount, String mediaType, String templatePath, int selectedIndex) {
        this.templateId = templateId;
        this.templateTitle = templateTitle;
        this.cloudPath = cloudPath;
        this.authorName = authorName;
        this.maxCount = maxCount;
        this.mediaType = mediaType;
        this.templatePath = templatePath;
        this.selectedIndex = selectedIndex;
        lastTemplateId = templateId;
        lastTemplateTag = templateTitle;
        // Runs on every construction, including framework recreation, so each instance starts from
        // an empty draft and freshly initialized JSON state.
        resetShortFilmState();
    }

    /**
     * Forwarders used by the Handler's anonymous class to reach the instance methods.
     */
    public static void updateProgressStatic(CopyMakeShortFilmDialogFragment param1, int param2) {
        param1.updateProgress(param2);
    }

    public static void markProgressCompleteStatic(CopyMakeShortFilmDialogFragment param1) {
        param1.setProgressComplete();
    }

    public static void applyCurrentTemplateStatic(CopyMakeShortFilmDialogFragment param1) {
        param1.applyCurrentTemplate();
    }

    public static void openPhotoSelectorStatic(CopyMakeShortFilmDialogFragment param1) {
        param1.openPhotoSelector();
    }

    @SensorsDataInstrumented
    private void onCancelClick(View view) {

        dismissDialog();

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Called on download success, so the UI shows 100 even if the last progress message reported
     * less.
     */
    public final void setProgressComplete() {
        if (progressText != null)
            progressText.setText("100%");
        if (progressBar != null)
            progressBar.setProgress(100);
    }

    /**
     * Passes the template id, and each field that is non-empty (or, for selectedIndex, not -1), to
     * the matching builder setter, then starts the selector activity from the hosting activity.
     */
    public final void openPhotoSelector() {
        NewPhotoAndVideoSelectActivity2.NewPhotoAndVideoSelectBuilder builder = new NewPhotoAndVideoSelectActivity2.NewPhotoAndVideoSelectBuilder().setCopyVideoId(templateId);
        if (ValidationUtils.isStringNotEmpty(cloudPath)) {
            builder.setAuthorId(cloudPath);
        }
        if (ValidationUtils.isStringNotEmpty(templateTitle))
            builder.setPlace(templateTitle);

        if (ValidationUtils.isStringNotEmpty(authorName))
            builder.setTemplateId(authorName);

        if (ValidationUtils.isStringNotEmpty(templatePath))
            builder.setFeedDemoId(templatePath);

        if (ValidationUtils.isStringNotEmpty(maxCount)) {
            // maxCount must be a decimal integer string; anything else makes Integer.parseInt
            // throw NumberFormatException here.
            builder.setTemplateVip(Integer.parseInt(maxCount));
        }

        if (ValidationUtils.isStringNotEmpty(mediaType))
            builder.setThemeDemoId(mediaType);

        if (selectedIndex != -1)
            builder.setTopicId(selectedIndex);
        NewPhotoAndVideoSelectActivity2.showActivity(getActivity(), true, false, builder);
    }

    /**
     * Stores the three beans so that applyCurrentTemplate can use them after the download
     * finishes; a null head template ends the flow at once with state 1.
     */
    public void setTemplateData(ShortFilmTemplateListBean.ShortFilmTemplateItemBean templateItemBean, ShortFilmTemplateListBean.ShortFilmTemplateItemBean mvTemplate, List<MusicNetBeanResponse.MusicBean> musicBeans) {
        if (templateItemBean != null) {
            selectedTemplate = templateItemBean;
            this.mvTemplate = mvTemplate;
            musicList = musicBeans;
            presenter.downloadShortFilmWithMusic(templateItemBean, musicBeans, mvTemplate);
        } else {
            downloadState = 1;
            dismissDialog();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so the cancel button or the end of the download is the only way this
        // dialog closes.
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialog2);
        dialog.setContentView(R.layout.video_loading);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        progressText = dialog.findViewById(R.id.loading_tv);
        progressBar = dialog.findViewById(R.id.progress_bar);
        cancelButton = dialog.findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(view -> onCancelClick(view));

        // The request is delivered through the main looper, so onNext cannot run until this method
        // returns; by then presenter and its handler below are set, which setTemplateData needs.
        loadTemplate(templateId);
        presenter = new DownloadPresenter();
        handler = createHandler();
        presenter.handler = handler;
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter even if dismissDialog was never reached, for example when the
        // host is destroyed.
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        savedState = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public final Handler createHandler() {
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                // Message 121 does not read obj; messages 122 and 123 expect a DownloadBean here.
                DownloadBean obj = (DownloadBean) msg.obj;
                switch (what) {
                    // download started
                    case 121:
                        downloadState = 0;
                        updateProgressStatic(CopyMakeShortFilmDialogFragment.this, 1);
                        break;
                    // download in progress
                    case 122:
                        downloadState = 0;
                        // Passes the presenter's progress value through unchanged; for example, 37
                        // shows "37%" and sets the bar to 37.
                        updateProgressStatic(CopyMakeShortFilmDialogFragment.this, obj.downloadProgress);
                        break;
                    // download finished
                    case 123:
                        // On success, the order is: show 100%, toast, write the template into the
                        // JSON state, then open the selector. The dialog is dismissed last in both
                        // branches.
                        if (obj.downloadSuccess) {
                            LogUtil.log("CopyMakeShortFilm", "download success");
                            downloadState = 1;
                            markProgressCompleteStatic(CopyMakeShortFilmDialogFragment.this);
                            ToastUtils2.showToast("下载成功");
                            applyCurrentTemplateStatic(CopyMakeShortFilmDialogFragment.this);
                            openPhotoSelectorStatic(CopyMakeShortFilmDialogFragment.this);
                        } else {
                            downloadState = 2;
                            ToastUtils2.showToast("下载失败");
                        }
                        dismissDialog();
                        break;
                }
            }
        };
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    // Skip if already showing; ignore state errors when showing
    @Override
    public void show(@NonNull FragmentManager fm, @Nullable String tag) {
        // Avoids adding the fragment a second time while its dialog is already visible; an
        // IllegalStateException from showing, such as after the host saved its state, is
        // swallowed, so the dialog simply does not appear.
        if (getDialog() != null && getDialog().isShowing())
            return;
        try {
            super.show(fm, tag);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Cancels the template request if it is still running and releases the presenter before
     * removing the fragment, so no further callbacks or handler messages target a closed dialog.
     */
    public void dismissDialog() {
        if (templateDisposable != null) {
            templateDisposable.dispose();
        }
        if (presenter != null) {
            presenter.release();
        }
        if (savedState) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }

    //拉取模板
    @SuppressLint("AutoDispose")
    public final void loadTemplate(String templateId) {
        // The network call runs on a new thread, and its results come back on the main thread,
        // where the views and singletons are touched.
        ApiClient.getInstance().getOrCreateApiService()
                .getDoSameTemplate(templateId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<BaseResponse<DoSameBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept so dismissDialog, for example from the cancel button, can stop a
                        // pending request.
                        templateDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull BaseResponse<DoSameBean> doSameBeanBaseResponse) {
                        // A missing response, data or target is treated as "nothing to download":
                        // the state becomes 1 and the dialog closes without a toast.
                        if (doSameBeanBaseResponse != null && doSameBeanBaseResponse.data != null && doSameBeanBaseResponse.data.target != null) {
                            DoSameBean.TargetBean targetBean = doSameBeanBaseResponse.data.target;
                            setTemplateData(targetBean.head, targetBean.mv, targetBean.audios);
                        } else {
                            downloadState = 1;
                            dismissDialog();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed request closes the dialog, shows a network error toast and
                        // records state 2.
                        Log.e("CopyMakeShortFilm", "onError", e);
                        dismissDialog();
                        ToastUtils2.showToast("下载模板失败，请检查网络并重试");
                        downloadState = 2;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The old JSON manager is destroyed and the render instance released before the place is set
     * to "copy" and a new short-film JSON is initialized; the selector cache is cleared last.
     */
    public final void resetShortFilmState() {
        DraftHandler.INS.clearDraft();
        ShortFilmJSONManager.INS.destroy();
        FilmRenderManager.releaseInstance();
        ShortFilmJSONManager.INS.setPlace("copy");
        ShortFilmJSONManager.INS.initShortFilmJSON();
        ShortFilmSelectorManager.INSTANCE.clearCache();
    }

    /**
     * Does nothing if no short-film JSON exists. Otherwise it reuses or creates the header
     * scenario, fills it from the template and the current user, and then applies either the mv
     * template or the plain audio list.
     */
    public final void applyTemplate(ShortFilmTemplateListBean.ShortFilmTemplateItemBean specialEffect) {
        if (ShortFilmJSONManager.INS.getShortFilmJSON() == null) return;
        // set template config
        String templateConfPath = FilePathUtil.resolvePath(specialEffect.config_path.replace(".gz", ""));
        LocalScenariosJSONBean head = ShortFilmJSONManager.INS.getHeadScenario();
        // A missing header scenario is created with type "header", and a missing data object is
        // created, so the fields below can be assigned without null checks.
        if (head == null) {
            head = new LocalScenariosJSONBean();
            head.type = "header";
        }
        if (head.data == null) {
            head.data = new LocalDataJSONBean();
        }
        head.json_conf = ShortFilmJsonLoader.getInstance().loadJson(templateConfPath);
        head.vista_path = specialEffect.logo_url;
        head.specialEffect = specialEffect;
        // check title and author
        if (!ValidationUtils.isStringNotEmpty(head.data.title)) {
            // A placeholder title is written only when none is set yet.
            head.data.title = "请输入片名";
        }
        if (!ValidationUtils.isStringNotEmpty(head.data.author_zh)) {
            // The author falls back from an existing value to the logged-in user's name, and then
            // to a guest label when there is no user or the name is empty.
            User currentUser = ServerHandler.getCurrentUser();
            if (currentUser != null) {
                head.data.author_zh = currentUser.getName();
            }
            if (!ValidationUtils.isStringNotEmpty(head.data.author_zh)) {
                head.data.author_zh = "游客";
            }
        }
        if (!ValidationUtils.isStringNotEmpty(head.data.author_en)) {
            // The English author name is derived as pinyin from the Chinese name chosen above, and
            // only when it is empty.
            String nameEn = PinyinUtils.toPinyin(head.data.author_zh, false, true);
            head.data.author_en = nameEn;
        }
        // set cloud conf info
        CloudConfInfo confInfo = new CloudConfInfo();
        // Records the template's config path, etag and cloud code as the header's cloud
        // configuration.
        confInfo.path = specialEffect.config_path;
        confInfo.etag = specialEffect.config_etag;
        confInfo.cloud_code = specialEffect.cloud_code;
        head.templateConf = confInfo;
        // update Head
        ShortFilmJSONManager.INS.addOrUpdateHeadScenario(head);
        // The title is cleared on this head object after it has been handed to the manager.
        head.data.title = "";

        // mv
        if (mvTemplate != null) {
            // The mv config path gets the same ".gz" removal as the template path, and only the
            // first music bean, if any, is added as the mv music before updateMvConfig.
            String path = mvTemplate.config_path;
            ShortFilmJSONManager.INS.setMvPath(path.replace(".gz", ""));
            ShortFilmJSONManager.INS.setMvAvailableState(mvTemplate.available);
            ShortFilmJSONManager.INS.setMvCloudCode(mvTemplate.cloud_code);
            ShortFilmJSONManager.INS.setMvTemplateInfo(mvTemplate);
            if (musicList != null && musicList.size() > 0) {
                MusicNetBeanResponse.MusicBean musicBean = musicList.get(0);
                ShortFilmJSONManager.INS.addMvMusic(musicBean);
            }
            ShortFilmJSONManager.INS.updateMvConfig();
        } else {
            // Without an mv template, the whole music list is converted into the audio list.
            ShortFilmJSONManager.INS.addAudioList(AudioConverter.convert(musicList), false);
        }
    }

    public final void updateProgress(int progress) {
        // Formats the number followed by a literal percent sign; for example, 42 becomes "42%".
        String p = String.format("%s%%", progress);
        if (progressText != null)
            progressText.setText(p);
        if (progressBar != null)
            progressBar.setProgress(progress);
    }

    public final void applyCurrentTemplate() {
        // No-op when no template was stored by setTemplateData.
        if (selectedTemplate != null) {
            applyTemplate(selectedTemplate);
        }
    }
}
