/*
 * Shows a title over a horizontal row of icon items, and opens an item's route when its start
 * button is tapped. The constructor inflates the layout, and initViews wires a horizontal
 * LinearLayoutManager, an adapter that starts empty, the child-click listener and a 7 dp gap
 * between items. setData later sets the title and replaces the adapter's items. A click looks up
 * the item in the adapter's current data and hands its route to UnifyJumpHandler.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.modules.main.model.bean.MainHot3Bean;
import cn.galvivo.modules.main.ui.adapter.OldFriendFunctionAdapter;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;

public class OldFriendFuntionView extends LinearLayout {

    public Context context;
    public TextView titleView;
    public RecyclerView recyclerView;

    public OldFriendFunctionAdapter adapter;

    public OldFriendFuntionView(Context context) {
        this(context, null);
    }

    public OldFriendFuntionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // This is assigned before initViews, which needs it for the layout manager and for jumps.
        this.context = context;
        // With a non-null root and no attach flag, inflate attaches the layout to this view, so
        // findViewById in initViews can reach its children.
        LayoutInflater.from(context).inflate(R.layout.view_old_friend_function, this);
        initViews();
    }

    public final void initViews() {
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OldFriendFunctionAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // childClickListener is a field initialiser, which Java runs before the constructor body,
        // so it is already set at this point.
        adapter.setOnItemChildClickListener(childClickListener);

        // Converted to pixels once, when the view is built, and captured by the decoration below.
        final int offset = AppUtil.dp2px(7.0F);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only items after the first get the left gap. The first item, and a view at
                // NO_POSITION (-1), get none, so three items have gaps of 0, 7 dp and 7 dp.
                int position = parent.getChildAdapterPosition(view);
                if (position > 0) {
                    outRect.left = offset;
                }
            }
        });
    }

    public void setData(String title, List<MainHot3Bean.ItemsBean.TargetBean.IconBean> list) {
        titleView.setText(title);
        // setList replaces the adapter's current items, so an empty list clears the row.
        adapter.setList(list);
    }

    public OnItemChildClickListener childClickListener = new OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Positions outside the current data, including -1, are ignored before the list
            // lookup.
            if (position < 0 || position >= OldFriendFuntionView.this.adapter.getData().size())
                return;

            MainHot3Bean.ItemsBean.TargetBean.IconBean item = OldFriendFuntionView.this.adapter.getData().get(position);
            // Only the btn_start child triggers navigation. Clicks on any other child are ignored.
            if (view.getId() == R.id.btn_start) {
                UnifyJumpHandler.INS.jump(OldFriendFuntionView.this.context, item.getRoute(), false);
            }
        }
    };
}
