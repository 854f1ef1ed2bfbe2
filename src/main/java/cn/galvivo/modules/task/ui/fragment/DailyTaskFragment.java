/*
 * A fragment for a daily sign-in and task screen. initView builds a header with a seven-day
 * sign-in row and a button, then a vertical task list that shows that header above it. loadData
 * calls loadDailyTasks, which fills the header and replaces the list. signToday and makeUpSign
 * post to the server and, when they succeed, call loadDailyTasks again so the screen shows the new
 * state. All three requests show a loading dialog and close it in both callbacks. A failed request
 * is silent, and a rejected one only shows a toast with the server message.
 */
package cn.galvivo.modules.task.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.fragment.BaseNewFragment;
import cn.galvivo.modules.task.model.bean.DailyTaskResponse;
import cn.galvivo.modules.task.model.bean.SignFixResponse;
import cn.galvivo.modules.task.model.bean.SignResponse;
import cn.galvivo.modules.task.ui.adapter.DailyTaskAdapter;
import cn.galvivo.modules.task.ui.dialog.SignInResultDialog;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class DailyTaskFragment extends BaseNewFragment {

    public View rootView;
    public RecyclerView recyclerView;

    public View headerView;
    public TextView titleView;
    public TextView continueDaysView;
    public LinearLayout weekRow;
    public TextView signButton;
    public TextView helpButton;

    public DailyTaskAdapter adapter;

    public static DailyTaskFragment newInstance() {
        return new DailyTaskFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_daily_task;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here: initHeaderView must run before initRecyclerView, because the adapter
     * attaches headerView as its header and that field would still be null otherwise.
     */
    @Override
    public void initView(View rootView) {
        this.rootView = rootView;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        initHeaderView();
        initRecyclerView();
    }

    @Override
    public void loadData() {
        loadDailyTasks();
    }

    public final void initHeaderView() {
        // rootView is passed as the parent only so the header gets proper layout params;
        // attachToRoot is false because the adapter adds the view itself.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_view_daily_task, (ViewGroup) rootView, false);
        // The header stays hidden until the first successful loadDailyTasks response, so an empty
        // sign-in row is never shown.
        headerView.setVisibility(View.GONE);
        titleView = (TextView) headerView.findViewById(R.id.tv_title);
        continueDaysView = (TextView) headerView.findViewById(R.id.tv_continue_days);
        weekRow = (LinearLayout) headerView.findViewById(R.id.content);
        signButton = (TextView) headerView.findViewById(R.id.tv_sign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signToday();
            }
        });
        // No click listener is set here; loadDailyTasks sets one on each successful load, using
        // that response's help route.
        helpButton = (TextView) headerView.findViewById(R.id.tv_view_help);
    }

    public final void initRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The list starts empty, and loadDailyTasks replaces its data through setNewData.
        adapter = new DailyTaskAdapter(new ArrayList<DailyTaskResponse.Task>());
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(headerView);
        // Only clicks on the child view with id operation do anything: they open the item's route
        // through UnifyJumpHandler.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item comes from the fragment's adapter field, not the listener parameter of
                // the same name, and a null item is ignored.
                DailyTaskResponse.Task item = DailyTaskFragment.this.adapter.getItem(position);
                if (item == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.operation: {
                        UnifyJumpHandler.INS.jump(getActivity(), item.getRoute(), false);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Signs in for today when the header button is tapped. On success it shows a result dialog,
     * and closing that dialog triggers a reload.
     */
    public final void signToday() {
        // The loading dialog is created before the request and closed in both callbacks, so it
        // never stays open once the call has finished.
        Dialog progressDialog = AppUtil.showProgressDialog(getActivity(), MyApplication.getToString(R.string.loading));
        ApiClient.getInstance().getApiService().signIn().enqueue(
                new Callback<BaseResponse<SignResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<SignResponse>> call, Throwable t) {
                        AppUtil.safeDismiss(progressDialog);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<SignResponse>> call, Response<BaseResponse<SignResponse>> response) {
                        AppUtil.safeDismiss(progressDialog);
                        // Success is decided by the state field in the body, not by the HTTP
                        // status alone, so a 2xx reply with another state goes to the else branch.
                        if (response.body() != null && response.body().state == 200) {
                            // The response can arrive after the fragment has left its activity, so
                            // the result dialog is only built while an activity is present.
                            if (getActivity() == null) {
                                return;
                            }
                            SignResponse data = response.body().data;
                            final Dialog dialog = new SignInResultDialog(getActivity(), data.getTitle(), data.getDesc(), data.getContinue_days(), data.getSign_msg());
                            // The reload waits until the user closes the result dialog, so the
                            // sign-in row and button are refreshed after the dialog, not behind
                            // it.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    loadDailyTasks();
                                }
                            });
                            dialog.show();
                        } else {
                            // A rejected sign-in shows the server message only if it is non-empty;
                            // a null body shows nothing.
                            if (response.body() != null && ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                ToastUtils2.showShortToast(getContext(), response.body().msg);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Makes up a missed day. weekday is the DailySign weekday of the tapped cell, the same 0–6
     * value that setWeekdayText turns into a label.
     */
    public final void makeUpSign(int weekday) {
        Dialog progressDialog = AppUtil.showProgressDialog(getActivity(), MyApplication.getToString(R.string.loading));
        ApiClient.getInstance().getApiService().fixSign(weekday).enqueue(
                new Callback<BaseResponse<SignFixResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<SignFixResponse>> call, Throwable t) {
                        AppUtil.safeDismiss(progressDialog);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<SignFixResponse>> call, Response<BaseResponse<SignFixResponse>> response) {
                        AppUtil.safeDismiss(progressDialog);
                        if (response.body() != null && response.body().state == 200) {
                            if (getActivity() == null) {
                                return;
                            }
                            SignFixResponse data = response.body().data;
                            // The inner message is shown whenever the outer state is 200, even if
                            // the make-up itself was refused.
                            ToastUtils2.showShortToast(getActivity(), data.getMsg());
                            // The inner status is checked apart from the outer state, and only an
                            // inner 200 triggers a reload.
                            if (data.getStatus() == 200) {
                                loadDailyTasks();
                            }
                        } else {
                            if (response.body() != null && ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                ToastUtils2.showShortToast(getContext(), response.body().msg);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches the sign-in table, coupon count and task list, and redraws the header and list from
     * them. It runs on first load, after the sign-in dialog closes and after a successful make-up.
     */
    public final void loadDailyTasks() {
        Dialog progressDialog = AppUtil.showProgressDialog(getActivity(), MyApplication.getToString(R.string.loading));
        ApiClient.getInstance().getApiService().getDailyTasks().enqueue(
                new Callback<BaseResponse<DailyTaskResponse>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<DailyTaskResponse>> call, Throwable t) {
                        AppUtil.safeDismiss(progressDialog);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<DailyTaskResponse>> call, Response<BaseResponse<DailyTaskResponse>> response) {
                        AppUtil.safeDismiss(progressDialog);
                        if (response.body() != null && response.body().state == 200) {//成功
                            headerView.setVisibility(View.VISIBLE);
                            final DailyTaskResponse data = response.body().data;
                            showTicketCount(data.getMy_food_coupon());
                            continueDaysView.setText(data.getSign_info().getContinue_days());
                            // The help listener is replaced on every load so that it opens the
                            // help route of the latest response.
                            helpButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UnifyJumpHandler.INS.jump(getActivity(), data.getHelp_route(), false);
                                }
                            });
                            // Entry i of the table is drawn into child i of weekRow, so the row
                            // must have at least as many children as the table has entries.
                            List<DailyTaskResponse.SignInfo.DailySign> dailySignList = data.getSign_info().getTable();
                            for (int i = 0; i < dailySignList.size(); i++) {
                                final DailyTaskResponse.SignInfo.DailySign sign = dailySignList.get(i);
                                View dayView = weekRow.getChildAt(i);
                                // The first cell hides its left connector line and the cell at
                                // index 6 hides its right one, so a seven-day row has no loose
                                // line at either end.
                                if (i == 0) {
                                    View line = dayView.findViewById(R.id.left_line);
                                    line.setVisibility(View.GONE);
                                }
                                if (i == 6) {//最有一天
                                    View line = dayView.findViewById(R.id.right_line);
                                    line.setVisibility(View.GONE);
                                }
                                ImageView dotView = (ImageView) dayView.findViewById(R.id.img_status);
                                // The status icon: states 1–3 get the small planet image, state 8
                                // the big one, and every other state, 0 and 9 included, a gray
                                // dot.
                                switch (sign.getState()) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        dotView.setImageResource(R.drawable.daily_task_sign_arc_planet_small);
                                        break;
                                    case 8:
                                        dotView.setImageResource(R.drawable.daily_task_sign_arc_planet_big);
                                        break;
                                    default:
                                        dotView.setImageResource(R.drawable.shape_bg_daily_task_dot_gray);
                                        break;
                                }
                                TextView weekday = (TextView) dayView.findViewById(R.id.tv_weekday);
                                setWeekdayText(weekday, sign.getWeekday());
                                // The weekday label is set first and then replaced with "今天"
                                // ("today") for the current day.
                                if (sign.isIs_today()) {
                                    weekday.setText("今天");
                                }
                                TextView day = (TextView) dayView.findViewById(R.id.tv_day);
                                day.setText(sign.getDay());
                                // This local signButton hides the header field of the same name,
                                // which is why the code below reaches the header button through
                                // DailyTaskFragment.this.
                                TextView signButton = (TextView) dayView.findViewById(2131369214);
                                // For the cell's button, state 0 means an enabled "补签" (make-up)
                                // button at 10sp, states 1–3 a disabled "+num" label at 12sp, and
                                // states 8 and 9 a hidden button that still takes its space. Any
                                // other state leaves the button as the layout or an earlier load
                                // left it.
                                switch (sign.getState()) {
                                    case 0:
                                        signButton.setVisibility(View.VISIBLE);
                                        signButton.setEnabled(true);
                                        signButton.setText("补签");
                                        signButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                        // sign is a new final local on each loop pass, so each
                                        // listener makes up its own cell's weekday.
                                        signButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                makeUpSign(sign.getWeekday());
                                            }
                                        });
                                        break;
                                    case 1:
                                    case 2:
                                    case 3:
                                        signButton.setVisibility(View.VISIBLE);
                                        signButton.setEnabled(false);
                                        signButton.setText("+" + sign.getNum());
                                        signButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                        break;
                                    case 8:
                                    case 9:
                                        signButton.setVisibility(View.INVISIBLE);
                                        break;
                                }
                            }
                            // A today_status of 0 means not yet signed, so the header button is
                            // enabled as "签到" (sign in). Any other value disables it and shows
                            // "已签到" (signed in).
                            if (data.getSign_info().getToday_status() == 0) {
                                DailyTaskFragment.this.signButton.setEnabled(true);
                                DailyTaskFragment.this.signButton.setText("签到");
                            } else {
                                DailyTaskFragment.this.signButton.setEnabled(false);
                                DailyTaskFragment.this.signButton.setText("已签到");
                            }
                            // The task list is replaced as a whole, not appended to, so a reload
                            // leaves no duplicate rows.
                            adapter.setNewData(data.getTasks());
                        } else {
                            if (response.body() != null && ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                ToastUtils2.showShortToast(getContext(), response.body().msg);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Shows the coupon count after a fixed prefix; for example, a count of 5 shows "当前拥有粮票数5".
     */
    public final void showTicketCount(int count) {
        titleView.setText("当前拥有粮票数" + count);
    }

    /**
     * Maps 0 to Monday ("周一") through 6 to Sunday ("周日"); for example, week 2 gives "周三". Any
     * other value leaves text null.
     */
    public final void setWeekdayText(TextView textView, int week) {
        String text = null;
        switch (week) {
            case 0:
                text = "周一";
                break;
            case 1:
                text = "周二";
                break;
            case 2:
                text = "周三";
                break;
            case 3:
                text = "周四";
                break;
            case 4:
                text = "周五";
                break;
            case 5:
                text = "周六";
                break;
            case 6:
                text = "周日";
                break;
        }
        // A null text clears the TextView, so an out-of-range weekday shows an empty label, unless
        // the is_today check replaces it afterward.
        textView.setText(text);
    }

}
