/*
 * Load-more footer for the adapter library that uses the alt layout. getRootView inflates the
 * footer into the list, and the four state getters return the child views that BaseLoadMoreView
 * toggles while loading, after completion, at the end of the data and on failure. Each child id
 * must exist in that layout.
 */
package cn.galvivo.ui.view;

import android.view.View;
import android.view.ViewGroup;

import cn.galvivo.R;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.util.AdapterUtilsKt;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public final class LoadMoreFooterAltView extends BaseLoadMoreView {

    @Override
    public View getLoadComplete(BaseViewHolder holder) {
        return holder.getView(R.id.load_more_load_complete_view);
    }

    @Override
    public View getLoadEndView(BaseViewHolder holder) {
        return holder.getView(R.id.load_more_load_end_view);
    }

    @Override
    public View getLoadFailView(BaseViewHolder holder) {
        return holder.getView(R.id.load_more_load_fail_view);
    }

    @Override
    public View getLoadingView(BaseViewHolder holder) {
        return holder.getView(R.id.load_more_loading_view);
    }

    @Override
    public View getRootView(ViewGroup parent) {
        // The state views above are found inside the view returned here.
        return AdapterUtilsKt.getItemView(parent, R.layout.layout_load_more_footer_alt);
    }
}
