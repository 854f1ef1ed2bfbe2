/*
 * Binds trashed Slide items (videos or albums) into list rows that show a logo, a name, an
 * optional mm:ss duration and a remaining-days label. In edit mode each row swaps its delete text
 * for a selection check box. Each ViewHolder owns one ItemClickListener, and bindItem reassigns
 * that listener's slide on every bind, so clicks on the delete text, logo or check box act on
 * whatever item the row currently shows. Confirming either dialog runs deleteSlide, which clears
 * the slide's delete flag and timestamp on a background task, saves it through the matching DAO
 * and then calls the adapter's RubbishItemListener.onDeleted.
 */
package cn.galvivo.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvivo.R;

import analytics2.StatUtil;
import app.util2.ImageLoader;
import cn.galvivo.application.MyApplication;
import cn.galvivo.evvivo.ui.RoundRectImageView;
import cn.galvivo.ormlite.dao.AlbumDao;
import cn.galvivo.ormlite.dao.VideoDao;
import cn.galvivo.ormlite.model.Album;
import cn.galvivo.ormlite.model.Slide;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.ui.view.v4.BaseItemAdapter;
import cn.galvivo.ui.view.v4.XBaseViewHolder;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.FilePathUtil;
import cn.galvivo.util.ToastUtil;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Date;

/**
 * 垃圾箱列表Adapter
 */
public class RubbishItemAdapter extends BaseItemAdapter<Slide, RubbishItemAdapter.ViewHolder> {

    /**
     * Receives onDeleted after a background save and onSelectionChanged after a check-box toggle.
     * onDeleted is called without a null check, so setListener must run before any row's removal
     * is confirmed.
     */
    public RubbishItemListener listener;
    public Context context;
    /**
     * Read only in bindItem, so changing it affects rows only once they are rebound.
     */
    public boolean editMode;

    public interface RubbishItemListener {

        /**
         * Called after a check-box click has flipped the tapped slide's selected flag.
         */
        public void onSelectionChanged();

        /**
         * Called on the main thread after deleteSlide's background save has finished.
         */
        public void onDeleted();
    }

    public RubbishItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_rubbish;
    }

    @Override
    public void onItemClick(View itemView, Slide item) {
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ViewHolder createHolder(View v, boolean isItem) {
        return new ViewHolder(v, isItem);
    }

    /**
     * Splits whole seconds into minutes and seconds and left-pads each part to two digits. For
     * example, 125 gives 2 and 5 and returns "02:05". Minutes are not capped, so 6000 gives
     * "100:00".
     */
    public final String formatDuration(int duration) {
        String minute = duration / 60 + "";
        String second = (duration % 60) + "";
        if (minute.length() == 1) {
            minute = "0" + minute;
        }
        if (second.length() == 1) {
            second = "0" + second;
        }
        return minute + ":" + second;
    }

    /**
     * Maps the time elapsed since deleteAt to a countdown from 7: under one day gives 7, one to
     * two days gives 6, and so on down to 1 for six to seven days. The bands use strict
     * comparisons, so an elapsed time exactly on a day boundary, or seven days or more, leaves the
     * text empty. A null deleteAt also returns the empty string. The largest int product,
     * 604,800,000 ms, still fits in an int.
     */
    public final String remainingDaysText(final Slide item) {
        String remainingText = "";
        if (item.getDeleteAt() != null) {
            // This is elapsed time (now minus deleteAt) and grows as the item ages. For example, a
            // slide deleted 30 hours ago gives 108,000,000 ms, which lands in the second band and
            // shows 6. A deleteAt in the future gives a negative value and falls in the first
            // band.
            long remainingMs = System.currentTimeMillis() - item.getDeleteAt().getTime();
            if (remainingMs < 1000 * 60 * 60 * 24) {
                remainingText = MyApplication.getToString(R.string.rubbish_remaining) + "7" + MyApplication.getToString(R.string.my_works_remaining_day);
            } else if (remainingMs > 1000 * 60 * 60 * 24 && remainingMs < 1000 * 60 * 60 * 24 * 2) {
                remainingText = MyApplication.getToString(R.string.rubbish_remaining) + "6" + MyApplication.getToString(R.string.my_works_remaining_day);
            } else if (remainingMs > 1000 * 60 * 60 * 24 * 2 && remainingMs < 1000 * 60 * 60 * 24 * 3) {
                remainingText = MyApplication.getToString(R.string.rubbish_remaining) + "5" + MyApplication.getToString(R.string.my_works_remaining_day);
            } else if (remainingMs > 1000 * 60 * 60 * 24 * 3 && remainingMs < 1000 * 60 * 60 * 24 * 4) {
                remainingText = MyApplication.getToString(R.string.rubbish_remaining) + "4" + MyApplication.getToString(R.string.my_works_remaining_day);
            } else if (remainingMs > 1000 * 60 * 60 * 24 * 4 && remainingMs < 1000 * 60 * 60 * 24 * 5) {
                remainingText = MyApplication.getToString(R.string.rubbish_remaining) + "3" + MyApplication.getToString(R.string.my_works_remaining_day);
            } else if (remainingMs > 1000 * 60 * 60 * 24 * 5 && remainingMs < 1000 * 60 * 60 * 24 * 6) {
                remainingText = MyApplication.getToString(R.string.rubbish_remaining) + "2" + MyApplication.getToString(R.string.my_works_remaining_day);
            } else if (remainingMs > 1000 * 60 * 60 * 24 * 6 && remainingMs < 1000 * 60 * 60 * 24 * 7) {
                remainingText = MyApplication.getToString(R.string.rubbish_remaining) + "1" + MyApplication.getToString(R.string.my_works_remaining_day);
            }
        }
        return remainingText;
    }

    /**
     * Fills one row from a slide. The duration view is shown only for a Video with a non-null
     * duration; otherwise it is hidden, so a recycled row does not keep a previous video's time.
     */
    @Override
    public void bindItem(ViewHolder holder, int position, Slide item, int itemCount) {
        ImageLoader.loadImageWithCrossFade(context, FilePathUtil.resolvePath(item.getLogoPath()),
                R.drawable.default_head, holder.logo);
        holder.name.setText(item.getName());
        if (item instanceof Video && ((Video) item).getDuration() != null) {
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(formatDuration(((Video) item).getDuration().intValue()));
        } else {
            holder.duration.setVisibility(View.GONE);
        }
        // A slide with no deletion time is stamped with the current time in memory only, so it
        // shows the full count of 7. Nothing here saves that stamp.
        if (item.getDeleteAt() == null) {
            item.setDeleteAt(new Date());
        }
        holder.remaining.setText(remainingDaysText(item));
        // Points the row's shared click listener at this slide, so later clicks act on the item
        // currently bound and not on an earlier one.
        holder.listener.setSlide(item);
        // Only the first row shows the top divider, and every row except the last shows the bottom
        // divider.
        holder.topDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.bottomDivider.setVisibility(position == itemCount - 1 ? View.GONE : View.VISIBLE);
        // Edit mode shows the check box with the slide's selected state and hides the delete text;
        // normal mode does the reverse. The check box state is set only while it is visible.
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.deleteText.setVisibility(View.GONE);
            holder.checkBox.setSelected(item.getSelected());
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(RubbishItemListener listener) {
        this.listener = listener;
    }

    /**
     * There is one instance per row, shared by the delete text, logo and check box. Its slide is
     * whatever bindItem set most recently.
     */
    public class ItemClickListener implements View.OnClickListener {

        public Slide slide;

        public ItemClickListener() {
        }

        public void setSlide(Slide slide) {
            this.slide = slide;
        }

        /**
         * Shows a progress dialog, then on a background thread clears the slide's delete flag and
         * deletion time and saves the slide through VideoDao or AlbumDao, chosen by its runtime
         * type. A slide of neither type is changed in memory but not saved. On completion the main
         * thread notifies the listener and dismisses the dialog.
         */
        public final void deleteSlide(final Slide slide) {
            final Dialog progressDialog = AppUtil.showProgressDialog(context, MyApplication.getToString(R.string.removing_work));
            new AsyncTask<String, Integer, Boolean>() {

                @Override
                public Boolean doInBackground(String... params) {
                    slide.setDeleteFlag(false);
                    slide.setDeleteAt(null);
                    if (slide instanceof Video) {
                        VideoDao.getInstance().createOrUpdate((Video) slide);
                    } else if (slide instanceof Album) {
                        AlbumDao.getInstance().createOrUpdate((Album) slide);
                    }

                    return true;
                }

                @Override
                public void onPostExecute(Boolean flag) {
                    if (flag) {
                        listener.onDeleted();
                    } else {
                        ToastUtil.showShortToast(context, MyApplication.getToString(R.string.remove_failed));
                    }
                    // Runs after either branch, so the progress dialog is closed whatever the
                    // result.
                    AppUtil.safeDismiss(progressDialog);
                }
            }.execute();
        }

        /**
         * Dispatches on the clicked view's id. The delete text asks for confirmation before
         * calling deleteSlide, the logo shows a one-button dialog whose button calls deleteSlide,
         * and the check box flips the selection. Every path ends with the analytics click-tracking
         * call.
         */
        @Override
        @SensorsDataInstrumented
        public void onClick(final View v) {
            if (v.getId() == R.id.tv_delete) {
                StatUtil.onEvent(52104015);
                final Dialog dialog = new Dialog(context, R.style.MyDialog);
                dialog.setContentView(R.layout.custom_dialog);
                final TextView btnNo = (TextView) dialog.findViewById(R.id.cancel_button);
                final TextView btnYes = (TextView) dialog.findViewById(R.id.confirm_button);
                ((TextView) dialog.findViewById(R.id.title)).setText(MyApplication.getToString(R.string.remove_work_confirm_title)); // 标题
                ((TextView) dialog.findViewById(R.id.content)).setText(MyApplication.getToString(R.string.remove_work_confirm_content));

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        deleteSlide(slide);
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                AppUtil.safeShow(dialog);
            } else if (v.getId() == R.id.riv_logo) {
                final Dialog dialog = new Dialog(context, R.style.MyDialog);
                dialog.setContentView(R.layout.dialog_one_button);
                TextView title = (TextView) dialog.findViewById(R.id.title);
                TextView content = (TextView) dialog.findViewById(R.id.content);
                title.setText(MyApplication.getToString(R.string.work_remove_title));
                content.setText(MyApplication.getToString(R.string.work_remove_message));
                TextView ok = (TextView) dialog.findViewById(2131362438);
                ok.setText(MyApplication.getToString(R.string.remove_now));
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteSlide(slide);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                AppUtil.safeShow(dialog);
            } else if (v.getId() == R.id.iv_check) {
                StatUtil.onEvent(52104019);
                // Flips the model's flag first and then copies it onto the check box, so the view
                // and the slide stay in step.
                slide.setSelected(!slide.getSelected());
                v.setSelected(slide.getSelected());
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Child views are looked up and listeners attached only when isItem is true. Otherwise every
     * field stays null, so bindItem relies on receiving item holders.
     */
    public class ViewHolder extends XBaseViewHolder {

        public RoundRectImageView logo;
        public TextView duration;
        public TextView name;
        public View topDivider;
        public View bottomDivider;
        public ItemClickListener listener;
        public ImageView checkBox;
        public TextView remaining;
        public TextView deleteText;

        public ViewHolder(View itemView, boolean isItem) {
            super(itemView, isItem);
            if (isItem) {
                topDivider = itemView.findViewById(R.id.div_top);
                bottomDivider = itemView.findViewById(R.id.bottom_div_line);
                logo = (RoundRectImageView) itemView.findViewById(R.id.riv_logo);
                duration = (TextView) itemView.findViewById(R.id.tv_duration);
                name = (TextView) itemView.findViewById(R.id.tv_name);
                checkBox = (ImageView) itemView.findViewById(R.id.iv_check);
                remaining = (TextView) itemView.findViewById(R.id.tv_remaining);
                deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
                // One listener serves all three clickable views, and bindItem supplies its current
                // slide.
                listener = new ItemClickListener();
                deleteText.setOnClickListener(listener);
                logo.setOnClickListener(listener);
                checkBox.setOnClickListener(listener);
            }
        }

    }
}
