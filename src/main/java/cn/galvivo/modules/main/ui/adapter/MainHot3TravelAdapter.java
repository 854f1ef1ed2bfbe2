/*
 * Binds travel entries to sized cards in a RecyclerView. onCreateViewHolder inflates
 * item_main_hot_3_travel into a ViewHolder that looks up its child views once, and
 * onBindViewHolder fills them. Each bind logs a StatUtil event, sizes the card from the screen
 * width and loads the cover and author images through ImageLoader. It also wires the click area to
 * log a second event and route through UnifyJumpHandler. The list given to the constructor is kept
 * as is and read on every bind.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

public class MainHot3TravelAdapter extends RecyclerView.Adapter{
    public Context context;
    public List<MainHot3Bean.ItemsBean.TargetBean.TravelData> travelData;

    public MainHot3TravelAdapter(Context context,List<MainHot3Bean.ItemsBean.TargetBean.TravelData> travelData) {
        this.context = context;
        this.travelData = travelData;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView binds nothing for it.
        return travelData == null ? 0 : travelData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Guards against an empty list; a null list never gets this far, because getItemCount
        // reports 0 for it.
        if(travelData.size() == 0){
            return ;
        }

        final MainHot3Bean.ItemsBean.TargetBean.TravelData travel = travelData.get(position);
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;

        // Every bind logs this event with the item id and adapter position, including rebinds of a
        // recycled holder when it scrolls back into view.
        Map<String, String> map = new HashMap<>();
        map.put("item_id", travel.getId() +"");
        map.put("position",position+"");
        StatUtil.onEvent(63008002,map);

        /*Card layout dynamic width*/
        ViewGroup.LayoutParams layoutParams = ViewHolder.getCardLayout(viewHolder).getLayoutParams();
        // A single card spans the screen less 48dp. With several cards the width is the screen
        // less 96dp, e.g. on a 1080px screen where dp2px(96) is 288 the card is 792px wide.
        if(travelData.size() == 1){
            layoutParams.width = MyApplication.getScreenRect().width() - AppUtil.dp2px(48);
        }
        else {
            layoutParams.width = MyApplication.getScreenRect().width() - AppUtil.dp2px(96);
        }
        // Height keeps a 280:124 width-to-height ratio using integer division, so a 792px width
        // gives 792*124/280 = 350px.
        layoutParams.height = layoutParams.width * 124/280; //image height need
        ViewHolder.getCardLayout(viewHolder).setLayoutParams(layoutParams);

        ImageLoader.loadImageWithCrossFade(context,travel.getLogo_url(),0, ViewHolder.getCoverImage(viewHolder));

        // Without a user, the avatar, name and view count are cleared so a recycled holder shows
        // none of them.
        if (travel.getUser() !=null){
            ImageLoader.loadBlurredImageLegacy(context,travel.getUser().icon_url,0, 20, ViewHolder.getAvatarImage(viewHolder));
            ViewHolder.getNameText(viewHolder).setText(travel.getUser().getName());
            ViewHolder.getViewCountText(viewHolder).setText(travel.getView_count()+"浏览");
        } else {
            ViewHolder.getAvatarImage(viewHolder).setImageDrawable(null);
            ViewHolder.getNameText(viewHolder).setText("");
            ViewHolder.getViewCountText(viewHolder).setText("");
        }
        ViewHolder.getTitleText(viewHolder).setText(travel.getText());


        // Each bind sets a new listener that replaces the previous one. It captures this bind's
        // travel and position, so the click event reports the position the card had when it was
        // bound.
        ViewHolder.getClickArea(viewHolder).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("item_id", travel.getId() +"");
                map.put("position",position+"");
                StatUtil.onEvent(63008003,map);

                UnifyJumpHandler.INS.jump(context, travel.getRoute(), false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so RecyclerView adds the item view itself while the
        // parent still supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_hot_3_travel, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RoundRectImageView coverImage; //封面
        public RelativeLayout  cardLayout;
        public ImageView  avatarImage; //作者头像
        public LinearLayout clickArea; //mainView to click
        public TextView nameText; //作者名字
        public TextView viewCountText;//浏览
        public TextView titleText;//标题

        /**
         * Resolves each child view once per holder, so later binds reuse the references instead of
         * searching the view tree again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            coverImage=itemView.findViewById(R.id.auto_background);
            cardLayout=itemView.findViewById(R.id.rlContainer);
            avatarImage=itemView.findViewById(R.id.avatar);
            clickArea = itemView.findViewById(R.id.ll_text);
            nameText = itemView.findViewById(R.id.user_name);
            viewCountText = itemView.findViewById(R.id.look_count);
            titleText = itemView.findViewById(R.id.popcorn_detail);

        }

        /**
         * Static accessors take the holder explicitly, and each one simply returns the matching
         * field.
         */
        public static LinearLayout getClickArea(ViewHolder viewHolder) {
            return viewHolder.clickArea;
        }

        public static RoundRectImageView getCoverImage(ViewHolder viewHolder) {
            return viewHolder.coverImage;
        }

        public static ImageView getAvatarImage(ViewHolder viewHolder) {
            return viewHolder.avatarImage;
        }

        public static TextView getNameText(ViewHolder viewHolder) {
            return viewHolder.nameText;
        }

        public static TextView getViewCountText(ViewHolder viewHolder) {
            return viewHolder.viewCountText;
        }

        public static TextView getTitleText(ViewHolder viewHolder) {
            return viewHolder.titleText;
        }

        public static RelativeLayout getCardLayout(ViewHolder viewHolder) {
           return viewHolder.cardLayout;
        }
    }

}
