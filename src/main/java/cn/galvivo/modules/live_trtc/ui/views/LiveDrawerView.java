/*
 * Shows a live room's drawer, which holds a host task block and a list of activity icons.
 * loadTaskInfo requests the drawer data for a room and passes the response body to renderTaskInfo.
 * renderTaskInfo fills in the task title, counts, percentage, progress bar and icon. The status
 * text either runs a per-second countdown or shows a fixed label. The countdown timer is kept in a
 * field so that a new countdown, a response without a task, or detaching from the window can
 * cancel the old one; activity icons are listed through TaskActivityAdapter.
 */
package cn.galvivo.modules.live_trtc.ui.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.modules.live_trtc.bean.LiveDrawerInfoResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import app.util2.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class LiveDrawerView extends RelativeLayout {

    public Context context;
    public LinearLayout taskLayout;
    public TextView percentView;
    public ProgressBar progressBar;
    public TextView totalView;
    public TextView currentView;
    public ImageView iconView;
    public TextView titleView;
    public TextView statusView;
    public RecyclerView activityList;

    public LiveDrawerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveDrawerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    /**
     * At most one timer is kept here. setTextViewTimer, renderTaskInfo and onDetachedFromWindow
     * each cancel it and set the field back to null.
     */
    public CountDownTimer countDownTimer;

    private void setTextViewTimer(long time) {
        // Cancelling first stops two timers from writing to statusView at the same time when the
        // task is rendered again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // time is in seconds. A tick arrives every second with the remaining milliseconds.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division rounds down, so 59,999 ms remaining shows as 59秒.
                long second = millisUntilFinished / 1000;
                statusView.setText(formatDuration(second));
            }

            @Override
            public void onFinish() {
                statusView.setText(formatDuration(0));
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks from updating statusView after the view has left the window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public final void renderTaskInfo(LiveDrawerInfoResponse info) {
        // A null body, such as one from a non-successful response in loadTaskInfo, leaves the
        // drawer unchanged.
        if (info == null) {
            return;
        }

        // A null host task hides the whole task block and stops any timer already running.
        if (info.host_task == null) {
            taskLayout.setVisibility(GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } else {
            taskLayout.setVisibility(VISIBLE);
            titleView.setText(info.host_task.title_text);
            // Statuses other than 0, 1 and 2 leave statusView with whatever text it already had.
            if(info.host_task.status == 0) {
                setTextViewTimer(info.host_task.expire);
            } else if(info.host_task.status == 1) {
                statusView.setText("已完成");
            } else if(info.host_task.status == 2) {
                statusView.setText("已结束");
            }
            currentView.setText(info.host_task.current);
            totalView.setText(info.host_task.total);
            // The fraction is scaled to a whole percentage and truncated, so 0.456 becomes 45. The
            // same value feeds both the label and the progress bar.
            int percent = (int) (info.host_task.percent * 100);
            this.percentView.setText(percent + "%");
            progressBar.setProgress(percent);
            ImageLoader.loadImageWithDefaults(context, info.host_task.icon, 0, iconView);
            // For status 0 this shows the expire duration until the timer replaces it on its
            // first tick.
            if (info.host_task.status == 0) {
                statusView.setText(formatDuration(info.host_task.expire));
            }
        }

        // The layout manager and adapter are replaced only when activities has items. A null or
        // empty list keeps the previous adapter.
        if (ValidationUtils.isCollectionNotEmpty(info.activities)) {
            activityList.setLayoutManager(new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false));
            activityList.setAdapter(new TaskActivityAdapter(info.activities, context));
        }
    }

    /**
     * Converts seconds into hours, minutes and seconds, leaving out leading zero units: 3725 gives
     * 1时2分5秒, 125 gives 2分5秒, and 45 gives 45秒. The long is cast to int first.
     */
    public final String formatDuration(long second) {
        int sec = (int) second;
        String time = "";
        if (sec >= 60 * 60) {
            int h = sec / 3600;
            int sec2 = sec - h * 3600;
            int m = sec2 / 60;
            int s = sec2 - m * 60;
            time = h + "时" + m + "分" + s + "秒";
        } else if (sec >= 60) {
            int m = sec / 60;
            int s = sec - m * 60;
            time = m + "分" + s + "秒";
        } else {
            time = sec + "秒";
        }

        return time;
    }


    public static class TaskViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;

        public TaskViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(2131364077);
        }
    }

    /**
     * Binds each activity to an icon loaded through ImageLoader. Tapping the icon hands the
     * activity's route to UnifyJumpHandler and then records the click for analytics.
     */
    public static class TaskActivityAdapter extends RecyclerView.Adapter<TaskViewHolder> {

        public List<LiveDrawerInfoResponse.LiveActivityInfo> activities;
        public Context context;

        public TaskActivityAdapter(List<LiveDrawerInfoResponse.LiveActivityInfo> categories, Context context) {
            this.activities = categories;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // activities must not be null. renderTaskInfo only creates this adapter for a
            // non-empty list.
            return activities.size();
        }

        @Override
        public void onBindViewHolder(TaskViewHolder holder, int position) {
            LiveDrawerInfoResponse.LiveActivityInfo info = activities.get(position);
            ImageLoader.loadImageWithBlurTransform(context, info.logo_url, 0, 7, holder.iconView);
            // A new listener is set on each bind, so a recycled holder always jumps to the route
            // of the item it is currently showing.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    UnifyJumpHandler.INS.jump(context, info.route, false);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TaskViewHolder(LayoutInflater.from(context).inflate(2131559403, parent, false));
        }
    }

    /**
     * Runs from the constructor, so every view field is bound before renderTaskInfo can use it.
     * Passing attachToRoot as true makes the inflated layout children of this view.
     */
    public final void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(2131560819, this, true);
        taskLayout = findViewById(2131366023);

        titleView = findViewById(R.id.tv_title);
        statusView = findViewById(2131370282);
        currentView = findViewById(2131369354);
        progressBar = findViewById(2131366680);
        totalView = findViewById(2131370317);
        iconView = findViewById(R.id.iv_icon);
        percentView = findViewById(2131369984);

        activityList = findViewById(2131366880);
    }

    public void loadTaskInfo(int roomId) {
        // A failed call does nothing. A response goes straight to renderTaskInfo, whose null check
        // covers a missing body.
        ApiClient.getInstance().getApiService().getLiveDrawerInfo(roomId).enqueue(new Callback<LiveDrawerInfoResponse>() {
            @Override
            public void onFailure(Call<LiveDrawerInfoResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<LiveDrawerInfoResponse> call, Response<LiveDrawerInfoResponse> response) {
                LiveDrawerInfoResponse info = response.body();
                renderTaskInfo(info);
            }
        });
    }

}
