/*
 * Runs the photo short-film screen, where the user picks a template, watches it on sample photos,
 * and then builds groups of their own photos to add to the film being edited. onCreate wires the
 * views and starts loading templates on a worker thread. When the preview box's surface becomes
 * available, setupDefaultScenario registers a sample scenario in ShortFilmJSONManager.INS and
 * plays it. Grid taps either download a template or select it, and selecting a template rebuilds
 * the preview; the Next button opens PhotoSelectorActivity, whose picks come back as a
 * PhotoChooserEvent that is turned into a scenario, added to the horizontal strip and shown in a
 * preview dialog. The strip's finish listener adds every collected scenario to the shared manager
 * and returns RESULT_OK. scenarioIndex and dialogScenarioIndex point into that shared manager, so
 * each temporary scenario must be removed on dismiss, finish or destroy.
 */
package cn.galvivo.modules.short_film.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.richtext.AlertDialogHelper;
import app.richtext.RichTextHelper;
import app.richtext.ScreenOrientation;
import app.util2.ImageLoader;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.BuyVipSuccessEvent;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.album_new.model.bean.AlertConfig;
import cn.galvivo.modules.album_new.model.bean.DownloadBean;
import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.modules.album_new.presenter.DownloadPresenter;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean.ShortFilmTemplateItemBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalPhotoBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalTextBean;
import cn.galvivo.modules.short_film.event.PhotoChooserEvent;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.util.CloudLogUtil;
import cn.galvivo.modules.short_film.view.BaseFilmPreviewBox;
import cn.galvivo.modules.short_film.view.DownloadProgressCircleView;
import cn.galvivo.modules.short_film.view.HorizontalPreviewWindow;
import cn.galvivo.modules.vip_center.NewVipCenterActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FoldScreenUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import cn.galvivo.utilcode.util.FileUtils;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.galvivo.utils.event.LoginEvent;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pelsario.FilmRenderManager;
import pelsario.ShortFilmJsonLoader;
import pelsario.ShortFilmTemplateStore;
import pelsario.TemplateConfigManager;

public class PhotoChooserMainActivity
    extends BaseActivity
    implements View.OnClickListener, ShortFilmTemplateStore.RefreshListener {

  /**
   * Request code passed to PhotoSelectorActivity.launchPhotoInstance when the Next button opens
   * the photo picker.
   */
  public static final int requestCode = 4396;
  /**
   * 0xFFFFFFFF is opaque white in ARGB.
   */
  public static final int textSelected = 0xFFFFFFFF;
  public static final int textDefault = Color.parseColor("#666666");

  public TextView tipText;
  public ImageView nextButton;
  public ImageView closeButton;
  /**
   * Holds the grid's TemplateAdapter, which is also the grid's item-click listener. Worker
   * callbacks null-check it because startTemplateLoading runs before setupAdapter in onCreate.
   */
  public TemplateAdapter loadingDialogOwner;
  public GridView templateGrid;
  public BaseFilmPreviewBox previewBox;
  /**
   * Created in startTemplateLoading. Until then the adapter reports zero items and
   * reloadPhotoTemplates does nothing.
   */
  public ShortFilmTemplateStore templateManager;
  /**
   * Created in onCreate on the main thread before any worker starts, so Runnables posted from the
   * worker threads run on the UI thread.
   */
  public Handler handler;
  public DownloadPresenter downloadPresenter;
  public HorizontalPreviewWindow previewWindowView;
  public CustomProgressDialog progressDialog;
  public CustomProgressDialog loadingDialog;
  public View previewView;
  public Dialog previewDialog;
  public BaseFilmPreviewBox dialogPreviewBox;
  public RelativeLayout bottomLayout;
  public RelativeLayout topLayout;
  public FrameLayout rootFrame;
  /**
   * Grid position of the highlighted template, or -1 before any row is bound. It is written by
   * getView and onItemClick and read by onItemClick to ignore taps on the current row.
   */
  public int selectedPosition = -1;
  /**
   * Stays null until template loading finishes or setupDefaultScenario falls back to the photo
   * template from TemplateConfigManager; buildScenariosFromPhotos dereferences it.
   */
  public ShortFilmTemplateItemBean selectedTemplate = null;
  /**
   * Lazily built cache of the sample photos used for template previews.
   */
  public List<LocalPhotoBean> photoList;
  /**
   * True while the preview box is in full screen; onBackPressed uses it to leave full screen
   * instead of closing the screen.
   */
  public boolean fullScreen;
  /**
   * Index in ShortFilmJSONManager.INS of the main preview scenario. Start and end are both set to
   * it so the preview box plays that single scenario.
   */
  public int scenarioIndex;
  /**
   * Index of the temporary scenario shown in the preview dialog; it is removed when the dialog is
   * dismissed or the activity is destroyed.
   */
  public int dialogScenarioIndex;
  /**
   * Set once the sample scenario has been added to the shared manager; it decides whether
   * activityFinish and onDestroy must remove scenarioIndex, and clearing it prevents removing it
   * twice.
   */
  public boolean initialized = false;

  /**
   * Closes only progressDialog, not loadingDialog. Nulling the field makes the next showDialog
   * build a fresh dialog.
   */
  public final void dismissLoadingDialog() {
    AppUtil.safeDismiss(progressDialog);
    progressDialog = null;
  }

  /**
   * On the first call it scans the photos folder under AppConfig.externalDir and caches the
   * result; later calls return the cached list without rescanning. A file is kept only if its name
   * ends in jpg or png and contains "test_": "test_1.jpg" is kept, "a.png" is skipped. Each kept
   * photo gets an empty etag.
   */
  public final List<LocalPhotoBean> getPhotos() {
    if (photoList == null) {
      photoList = new ArrayList<>();

      File dir = new File(AppConfig.externalDir + "photos");
      if (!dir.exists()) {
        return null;
      }

      File[] fileList = dir.listFiles();
      for (File file : fileList) {
        //过滤
        if (!file.getName().endsWith("jpg") && !file.getName().endsWith("png")) {
          continue;
        }

        if (!file.getName().contains("test_")) {
          continue;
        }

        LocalPhotoBean photo = new LocalPhotoBean();
        photo.path = file.getPath();
        photo.etag = "";
        photoList.add(photo);
      }
    }

    return photoList;
  }

  /**
   * Wraps the given photos in a "photo" scenario for the currently selected template, so
   * selectedTemplate must be non-null. The render JSON is loaded from the config path with ".gz"
   * removed (for example "tpl/conf.json.gz" becomes "tpl/conf.json") and then resolved.
   * templateConf keeps the original path together with the etag and cloud code.
   */
  public final LocalScenariosJSONBean buildScenariosFromPhotos(List<LocalPhotoBean> photos) {
    String jsonPath = selectedTemplate.config_path.replace(".gz", "");
    jsonPath = FilePathUtil.resolvePath(jsonPath);

    LocalDataJSONBean data = new LocalDataJSONBean();
    data.filter = "";
    data.photos = photos;

    LocalScenariosJSONBean scenarios = new LocalScenariosJSONBean();
    scenarios.type = "photo";
    scenarios.data = data;

    scenarios.json_conf = ShortFilmJsonLoader.getInstance().loadJson(jsonPath);

    scenarios.templateConf = new CloudConfInfo();
    scenarios.templateConf.path = selectedTemplate.config_path;
    scenarios.templateConf.etag = selectedTemplate.config_etag;
    scenarios.templateConf.cloud_code = selectedTemplate.cloud_code;

    scenarios.specialEffect = selectedTemplate;

    return scenarios;
  }

  /**
   * Hides the menus, the template grid and the strip so the preview box can take the whole screen.
   */
  public final void hideChrome() {
    topLayout.setVisibility(View.GONE);
    bottomLayout.setVisibility(View.GONE);
    templateGrid.setVisibility(View.GONE);
    previewWindowView.setVisibility(View.GONE);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * Connects the horizontal strip to this screen: tapping an item previews it, and the finish
   * action commits the collected scenarios.
   */
  public final void setupListeners() {
    previewWindowView.setVideoSelectListener(new HorizontalPreviewWindow.VideoSelectListener() {
      @Override
      public void onVideoSelected(LocalScenariosJSONBean data) {
        StatUtil.onEvent(20403);
        // Replays the chosen strip item in the preview dialog without removing it from the strip.
        showPreviewDialog(data);
      }
    });

    previewWindowView.setVideoSizeChangeListener(
        new HorizontalPreviewWindow.VideoSizeChangeListener() {
          @Override
          public void onSizeChanged(int size) {
            if (size > 0) {
              nextButton.setImageResource(R.mipmap.icon_finish_normal);
            } else {
              nextButton.setImageResource(R.mipmap.icon_finish_normal);
            }
          }
        });

    previewWindowView.setOnFinishListener(new HorizontalPreviewWindow.OnFinishListener() {
      @Override
      public void onFinish() {
        // Copies the strip's current list reference for the worker thread below; an empty strip
        // only shows a toast.
        final List<LocalScenariosJSONBean> items = previewWindowView.getData();
        if (items.size() == 0) {
          ToastUtils2.showToast("至少选择一组照片");
        }
        else {
          showLoadingDialog();

          // The scenarios are filled and committed off the UI thread; setResult and finishing are
          // then posted back through handler so they run on the main thread.
          new Thread(new Runnable() {
            @Override
            public void run() {

              for (LocalScenariosJSONBean item : items) {
                LocalDataJSONBean data = item.data;
                // Each scenario must hold at least one photo, because the first photo's path
                // becomes the scenario's vista_path; each scenario also gets an empty text bean.
                LocalPhotoBean photo = data.photos.get(0);
                data.text = new LocalTextBean();
                item.vista_path = photo.path;
              }

              // The strip's scenarios are added before the tail users are updated, so the update
              // sees the new list.
              ShortFilmJSONManager.INS.addScenarioList(items);
              ShortFilmJSONManager.INS.updateTailUsers();

              handler.post(new Runnable() {
                @Override
                public void run() {
                  setResult(RESULT_OK);
                  CloudLogUtil.INSTANCE.writeLine("照片集选完照片了，返回工作室界面");
                  // activityFinish removes only the sample preview scenario, so the committed
                  // strip scenarios stay in the shared manager.
                  activityFinish();
                }
              });
            }
          }).start();

          StatUtil.onEvent(20405);
        }
      }
    });
  }

  /**
   * The Handler is built with the no-argument constructor inside onCreate, so download messages
   * are handled on the main thread and can refresh the grid directly. Messages whose key matches
   * no known template are dropped.
   */
  public final void setupDownloadHandler() {
    downloadPresenter = new DownloadPresenter();
    downloadPresenter.handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        DownloadBean downloadBean = (DownloadBean) msg.obj;
        ShortFilmTemplateItemBean template = templateManager.findByTemplateId(downloadBean.key);
        if (template == null) return;

        List<ShortFilmTemplateItemBean> itemList = templateManager.getTemplateList().table;

        switch (msg.what) {
          // Download started: the item is marked as downloading and no longer local, and its
          // progress is set to 10.
          case 121:
            template.isDownLoading = true;
            template.isLocal = false;
            loadingDialogOwner.notifyDataSetChanged();
            template.progress = 10;
            break;

          // Progress update: the item takes the reported downloadProgress, and the grid redraws
          // its progress ring.
          case 122:
            {
              template.isDownLoading = true;
              template.isLocal = false;
              template.progress = downloadBean.downloadProgress;
              loadingDialogOwner.notifyDataSetChanged();
            }
            break;

          // Download finished. If the activity is finishing or destroyed, the message is ignored
          // without touching views.
          case 123:
            {
              if (!isActive()) {
                return;
              }

              template.isDownLoading = false;
              // isLocal follows the success flag. On success every template's isSelect is cleared,
              // and the new one is selected and previewed; on failure only the row is redrawn and
              // a failure toast is shown.
              template.isLocal = downloadBean.downloadSuccess;
              if (template.isLocal) {
                for (ShortFilmTemplateItemBean item : itemList) {
                  item.isSelect = false;
                }
                template.isSelect = true;
                selectTemplate(template);
                loadingDialogOwner.notifyDataSetChanged();
                ToastUtils2.showShortToast(PhotoChooserMainActivity.this, "已下载 " + template.name);
              } else {
                loadingDialogOwner.notifyDataSetChanged();
                ToastUtils2.showShortToast(PhotoChooserMainActivity.this, "下载失败");
              }
            }
            break;
        }
      }
    };
  }

  /**
   * One adapter instance both supplies the grid rows and handles taps on them.
   */
  public final void setupAdapter() {
    loadingDialogOwner = new TemplateAdapter(this);
    templateGrid.setAdapter(loadingDialogOwner);
    templateGrid.setOnItemClickListener(loadingDialogOwner);
  }

  /**
   * Configures the main player for single-scenario playback and connects its callbacks. Start and
   * end are set to scenarioIndex here, but real playback begins from setupDefaultScenario once the
   * surface is available.
   */
  public final void setupPreviewBox() {
    previewBox.setPlayerStyle(BaseFilmPreviewBox.PlayerStyle.Single);
    previewBox.setStartScenarioIndex(scenarioIndex);
    previewBox.setEndScenarioIndex(scenarioIndex);

    previewBox.setOnFullScreenClickCallback(new BaseFilmPreviewBox.FullScreenCallback() {
      @Override
      public void onEnterFullScreenClick() {
        fullScreen = true;
        hideChrome();
        // The full-screen flag and chrome visibility are updated before the orientation change so
        // onBackPressed routes correctly.
        ScreenOrientation.INSTANCE.enterFullscreen(PhotoChooserMainActivity.this, previewBox);
      }

      @Override
      public void onExitFullScreenClick() {
        fullScreen = false;
        showChrome();
        ScreenOrientation.INSTANCE.exitFullscreen(PhotoChooserMainActivity.this, previewBox);
      }
    });

    previewBox.setOnPrepareCallback(new BaseFilmPreviewBox.PrepareCallback() {
      @Override
      public void onPrepareInitCallback() {
      }

      @Override
      public void onPrepareReadyCallback() {
        // The ready callback is posted to the UI handler, so the progress dialog opened by
        // showDialog is dismissed on the main thread whichever thread reports readiness.
        MyApplication.getUiHandler().post(new Runnable() {
          @Override
          public void run() {
            dismissLoadingDialog();
          }
        });
      }
    });

    previewBox.setOnSurfaceTextureListener(new BaseFilmPreviewBox.SurfaceTextureCallback() {
      @Override
      public void onSurfaceTextureAvailable() {
        LogUtil.log("PhotoChooserMainActivity", "onSurfaceTextureAvailable");
        // Each time the surface becomes available, the sample scenario is registered (first time)
        // or replayed (later times).
        setupDefaultScenario();
      }

      @Override
      public void onSurfaceTextureDestroy() {
        LogUtil.log("PhotoChooserMainActivity", "onSurfaceTextureDestroy");
      }
    });
  }

  /**
   * Creates the template store and registers this activity for refresh callbacks. A worker thread
   * then loads the local template list, updates local flags and fetches the remote list, in that
   * order. Back on the UI thread it falls back to the default photo template if the user has not
   * already picked one, then redraws the grid.
   */
  public final void startTemplateLoading() {
    templateManager = new ShortFilmTemplateStore();
    templateManager.setListener(this);
    new Thread(new Runnable() {
      @Override
      public void run() {
        templateManager.loadTemplatesForKey("short_film_photo");
        templateManager.updateLocalFlags();
        templateManager.fetchTemplateList("photo", "short_film_photo");
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (selectedTemplate == null) {
              selectedTemplate = TemplateConfigManager.getInstance().getPhotoTemplate();
            }
            if (loadingDialogOwner != null) {
              loadingDialogOwner.notifyDataSetChanged();
            }
          }
        });
      }
    }).start();
  }

  /**
   * True while the activity is neither finishing nor destroyed; asynchronous callbacks use it
   * before touching views.
   */
  public final boolean isActive() {
    return !isFinishing() && !isDestroyed();
  }

  /**
   * Does nothing if the adapter does not exist yet or the item equals the current selection.
   * Otherwise it records the selection, shows the photo-type dialog, logs the choice and redraws
   * the grid; the redraw also updates the tip text in getView. The AsyncTask then rebuilds the
   * preview with the new template.
   */
  public final void selectTemplate(ShortFilmTemplateItemBean item) {
    if (loadingDialogOwner == null) {
      return;
    }

    if (item.equals(selectedTemplate)) {
      return;
    }

    selectedTemplate = item;

    showPhotoTypeAlert(selectedTemplate);

    Map<String, String> map = new HashMap<>();
    map.put("template_id", item.template_id);
    StatUtil.onEvent(20401, map);

    loadingDialogOwner.notifyDataSetChanged();

    // On the main thread it tears down the player and shows the progress dialog. In the background
    // it builds a scenario from the sample photos and hands its json_conf to FilmRenderManager for
    // the existing scenarioIndex; the scenario object itself is not registered in the manager.
    // Afterwards it replays that index. Using THREAD_POOL_EXECUTOR lets it run alongside other
    // AsyncTasks instead of queuing serially.
    new AsyncTask<Void, Void, Void>() {
      @Override
      public void onPreExecute() {
        super.onPreExecute();

        previewBox.stopPreview();
        previewBox.destroyPreview();

        showDialog();
      }

      @Override
      public Void doInBackground(Void... params) {
        LocalScenariosJSONBean scenariosData = buildScenariosFromPhotos(getPhotos());

        scenariosData.templateConf = new CloudConfInfo();
        scenariosData.templateConf.path = FilePathUtil.appendGzSuffix(selectedTemplate.config_path);
        scenariosData.templateConf.etag = selectedTemplate.config_etag;
        scenariosData.templateConf.cloud_code = selectedTemplate.cloud_code;

        scenariosData.specialEffect = selectedTemplate;

        FilmRenderManager.getInstance()
            .updateConfig(scenariosData.json_conf, scenarioIndex);

        return null;
      }

      @Override
      public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        previewBox.setStartScenarioIndex(scenarioIndex);
        previewBox.setEndScenarioIndex(scenarioIndex);
        previewBox.play();
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * With no selection, nothing happens. An unavailable template shows its alert_config dialog, or
   * falls back to the alert message. An available template opens the photo picker only when both
   * counts are positive: min 3 and max 9 allows picking 3 to 9 photos, while a count of 0 does
   * nothing.
   */
  public final void proceedWithTemplate() {
    ShortFilmTemplateItemBean template = selectedTemplate;
    if (template == null) {
      return;
    }

    if (!template.available) {
      AlertConfig alertConfig = template.alert_config;
      if (alertConfig != null) {
        AlertDialogHelper.showAlert(this, alertConfig);
      }
      else {
        showTemplateAlert(template.alert_msg, "template");
      }
    }
    else if (template.photo_min_count > 0 && template.photo_max_count > 0) {
      StatUtil.onEvent(20402);
      ShortFilmTemplateItemBean t = selectedTemplate;
      PhotoSelectorActivity.launchPhotoInstance(
          this, requestCode, t.photo_min_count, t.photo_max_count);
    }
  }

  /**
   * The first call (surface available, not yet initialized) shows the progress dialog, adds the
   * sample scenario to the shared manager and stores its index. The prepare-ready callback later
   * dismisses that dialog. Later calls only replay the stored index, so returning to the screen
   * does not add duplicate scenarios.
   */
  public final void setupDefaultScenario() {
    if (selectedTemplate == null) {
      selectedTemplate = TemplateConfigManager.getInstance().getPhotoTemplate();
    }

    if (!initialized) {
      showDialog();

      // Default range text, matching the text getView shows for position 0 when no template is
      // selected.
      tipText.setText("默认：可选1-200张");
      previewBox.stopPreview();
      previewBox.destroyPreview();

      LocalScenariosJSONBean scenariosData = buildScenariosFromPhotos(getPhotos());
      ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
      manager.addScenario(scenariosData);
      scenarioIndex = manager.getScenarioIndex(scenariosData);
      previewBox.setStartScenarioIndex(scenarioIndex);
      previewBox.setEndScenarioIndex(scenarioIndex);
      previewBox.play();

      initialized = true;
    }
    else {
      previewBox.setStartScenarioIndex(scenarioIndex);
      previewBox.setEndScenarioIndex(scenarioIndex);
      previewBox.play();
    }
  }

  /**
   * Re-fetches only the remote photo template list; it is called after a login or a successful VIP
   * purchase.
   */
  public final void reloadPhotoTemplates() {
    if (templateManager != null) {
      templateManager.fetchTemplateList("photo", "short_film_photo");
    }
  }

  /**
   * Restores the menus and grid. The strip is shown again only if it holds at least one scenario,
   * so an empty strip stays hidden after leaving full screen.
   */
  public final void showChrome() {
    topLayout.setVisibility(View.VISIBLE);
    bottomLayout.setVisibility(View.VISIBLE);
    templateGrid.setVisibility(View.VISIBLE);

    List<LocalScenariosJSONBean> datas = previewWindowView.getData();
    boolean hasData = ValidationUtils.isCollectionNotEmpty(datas);
    if (hasData) {
      previewWindowView.setVisibility(View.VISIBLE);
    }

    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * With a non-empty message, a one-button dialog is shown: confirming sends a logged-out user to
   * login, and a logged-in user to the VIP center with the given source tag. Without a message, a
   * plain dialog with no cancel button shows a fixed "template unavailable" text.
   */
  public final void showTemplateAlert(String alertMsg, final String source) {
    if (ValidationUtils.isStringNotEmpty(alertMsg)) {
      CommonDialog.showSingleButton(this, alertMsg, new CommonDialog.ActionListener() {
        @Override
        public void onConfirm() {
          boolean isLogin = ServerHandler.isLoggedIn();
          if (!isLogin) {
            RegisterAndLoginActivity.showActivity(PhotoChooserMainActivity.this, true, false);
            return;
          }
          NewVipCenterActivity.showActivity(PhotoChooserMainActivity.this, source);
        }

        @Override
        public void onCancel() {
        }
      });
    }
    else {
      CommonDialog dialog = new CommonDialog(PhotoChooserMainActivity.this);
      dialog.setCancelVisible(false);
      dialog.setMessage("当前模板不可用");
      dialog.show();
    }
  }

  /**
   * Shows only for photo_type "1" or "2", and then expects photo_type_alert to be set. The dialog
   * is shown only while the activity is still alive.
   */
  public final void showPhotoTypeAlert(ShortFilmTemplateItemBean template) {
    if ("1".equals(template.photo_type) || "2".equals(template.photo_type)) {
      final Dialog dialog = new Dialog(this, R.style.PushTransparentNormalDialogTheme);
      View v = View.inflate(PhotoChooserMainActivity.this, R.layout.dialog_photo_type, null);
      // logo image of the photo type dialog
      ImageView iv_logo = (ImageView) v.findViewById(2131364307);
      TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
      View iv_close = v.findViewById(R.id.iv_close);

      ImageLoader.loadImageWithBlurTransform(
          this, template.photo_type_alert.logo_url, 0, 8, iv_logo);
      tv_desc.setText(template.photo_type_alert.desc);

      iv_close.setOnClickListener(new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
          dialog.dismiss();
          SensorsDataAutoTrackHelper.trackViewOnClick((v));
        }
      });

      dialog.setContentView(v);
      if (!isFinishing() && !isDestroyed()) {
        dialog.show();
      }
    }
  }

  /**
   * Stops the main player and adds the scenario to the shared manager temporarily under
   * dialogScenarioIndex. The dialog and its player are built once and reused. The first time,
   * playback waits for the dialog's surface to become available; later opens play straight away.
   * Dismissing removes the temporary scenario and resumes the main preview at scenarioIndex. A
   * null scenario is ignored.
   */
  public final void showPreviewDialog(LocalScenariosJSONBean scenariosData) {
    if (scenariosData == null) {
      return;
    }

    if (previewBox != null) {
      previewBox.stopPreview();
      previewBox.destroyPreview();
    }

    ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
    manager.addScenario(scenariosData);
    dialogScenarioIndex = manager.getScenarioIndex(scenariosData);

    if (previewDialog == null) {
      previewDialog = new Dialog(this, R.style.dialog);
      ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
      previewView = LayoutInflater.from(this).inflate(R.layout.dialog_common_preview, rootView, false);

      previewDialog.setContentView(previewView);
      // player of the preview dialog
      dialogPreviewBox = (BaseFilmPreviewBox) previewView.findViewById(2131366762);

      dialogPreviewBox.setPlayerStyle(BaseFilmPreviewBox.PlayerStyle.Single);
      dialogPreviewBox.setStartScenarioIndex(scenarioIndex);
      dialogPreviewBox.setEndScenarioIndex(scenarioIndex);
      dialogPreviewBox.hideFullScreenButton();

      dialogPreviewBox.setOnSurfaceTextureListener(new BaseFilmPreviewBox.SurfaceTextureCallback() {
        @Override
        public void onSurfaceTextureAvailable() {
          // dialogScenarioIndex is read when the surface appears, so it reflects the scenario most
          // recently passed in.
          dialogPreviewBox.setStartScenarioIndex(dialogScenarioIndex);
          dialogPreviewBox.setEndScenarioIndex(dialogScenarioIndex);
          dialogPreviewBox.play();
        }

        @Override
        public void onSurfaceTextureDestroy() {
        }
      });

      dialogPreviewBox.setOnPrepareCallback(new BaseFilmPreviewBox.PrepareCallback() {
        @Override
        public void onPrepareInitCallback() {
        }

        @Override
        public void onPrepareReadyCallback() {
          MyApplication.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
              dismissLoadingDialog();
            }
          });
        }
      });
    }
    else {
      dialogPreviewBox.setStartScenarioIndex(dialogScenarioIndex);
      dialogPreviewBox.setEndScenarioIndex(dialogScenarioIndex);
      dialogPreviewBox.play();
    }

    previewDialog.show();

    // The dialog window is widened to the full screen width after it is shown.
    WindowManager.LayoutParams layoutParamsn = previewDialog.getWindow().getAttributes();
    layoutParamsn.width = ScreenUtils.getScreenWidth();
    previewDialog.getWindow().setAttributes(layoutParamsn);

    // The dismiss listener is replaced on each call, and onDestroy clears it before its own
    // cleanup to avoid restarting the main preview.
    previewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        dialogPreviewBox.stopPreview();
        dialogPreviewBox.destroyPreview();
        ShortFilmJSONManager.INS.removeScenario(dialogScenarioIndex);

        previewBox.setStartScenarioIndex(scenarioIndex);
        previewBox.setEndScenarioIndex(scenarioIndex);
        previewBox.play();
      }
    });

    ((LinearLayout) previewView.findViewById(R.id.ll_container)).setOnClickListener(new View.OnClickListener() {
      // Tapping the container dismisses the dialog, which triggers the dismiss listener's cleanup.
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        if (previewDialog != null && previewDialog.isShowing()) {
          previewDialog.dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick((v));
      }
    });
  }

  /**
   * Shared exit path for the close button, the back button and the strip's finish action. It stops
   * the main player, removes the sample scenario only if one was registered, and clears
   * initialized so onDestroy does not remove it again.
   */
  public void activityFinish() {
    previewBox.stopPreview();
    previewBox.destroyPreview();
    ShortFilmJSONManager manager = ShortFilmJSONManager.INS;
    if (initialized) {
      manager.removeScenario(scenarioIndex);
      initialized = false;
    }
    finish();
  }

  @Override
  public void onBackPressed() {
    if (fullScreen) {
      // In full screen, back only asks the preview box to leave full screen; the activity stays
      // open.
      previewBox.exitFullScreen();
    }
    else {
      activityFinish();
    }
  }

  /**
   * The preview box is also registered with this listener but matches no case, so tapping it is
   * only tracked.
   */
  @Override
  @SensorsDataInstrumented
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_close:
        StatUtil.onEvent(20400);
        activityFinish();
        break;
      case R.id.iv_next:
        RichTextHelper.disableViewTemporarily(view);
        proceedWithTemplate();
        break;
    }
    SensorsDataAutoTrackHelper.trackViewOnClick((view));
  }

  /**
   * Closes immediately if the shared manager has no short-film JSON, since every scenario built
   * here is added to it. handler must be created before startTemplateLoading, whose worker posts
   * to it. The EventBus registration here is paired with the unregister in onDestroy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (ShortFilmJSONManager.INS.getShortFilmJSON() == null) {
      finish();
      return;
    }

    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    setContentView(R.layout.activity_photo_chooser_main);
    previewBox = (BaseFilmPreviewBox) findViewById(R.id.player_container);
    closeButton = (ImageView) findViewById(R.id.iv_close);
    tipText = (TextView) findViewById(R.id.tv_tip);
    nextButton = (ImageView) findViewById(R.id.iv_next);
    templateGrid = (GridView) findViewById(R.id.gv_template);
    previewWindowView = (HorizontalPreviewWindow) findViewById(R.id.horizontal_preview_window);
    rootFrame = (FrameLayout) findViewById(R.id.fl_root);
    topLayout = (RelativeLayout) findViewById(R.id.rl_topmenu);
    bottomLayout = (RelativeLayout) findViewById(R.id.ll_bottom_menu);
    previewBox.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    handler = new Handler();
    CloudLogUtil.INSTANCE.writeLine(getClassName() + ":onCreate");
    EventBus.getDefault().register(this);

    // The loading thread starts before the adapter exists; its UI callback null-checks the adapter
    // for that reason.
    startTemplateLoading();

    setupDownloadHandler();
    setupAdapter();
    setupListeners();
    setupPreviewBox();
  }

  /**
   * If the preview dialog is still showing, its dismiss listener is cleared first so dismissing
   * does not restart the main preview during teardown; the dialog's scenario is then cleaned up
   * here. The sample scenario is removed only if activityFinish has not already done so. For
   * example, after the close button, initialized is already false and that block is skipped.
   */
  @Override
  public void onDestroy() {
    if (previewDialog != null && previewDialog.isShowing()) {
      previewDialog.setOnDismissListener(null);
      previewDialog.dismiss();
      dialogPreviewBox.stopPreview();
      dialogPreviewBox.destroyPreview();
      ShortFilmJSONManager.INS.removeScenario(dialogScenarioIndex);
    }
    if (initialized) {
      previewBox.stopPreview();
      previewBox.destroyPreview();
      ShortFilmJSONManager.INS.removeScenario(scenarioIndex);
      initialized = false;
    }
    AppUtil.safeDismiss(loadingDialog);
    dismissLoadingDialog();
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(BuyVipSuccessEvent event) {
    // Only a "success" message triggers a re-fetch, so template availability reflects the
    // purchase.
    if ("success".equals(event.getMsg())) {
      reloadPhotoTemplates();
    }
  }

  /**
   * Playback restarts through setupDefaultScenario when the preview box next reports its surface
   * as available.
   */
  @Override
  public void onPause() {
    previewBox.stopPreview();
    super.onPause();
  }

  /**
   * Store refresh callback: it reloads the local list and local flags off the main thread, then
   * redraws the grid on the UI thread.
   */
  @Override
  public void onRefresh() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (templateManager != null) {
          templateManager.loadTemplatesForKey("short_film_photo");
          templateManager.updateLocalFlags();
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (loadingDialogOwner != null) {
              loadingDialogOwner.notifyDataSetChanged();
            }
          }
        });
      }
    }).start();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Does nothing if the progress dialog is already showing, and reuses an existing instance.
   * dismissLoadingDialog closes it and nulls the field.
   */
  public final void showDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      return;
    }

    if (progressDialog == null) {
      progressDialog = AppUtil.getProgressDialog(this, "加载中...");
    }

    if (Looper.myLooper() == null) {
      Looper.prepare();
      Looper.loop();
    }

    AppUtil.safeShow(progressDialog);
  }

  /**
   * Cancelable dialog shown while strip scenarios are being committed. It is shown only while the
   * activity is alive and is dismissed in onDestroy.
   */
  public final void showLoadingDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      return;
    }

    if (loadingDialog == null) {
      loadingDialog = AppUtil.getCancelableProgressDialog(this, MyApplication.getAppContext().getString(R.string.loading));
    }

    if (Looper.myLooper() == null) {
      Looper.prepare();
      Looper.loop();
    }

    if (ActivityUtils.isActivityAlive(this)) {
      AppUtil.safeShow(loadingDialog);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(LoginEvent event) {
    // After a login, the remote template list is fetched again.
    reloadPhotoTemplates();
  }

  /**
   * Each picked MediaInfo becomes a LocalPhotoBean that carries the temp path and etag, rotation,
   * crop rect and original path. The group is built against the current template, appended to the
   * strip and previewed at once.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(PhotoChooserEvent event) {
    List<LocalPhotoBean> photos = new ArrayList<>();
    for (MediaInfo info : event.list) {
      LocalPhotoBean photo = new LocalPhotoBean();
      photo.path = info.imageTempPath;
      photo.etag = info.imageTempEtag;
      photo.rotate = info.picRotateDegree;
      photo.rect = info.imageRect;
      photo.originPath = info.imagePath;
      photos.add(photo);
    }
    LocalScenariosJSONBean scenariosData = buildScenariosFromPhotos(photos);
    previewWindowView.addItem(scenariosData);
    showPreviewDialog(scenariosData);
  }

  /**
   * Grid adapter that reads rows directly from templateManager. It also decides download versus
   * selection when a row is tapped.
   */
  public class TemplateAdapter
      extends BaseAdapter
      implements AdapterView.OnItemClickListener {

    public Context context;
    public LayoutInflater inflater;

    public TemplateAdapter(Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      // Reports zero rows until the store exists, so the grid stays empty while templates load.
      return templateManager != null ? templateManager.getTemplateCount() : 0;
    }

    @Override
    public ShortFilmTemplateItemBean getItem(int position) {
      // Positions at or past the count give null; getView then leaves the row unbound.
      if (templateManager != null && position < getCount()) {
        return templateManager.getTemplateItem(position);
      }
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * Binds a template row and, as a side effect, updates the tip text and selectedPosition for
     * the highlighted row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (null == convertView) {
        convertView = inflater.inflate(R.layout.gv_item_video_list, parent, false);
      }

      ShortFilmTemplateItemBean item = getItem(position);
      ViewHolder vh = getViewHolder(convertView);
      if (item == null) return convertView;

      // The logo view's tag holds the template_id of the image last requested, so a recycled row
      // reloads only when it now shows a different template. A logo file already on disk is
      // preferred over its URL.
      String imageTag = (String) vh.logoImage.getTag();
      if (imageTag == null || !imageTag.equals(item.template_id)) {
        vh.logoImage.setTag(item.template_id);

        String localLogoPath = AppConfig.externalDir + item.logo_path;
        if (FileUtils.isFileExists(localLogoPath)) {
          ImageLoader.loadImageWithBlurTransform(
              PhotoChooserMainActivity.this, localLogoPath, 0, 4, vh.logoImage);
        }
        else {
          ImageLoader.loadImageWithBlurTransform(
              PhotoChooserMainActivity.this, item.logo_url, 0, 4, vh.logoImage);
        }
      }

      vh.logoImage.setTag(item.template_id);

      vh.leftTagImage.setVisibility(
          ValidationUtils.isStringNotEmpty(item.left_tag_url) ? View.VISIBLE : View.GONE);
      vh.rightTagImage.setVisibility(
          ValidationUtils.isStringNotEmpty(item.right_tag_url) ? View.VISIBLE : View.GONE);
      if (ValidationUtils.isStringNotEmpty(item.left_tag_url)) {
        ImageLoader.loadImage(
            PhotoChooserMainActivity.this, item.left_tag_url, 0, vh.leftTagImage);
      }
      if (ValidationUtils.isStringNotEmpty(item.right_tag_url)) {
        ImageLoader.loadImage(
            PhotoChooserMainActivity.this, item.right_tag_url, 0, vh.rightTagImage);
      }

      vh.nameText.setText(item.name);
      // The download icon shows only when the template is neither downloading nor local; the
      // progress ring shows only while downloading.
      vh.downloadIcon.setVisibility((item.isDownLoading || item.isLocal) ? View.GONE : View.VISIBLE);
      vh.downloadProgress.setVisibility(item.isDownLoading ? View.VISIBLE : View.GONE);
      if (item.isDownLoading) {
        vh.downloadProgress.setProgress(item.progress, null);
      }

      // With a selection, the matching row is highlighted and the tip shows its photo range: for a
      // template named "Travel" with min 1 and max 9, the tip reads "Travel：可选1-9张". With no
      // selection, row 0 is highlighted with the default text.
      if (selectedTemplate != null) {
        if (item.equals(selectedTemplate)) {
          vh.selectedMask.setVisibility(View.VISIBLE);
          vh.nameText.setTextColor(Color.parseColor("#FFFFFFFF"));
          tipText.setText(selectedTemplate.name + "：可选" + item.photo_min_count + "-" + item.photo_max_count + "张");
          selectedPosition = position;
        } else {
          vh.selectedMask.setVisibility(View.INVISIBLE);
          vh.nameText.setTextColor(Color.parseColor("#FF999999"));
        }
      }
      else {
        if (position == 0) {
          vh.selectedMask.setVisibility(View.VISIBLE);
          vh.nameText.setTextColor(Color.parseColor("#FFFFFFFF"));
          tipText.setText("默认：可选1-200张");
          selectedPosition = 0;
        }
        else {
          vh.selectedMask.setVisibility(View.INVISIBLE);
          vh.nameText.setTextColor(Color.parseColor("#FF999999"));
        }
      }

      // Square cell size: the screen width minus 62dp, split over 9 columns on tablets or 4
      // otherwise. On a 1080px screen at density 3, 62dp is 186px, and (1080-186)/4 gives 223px
      // with integer division; the logo is 2dp (6px) smaller, so 217px.
      int itemWidth;
      if (FoldScreenUtils.INSTANCE.isTabletContext(PhotoChooserMainActivity.this.activity)) {
        itemWidth = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(62)) / 9;
      }
      else {
        itemWidth = (AppUtil.getScreenWidth(context) - AppUtil.dp2px(62)) / 4;
      }

      ViewGroup.LayoutParams cardLayoutParams = vh.cardContainer.getLayoutParams();
      cardLayoutParams.width = itemWidth;
      cardLayoutParams.height = itemWidth;
      vh.cardContainer.setLayoutParams(cardLayoutParams);

      ViewGroup.LayoutParams logoLayoutParams = vh.logoImage.getLayoutParams();
      logoLayoutParams.width = itemWidth - AppUtil.dp2px(2);
      logoLayoutParams.height = itemWidth - AppUtil.dp2px(2);
      vh.logoImage.setLayoutParams(logoLayoutParams);

      return convertView;
    }

    /**
     * Tapping the current row, or a template that is still downloading, does nothing beyond a
     * toast or tracking. A template that is not local starts downloading, and so does a local one
     * with incomplete files. Only a fully downloaded template becomes the selection. Every path
     * records the click before returning.
     */
    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (selectedPosition == position) {
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        return;
      }

      ShortFilmTemplateItemBean template = getItem(position);

      if (template.isDownLoading) {
        ToastUtils2.showShortToast(PhotoChooserMainActivity.this, "正在下载中");
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        return;
      }

      if (!template.isLocal) {
        // The item is marked as downloading before the request, so a second tap hits the toast
        // branch above instead of starting another download.
        template.isDownLoading = true;
        downloadPresenter.downloadShortFilm(template);
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        return;
      }

      boolean ok = template.checkAllFilesDownloaded();

      if (ok) {
        // Clears isSelect on every template so only the tapped one stays selected.
        for (int i = 0; i < getCount(); i++) {
          ShortFilmTemplateItemBean item = getItem(i);
          item.isSelect = false;
        }

        template.isSelect = true;
        selectedPosition = position;
        selectTemplate(template);
        loadingDialogOwner.notifyDataSetChanged();
      }
      else {
        template.isDownLoading = true;
        downloadPresenter.downloadShortFilm(template);
      }
      SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * Caches the row's child views in the row's tag, so findViewById runs only once per inflated
     * row.
     */
    public final ViewHolder getViewHolder(View tag) {
      ViewHolder vh = (ViewHolder) tag.getTag();
      if (vh == null) {
        vh = new ViewHolder();
        vh.logoImage = (ImageView) tag.findViewById(R.id.iv_logo);
        vh.leftTagImage = (RoundRectImageView) tag.findViewById(R.id.iv_ltag);
        vh.downloadIcon = (ImageView) tag.findViewById(R.id.iv_download);
        vh.downloadProgress = (DownloadProgressCircleView) tag.findViewById(R.id.dpcv_download_progress);
        vh.rightTagImage = (ImageView) tag.findViewById(R.id.iv_stag);
        vh.nameText = (TextView) tag.findViewById(R.id.tv_name);
        vh.selectedMask = (RelativeLayout) tag.findViewById(R.id.rl_divider);
        vh.cardContainer = (CardView) tag.findViewById(R.id.card_item);
        tag.setTag(vh);
      }

      return vh;
    }

    /**
     * Holds the views of one grid row; getView reads them on every bind.
     */
    public class ViewHolder {
      public ImageView logoImage;
      public ImageView downloadIcon;
      public DownloadProgressCircleView downloadProgress;
      public RoundRectImageView leftTagImage;
      public ImageView rightTagImage;
      public TextView nameText;
      public RelativeLayout selectedMask;
      public CardView cardContainer;

      public ViewHolder() {
      }
    }
  }
}
