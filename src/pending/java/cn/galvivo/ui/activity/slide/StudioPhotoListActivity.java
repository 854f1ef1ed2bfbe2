/*
 * Shows a studio's photos grouped by the user who posted them, lets the user tick a limited
 * number, and hands the ticked photos to ActivityDispatchManager. applyIntent reads the studio and
 * the limits, and reloadStudioPhotos fills userIds, photosByUser and statusesByUser, which
 * GridAdapter reads as sections and items. The make-movie button checks each ticked photo's local
 * file against its stored etag, downloads any that are missing or stale behind a progress dialog,
 * and calls finishSelection once all have succeeded. Download callbacks are posted through the
 * main-thread handler, so every counter and dialog update runs on the UI thread. Tapping a cell
 * opens a full-screen StudioPhotoDisplayView that closes back onto the grid cell found by its
 * numeric tag.
 */
package cn.galvivo.ui.activity.slide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.cache.SlideResTempCache;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.dao.StatuseDao;
import cn.galvivo.ormlite.model.Photo;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.ormlite.model.Studio;
import cn.galvivo.server.bean.film.StudioPhoto;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.hanlder.SlidePhotoHandler;
import cn.galvivo.ui.activity.hanlder.DownloadHandler;
import cn.galvivo.ui.activity.hanlder.PhotoConverter;
import cn.galvivo.ui.view.SectionGridView;
import cn.galvivo.ui.view.StudioPhotoDisplayView;
import cn.galvivo.ui.view.LoadingDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.FileHashUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class StudioPhotoListActivity extends BaseActivity implements View.OnClickListener{
    private ViewGroup container;
    /**
     * These three are fetched from SlideResTempCache.INS when the activity is constructed, and
     * submitDownloadTask uses them, keyed by local photo path, to avoid queueing the same path
     * twice.
     */
    Map<String, cn.galvivo.bean.Photo> newPhotos = SlideResTempCache.INS.getNewPhotos();
    Map<String, Runnable> newPhotoRunnables = SlideResTempCache.INS.getNewPhotoRunnables();
    ExecutorService newPhotoExecutor = SlideResTempCache.INS.getNewPhotoExecutor();

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968785);

        container = (ViewGroup) findViewById(R.id.main_content);

        // These collections must exist before applyIntent runs, because reloadStudioPhotos clears
        // them and the adapter reads them.
        photosByUser = new HashMap<Integer, List<cn.galvivo.ormlite.model.Photo>>();
        statusesByUser = new HashMap<Integer, Statuse>();
        userIds = new ArrayList<Integer>();
        selectedPhotos = new ArrayList<cn.galvivo.ormlite.model.Photo>();

        // Created on the main thread, so the runnables that PhotoDownloadCallback posts run on the
        // UI thread where the dialog and counters can be touched.
        handler = new Handler();

        gridView = (SectionGridView) findViewById(R.id.section_grid_view);
        // The adapter has to be set before applyIntent, which calls notifyDataSetChanged on it.
        gridView.setAdapter(gridAdapter = new GridAdapter());
        gridView.setOnItemClickListener(new ItemClickListener());

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_make_movie).setOnClickListener(this);

        applyIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntent(intent);
    }

    /**
     * Shared by onCreate and onNewIntent. Missing extras leave the current values in place, so a
     * new intent without "studio" reloads the same studio. Without a "param" bundle on first
     * launch, maxSelect stays 0 and every tick attempt shows the limit toast. With a bundle, the
     * defaults are 6, 0 and false. selectedPhotos is not cleared here.
     */
    private void applyIntent(Intent intent){
        String leftTitle = intent.getStringExtra("left_title");
        if(leftTitle != null){
            ((Button) findViewById(R.id.back)).setText(leftTitle);
        }
        String rightTitle = intent.getStringExtra("right_title");
        if(rightTitle != null){
            ((Button) findViewById(R.id.ll_make_movie)).setText(rightTitle);
        }

        Studio s = (Studio) intent.getSerializableExtra("studio");
        if(s != null){
            studio = s;
        }
        reloadStudioPhotos();
        gridAdapter.notifyDataSetChanged();

        Bundle param = intent.getBundleExtra("param");
        if(param != null){
            maxSelect = param.getInt("max", 6);
            existingCount = param.getInt("haveNum", 0);
            runPhoto = param.getBoolean("run_photo",false);
        }
    }

    /**
     * Groups the studio's statuses by user and skips statuses without photos. The LinkedHashSet
     * keeps each user once, in order of first appearance. Photos from several statuses of one user
     * are concatenated, and the last such status supplies the header. Example: A(u1, 2 photos),
     * B(u2, none), C(u1, 1 photo) gives userIds [u1], three photos for u1, and status C.
     */
    private void reloadStudioPhotos(){
        userIds.clear();
        photosByUser.clear();
        statusesByUser.clear();

        if(studio != null){
            Set<Integer> uids = new LinkedHashSet<Integer>();

            StatuseDao statuseDao = StatuseDao.getInstance();
            List<Statuse> statuses = statuseDao.findByStudioId(studio.getIdInServer());
            if(statuses != null && statuses.size() > 0){
                for(Statuse statuse: statuses){
                    Integer uid = statuse.getUserId();
                    List<Photo> photoList = statuse.getPhotos();
                    if(photoList != null && photoList.size() > 0){
                        uids.add(uid);

                        List<Photo> photos = photosByUser.get(uid);
                        if(photos == null){
                            photos = new ArrayList<cn.galvivo.ormlite.model.Photo>();
                            photosByUser.put(uid, photos);
                        }
                        photos.addAll(photoList);

                        statusesByUser.put(uid, statuse);
                    }
                }
            }

            // When studio is null, all three collections stay empty and the grid shows no
            // sections.
            userIds.addAll(uids);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(displayView != null) {
            displayView.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(displayView != null) {
            displayView.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending download updates so none of them touch the dialog or start finishSelection
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        if(progressDialog != null){
            AppUtil.safeDismiss(progressDialog);
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.back){
            // The activity finishes only when the dispatcher reports that it did not handle the
            // back step.
            if(!ActivityDispatchManager.INS.back(this)) {
                finish();
            }
        }else if(view.getId() == R.id.ll_make_movie){
            submitSelection();
        }
    }

    /**
     * With nothing ticked, a toast is shown. Otherwise a photo needs downloading when its file
     * under PHOTO_DIR is absent or empty, or when the computed etag differs from the stored one.
     * If no photo needs downloading, the selection is submitted at once.
     */
    private void submitSelection(){
        if(selectedPhotos.size() == 0){
            ToastUtil.show(this, MyApplication.getResString(2131231368));
        }else{
            // Only photos whose local file is missing or stale need downloading
            List<Photo> toDownload = new ArrayList<Photo>();
            for(Photo p: selectedPhotos){
                boolean downloaded = false;
                String filePath = PathConsts.PHOTO_DIR + p.getPhotoPath();
                File file = new File(filePath);
                if(file.exists() && file.length() > 0){
                    String hash = FileHashUtil.computeEtag(filePath);
                    downloaded = hash.equals(p.getPhotoEtag());
                }
                if(!downloaded){
                    toDownload.add(p);
                }
            }
            if(toDownload.size() == 0){
                finishSelection();
            }else{
                startDownload(toDownload);
            }
        }
    }

    /**
     * Resets both counters for the new queue. It reuses the viewer's DownloadHandler when the
     * viewer has been opened and returns one, and otherwise creates a new handler. The callback is
     * attached before download is called.
     */
    private void startDownload(List<Photo> toDownload){
        downloadQueue = toDownload;
        completedCount = 0;
        finishedCount = 0;

        DownloadHandler downloadHandler = displayView == null ? null : displayView.getDownloadHandler();
        if(downloadHandler == null){
            downloadHandler = new DownloadHandler();
        }
        progressDialog = new LoadingDialog(this, MyApplication.getResString(2131231063));
        AppUtil.safeShow(progressDialog);
        downloadHandler.setCallback(new PhotoDownloadCallback());

        downloadHandler.download(downloadQueue);
    }

    /**
     * Queues a background task for every ticked photo, not only the freshly downloaded ones, and
     * then passes the whole selection to the dispatcher.
     */
    private void finishSelection(){
        for(Photo p: selectedPhotos){
            String path = PathConsts.PHOTO_DIR + p.getPhotoPath();
            submitDownloadTask(path, p);
        }
        if(!ActivityDispatchManager.INS.done(this, selectedPhotos)) {
        }
    }

    private SectionGridView gridView;
    private GridAdapter gridAdapter;
    private Studio studio;
    /**
     * Section order of the grid: index i is the user shown in section i.
     */
    private List<Integer> userIds;
    private Map<Integer, List<cn.galvivo.ormlite.model.Photo>> photosByUser;
    private Map<Integer, Statuse> statusesByUser;
    private List<Photo> selectedPhotos;
    private int maxSelect;
    private int existingCount;
    private boolean runPhoto;
    private StudioPhotoDisplayView displayView;
    private Handler handler;
    private LoadingDialog progressDialog;
    private List<Photo> downloadQueue;
    /**
     * Number of queue entries finished in queue order from the front. Only these advance the
     * progress bar.
     */
    private int completedCount;
    /**
     * Total successful downloads in any order. Reaching the queue size triggers finishSelection.
     */
    private int finishedCount;
    /**
     * Section and position of the photo the viewer was opened on, read again when the viewer is
     * dismissed.
     */
    private int sectionIndex;
    private int selectedPosition;

    /**
     * Each section is a user, with that user's status name and icon in the header, and each item
     * is one of their photos. A single ViewHolder type serves both view kinds, and each kind fills
     * only its own fields.
     */
    private class GridAdapter extends SectionGridView.SectionAdapter implements View.OnClickListener {
        private class ViewHolder {
            public ImageView photoView;
            public ImageView checkView;
            public ImageView avatar;
            public TextView nameText;
        }

        @Override
        public int getSectionCount() {
            return userIds.size();
        }

        @Override
        public int getItemCount(int section) {
            List<Photo> photos = photosByUser.get(userIds.get(section));
            return photos == null ? 0 : photos.size();
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent, boolean update) {
            ViewHolder holder;
            if(convertView == null){
                LayoutInflater inflater = LayoutInflater.from(getBaseContext());
                convertView = inflater.inflate(2130969128, null);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.photo_section_avatar);
                holder.nameText = (TextView) convertView.findViewById(R.id.photo_section_name);
                convertView.setTag(R.id.holder, holder);
            }else{
                holder = (ViewHolder) convertView.getTag(R.id.holder);
            }
            // Tags are section * 1000 + position; section headers use position -1
            convertView.setTag(section * 1000 - 1);
            // Data is bound only when the grid asks for an update. Otherwise only the recycled
            // view and its tag are refreshed.
            if(update) {
                Integer uid = userIds.get(section);
                Statuse statuse = statusesByUser.get(uid);
                if (statuse != null) {
                    holder.nameText.setText(statuse.getUserName());
                    ImageLoader2.load(holder.avatar, statuse.getUserIcon(),
                        null, 2130837985, false);
                }
            }

            return convertView;
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent, boolean update) {
            ViewHolder holder;
            if(convertView == null){
                LayoutInflater inflater = LayoutInflater.from(getBaseContext());
                convertView = inflater.inflate(2130969129, null);
                holder = new ViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.photo_thumb);
                holder.checkView = (ImageView) convertView.findViewById(R.id.photo_check);
                holder.checkView.setOnClickListener(this);

                convertView.setTag(R.id.holder, holder);
            }else{
                holder = (ViewHolder) convertView.getTag(R.id.holder);
            }
            // Gives each cell the same key the viewer uses to find it. Section 2, position 5
            // becomes 2005, and section 2's header becomes 1999. The keys stay distinct while each
            // section holds at most 999 photos.
            convertView.setTag(section * 1000 + position);
            if(update) {
                Integer uid = userIds.get(section);
                List<Photo> photos = photosByUser.get(uid);
                cn.galvivo.ormlite.model.Photo photo = photos.get(position);
                // The last logo path loaded into this recycled view, so the image load is skipped
                // when the view already shows this photo.
                String photoPath = (String) holder.photoView.getTag(R.id.photoPath);
                if(!photo.getLogoPath().equals(photoPath)) {
                    ImageLoader2.load(holder.photoView, photo.getLogoPath(),
                        photo.getLogoEtag(), 2130838316, true);
                    holder.photoView.setTag(R.id.photoPath, photo.getLogoPath());
                }

                boolean checked = selectedPhotos.contains(photo);
                holder.checkView.setSelected(checked);
                // The check view carries its photo so that onClick can tell which photo was
                // toggled.
                holder.checkView.setTag(photo);
            }

            return convertView;
        }

        /**
         * Toggles a photo. A new tick is allowed only while ticked plus already-owned photos stay
         * below maxSelect. With max 6 and haveNum 4, two ticks succeed and a third shows the limit
         * toast.
         */
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.photo_check){
                Photo photo = (Photo) v.getTag();
                if(photo != null){
                    if(v.isSelected()){
                        selectedPhotos.remove(photo);
                        v.setSelected(false);
                    }else {
                        if(selectedPhotos.size() + existingCount < maxSelect) {
                            selectedPhotos.add(photo);
                            v.setSelected(true);
                        }else{
                            ToastUtil.show(StudioPhotoListActivity.this, MyApplication.getResString(2131231913));
                        }
                    }
                }
            }
        }


    }

    /**
     * Opens the viewer on the tapped user's photo list at the tapped position.
     */
    private class ItemClickListener extends SectionGridView.ItemClickListener {
        @Override
        public void onItemClick(SectionGridView gridView, View itemView, int section, int position) {
            List<Photo> photos = photosByUser.get(userIds.get(section));
            showDisplay(photos, position, itemView, section);
        }
    }

    /**
     * The viewer is created once, added to the container and reused by later taps. Its click
     * listener closes it toward the cell of the photo now shown, always within the section it was
     * opened from.
     */
    private void showDisplay(List<Photo> photos, int position, View itemView, int section){
        sectionIndex = section;
        selectedPosition = position;
        if(displayView == null) {
            displayView = new StudioPhotoDisplayView(this);
            container.addView(displayView);
            displayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = displayView.getPosition();
                    // findViewWithTag returns null when no grid child carries the key, for example
                    // when that cell is not currently laid out.
                    View view = gridView.findViewWithTag(sectionIndex * 1000 + position);
                    // 2: moved forward from the opened photo, 1: moved back, 0: unchanged
                    int direction = 0;
                    if(position > selectedPosition){
                        direction = 2;
                    }else if(position < selectedPosition){
                        direction = 1;
                    }
                    displayView.dismissTo(view, direction);
                }
            });
        }
        displayView.setImages(photos);
        displayView.setPosition(position);
        displayView.showFrom(itemView);
    }


    /**
     * Runs only when runPhoto is set. It skips paths that already have an entry in newPhotos or a
     * queued runnable, and it registers the runnable before executing it so repeated calls for the
     * same path are skipped.
     */
    private void submitDownloadTask(String photoPath, Photo photo){
        if(runPhoto && newPhotos.get(photoPath)==null && newPhotoRunnables.get(photoPath) == null) {
            StudioPhoto studioPhoto = PhotoConverter.toStudioPhoto(photo);
            SlidePhotoHandler.PhotoDownloadTask task = new SlidePhotoHandler.PhotoDownloadTask(photoPath, studioPhoto);
            newPhotoRunnables.put(photoPath, task);
            newPhotoExecutor.execute(task);
        }
    }

    /**
     * All three events are forwarded through postUpdate. A success passes true, a failure passes
     * false, and progress passes a null flag with a percent.
     */
    private class PhotoDownloadCallback implements DownloadHandler.DownloadHandlerCallback {
        private long lastUpdateTime;

        @Override
        public void onProgress(Photo photo, int percent) {
            // Progress updates are throttled to one every 100 ms. lastUpdateTime starts at 0, so
            // the first progress event always passes.
            if(System.currentTimeMillis() - lastUpdateTime >= 100) {
                postUpdate(photo, null, percent);
                lastUpdateTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onSuccess(Photo photo) {
            postUpdate(photo, true, null);
        }

        @Override
        public void onFailure(Photo photo, String error) {
            postUpdate(photo, false, null);
        }

        public void postUpdate(final Photo photo, final Boolean success, final Integer percent){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // onDestroy sets progressDialog to null, so late events are ignored after the
                    // activity is gone.
                    if(progressDialog == null){
                        return;
                    }
                    // Only the photo at index completedCount moves the bar. With 4 queued photos
                    // and completedCount 1, a 50% report on index 1 gives (100+50)/4 = 37, and its
                    // success gives 200/4 = 50 and advances completedCount to 2. A success
                    // arriving out of order counts only toward finishedCount.
                    int index = downloadQueue.indexOf(photo);
                    if(success != null && success){
                        if(index == completedCount){
                            int completedPercent = (completedCount * 100 + 100) / downloadQueue.size();
                            progressDialog.setProgress(completedPercent);
                            completedCount ++;
                        }
                        finishedCount ++;
                        if(finishedCount >= downloadQueue.size()){
                            // Posted again, so that dismissing the dialog and submitting run after
                            // the current update has finished.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.safeDismiss(progressDialog);
                                    finishSelection();
                                }
                            });
                        }
                    }else if(success != null && !success){
                        // A failure closes the dialog and shows a toast. finishedCount does not
                        // grow, so this round never reaches finishSelection.
                        AppUtil.safeDismiss(progressDialog);
                        ToastUtil.show(StudioPhotoListActivity.this, MyApplication.getResString(2131231049));
                    }else if(percent != null){
                        if(index == completedCount) {
                            int completedPercent = (completedCount * 100 + percent) / downloadQueue.size();
                            progressDialog.setProgress(completedPercent);
                        }
                    }
                }
            });
        }
    }



}
