/*
 * Keeps its own list of projects and binds one code-built SynergismProjectView per row.
 * setProjects replaces the whole list with a full refresh. addProjects appends a page and notifies
 * only the inserted range, so rows already shown keep their place.
 */
package cn.galvivo.modules.synergism.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.modules.synergism.model.bean.SynergismProject;
import cn.galvivo.modules.synergism.ui.view.SynergismProjectView;

/**
 * The project square's lists (FindProjectTabFragment, MyProjectFragment): one project card
 * (SynergismProjectView) a row; setProjects replaces the list, addProjects appends a further page.
 */
public class ProjectSquareAdapter extends RecyclerView.Adapter<ProjectSquareAdapter.ProjectHolder> {
    private final Context context;
    private final List<SynergismProject> projects = new ArrayList<>();

    public ProjectSquareAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list, not a copy, so a change made through it must be followed by a notify
     * call.
     */
    public List<SynergismProject> getProjects() {
        return projects;
    }

    public void setProjects(List<SynergismProject> list) {
        projects.clear();
        // A null list leaves the adapter empty.
        if (list != null) {
            projects.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addProjects(List<SynergismProject> list) {
        // An empty or missing page changes nothing and sends no notification.
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = projects.size();
        projects.addAll(list);
        // Insertion starts at the old size: 20 projects plus a page of 10 reports rows 20 to 29 as
        // new.
        notifyItemRangeInserted(start, list.size());
    }

    @NonNull
    @Override
    public ProjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SynergismProjectView view = new SynergismProjectView(context, null);
        // The views are built in code, so their row size is set here: full width, and the height
        // of their content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ProjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProjectHolder holder, int position) {
        holder.projectView.setProject(projects.get(position));
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    static class ProjectHolder extends RecyclerView.ViewHolder {
        final SynergismProjectView projectView;

        ProjectHolder(SynergismProjectView itemView) {
            super(itemView);
            projectView = itemView;
        }
    }
}
