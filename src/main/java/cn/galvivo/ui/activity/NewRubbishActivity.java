package cn.galvivo.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtils2;

/**
 * The works page's trash (WorksNewActivity's top-right button, request 1060): the local works
 * deleted from the works lists (their delete flag set), newest first; 恢复 takes one back into
 * the lists. No file holds this screen: written from its caller (which passes isDraft false: the
 * works, not the drafts).
 */
public class NewRubbishActivity extends BaseActivity {
    private final List<Slide> deleted = new ArrayList<>();
    private RecyclerView list;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rubbish);
        list = findViewById(R.id.rv_rubbish);
        empty = findViewById(R.id.tv_empty);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RubbishAdapter());
        load();
    }

    private void load() {
        deleted.clear();
        for (Video v : VideoDao.getInstance().findAll()) {
            if (Boolean.TRUE.equals(v.getDeleteFlag())) deleted.add(v);
        }
        for (Album a : AlbumDao.getInstance().findAll()) {
            if (Boolean.TRUE.equals(a.getDeleteFlag())) deleted.add(a);
        }
        empty.setVisibility(deleted.isEmpty() ? View.VISIBLE : View.GONE);
        list.getAdapter().notifyDataSetChanged();
    }

    private void restore(Slide slide) {
        slide.setDeleteFlag(false);
        slide.setDeleteAt(null);
        if (slide instanceof Video) {
            VideoDao.getInstance().createOrUpdateVideo((Video) slide);
        } else {
            AlbumDao.getInstance().createOrUpdate((Album) slide);
        }
        ToastUtils2.showShortToast(this, "已恢复到我的作品");
        load();
    }

    private class RubbishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rubbish_work, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Slide slide = deleted.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(slide.getName());
            ImageLoader.loadImage(NewRubbishActivity.this, FilePathUtil.resolvePath(slide.getLogoPath()), 0,
                    (ImageView) holder.itemView.findViewById(R.id.iv_cover));
            holder.itemView.findViewById(R.id.tv_restore).setOnClickListener(v -> restore(slide));
        }

        @Override
        public int getItemCount() {
            return deleted.size();
        }
    }
}
