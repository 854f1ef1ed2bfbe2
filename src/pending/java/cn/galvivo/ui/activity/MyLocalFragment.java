/*
 * Lists the user's local videos and albums in an XBaseView with a vertical layout and
 * pull-to-refresh turned off. LocalVideoAdapter holds and loads the items and opens them.
 * listListener sends item taps to it, and dataCallback serves the adapter's items as local data.
 * After a load, dataCallback shows the blank view with a promotion text when the list is empty.
 */
package cn.galvivo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvivo.R;
import cn.galvivo.bean.ListItem;
import cn.galvivo.callback.ActionCallback;
import cn.galvivo.consts.PromoteHandler;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.controller.LocalVideoAdapter;
import cn.galvivo.ui.fragment.BaseFragment;
import cn.galvivo.ui.view.BlankView;
import cn.galvivo.ui.view.v4.DataProvider;
import cn.galvivo.ui.view.v4.ListLayoutManager;
import cn.galvivo.ui.view.v4.UnifyListener;
import cn.galvivo.ui.view.v4.XBaseView;
import cn.galvivo.util.CollectionUtil;

import java.util.List;

public class MyLocalFragment extends BaseFragment {

    /**
     * Set in onCreateView and returned by the listener's getContext, so it is null before the view
     * is created.
     */
    private Activity activity;

    private XBaseView<ListItem, UnifyListener.ItemHolder> baseView;
    private LocalVideoAdapter adapter;
    private BlankView blankView;

    private UnifyListener<UnifyListener.ItemHolder> listListener
            = new UnifyListener<UnifyListener.ItemHolder>() {

        @Override
        public void onLoad(boolean isRefresh) {
            // isRefresh plays no part here: loading always goes through the listener's loadData
            // with dataCallback.
            listListener.loadData(baseView, dataCallback);
        }

        @Override
        public UnifyListener.ItemHolder createHolder(View itemView, boolean isListItem) {
            return new UnifyListener.ItemHolder(itemView, isListItem);
        }

        @Override
        public void handleVideo(ListItem item) {
            // Each handler casts the tapped item to the type its name implies and leaves opening
            // it to the adapter.
            adapter.openVideo((Video) item);
        }

        @Override
        public void handleAlbum(ListItem item) {
            adapter.openAlbum((Album) item);
        }

        @Override
        public void handleItem(ListItem item) {
            adapter.openItem(item);
        }

        @Override
        protected Context getContext() {
            return activity;
        }

    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_local, container, false);
        baseView = (XBaseView) view.findViewById(R.id.x_base_view);
        blankView = (BlankView) view.findViewById(R.id.blank_view);
        // 1 = vertical orientation
        baseView.getRecyclerView().setLayoutManager(new ListLayoutManager(activity, 1, false));
        baseView.setUnifyListener(listListener);
        // With pull-to-refresh off, new data comes only through loadData and the adapter.
        baseView.setPullRefreshEnable(false);
        XBaseView<ListItem, UnifyListener.ItemHolder>.ItemAdapter itemAdapter = baseView.getItemAdapter();
        // Created after the listener is set; the adapter fills the list through XBaseView's own
        // item adapter.
        adapter = new LocalVideoAdapter(activity, itemAdapter);

        return view;
    }

    @Override
    protected void loadData(ActionCallback callback, boolean isRefresh,
                            boolean isAfter) {
        // All loading is left to the adapter.
        adapter.load();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to the adapter, which handles any it started.
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    DataProvider.DataCallback dataCallback = new DataProvider.SimpleDataCallback() {
        @Override
        public List loadPage(int page) {
            // No paging; the list is read in full through getData.
            return null;
        }

        @Override
        public List getData() {
            return adapter.getItems();
        }

        @Override
        public boolean isLocalData() {
            // Marks the items as local rather than fetched page by page.
            return true;
        }

        @Override
        public void onDataLoaded(boolean hasData) {
            // When hasData is false, the blank view is left as it was. When it is true, a
            // non-empty list hides the blank view and an empty one shows it with the text for the
            // "no local items" key.
            if (hasData) {
                if (CollectionUtil.isNotEmpty(baseView.getData())) {
                    blankView.setVisibility(View.GONE);
                } else {
                    blankView.setVisibility(View.VISIBLE);
                    blankView.show(PromoteHandler.getInstance().get(PromoteHandler.PROMOTE_KEY.local_none), true);
                }
            }
        }
    };
}
