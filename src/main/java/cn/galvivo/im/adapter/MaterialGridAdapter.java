/*
 * Adapts one page's list of stickers to a grid, with one ImageView cell per sticker showing its
 * png through ImageLoader. Once the adapter is set as the grid's item click listener, a tap passes
 * the MaterialItem at that position to the MaterialSelectListener.
 */
package cn.galvivo.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import cn.galvivo.helper.ImageLoader;
import cn.galvivo.im.been.MaterialItem;

/**
 * One page of the chat input's sticker grid; a tap hands the sticker to the listener.
 */
public class MaterialGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public interface MaterialSelectListener {
        void onMaterialSelected(MaterialItem selected);
    }

    private final Context context;
    private final List<MaterialItem> materials;
    /**
     * Optional: taps made before it is set are ignored.
     */
    private MaterialSelectListener listener;

    public MaterialGridAdapter(Context context, List<MaterialItem> materials) {
        this.context = context;
        this.materials = materials;
    }

    public void setMaterialSelectListener(MaterialSelectListener listener) {
        this.listener = listener;
    }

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
        // The position serves as the id, because a sticker carries no id of its own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is an ImageView. The png path goes to ImageLoader
        // with no reload, so a local copy, once kept, is shown without fetching it again.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        ImageLoader.displayImage(view, materials.get(position).getPng(), null, null, false);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onMaterialSelected(materials.get(position));
        }
    }
}
