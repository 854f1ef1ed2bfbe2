/*
 * Shows one group's detail screen. onCreate binds the views through initView and asks
 * GroupDetailPresenter2 for the group's data. showSuccessView receives the GroupDetailBean,
 * decides whether the group is a class room, reads the IM receive option and hands off to
 * refreshUI, which fills every section and sets visibility by role and group kind. All view clicks
 * go through one onClick switch on view ids. Screens started for a result make onActivityResult
 * reload the data. One-time hint bubbles are posted with delays, gated by MyPreference flags, and
 * cancelled in onPause and onDestroy.
 */
package cn.galvivo.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics2.StatUtil;

import api.ApiClient;

import app.im.chat.StringListCache;

import app.media3.ChatLauncher;

import contract.GroupDetailView;

import org.greenrobot.eventbus.EventBus;

import app.util2.ImageLoader;

import listener.SpaceClickListener;

import app.group.presenter.GroupDetailPresenter2;

import app.richtext.ParentClickLinkMovementMethod;

import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.eventbus.RefreshUserDetailEvent;
import cn.galvivo.evvivo.ui.MyLinearLayoutManager;
import cn.galvivo.evvivo.ui.dialog.CustomDialog;
import cn.galvivo.modules.group.adapter.GroupDetailMemberAdapter;
import cn.galvivo.modules.group.adapter.GroupDetailTagAdapter;
import cn.galvivo.modules.group.adapter.GroupDetailZoneAdapter;
import cn.galvivo.modules.group.adapter.GroupSpaceAdapter;
import cn.galvivo.modules.group.model.bean.GroupDetailBean;
import cn.galvivo.modules.im.model.bean.ExitGroupEvent;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.modules.main.model.bean.SwitchMainTabEventEntity;
import cn.galvivo.modules.main.ui.activity.JoinGroupActivity;
import cn.galvivo.ui.activity.MainActivity;
import cn.galvivo.modules.material.decoration.GeneralItemDecoration;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.activity.CommonShareActivity;
import cn.galvivo.ui.handler.UnifyJumpHandler;
import cn.galvivo.ui.view.CheckBoxGroupView;
import cn.galvivo.ui.view.VipPendantHeaderRectangleView;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ClipboardUtil;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.MyPreference;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utilcode.util.StatusBarUtil;
import cn.galvivo.utils.ActivityManagerUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.stx.xhb.androidx.XBanner;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupDetailActivity extends BaseActivity implements GroupDetailView, View.OnClickListener {

    public RecyclerView tagRecycler;
    public RecyclerView memberRecycler;
    public RecyclerView zoneRecycler;
    public ImageView zoneIcon;
    public TextView memberCountText;
    public TextView joinButton;
    public ImageView spaceIcon;
    public LinearLayout exitGroupLayout;
    public TextView groupIdText;
    public ImageView editIcon;
    public ImageView shareIcon;
    public TextView tagTitleText;
    public RelativeLayout memberLayout;
    public ImageView notifyIcon;
    public TextView collapseText;
    public RelativeLayout zoneLayout;
    public TextView authText;
    public RelativeLayout basicSettingLayout;
    public View separatorView;
    public View chatDivider;
    public RecyclerView spaceRecycler;
    public GroupDetailTagAdapter tagAdapter;
    /**
     * Delayed task that shows the edit hint bubble. It is posted on uiHandler by showEditBubble
     * and removed from uiHandler in onDestroy.
     */
    public Runnable editBubbleTask;
    /**
     * Task that closes the edit bubble 3 seconds after it appears. It is also removed from
     * uiHandler in onDestroy.
     */
    public Runnable dismissBubbleTask;
    /**
     * Task that shows the space bubble. Unlike the two tasks above, it is posted on
     * MyApplication's shared UI handler, and onPause removes it there.
     */
    public Runnable spaceBubbleTask;
    public PopupWindow editBubblePopup;
    public PopupWindow spaceBubblePopup;
    /**
     * Popup under the member count. While it is showing, the window is dimmed, and showSpaceBubble
     * does not open.
     */
    public PopupWindow invitePopup;
    public RelativeLayout messageSettingLayout;
    public TextView descTitleText;
    public TextView zoneTitleText;
    public View zoneDivider;
    public ImageView messageSettingIcon;
    public TextView messageSettingText;
    // Group message receive option passed to the IM SDK
    public int receiveOpt;
    public CheckBoxGroupView receiveOptGroup;
    public TextView nameDescText;
    public View feedsLayout;
    public RecyclerView feedsRecycler;
    public Handler uiHandler;
    public View bottomSeparatorView;
    public View tagDivider;
    public String groupName;
    /**
     * Copied from groupDetail.feeds_route only in refreshUI's anchor branch. FeedsIconAdapter item
     * clicks read it and do nothing while it is null.
     */
    public Map<?, ?> feedsRoute;
    public GroupDetailPresenter2 presenter;
    /**
     * Starts from the "group_class_room" extra. showSuccessView can turn it on, but nothing in
     * this class turns it back off.
     */
    public boolean isClassRoom;
    /**
     * Server-side group id from the "group_id" extra. Every presenter reload, share, copy and exit
     * request uses it.
     */
    public String groupId;
    /**
     * IM group id. It starts from the "group_chat_id" extra and is overwritten by the detail's im
     * group id once data arrives. setReceiveOpt and opening the chat need it.
     */
    public String groupChatId;
    public XBanner wallBanner;
    public Context context;
    /**
     * Stays null until the first showSuccessView. Most click branches check it, so taps made
     * before loading do nothing.
     */
    public GroupDetailBean groupDetail;
    public VipPendantHeaderRectangleView pendantView;
    public TextView titleText;
    public TextView descText;
    /**
     * Set only when request 4022 returns OK. onBackPressed then sends the user back to
     * MainActivity instead of the previous screen, and clears the flag.
     */
    public boolean tagsChanged = false;
    /**
     * Holds just "groupId", which onCreate puts in. Several analytics events reuse this map.
     */
    public Map<String, String> eventParams = new HashMap<>();

    /**
     * Registered only in refreshUI's anchor branch, after groupDetail has been set and feeds icons
     * exist. So groupDetail is loaded whenever this runs.
     */
    @SensorsDataInstrumented
    private void onFeedsClick(View v) {
        UnifyJumpHandler.INS.jump(this, groupDetail.feeds_route, false);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Passes only the group id, so groupChatId starts null and isClassRoom starts false until
     * showSuccessView fills them in.
     */
    public static void showActivity(Context context, String groupId) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    /**
     * Asks the IM SDK for this one group's info and mirrors its receive option into the checkbox
     * and notify icon. An empty id returns without any SDK call.
     */
    public final void refreshReceiveOpt(String imGroupId) {
        if (TextUtils.isEmpty(imGroupId)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(imGroupId);
        V2TIMManager.getGroupManager().getGroupsInfo(list, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> results) {
                // Only the first result is read, because exactly one id was requested.
                if (ValidationUtils.isEmpty(results)) {
                    return;
                }
                V2TIMGroupInfoResult result = results.get(0);
                if (result != null) {
                    V2TIMGroupInfo groupInfo = result.getGroupInfo();
                    if (groupInfo != null) {
                        // Option 0 unchecks the box and option 2 checks it. Any other value leaves
                        // the box and icon as they were. These are the same two values
                        // setReceiveOpt writes.
                        if (groupInfo.getRecvOpt() == 0) {
                            receiveOptGroup.setChecked(Boolean.FALSE);
                            notifyIcon.setImageDrawable(getResources().getDrawable(2131232238, null));
                        } else if (2 == groupInfo.getRecvOpt()) {
                            receiveOptGroup.setChecked(Boolean.TRUE);
                            receiveOptGroup.updateState();
                            notifyIcon.setImageDrawable(getResources().getDrawable(2131232142, null));
                        }
                    }
                }
            }

            // Lookup errors are ignored, so the controls keep their layout defaults.
            @Override
            public void onError(int code, String desc) {}
        });
    }

    /**
     * Changes the alpha of the whole activity window. showInvitePopup sets 0.5 while its popup is
     * up, and the popup's dismiss listener restores 1.0.
     */
    public final void setWindowAlpha(Float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * Two-stage hint: 5 seconds after the call the bubble may appear under editIcon, and 3 seconds
     * after it appears it closes itself. Each call replaces both task fields with new runnables.
     */
    public final void showEditBubble() {
        dismissBubbleTask = new Runnable() {
            @Override
            public void run() {
                // The isShowing check covers a bubble that was already closed, or one that never
                // opened because the preference flag was already set.
                if (editBubblePopup != null && editBubblePopup.isShowing()) {
                    editBubblePopup.dismiss();
                }
            }
        };
        editBubbleTask = new Runnable() {
            @Override
            public void run() {
                MyPreference preference = MyPreference.INSTANCE;
                // The flag is checked when the task runs, not when it is scheduled. If anything
                // sets the flag during the 5-second wait, nothing is shown.
                if (!preference.getShowGroupEditBubble()) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    // The flag is set before the popup opens, so the bubble appears at most once
                    // per install even if it is closed early.
                    preference.setShowGroupEditBubble(true);
                    editBubblePopup = new PopupWindow(context);
                    editBubblePopup.setContentView(View.inflate(context, 2131559359, null));
                    editBubblePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    editBubblePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    editBubblePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    editBubblePopup.setOutsideTouchable(false);
                    // Shown below editIcon, shifted 141 dp left and 1 dp up. Its width is
                    // wrap-content.
                    editBubblePopup.showAsDropDown(editIcon, -DensityUtils.dp2px(141.0F), -DensityUtils.dp2px(1.0F));
                    uiHandler.postDelayed(dismissBubbleTask, 3000L);
                }
            }
        };
        // Only the outer task is posted here. The dismiss task is posted by the outer task, and
        // only when the bubble actually opened.
        uiHandler.postDelayed(editBubbleTask, 5000L);
    }

    /**
     * Called from refreshUI for roles 1, 2 and 10 in normal or class groups. The preference flag
     * is set at once, so later refreshes no longer meet refreshUI's condition.
     */
    public final void showInvitePopup() {
        if (isFinishing()) {
            return;
        }
        MyPreference.INSTANCE.setShowGroupInviteBubble(true);
        (invitePopup = new PopupWindow(activity)).setContentView(View.inflate(context, 2131560755, null));
        ((LinearLayout) invitePopup.getContentView().findViewById(2131365997)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                invitePopup.dismiss();
                if (groupDetail != null) {
                    UnifyJumpHandler.INS.jump(context, groupDetail.getInvite_route(), false);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("group_id", groupId);
                        // group_type is "class" when isClassRoom is set and "anchor" otherwise.
                        // Normal groups are therefore reported as "anchor" too.
                        if (isClassRoom) {
                            object.put("group_type", "class");
                        } else {
                            object.put("group_type", "anchor");
                        }
                    } catch (JSONException e) {
                        LogUtil.debug("GroupDetailActivity---", " e = " + e);
                    }
                    StatUtil.onStringIdEvent("invite_plus_click", object);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        invitePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        invitePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        invitePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches close this popup. That is the user's other way to close it and undo the
        // dimming.
        invitePopup.setOutsideTouchable(true);
        invitePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0F);
            }
        });
        // The popup opens below memberCountText, raised 17 dp. The window is dimmed after
        // showAsDropDown, and any later dismiss sets the alpha back to 1.
        invitePopup.showAsDropDown(memberCountText, 0, -DensityUtils.dp2px(17.0F));
        setWindowAlpha(0.5F);
    }

    /**
     * Runs from spaceBubbleTask 6 seconds after refreshUI scheduled it. On either early return the
     * preference flag stays unset, so a later refreshUI schedules the bubble again.
     */
    public final void showSpaceBubble() {
        if (isFinishing()) {
            return;
        }
        PopupWindow popup = this.invitePopup;
        if (popup != null && popup.isShowing()) {
            return;
        }
        // The flag is set before showing, so once this line is reached the bubble appears only
        // this time.
        MyPreference.INSTANCE.setSpaceBubbleInGroupDetail(true);
        (spaceBubblePopup = new PopupWindow(activity)).setContentView(View.inflate(context, 2131560752, null));
        TextView view = (TextView) spaceBubblePopup.getContentView().findViewById(2131369303);
        view.setText("\u70b9\u51fb\u8fd9\u91cc\u67e5\u770b\u7fa4\u7ec4\u7d20\u6750");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                spaceBubblePopup.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        spaceBubblePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        spaceBubblePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        spaceBubblePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        spaceBubblePopup.setOutsideTouchable(false);
        // Anchored to spaceIcon and lifted 84 dp, so it sits above the icon rather than below it.
        spaceBubblePopup.showAsDropDown(spaceIcon, 0, -DensityUtils.dp2px(84.0F));
    }

    /*
     * Shows the description cut to three lines with a clickable "show all" suffix.
     */
    public final synchronized void showDescription(Context context, TextView textView, String desc) {
        // A link-aware movement method is needed for the ClickableSpan below to receive taps.
        textView.setMovementMethod(ParentClickLinkMovementMethod.getInstance());
        TextPaint paint = textView.getPaint();
        // Lines are measured against the screen width minus 32 dp, not the TextView's measured
        // width. The cut therefore follows that width even before the view has been laid out.
        int width = context.getResources().getDisplayMetrics().widthPixels - AppUtil.dp2px(32.0F);
        StaticLayout layout = new StaticLayout(desc, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        if (layout.getLineCount() > 3) {
            // The fourth line's start minus one is the last index kept from the first three lines.
            // For example, if line four starts at offset 80, end is 79, and the substring keeps
            // offsets 0 to 78.
            int end = layout.getLineStart(3) - 1;
            String text;
            // Below 12 characters, for short lines broken by newlines, nothing more is trimmed.
            // One extra character is dropped only when the fourth line starts one past the third
            // line's end.
            if (end < 12) {
                if (layout.getLineStart(3) == layout.getLineEnd(2) + 1) {
                    end--;
                    text = desc.substring(0, end) + "...\u67e5\u770b\u5168\u90e8>>";
                } else {
                    text = desc.substring(0, end) + "...\u67e5\u770b\u5168\u90e8>>";
                }
            } else {
                // Longer text loses 7 more characters to make room for the appended suffix. With
                // line four at offset 80, end becomes 72, and the first 72 characters are followed
                // by the suffix.
                end -= 7;
                text = desc.substring(0, end) + "...\u67e5\u770b\u5168\u90e8>>";
            }
            SpannableString string = new SpannableString(text);
            // The span starts 6 characters from the end, so it covers the suffix after the three
            // dots but not the dots. A tap swaps in the full text, shows collapseText and logs
            // type "1".
            string.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(@NonNull View view) {
                    textView.setText(desc);
                    collapseText.setVisibility(View.VISIBLE);
                    Map<String, String> map = new HashMap<>();
                    map.put("groupId", groupId);
                    map.put("type", "1");
                    StatUtil.onEvent(53306009, map);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    // The underline is removed while the default link color is kept.
                    // ForegroundColorSpan then recolors the same range.
                    super.updateDrawState(paint);
                    paint.setAntiAlias(true);
                    paint.setUnderlineText(false);
                }
            }, text.length() - 6, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(Color.parseColor("#FF546C98")), text.length() - 6, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(string);
            // In the truncated state the collapse control is hidden. Tapping it calls this method
            // again, which cuts the text back to three lines.
            collapseText.setVisibility(View.GONE);
        } else {
            textView.setText(desc);
            collapseText.setVisibility(View.GONE);
        }
    }

    public final void initView() {
        // The light status bar mode and color are applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(activity, 2131100648));
            StatusBarUtil.setStatusBarLightMode(this, true);
        }
        wallBanner = findViewById(2131370895);
        (authText = findViewById(2131369655)).setOnClickListener(this);
        wallBanner.setPointsIsVisible(false);
        // The counter reads groupDetail.getWall_pics().size() for every page, for example "2/5"
        // for position 1 of 5 pictures. Pages are loaded only after refreshUI has given the banner
        // that list.
        wallBanner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ((TextView) view.findViewById(2131370232))
                        .setText(position + 1 + "/" + groupDetail.getWall_pics().size());
                ImageView imageView = view.findViewById(2131364436);
                ImageLoader.loadImage(context, (String) model, 2131233922, imageView);
            }
        });
        pendantView = findViewById(2131364123);
        titleText = findViewById(2131369588);
        descText = findViewById(2131369670);
        tagRecycler = findViewById(2131366897);
        memberRecycler = findViewById(2131366896);
        descTitleText = findViewById(2131369584);
        bottomSeparatorView = findViewById(2131370695);
        separatorView = findViewById(2131370694);
        receiveOptGroup = findViewById(2131362515);
        (exitGroupLayout = findViewById(2131365801)).setOnClickListener(this);
        ((ImageView) findViewById(2131364109)).setOnClickListener(this);
        notifyIcon = findViewById(2131364371);
        (editIcon = findViewById(2131364212)).setOnClickListener(this);
        messageSettingLayout = findViewById(2131367189);
        (shareIcon = findViewById(2131364295)).setOnClickListener(this);
        (memberLayout = findViewById(2131367475)).setOnClickListener(this);
        ((RelativeLayout) findViewById(2131367186)).setOnClickListener(this);
        (tagTitleText = findViewById(2131369602)).setOnClickListener(this);
        zoneTitleText = findViewById(2131369636);
        (zoneIcon = findViewById(2131364622)).setOnClickListener(this);
        (spaceIcon = findViewById(2131364360)).setOnClickListener(this);
        zoneRecycler = findViewById(2131366898);
        memberCountText = findViewById(2131369585);
        spaceRecycler = findViewById(2131366895);
        memberCountText.setOnClickListener(this);
        (joinButton = findViewById(2131369547)).setOnClickListener(this);
        (basicSettingLayout = findViewById(2131367059)).setOnClickListener(this);
        (groupIdText = findViewById(2131369578)).setOnClickListener(this);
        (collapseText = findViewById(2131369492)).setOnClickListener(this);
        (zoneLayout = findViewById(2131367350)).setOnClickListener(this);
        chatDivider = findViewById(2131362899);
        messageSettingIcon = findViewById(2131364517);
        messageSettingText = findViewById(2131369593);
        ((RelativeLayout) findViewById(2131367238)).setOnClickListener(this);
        tagDivider = findViewById(2131363503);
        zoneDivider = findViewById(2131366165);
        // initView is called only from onCreate, where tagsChanged still holds its initial false.
        // So the tag adapter is created here, and refreshUI can push tags into it.
        if (!tagsChanged) {
            (tagAdapter = new GroupDetailTagAdapter(context, groupId)).setDismissListener(new GroupDetailTagAdapter.BubbleDismissListener() {
                // When the tag bubbles close and the viewer's role is 0, the edit bubble sequence
                // starts. This chains the two hints one after the other.
                @Override
                public void onDismiss() {
                    if (groupDetail.getRole() == 0) {
                        showEditBubble();
                    }
                }
            });
            // Tags are laid out in a two-column grid.
            tagRecycler.setLayoutManager(new GridLayoutManager(context, 2));
            tagRecycler.setAdapter(tagAdapter);
        }
        // Every checked change becomes an IM receive-option update through setReceiveOpt.
        receiveOptGroup.setOnCheckedChangeListener(new CheckBoxGroupView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckBoxGroupView view, boolean checked) {
                setReceiveOpt(checked);
            }
        });
        nameDescText = findViewById(2131368949);
        feedsLayout = findViewById(2131365457);
        feedsRecycler = findViewById(2131367422);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each of the three request codes reloads the details. Only 4022 also marks the tags as
        // changed.
        if (requestCode == 4022 && resultCode == RESULT_OK) {
            GroupDetailPresenter2 presenter = this.presenter;
            if (presenter != null) {
                String groupId = this.groupId;
                if (groupId != null) {
                    // Marking the tags as changed before reloading makes the next back press
                    // return to MainActivity.
                    tagsChanged = true;
                    presenter.getData(groupId);
                }
            }
        }
        // 4025 comes back from JoinGroupActivity, which the join button starts for role 3.
        if (requestCode == 4025 && resultCode == RESULT_OK) {
            GroupDetailPresenter2 presenter = this.presenter;
            if (presenter != null) {
                String groupId = this.groupId;
                if (groupId != null) {
                    presenter.getData(groupId);
                }
            }
        }
        // 4026 comes back from GroupApplyInfoActivity, which the join button starts for class role
        // 5.
        if (requestCode == 4026 && resultCode == RESULT_OK) {
            GroupDetailPresenter2 presenter = this.presenter;
            if (presenter != null) {
                String groupId = this.groupId;
                if (groupId != null) {
                    presenter.getData(groupId);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After tag edits, every activity except MainActivity is finished and
        // SwitchMainTabEventEntity(3) is posted on EventBus. The flag is cleared first.
        if (tagsChanged) {
            tagsChanged = false;
            ActivityManagerUtils.INS.finishAllBut(MainActivity.class);
            SwitchMainTabEventEntity entity = new SwitchMainTabEventEntity(3);
            EventBus.getDefault().post(entity);
        }
        finish();
        // The back event is logged after finish() in both paths, including when the back icon in
        // onClick calls this method.
        StatUtil.onEvent(53306004, eventParams);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // signState starts at 1 and becomes 0 only when a class-room user with class role 5 opens
        // the apply screen. It feeds the class_user_issign value of event 60007010.
        int id = v.getId();
        int signState = 1;
        switch (id) {
            case 2131364109:
                onBackPressed();
                break;
            case 2131364212:
                openGroupEdit();
                break;
            // Shares the group as a "group_card". Event 53306007 is logged with type "1"; the join
            // branch for role 3 logs the same id with type "2".
            case 2131364295:
                {
                    RequestShareBody body = new RequestShareBody();
                    body.id = "" + groupId;
                    body.kind = "group_card";
                    CommonShareActivity.Companion.start(context, body);
                    Map<String, String> map = new HashMap<>();
                    map.put("groupId", groupId);
                    map.put("type", "1");
                    StatUtil.onEvent(53306007, map);
                    break;
                }
            // The space icon and layout 2131367186 open NewGroupZoneActivity with both leading
            // flags true. The zone icon and zone layout branches pass false for both.
            case 2131364360:
            case 2131367186:
                {
                    GroupDetailBean detail = this.groupDetail;
                    if (detail != null) {
                        // The fourth flag is true only for role 3, and the last one forwards
                        // isClassRoom.
                        NewGroupZoneActivity.Companion.start(activity, groupId, true, true, detail.getRole() == 3, isClassRoom);
                        Map<String, String> map = new HashMap<>();
                        map.put("groupId", groupId);
                        StatUtil.onEvent(53706003, map);
                    }
                    break;
                }
            case 2131364622:
                {
                    GroupDetailBean detail = this.groupDetail;
                    if (detail != null) {
                        NewGroupZoneActivity.Companion.start(activity, groupId, false, false, detail.getRole() == 3, isClassRoom);
                        StatUtil.onEvent(53306018, eventParams);
                    }
                    break;
                }
            // Event 60014012 is logged as soon as the dialog is requested, whether or not the user
            // confirms.
            case 2131365801:
                showExitDialog();
                StatUtil.onEvent(60014012);
                break;
            // The settings screen needs loaded data, but event 60014007 is logged even without it.
            case 2131367059:
                if (this.groupDetail != null) {
                    GroupBasicSettingActivity.Companion.start(this, groupId);
                }
                StatUtil.onEvent(60014007);
                break;
            case 2131367238:
                {
                    GroupDetailBean detail = this.groupDetail;
                    if (detail != null) {
                        UnifyJumpHandler.INS.jump(context, detail.getHelp_page(), false);
                        // Class rooms log event 60007012 with the user id, class role and joined
                        // state as "1" or "0". They then break early, so event 53306006 is logged
                        // only for other groups.
                        if (isClassRoom) {
                            Map<String, String> map = new HashMap<>();
                            map.put("user_id", String.valueOf(ServerHandler.getCurrentUserId()));
                            map.put("class_user_role", String.valueOf(this.groupDetail.getClass_role()));
                            if (this.groupDetail.isIsJoined()) {
                                map.put("class_user_issign", "1");
                            } else {
                                map.put("class_user_issign", "0");
                            }
                            map.put("groupId", groupId);
                            StatUtil.onEvent(60007012, map);
                            break;
                        }
                        StatUtil.onEvent(53306006, eventParams);
                    }
                    break;
                }
            case 2131367350:
                {
                    GroupDetailBean detail = this.groupDetail;
                    if (detail != null) {
                        NewGroupZoneActivity.Companion.start(activity, groupId, false, false, detail.getRole() == 3, isClassRoom);
                        Map<String, String> map = new HashMap<>();
                        map.put("groupId", groupId);
                        StatUtil.onEvent(53706003, map);
                    }
                    break;
                }
            case 2131367475:
            case 2131369585:
                {
                    GroupDetailBean detail = this.groupDetail;
                    if (detail != null) {
                        // In class rooms, class roles other than 10 and 5 open the list with two
                        // true flags, while roles 10 and 5 get false ones. No event is logged on
                        // this path.
                        if (isClassRoom) {
                            if (detail.getClass_role() != 10 && this.groupDetail.getClass_role() != 5) {
                                GroupMemberListActivity.showActivity(context, true, groupId, true, true, false);
                                break;
                            }
                            GroupMemberListActivity.showActivity(context, true, groupId, false, false, false);
                            break;
                        }
                        // Other groups pass role 0 and role 1 checks, the raw role and
                        // groupChatId. Event 53306011 is then logged.
                        GroupMemberListActivity.showActivity(context, false, groupId, detail.getRole() == 0,
                                this.groupDetail.getRole() == 1, this.groupDetail.getRole(), false, groupChatId);
                        StatUtil.onEvent(53306011, eventParams);
                    }
                    break;
                }
            // The collapse control logs type "2" and re-runs showDescription, which cuts the text
            // back to three lines and hides this control.
            case 2131369492:
                if (this.groupDetail != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("groupId", groupId);
                    map.put("type", "2");
                    StatUtil.onEvent(53306009, map);
                    showDescription(context, descText, this.groupDetail.getDesc());
                }
                break;
            case 2131369547:
                {
                    GroupDetailBean detail = this.groupDetail;
                    if (detail != null) {
                        // In class rooms, class role 5 opens the apply screen for result 4026.
                        // Every other class role opens the IM chat. Event 60007010 is logged in
                        // both cases.
                        if (isClassRoom) {
                            if (detail.getClass_role() != 5) {
                                // The chat opens only when groupChatId and groupName are both
                                // non-empty. groupName is set from the title in refreshUI, so
                                // nothing happens before data is loaded.
                                if (ValidationUtils.isStringNotEmpty(groupChatId) && ValidationUtils.isStringNotEmpty(groupName)) {
                                    new ChatLauncher(activity).startGroupChat(groupChatId, groupName, false);
                                }
                            } else {
                                Intent intent = new Intent(activity, GroupApplyInfoActivity.class);
                                intent.putExtra("group_from", true);
                                intent.putExtra("groupid", groupId);
                                intent.putExtra("groupName", groupName);
                                intent.putExtra("groupChatId", groupChatId);
                                startActivityForResult(intent, 4026);
                                signState = 0;
                            }
                            Map<String, String> map = new HashMap<>();
                            map.put("user_id", String.valueOf(ServerHandler.getCurrentUserId()));
                            map.put("class_user_role", String.valueOf(this.groupDetail.getClass_role()));
                            map.put("class_user_issign", String.valueOf(signState));
                            map.put("groupId", groupId);
                            StatUtil.onEvent(60007010, map);
                            break;
                        }
                        // Outside class rooms, role 3 opens JoinGroupActivity for result 4025.
                        // Every other role goes straight to the group chat.
                        if (detail.getRole() == 3) {
                            Intent intent = new Intent(activity, JoinGroupActivity.class);
                            intent.putExtra("group_from", true);
                            intent.putExtra("groupid", groupId);
                            startActivityForResult(intent, 4025);
                            Map<String, String> map = new HashMap<>();
                            map.put("groupId", groupId);
                            map.put("type", "2");
                            StatUtil.onEvent(53306007, map);
                            break;
                        }
                        if (ValidationUtils.isStringNotEmpty(groupChatId) && ValidationUtils.isStringNotEmpty(groupName)) {
                            new ChatLauncher(activity).startGroupChat(groupChatId, groupName, false);
                        }
                    }
                    break;
                }
            case 2131369578:
                // Copies the raw groupId, not the group_id_text shown in the view, and confirms
                // with a toast.
                ClipboardUtil.copyToClipboard(groupId);
                StatUtil.onEvent(53306008, eventParams);
                ToastUtils2.show("\u590d\u5236\u6210\u529f");
                break;
            case 2131369655:
                {
                    GroupDetailBean detail = this.groupDetail;
                    // Jumps only when the auth info and its route are both present. A null route
                    // does nothing.
                    if (detail != null && detail.getGroup_auth_groups_info() != null
                            && this.groupDetail.getGroup_auth_groups_info().getRoute() != null) {
                        UnifyJumpHandler.INS.jump(this, this.groupDetail.getGroup_auth_groups_info().getRoute(), false);
                    }
                    break;
                }
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131558565);
        context = this;
        // All three extras are read once. onNewIntent does not read them again.
        groupId = getIntent().getStringExtra("group_id");
        groupChatId = getIntent().getStringExtra("group_chat_id");
        isClassRoom = getIntent().getBooleanExtra("group_class_room", false);
        (presenter = new GroupDetailPresenter2()).setView(this);
        // Loading is requested before initView and before uiHandler is created. refreshUI needs
        // the views bound by initView.
        presenter.getData(groupId);
        // Created on the main thread, so posted bubble tasks run on the UI thread.
        uiHandler = new Handler();
        initView();
        eventParams.put("groupId", groupId);
        StatUtil.onEvent(53706002, eventParams);
        StatUtil.onEvent(53706001, eventParams);
    }

    @Override
    public void onDestroy() {
        // Tag adapter bubbles and both edit bubble tasks are cancelled here. spaceBubbleTask lives
        // on the shared handler and is cancelled in onPause instead.
        super.onDestroy();
        GroupDetailTagAdapter adapter = tagAdapter;
        if (adapter != null) {
            adapter.cancelBubbles();
        }
        Handler handler = this.uiHandler;
        if (handler != null) {
            Runnable runnable = editBubbleTask;
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            Runnable dismissRunnable = dismissBubbleTask;
            if (dismissRunnable != null) {
                this.uiHandler.removeCallbacks(dismissRunnable);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GroupDetailPresenter2 presenter = this.presenter;
        if (presenter != null) {
            String groupId = this.groupId;
            if (groupId != null) {
                presenter.getData(groupId);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing invitePopup also restores the window alpha through its dismiss listener.
        PopupWindow spacePopup = this.spaceBubblePopup;
        if (spacePopup != null) {
            spacePopup.dismiss();
        }
        PopupWindow invite = this.invitePopup;
        if (invite != null) {
            invite.dismiss();
        }
        // Cancelling the task within its 6 seconds keeps the space bubble from showing. Because
        // the flag is set only when it shows, the next refreshUI schedules it again.
        if (spaceBubbleTask != null) {
            MyApplication.getUiHandler().removeCallbacks(spaceBubbleTask);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GroupDetailTagAdapter adapter = tagAdapter;
        if (adapter != null) {
            // Tag items are selectable only while this window has focus.
            adapter.setSelectable(hasFocus);
        }
    }

    public final void refreshUI() {
        LogUtil.debug("GroupDetailActivity---", "refreshUI, mData.getWall_pics() = " + this.groupDetail.getWall_pics());
        // Every section is rebuilt from groupDetail on each call. Adapters are recreated each
        // time, except the tag adapter, which only receives new tags.
        GroupDetailBean detail = this.groupDetail;
        if (detail == null) {
            return;
        }
        // The banner is updated only for a non-empty wall list, so an empty list leaves any
        // earlier pictures in place.
        if (ValidationUtils.isNotEmpty(detail.getWall_pics())) {
            wallBanner.setData(2131560796, this.groupDetail.getWall_pics(), null);
        }
        // authText shows only for non-empty content. A missing or empty content string hides it.
        if (this.groupDetail.getGroup_auth_groups_info() != null) {
            if (ValidationUtils.isStringNotEmpty(this.groupDetail.getGroup_auth_groups_info().getContent())) {
                authText.setText(this.groupDetail.getGroup_auth_groups_info().getContent());
                authText.setVisibility(View.VISIBLE);
            } else {
                authText.setVisibility(View.GONE);
            }
        } else {
            authText.setVisibility(View.GONE);
        }
        pendantView.refreshUserUrl(this.groupDetail.getLogo_url(), this.groupDetail.getGroup_pendant());
        // groupName is captured here, and the join button's chat launch needs it.
        groupName = this.groupDetail.getTitle();
        titleText.setText(this.groupDetail.getTitle());
        showDescription(context, descText, this.groupDetail.getDesc());
        descText.getHeight();
        GroupDetailTagAdapter adapter = tagAdapter;
        if (adapter != null) {
            adapter.tags = this.groupDetail.getTags();
            adapter.notifyDataSetChanged();
        }
        GroupDetailMemberAdapter memberAdapter;
        // Class rooms build the member adapter from the class role and joined state. Other groups
        // use the plain role. The invite route goes to both.
        if (isClassRoom) {
            memberAdapter = new GroupDetailMemberAdapter(context, this.groupDetail.getMembers(), groupId, this.groupDetail.getClass_role(), true,
                    this.groupDetail.isIsJoined(), this.groupDetail.getInvite_route());
        } else {
            memberAdapter = new GroupDetailMemberAdapter(context, this.groupDetail.getMembers(), groupId, this.groupDetail.getRole(),
                    this.groupDetail.getInvite_route());
        }
        memberAdapter.setMode(this.groupDetail.kind_str);
        // The invite popup needs role 1, 2 or 10, an unset invite flag and kind "normal" or
        // "class". For example, role 2 in a "normal" group with the flag unset shows it.
        if ((this.groupDetail.getRole() == 1 || this.groupDetail.getRole() == 2 || this.groupDetail.getRole() == 10)
                && !MyPreference.INSTANCE.isShowGroupInviteBubble()
                && ("normal".equals(this.groupDetail.getKind_str()) || "class".equals(this.groupDetail.getKind_str()))) {
            showInvitePopup();
        }
        memberRecycler.setLayoutManager(new MyLinearLayoutManager(context, 0, false));
        memberRecycler.setAdapter(memberAdapter);
        GroupDetailZoneAdapter zoneAdapter = new GroupDetailZoneAdapter(context, this.groupDetail.getZone_icons(), groupId, this.groupDetail.getRole(),
                isClassRoom);
        zoneRecycler.setLayoutManager(new MyLinearLayoutManager(context, 0, false));
        zoneRecycler.setAdapter(zoneAdapter);
        spaceRecycler.setLayoutManager(new MyLinearLayoutManager(activity, 0, false));
        // Every non-anchor group whose space flag is unset schedules showSpaceBubble on the shared
        // handler 6 seconds later.
        if (!"anchor".equals(this.groupDetail.kind_str) && !MyPreference.INSTANCE.getSpaceBubbleInGroupDetail()) {
            spaceBubbleTask = new Runnable() {
                @Override
                public void run() {
                    showSpaceBubble();
                }
            };
            MyApplication.getUiHandler().postDelayed(spaceBubbleTask, 6000L);
        }
        // A click inside the space list closes any space bubble that is open.
        GroupSpaceAdapter spaceAdapter = new GroupSpaceAdapter(activity, groupId, this.groupDetail.getRole(), new SpaceClickListener() {
            @Override
            public void onSpaceClick() {
                if (spaceBubblePopup != null) {
                    spaceBubblePopup.dismiss();
                }
            }
        }, isClassRoom);
        spaceRecycler.setAdapter(spaceAdapter);
        spaceAdapter.setItems(this.groupDetail.getMaterials());
        memberCountText.setText("\u7fa4\u6210\u5458(" + this.groupDetail.getCount() + ")");
        // The join button gets one of two texts and backgrounds. Class role 5, or role 3 in other
        // groups, gets the apply variant and hides the settings row, bottom separator and chat
        // divider. Everyone else gets the enter-chat variant with them shown.
        if (isClassRoom) {
            shareIcon.setVisibility(View.GONE);
            if (this.groupDetail.getClass_role() == 5) {
                basicSettingLayout.setVisibility(View.GONE);
                bottomSeparatorView.setVisibility(View.GONE);
                chatDivider.setVisibility(View.GONE);
                joinButton.setText("\u7533\u8bf7\u5165\u7fa4");
                joinButton.setBackgroundResource(2131234425);
            } else {
                joinButton.setText("\u8fdb\u5165\u7fa4\u804a");
                joinButton.setBackgroundResource(2131234422);
                StatUtil.onEvent(60014006);
                basicSettingLayout.setVisibility(View.VISIBLE);
                bottomSeparatorView.setVisibility(View.VISIBLE);
                chatDivider.setVisibility(View.VISIBLE);
            }
        } else {
            shareIcon.setVisibility(View.VISIBLE);
            if (this.groupDetail.getRole() == 3) {
                joinButton.setText("\u7533\u8bf7\u5165\u7fa4");
                StatUtil.onEvent(66005022);
                joinButton.setBackgroundResource(2131234425);
                basicSettingLayout.setVisibility(View.GONE);
                bottomSeparatorView.setVisibility(View.GONE);
                chatDivider.setVisibility(View.GONE);
            } else {
                joinButton.setText("\u8fdb\u5165\u7fa4\u804a");
                StatUtil.onEvent(60014006);
                joinButton.setBackgroundResource(2131234422);
                basicSettingLayout.setVisibility(View.VISIBLE);
                bottomSeparatorView.setVisibility(View.VISIBLE);
                chatDivider.setVisibility(View.VISIBLE);
            }
        }
        // The displayed id text is followed by three spaces and a fixed label. A tap copies
        // groupId.
        groupIdText.setText(this.groupDetail.getGroup_id_text() + "   \u590d\u5236");
        // Class rooms show the edit icon for class roles other than 5 and 10. The branch that
        // follows overrides the settings visibility set above: role 30 shows it, and roles 5, 10
        // and the rest hide it.
        if (isClassRoom) {
            if (this.groupDetail.getClass_role() != 5 && this.groupDetail.getClass_role() != 10) {
                editIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.GONE);
            }
            if (this.groupDetail.getClass_role() == 30) {
                exitGroupLayout.setVisibility(View.GONE);
                basicSettingLayout.setVisibility(View.VISIBLE);
                messageSettingIcon.setImageResource(2131232098);
                messageSettingLayout.setVisibility(View.VISIBLE);
                messageSettingText.setText(2131886952);
                StatUtil.onEvent(60014006);
            } else if (this.groupDetail.getClass_role() == 5) {
                exitGroupLayout.setVisibility(View.GONE);
                basicSettingLayout.setVisibility(View.GONE);
                messageSettingLayout.setVisibility(View.GONE);
            } else if (this.groupDetail.getClass_role() == 10) {
                exitGroupLayout.setVisibility(View.VISIBLE);
                basicSettingLayout.setVisibility(View.GONE);
                messageSettingLayout.setVisibility(View.VISIBLE);
            } else {
                messageSettingIcon.setImageResource(2131232098);
                messageSettingText.setText(2131886952);
                basicSettingLayout.setVisibility(View.GONE);
                StatUtil.onEvent(60014006);
                messageSettingLayout.setVisibility(View.VISIBLE);
                exitGroupLayout.setVisibility(View.VISIBLE);
            }
        } else if (this.groupDetail.getRole() == 0) {
            StatUtil.onEvent(60014006);
            exitGroupLayout.setVisibility(View.GONE);
            basicSettingLayout.setVisibility(View.VISIBLE);
            messageSettingLayout.setVisibility(View.VISIBLE);
            messageSettingIcon.setImageResource(2131232098);
            editIcon.setVisibility(View.VISIBLE);
            messageSettingText.setText(2131886952);
            MyPreference preference = MyPreference.INSTANCE;
            if (preference.getShowGroupRankBubble() && preference.getShowGroupActiveValueBubble()
                    && !preference.getShowGroupEditBubble()) {
                showEditBubble();
            }
        } else if (this.groupDetail.getRole() == 1) {
            editIcon.setVisibility(View.VISIBLE);
            basicSettingLayout.setVisibility(View.GONE);
            exitGroupLayout.setVisibility(View.VISIBLE);
            messageSettingLayout.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.GONE);
        } else if (this.groupDetail.getRole() == 3) {
            exitGroupLayout.setVisibility(View.GONE);
            messageSettingLayout.setVisibility(View.GONE);
            bottomSeparatorView.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
            chatDivider.setVisibility(View.VISIBLE);
            editIcon.setVisibility(View.GONE);
            basicSettingLayout.setVisibility(View.GONE);
        } else {
            messageSettingLayout.setVisibility(View.VISIBLE);
            basicSettingLayout.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            exitGroupLayout.setVisibility(View.VISIBLE);
            StatUtil.onEvent(60014011);
        }
        // The anchor branch runs last, so it overrides the role-based visibility above. Only role
        // 0 keeps an edit icon, with a different drawable. Share, tags, zones, join and exit are
        // hidden.
        if ("anchor".equals(this.groupDetail.kind_str)) {
            if (this.groupDetail.getRole() == 0) {
                editIcon.setVisibility(View.VISIBLE);
                editIcon.setImageDrawable(ContextCompat.getDrawable(this, 2131233748));
            } else {
                editIcon.setVisibility(View.GONE);
            }
            shareIcon.setVisibility(View.GONE);
            tagTitleText.setVisibility(View.GONE);
            tagDivider.setVisibility(View.GONE);
            zoneTitleText.setVisibility(View.GONE);
            zoneLayout.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
            authText.setVisibility(View.GONE);
            zoneDivider.setVisibility(View.GONE);
            descTitleText.setVisibility(View.GONE);
            ((RelativeLayout) findViewById(2131367186)).setVisibility(View.GONE);
            exitGroupLayout.setVisibility(View.GONE);
            basicSettingLayout.setVisibility(View.GONE);
            TextView authView = findViewById(2131368950);
            // This second auth view appears when content is non-null. Unlike authText, an empty
            // string still shows it.
            GroupDetailBean.GroupTagBean group_auth_groups_info = this.groupDetail.getGroup_auth_groups_info();
            if (group_auth_groups_info != null && group_auth_groups_info.getContent() != null) {
                authView.setVisibility(View.VISIBLE);
                authView.setText(group_auth_groups_info.getContent());
            }
            // nameDescText is only ever made visible here. Once shown, a later refresh with a null
            // name_desc leaves it showing.
            if (this.groupDetail.name_desc != null) {
                nameDescText.setVisibility(View.VISIBLE);
                nameDescText.setText(this.groupDetail.name_desc);
            }
            List<String> feeds_icon = this.groupDetail.feeds_icon;
            // The feeds row appears only with at least one icon. Both the whole row and each icon
            // open the same feeds route.
            if (feeds_icon != null && feeds_icon.size() != 0) {
                feedsLayout.setVisibility(View.VISIBLE);
                feedsRoute = this.groupDetail.feeds_route;
                ArrayList<String> list = new ArrayList<>();
                list.addAll(this.groupDetail.feeds_icon);
                FeedsIconAdapter feedsAdapter = new FeedsIconAdapter(list);
                LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                feedsRecycler.setLayoutManager(manager);
                feedsRecycler.setAdapter(feedsAdapter);
                // The RecyclerView is reused across refreshes, so the decoration is added only
                // once and item spacing does not build up.
                if (feedsRecycler.getItemDecorationCount() == 0) {
                    feedsRecycler.addItemDecoration(new GeneralItemDecoration());
                }
                feedsLayout.setOnClickListener(this::onFeedsClick);
            }
            findViewById(2131365595).setVisibility(View.GONE);
            // These ids match tagDivider, zoneDivider, separatorView, bottomSeparatorView and
            // chatDivider from initView. The fields stay hidden too.
            findViewById(2131363503).setVisibility(View.GONE);
            findViewById(2131366165).setVisibility(View.GONE);
            findViewById(2131365617).setVisibility(View.GONE);
            findViewById(2131370694).setVisibility(View.GONE);
            findViewById(2131370695).setVisibility(View.GONE);
            findViewById(2131362899).setVisibility(View.GONE);
            findViewById(2131362900).setVisibility(View.GONE);
        } else {
            // Non-anchor groups always get the join button back, which undoes the anchor branch's
            // hiding after a later refresh.
            joinButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showErrorView(String message) {
        ToastUtils2.show(message);
    }

    @Override
    public void showSuccessView(GroupDetailBean detail) {
        // Stored before anything else, because refreshUI and the click handlers read this field.
        this.groupDetail = detail;
        // When the detail carries an IM group id, it replaces groupChatId and the receive option
        // is fetched for it. An id containing "group_class_room" marks the screen as a class room
        // even if the extra said otherwise.
        if (detail.getIm_group_id() != null) {
            refreshReceiveOpt(groupChatId = detail.getIm_group_id());
            if (groupChatId.contains("group_class_room")) {
                isClassRoom = true;
            }
        }
        // Class rooms hide the tag and zone sections. Other groups show them again, although
        // refreshUI's anchor branch may hide some of them afterwards.
        if (isClassRoom) {
            tagRecycler.setVisibility(View.GONE);
            tagTitleText.setVisibility(View.GONE);
            zoneTitleText.setVisibility(View.GONE);
            zoneLayout.setVisibility(View.GONE);
            tagDivider.setVisibility(View.GONE);
            zoneDivider.setVisibility(View.GONE);
        } else {
            tagRecycler.setVisibility(View.VISIBLE);
            tagTitleText.setVisibility(View.VISIBLE);
            zoneTitleText.setVisibility(View.VISIBLE);
            zoneLayout.setVisibility(View.VISIBLE);
            tagDivider.setVisibility(View.VISIBLE);
            zoneDivider.setVisibility(View.VISIBLE);
        }
        refreshUI();
    }

    public final void openGroupEdit() {
        // The server must approve the edit first. A body with state 403 shows the server's msg,
        // and network failures are ignored.
        ApiClient.getInstance().getGroupApi().checkGroupEditInfo(groupId).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {}

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                if (response.body() != null && response.body().state == 403) {
                    ToastUtils2.show(response.body().msg);
                } else if ("anchor".equals(groupDetail.kind_str)) {
                    GroupInfoEditActivity.Companion.start2(GroupDetailActivity.this, groupId, "anchor");
                } else {
                    GroupInfoEditActivity.Companion.start2(GroupDetailActivity.this, groupId, "");
                }
            }
        });
    }

    public final void setReceiveOpt(boolean checked) {
        // Nothing is sent while groupChatId is null, which happens when no extra was given and no
        // detail with an IM id has arrived.
        if (groupChatId == null) {
            return;
        }
        // A checked box maps to option 2 and an unchecked box to option 0. These are the same two
        // values refreshReceiveOpt reads back.
        if (checked) {
            receiveOpt = 2;
        } else {
            receiveOpt = 0;
        }
        V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(groupChatId, receiveOpt, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                Context ctx = GroupDetailActivity.this;
                ToastUtils2.showToast(ctx, ctx.getString(2131888402));
            }

            @Override
            public void onSuccess() {
                // The success handler sets receiveOpt and the notify icon to the saved option. It
                // also keeps StringListCache in step: the chat id is removed in one branch and
                // added at most once in the other.
                if (0 == receiveOpt) {
                    receiveOpt = 0;
                    notifyIcon.setImageDrawable(getResources().getDrawable(2131232238, null));
                    ToastUtils2.showToast(GroupDetailActivity.this, MyApplication.getToString(2131887706));
                    StringListCache.INSTANCE.getItems().remove(groupChatId);
                } else {
                    StringListCache cache = StringListCache.INSTANCE;
                    if (!cache.getItems().contains(groupChatId)) {
                        cache.getItems().add(groupChatId);
                    }
                    receiveOpt = 2;
                    notifyIcon.setImageDrawable(getResources().getDrawable(2131232142, null));
                    ToastUtils2.showToast(GroupDetailActivity.this, MyApplication.getToString(2131886522));
                }
            }
        });
    }

    public final void showExitDialog() {
        // The dialog needs a non-empty groupId and a loaded title, because the title is embedded
        // in the confirmation text.
        if (!TextUtils.isEmpty(groupId)) {
            GroupDetailBean detail = this.groupDetail;
            if (detail != null && detail.getTitle() != null) {
                CustomDialog dialog = new CustomDialog(this, 2131559357, 2131952808, -1, -2, 17, 0);
                TextView messageView = dialog.findViewById(2131369303);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("\u786e\u5b9a\u8981\u9000\u51fa\u7fa4\u7ec4 ").append(this.groupDetail.getTitle())
                        .append(" \u5417?");
                int indexOf = builder.toString().indexOf(this.groupDetail.getTitle());
                // The bold span covers the title from its first position in the built message.
                builder.setSpan(new StyleSpan(Typeface.BOLD), indexOf, this.groupDetail.getTitle().length() + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageView.setText(builder);
                TextView cancelView = dialog.findViewById(2131369684);
                cancelView.setText(getString(2131886412));
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                TextView confirmView = dialog.findViewById(2131370080);
                confirmView.setText(getString(2131887182));
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // The dialog closes before the quit request is sent, so a failure toast
                        // appears over the still-open detail screen.
                        dialog.dismiss();
                        ApiClient.getInstance().getGroupApi().quitGroup(groupId)
                                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                            @Override
                            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                                ToastUtils2.showToast(GroupDetailActivity.this, "\u9000\u51fa\u7fa4\u7ec4\u5931\u8d25");
                            }

                            @Override
                            public void onResponse(Call<BaseResponse<EmptyResponse>> call,
                                    Response<BaseResponse<EmptyResponse>> response) {
                                // Success needs a body, a non-null data object and state 200. Exit
                                // and refresh events are then posted, RESULT_OK is set and the
                                // screen finishes.
                                if (response != null && response.body() != null && response.body().data != null) {
                                    if (response.body().state == 200) {
                                        ExitGroupEvent event = new ExitGroupEvent("");
                                        event.groupId = groupId;
                                        EventBus.getDefault().post(event);
                                        EventBus.getDefault().post(new RefreshUserDetailEvent(""));
                                        ToastUtils2.showToast(GroupDetailActivity.this, "\u9000\u51fa\u7fa4\u7ec4\u6210\u529f");
                                        GroupDetailActivity.this.setResult(RESULT_OK);
                                        GroupDetailActivity.this.finish();
                                    } else {
                                        // For other states, the server's error_msg is shown when
                                        // it is non-empty, otherwise a fixed failure text. A
                                        // missing body or data gets the same fixed text.
                                        EmptyResponse data = response.body().data;
                                        if (ValidationUtils.isStringNotEmpty(data.error_msg)) {
                                            ToastUtils2.showToast(GroupDetailActivity.this, data.error_msg);
                                        } else {
                                            ToastUtils2.showToast(GroupDetailActivity.this, "\u9000\u51fa\u7fa4\u7ec4\u5931\u8d25");
                                        }
                                    }
                                } else {
                                    ToastUtils2.showToast(GroupDetailActivity.this, "\u9000\u51fa\u7fa4\u7ec4\u5931\u8d25");
                                }
                            }
                        });
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                dialog.show();
            }
        }
    }

    public static void showActivity(Context context, String groupId, String groupChatId) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_chat_id", groupChatId);
        context.startActivity(intent);
    }

    /**
     * The only starter that sets the class-room extra. The others leave isClassRoom to detection
     * in showSuccessView.
     */
    public static void showActivity(Context context, String groupId, String groupChatId, boolean isClassRoom) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_class_room", isClassRoom);
        intent.putExtra("group_chat_id", groupChatId);
        context.startActivity(intent);
    }

    /**
     * Inner class, so each item can read the activity's feedsRoute field when it is tapped.
     */
    public class FeedsIconAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public final String tag = FeedsIconAdapter.class.getSimpleName();

        public FeedsIconAdapter(@Nullable List<String> list) {
            super(2131560265, list);
        }

        @Override
        public void convert(BaseViewHolder holder, String url) {
            LogUtil.debug(tag, "convert,image=" + url);
            // The icon is made visible on every bind, so recycled item views always show their
            // image.
            ImageView view = (ImageView) holder.getView(2131363883);
            view.setVisibility(View.VISIBLE);
            // Loads each URL with the application context and placeholder 0.
            ImageLoader.loadImage(GroupDetailActivity.this.getApplicationContext(), url, 0, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Taps do nothing until refreshUI has copied a non-null feeds route into
                    // feedsRoute.
                    if (feedsRoute != null) {
                        UnifyJumpHandler.INS.jump(GroupDetailActivity.this, feedsRoute, false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }
}
