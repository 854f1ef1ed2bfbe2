/*
 * Supplies the load-more footer for the adapter library, using the alt2 layout. getRootView
 * inflates that layout into the list parent. The four getters return the child views that
 * BaseLoadMoreView shows or hides for the loading, complete, end and fail states. Their ids are
 * looked up in the holder built around that root.
 */
package cn.galvivo.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.galvivo.R;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.util.AdapterUtilsKt;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public final class LoadMoreFooterAlt2View extends BaseLoadMoreView {
    @NonNull
    @Override
    public View getRootView(@NonNull ViewGroup parent) {
        // Inflates the footer into the list parent, so the layout is measured against the list's
        // own parameters.
        return AdapterUtilsKt.getItemView(parent, R.layout.layout_load_more_footer_alt2);
    }

    @NonNull
    @Override
    public View getLoadingView(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.load_more_loading_view);
    }

    @NonNull
    @Override
    public View getLoadComplete(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.load_more_load_complete_view);
    }

    @NonNull
    @Override
    public View getLoadEndView(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.load_more_load_end_view);
    }

    @NonNull
    @Override
    public View getLoadFailView(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.load_more_load_fail_view);
    }
}
