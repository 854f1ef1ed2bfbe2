/*
 * Binds group work recommendation rows into a single layout. An item with target_type "time_text"
 * and a show_create_time becomes a time label, and any other non-null item fills a card with
 * author, time, logo, tag, description and play count. Missing fields are set to empty text, a
 * placeholder image or GONE, so recycled holders drop the previous item's content. A row click
 * opens the item's route through UnifyJumpHandler, and refresh and load-more are forwarded to the
 * listener.
 */
package cn.galvivo.modules.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.ImageLoader;

import cn.galvivo.modules.im.model.bean.GroupWorkRecommendList;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.HeadIconView;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;

public class GroupWorkRecommendAdapter extends BaseItemAdapter<GroupWorkRecommendList.WorkRecommend, GroupWorkRecommendAdapter.GroupWorkRecommendHoler> {

    public Context context;

    public GroupWorkRecommendListener listener;

    /**
     * listener may be null; onRefresh and onLoadMore check it before forwarding.
     */
    public GroupWorkRecommendAdapter(Context context, final GroupWorkRecommendListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    public int getLayoutId() {
        return 2131559512;

    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public GroupWorkRecommendHoler createHolder(View convertView, boolean hasView) {
        return new GroupWorkRecommendHoler(convertView, hasView);
    }

    @Override
    public void bindItem(GroupWorkRecommendHoler holder, int position, GroupWorkRecommendList.WorkRecommend data, int viewType) {
        holder.headIcon.setVipSize(13);
        // A "time_text" item without show_create_time falls through to the card branch, since that
        // branch only needs data to be non-null.
        if (data != null && data.target_type != null && TextUtils.equals("time_text",data.target_type)
                && ValidationUtils.isStringNotEmpty(data.show_create_time)){
            holder.createTimeText.setVisibility(View.VISIBLE);
            holder.bottomLayout.setVisibility(View.GONE);
            holder.createTimeText.setText(data.show_create_time);
        }else if (data != null){
            holder.createTimeText.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.VISIBLE);

            if (data.user!= null){

                try {
                    // Integer.parseInt can throw on a non-numeric user id. The catch logs it and
                    // binding goes on, so the vip level and name are still set. The vip argument
                    // here is 0, and the level is shown separately on vipIcon.
                    holder.headIcon.setUserIcon(Integer.parseInt(data.user.id),data.user.icon_url,0);
                }catch (Exception e){
                    LogUtil.e(e);
                }

                AppUtil.setVipLevel(holder.vipIcon, data.user.vip);

                if (ValidationUtils.isStringNotEmpty(data.user.name)){
                    holder.userName.setText(data.user.name);
                } else {
                    holder.userName.setText("");
                }
            }

            if (ValidationUtils.isStringNotEmpty(data.time)){
                holder.timeText.setText(data.time);
            } else {
                holder.timeText.setText("");
            }

            // Without logo_url the placeholder resource is set directly, so a recycled holder
            // never keeps an older logo.
            if (ValidationUtils.isStringNotEmpty(data.logo_url)) {
                ImageLoader.loadImageWithCrossFade(context,data.logo_url,2131233922,holder.logoImage);
            } else {
                holder.logoImage.setImageResource(2131233922);
            }

            // tagImage is hidden without tag_url_right for the same recycling reason.
            if (ValidationUtils.isStringNotEmpty(data.tag_url_right)) {
                holder.tagImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(context, data.tag_url_right, 2131233922,holder.tagImage);
            } else {
                holder.tagImage.setVisibility(View.GONE);
            }

            if (ValidationUtils.isStringNotEmpty(data.desc)){
                holder.descText.setText(data.desc);
            } else {
                holder.descText.setText("");
            }

            if (ValidationUtils.isStringNotEmpty(data.play_count)){
                holder.playCountText.setText(data.play_count);
            } else {
                holder.playCountText.setText("");
            }
        }
    }


    @Override
    public void onItemClick(View itemView, GroupWorkRecommendList.WorkRecommend data) {
        if (data.route != null){
            UnifyJumpHandler.INS.jump(context,data.route, false);
        }
    }

    @Override
    public void onRefresh(boolean fromHint) {
        if(listener != null){
            listener.onRefresh(fromHint);
        }
    }

    @Override
    public void onLoadMore(boolean fromHint) {
        if(listener != null){
            listener.onLoadMore(fromHint);
        }
    }

    public class GroupWorkRecommendHoler extends XBaseViewHolder{

        /**
         * View fields stay null when hasView is false. The holder has no click handling, since row
         * clicks arrive through onItemClick.
         */
        public GroupWorkRecommendHoler(final View convertView, boolean hasView) {
            super(convertView, hasView);
            if(hasView) {
                headIcon = convertView.findViewById(2131363476);
                vipIcon = convertView.findViewById(2131363753);
                userName = convertView.findViewById(2131370364);
                timeText = convertView.findViewById(2131370274);
                logoImage = convertView.findViewById(2131364439);
                tagImage = convertView.findViewById(2131364549);
                descText = convertView.findViewById(R.id.tv_desc);
                playCountText =convertView.findViewById(2131369963);
                bottomLayout = convertView.findViewById(2131365764);
                createTimeText = convertView.findViewById(2131369350);
            }
        }

        public HeadIconView headIcon;
        public ImageView vipIcon;

        public TextView userName;
        public TextView timeText;
        public ImageView logoImage;

        public TextView descText;
        public TextView playCountText;
        public ImageView tagImage;
        public LinearLayout bottomLayout;

        public TextView createTimeText;
    }


    /**
     * Only refresh and load-more are needed here, because row clicks are handled inside the
     * adapter.
     */
    public interface GroupWorkRecommendListener {
        void onRefresh(boolean fromHint);
        void onLoadMore(boolean fromHint);
    }
}
