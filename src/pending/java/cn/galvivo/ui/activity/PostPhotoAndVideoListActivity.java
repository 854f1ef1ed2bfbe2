/*
 * Lets the user pick videos (materials) and photos for a post bar from two paged grids, then
 * prepares the picks and hands them on. Submit runs a fixed chain: selected materials are
 * downloaded and their Normal configs gathered. Next, selected photos whose local file is missing
 * or fails its hash check are downloaded. Finally, each selected photo is queued for slide
 * processing and an UploadPayload goes to ActivityDispatchManager. Both download phases share
 * progressIndex, finishedCount and progressDialog, and the photo phase starts only after every
 * pending material has finished. Download callbacks are posted to mainHandler, so those fields
 * change on the main thread.
 */
package cn.galvivo.ui.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.cache.SlideResTempCache;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.handler.PostApi;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.PostBar;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.StudioPhoto;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.hanlder.DownloadHandler;
import cn.galvivo.ui.activity.hanlder.MaterialDownloader;
import cn.galvivo.ui.activity.hanlder.PhotoConverter;
import cn.galvivo.ui.activity.hanlder.SlidePhotoHandler;
import cn.galvivo.ui.view.LoadingDialog;
import cn.galvivo.ui.view.StudioPhotoDisplayView;
import cn.galvivo.ui.view.StudioVideoDisplayView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FileHashUtil;
import cn.galvivo.util.ListUtil;
import cn.galvivo.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class PostPhotoAndVideoListActivity extends BaseActivity implements OnClickListener {

    private ViewGroup photoContainer;

    /**
     * Created in onCreate, so it is bound to the main looper and runs every posted download
     * callback there.
     */
    protected Handler mainHandler;
    /**
     * Position in the current pending list of the next item whose completion moves the progress
     * bar. Each download phase resets it to 0.
     */
    private int progressIndex;
    /**
     * Counts completed items in the current phase, in any order. The phase ends when it reaches
     * the size of the pending list.
     */
    private int finishedCount;
    private View submitButton;

    private TextView videoTab, photoTab;
    private View currentTab, videoTabIndicator, photoTabIndicator;

    private GridView videoGrid;
    private VideoGridAdapter videoAdapter;

    private List<Material> materials = new ArrayList<Material>();
    /**
     * Holds the Normal config received for each downloaded material, keyed by the Material
     * instance. Entries stay across submits and are overwritten when a material completes again.
     */
    private Map<Material, Normal> materialNormals = new HashMap<>();
    private List<Normal> selectedNormals = new ArrayList<Normal>();
    private List<Material> selectedMaterials = new ArrayList<Material>();
    /**
     * The list handed to the downloader in the current material phase. Callbacks find their item's
     * position here with indexOf.
     */
    private List<Material> pendingMaterials;

    private GridView photoGrid;
    private PhotoGridAdapter photoAdapter;

    private List<Photo> photos = new ArrayList<Photo>();
    private List<Photo> selectedPhotos = new ArrayList<Photo>();
    /**
     * The photo-phase counterpart of pendingMaterials, searched by the photo callbacks.
     */
    private List<Photo> pendingPhotos;

    /**
     * Holds the chosen Normal configs and photos handed to ActivityDispatchManager. The
     * constructor stores the given list references in place of the empty defaults.
     */
    public class UploadPayload {
        private List<Normal> normals = new ArrayList<Normal>();
        private List<Photo> photos = new ArrayList<Photo>();

        public UploadPayload(List<Normal> ns, List<Photo> ps) {
            normals = ns;
            photos = ps;
        }
    }

    private PostBar postBar;
    private boolean runPhotoFlag;

    /**
     * Shared slide state from SlideResTempCache.INS: finished photos and queued tasks, both keyed
     * by full local path, plus the executor that runs the tasks. queueSlidePhoto checks both maps
     * before adding work.
     */
    Map<String, cn.galvivo.bean.Photo> newPhotos = SlideResTempCache.INS.getNewPhotos();
    Map<String, Runnable> newPhotoRunnables = SlideResTempCache.INS.getNewPhotoRunnables();
    ExecutorService newPhotoExecutor = SlideResTempCache.INS.getNewPhotoExecutor();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posted_media);

        mainHandler = new Handler();
        photoContainer = (ViewGroup) findViewById(R.id.content);

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // The post bar's server id pages both grids. A missing "run_photo" extra defaults to
        // false, which turns off slide queuing.
        postBar = (PostBar) getIntent().getSerializableExtra("post");
        
        runPhotoFlag = getIntent().getBooleanExtra("run_photo", false);

        photoTab = (TextView) findViewById(R.id.tab_photo);
        photoTab.setOnClickListener(this);
        videoTab = (TextView) findViewById(R.id.tab_video);
        videoTab.setOnClickListener(this);
        videoTabIndicator = (View) findViewById(R.id.tab_sel_video);
        photoTabIndicator = (View) findViewById(R.id.tab_sel_photo);
        // Starts on the photo tab, and refreshTabs below then loads the first page for the grid
        // that branch shows.
        currentTab = photoTab;

        videoGrid = (GridView) findViewById(R.id.gv_videos);
        videoAdapter = new VideoGridAdapter();
        videoGrid.setAdapter(videoAdapter);
        // Each adapter is also its grid's item-click listener, which opens that adapter's
        // full-screen preview.
        videoGrid.setOnItemClickListener(videoAdapter);

        photoGrid = (GridView) findViewById(R.id.gv_photos);
        photoAdapter = new PhotoGridAdapter();
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(photoAdapter);

        refreshTabs();
    }

    @Override
    public void onClick(View v) {
        if (v == photoTab) {
            currentTab = photoTab;
            refreshTabs();
        } else if (v == videoTab) {
            currentTab = videoTab;
            refreshTabs();
        } else if (v == submitButton) {
            submitSelection();
        }
    }

    /**
     * Each branch makes one grid and one indicator visible and colors the tapped tab's label red.
     * If the list behind the visible grid is still empty, it fetches that list's first page. A
     * loaded list is kept, so switching back does not fetch again.
     */
    private void refreshTabs() {
        if (currentTab == photoTab) {
            photoTab.setTextColor(Color.RED);
            videoTab.setTextColor(Color.BLACK);
            videoTabIndicator.setVisibility(View.VISIBLE);
            photoTabIndicator.setVisibility(View.GONE);
            videoGrid.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.GONE);
            if (ListUtil.isEmpty(materials)) {
                videoAdapter.loadMoreMaterials();
            }
        } else if (currentTab == videoTab) {
            photoTab.setTextColor(Color.BLACK);
            videoTab.setTextColor(Color.RED);
            videoTabIndicator.setVisibility(View.GONE);
            photoTabIndicator.setVisibility(View.VISIBLE);
            videoGrid.setVisibility(View.GONE);
            photoGrid.setVisibility(View.VISIBLE);
            if (ListUtil.isEmpty(photos)) {
                photoAdapter.loadMorePhotos();
            }
        }
    }

    /**
     * Material selection is read from each Material's own selected flag, which the grid checkboxes
     * set. With no material chosen, the material phase is skipped and photos are handled at once.
     */
    private void submitSelection() {

        selectedMaterials.clear();
        selectedNormals = new ArrayList<Normal>();
        for (Material m : materials) {
            if (m.getSelected())
                selectedMaterials.add(m);
        }

        if (ListUtil.isNotEmpty(selectedMaterials)) {
            // A copy is passed so the pending list is separate from selectedMaterials, which the
            // next submit clears.
            List<Material> ms = new ArrayList<Material>();
            ms.addAll(selectedMaterials);
            uploadMaterials(ms);
        } else {
            uploadPhotos();
        }
    }

    /**
     * Turns MaterialDownloader callbacks into one posted handler call. finish true means success,
     * finish false means failure, and a non-null percent with a null finish is a progress update.
     */
    private class MaterialProgressListener implements MaterialDownloader.DownloadListener {

        public void onProgress(Material material, int progress) {
            notifyMaterialProgress(material, null, progress, null);
        }

        public void onComplete(Material material, Conf conf) {
            // The config is cast to Normal, so any other Conf subtype here throws
            // ClassCastException.
            notifyMaterialProgress(material, true, null, (Normal) conf);
        }

        public void onError(Material material, String errorReason) {
            notifyMaterialProgress(material, false, null, null);
        }

        public void notifyMaterialProgress(final Material m,final  Boolean finish,final Integer percent,final Normal normal) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // A material not in pendingMaterials gives -1. It never matches progressIndex,
                    // and its completion does not count toward finishedCount.
                    int index = pendingMaterials.indexOf(m);
                    if (finish != null && finish) {
                        if (normal != null) {
                            // The config is stored even for a material outside pendingMaterials,
                            // so collectNormals can still find it.
                            materialNormals.put(m, normal);
                        }
                        if (index < 0) {
                            return;
                        }
                        // Normal work
                        if (index == progressIndex) {
                            // Only the item at progressIndex moves the bar, by one item's share.
                            // With 4 pending, finishing index 0 sets 25 and moves progressIndex to
                            // 1. An item that finishes ahead of its turn is counted but leaves the
                            // bar where it is.
                            int percent = (progressIndex * 100 + 100) / pendingMaterials.size();
                            progressDialog.setProgress(percent);
                            progressIndex++;
                        }
                        finishedCount++;
                        // The teardown is posted again rather than run inline, so it runs after
                        // this callback has returned.
                        if (finishedCount >= pendingMaterials.size()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.safeDismiss(progressDialog);
                                    collectNormals();
                                }
                            });
                        }
                    } else if (finish != null && !finish) {
                        // Download failed
                        AppUtil.safeDismiss(progressDialog);
                        // On failure the chain stops here: the dialog closes, a network toast
                        // shows, and neither collectNormals nor the photo phase runs.
                        ToastUtil.show(PostPhotoAndVideoListActivity.this, MyApplication.getResString(R.string.alter_network_error));
                    } else if (percent != null) {
                        // Progress update
                        if (index == progressIndex) {
                            // Shows progress within the current item. With 4 pending, item 1 at
                            // 50% gives (100 + 50) / 4 = 37 after integer division.
                            int p = (progressIndex * 100 + percent) / pendingMaterials.size();
                            progressDialog.setProgress(p);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shared by both phases, and each phase replaces it with a new dialog.
     */
    LoadingDialog progressDialog;

    /**
     * Reuses the video preview's downloader when a preview exists, otherwise it creates a new one.
     * Either way, setListener attaches a fresh MaterialProgressListener for this phase.
     */
    private void uploadMaterials(List<Material> materials) {
        pendingMaterials = materials;
        // The counters are reset before the download starts, because the photo phase reuses them
        // too.
        progressIndex = 0;
        finishedCount = 0;

        MaterialDownloader downloader = null;
        if (videoAdapter.getPreviewView() == null) {
            downloader = null;
        } else {
            downloader = videoAdapter.getPreviewView().getDownloadHandler();
        }
        if (downloader == null) {
            downloader = new MaterialDownloader(1);
        }

        progressDialog = new LoadingDialog(PostPhotoAndVideoListActivity.this, MyApplication.getResString(R.string.handling));
        AppUtil.safeShow(progressDialog);

        downloader.setListener(new MaterialProgressListener());
        downloader.download(pendingMaterials);
    }

    /**
     * Keeps the selection order. Materials with no Normal (completed without a config) are left
     * out. selectedNormals is renewed on each submit, so a second submit starts from empty.
     */
    private void collectNormals() {

        for (Material m : selectedMaterials) {
            Normal n = materialNormals.get(m);
            if (n != null) {
                selectedNormals.add(n);
            }
        }

        uploadPhotos();
    }

    /**
     * A selected photo is downloaded only if its local copy under BASE_PATH is missing or empty,
     * or its hash differs from the photo's etag. If no photo is selected, or every selected one is
     * already valid locally, it goes straight to finishAndDispatch.
     */
    private void uploadPhotos() {
        selectedPhotos.clear();
        for (Photo p : photos) {
            if (p.getSelected())
                selectedPhotos.add(p);
        }

        if (ListUtil.isNotEmpty(selectedPhotos)) {
            List<Photo> ps = new ArrayList<Photo>();
            for (Photo p : selectedPhotos) {
                boolean use = false;
                // For example, with three photos selected and two local hashes matching, only the
                // third goes to uploadPhotoList.
                String path = PathConsts.BASE_PATH + p.getPhotoPath();
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    use = FileHashUtil.getHash(path).equals(p.getPhotoEtag());
                }
                if (!use) {
                    ps.add(p);
                }
            }
            if (ps.size() == 0) {
                finishAndDispatch();
            } else {
                uploadPhotoList(ps);
            }

        } else {
            finishAndDispatch();
        }
    }

    private class PhotoProgressListener implements DownloadHandler.DownloadHandlerCallback {

        /**
         * Throttles item progress to one post per 100 ms. Success and failure callbacks are never
         * throttled.
         */
        private long lastProgressTime;

        public PhotoProgressListener() {
            lastProgressTime = 0;
        }

        @Override
        public void onItemProgress(Photo t, int progress) {
            // Since lastProgressTime starts at 0, the first progress report always passes.
            if (System.currentTimeMillis() - lastProgressTime >= 100) {
                notifyPhotoProgress(t, null, progress);
                lastProgressTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onItemSuccess(Photo t) {
            notifyPhotoProgress(t, true, null);
        }

        @Override
        public void onItemFailure(Photo t, String errorMsg) {
            notifyPhotoProgress(t, false, null);
        }

        /**
         * Uses the same counting as the material listener, but completion ends in
         * finishAndDispatch instead of collectNormals.
         */
        public void notifyPhotoProgress(final Photo p, final Boolean finish, final Integer percent) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    int index = pendingPhotos.indexOf(p);
                    if (finish != null && finish) {
                        // Unlike the material path, nothing is recorded for a photo outside
                        // pendingPhotos.
                        if (index < 0) {
                            return;
                        }
                        // Normal work
                        if (index == progressIndex) {
                            // With 3 pending photos, finishing index 0 sets the bar to 33.
                            int percent = (progressIndex * 100 + 100) / pendingPhotos.size();
                            progressDialog.setProgress(percent);
                            progressIndex++;
                        }
                        finishedCount++;
                        if (finishedCount >= pendingPhotos.size()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.safeDismiss(progressDialog);
                                    finishAndDispatch();
                                }
                            });
                        }
                    } else if (finish != null && !finish) {
                        // Download failed
                        AppUtil.safeDismiss(progressDialog);
                        // A failure closes the dialog and stops the chain, so nothing is
                        // dispatched.
                        ToastUtil.show(PostPhotoAndVideoListActivity.this, MyApplication.getResString(R.string.alter_network_error));
                    } else if (percent != null) {
                        // Progress update
                        if (index == progressIndex) {
                            int p = (progressIndex * 100 + percent) / pendingPhotos.size();
                            progressDialog.setProgress(p);
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirrors uploadMaterials, using the photo preview's DownloadHandler. The reset matters
     * because the material phase leaves progressIndex and finishedCount at its own final counts.
     */
    private void uploadPhotoList(List<Photo> photos) {
        pendingPhotos = photos;
        progressIndex = 0;
        finishedCount = 0;

        DownloadHandler downloader = null;
        if (photoAdapter.getPreviewView() == null) {
            downloader = null;
        } else {
            downloader = photoAdapter.getPreviewView().getDownloadHandler();
        }
        if (downloader == null) {
            downloader = new DownloadHandler();
        }

        progressDialog = new LoadingDialog(PostPhotoAndVideoListActivity.this, MyApplication.getResString(R.string.handling));
        AppUtil.safeShow(progressDialog);

        downloader.setCallback(new PhotoProgressListener());
        downloader.download(pendingPhotos);
    }

    private void finishAndDispatch() {

        // Every selected photo is queued, including ones that were already valid locally and
        // skipped the download.
        for (Photo photo : selectedPhotos) {
            queueSlidePhoto(PathConsts.BASE_PATH + photo.getPhotoPath(), photo);
        }

        // The payload holds this activity's own selectedNormals and selectedPhotos list objects,
        // not copies.
        boolean dispatched = ActivityDispatchManager.INS.done(PostPhotoAndVideoListActivity.this, new UploadPayload(selectedNormals, selectedPhotos));
        if (!dispatched) {
        }
    }
    
    /**
     * Does nothing unless run_photo was set. A path that is already cached as finished or already
     * has a task is skipped, so this method queues each path at most once.
     */
    private void queueSlidePhoto(String path, Photo photo) {
        if (runPhotoFlag) {
            cn.galvivo.bean.Photo tmp = newPhotos.get(path);
            Runnable tmpRunnable = newPhotoRunnables.get(path);
            if (tmp != null || tmpRunnable != null) {

            } else {
                StudioPhoto p = PhotoConverter.toStudioPhoto(photo);
                SlidePhotoHandler.PhotoDownloadTask r = new SlidePhotoHandler.PhotoDownloadTask(path, p);
                // The runnable is registered before it runs, so a repeat call for the same path
                // finds it and skips.
                newPhotoRunnables.put(path, r);
                newPhotoExecutor.execute(r);
            }
        }
    }

    /**
     * Pages materials for the post bar, binds them with selectable checkboxes, and opens one
     * reused full-screen video preview on item tap.
     */
    public class VideoGridAdapter extends BaseAdapter implements OnClickListener, OnItemClickListener {

        /**
         * Sets the number of items per fetch. Half of it is the prefetch distance used by
         * getMaterial.
         */
        private int pageSize = 30;
        private boolean loadingMore = false;
        private StudioVideoDisplayView videoPreview;
        private int previewIndex;
        private View previewTarget;
        private boolean autoPlay = true;

        public Object getItem(int position) {
            return getMaterial(position);
        }

        public int getCount() {
            return materials.size();
        }

        /**
         * Binding any row within pageSize / 2 of the end fetches the next page. With 30 loaded and
         * pageSize 30, position 15 triggers it, since 30 - 15 = 15.
         */
        public Material getMaterial(int position) {
            if ((getCount() - position) <= pageSize / 2) {
                loadMoreMaterials();
            }
            return materials.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        class VideoViewHolder {
            public ImageView thumbnail;
            public ImageView checkBox;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Material m = getMaterial(position);
            VideoViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_material, null);
                viewHolder = new VideoViewHolder();
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
                // The checkbox listener is attached once per inflated row. The per-bind tag below
                // tells it which Material the row shows now.
                viewHolder.checkBox.setOnClickListener(this);
                convertView.setTag(R.id.view_holder, (Object) viewHolder);
            } else {
                viewHolder = (VideoViewHolder) convertView.getTag(R.id.view_holder);
            }

            // Skips the image load when the recycled thumbnail already shows this logo path.
            if (!m.getLogoPath().equals(viewHolder.thumbnail.getTag(R.id.key_path))) {
                ImageLoader2.load(viewHolder.thumbnail, m.getLogoPath(), m.getLogoEtag(), R.drawable.img_load_def, true);
                viewHolder.thumbnail.setTag(R.id.key_path, (Object) m.getLogoPath());
            }

            viewHolder.checkBox.setSelected(m.getSelected());
            // Selection lives on the model, so recycled rows show the right checked state.
            viewHolder.checkBox.setTag((Object) m);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Flips the view first, then copies its new state into the model.
            v.setSelected(!v.isSelected());
            Material m = (Material) v.getTag();
            m.setSelected(v.isSelected());
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showPreview(materials, position, view);
        }

        /**
         * loadingMore allows one fetch at a time, and calls made while a fetch runs are dropped.
         * The flag clears even on an empty result, so a later bind near the end can try again.
         */
        public void loadMoreMaterials() {
            if (!loadingMore) {
                loadingMore = true;
                new AsyncTask<String, Void, Boolean>() {

                    private List<Material> ms;

                    @Override
                    protected Boolean doInBackground(String... params) {
                        // Pages by the seq of the last loaded item. A null seq asks for the first
                        // page.
                        if (ListUtil.isNotEmpty(materials)) {
                            String markSeq = materials.get(materials.size() - 1).getSeq();
                            ms = PostApi.getMaterials(postBar.getIdInServer(), markSeq, pageSize);
                        } else {
                            ms = PostApi.getMaterials(postBar.getIdInServer(), null, pageSize);
                        }
                        return ListUtil.isNotEmpty(ms);
                    }

                    protected void onPostExecute(Boolean result) {
                        loadingMore = false;
                        if (result) {
                            // New items are appended on the main thread in onPostExecute, then the
                            // grid rebinds.
                            materials.addAll(ms);
                            notifyDataSetChanged();
                        }
                    }

                }.execute(new String[0]);
            }
        }

        public StudioVideoDisplayView getPreviewView() {
            return videoPreview;
        }

        /**
         * Creates the preview once, adds it over the content container, and reuses it for later
         * taps with the current list and position.
         */
        private void showPreview(List<Material> materials, int position, final View target) {
            previewIndex = position;
            previewTarget = target;
            if (videoPreview == null) {
                videoPreview = new StudioVideoDisplayView(PostPhotoAndVideoListActivity.this);
                photoContainer.addView(videoPreview);
                videoPreview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (autoPlay) {
                            // lastTag is 2 if the user moved past the opened item, 1 if back
                            // before it, and 0 if unchanged. The preview then closes toward the
                            // tapped cell.
                            int lastTag = 0;
                            int p = videoPreview.getPosition();
                            if (p > previewIndex) {
                                lastTag = 2;
                            } else if (p < previewIndex) {
                                lastTag = 1;
                            }
                            videoPreview.hideTo(previewTarget, lastTag);
                        } else {
                            videoPreview.hideDirectly();
                        }
                    }
                });
            }
            // The preview receives the same materials list object the grid reads.
            videoPreview.setVideos(materials);
            videoPreview.setPosition(position);
            if (autoPlay) {
                videoPreview.showFrom(target);
            } else {
                videoPreview.showDirectly();
            }
        }
    }

    /**
     * Uses the same paging, binding and selection scheme as VideoGridAdapter, applied to photos
     * with a page size of 40.
     */
    public class PhotoGridAdapter extends BaseAdapter implements OnClickListener, OnItemClickListener {

        private int pageSize = 40;
        private boolean loadingMore = false;
        private StudioPhotoDisplayView previewView;
        private int previewIndex;
        private View previewTarget;

        public Object getItem(int position) {
            return getPhoto(position);
        }

        public int getCount() {
            return photos.size();
        }

        /**
         * With pageSize 40, the next page is fetched once the bound position is within 20 of the
         * end.
         */
        public Photo getPhoto(int position) {
            if ((getCount() - position) <= pageSize / 2) {
                loadMorePhotos();
            }
            return photos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        class PhotoViewHolder {
            public ImageView thumbnail;
            public ImageView checkBox;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Photo m = getPhoto(position);
            PhotoViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_photo, null);
                viewHolder = new PhotoViewHolder();
                viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
                viewHolder.checkBox.setOnClickListener(this);
                convertView.setTag(R.id.view_holder, (Object) viewHolder);
            } else {
                viewHolder = (PhotoViewHolder) convertView.getTag(R.id.view_holder);
            }

            if (!m.getLogoPath().equals(viewHolder.thumbnail.getTag(R.id.key_path))) {
                ImageLoader2.load(viewHolder.thumbnail, m.getLogoPath(), m.getLogoEtag(), R.drawable.img_load_def, true);
                viewHolder.thumbnail.setTag(R.id.key_path, (Object) m.getLogoPath());
            }

            viewHolder.checkBox.setSelected(m.getSelected());
            viewHolder.checkBox.setTag((Object) m);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            Photo m = (Photo) v.getTag();
            m.setSelected(v.isSelected());
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showPreview(photos, position, view);
        }

        /**
         * Single-flight paging as in loadMoreMaterials, keyed by the last loaded photo's seq.
         */
        public void loadMorePhotos() {
            if (!loadingMore) {
                loadingMore = true;
                new AsyncTask<String, Void, Boolean>() {

                    private List<Photo> ps;

                    @Override
                    protected Boolean doInBackground(String... params) {
                        if (ListUtil.isNotEmpty(photos)) {
                            String markSeq = photos.get(photos.size() - 1).getSeq();
                            ps = PostApi.getPhotos(postBar.getIdInServer(), markSeq, pageSize);
                        } else {
                            ps = PostApi.getPhotos(postBar.getIdInServer(), null, pageSize);
                        }
                        return ListUtil.isNotEmpty(ps);
                    }

                    protected void onPostExecute(Boolean result) {
                        loadingMore = false;
                        if (result) {
                            photos.addAll(ps);
                            notifyDataSetChanged();
                        }
                    }

                }.execute(new String[0]);
            }
        }

        public StudioPhotoDisplayView getPreviewView() {
            return previewView;
        }

        /**
         * The preview is created once and reused. On close it animates back to the grid cell that
         * opened it.
         */
        private void showPreview(List<Photo> photos, int position, final View target) {
            previewIndex = position;
            previewTarget = target;
            if (previewView == null) {
                previewView = new StudioPhotoDisplayView(PostPhotoAndVideoListActivity.this);
                photoContainer.addView(previewView);
                previewView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opened at position 5 and closed at 7 gives 2. Closed at 3 gives 1, and
                        // closed at 5 gives 0.
                        int lastTag = 0;
                        int p = previewView.getPosition();
                        if (p > previewIndex) {
                            lastTag = 2;
                        } else if (p < previewIndex) {
                            lastTag = 1;
                        }
                        previewView.hideTo(previewTarget, lastTag);
                    }
                });
            }
            previewView.setImages(photos);
            previewView.setPosition(position);
            previewView.showFrom(target);
        }
    }
}
