/*
 * Shows a four-column grid of the image paths in the static imgs list and lets the user pick some
 * of them, returning the picks as the "photos" extra of an OK result. The launching intent sets
 * the mode, limit, pre-selected paths and paths to mark. Each tap adds or removes a path in
 * selectedPaths, capped by maxCount with haveNum counted in. Thumbnails load after a short delay,
 * and only for cells still on screen. When runPhoto is set, selecting or deselecting also starts
 * or cancels a background PhotoLoadTask, tracked in maps shared through SlideResTempCache.INS.
 */
package cn.galvivo.ui.activity.slide;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.Photo;
import cn.galvivo.cache.SlideResTempCache;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.ui.activity.hanlder.ActivityDispatchManager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.helper.AsynImageLoader;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.media3.PhotoUtil;

/**
 * Taps on grid cells go to onItemClick and taps on the done button go to onClick.
 */
public class PhotoListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Every grid position indexes into this list: the adapter's count, its items and the click
     * lookups. This class only reads it, so it must be filled before the grid is shown.
     */
    public static ArrayList<String> imgs = new ArrayList<String>();

    public GridView gridView;
    public PhotoAdapter adapter;
    public TextView countText;
    public View bottomBar;
    public Button confirmButton;
    public DisplayMetrics displayMetrics;
    /**
     * Paths picked on this screen, seeded from the "selects" bundle entry; this is the list sent
     * back as "photos".
     */
    public ArrayList<String> selectedPaths;
    /**
     * Taken from the "checkedList" extra and may be null; it only controls the checked icon and no
     * click changes it.
     */
    public ArrayList<String> checkedPaths;

    /**
     * Set only when the "param" bundle exists; without it maxCount stays 0 and multi stays false,
     * which puts the screen in single-pick mode.
     */
    public int maxCount;
    public String limitMsg;
    public boolean multi;
    public boolean chatImage;
    /**
     * Added to selectedPaths.size() both for the limit check and for the count text, though these
     * paths are not in selectedPaths.
     */
    public int haveNum;

    // 选中图片时是否在后台预处理
    public boolean runPhoto = false;
    /**
     * These three are shared objects keyed by image path; startPhotoLoad and cancelPhotoLoad keep
     * newPhotoRunnables in step with the selection.
     */
    public Map<String, Photo> newPhotos = SlideResTempCache.INS.getNewPhotos();
    public Map<String, Runnable> newPhotoRunnables = SlideResTempCache.INS.getNewPhotoRunnables();
    public ExecutorService newPhotoExecutor = SlideResTempCache.INS.getNewPhotoExecutor();


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only the done button is handled, but every click is still passed to the tracker below.
        switch (v.getId()) {

            case R.id.done:
                // A true return means the dispatch manager took care of the selection, so the
                // activity neither sets a result nor finishes.
                if (!ActivityDispatchManager.INS.done(this, selectedPaths)) {
                    StatUtil.onTargetEvent(120100, 120135);
                    Intent intent = new Intent();
                    intent.putExtra("photos", selectedPaths);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public class PhotoAdapter extends BaseAdapter {

        /**
         * The adapter is built in onCreate, so this handler posts the delayed loads to the main
         * thread, where they may touch views.
         */
        public Handler handler = new Handler();

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public String getItem(int position) {
            return imgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View thumbView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse their ViewHolder through the view tag, so all per-position
            // state is set again below on every bind.
            if (thumbView == null) {
                LayoutInflater inflater = LayoutInflater.from(PhotoListActivity.this);
                thumbView = inflater.inflate(R.layout.photo_item, parent, false);
                holder = new ViewHolder();
                holder.thumb = thumbView.findViewById(R.id.photo);
                holder.selectIcon = thumbView.findViewById(R.id.check_image);
                holder.selectMask = thumbView.findViewById(R.id.select_state);
                holder.thumb.setImageResource(R.drawable.default_photo);
                holder.checkedIcon = thumbView.findViewById(R.id.checked);
                thumbView.setTag(holder);
            } else {
                holder = (ViewHolder) thumbView.getTag();
            }

            // Until the grid has a measured width no thumbnail size is known, so the cell is
            // returned unbound; a later layout pass binds it.
            if (!initItemSize(thumbView, holder.thumb)) {
                return thumbView;
            }

            final String img = imgs.get(position);

            boolean selected = getSelectedPaths(PhotoListActivity.this).contains(img);
            holder.selectIcon.setSelected(selected);
            holder.selectMask.setVisibility(selected ? View.VISIBLE : View.GONE);

            if (ValidationUtils.isCollectionNotEmpty(getCheckedPaths(PhotoListActivity.this)) &&
                    getCheckedPaths(PhotoListActivity.this).contains(img)) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkedIcon.setVisibility(View.GONE);
            }

            // The thumbnail's keyed tag holds the path last loaded into it. When it already
            // matches, the existing bitmap is kept, so notifyDataSetChanged after a tap does not
            // reload every visible image.
            if (!img.equals("" + holder.thumb.getTag(2131368219))) {
                holder.thumb.setImageResource(2131233922);

                // 延迟加载，只加载仍在可见范围内的条目
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (isInVisibleRange(position)) {
                            loadImage(position, holder);
                        }
                    }
                }, 500);
            }
            return thumbView;
        }

        /**
         * Both ends are inclusive, since getLastVisiblePosition is the index of the last visible
         * cell.
         */
        public final boolean isInVisibleRange(int position) {
            int start = gridView.getFirstVisiblePosition();
            int end = gridView.getLastVisiblePosition();
            return position >= start && position <= end;
        }

        /**
         * The tag is checked again because another delayed runnable may have loaded the same path
         * first. It is set before displayImage so that later binds see the new path. Any
         * exception, such as a position past the end of imgs, is only logged.
         */
        public final void loadImage(int position, final ViewHolder holder) {
            try {
                String tag = "" + holder.thumb.getTag(2131368219);
                final String img = imgs.get(position);
                if (!img.equals(tag)) {
                    holder.thumb.setTag(2131368219, img);
                    AsynImageLoader.INS.displayImage(img, holder.thumb, thumbWidth, thumbHeight);
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        /**
         * Each cell view is flagged under the checked_division tag once it has been sized. The
         * column and thumbnail sizes are shared fields, computed only the first time a measured
         * width is seen.
         */
        public final boolean initItemSize(View itemView, View thumb) {
            Boolean isSetSize = (Boolean) itemView.getTag(R.id.checked_division);
            if (isSetSize != null && isSetSize) {
                return true;
            }
            if (columnWidth <= 0) {
                int width = gridView.getMeasuredWidth();
                if (width <= 0) {
                    return false;
                } else {
                    // With a measured width of 1080, columnWidth = columnHeight = 270, and
                    // thumbWidth = thumbHeight = 270 * 3 / 4 = 202 after integer division.
                    columnWidth = width / 4;
                    columnHeight = columnWidth;

                    thumbWidth = columnWidth * 3 / 4;
                    thumbHeight = columnHeight * 3 / 4;
                }
            }
            itemView.setTag(R.id.checked_division, true);
            return true;
        }

        public class ViewHolder {
            public ImageView thumb;
            public View selectMask;
            public ImageView selectIcon;
            public ImageView checkedIcon;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_list);

        ColorvEvent.onEvent(100200, ColorvEvent.EVENT_ALBUM_MAKE.values().length, ColorvEvent.EVENT_ALBUM_MAKE.photo_select_page.ordinal());

        // This cache is paired with clearAndCancelMemCache in onDestroy.
        AsynImageLoader.INS.createMemCache();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        selectedPaths = new ArrayList<String>();

        Intent intent = getIntent();
        checkedPaths = intent.getStringArrayListExtra("checkedList");

        Bundle bundle = intent.getBundleExtra("param");
        if (bundle != null) {
            ArrayList<String> temp = bundle.getStringArrayList("selects");
            if (temp != null) {
                selectedPaths.addAll(temp);
            }
            // These defaults apply only when the bundle exists but lacks the key; for example,
            // "max" missing gives a limit of 30.
            maxCount = bundle.getInt("max", 30);
            limitMsg = bundle.getString("limitMsg");
            multi = bundle.getBoolean("multi", true);
            haveNum = bundle.getInt("haveNum", 0);
            runPhoto = bundle.getBoolean("run_photo", false);
        }

        bottomBar = findViewById(R.id.bottom_bar);
        // A limit of one hides the count and confirm bar. chat_image below hides it as well,
        // whatever the limit.
        if (maxCount == 1) {//不多选
            bottomBar.setVisibility(View.GONE);
        }
        confirmButton = findViewById(R.id.done);
        confirmButton.setOnClickListener(this);
        // INVISIBLE keeps the button's layout space, so the bar's layout does not shift in
        // single-pick mode.
        confirmButton.setVisibility(multi ? View.VISIBLE : View.INVISIBLE);
        countText = findViewById(R.id.count_text);
        countText.setText("已选择 " + (selectedPaths.size() + haveNum));

        TextView countByTag = findViewById(R.id.count_by_tag);
        countByTag.setText("最多选择"+maxCount+"张");

        if (!multi) {
            countText.setVisibility(View.GONE);
        }

        // Confirm stays disabled until at least one path is selected; onItemClick keeps this rule
        // after every change.
        if (selectedPaths.size() <= 0) {
            confirmButton.setEnabled(false);
        }

        gridView = findViewById(R.id.list_view);
        gridView.setNumColumns(4);
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // A transparent selector, so a tapped cell shows no highlight of its own.
        gridView.setSelector(new ColorDrawable(0));

        chatImage = getIntent().getBooleanExtra("chat_image", false);
        if (chatImage) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AsynImageLoader.INS.clearAndCancelMemCache();
    }

    @SensorsDataInstrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = imgs.get(position);
        PhotoAdapter.ViewHolder holder = (PhotoAdapter.ViewHolder) view.getTag();
        // A path whose file no longer exists can't be picked. If it was already selected, it is
        // dropped, its background task is cancelled and the UI is refreshed; then a toast is shown
        // and the method returns early.
        if (!new File(img).exists()) {
            if (selectedPaths.contains(img)) {
                selectedPaths.remove(img);
                cancelPhotoLoad(img);

                holder.selectIcon.setSelected(false);
                countText.setText("已选择 " + (selectedPaths.size() + haveNum));
                confirmButton.setEnabled(selectedPaths.size() > 0);
                adapter.notifyDataSetChanged();
            }
            ToastUtils2.showShortToast(this, MyApplication.getToString(R.string.tips_file_not_exists));
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        // In single-pick mode the first valid tap finishes at once with that path added. No limit
        // check is made and no background task is started.
        if (!multi) {
            holder.selectIcon.setSelected(true);
            selectedPaths.add(img);

            Intent intent = new Intent();
            intent.putExtra("photos", selectedPaths);
            setResult(RESULT_OK, intent);
            finish();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        if (!selectedPaths.contains(img)) {
            // With maxCount 30, haveNum 5 and 25 paths selected, 25 + 5 < 30 is false, so the
            // limit dialog is shown instead of adding the path.
            if (selectedPaths.size() + haveNum < maxCount) {
                selectedPaths.add(img);
                startPhotoLoad(img);

                holder.selectIcon.setSelected(true);
            } else {
                final Dialog dialog = new Dialog(PhotoListActivity.this, R.style.dialog_user_define);
                dialog.setContentView(R.layout.dialog_1);
                ((TextView) dialog.findViewById(R.id.title)).setText(MyApplication.getToString(R.string.dialog_title));
                TextView content = dialog.findViewById(R.id.content);
                content.setText(MyApplication.getToString(R.string.tips_photo_select_max) + maxCount + MyApplication.getToString(R.string.zhang));
                TextView confirm = dialog.findViewById(R.id.confirm);
                confirm.setText(MyApplication.getToString(R.string.i_know));
                confirm.setOnClickListener(new View.OnClickListener() {

                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                AppUtil.safeShow(dialog);
            }
        } else {
            // A second tap on a selected path deselects it and cancels any pending background task
            // for it.
            selectedPaths.remove(img);
            cancelPhotoLoad(img);

            holder.selectIcon.setSelected(false);
        }
        // Runs after both add and remove; notifyDataSetChanged rebinds the visible cells so their
        // select masks follow selectedPaths.
        countText.setText("已选择 " + (selectedPaths.size() + haveNum));
        confirmButton.setEnabled(selectedPaths.size() > 0);
        adapter.notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * Stays 0 until initItemSize first sees a measured grid; loadImage passes it to the image
     * loader.
     */
    public int thumbWidth;

    public int thumbHeight;

    public int columnWidth;

    public int columnHeight;

    /**
     * Does nothing unless runPhoto is set. The task is removed from the shared map before it is
     * cancelled, and any finished Photo already in newPhotos is left in place.
     */
    public final void cancelPhotoLoad(String img) {
        if (!runPhoto) {
            return;
        }
        Runnable run = newPhotoRunnables.get(img);
        if (run != null) {
            newPhotoRunnables.remove(img);
            PhotoUtil.PhotoLoadTask task = (PhotoUtil.PhotoLoadTask) run;
            task.cancel();
        }
    }

    /**
     * Skips paths that already have a finished Photo or a pending task. The task is registered
     * before it is submitted, so a quick second selection cannot queue a duplicate.
     */
    public final void startPhotoLoad(String img) {
        if (!runPhoto) {
            return;
        }
        Photo photo = newPhotos.get(img);
        if (photo != null) {
            return;
        }
        if (newPhotoRunnables.get(img) != null) {
            return;
        }

        PhotoUtil.PhotoLoadTask task = new PhotoUtil.PhotoLoadTask(img);
        newPhotoRunnables.put(img, task);
        newPhotoExecutor.execute(task);
    }

    /**
     * These static accessors read or write the activity's fields directly; each setter returns the
     * value it just stored.
     */
    public static int getThumbWidth(PhotoListActivity activity) {
        return activity.thumbWidth;
    }

    public static int setThumbWidth(PhotoListActivity activity, int i) {
        activity.thumbWidth = i;
        return activity.thumbWidth;
    }

    public static int getThumbHeight(PhotoListActivity activity) {
        return activity.thumbHeight;
    }

    public static int setThumbHeight(PhotoListActivity activity, int i) {
        activity.thumbHeight = i;
        return activity.thumbHeight;
    }

    public static int getColumnWidth(PhotoListActivity activity) {
        return activity.columnWidth;
    }

    public static int setColumnWidth(PhotoListActivity activity, int i) {
        activity.columnWidth = i;
        return activity.columnWidth;
    }

    public static GridView getGridView(PhotoListActivity activity) {
        return activity.gridView;
    }

    public static int getColumnHeight(PhotoListActivity activity) {
        return activity.columnHeight;
    }

    public static int setColumnHeight(PhotoListActivity activity, int i) {
        activity.columnHeight = i;
        return activity.columnHeight;
    }

    /**
     * Returned as a raw list; the adapter only calls contains on it to decide a cell's selected
     * state.
     */
    public static ArrayList getSelectedPaths(PhotoListActivity activity) {
        return activity.selectedPaths;
    }

    public static ArrayList getCheckedPaths(PhotoListActivity activity) {
        return activity.checkedPaths;
    }
}
