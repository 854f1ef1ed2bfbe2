/*
 * Lets the user pick between two aspect ratios, 9:16 (size 1) and 16:9 (size 2), with the
 * selection read from SplitBodySingleManager.INS.mScreenSize. onCreateView builds the two items
 * before creating the adapter, which reads screenSizes directly. Tapping the unselected ratio
 * checks that the current background template has a config for it, asks for confirmation, and on
 * confirm posts a SplitBodyChangeScreenEvent. The fragment never writes mScreenSize itself; the
 * highlight changes only when refreshSelection runs after the manager has been updated.
 */
package cn.galvivo.modules.split_body.fragment;

import android.graphics.Color;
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

import analytics2.StatUtil;

import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.split_body.bean.SplitBodyBackgroundBean;
import cn.galvivo.modules.split_body.event.SplitBodyChangeScreenEvent;
import cn.galvivo.modules.split_body.manager.SplitBodySingleManager;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplitBodyScreenSizeFragment extends BaseFragment {

    public RecyclerView recyclerView;

    public MyAdapter adapter;
    public List<ScreenSizeItem> screenSizes;

    /**
     * Label colour for the unselected item; the selected item's label is white.
     */
    public static final int defaultTextColor = Color.parseColor("#D8D8D8");

    public final void initScreenSizes() {
        screenSizes = new ArrayList<>(2);

        // Any value other than 1 selects 16:9 here; for example, mScreenSize 0 marks 16:9
        // selected, whereas refreshSelection, which needs an exact match, would then mark neither.
        boolean select = SplitBodySingleManager.INS.mScreenSize == 1;
        screenSizes.add(new ScreenSizeItem(2131232405, "9:16", 1, select));

        screenSizes.add(new ScreenSizeItem(2131232404, "16:9", 2, !select));
    }

    public final void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(2131366913);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Marks exactly the items whose size equals the manager's value and redraws; call it after
     * mScreenSize changes.
     */
    public void refreshSelection() {
        for (ScreenSizeItem item : screenSizes) {
            if (SplitBodySingleManager.INS.mScreenSize == item.size) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void postScreenChangeEvent(int screenSize) {
        SplitBodyChangeScreenEvent event = new SplitBodyChangeScreenEvent(screenSize);
        EventBus.getDefault().post(event);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131559318, container, false);

        // Must run before initRecyclerView, because the adapter's getItemCount dereferences
        // screenSizes.
        initScreenSizes();
        initRecyclerView(rootView);
        return rootView;
    }

    public class ScreenSizeItem {
        public int iconRes;
        public String label; // 尺寸
        public int size; // 1=9:16, 2=16:9
        public boolean selected;

        public ScreenSizeItem(int iconRes, String label, int size, boolean selected) {
            this.iconRes = iconRes;
            this.label = label;
            this.size = size;
            this.selected = selected;
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131559696, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.bind(screenSizes.get(position));
        }

        @Override
        public int getItemCount() {
            return screenSizes.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public View selectionView;
            public ImageView iconView;
            public TextView labelView;
            public ScreenSizeItem item;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                selectionView = itemView.findViewById(2131367299);
                iconView = itemView.findViewById(2131367017);
                labelView = itemView.findViewById(R.id.tv_desc);

                // The holder is its own listener, and onClick acts on whichever item was bound
                // most recently.
                itemView.setOnClickListener(this);
            }

            public void bind(ScreenSizeItem item) {
                this.item = item;

                iconView.setImageResource(item.iconRes);
                labelView.setText(item.label);
                labelView.setTextColor(item.selected ? Color.WHITE : defaultTextColor);

                // The label is stored as the item view's tag.
                itemView.setTag(item.label);
                selectionView.setSelected(item.selected);
            }

            @Override
            @SensorsDataInstrumented
            public void onClick(final View v) {
                //单个item点击事件
                Map<String, String> param = new HashMap<>();
                // Analytics type follows the label: "9:16" sends 1, anything else sends 2.
                if (item.label.equals("9:16")) {
                    param.put("type", "1");
                } else {
                    param.put("type", "2");
                }

                StatUtil.onEvent(53904017, param);

                // Tapping the ratio already in use only records the click; no dialog or event
                // follows.
                if (item.size == SplitBodySingleManager.INS.mScreenSize) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                SplitBodyBackgroundBean bean = SplitBodySingleManager.INS.mBGTemplate; // 背景模板
                if (bean != null) {
                    // A template without a config for the chosen ratio blocks the switch with a
                    // toast, e.g. choosing 16:9 when config_16_9 is null; with no template set,
                    // the switch is always offered.
                    if (bean.config_9_16 == null && item.size == 1) {
                        ToastUtils2.showShortToast("该模板暂不支持切换尺寸");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    } else if (bean.config_16_9 == null && item.size == 2) {
                        ToastUtils2.showShortToast("该模板暂不支持切换尺寸");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                }

                String text = "更换尺寸后要重新裁剪背景\n\n确定继续吗？";
                // The message says the background must be re-cropped after the size change;
                // cancelling does nothing.
                CommonDialog.showSingleButton(getActivity(), text, new CommonDialog.ActionListener() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // Only posts the event; the selection highlight stays unchanged until
                        // refreshSelection is called.
                        postScreenChangeEvent(item.size);
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }
    }

}
