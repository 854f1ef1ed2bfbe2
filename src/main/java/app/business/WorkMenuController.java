/*
 * Shows bottom-sheet action menus for one work (a video, album or draft) held in the works field,
 * and carries out the chosen action: deleting it, exporting it, editing its cover and name,
 * sharing it, or reopening it in an editor. Callers set the work with setWorks, then call a show
 * method; each menu dispatches on the clicked item's key to deleteWorks, exportSlide, a callback
 * or an edit screen started for result with request code 1041. The host activity must forward
 * onActivityResult, so that cover edits are written back through the DAOs and any pending export
 * result reaches the SlideExporter. Deletions and edits are reported to the WorkActionListener,
 * and the location index becomes the "place" value attached to menu analytics events.
 */
package app.business;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.tools.SlideCacheHandler;
import app.videocallback.MenuCallback;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.Works;
import cn.galvivo.bean.eventbus.DeleteDraftEvent;
import cn.galvivo.modules.album_new.model.bean.DraftBean;
import cn.galvivo.modules.album_new.model.bean.MediaSingleInstance;
import cn.galvivo.modules.album_new.ui.activity.StudioPreviewActivity;
import cn.galvivo.modules.short_film.activity.ShortFilmEditMainActivity;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.manager.ShowActivityCheckManger;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.DraftDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.activity.ShareActivity;
import cn.galvivo.ui.activity.VideoEditInfoActivity;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.handler.SlidePrivilegeHandler;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.DateUtils;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.ActivityUtils;
import app.draft.DraftManager;
import events.EventDispatcher;
import json.JsonUtil;
import loading.LoadingManager;
import app.media3.DraftNavigator;
import app.media3.SlideExporter;
import popup.PopItem;
import presenter.BasePresenter2;
import app.richtext.ShortFilmCacheStore;
import analytics2.StatUtil;
import app.media5.LegacyWorkUpgrader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkMenuController extends BasePresenter2 {
    public Activity activity;
    public WorkMenuController.WorkActionListener listener;
    public Works works;
    /**
     * Slide handed to the cover and name editor; onActivityResult copies the returned logo and
     * name onto this same object, so it must stay set until that result arrives.
     */
    public Slide editingSlide;
    /**
     * Slide whose export is in progress; onActivityResult hands any result to the exporter for it
     * and then clears it.
     */
    public Slide pendingSlide;
    /**
     * Created lazily by the first exportSlide call and reused for later exports.
     */
    public SlideExporter exporter;
    /**
     * Screen index turned into an analytics label by getPlaceName; 0, 1 and 2 are mapped, and any
     * other value gives an empty label.
     */
    public int location;

    /**
     * Leaves location at 0, so events from menus built here are labelled "unpublish".
     */
    public WorkMenuController(Activity activity, WorkMenuController.WorkActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public WorkMenuController(Activity activity, WorkMenuController.WorkActionListener listener, int location) {
        this.activity = activity;
        this.listener = listener;
        this.location = location;
    }

    public void setWorks(Works works) {
        this.works = works;
    }

    /**
     * Uses type 0 (text-only items), not deleted and a null storage. A Slide that is neither a
     * Video nor an Album, or a null works, shows no menu.
     */
    public void showDefaultMenu() {
        if (works instanceof Slide) {
            if (works instanceof Video) {
                this.showVideoActions(0, false, null);
            } else if (works instanceof Album) {
                this.showAlbumMenu(0, false, null);
            }
        } else if (works instanceof Draft) {
            this.showDraftMenu();
        }
    }

    /**
     * Same dispatch as showDefaultMenu, but passes the caller's options on; the draft menu ignores
     * all three parameters.
     */
    public void showMenuFor(int type, boolean deleted, String storage) {
        if (works instanceof Slide) {
            if (works instanceof Video) {
                this.showVideoActions(type, deleted, storage);
            } else if (works instanceof Album) {
                this.showAlbumMenu(type, deleted, storage);
            }
        } else if (works instanceof Draft) {
            this.showDraftMenu();
        }
    }

    /**
     * Type 1 builds items with icons and one set of labels; any other type builds text-only items
     * with other labels. "update" is offered only when the slide type equals 5, and "cancel" is
     * always last.
     */
    public void showVideoActions(int type, boolean deleted, String storage) {
        Video works = (Video) this.works;
        List<PopItem> popItems = new ArrayList<>();
        // Boxed so that equals compares it with the Integer from getSlideType; a null slide type
        // is checked first and leaves out "update".
        Integer videoType = Integer.valueOf(5);
        if (type == 1) {
            popItems.add(new PopItem("save", 2131231821, MyApplication.getToString(2131887951)));
            popItems.add(new PopItem("delete", 2131231817, MyApplication.getToString(2131886669)));
            if (works.getSlideType() != null && works.getSlideType().equals(videoType)) {
                popItems.add(new PopItem("update", 2131231887, MyApplication.getToString(2131886424)));
            }
        } else {
            popItems.add(new PopItem("save", MyApplication.getToString(2131887958)));
            popItems.add(new PopItem("delete", MyApplication.getToString(2131886660)));
            if (works.getSlideType() != null && works.getSlideType().equals(videoType)) {
                popItems.add(new PopItem("update", MyApplication.getToString(2131886424)));
            }
        }

        popItems.add(new PopItem("cancel", MyApplication.getToString(2131886412)));
        BottomPopDialog dialog = new BottomPopDialog(this.activity, 0, type, false);
        dialog.setItems(popItems);
        dialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item) {
                String action = item.getKey();

                switch (action) {
                    case "cancel":
                        dialog.dismiss();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("place", WorkMenuController.this.getPlaceName());
                        StatUtil.onEvent(53721015, map);
                        break;
                    case "delete":
                        // deleteWorks only opens a confirmation dialog, so this event is logged
                        // before the user has answered it.
                        WorkMenuController.this.deleteWorks(WorkMenuController.this.works);
                        map = new HashMap<>();
                        map.put("place", WorkMenuController.this.getPlaceName());
                        StatUtil.onEvent(53721014, map);
                        break;
                    case "update":
                        // The deleted flag is fixed when the menu is built. For a deleted work a
                        // toast is shown and the method returns before any event is logged or the
                        // editor is opened.
                        if (deleted) {
                            ToastUtils2.showShortToast("作品已删除，无法更换封面");
                            return;
                        }
                        StatUtil.onEvent(52104032);
                        Intent intent = new Intent(WorkMenuController.this.activity, VideoEditInfoActivity.class);
                        intent.putExtra("video", works);
                        intent.putExtra("storage", storage);
                        WorkMenuController.this.activity.startActivityForResult(intent, 1041);
                        // Stored after launching the editor; it is read only later, when the 1041
                        // result comes back through onActivityResult.
                        WorkMenuController.this.editingSlide = works;
                        break;
                    case "save":
                        StatUtil.onEvent(52104031);
                        // Standard-quality export; exportSlide records the slide as pending before
                        // starting.
                        WorkMenuController.this.exportSlide(works, false);
                        break;
                    case "share":
                        WorkMenuController.this.shareWork();
                        break;
                    case "export_hd":
                        WorkMenuController.this.exportSlide(works, true);
                }

            }
        });

        dialog.show();
    }

    /**
     * Same layout rules as the video menu, except that "update" is always offered, since albums
     * have no slide-type check.
     */
    public void showAlbumMenu(int type, boolean deleted, String storage) {
        Album works = (Album) this.works;
        List<PopItem> popItems = new ArrayList<>();
        if (type == 1) {
            popItems.add(new PopItem("save", 2131231821, MyApplication.getToString(2131887951)));
            popItems.add(new PopItem("delete", 2131231817, MyApplication.getToString(2131886669)));
            popItems.add(new PopItem("update", 2131231887, MyApplication.getToString(2131886424)));
        } else {
            popItems.add(new PopItem("save", MyApplication.getToString(2131887958)));
            popItems.add(new PopItem("delete", MyApplication.getToString(2131886660)));
            popItems.add(new PopItem("update", MyApplication.getToString(2131886424)));
        }

        popItems.add(new PopItem("cancel", MyApplication.getToString(2131886412)));
        BottomPopDialog dialog = new BottomPopDialog(this.activity, 0, type, false);
        dialog.setItems(popItems);
        dialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item) {
                String action = item.getKey();

                switch (action) {
                    case "delete":
                        WorkMenuController.this.deleteWorks(WorkMenuController.this.works);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("place", WorkMenuController.this.getPlaceName());
                        StatUtil.onEvent(53721014, map);
                        break;
                    case "cancel":
                        dialog.dismiss();
                        map = new HashMap<>();
                        map.put("place", WorkMenuController.this.getPlaceName());
                        StatUtil.onEvent(53721015, map);
                        break;
                    case "update":
                        if (deleted) {
                            ToastUtils2.showShortToast("作品已删除，无法更换封面");
                            return;
                        }
                        Intent intent = new Intent(WorkMenuController.this.activity, VideoEditInfoActivity.class);
                        intent.putExtra("video", works);
                        intent.putExtra("storage", storage);
                        WorkMenuController.this.activity.startActivityForResult(intent, 1041);
                        // Recorded so onActivityResult can copy the edited logo and name back and
                        // save them through AlbumDao.
                        WorkMenuController.this.editingSlide = works;
                        StatUtil.onEvent(52104032);
                        break;
                    case "save":
                        WorkMenuController.this.exportSlide(works, false);
                        StatUtil.onEvent(52104031);
                        break;
                    case "share":
                        WorkMenuController.this.shareWork();
                }

            }
        });

        dialog.show();
    }

    /**
     * Offers only delete (with its own text colour) and cancel, in a dialog built with the default
     * constructor.
     */
    public void showDraftMenu() {
        Draft works = (Draft) this.works;
        List<PopItem> popItems = new ArrayList<>();
        PopItem deleteItem = new PopItem("delete", MyApplication.getToString(2131886660));
        deleteItem.setTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131099812));
        popItems.add(deleteItem);
        popItems.add(new PopItem("cancel", MyApplication.getToString(2131886412)));
        BottomPopDialog dialog = new BottomPopDialog(this.activity);
        dialog.setItems(popItems);
        dialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item) {
                String action = item.getKey();
                HashMap<String, String> map;
                switch (action) {
                    case "cancel":
                        map = new HashMap<>();
                        map.put("place", WorkMenuController.this.getPlaceName());
                        StatUtil.onEvent(53721015, map);
                        dialog.dismiss();
                        break;
                    case "delete":
                        map = new HashMap<>();
                        map.put("place", WorkMenuController.this.getPlaceName());
                        StatUtil.onEvent(53721014, map);
                        // Logged before deleteWorks opens its confirmation, so it counts the menu
                        // choice, not a completed deletion.
                        WorkMenuController.this.deleteWorks(WorkMenuController.this.works);
                }

            }
        });
        dialog.show();
    }

    /**
     * Does nothing when the float-window check returns true. Videos whose race is "new_album" open
     * in the studio editor and all other videos open in the short-film editor.
     */
    public void openWork() {
        if (ShowActivityCheckManger.INS.checkFloatWindowState()) {
            return;
        }
        if (this.works instanceof Video) {
            Video video = (Video) this.works;
            if (video.getRace() != null && video.getRace().equals("new_album")) {
                this.openStudioEdit(video);
            } else {
                this.openShortFilmEdit(video);
            }
        } else if (this.works instanceof Draft) {
            final Draft draft = (Draft) this.works;
            // Only draft slide types 8 and 4396 are handled, and only while an activity is
            // attached; drafts of any other type are ignored.
            if (8 == draft.getSlideType()) {
                if (this.activity != null) {
                    DraftManager.openDraftWithPermission(this.activity, draft);
                }
            } else if (4396 == draft.getSlideType() && this.activity != null) {
                DraftNavigator.openShortFilmDraft(this.activity, draft);
            }
        }

    }

    /**
     * Only videos can be shared; for albums, drafts or a null work nothing happens.
     */
    public void shareWork() {
        if (this.works != null) {
            if (this.works instanceof Slide) {
                if (this.works instanceof Video) {
                    Video video = (Video) this.works;
                    // The limit is checked only for a positive duration. With a limit of 300, a
                    // duration of 301 is blocked with a toast showing the formatted limit, while
                    // 300 passes because the test is strictly greater.
                    if (video.getDuration() > 0) {
                        int shareVideoDuration = SlidePrivilegeHandler.INS.getVideoShareTimeLimit();
                        if (video.getDuration() > shareVideoDuration) {
                            ToastUtils2.showShortToast(this.activity, DateUtils.formatDuration(shareVideoDuration, MyApplication.getToString(2131887667)));
                            return;
                        }
                    }

                    Intent intent = new Intent(activity, ShareActivity.class);
                    intent.putExtra("data", video);
                    this.activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Loads the video's saved draft into the MediaSingleInstance singleton and then opens
     * StudioPreviewActivity in edit mode.
     */
    public final void openStudioEdit(final Video video) {
        String configPath = FilePathUtil.resolvePath(video.getConfigPath());
        // Falls back to the JSON file beside the video when the stored config path does not end in
        // .json or is not a valid file. For example, "w/clip.mp4" becomes "w/clip.json"; replace
        // changes every ".mp4" in the path.
        if (!configPath.endsWith(".json") || !FileUtil.isValidFile(configPath)) {
            configPath = video.getMp4Path().replace(".mp4", ".json");
            configPath = FilePathUtil.resolvePath(configPath);
        }

        String serPath = FilePathUtil.resolvePath(video.getMp4Path().replace(".mp4", ".ser"));
        // The .ser file beside the video is read only when the JSON draft cannot be loaded.
        DraftBean draftBean = SlideCacheHandler.loadDraft(configPath);
        if (draftBean == null) {
            draftBean = (DraftBean) SlideCacheHandler.loadObject(serPath);
        }

        if (draftBean != null) {
            // Fills the singleton on the calling thread before the background work starts.
            draftBean.draftBeanToMediaInfoSingleInstance();
            (new Thread(new Runnable() {
                public void run() {
                    DraftManager.removeMissingResources();
                    MyApplication.getUiHandler().post(new Runnable() {
                        public void run() {
                            MediaSingleInstance instance = MediaSingleInstance.INSTANCE;
                            instance.createdVideo = video;
                            // A new draft with a fresh UUID is created each time, so editing a
                            // published video never reuses an older draft.
                            instance.draft = DraftManager.createDraft(AppUtil.getUUID(), video.getSlideCode());
                            // -1 is used when the topic id is empty; a non-numeric id makes
                            // parseInt throw.
                            int intTopicIdPara = -1;
                            if (ValidationUtils.isStringNotEmpty(instance.topicId)) {
                                intTopicIdPara = Integer.parseInt(instance.topicId);
                            }

                            int intTemplatePara = -1;
                            if (ValidationUtils.isStringNotEmpty(instance.mTemplateId)) {
                                intTemplatePara = Integer.parseInt(instance.mTemplateId);
                            }

                            StudioPreviewActivity.LaunchParams params = (new StudioPreviewActivity.LaunchParams()).setEdit(true).setTopicId(intTopicIdPara).setProjectId(instance.projectId).setProjectName(instance.projectName).setPrivacyType2(video.getPrivacy_type()).setTemplateId(intTemplatePara);
                            StudioPreviewActivity.showActivity(WorkMenuController.this.activity, params);
                        }
                    });
                }
            })).start();
        } else {
            // Reached when neither the JSON nor the .ser file gives a draft.
            ToastUtils2.showShortToast(this.activity, "配置文件已损坏或丢失，不能编辑了！");
        }

    }

    /**
     * Chooses between three paths: a valid config opens the short-film editor, a leftover .ser
     * file goes through the legacy upgrader, and otherwise a toast reports that the config is
     * missing.
     */
    public final void openShortFilmEdit(final Video video) {
        String configPath = FilePathUtil.resolvePath(video.getConfigPath());
        if (!configPath.endsWith(".json") || !FileUtil.isValidFile(configPath)) {
            configPath = video.getMp4Path().replace(".mp4", ".json");
            configPath = FilePathUtil.resolvePath(configPath);
        }

        if (FileUtil.isValidFile(configPath)) {
            StatUtil.onEvent(20006);
            // The editor receives the config path with the base prefix stripped, not the resolved
            // absolute path.
            final String configContent = FilePathUtil.stripBasePrefix(configPath);
            // The activity is started only from the prepare callback, after the default short-film
            // data is in place.
            ShortFilmJSONManager.INS.ensureDefaultExist(this.activity, new ShortFilmJSONManager.PrepareCallback() {
                public void prepare() {
                    Intent intent = new Intent(WorkMenuController.this.activity, ShortFilmEditMainActivity.class);
                    // A new draft with a fresh UUID is serialized to JSON and passed as an extra,
                    // together with the CDN, config path and privacy type.
                    Draft draft = ShortFilmCacheStore.createDraft(AppUtil.getUUID(), video.getSlideCode());
                    intent.putExtra("cdn", video.cdn);
                    intent.putExtra("draft", JsonUtil.toJson(draft));
                    intent.putExtra("config_path", configContent);
                    intent.putExtra("privacy_type", video.getPrivacy_type());
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (this.hasSerFile(video.getMp4Path())) {
            LegacyWorkUpgrader upgrader = new LegacyWorkUpgrader();
            upgrader.upgradeLegacyWork(this.activity, video);
        } else {
            ToastUtils2.showShortToast("配置文件已损坏或丢失，不能编辑了!");
        }

    }

    /**
     * Checks only that the file exists. The .ser path is derived like the JSON fallback, and a
     * null mp4Path throws.
     */
    public final boolean hasSerFile(String mp4Path) {
        String serPath = mp4Path.replace(".mp4", ".ser");
        serPath = FilePathUtil.resolvePath(serPath);
        File serFile = new File(serPath);
        return serFile.exists();
    }

    /**
     * Entry point for menus whose "save" choice is handled by the caller.
     */
    public void showVideoMenu(int type, boolean deleted, String storage, MenuCallback callback) {
        this.buildVideoMenu(type, deleted, storage, callback);
    }

    /**
     * Same items and actions as showVideoActions, except that "save" hands the video to the
     * callback instead of exporting it.
     */
    public final void buildVideoMenu(int type, boolean deleted, String storage, MenuCallback callback) {
        Video works = (Video) this.works;
        List<PopItem> popItems = new ArrayList<>();
        Integer videoType = Integer.valueOf(5);
        if (type == 1) {
            popItems.add(new PopItem("save", 2131231821, MyApplication.getToString(2131887951)));
            popItems.add(new PopItem("delete", 2131231817, MyApplication.getToString(2131886669)));
            if (works.getSlideType() != null && works.getSlideType().equals(videoType)) {
                popItems.add(new PopItem("update", 2131231887, MyApplication.getToString(2131886424)));
            }
        } else {
            popItems.add(new PopItem("save", MyApplication.getToString(2131887958)));
            popItems.add(new PopItem("delete", MyApplication.getToString(2131886660)));
            if (works.getSlideType() != null && works.getSlideType().equals(videoType)) {
                popItems.add(new PopItem("update", MyApplication.getToString(2131886424)));
            }
        }

        popItems.add(new PopItem("cancel", MyApplication.getToString(2131886412)));
        BottomPopDialog dialog = new BottomPopDialog(this.activity, 0, type, false);
        dialog.setItems(popItems);
        dialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
            @Override
            public void onItemClick(PopItem item) {
                String action = item.getKey();
                HashMap<String, String> map;
                switch (action) {
                    case "cancel":
                        dialog.dismiss();
                        map = new HashMap<>();
                        map.put("place", WorkMenuController.this.getPlaceName());
                        StatUtil.onEvent(53721015, map);
                        break;
                    case "delete":
                        WorkMenuController.this.deleteWorks(WorkMenuController.this.works);
                        map = new HashMap<>();
                        map.put("place", WorkMenuController.this.getPlaceName());
                        StatUtil.onEvent(53721014, map);
                        break;
                    case "update":
                        if (deleted) {
                            ToastUtils2.showShortToast("作品已删除，无法更换封面");
                            return;
                        }
                        StatUtil.onEvent(52104032);
                        Intent intent = new Intent(WorkMenuController.this.activity, VideoEditInfoActivity.class);
                        intent.putExtra("video", works);
                        intent.putExtra("storage", storage);
                        WorkMenuController.this.activity.startActivityForResult(intent, 1041);
                        WorkMenuController.this.editingSlide = works;
                        break;
                    case "save":
                        StatUtil.onEvent(52104031);
                        // The callback is used only here, so it may be null only if "save" is
                        // never chosen.
                        callback.onVideoSelected((Video) works);
                        break;
                    case "share":
                        WorkMenuController.this.shareWork();
                        break;
                    case "export_hd":
                        WorkMenuController.this.exportSlide(works, true);
                }

            }
        });

        dialog.show();
    }

    /**
     * Each call replaces pendingSlide, so only the most recent export gets its result routed
     * through onActivityResult.
     */
    public final void exportSlide(Slide slide, boolean hd) {
        if (this.exporter == null) {
            this.exporter = new SlideExporter(this.activity);
        }

        this.pendingSlide = slide;
        this.exporter.exportSlide(slide, hd);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the cover editor's request code with RESULT_OK (-1). The edit is written
        // back only while a listener is attached and a slide was recorded.
        if (requestCode == 1041 && resultCode == -1) {
            Slide updatedSlide = (Slide) data.getSerializableExtra("video");
            if (this.listener != null && this.editingSlide != null) {
                // Only the logo path, logo etag and name are copied from the returned slide; other
                // changes to it are dropped.
                this.editingSlide.setLogoPath(updatedSlide.getLogoPath());
                this.editingSlide.setLogoEtag(updatedSlide.getLogoEtag());
                this.editingSlide.setName(updatedSlide.getName());
                if (this.editingSlide instanceof Video) {
                    VideoDao.getInstance().update((Video) this.editingSlide);
                } else {
                    AlbumDao.getInstance().update((Album) this.editingSlide);
                }

                this.listener.onUpdate(this.editingSlide);
            }
        }

        // Runs for every request code, including 1041, whenever an export is pending; clearing
        // afterwards delivers one result per export.
        if (this.pendingSlide != null) {
            this.exporter.handleResultForSlide(requestCode, resultCode, data, this.pendingSlide);
            this.pendingSlide = null;
        }

    }

    /**
     * After this, deletions and edits are no longer reported, and cover edits returned in
     * onActivityResult are not saved.
     */
    public void detachListener() {
        this.listener = null;
    }

    /**
     * Drafts are removed from their table. Albums and videos are only marked deleted and saved
     * again with createOrUpdate, so their rows remain.
     */
    public final void deleteWorks(final Works works) {
        CommonDialog.showCancelable(this.activity, this.activity.getString(2131886680), this.activity.getString(2131886660), this.activity.getString(2131886412), new CommonDialog.ActionListener() {
            // The deletion runs in onCancel; onConfirm only records the event.
            public void onCancel() {
                if (works instanceof Draft) {
                    StatUtil.onEvent(52104022);
                    // The listener is told even when the delete returns false; only the loading
                    // refresh depends on the result.
                    boolean result = DraftDao.getInstance().delete((Draft) works);
                    if (WorkMenuController.this.listener != null) {
                        WorkMenuController.this.listener.onDelete(works);
                    }

                    if (result) {
                        LoadingManager.getInstance().refresh();
                    }

                    // Posted after every draft deletion attempt, whatever the result.
                    EventDispatcher.getInstance().post(new DeleteDraftEvent(""));
                } else if (works instanceof Album) {
                    Album album = (Album) works;
                    album.setDeleteFlag(true);
                    AlbumDao.getInstance().createOrUpdate(album);
                    if (WorkMenuController.this.listener != null) {
                        WorkMenuController.this.listener.onDelete(album);
                    }
                } else if (works instanceof Video) {
                    Video video = (Video) works;
                    StatUtil.onEvent(52104033);
                    video.setDeleteFlag(true);
                    VideoDao.getInstance().createOrUpdate(video);
                    if (WorkMenuController.this.listener != null) {
                        WorkMenuController.this.listener.onDelete(video);
                    }
                }

            }

            // Only logs an event for drafts; nothing is deleted on this path.
            public void onConfirm() {
                if (works instanceof Draft) {
                    StatUtil.onEvent(52104023);
                }

            }
        });
    }

    /**
     * For example, location 2 gives "localWork", and a location of 5 gives an empty place value.
     */
    public String getPlaceName() {
        switch (this.location) {
            case 0:
                return "unpublish";
            case 1:
                return "published";
            case 2:
                return "localWork";
            default:
                return "";
        }
    }

    /**
     * Implemented by the screen that shows the work list, so it can drop deleted works and redraw
     * edited ones.
     */
    public interface WorkActionListener {
        void onDelete(Works works);

        void onUpdate(Slide slide);
    }
}
