/*
 * Builds the list of selectable filters and shows it as a horizontal strip. initFilterData pairs
 * each entry of the icon table with a name and a resource file from BeautyResourcePaths. It marks
 * the entry whose path matches BeautyManager's current filter resource, or the first entry when no
 * filter is set. onCreateView rebuilds this list each time the view is created, before it hands
 * the list to KtvFilterSettingAdapter, so the adapter always receives a fresh list.
 */
package cn.galvivo.modules.song_room.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import beauty.BeautyManager;
import beauty.BeautyResourcePaths;
import cn.galvivo.R;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.song_room.adapter.KtvFilterSettingAdapter;
import cn.galvivo.util.LogUtil;

import java.util.ArrayList;

public class KtvFilterFragment extends BaseFragment {
    public final String logTag = "KtvFilterFragment";
    /**
     * Replaced with a new list on each initFilterData call. Any adapter built from an earlier list
     * keeps that older list.
     */
    public ArrayList<FilterModel> filterModels;
    /**
     * Drawable ids used by position, so entry i is the icon for name i and file i. The table's
     * length also caps how many filters appear.
     */
    public static final int[] filterIcons = {2131230965, 2131233022, 2131233013, 2131233021, 2131233015,
            2131233020, 2131233019, 2131233017, 2131233014, 2131233018, 2131233016};

    public final void initFilterData() {
        filterModels = new ArrayList<>();

        String[] names = BeautyResourcePaths.beautyFilterNames();
        String[] files = BeautyResourcePaths.filterResourceNames();

        int iconCount = filterIcons.length;
        int nameCount = names.length;
        // The entry count is the smaller of the icon count and the name count. With 11 icons and 8
        // names you get 8 entries; with 14 names you get 11. The files array is not part of this
        // bound, so it must be at least fc long or files[i] throws.
        int fc = Math.min(iconCount, nameCount);
        for (int i = 0; i < fc; i++) {
            FilterModel model = new FilterModel();
            model.ivDrawable = filterIcons[i];
            model.name = names[i];
            model.path = files[i];
            LogUtil.log(logTag, "initFilterData,file = " + model.path);

            // An empty or null current filter selects only entry 0. Otherwise an entry is selected
            // only when its path equals the current filter, so a path that matches no entry leaves
            // nothing selected.
            String filterPath = BeautyManager.INSTANCE.getFilterResource();
            if (TextUtils.isEmpty(filterPath)) {
                if (i == 0) model.selected = true;
                else model.selected = false;
            } else {
                if (filterPath.equals(model.path)) {
                    model.selected = true;
                } else {
                    model.selected = false;
                }
            }
            filterModels.add(model);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ktv_filter, container, false);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);

        // This must run before the adapter is built, because it is what assigns filterModels.
        KtvFilterFragment.this.initFilterData();
        KtvFilterSettingAdapter filterAdapter = new KtvFilterSettingAdapter(getActivity(), filterModels);
        rv.setAdapter(filterAdapter);
        rv.setLayoutManager(new MyLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        return view;
    }

    /**
     * As an inner (non-static) class, each FilterModel holds a reference to its enclosing
     * fragment.
     */
    public class FilterModel {
        public int ivDrawable;
        public String name;
        public boolean selected;
        public String path;

        public FilterModel() {
        }

        @Override
        public String toString() {
            return "FilterModel{"
                    + "ivDrawable=" + ivDrawable
                    + ", name='" + name + '\''
                    + ", selected=" + selected
                    + ", path=" + path + '}';
        }

        /**
         * Compares by path only. The result is true only when the argument's path is non-null and
         * equals this one's path, and a null argument throws NullPointerException.
         */
        public boolean equals(FilterModel filterModel) {
            return filterModel.path != null && filterModel.path.equals(path);
        }
    }
}
