/*
 * Bottom-anchored dialog that shows a three-column grid of red-packet amounts and reports the
 * user's choice through OnMoneySelectListener. The amount list comes in through the constructor
 * and is read lazily by MoneyAdapter, which binds each item's total and optional description.
 * Tapping an item passes its total to onSelected and dismisses the dialog. The close and confirm
 * controls both go through onClick, which calls onMoneyCancel and dismisses. The views are created
 * in initView, which onCreate calls, so these view fields stay null until the dialog is first
 * created.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.live_trtc.bean.LiveRedBagPreBody;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 选择红包弹框
 */
public class RedBagMoneySelectDialog extends BaseDialog implements View.OnClickListener {

    /**
     * View references filled by initView; they are null until onCreate has run.
     */
    public ImageView closeImage;
    public RecyclerView moneyRecycler;
    public TextView confirmButton;
    public MoneyAdapter adapter;

    public OnMoneySelectListener listener;
    /**
     * Held by reference and read by MoneyAdapter at bind time; a null or empty list simply gives
     * an empty grid.
     */
    public List<LiveRedBagPreBody.ItemRedBagMoney> moneyItems;

    /**
     * Chains to the two-argument constructor with 0 as BaseDialog's second argument, then stores
     * the list; storing it after super is enough because views and the adapter are built only in
     * onCreate.
     */
    public RedBagMoneySelectDialog(@NonNull Context context, List<LiveRedBagPreBody.ItemRedBagMoney> moneyItems) {
        this(context, 0);
        this.moneyItems = moneyItems;
    }

    /**
     * Used alone, this constructor leaves moneyItems null, so the grid shows no items.
     */
    public RedBagMoneySelectDialog(@NonNull Context context, int vertical) {
        super(context, vertical);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the confirm and close ids act here; any other view that routes its click to this
        // listener is only tracked.
        int id = view.getId();
        // The confirm button reports onMoneyCancel, not a selection; a choice only ever comes from
        // tapping a grid item.
        if ( id == R.id.tv_confirm || id == R.id.iv_close ){
            if ( listener != null ){
                listener.onMoneyCancel();
            }
            dismiss();
        }
        // Click tracking runs after the dismiss as well, so every click on these controls is
        // recorded.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public String getTitle() {
        return "选择红包金额";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checkbox);
        initView();
    }

    public final void initView() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 leaves the screen behind undimmed; the full screen width from
        // MyApplication together with bottom gravity makes the dialog sit as a bottom sheet.
        params.dimAmount = 0f;
        params.width = MyApplication.getScreenSize().width();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);

        closeImage = findViewById(R.id.iv_close);
        moneyRecycler = findViewById(R.id.rv_money);
        confirmButton = findViewById(R.id.tv_confirm);

        confirmButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        adapter = new MoneyAdapter();
        moneyRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // Adds 10dp above and below every cell; column gaps come only from the item layout,
        // because the decoration sets no left or right offset.
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(AppUtil.dp2px(10));
        moneyRecycler.addItemDecoration(spacesItemDecoration);

        moneyRecycler.setAdapter(adapter);

        getWindow().setBackgroundDrawableResource(R.drawable.dialog_white_top_bg);
    }

    /**
     * Callback contract: onSelected receives the chosen item's total string, and onMoneyCancel
     * fires on close or confirm.
     */
    public interface OnMoneySelectListener{
        void onSelected(String money);
        void onMoneyCancel();
    }

    public void setListener(OnMoneySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Sets only vertical offsets; every cell gets the same top and bottom spacing regardless of
     * its row or column.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        public int spacing;

        public SpacesItemDecoration(int space){
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.top = this.spacing;
            outRect.bottom = this.spacing;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout itemLayout;
        public TextView totalText,descText;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item);
            totalText = itemView.findViewById(R.id.tv_money);
            descText = itemView.findViewById(R.id.tv_desc);
        }
    }

    public class MoneyAdapter extends RecyclerView.Adapter<ViewHolder>{

        @Override
        public int getItemCount() {
            // Reports 0 for a null or empty list, which keeps onBindViewHolder from being called
            // with no data.
            return ValidationUtils.isCollectionNotEmpty(moneyItems) ? moneyItems.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The position is always below getItemCount, so the lookup stays in range as long as
            // the list is not changed after binding.
            LiveRedBagPreBody.ItemRedBagMoney item = moneyItems.get(position);
            if ( ValidationUtils.isStringNotEmpty(item.desc) ){
                holder.descText.setText(item.desc);
                holder.descText.setVisibility(View.VISIBLE);
            }else {
                // Both branches set visibility because holders are recycled; a holder that once
                // showed a description must be hidden again for an item without one.
                holder.descText.setVisibility(View.GONE);
            }
            holder.totalText.setText(item.total);
            // A new listener is set on every bind, replacing the recycled holder's old one, so the
            // captured item always matches the current position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Dismissal sits inside the null check, so with no listener set a tap leaves
                    // the dialog open.
                    if ( listener != null ){
                        listener.onSelected(item.total);
                        dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_money_red,parent,false));
        }
    }
}
