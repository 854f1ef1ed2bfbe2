/*
 * Shows a grid of template materials passed in by intent, downloads them on demand, and gathers
 * the configs of the checked ones into a film. onCreate moves downloaded or database-cached
 * materials to the front and pre-selects their configs, then uses MaterialAdapter as grid adapter,
 * item-click handler and download listener. The adapter keeps selectedNormals in step with the
 * check boxes, downloads again any material whose config is missing, and sets a tapped item's
 * config on the scenario. The confirm button passes the selected configs, name, logo and, once its
 * file is present, the audio to FilmSessionManager.
 */
package cn.galvivo.ui.activity.slide;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.BaseActivity;
import cn.galvivo.MyApplication;
import cn.galvivo.R;
import cn.galvivo.cache.SlideCache;
import cn.galvivo.cache.SlideFilmCache;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.helper.ImageLoader;
import cn.galvivo.ormlite.dao.MaterialDao;
import cn.galvivo.ormlite.model.Audio;
import cn.galvivo.ormlite.model.Material;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.Scenario;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.server.handler.film.AudioDownloader;
import cn.galvivo.ui.activity.hanlder.FilmSessionManager;
import cn.galvivo.ui.activity.hanlder.MaterialDownloader;
import cn.galvivo.ui.activity.hanlder.ScenarioFactory;
import cn.galvivo.ui.view.RoundProgressBar;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.util.ListUtil;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TemplateListActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private MaterialAdapter adapter;

    private MaterialDownloader downloader;
    private Handler handler;

    /**
     * Display order of the grid; after onCreate the downloaded and cached materials come first.
     */
    private List<Material> materials = new ArrayList<>();
    private List<Material> downloadedMaterials = new ArrayList<>();
    /**
     * Materials whose code is in the database, minus those already flagged downloaded.
     */
    private List<Material> cachedMaterials = new ArrayList<>();
    private List<Material> dbMaterials = new ArrayList<>();
    /**
     * Codes of every database material, used to recognise cached materials by code.
     */
    private Set<String> materialCodes = new HashSet<>();

    /**
     * Configs of checked materials; a config belongs to a material when its id equals the material
     * code.
     */
    private List<Normal> selectedNormals = new ArrayList<>();

    private Scenario scenario;
    private SlideFilmCache filmCache;

    private Audio audio;
    /**
     * True once the audio file exists locally; until then confirming passes no audio.
     */
    private boolean audioReady = false;

    private TextView confirmButton;

    private String name;
    private String logoPath;
    private String logoEtag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_list);

        // The "gridList" extra must be present, since it is iterated right away.
        materials = (List) getIntent().getSerializableExtra("gridList");
        dbMaterials = MaterialDao.getInstance().find(7);

        for (Material m : materials) {
            if (m.getDownloaded()) {
                downloadedMaterials.add(m);
            }
        }
        // find intersection
        for (Material m : dbMaterials) {
            materialCodes.add(m.getMaterialCode());
        }
        for (Material m : materials) {
            if (materialCodes.contains(m.getMaterialCode())) {
                cachedMaterials.add(m);
            }
        }
        // Removing flagged ones first keeps a material that is both flagged and cached from
        // appearing twice; e.g. A flagged and C cached in A, B, C, D give [A, C] in front and the
        // order A, C, B, D.
        cachedMaterials.removeAll(downloadedMaterials);
        downloadedMaterials.addAll(cachedMaterials);
        materials.removeAll(downloadedMaterials);
        materials.addAll(0, downloadedMaterials);

        name = getIntent().getStringExtra("name");
        audio = (Audio) getIntent().getSerializableExtra("audio");
        logoPath = getIntent().getStringExtra("logo_path");
        logoEtag = getIntent().getStringExtra("logo_etag");

        downloader = new MaterialDownloader();
        // Each downloaded or cached material starts checked when the downloader can supply its
        // config; addNormal drops null configs.
        for (int i = 0; i < materials.size(); i++) {
            Material m = materials.get(i);
            if (m.getDownloaded() || materialCodes.contains(m.getMaterialCode())) {
                Normal n = (Normal) downloader.getConf(m);
                addNormal(m, n);
            }
        }

        // finish only schedules closing; the rest of onCreate still runs.
        if (ListUtil.isEmpty(materials)) {
            finish();
        }

        filmCache = SlideCache.INS().film();
        // The field is still null at this point in onCreate, so a new scenario is always created.
        if (scenario == null) {
            scenario = ScenarioFactory.create(5);
        }

        confirmButton = (TextView) findViewById(R.id.user_select_finished_button);
        confirmButton.setOnClickListener(this);

        handler = new Handler();

        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new MaterialAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);

        downloader.setListener(adapter);
        prepareAudio();
    }

    @Override
    public void onClick(View v) {
        // The confirm button is the only view registered with this listener, so each click creates
        // a film.
        StatService.onEvent(this, "make_from_material", "");
        Audio audio = null;
        if (audioReady) {
            audio = this.audio;
        }
        FilmSessionManager.INS.createFilm(this, selectedNormals, name, audio, logoPath, logoEtag);
    }

    private void prepareAudio() {

        if (audio != null) {
            // Audio counts as ready when its m4a file already exists under the root directory;
            // otherwise it is fetched in the background.
            String audioPath = PathConsts.ROOT_DIR + audio.getM4aPath();
            File audioFile = new File(audioPath);
            if (audioFile.exists()) {
                audioReady = true;
                return;
            }

            new AsyncTask<Audio, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Audio... params) {
                    // Reads the audio field; the varargs parameter is empty.
                    return AudioDownloader.getInstance().download(audio.getM4aPath(), false);
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if (success) {
                        audioReady = true;
                    }
                }

            }.execute(new Audio[0]);
        }
    }

    /**
     * Linear scan matching each selected config's id against the material code.
     */
    private boolean isSelected(Material m) {
        if (m != null) {
            for (Normal n : selectedNormals) {
                if (n.getId().equals(m.getMaterialCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addNormal(Material m, Normal n) {
        if (n != null) {
            selectedNormals.add(n);
        }
    }

    private void removeNormal(Material m) {
        // Matches are gathered first and removed after the loop, because removing during a
        // for-each would throw ConcurrentModificationException; duplicates for the same code all
        // go.
        List<Normal> delete = new ArrayList<>();
        for (Normal n : selectedNormals) {
            if (n.getId().equals(m.getMaterialCode())) {
                delete.add(n);
            }
        }
        selectedNormals.removeAll(delete);
    }

    class MaterialAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, MaterialDownloader.DownloadListener {

        @Override
        public int getCount() {
            return materials.size();
        }

        @Override
        public Object getItem(int position) {
            return materials.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MaterialViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext())
                        .inflate(R.layout.material_not_start_item, null);
                holder = new MaterialViewHolder();
                holder.coverView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.badgeView = (ImageView) convertView.findViewById(R.id.white_mask);

                holder.titleView = (TextView) convertView.findViewById(R.id.textView_no_start);

                holder.selectView = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_download);
                holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.round_bar);

                holder.selectView.setOnClickListener(this);

                convertView.setTag(R.id.holder_id, holder);
            } else {
                holder = (MaterialViewHolder) convertView.getTag(R.id.holder_id);
            }

            Material material = materials.get(position);
            // The row is tagged with its material so findItemView can locate it; the holder is
            // kept under a separate key.
            convertView.setTag(material);
            holder.selectView.setTag(material);

            if (material != null) {
                // The cover reloads only when the recycled row last showed a different path.
                if (!material.getLogoPath().equals(holder.coverView.getTag(R.id.image_path))) {
                    ImageLoader.display(holder.coverView, material.getLogoPath());
                    holder.coverView.setTag(R.id.image_path, material.getLogoPath());
                }

                holder.titleView.setText(material.getName());

                updateItemView(convertView, material);
            }

            return convertView;
        }

        private void updateItemView(View itemView, Material material) {
            if (itemView != null && material != null) {
                MaterialViewHolder itemHolder = (MaterialViewHolder) itemView.getTag(R.id.holder_id);

                boolean selected = isSelected(material);
                itemHolder.selectView.setSelected(selected);

                // A material not flagged downloaded is checked against the database by server id
                // and the result written back, so each bind of such an item does a lookup and an
                // update.
                if (!material.getDownloaded()) {
                    Material m = MaterialDao.getInstance().findById(7, material.getIdInServer());
                    boolean success = m != null;
                    material.setDownloaded(success);

                    MaterialDao.getInstance().update(material);
                }

                if (material.getDownloaded()) {
                    itemHolder.downloadIcon.setVisibility(View.INVISIBLE);
                    itemHolder.progressBar.setVisibility(View.INVISIBLE);

                    itemHolder.badgeView.setVisibility(View.INVISIBLE);
                    itemHolder.selectView.setVisibility(View.VISIBLE);
                } else {
                    // Three states: downloaded shows only the check box; downloading shows the
                    // progress ring and mask; otherwise the download icon and mask.
                    if (downloader.isDownloading(material)) {  // downloading
                        itemHolder.downloadIcon.setVisibility(View.INVISIBLE);

                        itemHolder.progressBar.setVisibility(View.VISIBLE);
                        itemHolder.progressBar.setProgress(downloader.getProgress(material));

                        itemHolder.badgeView.setVisibility(View.VISIBLE);
                        itemHolder.selectView.setVisibility(View.INVISIBLE);
                    } else {
                        itemHolder.downloadIcon.setVisibility(View.VISIBLE);

                        itemHolder.progressBar.setVisibility(View.INVISIBLE);

                        itemHolder.badgeView.setVisibility(View.VISIBLE);
                        itemHolder.selectView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_check) {
                Material material = (Material) v.getTag();

                View itemView = findItemView(material);
                // The holder is null when the row is off screen; the selection list still changes.
                MaterialViewHolder itemHolder = itemView == null ? null : (MaterialViewHolder) itemView.getTag(R.id.holder_id);

                // A material whose downloader has no Normal config is reset and downloaded again
                // instead of being checked.
                if (v.isSelected()) {
                    removeNormal(material);

                    if (itemHolder != null) {
                        itemHolder.selectView.setSelected(false);
                    }
                } else {
                    Conf conf = downloader.getConf(material);
                    if (conf != null && conf instanceof Normal) {
                        addNormal(material, (Normal) conf);

                        if (itemHolder != null) {
                            itemHolder.selectView.setSelected(true);
                        }
                    } else {
                        resetDownload(material, itemView);
                    }
                }
            }
        }

        @Override
        public void onProgress(Material material, int progress) {
            // Runs on the UI-thread handler; findItemView returns null for off-screen rows, which
            // updateItemView ignores.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View itemView = findItemView(material);
                    updateItemView(itemView, material);
                }
            });
        }

        @Override
        public void onSuccess(Material material, Conf conf) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View itemView = findItemView(material);
                    // A finished download is checked automatically; the cast requires the config
                    // to be a Normal.
                    addNormal(material, (Normal) conf);
                    updateItemView(itemView, material);
                }
            });
        }

        @Override
        public void onFailure(Material material, String error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View itemView = findItemView(material);
                    updateItemView(itemView, material);

                    ToastUtil.show(getBaseContext(), MyApplication.getResString(R.string.networkExceptionAndTryAgain));
                }
            });
        }

        /**
         * Deletes the cached database record by code and clears the downloaded flag; a new
         * download starts only when the row is on screen with its progress ring hidden, so taps
         * during a download do not start it twice.
         */
        private void resetDownload(Material material, View itemView) {
            Material m = MaterialDao.getInstance().findByCode(7, material.getMaterialCode());
            MaterialDao.getInstance().delete(m);
            material.setDownloaded(false);
            MaterialDao.getInstance().update(material);

            if (itemView != null) {
                MaterialViewHolder itemHolder = (MaterialViewHolder) itemView.getTag(R.id.holder_id);
                boolean dowloading = (itemHolder.progressBar.getVisibility() == View.VISIBLE);

                if (!dowloading) {
                    downloader.download(material);
                    updateItemView(itemView, material);
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
            if (position >= 0) {
                MaterialViewHolder holder = (MaterialViewHolder) view.getTag(R.id.holder_id);
                Material material = materials.get(position);
                // Materials needing a renderer above PathConsts.SUPPORTED_RENDERER are refused
                // with a toast.
                if (material.getRenderer() <= PathConsts.SUPPORTED_RENDERER) {
                    // A hidden download icon means downloaded or downloading; a downloading item
                    // has no config yet, so it falls to resetDownload, which does not restart it.
                    boolean readyToOpen = holder.downloadIcon.getVisibility() != View.VISIBLE;
                    Conf conf = null;
                    if (readyToOpen) {
                        conf = downloader.getConf(material);
                        readyToOpen = conf != null;
                    }

                    if (readyToOpen) {
                        scenario.setConf(conf);
                    } else {
                        resetDownload(material, view);
                    }
                } else {
                    ToastUtil.show(getBaseContext(), MyApplication.getResString(R.string.material_renderer_big));
                }
            }
        }

        private View findItemView(Material material) {
            AdapterView gv = gridView;
            // findViewWithTag compares tags with equals, returning the row whose tag is this
            // material.
            View itemView = (gv == null ? null : gv.findViewWithTag(material));
            return itemView;
        }

        class MaterialViewHolder {

            public ImageView coverView;
            public ImageView badgeView;

            public TextView titleView;

            public ImageView selectView;
            public ImageView downloadIcon;
            public RoundProgressBar progressBar;

        }
    }

}
