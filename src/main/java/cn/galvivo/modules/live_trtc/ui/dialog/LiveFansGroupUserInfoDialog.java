/*
 * Shows a centered profile card dialog for one user in a live room and lets the viewer follow,
 * mute, manage, blacklist or report that user. onCreate binds the views, wires the click
 * listeners, sizes the window and the card, and then calls loadUserData. The observer in
 * loadUserData hands the fetched ColorUserInfo to bindUserInfo, which fills the views, stores the
 * record in userInfo and rewrites userId from it. The mute, manager and menu actions then read
 * those two fields, so they work on the loaded data. Which controls appear depends on managerMode
 * together with sourceType, and profile navigation and the "more" action are passed out through
 * UserActionListener.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import api.ApiClient;
import app.community.FollowManager;
import app.richtext.RichTextHelper;
import app.util2.ImageLoader;
import analytics2.StatUtil;
import popup.PopItem;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.ColorUserInfo;
import cn.galvivo.bean.TopGuardian;
import cn.galvivo.modules.live_trtc.bean.LiveUserInfo;
import cn.galvivo.modules.live_trtc.ui.views.LiveHeadIconView;
import cn.galvivo.modules.live_trtc.util.ScreenUtil;
import cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity;
import cn.galvivo.modules.main.model.bean.BlackListEdit;
import cn.galvivo.modules.main.ui.activity.H5Activity;
import cn.galvivo.net.ServerHandler;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.dialog.BottomPopDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.PopDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.NumberFormatUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.DensityUtils;
import cn.galvivo.utilcode.util.ScreenUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.imsdk.v2.V2TIMManager;

import target.BitmapLoadTarget;
import transition.ImageTransition;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.functions.Function3;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.Unit;

/**
 * 粉丝团直播间个人详情弹窗
 */
public class LiveFansGroupUserInfoDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Log tag built from the runtime simple class name, so a subclass would log under its own
     * name.
     */
    public final String tag = this.getClass().getSimpleName();
    public Context context;

    /**
     * Set by the constructor and later replaced in bindUserInfo with the loaded id, or "" when the
     * loaded id is null; the click handlers and addToBlacklist read whichever value is current.
     */
    public String userId;//展示的用户 id
    /**
     * The constructor sets this to "0" and this class never assigns it again. setManager, setMute
     * and the follow click parse it with Integer.parseInt, so a value that is not a number would
     * throw there, while addToBlacklist sends it as text.
     */
    public String roomId;
    /**
     * Besides the uses noted here, setMute re-labels the manage button only when this is 3 or 4.
     */
    public int sourceType; // 为 3 或 4 时可禁言，为 4 且非管理员模式时显示超级管理
    /**
     * Passed to fetchColorUsers as its last argument, and compared with userId in bindUserInfo,
     * where a match counts as an own profile and hides the manage button.
     */
    public String sourceKey;
    public boolean managerMode = false;// 是否是管理员模式，与 sourceType 一起用来确定按钮显示状态

    /**
     * Opened in H5Activity from the "manager_list" menu item, and only when it is not empty.
     */
    public String managerListUrl;

    /**
     * Null until bindUserInfo receives a result. setManager, setMute, confirmMute and the manager
     * menu read it without a null check, so they expect the load to have finished. addToBlacklist
     * and onReportClick check it for null.
     */
    public ColorUserInfo userInfo;

    /**
     * Set through setListener and may stay null; every call site checks it before use.
     */
    public UserActionListener actionListener;

    /**
     * Full-window root view whose touch listener closes the dialog on a press outside the card
     * area.
     */
    public View rootView;
    /**
     * Centered card; bindUserInfo may replace its background with the wealth level image, and
     * onCreate forces its size to 315 x 405 dp.
     */
    public View cardContainer;

    public LiveHeadIconView headIcon;
    public ImageView levelTopImage;
    public ImageView levelHeadImage;

    public TextView nameText;
    public ImageView vipIcon;
    public TextView idText;//用户号码位置
    public TextView locationText;//地址位置
    public TextView signatureText;//个性签名

    public TextView levelValueText;

    public TextView followersText;
    public TextView followingsText;
    public TextView sendDiamondText;
    public TextView receiveDiamondText;

    /**
     * Text and colors come from updateFollowButton. It is hidden for the viewer's own profile and
     * when the loaded id is empty.
     */
    public TextView followButton;
    /**
     * Hidden when selfFlag is true; no other code in this class touches it.
     */
    public View extraView;

    public ImageView wealthLevelIcon;
    /**
     * Labelled by updateMoreButton; a click always goes to onMoreAction, whatever the label says.
     */
    public TextView moreButton;

    /**
     * Visibility and text are set by bindUserInfo and re-labelled by setMute; a click opens the
     * manager menu or the mute flow.
     */
    public TextView manageButton;

    /**
     * Its click goes to onReportClick, which invokes followCallback.
     */
    public TextView reportButton;
    public View guardianContainer;
    public ImageView guardianAvatar;
    public ImageView guardianIcon;
    /**
     * True when the constructor's userId equals the current user id as text. It is computed in
     * onCreate before any view is used and hides the follow button and extraView; it also shortens
     * the touch hit box to 335 dp high.
     */
    public boolean selfFlag;
    /**
     * Last state passed to updateFollowButton, and the state handed to toggleFollow on the next
     * follow click so the server side can flip it.
     */
    public int followState;
    /**
     * Receives id, name and icon of the loaded user; it is invoked only from the report button.
     */
    public Function3<String, String, String, Unit> followCallback;

    /**
     * Only stores the arguments and fixes roomId to "0"; no views exist and no request is sent
     * until onCreate runs.
     */
    public LiveFansGroupUserInfoDialog(
            Context context,
            String userId,
            boolean managerMode,
            int sourceType,
            String sourceKey,
            String managerListUrl) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.managerMode = managerMode;
        this.sourceType = sourceType;
        this.sourceKey = sourceKey;
        this.roomId = "0";
        this.managerListUrl = managerListUrl;
    }

    /**
     * Asks the server to blacklist userId in roomId. The list is left empty when userId is null,
     * and kind "add" marks the request as an addition. The call is asynchronous and a network
     * failure is ignored without any message.
     */
    public final void addToBlacklist() {
        BlackListEdit blackListEdit = new BlackListEdit();
        blackListEdit.user_ids = new ArrayList<>();
        if (userId != null) {
            blackListEdit.user_ids.add(userId);
        }
        blackListEdit.kind = "add";
        blackListEdit.room_id = roomId + "";
        ApiClient.getInstance().getApiService().editBlacklist(blackListEdit).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> apiCall, Throwable t) {
            }

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> apiCall, Response<BaseResponse<EmptyResponse>> response) {
                if (response != null && response.body() != null) {
                    // The success toast needs both state 200 and a loaded userInfo. The error_msg
                    // check below is separate, so one response can show both toasts.
                    if (response.body().state == 200) {
                        if (userInfo != null) {
                            ToastUtils2.showShortToast(context, "加入黑名单成功");
                        }
                    }
                    if (response.body().data != null && ValidationUtils.isStringNotEmpty(response.body().data.error_msg)) {
                        ToastUtils2.showShortToast(context, response.body().data.error_msg);
                    }
                }
            }
        });
    }

    /**
     * Requests the profile of userId; string concatenation turns a null id into "null". Each
     * emitted record goes to bindUserInfo, while errors are only logged, so the views keep their
     * layout defaults if the request fails.
     */
    public final void loadUserData() {
        ServerHandler
                .fetchColorUsers("" + userId, "live", false, sourceKey)
                .subscribe(new Observer<ColorUserInfo>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        LogUtil.debug(tag, "loadUserData," + "UserInfoV3Helper.getUserInfoV3,onSubscribe");
                    }

                    @Override
                    public void onNext(ColorUserInfo userInfoV3) {
                        LogUtil.debug(tag, "loadUserData," + "UserInfoV3Helper.getUserInfoV3,onSubscribe,onNext,userInfoV3 = " + userInfoV3);
                        // bindUserInfo ignores this result if the dialog has been dismissed in the
                        // meantime.
                        bindUserInfo(userInfoV3);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.error(e);
                        LogUtil.debug(tag, "loadUserData," + "UserInfoV3Helper.getUserInfoV3,onError.error = " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.debug(tag, "loadUserData," + "UserInfoV3Helper.getUserInfoV3,onComplete");
                    }
                });
    }

    /**
     * Maps a follow state to the button look. State 0 gets one text, the filled background and
     * white text. State 1 and any other value, for example 2, get the outlined background and grey
     * text, with 1 and the rest using different texts.
     */
    public final void updateFollowButton(int state) {
        followState = state;
        if (followState == 0) {
            followButton.setText(MyApplication.getToString(2131886883));
            followButton.setBackground(context.getDrawable(2131233412));
            followButton.setTextColor(Color.parseColor("#ffffffff"));
        } else {
            if (followState == 1) {
                followButton.setText(MyApplication.getToString(2131887029));
            } else {
                followButton.setText(MyApplication.getToString(2131886886));
            }
            followButton.setBackground(context.getDrawable(2131233411));
            followButton.setTextColor(Color.parseColor("#ff898f9b"));
        }
    }

    /**
     * Fills every view from one loaded record. It returns early on a null record or a dialog that
     * is no longer showing, so a late response after dismissal touches no views. It also sets
     * userInfo and userId, which the action methods read later.
     */
    public final void bindUserInfo(ColorUserInfo userInfoV3) {
        if (userInfoV3 == null) return;
        if (!isShowing()) return;

        // Computed before any view changes; only the level head image block below reads it.
        boolean cardContains = !TextUtils.isEmpty(userInfoV3.getCard());

        userInfo = userInfoV3;

        headIcon.setHeadInfo(userInfoV3.getId(), userInfoV3.getIcon_url(), 0);
        nameText.setText(userInfoV3.getName());
        AppUtil.setVipLevel(vipIcon, userInfoV3.getVip());
        idText.setText("ID " + userInfoV3.getId());

        locationText.setText(userInfoV3.getLocation());

        followersText.setText(NumberFormatUtil.formatCount(userInfoV3.getFollowers_count()));
        followingsText.setText(NumberFormatUtil.formatCount(userInfoV3.getFollowings_count()));

        // A count string that ValidationUtils does not find non-empty is shown as "0", so the
        // field never stays blank.
        if (ValidationUtils.isStringNotEmpty(userInfoV3.getUser_send_diamond_count())) {
            sendDiamondText.setText(userInfoV3.getUser_send_diamond_count());
        } else {
            sendDiamondText.setText("0");
        }
        if (ValidationUtils.isStringNotEmpty(userInfoV3.getUser_receive_diamond_count())) {
            receiveDiamondText.setText(userInfoV3.getUser_receive_diamond_count());
        } else {
            receiveDiamondText.setText("0");
        }

        // The follow state is applied only while the button is visible, so an own profile (hidden
        // in onCreate) keeps its layout state. A null follow_state counts as 0, meaning the
        // not-followed look.
        if (followButton.getVisibility() == View.VISIBLE) {
            Integer followState = userInfoV3.getFollow_state();
            if (followState == null) {
                followState = 0;
            }
            updateFollowButton(followState);
        }

        signatureText.setText(userInfoV3.getSignature());

        // Without an icon url the wealth icon keeps whatever the layout gave it; nothing is
        // cleared.
        if (ValidationUtils.isStringNotEmpty(userInfoV3.getWealth_level_icon_live())) {
            ImageLoader.loadImageWithCrossFade(context, userInfoV3.getWealth_level_icon_live(), 0, wealthLevelIcon);
        }
        if (ValidationUtils.isStringNotEmpty(userInfoV3.getWealth_level_bg_url())) {
            // The loaded drawable becomes the card background. When the load target is cleared,
            // the card falls back to the placeholder drawable from RichTextHelper.
            ImageLoader.loadDrawableWithOptions(context, userInfoV3.getWealth_level_bg_url(), 0, null, new BitmapLoadTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable ImageTransition<? super Drawable> transition) {
                    cardContainer.setBackground(resource.getCurrent());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    if (cardContainer != null) {
                        cardContainer.setBackground(RichTextHelper.loadPlaceholderDrawable());
                    }
                }
            });
        }

        if (ValidationUtils.isStringNotEmpty(userInfoV3.getLevel_top_img_url())) {
            ImageLoader.loadImageDefault(context, userInfoV3.getLevel_top_img_url(), 2131231789, levelTopImage);
        }
        // Net effect: with a head image url the head image ends up visible whether or not card is
        // set, and the level value text is filled and then hidden by the unconditional GONE below.
        // Without a url both stay hidden.
        if (ValidationUtils.isStringNotEmpty(userInfoV3.getLevel_head_img_url())) {
            levelHeadImage.setVisibility(View.VISIBLE);
            levelValueText.setVisibility(View.VISIBLE);

            levelValueText.setText(userInfoV3.getCur_level() + "");
            ImageLoader.loadImageUrl(context, userInfoV3.getLevel_head_img_url(), 0, levelHeadImage);
            // 等级和头像的显示，根据 card 是否存在分别显示
            if (cardContains) {
                levelValueText.setVisibility(View.GONE);
                levelHeadImage.setVisibility(View.VISIBLE);
            }
        } else {
            levelValueText.setVisibility(View.GONE);
            levelHeadImage.setVisibility(View.GONE);
        }
        // 这里始终隐藏等级数值文字
        levelValueText.setVisibility(View.GONE);


        // own is true when the viewer is the shown user or the shown user matches sourceKey. Any
        // exception from the comparison is logged and leaves own false, so the manage button is
        // then shown.
        boolean own = false;
        try {
            own = (ServerHandler.getCurrentUserId() + "").equals(userId) || userId.equals(sourceKey);
        } catch (Exception e) {
            LogUtil.error(e);
        }
        // Decision table: an own profile hides the button. Manager mode shows "管理". Otherwise
        // sourceType 3 or 4 shows a mute or unmute label taken from live_mute, where null counts
        // as not muted, and any other sourceType hides the button.
        if (own) {
            manageButton.setVisibility(View.GONE);
        } else {
            manageButton.setVisibility(View.VISIBLE);
            if (managerMode) { // 管理员模式，显示管理按钮
                manageButton.setText("管理");
            } else { // 非管理员模式下仅 sourceType 为 3 或 4 时显示禁言
                if (sourceType == 3 || sourceType == 4) {
                    Boolean live_mute = userInfoV3.getLive_mute();
                    if (live_mute == null) {
                        live_mute = false;
                    }
                    if (live_mute) {
                        manageButton.setText("取消禁言");
                    } else {
                        manageButton.setText("禁言");
                    }
                } else {
                    manageButton.setVisibility(View.GONE);
                }
            }
        }

        // userId is replaced only after the own check above, so that check used the constructor
        // value. A null loaded id gives "", which makes the head and level clicks in onClick
        // return early.
        if (userInfoV3.getId() != null) {
            userId = userInfoV3.getId() + "";
        } else {
            userId = "";
        }

        // 守护人信息
        TopGuardian top_guardian = userInfoV3.getTop_guardian();
        // The guardian views are shown only when the record carries a top guardian. The avatar is
        // loaded only when the guardian user and its icon url are present, while the guardian icon
        // is always requested.
        if (top_guardian != null) {
            guardianContainer.setVisibility(View.VISIBLE);
            guardianAvatar.setVisibility(View.VISIBLE);
            guardianIcon.setVisibility(View.VISIBLE);
            LiveUserInfo guardianUser = top_guardian.getUser_info();
            if (guardianUser != null) {
                String avatar = guardianUser.getIcon_url();
                if (avatar != null) {
                    ImageLoader.loadImageUrl(context, avatar, 0, guardianAvatar);
                }
            }
            ImageLoader.loadImageUrl(context, top_guardian.getUser_guardian_icon(), 0, guardianIcon);
            // Listeners are attached again on each bind and capture this bind's guardianUser. The
            // profile prompt appears only for a guardian with a non-empty id outside manager mode,
            // but the analytics event is sent on every click.
            guardianIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (guardianUser != null && !TextUtils.isEmpty(guardianUser.getId())) {
                        if (!managerMode) {
                            CommonDialog dialog = new CommonDialog(context);
                            dialog.setMessage("是否进入Ta的个人主页");
                            dialog.setCancelText("取消");
                            dialog.setConfirmText("确定");
                            dialog.setListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    // The dialog is dismissed before the listener opens the
                                    // profile, so the profile is never shown under this card.
                                    dismiss();
                                    if (actionListener != null) {
                                        actionListener.onOpenProfile(guardianUser.getId());
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                    HashMap hashMap = new HashMap();
                    hashMap.put("current_user_id", ServerHandler.getCurrentUserId() + "");
                    StatUtil.onEvent(53701002, hashMap);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Same behavior as the guardian icon listener above: prompt when allowed, event on
            // every click.
            guardianAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (guardianUser != null && !TextUtils.isEmpty(guardianUser.getId())) {
                        if (!managerMode) {
                            CommonDialog dialog = new CommonDialog(context);
                            dialog.setMessage("是否进入Ta的个人主页");
                            dialog.setCancelText("取消");
                            dialog.setConfirmText("确定");
                            dialog.setListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    dismiss();
                                    if (actionListener != null) {
                                        actionListener.onOpenProfile(guardianUser.getId());
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                    HashMap hashMap = new HashMap();
                    hashMap.put("current_user_id", ServerHandler.getCurrentUserId() + "");
                    StatUtil.onEvent(53701002, hashMap);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        } else {
            guardianContainer.setVisibility(View.GONE);
            guardianAvatar.setVisibility(View.GONE);
            guardianIcon.setVisibility(View.GONE);
        }

        // Manager mode shows the level top image instead of the card when a top image url exists.
        // Otherwise a non-empty card url is loaded into cardImage and hides the level top image.
        // When neither case applies, visibilities stay as onCreate set them, with cardImage GONE.
        if (managerMode) {
            if (!TextUtils.isEmpty(userInfoV3.getLevel_top_img_url())) {
                cardImage.setVisibility(View.GONE);
                levelTopImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (!TextUtils.isEmpty(userInfoV3.getCard())) {
                cardImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImageUrl(context, userInfoV3.getCard(), 0, cardImage);
                levelTopImage.setVisibility(View.GONE);
            }
        }

        // Picks the host level art in steps of ten starting at 12; for example, level 45 fails the
        // 62 and 52 tests and takes the 42 branch, and level 5 takes the last branch. A negative
        // level matches no branch and leaves the layout defaults.
        int levelValue = userInfoV3.getHost_level();
        levelText.setText("Lv" + levelValue);
        if (levelValue >= 62) {
            levelBackground.setBackgroundResource(2131233408);
            levelIcon.setImageResource(2131233421);
        } else if (levelValue >= 52) {
            levelBackground.setBackgroundResource(2131233407);
            levelIcon.setImageResource(2131233420);
        } else if (levelValue >= 42) {
            levelBackground.setBackgroundResource(2131233406);
            levelIcon.setImageResource(2131233419);
        } else if (levelValue >= 32) {
            levelBackground.setBackgroundResource(2131233405);
            levelIcon.setImageResource(2131233418);
        } else if (levelValue >= 22) {
            levelBackground.setBackgroundResource(2131233404);
            levelIcon.setImageResource(2131233417);
        } else if (levelValue >= 12) {
            levelBackground.setBackgroundResource(2131233403);
            levelIcon.setImageResource(2131233416);
        } else if (levelValue >= 0) {
            levelBackground.setBackgroundResource(2131233409);
            levelIcon.setImageResource(2131233422);
        }

        // Runs after the follow state update, so an empty loaded id hides the follow button even
        // if it was just styled.
        if (TextUtils.isEmpty(userInfoV3.getId())) {
            followButton.setVisibility(View.GONE);
        }
    }

    /**
     * The listener may be set before or after show; it is read only when a click happens.
     */
    public void setListener(UserActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Sends the manager change for the loaded user in roomId ("0" parses to 0). Level 1 shows the
     * "set manager" success text and any other level shows the "removed" text. On state 200 it
     * stores the level in userInfo, so the next manager menu built from this record leaves out
     * "设为管理". A network failure is ignored.
     */
    public final void setManager(final int level) {
        ApiClient.getInstance().getApiService().editLiveManager(
                userInfo.getId() + "",
                level,
                Integer.parseInt(roomId)).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> apiCall, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> apiCall, Response<BaseResponse<EmptyResponse>> response) {
                // As in addToBlacklist, the error_msg toast is independent of the state check, so
                // both messages can appear.
                if (response.body() != null) {
                    if (response.body().state == 200) {
                        userInfo.setLive_manager(level);
                        ToastUtils2.showShortToast(context, level == 1 ? "设置管理员成功，此人拥有禁言权限" : "移除管理员成功");
                    }
                    if (response.body().data != null && ValidationUtils.isStringNotEmpty(response.body().data.error_msg)) {
                        ToastUtils2.showShortToast(context, response.body().data.error_msg);
                    }
                }
            }
        });
    }

    /**
     * Sends mute (level 1) or unmute (level 0) for the loaded user. On state 200 it stores level
     * == 1 as live_mute, so the next confirmMute or manager menu sees the new value. The manage
     * button text is refreshed only for sourceType 3 or 4, because in manager mode that button
     * keeps "管理".
     */
    public final void setMute(final int level) {
        ApiClient.getInstance().getApiService().editLiveMute(
                userInfo.getId() + "",
                level,
                Integer.parseInt(roomId)).enqueue(new Callback<BaseResponse<EmptyResponse>>() {
            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> apiCall, Throwable t) {

            }

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> apiCall, Response<BaseResponse<EmptyResponse>> response) {
                if (response.body() != null) {
                    if (response.body().state == 200) {
                        userInfo.setLive_mute(level == 1);
                        ToastUtils2.showShortToast(context, level == 1 ? "禁言成功" : "取消禁言成功");
                        if (sourceType == 3 || sourceType == 4) {
                            Boolean live_mute = userInfo.getLive_mute();
                            if (live_mute == null) {
                                live_mute = false;
                            }
                            if (live_mute) {
                                manageButton.setText("取消禁言");
                            } else {
                                manageButton.setText("禁言");
                            }
                        }
                    }
                    if (response.body().data != null && ValidationUtils.isStringNotEmpty(response.body().data.error_msg)) {
                        ToastUtils2.showShortToast(context, response.body().data.error_msg);
                    }
                }
            }
        });
    }

    /**
     * Stored callback; it is invoked only from the report button's click.
     */
    public void setFollowCallback(Function3<String, String, String, Unit> callback) {
        followCallback = callback;
    }

    /**
     * Shows "举报" unless the dialog is outside manager mode with sourceType 4, which shows "超级管理".
     * Only the text changes; the click still goes to onMoreAction.
     */
    public final void updateMoreButton() {
        if (managerMode || sourceType != 4) {
            moreButton.setText("举报");
        } else {
            moreButton.setText("超级管理");
        }
    }


    /**
     * Asks for confirmation and calls addToBlacklist only on confirm; cancel does nothing.
     */
    public final void confirmBlacklist() {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setMessage("拉黑踢出后,Ta将不能进入你的直播间，也不能评论你，私信你");
        dialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                addToBlacklist();
            }
        });
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.show();
    }

    /**
     * Unmuting needs no prompt: a muted user gets setMute(0) at once. An unmuted user, including a
     * null live_mute, gets a confirmation dialog first and then setMute(1).
     */
    public final void confirmMute() {
        Boolean live_mute = userInfo.getLive_mute();
        if (live_mute == null) {
            live_mute = false;
        }
        if (live_mute) {
            setMute(0);
        } else {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setMessage("确定禁言Ta?禁言后不能发弹幕和申请上麦！");
            dialog.setListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    setMute(1);
                }
            });
            dialog.setCancelText("取消");
            dialog.setConfirmText("确定");
            dialog.show();
        }
    }

    /**
     * Dispatches on the clicked view id. The early returns call the auto-track helper themselves
     * and every other path reaches the call at the end, so each click is tracked exactly once.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Head icon. An empty userId or manager mode does nothing. Otherwise it prompts to
            // open the profile of the current userId, then logs the analytics event with the
            // viewer's id.
            case 2131363447:
                if (ValidationUtils.isStringEmpty(userId)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (managerMode) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else {
                    CommonDialog dialog = new CommonDialog(context);
                    dialog.setMessage("是否进入Ta的个人主页");
                    dialog.setCancelText("取消");
                    dialog.setConfirmText("确定");
                    dialog.setListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            dismiss();
                            if (actionListener != null) {
                                actionListener.onOpenProfile(userId);
                            }
                        }
                    });
                    dialog.show();
                }
                HashMap hashMap = new HashMap();
                hashMap.put("current_user_id", ServerHandler.getCurrentUserId() + "");
                StatUtil.onEvent(53701001, hashMap);
                break;

            // Follow button. A logged-in viewer toggles from the stored followState in roomId, and
            // a success repaints the button with the returned state while a failure changes
            // nothing. A logged-out viewer is sent to the login screen instead. The analytics
            // event is sent in both cases.
            case 2131363277:
                if (ServerHandler.isLoggedIn()) {
                    FollowManager followManager = new FollowManager();
                    followManager.toggleFollow(
                            "live",
                            userId,
                            followState,
                            Integer.parseInt(roomId),
                            new FollowManager.FollowCallback() {

                                @Override
                                public void onFailure() {
                                }

                                @Override
                                public void onSuccess(Integer integer) {
                                    updateFollowButton(integer);
                                }
                            });
                } else {
                    RegisterAndLoginActivity.showActivity(context, true, false);
                }

                HashMap followClickMap = new HashMap();
                followClickMap.put("current_user_id", ServerHandler.getCurrentUserId() + "");
                StatUtil.onEvent(53701003, followClickMap);
                break;

            // Level head image; same guards, prompt and event as the head icon case.
            case 2131363494:
                if (ValidationUtils.isStringEmpty(userId)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (managerMode) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else {
                    CommonDialog levelIconDialog = new CommonDialog(context);
                    levelIconDialog.setMessage("是否进入Ta的个人主页");
                    levelIconDialog.setCancelText("取消");
                    levelIconDialog.setConfirmText("确定");
                    levelIconDialog.setListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                            dismiss();
                            if (actionListener != null) {
                                actionListener.onOpenProfile(userId);
                            }
                        }
                    });
                    levelIconDialog.show();
                }
                HashMap levelIconMap = new HashMap();
                levelIconMap.put("current_user_id", ServerHandler.getCurrentUserId() + "");
                StatUtil.onEvent(53701001, levelIconMap);
                break;

            // More button; hands the current userId and the possibly still null userInfo to the
            // listener.
            case 2131366968:
                if (actionListener != null) {
                    actionListener.onMoreAction(userId, userInfo);
                }
                break;
            // Manage button in manager mode: a bottom menu built fresh from userInfo. "设为管理"
            // appears only when live_manager is 0 or null, so an existing manager (for example 1)
            // gets no option here. The manager list item always appears, the mute item shows the
            // label for the current live_mute, and the blacklist and cancel items always appear.
            // "cancel" has no case in the item switch, so choosing it runs no action here.
            case 2131369904:
                if (managerMode) {
                    BottomPopDialog popDialog = new BottomPopDialog(context);
                    List<PopItem> list = new ArrayList<>();
                    Integer live_manager = userInfo.getLive_manager();
                    if (live_manager == null) {
                        live_manager = 0;
                    }
                    if (live_manager == 0) {
                        list.add(new PopItem("set_manager", "设为管理"));
                    }
                    list.add(new PopItem("manager_list", "管理员列表"));

                    Boolean live_mute = userInfo.getLive_mute();
                    if (live_mute == null) {
                        live_mute = false;
                    }
                    list.add(new PopItem("mute", live_mute ? "取消禁言" : "禁言"));
                    list.add(new PopItem("black_list", "加入黑名单"));

                    list.add(new PopItem("cancel", "取消"));
                    popDialog.setOnItemClickListener(new PopDialog.OnItemClickListener2() {
                        @Override
                        public void onItemClick(PopItem item) {
                            switch (item.getKey()) {
                                case "set_manager":
                                    setManager(1);
                                    break;
                                case "manager_list":
                                    if (ValidationUtils.isStringNotEmpty(managerListUrl)) {
                                        H5Activity.showActivity(context, managerListUrl, true);
                                    }
                                    break;
                                case "mute":
                                    confirmMute();
                                    break;
                                case "black_list":
                                    confirmBlacklist();
                                    break;
                            }
                        }
                    });
                    popDialog.setItems(list);
                    popDialog.show();
                } else {
                    // Outside manager mode only sourceType 3 or 4 leads to the mute flow;
                    // bindUserInfo hides the button for the other types anyway.
                    if (sourceType == 3 || sourceType == 4) {
                        confirmMute();
                    }
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Order matters: the content view must be set before any findViewById, selfFlag must be set
     * before the touch listener and the follow-button hiding read it, and loadUserData runs last
     * so bindUserInfo finds every view bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131560268);

        int currentUserId = ServerHandler.getCurrentUserId();
        selfFlag = (userId.equals(currentUserId + ""));

        rootView = findViewById(2131367366);
        // On ACTION_DOWN the press point is tested against a rectangle centered on the screen. For
        // example, a 1080 x 2340 px screen at density 3 gives w=945 and h=1215, so x runs 67..1012
        // and y runs 562..1777, and a press at (30, 1000) dismisses. Returning true otherwise
        // keeps the later events of the gesture coming to this listener.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下位置在居中的卡片区域之外时关闭弹窗
                        float x = motionEvent.getRawX();
                        float y = motionEvent.getRawY();

                        int sw = ScreenUtils.getScreenWidth();
                        int sh = ScreenUtils.getScreenHeight();

                        int w = DensityUtils.dp2px(315);
                        int h = DensityUtils.dp2px(405);
                        if (selfFlag) {
                            h = DensityUtils.dp2px(335);
                        }
                        int sx = (sw - w) / 2;
                        int ex = sx + w;
                        int sy = (sh - h) / 2;
                        int ey = sy + h;
                        LogUtil.debug(tag, "rootView,onTouch,x=" + x + ",y=" + y + ",left=" + sx + ",right=" + ex + ",top=" + sy + ",bottom=" + ey);
                        if (x < sx || x > ex || y < sy || y > ey) {
                            dismiss();
                            return false;
                        }

                }
                return true;
            }
        });

        cardContainer = findViewById(cn.galvivo.R.id.content);

        headIcon = findViewById(2131363447);

        // The head becomes clickable only outside manager mode and when the IM SDK's login user
        // differs from userId. An exception from the SDK is logged and leaves the head without a
        // listener.
        try {
            if (!managerMode && !TextUtils.equals(V2TIMManager.getInstance().getLoginUser(), userId)) {
                headIcon.setOnClickListener(this);
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
        levelTopImage = findViewById(2131363497);

        levelHeadImage = findViewById(2131363494);
        levelHeadImage.setOnClickListener(this);
        levelValueText = findViewById(2131363496);

        nameText = findViewById(2131370496);
        vipIcon = findViewById(2131370501);
        idText = findViewById(2131370486);
        locationText = findViewById(2131370478);
        signatureText = findViewById(2131370158);
        followersText = findViewById(2131363284);
        followingsText = findViewById(2131363285);
        sendDiamondText = findViewById(2131367921);
        receiveDiamondText = findViewById(2131366927);

        followButton = findViewById(2131363277);
        wealthLevelIcon = findViewById(2131370860);

        moreButton = findViewById(2131366968);
        moreButton.setOnClickListener(this);

        followButton.setOnClickListener(this);
        if (selfFlag) {
            followButton.setVisibility(View.GONE);
        }

        manageButton = findViewById(2131369904);
        manageButton.setOnClickListener(this);

        guardianContainer = findViewById(2131363952);
        guardianContainer.setVisibility(View.GONE);
        guardianAvatar = findViewById(2131363951);
        guardianIcon = findViewById(2131363954);
        guardianAvatar.setVisibility(View.GONE);
        guardianIcon.setVisibility(View.GONE);

        // Hidden here; bindUserInfo decides later whether the card image or the level top image is
        // shown.
        cardImage = findViewById(2131364058);
        cardImage.setVisibility(View.GONE);

        levelIcon = findViewById(2131363998);
        levelBackground = findViewById(2131370663);
        levelText = findViewById(2131368951);

        // The window is sized to 363 x 533 dp and the card to 315 x 405 dp. The card size matches
        // the width and default height of the dismissal rectangle in the root touch listener.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(2131235165);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.width = ScreenUtil.dp2px(context, 363.0f);
                try {
                    lp.height = ScreenUtil.dp2px(context, 533.0f);
                } catch (Exception e) {
                    LogUtil.error(e);
                }
                window.setAttributes(lp);
            }
            try {
                ViewGroup.LayoutParams cardParams = cardContainer.getLayoutParams();
                cardParams.width = ScreenUtil.dp2px(context, 315.0f);
                cardParams.height = ScreenUtil.dp2px(context, 405.0f);
                cardContainer.setLayoutParams(cardParams);
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
        // Touches on the card image are also fed to the card container. Returning false leaves the
        // event unconsumed by cardImage.
        cardImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cardContainer.onTouchEvent(motionEvent);
                return false;
            }
        });
        reportButton = findViewById(2131367918);
        // The lambda forwards to onReportClick, which also does the auto-track call.
        reportButton.setOnClickListener(v -> {
            this.onReportClick(v);
        });

        extraView = findViewById(2131363278);
        if (selfFlag) {
            extraView.setVisibility(View.GONE);
        }

        // updateMoreButton reads only the constructor fields, so its label does not wait for the
        // loaded data.
        loadUserData();
        updateMoreButton();
    }

    /**
     * Returns a fixed title for this dialog to BaseDialog.
     */
    @Override
    public String getTitle() {
        return "个人详情弹窗";
    }


    /**
     * Bound in onCreate and used only by the card-image and host-level parts of bindUserInfo.
     */
    public ImageView cardImage;
    public ImageView levelIcon;
    public View levelBackground;
    public TextView levelText;

    /**
     * Does nothing until both the callback is set and a record has loaded; it then passes the
     * loaded id, name and icon.
     */
    @SensorsDataInstrumented
    private void onReportClick(View v) {
        if (followCallback != null && userInfo != null) {
            followCallback.invoke(userInfo.getId(), userInfo.getName(), userInfo.getIcon());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Callbacks for actions the dialog leaves to its host. onOpenProfile is called after the
     * dialog has dismissed itself, and onMoreAction receives the current userId and the loaded
     * record, which is null before the first load.
     */
    public interface UserActionListener {
        void onOpenProfile(String id);

        void onMoreAction(String userId, ColorUserInfo userInfoV3);
    }

}
