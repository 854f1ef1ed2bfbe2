/*
 * Drives the task screen by asking the server whether the current user is new, then building one
 * of two layouts from the answer. onCreate binds the views and the back button, then starts the
 * request while a progress dialog is shown. A reply with state 200 passes its flag to
 * updateContent. New users get a two-tab pager (new-user tasks, then daily tasks) with a
 * MagicIndicator tab strip bound to it. Everyone else gets the title bar and a single daily-task
 * fragment added straight into the fragmentRoot container. A failed call only closes the dialog,
 * and a non-200 reply with a message shows that message as a toast.
 */
package cn.galvivo.modules.task.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import api.ApiClient;

import helper.ViewPagerHelper;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.main.ui.fragment.BaseNewFragment;
import cn.galvivo.modules.task.ui.fragment.DailyTaskFragment;
import cn.galvivo.modules.task.ui.fragment.NewUserTaskFragment;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.adapter.CommonFragmentPagerAdapter;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.EmptyCheckUtil;
import cn.galvivo.util.ToastUtil;
import cn.galvivo.utils.ActivityManagerUtils;

import cn.galvivo.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import view.pager.CarouselAdapter;
import view.pager.PageChangeListener;
import view.pager.PageScrollListener;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class TaskActivity extends BaseActivity {

  public MagicIndicator magicIndicator;
  public ViewPager viewPager;
  public TextView titleView;
  public ImageView backView;
  public ArrayList<String> taskTitles;

  public static void showActivity(Context context) {
    if (!(context instanceof Activity)) {// 非Activity的context改用栈顶Activity启动
      // get() unwraps the reference kept by ActivityManagerUtils; starting from an Activity avoids
      // the FLAG_ACTIVITY_NEW_TASK that Android requires when starting from a non-Activity
      // context.
      context = ActivityManagerUtils.INS.getTopActivity().get();
    }
    context.startActivity(new Intent(context, TaskActivity.class));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must provide view_pager, main_magic_indicator, tv_title, main_iv_back and
    // fragmentRoot, since all of them are looked up here or in updateContent.
    setContentView(R.layout.activity_device_binding_status);
    viewPager = findViewById(R.id.view_pager);
    magicIndicator = findViewById(R.id.main_magic_indicator);
    titleView = findViewById(R.id.tv_title);
    backView = findViewById(R.id.main_iv_back);
    backView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    // The request runs on every onCreate, so a recreated activity rebuilds its content from a
    // fresh reply rather than from saved state.
    requestIsNewUser();
  }

  public final void requestIsNewUser() {
    // The dialog is dismissed in both callbacks, so it closes whether the call succeeds or fails.
    Dialog dialog = AppUtil
        .showProgressDialog(activity, MyApplication.getToString(R.string.loading));
    ApiClient.getInstance().getApiService().checkIsNewUser().enqueue(new Callback<BaseResponse<IsNewResponse>>() {

      @Override
      public void onFailure(Call<BaseResponse<IsNewResponse>> call, Throwable t) {
        // On failure nothing else changes: the views keep their layout-defined visibility and no
        // fragment is attached.
        AppUtil.safeDismiss(dialog);
      }

      @Override
      public void onResponse(Call<BaseResponse<IsNewResponse>> call,
          Response<BaseResponse<IsNewResponse>> response) {
        AppUtil.safeDismiss(dialog);
        // The null check guards against a reply with no parsable body; on state 200 the data
        // object is read without a null check.
        if (response.body() != null && response.body().state == 200) {
          boolean isNewUser = response.body().data.isData();
          updateContent(isNewUser);
        } else if (response.body() != null && EmptyCheckUtil.isStringNotEmpty(response.body().msg)) {
          ToastUtil.showShortToast(activity, response.body().msg);
        }
      }

    });
  }

  public final void updateContent(boolean isNewUser) {
    if (isNewUser) {
      titleView.setVisibility(View.GONE);
      magicIndicator.setVisibility(View.VISIBLE);
      viewPager.setVisibility(View.VISIBLE);
      setupTabs();
    } else {
      magicIndicator.setVisibility(View.GONE);
      viewPager.setVisibility(View.GONE);
      titleView.setVisibility(View.VISIBLE);

      // For existing users the daily fragment lives directly in fragmentRoot instead of the pager.
      BaseNewFragment fragment = DailyTaskFragment.newInstance();
      // commitAllowingStateLoss is used because this runs from a network callback that may arrive
      // after onSaveInstanceState, where commit() would throw IllegalStateException.
      getSupportFragmentManager().beginTransaction().add(R.id.fragmentRoot, fragment).commitAllowingStateLoss();
      // The visibility hint is set by hand because no ViewPager manages this fragment to set it.
      fragment.setUserVisibleHint(true);
    }
  }

  /**
   * Title order must match fragment order below: index 0 is the new-user tab, index 1 the daily
   * tab.
   */
  public final void setupTabs() {
    CommonNavigator navigator = new CommonNavigator(this);
    taskTitles = new ArrayList<>();
    taskTitles.add("新手任务");
    taskTitles.add("每日任务");
    navigator.setAdapter(new CarouselAdapter() {
      @Override
      public int getCount() {
        return taskTitles.size();
      }

      @Override
      public PageChangeListener createPageListener(Context context) {
        // The indicator draws a 3dp-high line in the accent colour; MODE_EXACTLY makes its width
        // the fixed 16dp instead of following the title width.
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setLineHeight(AppUtil.dp2px(3));
        indicator.setLineWidth(AppUtil.dp2px(16));
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setColors(Color.parseColor("#f55a45"));
        return indicator;
      }

      @Override
      public PageScrollListener createScrollCallback(Context context, final int position) {
        SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
        simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
        simplePagerTitleView.setSelectedColor(Color.parseColor("#f55a45"));
        simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        simplePagerTitleView.setText(taskTitles.get(position));
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // position is captured per title, so tapping the second title scrolls the pager to
            // page 1 with animation.
            viewPager.setCurrentItem(position, true);
          }
        });
        return simplePagerTitleView;
      }
    });
    magicIndicator.setNavigator(navigator);
    ArrayList<Fragment> fragmentList = new ArrayList<>();
    fragmentList.add(NewUserTaskFragment.newInstance());
    fragmentList.add(DailyTaskFragment.newInstance());
    CommonFragmentPagerAdapter fragmentPagerAdapter = new CommonFragmentPagerAdapter(
        getSupportFragmentManager(), fragmentList);
    viewPager.setAdapter(fragmentPagerAdapter);
    // Binding forwards the pager's scroll and selection events to the indicator; it runs after
    // both the navigator and the adapter are set.
    ViewPagerHelper.bind(magicIndicator, viewPager);
  }

  /**
   * Reply payload whose data flag marks a new user; a missing field leaves it false, which selects
   * the daily-only layout.
   */
  public static class IsNewResponse {

    private boolean data;

    public boolean isData() {
      return data;
    }

    public void setData(boolean data) {
      this.data = data;
    }

  }

}
