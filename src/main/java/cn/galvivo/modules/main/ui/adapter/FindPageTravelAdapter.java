/*
 * Binds a list of travel entries, where each row shows a rounded logo and optional text. One of
 * two layouts is chosen depending on whether the entry's type is "all". Binding logs an exposure
 * event with the type, id, route and position. Tapping the logo jumps to the entry's route and
 * logs a click event; the "all" entry uses its own event and parameters. The adapter has no
 * constructor, so context and travelData must be assigned before it is attached.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.bean.FindTravelBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.ValidationUtils;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

public class FindPageTravelAdapter extends BaseRecyclerAdapter<FindPageTravelAdapter.ViewHolder> {
    /**
     * Used for inflation, image loading, colour lookup and jumps, so it must be set before the
     * first bind.
     */
    public Context context;
    /**
     * Must be non-null before the item count or view types are queried, since both read it
     * directly.
     */
    public List<FindTravelBean.TravelData> travelData;

    @Override
    public ViewHolder getViewHolder(View itemView) {
        // Passing false leaves logo, text and container null in holders built here.
        return new ViewHolder(itemView, false);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, boolean isItem) {
        // A null entry is skipped, but getAdapterItemViewType() still reads its type without a check. That means a null
        // element throws before this guard can help.
        FindTravelBean.TravelData data = travelData.get(position);
        if (data == null) {
            return;
        }
        ImageLoader.loadRoundedImage(context, data.logoUrl, 2131232364, 4, holder.logo);
        // Text is hidden when empty, so a recycled row does not keep an earlier entry's text.
        if (ValidationUtils.isStringNotEmpty(data.text)) {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(data.text);
        } else {
            holder.text.setVisibility(View.GONE);
        }
        // The click listener reuses this map, so a normal entry's click reports the same type, id,
        // route and position as its exposure.
        Map<String, String> params = new HashMap<>();
        params.put("faxian_item_type", data.type);
        params.put("banner_id", data.id + "");
        // Concatenating with "" turns a null route into the string "null" rather than leaving the
        // value out.
        params.put("request_url", data.route + "");
        params.put("position", position + "");
        StatUtil.onEvent(62005001, params);
        // An explicit textColor wins and must be in a form Color.parseColor accepts, such as
        // "#RRGGBB", or it throws IllegalArgumentException; otherwise a resource colour is chosen
        // by whether the type is "all".
        if (ValidationUtils.isStringNotEmpty(data.textColor)) {
            holder.text.setTextColor(Color.parseColor(data.textColor));
        } else {
            if ("all".equals(data.type)) {
                holder.text.setTextColor(context.getResources().getColor(2131099844));
            } else {
                holder.text.setTextColor(context.getResources().getColor(2131099889));
            }
        }

        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                UnifyJumpHandler.INS.jump(context, data.route, false);
                // The "all" entry logs a separate event carrying only the route; other entries log
                // the exposure parameters again under the click event.
                if ("all".equals(data.type)) {
                    Map<String, String> paramsMore = new HashMap<>();
                    paramsMore.put("request_url", data.route + "");
                    StatUtil.onEvent(62005003, paramsMore);
                } else {
                    StatUtil.onEvent(62005002, params);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // The view types come from getAdapterItemViewType(): 1 is a normal entry and 2 is the "all" entry. Any other
        // value returns null, which RecyclerView does not accept.
        if (viewType == 1) {
            return new ViewHolder(LayoutInflater.from(context).inflate(2131559185, parent, false), isItem);
        } else if (viewType == 2) {
            return new ViewHolder(LayoutInflater.from(context).inflate(2131559186, parent, false), isItem);
        }
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        return travelData.size();
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // The constant is compared first, so a null type counts as a normal entry and returns 1.
        if ("all".equals(travelData.get(position).type)) {
            return 2;
        } else {
            return 1;
        }
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView text;
        public RelativeLayout container;

        public ViewHolder(View view, boolean isItem) {
            super(view);
            // Views are looked up only for isItem holders, matching the null fields left by
            // getViewHolder.
            if (isItem) {
                logo = view.findViewById(2131363525);
                text = view.findViewById(R.id.findpage_travel_text);
                container = view.findViewById(R.id.findpage_travel_container);
            }

        }
    }
}
