/*
 * Shows a list of banner images, each opening its route through the shared jump handler when
 * tapped. A tap also sends a click event with the banner title and route as JSON. The first bind
 * of each position sends an exposure event with the title, and the reported flags keep that to
 * once per position for the adapter's lifetime.
 */
package cn.galvivo.modules.head_pendant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.modules.story.model.bean.Banner;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.LogUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerDataViewHolder> {

    public Context context;
    public List<Banner> banners;
    /**
     * One flag per banner, sized from the list at construction, so banners must be non-null when
     * the adapter is built even though getItemCount tolerates null.
     */
    public boolean[] reported;

    public BannerAdapter(Context context, List<Banner> banners) {
        this.context = context;
        this.banners = banners;
        reported = new boolean[banners.size()];
        Arrays.fill(reported, false);
    }

    @Override
    public int getItemCount() {
        if (banners == null) return 0;
        return banners.size();
    }


    @Override
    public void onBindViewHolder(BannerDataViewHolder holder, int position) {
        holder.loadImage(banners.get(position).getLogo_url());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The click handler reads the banner at the position captured when this holder was
                // bound.
                HashMap route = banners.get(position).getRoute();
                UnifyJumpHandler.INS.jump(context, route, false);
                JSONObject object = new JSONObject();
                try {
                    object.put("name", banners.get(position).getTitle());
                    // A missing route is logged as an empty string; otherwise the route map is
                    // turned into a nested JSON object.
                    if (banners.get(position).getRoute() == null) {
                        object.put("route", "");
                    } else {
                        object.put("route", new JSONObject(banners.get(position).getRoute()));
                    }
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
                StatUtil.onEvent(52901007, object);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Exposure is reported on the first bind of a position only, so scrolling back and
        // rebinding does not send it again.
        if (!reported[position]) {
            reported[position] = true;
            Map<String, String> map = new HashMap<>();
            map.put("name", banners.get(position).getTitle());
            StatUtil.onEvent(52901006, map);
        }
    }

    @Override
    public BannerDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false);
        return new BannerDataViewHolder(view, context);
    }

    public static class BannerDataViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public Context context;

        public BannerDataViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            image = view.findViewById(R.id.image);
        }

        public void loadImage(String banner_url) {
            ImageLoader.loadImage(context, banner_url, 0, image);
        }
    }
}
