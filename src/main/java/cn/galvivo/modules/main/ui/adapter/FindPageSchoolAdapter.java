/*
 * Binds school entries into one of two layouts, chosen by whether the entry's type is "all". Each
 * bind reports an event with the entry's type, id, text and route, and sets the logo and an
 * optional coloured title. A tap opens the entry's route and sends a click event, followed by a
 * second event whose content depends on the view type. The event map built during bind is shared
 * with that row's click listener, so the listener's changes to it persist between clicks.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.bean.FindSchoolBean;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.EmptyCheckUtil;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindPageSchoolAdapter extends BaseRecyclerAdapter<FindPageSchoolAdapter.ViewHolder> {

    public Context context;
    public List<FindSchoolBean.SchoolData> schools;

    @Override
    public int getAdapterItemCount() {
        return schools.size();
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Type "all" maps to view type 2, the service layout; every other type, including null,
        // maps to 1, the course layout.
        if ("all".equals(schools.get(position).type)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        switch (viewType) {
            case 1:
                return new ViewHolder(LayoutInflater.from(context).inflate(R.layout
                        .find_page_school_course_item_layout, parent, false), isItem);
            case 2:
                return new ViewHolder(LayoutInflater.from(context).inflate(R.layout
                        .find_page_school_service_item_layout, parent, false), isItem);
        }
        // Reached only for view types other than 1 and 2, which getAdapterItemViewType never
        // returns.
        return null;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") int position, boolean isItem) {
        FindSchoolBean.SchoolData course = schools.get(position);
        holder.container.getLayoutParams();

        // A new map is built on each bind and captured by the click listener; a null route becomes
        // the string "null".
        Map params = new HashMap<>();
        params.put("type", course.type);
        params.put("id", course.id);
        params.put("courseState", course.text);
        params.put("route", "" + course.route);

        // Sent on every bind, so a row scrolled back into view reports again.
        StatUtil.onEvent(53301007, params);

        ImageLoader.loadRoundedImage(context, course.logoUrl, R.drawable
                .find_page_school_logo_placeholder, 4, holder.icon);
        // The title is shown only for non-empty text; the colour is then set whether or not it is
        // visible, using textColor when present and white otherwise. textColor must be a format
        // Color.parseColor accepts, or it throws.
        if (! TextUtils.isEmpty(course.text)) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(course.text);
            if (EmptyCheckUtil.isStringNotEmpty(course.textColor)) {
                holder.title.setTextColor(Color.parseColor(course.textColor));
            }
        } else {
            holder.title.setVisibility(View.GONE);
        }
        if (EmptyCheckUtil.isStringNotEmpty(course.textColor)) {
            holder.title.setTextColor(Color.parseColor(course.textColor));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.white_ffffff));
        }

        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                UnifyJumpHandler.INS.jump(context, course.route, false);
                // The click event goes out before user_id is added, so the first click's event
                // lacks it, while later clicks on the same binding reuse the map that now holds
                // it.
                StatUtil.onEvent(53301008, params);
                params.put("user_id", String.valueOf(ServerHandler.getUserId()));
                // Course rows send a separate map with goods fields, adding goods_name only when
                // it is non-null; service rows resend params, which now includes user_id.
                if (getItemViewType(position) == 1) {
                    Map map = new HashMap<>();
                    if (course.goods_name != null) {
                        map.put("goods_name", course.goods_name);
                    }
                    map.put("faxian_item_type", String.valueOf(course.item_type));
                    map.put("goods_id", course.id);
                    map.put("user_id", String.valueOf(ServerHandler.getUserId()));
                    map.put("request_url", "" + course.route);
                    StatUtil.onEvent(60007014, map);
                } else {
                    StatUtil.onEvent(60007016, params);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public RelativeLayout container;

        /**
         * Only item holders look up their child views, so non-item holders keep null fields.
         */
        public ViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                icon = itemView.findViewById(R.id.icon_iv);
                title = itemView.findViewById(2131367544);
                container = itemView.findViewById(2131363519);
            }
        }
    }
}
