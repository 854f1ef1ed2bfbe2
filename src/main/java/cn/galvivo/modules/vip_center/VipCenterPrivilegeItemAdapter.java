/*
 * Draws one privilege cell per entry: an icon, a description and an optional tag image. Clicking a
 * cell logs vip_center_button_click and then follows the privilege's route through
 * UnifyJumpHandler. The group title supplied by VipCenterPrivilegeAdapter is used only to build
 * the logged button_type.
 */
package cn.galvivo.modules.vip_center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipCenterPrivilegeItemAdapter extends RecyclerView.Adapter {

    /**
     * getItemCount reads this without a null check, so callers must pass a list, even an empty
     * one.
     */
    public List<NewVipCenterData.Privilege> privileges;
    public Context context;
    public String typeTitle;

    public VipCenterPrivilegeItemAdapter(Context context, List<NewVipCenterData.Privilege> privileges, String typeTitle) {
        this.privileges = privileges;
        this.context = context;
        this.typeTitle = typeTitle;
    }

    @Override
    public int getItemCount() {
        return privileges.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VipCenterPrivilegeViewHolder viewHolder = (VipCenterPrivilegeViewHolder) holder;

        final NewVipCenterData.Privilege privilege = privileges.get(position);
        ImageLoader.loadImageWithCrossFade(context, privilege.icon_url, 0, viewHolder.iconView);
        viewHolder.descText.setText(privilege.desc);

        // The tag shows only when tag_url is longer than one character. Otherwise it is INVISIBLE
        // rather than GONE, so the tag still reserves its space in the cell.
        if (privilege.tag_url != null && privilege.tag_url.length() > 1) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithCrossFade(context, privilege.tag_url, 0, viewHolder.tagView);
        } else {
            viewHolder.tagView.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on every bind and captures this position's privilege, so a
        // recycled cell always routes to the item it currently shows.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("page_type", "vip_center");
                // button_type joins the group title and the description with a hyphen; for
                // example, group "Daily" and desc "Frame" give "Daily-Frame".
                params.put("button_type", typeTitle + "-" + privilege.desc);
                StatUtil.onStringIdEvent("vip_center_button_click", params);

                // Logging happens before the jump, so the event is recorded even when routing
                // leaves this screen.
                UnifyJumpHandler.INS.jump(context, privilege.route, false);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VipCenterPrivilegeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_center_privilege, parent, false));
    }

    /**
     * Looks up its four views once at creation, so onBindViewHolder does not search the layout on
     * each bind.
     */
    public class VipCenterPrivilegeViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootLayout;
        public ImageView iconView;
        public ImageView tagView;
        public TextView descText;

        public VipCenterPrivilegeViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.vip_center_privilege_item_root);
            iconView = itemView.findViewById(R.id.vip_center_privilege_icon);
            tagView = itemView.findViewById(R.id.vip_center_privilege_tag);
            descText = itemView.findViewById(R.id.vip_center_privilege_desc);
        }
    }
}
