/*
 * Fills one item_find_icon row per entry of the list passed in, setting its name text and loading
 * its logoUrl into the image. A tap hands that entry's route to UnifyJumpHandler together with the
 * activity the adapter was built with. The row count and every bind read that same list.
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
import cn.galvivo.bean.FindIconBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;

/** The find page's row of entry icons: each shows its picture and name and opens its route. */
public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconHolder> {
    private final Activity activity;
    /**
     * Kept as the caller's list, not copied, so it must not be null; getItemCount reads its size.
     * Changes the caller makes show only once the adapter is notified.
     */
    private final List<FindIconBean.IconData> icons;

    public IconAdapter(Activity activity, List<FindIconBean.IconData> icons) {
        this.activity = activity;
        this.icons = icons;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        final FindIconBean.IconData icon = icons.get(position);
        holder.name.setText(icon.name);
        // ic_default_my_home is the default image handed to the loader with the logo URL.
        ImageLoader.loadImage(activity, icon.logoUrl, R.drawable.ic_default_my_home, holder.image);
        // The listener is set again on each bind, so a recycled row opens the route of the icon it
        // now shows, not the one it first held.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifyJumpHandler.INS.jump(activity, icon.route, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        IconHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding only sets them.
            image = itemView.findViewById(R.id.icon_image);
            name = itemView.findViewById(R.id.icon_name);
        }
    }
}
