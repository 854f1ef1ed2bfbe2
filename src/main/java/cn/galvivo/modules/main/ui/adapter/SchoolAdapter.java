/*
 * Fills one item_find_school row per entry of the given list, setting the course's name text and
 * loading its logoUrl as the cover. A tap sends the course's route to UnifyJumpHandler with the
 * adapter's activity. The count and every bind read that one list.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util2.ImageLoader;
import cn.galvivo.R;
import cn.galvivo.bean.FindSchoolBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;

/** The find page's row of courses: each shows its cover and name and opens its route. */
public class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.SchoolHolder> {
    private final Activity activity;
    /**
     * The caller's list is kept as is, not copied, and must not be null; later changes to it show
     * only after the adapter is notified.
     */
    private final List<FindSchoolBean.SchoolData> schools;

    public SchoolAdapter(Activity activity, List<FindSchoolBean.SchoolData> schools) {
        this.activity = activity;
        this.schools = schools;
    }

    @Override
    public SchoolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SchoolHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_school, parent, false));
    }

    @Override
    public void onBindViewHolder(SchoolHolder holder, int position) {
        final FindSchoolBean.SchoolData school = schools.get(position);
        holder.name.setText(school.name);
        // ic_default_my_home is passed to the loader as the default image for the cover.
        ImageLoader.loadImage(activity, school.logoUrl, R.drawable.ic_default_my_home, holder.cover);
        // Set on each bind so a recycled row opens the course it now shows rather than the one it
        // first held.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifyJumpHandler.INS.jump(activity, school.route, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    static class SchoolHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        SchoolHolder(View itemView) {
            super(itemView);
            // Found once when the holder is made, so binds only fill them.
            cover = itemView.findViewById(R.id.school_cover);
            name = itemView.findViewById(R.id.school_name);
        }
    }
}
