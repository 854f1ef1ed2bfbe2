/*
 * Lists privilege groups in a RecyclerView. Each row shows a group title and a nested four-column
 * grid of that group's privileges, drawn by a VipCenterPrivilegeItemAdapter. setPrivilegeList
 * swaps the data and refreshes every row; the list stays empty while privilegeList is null.
 */
package cn.galvivo.modules.vip_center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;

import java.util.List;

public class VipCenterPrivilegeAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Null until setPrivilegeList is called, and getItemCount treats null as zero rows.
     */
    public List<NewVipCenterData.VipList> privilegeList;

    public VipCenterPrivilegeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        List<NewVipCenterData.VipList> data = privilegeList;
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    public void setPrivilegeList(List<NewVipCenterData.VipList> privilegeList) {
        this.privilegeList = privilegeList;
        notifyDataSetChanged();
    }

    /**
     * The cast relies on onCreateViewHolder building only PrivilegeTypeViewHolder. Each bind
     * creates a fresh item adapter and a four-span GridLayoutManager, so a recycled row never
     * keeps the previous group's privileges. The group title is passed along for click logging.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PrivilegeTypeViewHolder typeViewHolder = (PrivilegeTypeViewHolder) holder;

        NewVipCenterData.VipList list = privilegeList.get(position);
        typeViewHolder.titleView.setText(list.title);

        typeViewHolder.itemAdapter = new VipCenterPrivilegeItemAdapter(context, list.privileges, list.title);
        typeViewHolder.recyclerView.setAdapter(typeViewHolder.itemAdapter);
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 4);
        typeViewHolder.recyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PrivilegeTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_center_privilege_type, parent, false));
    }

    public class PrivilegeTypeViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public RecyclerView recyclerView;
        public VipCenterPrivilegeItemAdapter itemAdapter;

        public PrivilegeTypeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.vip_center_privilege_group_title);
            recyclerView = itemView.findViewById(R.id.vip_center_privilege_item_list);
        }
    }
}
