/*
 * Shows a newcomer task screen: a header with income, a seven-slot day strip and a rules link,
 * above a list of expandable tasks, plus a sliding friend entry. loadData calls loadTasks, which
 * fills the header, list and slide from one response. Tapping a day up to today calls
 * requestDayTasks, which replaces only the list. The network callbacks use the header views,
 * adapter and slideView created in initView, so initView must have run before a response arrives.
 * Dragging the list slides the friend entry mostly out of view, and going idle slides it back,
 * with isShown stopping repeated animations.
 */
package cn.galvivo.modules.task.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import cn.galvivo.modules.task.model.bean.NewUserTaskResponse;
import cn.galvivo.modules.task.ui.adapter.NewUserTaskAdapter;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ChannelUtils;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import cn.galvivo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

// 新手任务
public class NewUserTaskFragment extends BaseNewFragment {

    public View rootView;
    public NewUserTaskAdapter adapter;

    public View headerView;
    public LinearLayout recordLayout;
    public TextView incomeText;
    public TextView rewardButton;
    public TextView ruleText;

    public ImageView friendIcon;
    public View slideView;
    /**
     * Set by storeParams from the income route of a successful load and passed to the jump when
     * the reward button is tapped; it stays null until then.
     */
    public Map<?, ?> params;  // 点击剩余现金进入的路径

    /**
     * Index of the strip child whose date equals the literal checked in loadTasks; it also bounds
     * which children get click listeners, so at -1 none do.
     */
    public int selectedIndex = -1; // 存储选中的天数

    public static NewUserTaskFragment newInstance() {
        NewUserTaskFragment fragment = new NewUserTaskFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return 2131559291;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        loadTasks();
    }

    @Override
    public void initView(View rootView) {
        this.rootView = rootView;
        slideView = rootView.findViewById(R.id.spread_click_layout);
        friendIcon = rootView.findViewById(R.id.friend_icon);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        initHeader();
        initRecycler();
    }

    public final void initHeader() {
        // Inflated without attaching; it stays hidden until loadTasks gets a successful response,
        // so an empty header is not shown during loading or after an error.
        headerView = LayoutInflater.from(getContext()).inflate(2131559370, (ViewGroup) rootView, false);
        headerView.setVisibility(View.GONE);

        incomeText = headerView.findViewById(R.id.tv_income);
        recordLayout = headerView.findViewById(R.id.for_today_btn);
        rewardButton = headerView.findViewById(R.id.tv_proceeds);
        rewardButton.setOnClickListener(v -> jumpToParams());
        ruleText = headerView.findViewById(R.id.tv_rule);
    }

    public final void jumpToParams() {
        UnifyJumpHandler.INS.jump(getActivity(), params, true);
    }

    public ObjectAnimator showAnimator;
    public ObjectAnimator hideAnimator;
    /**
     * Tracks the target state rather than whether an animation has finished, so a second hide
     * during a running hide returns at once.
     */
    public boolean isShown = true;

    public final void hideSlide() {
        if (!isShown) return;
        isShown = false;
        // Moves the view right by its width minus 29dp, so 29dp of its width stays inside its
        // original bounds; for example width 300px at 3x density gives 300 + 33 - 120 = 213px.
        float translationDistance = slideView.getWidth() + AppUtil.dp2px(11) - AppUtil.dp2px(40);
        // A show animator waiting out its 750ms delay already counts as started, so cancelling it
        // here stops a pending reveal from running after the hide.
        if (showAnimator != null && showAnimator.isStarted()) {
            showAnimator.cancel();
        }
        hideAnimator = ObjectAnimator.ofFloat(slideView, "translationX", slideView.getTranslationX(), translationDistance);
        hideAnimator.setDuration(200);
        if (!hideAnimator.isStarted()) hideAnimator.start();
    }

    public final void showSlide() {
        if (isShown) return;
        isShown = true;
        // Animates from the current offset, so a hide cut short returns smoothly from wherever it
        // stopped.
        showAnimator = ObjectAnimator.ofFloat(slideView, "translationX", slideView.getTranslationX(), 0);
        showAnimator.setDuration(200);
        // The delay keeps the slide hidden for a moment after scrolling stops, and hideSlide can
        // cancel it if dragging resumes within that time.
        showAnimator.setStartDelay(750);
        if (!showAnimator.isStarted()) showAnimator.start();
    }

    public final void initRecycler() {
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewUserTaskAdapter(new ArrayList());
        recyclerView.setAdapter(adapter);
        // The header sits above the data rows, so the positions the listeners receive are data
        // positions while notifyItemChanged needs adapter positions.
        adapter.addHeaderView(headerView);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NewUserTaskResponse.Task item = NewUserTaskFragment.this.adapter.getItem(position);
                if (item == null) return;
                // Toggles the task's detail flag in place and redraws only that row; with one
                // header, data position 2 is refreshed at adapter position 3.
                item.setShowDetail(!item.isShowDetail());
                NewUserTaskFragment.this.adapter.notifyItemChanged(
                        position + NewUserTaskFragment.this.adapter.getHeaderLayoutCount());
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                NewUserTaskResponse.Task item = NewUserTaskFragment.this.adapter.getItem(position);
                if (item == null) return;
                switch (view.getId()) {
                    case R.id.operation: {
                        // Status 0 jumps to the task's own route and status 1 opens the payment
                        // app; any other status does nothing.
                        if (item.getRecord_status() == 0) {
                            UnifyJumpHandler.INS.jump(mContext, item.getRoute(), false);
                        } else if (item.getRecord_status() == 1) {
                            openAlipay();
                        }
                    }
                    break;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SETTLING is listed with no action, so a fling keeps whatever state the drag left
                // until the list goes idle.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        showSlide();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        hideSlide();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
    }

    public RecyclerView recyclerView;

    public final void loadTasks() {
        // The dialog is dismissed in both onResponse and onFailure, so it never outlives the
        // request.
        final Dialog progressDialog = AppUtil.showProgressDialog(getContext(),
                MyApplication.getToString(R.string.loading));
        ApiClient.getInstance().getApiService().showNewbieTasks().enqueue(new Callback<BaseResponse<NewUserTaskResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<NewUserTaskResponse>> call, Response<BaseResponse<NewUserTaskResponse>> response) {
                AppUtil.safeDismiss(progressDialog);
                // A missing body or a state other than 200 counts as an error; a toast appears
                // only when the server gave a non-empty message, otherwise the screen stays as it
                // was.
                if (response.body() == null || response.body().state != 200) {
                    if (response.body() != null && ValidationUtils.isStringNotEmpty(response.body().msg)) {
                        ToastUtils2.showShortToast(getContext(), response.body().msg);
                    }
                } else {
                    headerView.setVisibility(View.VISIBLE);
                    NewUserTaskResponse data = response.body().data;
                    // The listener captures this response's data, so each successful load rebinds
                    // the rules link to the newest route.
                    ruleText.setOnClickListener(v -> {
                        UnifyJumpHandler.INS.jump(getContext(), data.getRoute(), false);
                    });
                    NewUserTaskResponse.Income income = data.getIncome();
                    setIncomeText(income.getIncome());
                    storeParams(income.getRoute());
                    List<NewUserTaskResponse.Record> records = data.getRecords();
                    NewUserTaskResponse.Record record;
                    LinearLayout child;
                    TextView Txtbutton;
                    TextView TxtMoney;
                    // Fills at most seven strip children, one per record in order, so records
                    // beyond the seventh are ignored.
                    for (int i = 0; i < records.size() && i <= 6; i++) {
                        record = records.get(i);
                        child = (LinearLayout) recordLayout.getChildAt(i);
                        Txtbutton = (TextView) child.getChildAt(0);
                        TxtMoney = (TextView) child.getChildAt(1);
                        TxtMoney.setText(record.getDate());
                        // A money value of exactly "0" gets the second background and an empty
                        // label; any other value is shown as text on the first background.
                        if (!record.getMoney().equals("0")) {
                            Txtbutton.setBackgroundResource(2131233558);
                            Txtbutton.setText(record.getMoney());
                        } else if (record.getMoney().equals("0")) {
                            Txtbutton.setBackgroundResource(2131233559);
                            Txtbutton.setText("");
                        }
                        // Only the record matching this literal is highlighted white and becomes
                        // selectedIndex; all others are reset to transparent.
                        if (record.getDate().equals("今天")) {
                            selectedIndex = i;
                            child.setBackgroundColor(Color.parseColor("#ffffff"));
                        } else {
                            child.setBackgroundColor(Color.parseColor("#00000000"));
                        }
                    }
                    adapter.setNewData(data.getTasks());
                    // Children from the first day through the selected one get listeners, so days
                    // after today cannot be tapped; with selectedIndex 2, children 0 to 2 are
                    // clickable.
                    for (int i = 0; i <= selectedIndex; i++) {
                        ((LinearLayout) recordLayout.getChildAt(i)).setOnClickListener(new View.OnClickListener() {
                            int index;

                            @Override
                            public void onClick(View view) {
                                // Reset on every tap, then found by comparing the tapped view with
                                // each of the seven children, whose backgrounds are cleared along
                                // the way.
                                index = -1;
                                LinearLayout child;
                                for (int i = 0; i < 7; i++) {
                                    child = (LinearLayout) recordLayout.getChildAt(i);
                                    if (view == child) {
                                        index = i;
                                    } else {
                                        child.setBackgroundColor(Color.parseColor("#00000000"));
                                    }
                                }
                                view.setBackgroundColor(Color.parseColor("#ffffff"));
                                // Passes the zero-based slot; requestDayTasks converts it to the
                                // server's day number.
                                requestDayTasks(index);
                            }
                        });
                    }
                    NewUserTaskResponse.Friend friend = data.getFriend();
                    // Without friend data the slide is hidden, so the scroll listener's animations
                    // then move an invisible view.
                    if (friend != null) {
                        slideView.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithFileKey(getActivity(), friend.getFriend_icon(),
                                2131689559, friendIcon);
                        slideView.setOnClickListener(v -> UnifyJumpHandler.INS.jump(getActivity(), friend.getRoute(), false));
                    } else {
                        slideView.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResponse<NewUserTaskResponse>> call, Throwable t) {
                AppUtil.safeDismiss(progressDialog);
            }
        });
    }

    public final void openUrl(String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
    }

    public final void requestDayTasks(int index) {
        // -1 means the tapped view was not one of the strip's children, so no request is made.
        if (index == -1) return;
        // The server counts days from 1, so slot index 2 asks for day 3.
        ApiClient.getInstance().getApiService().showNewbieTasksByDay(index + 1)
                .enqueue(new Callback<BaseResponse<NewUserTaskResponse>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<NewUserTaskResponse>> call, Response<BaseResponse<NewUserTaskResponse>> response) {
                        if (response.body() == null || response.body().state != 200) {
                            if (response.body() != null && ValidationUtils.isStringNotEmpty(response.body().msg)) {
                                ToastUtils2.showShortToast(getContext(), response.body().msg);
                            }
                        } else {
                            NewUserTaskResponse data = response.body().data;
                            // Replaces the whole list with the chosen day's tasks; a network
                            // failure empties the list and shows a toast.
                            adapter.setNewData(data.getTasks());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<NewUserTaskResponse>> call, Throwable t) {
                        // On failure the old tasks are cleared rather than left showing another
                        // day's list.
                        adapter.setNewData(new ArrayList<>());
                        ToastUtils2.showShortToast(getContext(), "加载失败");
                    }
                });
    }

    public final void setIncomeText(String income) {
        incomeText.setText(income);
    }

    public final void storeParams(Map<?, ?> params) {
        this.params = params;
    }

    public final void openAlipay() {
        // If installed, the app is launched by its package's launch intent; if not, a toast asks
        // the user to install it and openUrl opens the download page in a viewer.
        if (ChannelUtils.isAlipayInstalled(getContext())) {
            ToastUtils2.showShortToast("正在打开支付宝");
            PackageManager packageManager = getContext().getPackageManager();
            Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage("com.eg.android.AlipayGphone");
            getContext().startActivity(launchIntentForPackage);
        } else {
            ToastUtils2.showShortToast(getContext(), "请先安装支付宝后注册领取红包");
            openUrl("https://ds.alipay.com/?from=pc");
        }
    }
}
