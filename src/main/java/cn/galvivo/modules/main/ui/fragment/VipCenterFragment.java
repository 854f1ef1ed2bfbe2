/*
 * Shows one VIP tab: a vertical list of privilege groups, each group a four-column grid of square
 * privilege cells, with a buy button pinned below. newInstance puts the tab and source straight
 * into fields rather than into arguments, so onCreateView and every click handler depend on tab
 * being set first. Tapping the buy button or a privilege cell sends a visitor who is not logged in
 * to the login screen. Otherwise the buy button opens the order page, and a privilege cell opens
 * its H5 page; both log statistics first and carry the bottom button's buy_vip value along.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.util2.ImageLoader;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.VipCenterInfo;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.ui.activity.VipOrderActivity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.view.DividerGridView;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read by onCreateView, both adapters and both click handlers; it must be non-null, with
     * non-null vip_bottom_button and privileges, before the view is built.
     */
    public VipCenterInfo.VipTab tab;
    /**
     * Passed unchanged to VipOrderActivity when the buy button is tapped.
     */
    public String source;

    public RecyclerView recyclerView;
    public TextView buyButton;

    public static VipCenterFragment newInstance(VipCenterInfo.VipTab tab, String source) {
        VipCenterFragment fragment = new VipCenterFragment();
        fragment.tab = tab;
        fragment.source = source;
        return fragment;
    }

    /**
     * Puts the option into one JSON object and sends that same object to six ColorvEvent events in
     * turn. Each call passes its enum's value count and the ordinal of its option constant. A
     * JSONException skips the remaining sends and is only logged.
     */
    public final void reportBuyVipEvents(String option) {
        JSONObject info = new JSONObject();
        try {
            info.put("option", option);
            ColorvEvent.onEvent(100500, ColorvEvent.EVENT_BUY_VIP_VISITOR_1.values().length, ColorvEvent.EVENT_BUY_VIP_VISITOR_1.option.ordinal(), info);
            ColorvEvent.onEvent(100700, ColorvEvent.EVENT_SER_BUY_VIP.values().length, ColorvEvent.EVENT_SER_BUY_VIP.option.ordinal(), info);
            ColorvEvent.onEvent(100900, ColorvEvent.EVENT_SER_BUY_VIP_MINE.values().length, ColorvEvent.EVENT_SER_BUY_VIP_MINE.option.ordinal(), info);
            ColorvEvent.onEvent(101100, ColorvEvent.EVENT_SER_BUY_VIP_UPLOAD.values().length, ColorvEvent.EVENT_SER_BUY_VIP_UPLOAD.option.ordinal(), info);
            ColorvEvent.onEvent(101300, ColorvEvent.EVENT_SER_BUY_VIP_7.values().length, ColorvEvent.EVENT_SER_BUY_VIP_7.option.ordinal(), info);
            ColorvEvent.onEvent(102300, ColorvEvent.EVENT_SER_BUY_VIP_8.values().length, ColorvEvent.EVENT_SER_BUY_VIP_8.option.ordinal(), info);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // This listener is attached only to tv_button, but the tracking call at the end runs for
        // any view passed in.
        if (v.getId() == R.id.tv_button) {
            if (!ServerHandler.isLoggedIn()) {
                RegisterAndLoginActivity.showActivity(getContext(), true, false);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("text", buyButton.getText().toString());
                // The statistic records the top button's buy_vip value, while the order page below
                // receives the bottom button's value.
                params.put("buyVip", tab.vip_top_button.buy_vip + "");
                StatUtil.onEvent(52301009, params);
                // 开通VIP立即开通
                reportBuyVipEvents("done");
                VipOrderActivity.showActivity(getContext(), source, tab.vip_bottom_button.buy_vip);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_center, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        // A single vertical list in which each row is one privilege group built by
        // VipGroupAdapter.
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        VipGroupAdapter groupAdapter = new VipGroupAdapter();
        recyclerView.setAdapter(groupAdapter);

        buyButton = view.findViewById(R.id.tv_button);
        // The button label comes from the tab data, and onClick later logs this same label as
        // "text".
        buyButton.setText(tab.vip_bottom_button.text);
        buyButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the view event only when the fragment becomes visible to the user, not when it is
        // hidden again.
        if (isVisibleToUser) {
            StatUtil.onEvent(52301006);
        }
    }

    /**
     * 单个VIP权益特权
     */
    public class PrivilegeHolder implements View.OnClickListener {

        public ImageView iconView;
        public TextView descView;
        public ImageView tagIconView;

        public VipCenterInfo.VipPrivilege privilege;

        /**
         * The holder is created once per inflated cell and kept in that view's tag, so the click
         * listener is registered only once. setPrivilege swaps the data the listener reads on each
         * rebind.
         */
        public PrivilegeHolder(View itemView) {
            itemView.setOnClickListener(this);
            // Each cell is a square a quarter of the screen wide, matching the grid's four
            // columns; for example, a 1080 px wide screen gives 270 × 270 px cells.
            int itemWidth = (int) (1f * MyApplication.getScreenSize().width() / 4);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            itemView.setLayoutParams(layoutParams);
            iconView = itemView.findViewById(R.id.iv_icon);
            descView = itemView.findViewById(R.id.tv_desc);
            tagIconView = itemView.findViewById(R.id.iv_tag);
        }

        public void setPrivilege(VipCenterInfo.VipPrivilege privilege) {
            this.privilege = privilege;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (!ServerHandler.isLoggedIn()) {
                RegisterAndLoginActivity.showActivity(getContext(), true, false);
            } else if (ValidationUtils.isStringNotEmpty(privilege.h5_url)) {
                reportBuyVipEvents(privilege.desc);
                Map<String, String> params = new HashMap<>();
                params.put("privilegeName", privilege.desc);
                StatUtil.onEvent(52301007, params);

                // The parameter is joined with '&', so it extends a query string already present
                // in h5_url; for example, ".../page?id=3" becomes ".../page?id=3&buy_vip="
                // followed by the value.
                H5Activity.showActivity(getContext(), privilege.h5_url + "&buy_vip=" + tab.vip_bottom_button.buy_vip, true);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public class PrivilegeAdapter extends BaseAdapter {

        public List<VipCenterInfo.VipPrivilege> privileges;

        public void setPrivileges(List<VipCenterInfo.VipPrivilege> privileges) {
            this.privileges = privileges;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero items, so getItem and getView, which do not
            // check for null, are never reached for it.
            return ValidationUtils.isCollectionNotEmpty(privileges) ? privileges.size() : 0;
        }

        @Override
        public VipCenterInfo.VipPrivilege getItem(int position) {
            return privileges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrivilegeHolder holder;
            // Standard convertView reuse: only new cells are inflated and given a holder, and
            // recycled cells take their holder back from the tag.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_vip_card_privilege, parent, false);
                holder = new PrivilegeHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PrivilegeHolder) convertView.getTag();
            }
            VipCenterInfo.VipPrivilege privilege = getItem(position);
            holder.setPrivilege(privilege);
            ImageLoader.loadImageWithCrossFade(getContext(), privilege.icon_url, 0, holder.iconView);
            holder.descView.setText(privilege.desc);
            // Visibility is set in both branches because a recycled cell may still show the
            // previous privilege's tag icon.
            if (ValidationUtils.isStringNotEmpty(privilege.tag_url)) {
                holder.tagIconView.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithCrossFade(getContext(), privilege.tag_url, 0, holder.tagIconView);
            } else {
                holder.tagIconView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * VIP权益中单个特权组
     */
    public class PrivilegeGroupHolder extends RecyclerView.ViewHolder {

        public View headerView;
        public TextView titleView;
        public DividerGridView gridView;
        public PrivilegeAdapter gridAdapter;

        public PrivilegeGroupHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.llyt_header);
            titleView = itemView.findViewById(R.id.title);
            gridView = itemView.findViewById(R.id.grid_view);
            // The four columns here and the quarter-screen cell width in PrivilegeHolder must
            // change together.
            gridView.setNumColumns(4);
            gridView.setNormalColor(Color.parseColor("#ededed"));
            gridView.setStrokeWidth(1);
            // Each group row owns one grid adapter for its whole life; binding only swaps that
            // adapter's list.
            gridAdapter = new PrivilegeAdapter();
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Vip权益特权组的适配器
     */
    public class VipGroupAdapter extends RecyclerView.Adapter<PrivilegeGroupHolder> {
        @Override
        public int getItemCount() {
            // Fails if tab.privileges is null, because no empty-list fallback is applied here.
            return tab.privileges.size();
        }

        @Override
        public void onBindViewHolder(PrivilegeGroupHolder holder, int position) {
            // Only the first group shows the header block, so it appears once at the top of the
            // list.
            holder.headerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            VipCenterInfo.VipPrivilegeInfo privilegeInfo = tab.privileges.get(position);
            holder.titleView.setText(privilegeInfo.title);
            // Replaces the grid's data and triggers a grid refresh on every bind.
            holder.gridAdapter.setPrivileges(privilegeInfo.list);
        }

        @Override
        public PrivilegeGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PrivilegeGroupHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_vip_card_privilege_group, parent, false));
        }
    }
}
