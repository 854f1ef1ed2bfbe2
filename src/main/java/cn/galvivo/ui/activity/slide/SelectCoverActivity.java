/*
 * Builds a three-column grid of cover candidates from the current short film's scenarios, then
 * copies the tapped one over the film's cover file. Candidates come from each scenario's
 * vista_path, resolved by FilePathUtil and kept only when they name an existing file not already
 * listed, so pictures holds distinct paths in scenario order. The adapter reads pictures directly,
 * and the list is filled before the adapter is set and not changed afterwards.
 */
package cn.galvivo.ui.activity.slide;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.FileUtil;
import cn.galvivo.util.ToastUtils2;

/**
 * Picks the cover of the short film being published from the pictures of its scenes (the photos
 * and the clips' frames the film is made of, those kept on this device). The picked picture is
 * written where the film keeps its cover (ShortFilmJSONManager.getVideoLogoPath, under
 * AppConfig.externalDir) and the page answers RESULT_OK.
 */
public class SelectCoverActivity extends BaseActivity {
    /**
     * Filled once in onCreate; both the grid's item count and each cell's picture come from it.
     */
    public List<String> pictures = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cover);
        TopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("选择封面");

        ShortFilmJSONBean film = ShortFilmJSONManager.INS.getShortFilmJSON();
        // A missing film or scenario list leaves pictures empty, which shows the toast and an
        // empty grid rather than closing the page.
        if (film != null && film.scenarios != null) {
            for (LocalScenariosJSONBean scenario : film.scenarios) {
                if (TextUtils.isEmpty(scenario.vista_path)) {
                    continue;
                }
                String path = FilePathUtil.resolvePath(scenario.vista_path);
                // Checked on the resolved path, so two scenarios resolving to the same file give
                // one cell; isFile also rejects directories and missing files.
                if (new File(path).isFile() && !pictures.contains(path)) {
                    pictures.add(path);
                }
            }
        }
        if (pictures.isEmpty()) {
            ToastUtils2.showShortToast("没有可选的封面");
        }

        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = getLayoutInflater().inflate(R.layout.item_select_cover, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass is used; the cover view
                // is found by id at bind time.
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                String picture = pictures.get(position);
                ImageView cover = holder.itemView.findViewById(R.id.iv_cover);
                ImageLoader.loadLocalFile(SelectCoverActivity.this, picture, 0, cover);
                // The path is captured per binding, so a recycled cell gets a fresh listener for
                // the picture at its new position.
                holder.itemView.setOnClickListener(v -> choose(picture));
            }

            @Override
            public int getItemCount() {
                return pictures.size();
            }
        });
    }

    /** Keeps the picture as the film's cover and answers RESULT_OK; a failed copy leaves the page open. */
    public final void choose(String picture) {
        String logoPath = ShortFilmJSONManager.INS.getVideoLogoPath();
        // An empty cover path returns without a toast, leaving the page open.
        if (TextUtils.isEmpty(logoPath)) {
            return;
        }
        // The relative cover path is joined to externalDir by plain concatenation with no
        // separator added.
        String target = AppConfig.externalDir + logoPath;
        // The parent directory is created first so the copy can write into a folder that does not
        // exist yet.
        FileUtil.mkParentDir(target);
        // Only a true return from copyFile answers RESULT_OK; false shows the failure toast and
        // keeps the page open.
        if (FileUtil.INS.copyFile(picture, target)) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils2.showShortToast("封面保存失败");
        }
    }
}
