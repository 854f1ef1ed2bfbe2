/*
 * Bottom sheet that lists coupons and lets the user pick one or none, then hands the choice to a
 * listener when confirm is tapped. newInstance stores the coupon list as JSON and the preselected
 * id in the arguments, and onCreate parses them back. The adapter's constructor turns the
 * preselected id into selectedIndex, an outer field that the adapter and every row holder read and
 * write. onStart, which runs after the view and adapter exist, sizes the sheet to fit the list,
 * capped at 70% of the screen.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.JsonUtils;

import cn.galvivo.bean.Commodity;
import cn.galvivo.util.AppUtil;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import json.JsonUtil;

import java.util.List;

public class VipCouponBottomSheet extends BottomSheetDialogFragment {

    public interface OnCouponSelectedListener {
        void onCouponSelected(Commodity.CouponInfo coupon);
    }

    /**
     * Keys of the argument Bundle filled in newInstance and read back in onCreate.
     */
    private static final String ARG_COUPONS = "arg_coupons";
    private static final String ARG_SELECTED_ID = "arg_selected_id";

    public List<Commodity.CouponInfo> coupons;
    public String selectedCouponId;
    /**
     * Position of the chosen coupon in coupons, or -1 when none is chosen.
     */
    public int selectedIndex = -1;
    /**
     * Held only in a field, so it must be set through setOnCouponSelectedListener on each
     * instance; confirm then reports nothing if it is absent.
     */
    public OnCouponSelectedListener listener;
    public CouponAdapter couponAdapter;

    public static VipCouponBottomSheet newInstance(List<Commodity.CouponInfo> coupons, String selectedCouponId) {
        VipCouponBottomSheet sheet = new VipCouponBottomSheet();
        Bundle args = new Bundle();
        args.putString(ARG_COUPONS, JsonUtil.toJson(coupons));
        args.putString(ARG_SELECTED_ID, selectedCouponId);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Parsed from the arguments, so the list is rebuilt from the same JSON even when the
            // fragment is recreated from its saved arguments.
            coupons = JsonUtils.parseList(getArguments().getString(ARG_COUPONS), Commodity.CouponInfo.class);
            selectedCouponId = getArguments().getString(ARG_SELECTED_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_vip_coupon, container, false);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null)
            return;
        View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet == null)
            return;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Height is the smaller of 70% of the screen and the header plus one row per coupon. For a
        // 2000 px screen the cap is 1400; if dp2px gives 180 for a row and 327 for the header, 3
        // coupons give 327 + 540 = 867, so the sheet is 867 px tall.
        int maxHeight = (int) (screenHeight * 0.70);
        // When the adapter or its list is missing, the sheet keeps the full 70% height.
        if (couponAdapter != null && couponAdapter.getCoupons() != null) {
            int couponCount = couponAdapter.getCoupons().size();
            int itemHeight = AppUtil.dp2px(60);
            int headerHeight = AppUtil.dp2px(109);
            maxHeight = Math.min(maxHeight, headerHeight + itemHeight * couponCount);
        }
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        layoutParams.height = maxHeight;
        bottomSheet.setLayoutParams(layoutParams);
        // Setting the peek height equal to the sheet height, opening expanded and skipping the
        // collapsed state lets the sheet show fully at once and go straight to hidden when dragged
        // down.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setPeekHeight(maxHeight);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageView closeIcon = view.findViewById(R.id.iv_close);
        TextView confirmButton = view.findViewById(R.id.tv_confirm);
        RecyclerView recyclerView = view.findViewById(R.id.rv_coupons);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built after onCreate has parsed the arguments, and this constructor also sets
        // selectedIndex from selectedCouponId.
        couponAdapter = new CouponAdapter(coupons, selectedCouponId);
        recyclerView.setAdapter(couponAdapter);

        closeIcon.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                // Passes null when no coupon is selected, so the listener must treat null as "no
                // coupon".
                listener.onCouponSelected(couponAdapter.getSelectedCoupon());
            }
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public void setOnCouponSelectedListener(OnCouponSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Row holders are inner classes so that clicks can update the sheet's shared selectedIndex and
     * refresh couponAdapter directly.
     */
    public class CouponHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView priceView;
        public ImageView checkIcon;
        /**
         * Refreshed on every bind, because holders are reused for different rows.
         */
        public int position;

        public CouponHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tv_item_title);
            priceView = itemView.findViewById(R.id.tv_item_price);
            checkIcon = itemView.findViewById(R.id.iv_item_check);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Tapping the selected row clears the selection; tapping any other row moves the
            // selection there.
            if (selectedIndex == position) {
                selectedIndex = -1;
            } else {
                selectedIndex = position;
            }
            // A full refresh rebinds every row, so the previous row's check icon is cleared as
            // well as the new one set.
            couponAdapter.notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public class CouponAdapter extends RecyclerView.Adapter<CouponHolder> {
        public final List<Commodity.CouponInfo> coupons;

        public CouponAdapter(List<Commodity.CouponInfo> coupons, String selectedId) {
            this.coupons = coupons;
            if (selectedId != null) {
                // The first coupon whose coupon_id matches wins; if none matches, selectedIndex
                // stays -1.
                for (int i = 0; i < coupons.size(); i++) {
                    if (selectedId.equals(coupons.get(i).coupon_id)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }

        /**
         * Package-private so that onStart can count the rows when it sizes the sheet.
         */
        List<Commodity.CouponInfo> getCoupons() {
            return coupons;
        }

        @Override
        public int getItemCount() {
            return coupons == null ? 0 : coupons.size();
        }

        public Commodity.CouponInfo getSelectedCoupon() {
            // Reads the shared selectedIndex, so it reflects the latest row tap.
            return selectedIndex >= 0 ? coupons.get(selectedIndex) : null;
        }

        @Override
        public CouponHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CouponHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_coupon, parent, false));
        }

        @Override
        public void onBindViewHolder(CouponHolder holder, int position) {
            Commodity.CouponInfo coupon = coupons.get(position);
            holder.setPosition(position);
            holder.titleView.setText(coupon.title);
            // The price is shown after a yuan sign; a final_price of 9.9 becomes "¥9.9".
            holder.priceView.setText("¥" + coupon.final_price);
            // The check icon uses the selected state rather than visibility, so the row layout
            // decides how a checked row looks.
            holder.checkIcon.setSelected(position == selectedIndex);
        }
    }
}
