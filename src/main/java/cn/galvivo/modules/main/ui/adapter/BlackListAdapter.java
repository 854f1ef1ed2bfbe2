/*
 * Shows blocked users through the hooks of BaseItemAdapter: layout id, holder creation, binding
 * and item click. In select mode each row shows a check box, and a tap flips the item's hasSelect
 * flag and passes the item to an optional listener. Outside select mode a tap does nothing here.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.modules.main.model.bean.BlackListInfo;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseViewHolder;

public class BlackListAdapter extends BaseItemAdapter<BlackListInfo.BlackItem,BlackListAdapter.ViewHolder> {
    public boolean selectMode;
    public OnItemClickListener2 itemClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.item_black_list;
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void bindItem(ViewHolder vh, int position, BlackListInfo.BlackItem friend, int dataSize) {
        // The box is shown only in select mode, and its checked look mirrors the item's hasSelect
        // flag.
        if(selectMode){
            vh.selectBox.setVisibility(View.VISIBLE);
            vh.selectBox.setSelected(friend.hasSelect);
        }else{
            vh.selectBox.setVisibility(View.GONE);
        }

        // A null user_id gives 0. A non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        vh.headIconView.setUserIcon(friend.user_id != null ? Integer.parseInt(friend.user_id):0, friend.user_icon_url, friend.vip);
        vh.nameView.setText(friend.user_name);
        // The first row shows the header line instead of the divider; every later row shows the
        // divider. Both branches set both views, because holders are reused.
        if (position == 0) {
            vh.itemLine.setVisibility(View.GONE);
            vh.headerLine.setVisibility(View.VISIBLE);
        } else {
            vh.itemLine.setVisibility(View.VISIBLE);
            vh.headerLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, BlackListInfo.BlackItem blackItem) {
        if(selectMode){
            // The flag is flipped before the listener runs, so the listener sees the new state.
            // This method does not redraw the row.
            blackItem.hasSelect = !blackItem.hasSelect;
            if(itemClickListener != null){
                itemClickListener.itemClick(blackItem);
            }
        }
    }

    @Override
    public ViewHolder createHolder(View view, boolean isItem) {
        return new ViewHolder(view,isItem);
    }

    public class ViewHolder extends XBaseViewHolder{
        public ImageView selectBox;
        public HeadIconView headIconView;
        public TextView nameView;
        public View itemLine;
        public View headerLine;

        public ViewHolder(View itemView, boolean isItem) {
            super(itemView, isItem);
            // Views are looked up only for item holders, so in other holders these fields stay
            // null and bindItem must receive item holders only.
            if(isItem){
                selectBox = (ImageView) itemView.findViewById(R.id.img_box);
                headIconView = (HeadIconView) itemView.findViewById(R.id.iv_head_icon);
                nameView = (TextView) itemView.findViewById(2131370364);
                headerLine = itemView.findViewById(R.id.header_view);
                itemLine = itemView.findViewById(R.id.line);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener2{
        void itemClick(BlackListInfo.BlackItem blackItem);
    }

}
