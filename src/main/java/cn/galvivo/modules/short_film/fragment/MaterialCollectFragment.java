/*
 * Shows the signed-in user's collected materials as one tab per category, with login-prompt,
 * loading, error and empty overlays. Loading starts from view creation, a login event, the retry
 * button or the fragment becoming visible; each goes through loadMineData, whose callback hands
 * the category list to bindCategories. bindCategories rebuilds the pager adapter and custom tab
 * views, and swaps in one tab listener that restyles tabs and posts an EditFaveEvent on selection.
 * The fragment listens on the default EventBus from onCreateView until onDestroyView, and
 * viewCreated keeps visibility changes from touching views before they exist.
 */
package cn.galvivo.modules.short_film.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import cn.galvivo.modules.login_register.ui.activity.DefaultWechatLoginActivity;
import cn.galvivo.modules.main.ui.fragment.BaseFragment;
import cn.galvivo.modules.short_film.adapter.TabFragmentPageAdapter;
import cn.galvivo.modules.short_film.bean.FragmentItem;
import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;
import cn.galvivo.modules.short_film.event.EditFaveEvent;
import cn.galvivo.modules.short_film.event.EditVisibleEvent;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.stat.KeyValueEvent;
import cn.galvivo.ui.activity.MyMaterialActivity;
import cn.galvivo.ui.view.ControlHorizontalScrollViewPager;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.utils.event.LoginEvent;

import com.google.android.material.tabs.TabLayout;
import cn.galvivo.R;
import app.course.ResponseChecker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import analytics2.StatUtil;

@SensorsDataFragmentTitle(title = "收藏")
public class MaterialCollectFragment extends BaseFragment implements View.OnClickListener {

    public TabLayout tabLayout;
    public ControlHorizontalScrollViewPager contentPager;
    public ConstraintLayout loginPromptLayout;
    public ConstraintLayout emptyLayout;
    public TextView loginButton;
    public TextView retryButton;
    public RelativeLayout loadingLayout;
    public LinearLayout errorLayout;
    /**
     * Set at the end of onCreateView so setUserVisibleHint reloads only once the overlay and pager
     * fields are assigned.
     */
    public boolean viewCreated;
    /**
     * Kept so the next successful load can remove this listener before adding a new one.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    /**
     * Called on each path where bindCategories builds no tabs; it posts an EditVisibleEvent with
     * false only while the fragment is the visible page.
     */
    public final void postEditVisibleEvent() {
        if (getUserVisibleHint()) {
            EventBus.getDefault().post(new EditVisibleEvent("", false));
        }
    }

    /**
     * Shows only the loading overlay, then requests the "mine" material list once; hasEmptyTry
     * allows one silent repeat on an empty body, so a single call makes at most two requests.
     */
    public final void loadMineData(final boolean hasEmptyTry) {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        Call<BaseResponse<MaterialSquareInfo>> call = ApiClient.getInstance().getApiService().getMaterialList(0, "mine", 0, 20);
        call.enqueue(new Callback<BaseResponse<MaterialSquareInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<MaterialSquareInfo>> call, Response<BaseResponse<MaterialSquareInfo>> response) {
                // With a first call of true and a null body, loadMineData(false) runs; if that
                // body is also null, this branch is skipped and the response goes to the check
                // below.
                if (response.body() == null && hasEmptyTry) {
                    loadMineData(false);
                    return;
                }
                // The loading overlay is hidden here rather than before the repeat, so it stays up
                // across the second request.
                loadingLayout.setVisibility(View.GONE);
                // Only a response that passes the check reaches bindCategories; a failed check
                // shows the error overlay, whose retry button starts a new load.
                if (!ResponseChecker.check(response.body(), "MaterialCollectFragment loadData")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    return;
                }
                MaterialSquareInfo info = response.body().data;
                bindCategories(info);
            }

            @Override
            public void onFailure(Call<BaseResponse<MaterialSquareInfo>> call, Throwable throwable) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each early exit below leaves the previous pager content in place and posts the
     * edit-visibility event. Otherwise it builds one tab fragment per non-null category, so null
     * entries drop out and tab i always matches fragments.get(i).
     */
    public final void bindCategories(MaterialSquareInfo data) {
        if (data == null) {
            ToastUtil.showShortToast("数据异常，请检查网络后重试");
            postEditVisibleEvent();
            return;
        }
        if (ValidationUtils.isCollectionEmpty(data.cat_list)) {
            emptyLayout.setVisibility(View.VISIBLE);
            postEditVisibleEvent();
            return;
        }
        // getChildFragmentManager needs the fragment attached, and the response can arrive after
        // the user has left.
        if (!isAdded()) {
            ToastUtil.showShortToast("操作太快，请后退重试~");
            postEditVisibleEvent();
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        ArrayList<FragmentItem> fragments = new ArrayList<>();
        for (int i = 0; i < data.cat_list.size(); i++) {
            MaterialSquareInfo.Cat item = data.cat_list.get(i);
            if (item == null) continue;

            fragments.add(new FragmentItem(
                    MaterialCollectTabFragment.newInstance(item.id, item.name, "mine", "all"), item.name));
        }
        // A fresh adapter replaces any earlier one, so every successful load rebuilds all tabs
        // from the latest categories.
        TabFragmentPageAdapter mPageAdapter = new TabFragmentPageAdapter(fm, fragments, 0);
        contentPager.setAdapter(mPageAdapter);
        // setupWithViewPager recreates the tabs from the adapter, so the custom views must be set
        // after this call, not before.
        tabLayout.setupWithViewPager(contentPager);
        //设置TabLayout的自定义样式
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // The first tab starts with the selected colour and bold type, and the rest are
                // normal; the listener below then restyles tabs as the selection changes.
                View customTabView = LayoutInflater.from(getContext()).
                        inflate(2131559263, null);
                TextView tvTitle = (TextView) customTabView.findViewById(R.id.tv_title);
                tvTitle.setTextColor(getResources().getColor(
                        i == 0 ? 2131099758 : 2131099794));
                tvTitle.setTypeface(Typeface.defaultFromStyle(i == 0 ? Typeface.BOLD : Typeface.NORMAL));
                tvTitle.setText(fragments.get(i).name);
                tab.setCustomView(customTabView);
            }
        }
        // The listener from a previous load is replaced on every successful load, so repeated
        // retries or visibility changes keep a single listener and post one EditFaveEvent.
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            @SensorsDataInstrumented
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs built here always get a custom view, so the null branch only records the
                // tab selection for analytics and skips the event and restyling.
                View customView = tab.getCustomView();
                if (customView == null) {
                    SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
                    return;
                }

                //收藏列表被选中，需要通知列表是否可编辑
                EventBus.getDefault().post(new EditFaveEvent("", false));

                TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
                tvTitle.setTextColor(getResources().getColor(2131099758));
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Reverses the selected styling with the same colour and typeface pair used for
                // non-first tabs at build time.
                View customView = tab.getCustomView();
                if (customView == null) return;

                TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
                tvTitle.setTextColor(getResources().getColor(2131099794));
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Handles the login button, the button that asks the host activity for pager page 2 (only
        // when that host is MyMaterialActivity), and the retry button; retry passes true, so it
        // also gets one repeat on an empty body.
        switch (view.getId()) {
            case 2131369732://登录
                DefaultWechatLoginActivity.showActivity(getContext(), "login", false);
                break;

            case 2131369545://切换到第三页
                if (getActivity() instanceof MyMaterialActivity) {
                    ((MyMaterialActivity) getActivity()).setViewPagerCurrentPage(2);
                }
                break;

            case 2131370074://重试
                loadMineData(true);
                break;
        }
        // Runs after every branch, so each click is recorded for analytics, including ids that
        // match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131559258, container, false);
        tabLayout = (TabLayout) view.findViewById(2131368180);
        contentPager = (ControlHorizontalScrollViewPager) view.findViewById(2131370669);
        loginPromptLayout = (ConstraintLayout) view.findViewById(2131362626);
        emptyLayout = (ConstraintLayout) view.findViewById(2131362656);
        view.findViewById(2131369545).setOnClickListener(this);
        loadingLayout = (RelativeLayout) view.findViewById(2131366082);
        errorLayout = (LinearLayout) view.findViewById(2131366568);
        // Paired with the unregister in onDestroyView; registering here rather than in onCreate
        // keeps the subscription tied to the view that onMessageEvent changes.
        EventBus.getDefault().register(this);
        loginButton = (TextView) view.findViewById(2131369732);
        loginButton.setOnClickListener(this);
        retryButton = (TextView) view.findViewById(2131370074);
        retryButton.setOnClickListener(this);

        // A signed-out user sees only the login prompt and no request is sent until a login event
        // or a later visible hint.
        if (ServerHandler.isLoggedIn()) {
            loadMineData(true);
        } else {
            loginPromptLayout.setVisibility(View.VISIBLE);
        }

        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes view visibility and may start loadMineData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // Hidden pages ignore login changes; setUserVisibleHint brings the prompt up to date and
        // reloads when the page is shown.
        if (!getUserVisibleHint()) return;

        // Only the message "login" hides the prompt and loads; every other message, such as a
        // logout, shows the prompt again.
        if ("login".equals(event.getMsg())) {
            loginPromptLayout.setVisibility(View.GONE);
            loadMineData(true);
        } else {
            loginPromptLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The exposure event is recorded whenever the page becomes visible, even before its view
        // exists.
        if (isVisibleToUser) {
            StatUtil.trackKeyValueEvent("material_upload_exp", new KeyValueEvent("tab_name", "fav"));
        }
        // Each time the page is shown after view creation, the prompt is matched to the current
        // login state and the list is reloaded, so changes made on other pages appear here.
        if (isVisibleToUser && viewCreated) {
            loginPromptLayout.setVisibility(ServerHandler.isLoggedIn() ? View.GONE : View.VISIBLE);
            loadMineData(true);
        }
    }
}
