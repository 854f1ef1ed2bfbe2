package cn.galvivo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import cn.galvivo.R;
import cn.galvivo.ui.activity.SearchActivity;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.TopBar;

/**
 * The main screen's home tab: a title bar over the list of what the tab loaded, or a blank view
 * saying why there is nothing.
 */
public class HomeFragment extends Fragment {
    private ListView listView;
    private BlankView blankView;
    private ArrayAdapter<String> adapter;
    private final List<String> rows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_home, container, false);
        TopBar topBar = (TopBar) rootView.findViewById(R.id.home_top_bar);
        topBar.setTitle(getString(R.string.main_tab_home));
        // The tab's search entry opens the search screen.
        topBar.setRightBtnText(getString(R.string.main_search));
        topBar.getRightBtn().setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchActivity.class)));
        listView = (ListView) rootView.findViewById(R.id.home_list);
        blankView = (BlankView) rootView.findViewById(R.id.home_blank);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        showRows(new ArrayList<String>(), getString(R.string.main_loading));
        load();
        return rootView;
    }

    /** Loads the tab's list from the server; shows it, or why there is nothing. */
    private void load() {
        TabLoader.load("/v8/station/hots", TabLoader.WORK, new TabLoader.Listener() {
            @Override
            public void onLoaded(List<String> loaded) {
                if (getView() != null) {
                    showRows(loaded, getString(R.string.main_empty));
                }
            }

            @Override
            public void onFailed() {
                if (getView() != null) {
                    showRows(new ArrayList<String>(), getString(R.string.main_load_failed));
                }
            }
        });
    }

    /** Shows the loaded rows, or the blank view with the info when there are none. */
    private void showRows(List<String> loaded, String emptyInfo) {
        rows.clear();
        rows.addAll(loaded);
        adapter.notifyDataSetChanged();
        boolean empty = rows.isEmpty();
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        blankView.setVisibility(empty ? View.VISIBLE : View.GONE);
        blankView.setInfo(emptyInfo);
    }
}
