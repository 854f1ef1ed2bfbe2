/*
 * Binds a list of school entries into a recycler list. Each row loads a rounded logo and shows an
 * optional colored label. A logo click opens the entry's route and logs a stat event with the
 * entry's type, id, text and route. Entries whose type is "all" get view type 2 and all others
 * type 1, and each type is inflated from its own layout. The list is kept by reference, so the
 * item count and binding follow later changes to it.
 */
package cn.galvivo.modules.main.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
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

import app.richtext.DisplayUtils;
import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.bean.FindSchoolBean;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainHot3SchoolAdapter extends BaseRecyclerAdapter<MainHot3SchoolAdapter.ViewHolder> {

    public Context context;
    public List<FindSchoolBean.SchoolData> schools;
    /**
     * Screen width minus 40dp, computed once in the constructor; on a 1080px-wide screen at
     * density 3 this is 1080 - 120 = 960px.
     */
    public int itemWidth;

    public MainHot3SchoolAdapter(Context context, List<FindSchoolBean.SchoolData> schools) {
        this.context = context;
        this.schools = schools;
        itemWidth = DisplayUtils.getScreenWidth(context.getApplicationContext()) - DisplayUtils.dp2px(context.getApplicationContext(), 40.0F);
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        // Holders made here pass isItem false, so the constructor returns before any view lookup
        // and all holder fields stay null.
        return new ViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, @SuppressLint("RecyclerView") int pIndex, boolean b) {
        final FindSchoolBean.SchoolData school = (FindSchoolBean.SchoolData) schools.get(pIndex);
        viewHolder.rootLayout.getLayoutParams();
        // The map is built on each bind and captured by the click listener, so a click logs the
        // values seen at bind time.
        final Map<String, String> params = new HashMap<>();
        params.put("type", school.type);
        params.put("id", school.id);
        params.put("courseState", school.text);
        // Appending "" goes through string conversion, so a null route is logged as the text
        // "null".
        params.put("route", school.route + "");
        ImageLoader.loadRoundedImage(context, schools.get(pIndex).logoUrl, 2131232364, 8, viewHolder.logoView);

        // The label is shown only for non-empty text; otherwise it is set to GONE so a recycled
        // row does not keep an earlier label.
        if (!TextUtils.isEmpty(schools.get(pIndex).text)) {
            viewHolder.labelView.setVisibility(View.VISIBLE);
            viewHolder.labelView.setText(schools.get(pIndex).text);
            if (!TextUtils.isEmpty(school.textColor)) {
                // Color.parseColor throws IllegalArgumentException on a malformed string; only
                // null and empty are guarded here.
                viewHolder.labelView.setTextColor(Color.parseColor(school.textColor));
            } else {
                // Falls back to the colors captured when the holder was created, so a recycled row
                // does not keep another school's parsed color.
                viewHolder.labelView.setTextColor(viewHolder.defaultLabelColors);
            }
        } else {
            viewHolder.labelView.setVisibility(View.GONE);
        }

        viewHolder.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The route jump happens first, then the stat event, then the Sensors click
                // tracking.
                UnifyJumpHandler.INS.jump(context, school.route, false);
                StatUtil.onEvent(53608008, params);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType, boolean b) {
        ViewHolder viewHolder = null;
        // Type 1 and type 2 inflate different layouts, and b is forwarded as isItem.
        switch (itemType) {
            case 1:
                viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(2131559182, viewGroup, false), b);
                break;
            case 2:
                viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(2131559183, viewGroup, false), b);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getAdapterItemCount() {
        return schools.size();
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Calling equals on the literal makes a null type count as type 1.
        return "all".equals(schools.get(position).type)? 2 : 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView logoView;
        public TextView labelView;
        public RelativeLayout rootLayout;
        /**
         * Captured in the constructor before any bind changes the label color; onBindViewHolder
         * uses it to restore the default.
         */
        private ColorStateList defaultLabelColors;

        public ViewHolder(View itemView, boolean isItem) {
            super(itemView);
            // With isItem false, the constructor returns early and no fields are filled.
            if (!isItem) {
                return;
            }
            logoView = (ImageView) itemView.findViewById(2131363525);
            labelView = (TextView) itemView.findViewById(2131367544);
            defaultLabelColors = labelView.getTextColors();
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.layout_home_school_item_root);
        }
    }
}
