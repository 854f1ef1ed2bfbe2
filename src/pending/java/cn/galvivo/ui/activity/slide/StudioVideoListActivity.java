/*
 * Lists the videos posted in one studio as a sectioned grid with one section per user, lets the
 * user check up to a limit of them, and downloads the checked ones before passing their configs
 * on. applyIntent loads the studio and rebuilds the per-user maps through reloadStatuses.
 * GridAdapter reads userIds, materialsByUser and statusesByUser to draw headers and cells, and
 * shares selectedMaterials with the check-box handler. Tapping a cell opens a
 * StudioVideoDisplayView over the grid, which later closes toward the cell found by its
 * section*1000+position tag. The right button snapshots the selection and starts a
 * MaterialDownloader, and finishSelection runs only once every material has succeeded.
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
import cn.galvivo.helper.ImageLoader2;
import cn.galvivo.ormlite.dao.StatuseDao;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.ormlite.model.Statuse;
import cn.galvivo.ormlite.model.Studio;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.ui.activity.hanlder.MaterialDownloader;
import cn.galvivo.ui.view.SectionGridView;
import cn.galvivo.ui.view.StudioVideoDisplayView;
import cn.galvivo.ui.view.LoadingDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * video selection
 */
public class StudioVideoListActivity extends BaseActivity implements View.OnClickListener {

    private SectionGridView gridView;
    private GridAdapter gridAdapter;

    private ViewGroup container;

    private Handler handler;

    private Studio studio;

    /**
     * Section order: index i is the user shown in grid section i, filled in first-appearance order
     * by reloadStatuses.
     */
    private List<Integer> userIds;
    /**
     * Per user, the last status that had materials; it supplies the section header's name and
     * icon.
     */
    private Map<Integer, Statuse> statusesByUser;
    /**
     * Every material of a user across all their statuses, concatenated; each id in userIds has a
     * non-empty list here, so cell binding can index it without a null check.
     */
    private Map<Integer, List<Material>> materialsByUser;

    /**
     * Filled as downloads succeed and read by finishSelection, keyed by the Material objects the
     * downloader reports.
     */
    private Map<Material, Normal> normalByMaterial;

    /**
     * Upper bound on checked videos, read from the "max" extra with 20 as the default.
     */
    private int maxSelect;
    /**
     * Checked videos in the order they were checked; a new intent reloads the studio but does not
     * clear this list.
     */
    private List<Material> selectedMaterials;

    /**
     * Created on the first cell tap and reused afterwards; startDownload also reuses its download
     * handler.
     */
    private StudioVideoDisplayView displayView;

    /**
     * Section and position of the cell that opened the display view; the close handler uses them
     * to find that cell and pick a direction.
     */
    private int sectionIndex;
    private boolean playOnClick = true;
    private int selectedPosition;

    /**
     * Snapshot of the selection being downloaded; list order decides which material drives the
     * progress bar.
     */
    private List<Material> materials;

    /**
     * Number of materials finished in list order from the front, so it is also the index of the
     * material whose progress is shown.
     */
    private int downloadedCount;
    /**
     * Counts every success in any order; completion is judged by this count.
     */
    private int finishedCount;

    private LoadingDialog progressDialog;

    /**
     * Set in onDestroy so download callbacks that arrive later do nothing.
     */
    private boolean destroyed;

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.studio_video_list_activity);

        container = (ViewGroup) findViewById(R.id.layout_container);

        materialsByUser = new HashMap<Integer, List<Material>>();
        statusesByUser = new HashMap<Integer, Statuse>();
        userIds = new ArrayList<>();
        selectedMaterials = new ArrayList<>();
        normalByMaterial = new HashMap<>();
        handler = new Handler();

        gridView = (SectionGridView) findViewById(R.id.grid_view);
        // The adapter must exist before applyIntent runs, because applyIntent calls
        // notifyDataSetChanged on it.
        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new ItemClickListener());

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        applyIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntent(intent);
    }

    /**
     * Applies button titles, the studio and the selection limit from an intent; a missing studio
     * extra keeps the previous studio, while the grid data is always reloaded from the database.
     */
    private void applyIntent(Intent intent) {
        String leftTitle = intent.getStringExtra("left_title");
        if (leftTitle != null) {
            Button button = (Button) findViewById(R.id.btn_left);
            button.setText(leftTitle);
        }
        String rightTitle = intent.getStringExtra("right_title");
        if (rightTitle != null) {
            Button button = (Button) findViewById(R.id.btn_right);
            button.setText(rightTitle);
        }

        Studio studio = (Studio) intent.getSerializableExtra("studio");
        if (studio != null) {
            this.studio = studio;
        }

        reloadStatuses();
        gridAdapter.notifyDataSetChanged();

        maxSelect = intent.getIntExtra("max", 20);
    }

    private void reloadStatuses() {
        userIds.clear();
        materialsByUser.clear();
        statusesByUser.clear();

        if (studio != null) {
            // The LinkedHashSet drops repeated user ids but keeps the order of first appearance,
            // e.g. statuses by users 7, 3, 7 give sections [7, 3].
            Set<Integer> userIds = new LinkedHashSet<>();

            List<Statuse> statuses = StatuseDao.getInstance().findByStudioId(studio.getIdInServer());
            if (statuses != null && statuses.size() > 0) {
                for (Statuse statuse : statuses) {
                    Integer userId = statuse.getUserId();
                    List<Material> list = statuse.getMaterials();
                    // Statuses without materials are skipped, so a user whose statuses are all
                    // empty gets no section.
                    if (list != null && list.size() > 0) {
                        userIds.add(userId);
                        List<Material> userMaterials = materialsByUser.get(userId);
                        if (userMaterials == null) {
                            userMaterials = new ArrayList<>();
                            materialsByUser.put(userId, userMaterials);
                        }
                        userMaterials.addAll(list);
                        // A later status of the same user replaces the earlier one here, while its
                        // materials are appended above.
                        statusesByUser.put(userId, statuse);
                    }
                }
            }

            this.userIds.addAll(userIds);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (displayView != null) {
            displayView.resumePlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (displayView != null) {
            displayView.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Drops pending progress runnables; callbacks arriving after this still post new ones,
        // which the destroyed flag turns into no-ops.
        handler.removeCallbacksAndMessages(null);
        AppUtil.safeDismiss(progressDialog);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            // When back returns false the activity finishes itself; otherwise the dispatch manager
            // has handled the navigation.
            boolean stop = ActivityDispatchManager.INS.back(this);
            if (!stop) {
                finish();
            }
        } else if (v.getId() == R.id.btn_right) {
            submitSelection();
        }
    }

    private void submitSelection() {
        if (selectedMaterials.size() == 0) {
            ToastUtil.show(this, MyApplication.getResString(R.string.pleaseSelectVideo));
        } else {
            // Copies the selection so that checking or unchecking during the download cannot shift
            // the indices that drive progress.
            List<Material> materials = new ArrayList<>();
            materials.addAll(selectedMaterials);
            startDownload(materials);
        }
    }

    private void startDownload(List<Material> materials) {
        this.materials = materials;
        // Counters start from zero on every submit, so a retry after a failure is counted afresh.
        this.downloadedCount = 0;
        this.finishedCount = 0;

        // Reuses the display view's downloader when it has one, otherwise creates a new one; the
        // listener is replaced on each submit.
        MaterialDownloader downloader = displayView == null ? null : displayView.getDownloadHandler();
        if (downloader == null) {
            downloader = new MaterialDownloader(1);
        }

        progressDialog = new LoadingDialog(this, MyApplication.getResString(R.string.processing));
        AppUtil.safeShow(progressDialog);
        downloader.setListener(new DownloadListener());
        downloader.downloadAll(this.materials);
    }

    private void finishSelection() {
        // Walks the live selection in check order; a material with no stored Normal is left out
        // rather than failing.
        List<Normal> list = new ArrayList<>();
        for (Material materiial : selectedMaterials) {
            Normal normal = normalByMaterial.get(materiial);
            if (normal != null) {
                list.add(normal);
            }
        }
        boolean stop = ActivityDispatchManager.INS.done(this, list);
        if (!stop) {
            finish();
        }
    }

    private void showVideoDisplay(List<Material> materials, int position, View itemView, int sectionIndex) {
        this.sectionIndex = sectionIndex;
        this.selectedPosition = position;

        if (displayView == null) {
            displayView = new StudioVideoDisplayView(this);
            container.addView(displayView);
            displayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playOnClick) {
                        // The viewer's current video, which differs from the tapped cell after
                        // swiping; it shadows the method parameter.
                        int position = displayView.getPosition();

                        // Cells carry the tag section*1000+position, e.g. section 2, position 5
                        // gives 2005; the lookup returns null when that cell is off screen.
                        View itemView = gridView.findViewWithTag(StudioVideoListActivity.this.sectionIndex * 1000 + position);
                        // 2 when the viewer moved forward from the opened video, 1 when it moved
                        // back, 0 when it is unchanged.
                        int direction = 0;
                        if (position > selectedPosition) {
                            direction = 2;
                        } else if (position < selectedPosition) {
                            direction = 1;
                        }
                        displayView.closeTo(itemView, direction);
                    } else {
                        displayView.close();
                    }
                }
            });
        }
        displayView.setVideos(materials);
        displayView.setPosition(position);
        if (playOnClick) {
            displayView.openFrom(itemView);
        } else {
            displayView.open();
        }
    }

    private class ItemClickListener extends SectionGridView.ItemClickListener {

        @Override
        public void onItemClick(SectionGridView gridView, View itemView, int section, int position) {
            // Sections index userIds, matching getSectionCount.
            Integer userId = userIds.get(section);
            List<Material> materials = materialsByUser.get(userId);
            showVideoDisplay(materials, position, itemView, section);
        }
    }

    private class GridAdapter extends SectionGridView.SectionAdapter implements View.OnClickListener {

        @Override
        public int getSectionCount() {
            return userIds.size();
        }

        @Override
        public int getItemCount(int section) {
            Integer userId = userIds.get(section);
            List<Material> materials = materialsByUser.get(userId);
            return materials == null ? 0 : materials.size();
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent, boolean updateData) {
            GridViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.grid_item_show_video_section_header, null);
                holder = new GridViewHolder();
                holder.logoView = (ImageView) convertView.findViewById(R.id.iv_user_logo);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_username);
                convertView.setTag(R.id.holder_id, holder);
            } else {
                holder = (GridViewHolder) convertView.getTag(R.id.holder_id);
            }

            // The header tag sits one below its section's first cell tag, e.g. section 2 gives
            // 1999; tags stay distinct while a section has at most 999 items.
            convertView.setTag(section * 1000 - 1);

            if (updateData) {
                Integer userId = userIds.get(section);
                Statuse statuse = statusesByUser.get(userId);
                if (statuse != null) {
                    holder.nameView.setText(statuse.getUserName());

                    ImageLoader2.display(holder.logoView, statuse.getUserIcon(), null, R.drawable.default_avatar, false);
                }
            }

            return convertView;
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent, boolean updateData) {
            GridViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.grid_item_show_video_cell_item, null);
                holder = new GridViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover_image);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.checkView.setOnClickListener(this);
                convertView.setTag(R.id.holder_id, holder);
            } else {
                holder = (GridViewHolder) convertView.getTag(R.id.holder_id);
            }

            convertView.setTag(section * 1000 + position);

            if (updateData) {
                Integer userId = userIds.get(section);
                List<Material> materials = materialsByUser.get(userId);
                Material material = materials.get(position);

                // The cover reloads only when this recycled view last showed a different path,
                // remembered under R.id.image_path.
                if (!material.getLogoPath().equals(holder.coverView.getTag(R.id.image_path))) {
                    ImageLoader2.display(holder.coverView, material.getLogoPath(), material.getLogoEtag(), R.drawable.list_default, true);

                    holder.coverView.setTag(R.id.image_path, material.getLogoPath());
                }

                boolean selected = selectedMaterials.contains(material);
                holder.checkView.setSelected(selected);
                // The check view carries its material so the shared onClick knows which video was
                // tapped.
                holder.checkView.setTag(material);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The view's selected state decides the toggle; adding is refused with a toast once
            // maxSelect items are checked, e.g. with the default 20 the 21st check is rejected.
            if (v.getId() == R.id.iv_check) {
                Material material = (Material) v.getTag();
                if (material != null) {
                    if (v.isSelected()) {
                        selectedMaterials.remove(material);
                        v.setSelected(false);
                    } else {
                        if (selectedMaterials.size() < maxSelect) {
                            selectedMaterials.add(material);
                            v.setSelected(true);
                        } else {
                            ToastUtil.show(StudioVideoListActivity.this, MyApplication.getResString(R.string.maxVideoSelect));
                        }
                    }
                }
            }
        }

        private class GridViewHolder {

            public ImageView logoView;
            public TextView nameView;

            public ImageView coverView;
            public ImageView checkView;

        }

    }

    /**
     * Converts downloader callbacks into notifyProgress calls, where a null success means a
     * progress report and a null progress means a final result.
     */
    private class DownloadListener implements MaterialDownloader.DownloadListener {

        @Override
        public void onProgress(Material m, int progress) {
            notifyProgress(m, null, progress, null);
        }

        @Override
        public void onSuccess(Material m, Conf c) {
            // The cast requires the downloader to report a Normal; any other Conf subtype throws
            // ClassCastException.
            notifyProgress(m, true, null, (Normal) c);
        }

        @Override
        public void onFailure(Material m, String msg) {
            notifyProgress(m, false, null, null);
        }

        public void notifyProgress(final Material m, final Boolean success, final Integer progress, final Normal normal) {
            // Everything runs on the handler's thread, the one onCreate ran on, so the dialog and
            // counters are touched from one thread only.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    // indexOf gives -1 for a material outside the snapshot, which never equals
                    // downloadedCount.
                    int index = materials.indexOf(m);

                    if (success != null && success) {
                        if (normal != null) {
                            normalByMaterial.put(m, normal);
                        }

                        // Progress moves only when the success belongs to the next material in
                        // order, e.g. 4 materials, downloadedCount 1, index 1 succeeding gives
                        // (100+100)/4 = 50.
                        if (index == downloadedCount) {
                            int progress = (100 * downloadedCount + 100) / materials.size();
                            progressDialog.setProgress(progress);
                            downloadedCount++;
                        }

                        finishedCount++;
                        // The final step is posted again so it runs after this runnable returns.
                        if (finishedCount >= materials.size()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.safeDismiss(progressDialog);
                                    finishSelection();
                                }
                            });
                        }
                    } else if (success != null && !success) {
                        // A single failure closes the dialog and ends the flow; the user has to
                        // submit again.
                        AppUtil.safeDismiss(progressDialog);
                        ToastUtil.show(StudioVideoListActivity.this, MyApplication.getResString(R.string.networkExceptionAndTryAgain));
                    } else {
                        if (progress != null) {
                            if (index == downloadedCount) {
                                // The current material's partial progress is spread over the whole
                                // set, e.g. 4 materials, downloadedCount 1, progress 60 gives
                                // (100+60)/4 = 40.
                                int curProgress = (100 * downloadedCount + progress) / materials.size();
                                progressDialog.setProgress(curProgress);
                            }
                        }
                    }
                }
            });
        }

    }

}
