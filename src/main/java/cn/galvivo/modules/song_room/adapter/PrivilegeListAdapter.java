/*
 * Shows a list of plain text labels, one row per string, with a divider view that is visible only
 * on odd-indexed rows.
 */
package cn.galvivo.modules.song_room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeListAdapter extends RecyclerView.Adapter {

    public List<String> items;
    public Context context;

    public PrivilegeListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    /**
     * The list is stored by reference and every row is rebound; null gives zero rows.
     */
    public void setItems(List<String> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast has no type check, but onCreateViewHolder only ever makes AuthorityVH, so it
        // always holds.
        AuthorityVH vh = (AuthorityVH) holder;

        vh.getLabel().setText(items.get(position));

        // Positions 1, 3, 5 show the divider and even ones hide it, so rows are marked in pairs, 0
        // with 1 and 2 with 3; both branches are set because holders are recycled.
        if (position % 2 == 1) {
            vh.getDivider().setVisibility(View.VISIBLE);
        } else {
            vh.getDivider().setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AuthorityVH(LayoutInflater.from(context).inflate(R.layout.ktv_authority_item, parent, false));
    }

    public class AuthorityVH extends RecyclerView.ViewHolder {

        public TextView label;
        public View divider;

        public AuthorityVH(@NonNull View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.tv_ktv_authority_label);
            divider = itemView.findViewById(R.id.view_ktv_authority_divider);
        }

        public TextView getLabel() {
            return label;
        }

        public View getDivider() {
            return divider;
        }
    }
}
