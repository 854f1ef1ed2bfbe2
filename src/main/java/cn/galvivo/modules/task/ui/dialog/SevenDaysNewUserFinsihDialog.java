/*
 * Shows a seven-day summary dialog built from an info object passed at construction. It displays
 * the avatar, user name, video and fan counts with their descriptions, and a share icon. Views are
 * bound in onCreate, and clicks are handled here: close dismisses the dialog, while share opens
 * the share route and leaves the dialog open.
 */
package cn.galvivo.modules.task.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util2.ImageLoader;

import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.util.AppUtil;

import cn.galvivo.R;

import java.util.Map;

public class SevenDaysNewUserFinsihDialog extends BaseDialog implements View.OnClickListener {

  public LinearLayout contentLayout;
  public Button closeButton;
  public ImageView avatarView;
  public TextView nameView;
  public TextView videosCountView;
  public TextView videosDescView;
  public TextView fansCountView;
  public TextView fansDescView;
  public ImageView shareView;
  /**
   * The constructor's context is kept for image loading and for routing the share tap.
   */
  public Context context;
  public SevenDaysNewUserFinsihDialogInfo info;

  /**
   * info must be non-null before the dialog is shown, since onCreate reads its fields without a
   * check.
   */
  public SevenDaysNewUserFinsihDialog(@NonNull Context context, SevenDaysNewUserFinsihDialogInfo info) {
    super(context);
    this.context = context;
    this.info = info;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_seven_days_new_user_finish);
    if (getWindow() != null) {
      //这里修改窗口背景
      getWindow().setBackgroundDrawableResource(R.drawable.bg_white_4radius);
    }
    contentLayout = findViewById(R.id.content);
    closeButton = findViewById(R.id.btn_close);
    closeButton.setOnClickListener(this);
    avatarView = findViewById(R.id.avatar);
    ImageLoader.loadImageWithCrossFade(context, info.icon_url,0, avatarView);
    nameView = findViewById(R.id.name);
    nameView.setText(info.user_name);
    videosCountView = findViewById(R.id.video_count);
    // The counts are Strings, so setText takes them as text; an int here would be read as a
    // resource id.
    videosCountView.setText(info.videos_count);
    videosDescView = findViewById(R.id.video_desc);
    videosDescView.setText(info.videos_desc);
    fansCountView = findViewById(R.id.fans_count);
    fansCountView.setText(info.fans_count);
    fansDescView = findViewById(R.id.fans_desc);
    fansDescView.setText(info.fans_desc);
    shareView = findViewById(R.id.share_icon);
    shareView.setOnClickListener(this);
    ImageLoader.loadImageWithCrossFade(context, info.share_icon_url,0, shareView);

  }

  @Override
  public void onClick(View v) {
    if (v == closeButton) {
      AppUtil.safeDismiss(this);
    } else if (v == shareView) {
      // The dialog stays open after sharing; only the close button dismisses it.
      UnifyJumpHandler.INS.jump(context, info.share_route, false);
    }
  }

  public static class SevenDaysNewUserFinsihDialogInfo {
    public String icon_url;
    public String user_name;
    public String videos_count;
    public String videos_desc;
    public String fans_count;
    public String fans_desc;
    public String image_url;
    public String share_icon_url;
    public Map<?, ?> share_route;

  }

  @Override
  public String getTitle() {
    return "七天新用户弹窗";
  }
}
