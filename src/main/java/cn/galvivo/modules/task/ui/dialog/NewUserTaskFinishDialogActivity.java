/*
 * Shows a task-completion notice as an Activity styled like a dialog. The caller hands over the
 * data through the static pendingInfo slot, which onCreate reads and onDestroy clears. Launching
 * from the application context with NEW_TASK lets non-Activity callers open it. Continue follows
 * its route and closes, share follows its route and stays open, and close just finishes.
 */
package cn.galvivo.modules.task.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galvivo.DialogActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.ui.handler.UnifyJumpHandler;

import cn.galvivo.R;

import org.json.JSONObject;

public class NewUserTaskFinishDialogActivity extends DialogActivity implements View.OnClickListener {

  /**
   * One shared slot: a second launch before the first is destroyed overwrites it, and the first
   * instance's onDestroy then clears it for both.
   */
  public static NewUserTaskFinishInfo pendingInfo;
  public Button closeButton;
  public TextView titleView;
  public TextView taskNameView;
  public TextView taskStateView;
  public TextView moneyView;
  public TextView moneyDescView;
  public Button continueButton;
  public Button shareButton;


  public static void showActivity(Context context, NewUserTaskFinishInfo info) {
    Intent intent = new Intent(context, NewUserTaskFinishDialogActivity.class);
    // Required because the start happens from the application context, not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Set before startActivity so the new instance's onCreate can read it.
    pendingInfo = info;
    MyApplication.getAppContext().startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_new_user_task_finish);
    if (getWindow() != null) {
      //这里修改窗口背景
      getWindow().setBackgroundDrawableResource(R.drawable.bg_white_4radius);
    }
    // With no info the layout still shows, but no views are bound and no listeners are set, so
    // none of the buttons respond.
    if (pendingInfo == null) {
      return;
    }
    closeButton = findViewById(R.id.btn_close);
    titleView = findViewById(R.id.title);
    titleView.setText(pendingInfo.title);
    taskNameView = findViewById(R.id.task_name);
    taskNameView.setText(pendingInfo.task_name);
    taskStateView = findViewById(R.id.task_state);
    taskStateView.setText(pendingInfo.task_state);
    moneyView = findViewById(R.id.money_value);
    moneyView.setText(pendingInfo.money);
    moneyDescView = findViewById(R.id.money_desc);
    moneyDescView.setText(pendingInfo.money_desc);
    continueButton = findViewById(R.id.continue_view);
    shareButton = findViewById(R.id.share);

    closeButton.setOnClickListener(this);
    continueButton.setOnClickListener(this);
    shareButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v == continueButton) {
      UnifyJumpHandler.INS.jump(this, pendingInfo.continue_route, false);
      // Continue also closes the screen, while share keeps it open so the user can return.
      finish();
    } else if (v == shareButton) {
      UnifyJumpHandler.INS.jump(this, pendingInfo.share_route, false);
    } else if (v == closeButton) {
      finish();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clearing here stops a later launch from showing stale data if it arrives without new info.
    pendingInfo = null;
  }

  public static class  NewUserTaskFinishInfo{
    public String title;
    public String image_url;
    public String task_name;
    public String task_state;
    public String money;
    public String money_desc;
    public String share_icon_url;
    public String continue_icon_url;
    public JSONObject share_route;
    public JSONObject continue_route;
    public String place;
  }



}
