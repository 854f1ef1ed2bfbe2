/*
 * Bottom-anchored, full-width sheet that lists red-bag count options in a three-column grid.
 * Tapping an item passes its num string to the listener and closes the sheet; the cancel button
 * reports onCountCancel and closes it. The option list comes from the constructor and is read each
 * time rows are bound. Rows use RedBagMoneySelectDialog's ViewHolder and its descText, totalText
 * and itemLayout fields.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.live_trtc.bean.LiveRedBagPreBody;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;

import java.util.List;

public class RedBagCountSelectDialog extends BaseDialog implements View.OnClickListener {

    /**
     * May be null; getItemCount treats null or empty as zero rows.
     */
    public List<LiveRedBagPreBody.ItemRedBagCount> countList;
    public CountAdapter countAdapter;
    /**
     * The host attaches this after show() and sets it to null before replacing the sheet, so taps
     * in that window do nothing.
     */
    public OnCountSelectListener listener;

    public ImageView ivHeader;
    public RecyclerView recyclerCounts;
    public TextView btnCancel;

    public void setListener(OnCountSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates with theme 0, then stores the list that the adapter reads when it binds rows.
     */
    public RedBagCountSelectDialog(@NonNull Context context, List<LiveRedBagPreBody.ItemRedBagCount> countList) {
        this(context, 0);
        this.countList = countList;
    }

    public RedBagCountSelectDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(2131559131);
        initViews();
    }

    public final void initViews() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0F;
        // The window is set to full screen width and anchored to the bottom.
        lp.width = MyApplication.getScreenSize().width();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);

        ivHeader = findViewById(2131364563);
        recyclerCounts = findViewById(2131366912);
        btnCancel = findViewById(2131369233);
        btnCancel.setOnClickListener(this);

        ivHeader.setImageResource(2131234011);
        countAdapter = new CountAdapter();
        // Three columns, so for example seven options fill rows of 3, 3 and 1.
        recyclerCounts.setLayoutManager(new GridLayoutManager(getContext(), 3));
        SpacesItemDecoration decoration = new SpacesItemDecoration(AppUtil.dp2px(10.0F));
        recyclerCounts.addItemDecoration(decoration);
        recyclerCounts.setAdapter(countAdapter);

        getWindow().setBackgroundDrawableResource(2131235165);
    }

    @Override
    public String getTitle() {
        return "选择红包个数";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel dismisses even without a listener, unlike an item tap.
            case 2131369233:
                if (listener != null) {
                    listener.onCountCancel();
                }
                dismiss();
                break;
        }
    }

    public class CountAdapter extends RecyclerView.Adapter<RedBagMoneySelectDialog.ViewHolder> {
        @Override
        public int getItemCount() {
            return ValidationUtils.isCollectionNotEmpty(countList) ? countList.size() : 0;
        }

        @Override
        public void onBindViewHolder(RedBagMoneySelectDialog.ViewHolder holder, int position) {
            final LiveRedBagPreBody.ItemRedBagCount item = countList.get(position);
            // Hiding an empty description keeps the row to the number alone.
            if (ValidationUtils.isStringNotEmpty(item.desc)) {
                holder.descText.setText(item.desc);
                holder.descText.setVisibility(View.VISIBLE);
            } else {
                holder.descText.setVisibility(View.GONE);
            }
            // The same string is returned unchanged, and the money dialog's host parses it with
            // Integer.parseInt.
            holder.totalText.setText(item.num);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes only when a listener is attached; otherwise the tap has no
                    // effect.
                    if (listener != null) {
                        listener.onCountSelected(item.num);
                        dismiss();
                    }
                }
            });
        }

        @Override
        public RedBagMoneySelectDialog.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RedBagMoneySelectDialog.ViewHolder(LayoutInflater.from(getContext()).inflate(2131559616, parent, false));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected ViewHolder() {
            super(null);
        }
    }

    public interface OnCountSelectListener {
        void onCountSelected(String count);

        void onCountCancel();
    }

    /**
     * Sets only top and bottom offsets, so rows are spaced apart and columns are not. With 10 dp,
     * two stacked rows are 20 dp apart and the first and last rows keep 10 dp at the edges.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        public int spacing;

        public SpacesItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }

}
