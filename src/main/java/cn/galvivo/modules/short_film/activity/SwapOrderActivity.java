/*
 * Lets the user reorder and delete short-film scenarios in a three-column grid by dragging, then
 * saves the new order through ShortFilmJSONManager. onCreate fills the tracking parameters, then
 * calls initTopBar, initItems, initRecyclerView and initListeners in that order. The items list is
 * handed to the adapter and edited by deletes, and the save button reads it on a background thread
 * to write the scenario order. On first visit a guide overlays copies of the first two cells with
 * looping swap animations and hides itself after five seconds.
 */
package cn.galvivo.modules.short_film.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import app.config.AppConfig;
import app.richtext.RichTextHelper;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.modules.short_film.manager.ShortFilmJSONManager;
import cn.galvivo.modules.short_film.view.ScenariosView;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.CustomProgressDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.utilcode.util.ScreenUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;



public class SwapOrderActivity extends BaseActivity {
    public TopBar topBar;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public ScenarioAdapter adapter;
    public List<ScenarioItem> items;
    public Vibrator vibrator;
    public CustomProgressDialog progressDialog;
    public ObjectAnimator leftImageAnimator;
    public ObjectAnimator rightImageAnimator;
    public ObjectAnimator guideHandAnimator;
    public RelativeLayout guideLayout;
    /**
     * Sent with every StatUtil event here; onCreate fills in the device id and "short", and adds
     * vip only when a current user exists.
     */
    public Map<String, String> trackParams = new HashMap<>();

    @Override
    public boolean needSetStatusBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_order);

        topBar = findViewById(R.id.top_bar);
        recyclerView = findViewById(R.id.recycler_view);

        trackParams.put("udId", AppConfig.deviceId + "");
        trackParams.put("videoType", "short");
        if (ServerHandler.getCurrentUser() != null) {
            trackParams.put("vip", ServerHandler.getCurrentUser().getVip() + "");
        }
        // Used only for the 100 ms pulse when a drag starts.
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Order matters: the adapter is built from items, so initItems must run before
        // initRecyclerView, and initListeners attaches to the adapter that initRecyclerView
        // creates.
        initTopBar();
        initItems();
        initRecyclerView();
        initListeners();
    }

    /**
     * Back path: records the event and closes without setting RESULT_OK and without saving the
     * order.
     */
    public final void trackAndFinish() {
        StatUtil.onEvent(61003008, trackParams);
        finish();
    }

    public final void initRecyclerView() {
        // Created here so it already exists when the save button in initTopBar shows it.
        progressDialog = AppUtil.getProgressDialog(this, "保存中...");
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        int screenWidth = ScreenUtils.getScreenWidth();
        int spaceDp = AppUtil.dp2px(336);
        // Three cells share the width left after 336 dp, split into four equal gaps: one left of
        // each cell plus one right of the third. For example, a 1080 px screen where dp2px(336)
        // gives 1008 yields (1080 - 1008) / 4 = 18 px.
        int space = (screenWidth - spaceDp) / 4;
        recyclerView.addItemDecoration(new ItemSpaceDecoration(space));
        adapter = new ScenarioAdapter(items);
        recyclerView.setAdapter(adapter);
        // Called right after setAdapter, usually before any child is laid out, so showGuide
        // retries on its own.
        showGuide();
    }

    /**
     * Each animator is cancelled and cleared only if it exists and is running, and the overlay is
     * hidden only if it was found, so calling this when the guide never appeared just passes the
     * null checks.
     */
    public final void hideGuide() {
        if (leftImageAnimator != null && leftImageAnimator.isRunning()) {
            leftImageAnimator.cancel();
            leftImageAnimator = null;
        }
        if (guideHandAnimator != null && guideHandAnimator.isRunning()) {
            guideHandAnimator.cancel();
            guideHandAnimator = null;
        }
        if (rightImageAnimator != null && rightImageAnimator.isRunning()) {
            rightImageAnimator.cancel();
            rightImageAnimator = null;
        }
        if (guideLayout != null) {
            guideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every cell gets left and top spacing; only third-column cells also get right spacing, which
     * closes the row with the fourth gap.
     */
    public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public ItemSpaceDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // For layout position 5, (5 + 1) % 3 == 0, so that cell is third in its row and also
            // gets right spacing.
            int position = parent.getChildLayoutPosition(view);
            // 横向间隔
            outRect.left = spacing;
            // 竖向间隔
            outRect.top = spacing;

            // 每行第3个
            if ((position + 1) % 3 == 0) {
                outRect.right = spacing;
            }
        }
    }

    /**
     * The loop stops one short of getScenariosSize(), so with 5 scenarios the items hold indices 0
     * to 3. An existing list is appended to, not replaced.
     */
    public final void initItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        for (int i = 0; i < ShortFilmJSONManager.INS.getScenariosSize() - 1; i++) {
            items.add(new ScenarioItem(i));
        }
    }

    public final void initListeners() {
        // The drag module comes from addDraggableModule in ScenarioAdapter.
        adapter.getDraggableModule().setDragEnabled(true);
        adapter.getDraggableModule().setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int i) {
                vibrator.vibrate(100);
                LogUtil.log("SwapOrderActivity", "onItemDragStart");
                StatUtil.onEvent(61003010, trackParams);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int from, RecyclerView.ViewHolder viewHolder1, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int i) {
                // Posting defers the full rebind until the drag callback has returned; the rebind
                // makes convert recompute every cell's displayed number from the new order.
                recyclerView.post(this::refreshAdapter);
            }

            private void refreshAdapter() {
                adapter.notifyDataSetChanged();
            }

        });

        // Only riv_delete is registered as a child click view in ScenarioAdapter, so this switch
        // has just that case. The item is read at click time, so the dialog removes that object
        // even if positions change before confirming.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            ScenarioItem item = (ScenarioItem) adapter.getItem(position);
            switch (view.getId()) {
                case R.id.riv_delete: {
                    CommonDialog dialog = new CommonDialog(SwapOrderActivity.this, R.style.CommonDialog);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage("确定要删除吗？");
                    dialog.setConfirmText("确认");
                    dialog.setConfirmTextColor(ContextCompat.getColor(SwapOrderActivity.this, R.color.colorAccent));
                    dialog.setCancelText("取消");
                    dialog.setCancelTextColor(ContextCompat.getColor(SwapOrderActivity.this, R.color.colorAccent));
                    dialog.setListener(new CommonDialog.ActionListener() {
                        @Override
                        public void onConfirm() {
                            // ScenarioItem does not override equals, so removal matches this exact
                            // object. A full refresh is needed because every later cell's number
                            // shifts down by one.
                            items.remove(item);
                            adapter.notifyDataSetChanged();
                            StatUtil.onEvent(61003011, trackParams);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    AppUtil.safeShow(dialog);
                }

            }
        });
    }


    public final void initTopBar() {
        int background = Color.parseColor("#161616");
        topBar.setSplitLineColor(background);
        topBar.setTitleTextColor(Color.WHITE);
        topBar.setBackgroudColor(background);
        topBar.setRightBtnTextColor(Color.WHITE);

        topBar.getLeftBtn().setOnClickListener(v -> trackAndFinish());

        // The right button is the save action; its width is fixed to 54 dp.
        topBar.getRightBtn().setWidth(AppUtil.dp2px(54));
        topBar.getRightBtn().setOnClickListener(v -> {
            RichTextHelper.disableViewTemporarily(v);
            StatUtil.onEvent(61003009, trackParams);
            // onPreExecute and onPostExecute run on the UI thread to show and dismiss the dialog,
            // while doInBackground writes the order off the main thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    AppUtil.safeShow(progressDialog);
                }

                @Override
                public Void doInBackground(Void... voids) {
                    // Collects the original scenario indices in current list order; after deleting
                    // item 1 from [0, 1, 2, 3] this gives [0, 2, 3].
                    ArrayList<Integer> order = new ArrayList<>();
                    for (ScenarioItem item : items) {
                        order.add(item.index);
                    }
                    // resetOrder receives the new order before updateTailUsers runs, both on the
                    // background thread.
                    ShortFilmJSONManager.INS.resetOrder(order);
                    ShortFilmJSONManager.INS.updateTailUsers();
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    AppUtil.safeDismiss(progressDialog);
                    // Only this save path reports RESULT_OK to the caller; the back button
                    // finishes without it.
                    setResult(RESULT_OK);
                    finish();
                }
            }.execute();
        });
    }

    /**
     * Skipped when fewer than two items exist, since the guide shows two cells trading places, or
     * when the preference flag says it was already shown.
     */
    public final void showGuide() {
        if (items.size() <= 1) {
            return;
        }
        MyPreference instance = MyPreference.INSTANCE;
        String key = "hasShowedShortFilmOrderGuide";
        if (instance.getAttributeBoolean(key, false)) {
            return;
        }
        // Before the first layout the grid has no children, so this retries every 500 ms; the flag
        // is not set on this path, so the guide still shows later.
        View frontView = recyclerView.getChildAt(0);
        if (frontView == null) {
            // 列表尚未布局完成，稍后重试
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            }, 500);
            return;
        }
        ScenariosView scenariosViewFront = frontView.findViewById(R.id.scenario_view);
        ImageView imageViewFront = scenariosViewFront.findViewById(R.id.iv_cover);
        Drawable imageFront = imageViewFront.getDrawable();
        int[] frontLocation = new int[2];
        frontView.getLocationInWindow(frontLocation);
        // The window y is reduced by the status bar height before it is used as the copy's Y
        // position.
        frontLocation[1] -= StatusBarUtil.getStatusBarHeight(SwapOrderActivity.this);
        int width = frontView.getWidth();
        int height = frontView.getHeight();

        guideLayout = findViewById(R.id.rl_guide);
        guideLayout.setVisibility(View.VISIBLE);

        // Both copies use the first cell's width and height, so the back copy reuses width and
        // height below.
        RelativeLayout.LayoutParams layoutParamsFront = new RelativeLayout.LayoutParams(width, height);
        ImageView frontImage = findViewById(R.id.iv_guide_image_front);
        frontImage.setLayoutParams(layoutParamsFront);
        frontImage.setX(frontLocation[0]);
        frontImage.setY(frontLocation[1]);
        frontImage.setImageDrawable(imageFront);

        // The second child exists here whenever layout has placed at least two cells, as
        // items.size() > 1 was checked above.
        View backView = recyclerView.getChildAt(1);
        ScenariosView scenariosViewBack = backView.findViewById(R.id.scenario_view);
        ImageView imageViewBack = scenariosViewBack.findViewById(R.id.iv_cover);
        Drawable imageBack = imageViewBack.getDrawable();
        int[] backLocation = new int[2];
        backView.getLocationInWindow(backLocation);
        backLocation[1] -= StatusBarUtil.getStatusBarHeight(SwapOrderActivity.this);


        RelativeLayout.LayoutParams layoutParamsBack = new RelativeLayout.LayoutParams(width, height);
        ImageView backImage = findViewById(R.id.iv_guide_image_back);
        backImage.setLayoutParams(layoutParamsBack);
        backImage.setX(backLocation[0]);
        backImage.setY(backLocation[1]);
        backImage.setImageDrawable(imageBack);

        // Three keyframes over 2500 ms: the first half holds at the second cell's x, the second
        // half slides to the first cell's x, and then the cycle repeats indefinitely.
        rightImageAnimator = ObjectAnimator.ofFloat(backImage, "translationX", backLocation[0], backLocation[0],
                frontLocation[0]).setDuration(2500);
        rightImageAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rightImageAnimator.start();

        // Moves the first cell's copy toward the second cell over the full cycle, so the two
        // copies appear to trade places.
        leftImageAnimator = ObjectAnimator.ofFloat(frontImage, "translationX", frontLocation[0], backLocation[0]).setDuration(2500);
        leftImageAnimator.setRepeatCount(ValueAnimator.INFINITE);
        leftImageAnimator.start();

        LinearLayout handLayout = findViewById(R.id.ll_guide_hand);
        // Centres the hand on the first cell and then shifts it left by 56 dp and up by 10 dp;
        // with x = 18 and width = 300 it starts at 168 minus dp2px(56).
        float dis1 = frontLocation[0] + width / 2 - AppUtil.dp2px(56);
        handLayout.setX(dis1);
        float dis2 = frontLocation[1] + height / 2 - AppUtil.dp2px(10);
        handLayout.setY(dis2);
        // The hand follows the same path and timing as the front copy.
        guideHandAnimator = ObjectAnimator.ofFloat(handLayout, "translationX", frontLocation[0], backLocation[0]).setDuration(2500);
        guideHandAnimator.setRepeatCount(ValueAnimator.INFINITE);
        guideHandAnimator.start();
        // The animators repeat indefinitely, so this delayed hideGuide is what stops them and
        // removes the overlay after 5 seconds.
        frontImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideGuide();
            }
        }, 5000);
        // Set only after the guide has actually been placed, so later visits return early at the
        // check above.
        MyPreference.INSTANCE.setAttributeBoolean(key, true);
    }

    public class ScenarioItem {
        /**
         * Index into ShortFilmJSONManager's scenarios; it stays fixed while the item's list
         * position changes.
         */
        public int index;

        public ScenarioItem(int index) {
            this.index = index;
        }
    }

    public class ScenarioAdapter extends BaseQuickAdapter<ScenarioItem, BaseViewHolder> implements DraggableModule {
        public ScenarioAdapter(List<ScenarioItem> data) {
            super(R.layout.item_swap_order_scenario, data);
            // Registering the delete icon is what routes its taps to setOnItemChildClickListener
            // in initListeners.
            addChildClickViewIds(R.id.riv_delete);
        }

        @Override
        public void convert(BaseViewHolder holder, ScenarioItem item) {
            ScenariosView scenariosView = holder.getView(R.id.scenario_view);
            scenariosView.setData(ShortFilmJSONManager.INS.getScenariosJSONBean(item.index));
            scenariosView.setTopLeftIcon(R.drawable.icon_swap_scenario);
            // The badge shows the 1-based position found by indexOf in the outer adapter's data,
            // padded with spaces; the third item shows " 3 ".
            int sort = adapter.getData().indexOf(item) + 1;
            scenariosView.setTopRightTv(" " + sort + " ");
        }

        @Override
        public BaseDraggableModule addDraggableModule(BaseQuickAdapter baseQuickAdapter) {
            return new BaseDraggableModule(baseQuickAdapter);
        }
    }
}
