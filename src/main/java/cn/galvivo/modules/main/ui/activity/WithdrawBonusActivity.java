/*
 * Shows the user's withdrawable bonus and their identity, phone and bank-card state. It lets them
 * withdraw the bonus, verify identity, fill in the bank branch or unbind the card. refreshUI runs
 * a blocking Retrofit fetch on an RxJava IO thread, stores the payload in the shared bonusInfo
 * field and redraws the views on the main thread. Every click handler and dialog then reads
 * bonusInfo, and several of them do nothing until a load has succeeded. EventBus events and
 * onNewIntent trigger reloads, and onDestroy disposes pending fetches and unregisters from the
 * bus.
 */
package cn.galvivo.modules.main.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.bean.eventbus.AuthenticationIDCardSuccessEvent;
import cn.galvivo.bean.eventbus.AuthenticationPhoneSuccessEvent;
import cn.galvivo.bean.eventbus.WithDrawSuccessEvent;
import cn.galvivo.consts.ColorvEvent;
import cn.galvivo.modules.main.model.bean.BonusInfo;
import cn.galvivo.modules.main.model.bean.UnbindBankCardResponse;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.ui.view.TopBar;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ValidationUtils;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.utilcode.util.ActivityUtils;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

/**
 * 奖金提现
 */
public class WithdrawBonusActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound once in onCreate. refreshUI switches them between the no-card layout (auth button and
     * hint) and the bound-card layout (card number, unbind row and bank-branch row).
     */
    public TopBar topBar;
    public TextView withdrawButton;
    public TextView descView;
    public TextView availableCashView;
    public TextView helpButton;
    public TextView authButton;
    public TextView cardNumberView;
    public RelativeLayout unbindLayout;
    public TextView bankNameView;
    public RelativeLayout bankLocationLayout;
    public TextView bankStatusView;
    public TextView cardHintView;

    /**
     * Last payload without an error_msg, replaced only in refreshUI's onNext and changed in place
     * by the phone-authentication event; null until the first successful load.
     */
    public BonusInfo bonusInfo;

    /**
     * Collects the subscription of every refreshUI call so onDestroy can dispose them all, which
     * stops results from a still-running fetch from reaching the views of a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_bonus);
        topBar = findViewById(R.id.top_bar);
        withdrawButton = (TextView) findViewById(R.id.withdraw_button);
        descView = (TextView) findViewById(R.id.desc);
        availableCashView = (TextView) findViewById(R.id.available_cash);
        helpButton = (TextView) findViewById(R.id.help_button);
        authButton = (TextView) findViewById(R.id.auth_button);
        cardNumberView = (TextView) findViewById(R.id.text_card_number);
        unbindLayout = (RelativeLayout) findViewById(R.id.layout_unbind);
        bankNameView = (TextView) findViewById(R.id.text_bank_name);
        bankLocationLayout = (RelativeLayout) findViewById(R.id.bank_location_layout);
        bankStatusView = (TextView) findViewById(R.id.bank_status);
        cardHintView = (TextView) findViewById(R.id.card_hint);
        withdrawButton.setOnClickListener(this);
        authButton.setOnClickListener(this);
        bankLocationLayout.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        unbindLayout.setOnClickListener(this);
        topBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Before the first load the tap opens nothing but is still reported to analytics
                // below.
                if (bonusInfo != null) {
                    openRecordPage();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Paired with unregister in onDestroy; the bus keeps a reference to every registered
        // subscriber, so skipping that call would keep this activity alive after it is destroyed.
        EventBus.getDefault().register(this);
        refreshUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when an existing instance receives a new launch intent; the page is fetched
        // again so that state changed on other screens shows up.
        refreshUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AuthenticationIDCardSuccessEvent event) {
        // Runs on the main thread; the server is asked again so the new authentication status and
        // card fields replace the cached ones.
        refreshUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AuthenticationPhoneSuccessEvent event) {
        // Changes only the local flag and does not reload, so the next confirm in
        // showUnverifiedDialog goes to ID-card authentication instead of phone authentication.
        // Requires bonusInfo to be loaded already.
        bonusInfo.bind_phone = 1;
    }

    public final void openRecordPage() {
        if (bonusInfo != null) {
            H5Activity.showActivity(this, bonusInfo.record_url, false);
        }
    }

    public final void openHelpPage() {
        if (bonusInfo != null) {
            H5Activity.showActivity(this, bonusInfo.help_url, false);
        }
    }

    /**
     * Reached from the auth button only when authentication is none of -1, 0 or 1.
     */
    public final void openBankUserVerify() {
        Intent intent = new Intent(WithdrawBonusActivity.this, VerifyBankUserActivity.class);
        ActivityUtils.startActivity(intent);
    }

    @SuppressLint("AutoDispose")
    public final void refreshUI() {
        // just(1) is only a trigger. map performs the blocking call on an IO thread (subscribeOn),
        // and observeOn moves onNext and onError back to the main thread, where the views may be
        // touched.
        Observable.just(1)
                .map(new Function<Integer, Response<BonusInfo>>() {
                    @Override
                    public Response<BonusInfo> apply(Integer integer) throws Exception {
                        Response<BonusInfo> response = fetchBonusInfo();
                        // fetchBonusInfo turns an IOException into null. Throwing here sends that
                        // case to onError, and the error dialog appears. RxJava 2 also rejects a
                        // null result from map.
                        if (response == null) {
                            throw new RuntimeException("server error");
                        } else {
                            return response;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BonusInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so that onDestroy's dispose can cancel a request that is
                        // still running.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Response<BonusInfo> response) {
                        // Retrofit gives a null body for non-2xx HTTP responses, so those end here
                        // with no feedback and the previous state stays on screen.
                        BonusInfo info = response.body();
                        if (info == null) {
                            return;
                        }

                        // A non-empty error_msg marks the payload as a failure report: it is shown
                        // as a toast, and neither bonusInfo nor any view is updated.
                        if (ValidationUtils.isStringNotEmpty(info.error_msg)) {
                            ToastUtils2.showShortToast(WithdrawBonusActivity.this, info.error_msg);
                        } else {
                            bonusInfo = info;
                            descView.setText(bonusInfo.desc);
                            availableCashView.setText(bonusInfo.available_cash);
                            String cardNumber = bonusInfo.id_card;
                            // A non-empty id_card counts as a bound card. It shows the number, the
                            // unbind row and the branch row and hides the auth prompt; an empty
                            // value reverses every visibility.
                            if (ValidationUtils.isStringNotEmpty(cardNumber)) {
                                cardNumberView.setText(cardNumber);
                                cardHintView.setVisibility(View.GONE);
                                authButton.setVisibility(View.GONE);
                                cardNumberView.setVisibility(View.VISIBLE);
                                unbindLayout.setVisibility(View.VISIBLE);
                                bankLocationLayout.setVisibility(View.VISIBLE);
                            } else {
                                authButton.setVisibility(View.VISIBLE);
                                cardHintView.setVisibility(View.VISIBLE);
                                cardNumberView.setVisibility(View.GONE);
                                unbindLayout.setVisibility(View.GONE);
                                bankLocationLayout.setVisibility(View.GONE);
                            }

                            // A non-empty id_card_bank means the branch is filled in, shown in
                            // gray. A long bank name is shortened by ellipsize, for example 25
                            // characters become the first 20 plus "...". An empty bank name leaves
                            // the earlier text in place.
                            if (ValidationUtils.isStringNotEmpty(info.id_card_bank)) {
                                if (ValidationUtils.isStringNotEmpty(bonusInfo.bank_name)) {
                                    bankNameView.setText(ellipsize(bonusInfo.bank_name, 20));
                                }
                                bankStatusView.setText("已填写");
                                bankStatusView.setTextColor(getResources().getColor(R.color.dimgray));
                            } else {
                                bankNameView.setText("");
                                bankStatusView.setText("请填写开户行");
                                bankStatusView.setTextColor(getResources().getColor(R.color.tomato));
                            }

                            // Disables the button while a request is under review; onWithdrawClick
                            // returns early on the same flag.
                            if (bonusInfo.withdraw_applying) {
                                showReviewingState();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Covers network failures from fetchBonusInfo and any other exception
                        // thrown in map, with a notice the user cannot dismiss by cancelling.
                        showErrorDialog("获取提现信息失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    public final Response<BonusInfo> fetchBonusInfo() {
        // execute() is synchronous and blocks the thread that calls it, so callers must stay off
        // the main thread, as refreshUI does. Only IOException becomes null; other exceptions
        // propagate to the caller.
        try {
            return ApiClient.getInstance().getApiService().getBonusInfo().execute();
        } catch (IOException e) {
            return null;
        }
    }

    public final void showReviewingState() {
        withdrawButton.setText("提现审核中");
        withdrawButton.setBackground(getDrawable(R.drawable.btn_reviewing_bg));
        // Both flags are cleared so the listener set in onCreate stops firing for this button.
        withdrawButton.setClickable(false);
        withdrawButton.setEnabled(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.withdraw_button) {
            onWithdrawClick();
        } else if (v.getId() == R.id.auth_button) {
            // The tap is still tracked before the early return, because the return skips the
            // shared tracking call at the end.
            if (bonusInfo == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Routing by status: -1 shows the refused notice, 0 the prompt to verify, 1 the
            // in-progress notice, and any other value opens bank user verification.
            int authentication = bonusInfo.authentication;
            if (authentication == -1) {
                showRefusedDialog();
            } else if (authentication == 0) {
                showUnverifiedDialog();
            } else if (authentication == 1) {
                showAuthenticatingDialog();
            } else {
                openBankUserVerify();
            }
        } else if (v.getId() == R.id.bank_location_layout) {
            Intent intent = new Intent(WithdrawBonusActivity.this, AddBankLocationActivity.class);
            // Passes the stored branch so the next screen receives the current value; reads
            // bonusInfo without a null check.
            intent.putExtra("bank_location", bonusInfo.id_card_bank);
            ActivityUtils.startActivity(intent);
        } else if (v.getId() == R.id.help_button) {
            openHelpPage();
        } else if (v.getId() == R.id.layout_unbind) {
            showUnbindDialog();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showAuthenticatingDialog() {
        // A single-button notice that back cannot cancel; its message comes from bonusInfo, so
        // that field must be loaded.
        CommonDialog dialog = new CommonDialog(WithdrawBonusActivity.this);
        dialog.setCancelable(false);
        dialog.setCancelVisible(false);
        dialog.setMessage(bonusInfo.authenticating_info);
        dialog.setConfirmText("确定");
        dialog.show();
    }

    public final void showRefusedDialog() {
        CommonDialog dialog = new CommonDialog(WithdrawBonusActivity.this);
        // Confirming leads straight to the prompt to verify, so a refused user can submit
        // authentication again.
        dialog.setMessage(bonusInfo.authentication_refused_info);
        dialog.setCancelVisible(false);
        dialog.setConfirmText("确定");
        dialog.show();
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                showUnverifiedDialog();
            }
        });
    }

    public final void showUnverifiedDialog() {
        // Confirm routes by bind_phone: 0 sends the user to phone authentication first, and any
        // other value to ID-card authentication. Their success events come back through the
        // onMessageEvent handlers.
        CommonDialog dialog = new CommonDialog(WithdrawBonusActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage(bonusInfo.authentication_info);
        dialog.setCancelText("暂不认证");
        dialog.setConfirmText("实名认证");
        dialog.show();
        dialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                if (bonusInfo.bind_phone == 0) {
                    // Sends the enum's size and the ordinal of click_bind_phone, so reordering or
                    // extending EVENT_BIND_PHONE changes the values reported.
                    ColorvEvent.onEvent(102100,
                            ColorvEvent.EVENT_BIND_PHONE.values().length,
                            ColorvEvent.EVENT_BIND_PHONE.click_bind_phone.ordinal());
                    AuthenticationPhoneActivity.showActivity(WithdrawBonusActivity.this);
                } else {
                    AuthenticationIDCardActivity.showActivity(WithdrawBonusActivity.this);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and the first one not met decides the outcome. For example,
     * authentication 2, bind_phone 1, a non-empty id_card and an empty id_card_bank lead to the
     * branch prompt. Only when every check passes does the confirmation dialog appear.
     */
    public final void onWithdrawClick() {
        if (bonusInfo == null) {
            return;
        }

        // Matches the disabled button from showReviewingState, so no second request starts while
        // one is under review, even through performClick.
        if (bonusInfo.withdraw_applying) {
            return;
        }

        // A non-empty msg_show from the server blocks withdrawal with only a toast, before any
        // status check runs.
        if (ValidationUtils.isStringNotEmpty(bonusInfo.msg_show)) {
            ToastUtils2.showShortToast(WithdrawBonusActivity.this, bonusInfo.msg_show);
        } else {
            int authenticationStatus = bonusInfo.authentication;
            if (authenticationStatus == -1) {
                showRefusedDialog();
            } else if (authenticationStatus == 0) {
                showUnverifiedDialog();
            } else if (authenticationStatus == 1) {
                showAuthenticatingDialog();
            } else if (bonusInfo.bind_phone == 0) {
                ColorvEvent.onEvent(102100,
                        ColorvEvent.EVENT_BIND_PHONE.values().length,
                        ColorvEvent.EVENT_BIND_PHONE.click_bind_phone.ordinal());
                BindPhoneActivity.showActivity(WithdrawBonusActivity.this, "my_wallet_bonus", false);
            } else if (ValidationUtils.isStringEmpty(bonusInfo.id_card)) {
                showConfirmDialog("提现需要绑定银行卡，前去绑定银行卡？", "绑定", new CommonDialog.ActionListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // performClick reuses the auth button's handler, so the same status
                        // routing and click tracking apply.
                        authButton.performClick();
                    }
                });
            } else if (ValidationUtils.isStringEmpty(bonusInfo.id_card_bank)) {
                showConfirmDialog("提现需要填写开户行，前去填写开户行？", "确定", new CommonDialog.ActionListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // Goes through the branch row's handler, which opens the branch screen
                        // with the stored value.
                        bankLocationLayout.performClick();
                    }
                });
            } else {
                CommonDialog dialog = new CommonDialog(WithdrawBonusActivity.this);
                dialog.setTitle("确定提现？");
                dialog.setCancelText("取消");
                dialog.setConfirmText("确定");
                dialog.setMessage("奖金将以银行卡转账的形式，在审核通过后5个工作日内发送给您(5个工作日不包含当日，周末以及法定节假日)");
                dialog.setListener(new CommonDialog.ActionListener() {
                    @Override
                    public void onCancel() {
                        AppUtil.safeDismiss(dialog);
                    }

                    @Override
                    public void onConfirm() {
                        // Asynchronous Retrofit call. On Android its callbacks arrive on the main
                        // thread, so toasts and refreshUI may be called from them directly.
                        ApiClient.getInstance().getApiService().withdrawBonus()
                                .enqueue(new Callback<BaseResponse<WithdrawBonusResponse>>() {
                                    @Override
                                    public void onResponse(Call<BaseResponse<WithdrawBonusResponse>> call, Response<BaseResponse<WithdrawBonusResponse>> response) {
                                        if (response.body() == null) {
                                            return;
                                        }
                                        int state = response.body().state;
                                        // Only these states are handled. Any other state and a
                                        // null body end silently with no feedback to the user.
                                        switch (state) {
                                            // A reload lets the server's withdraw_applying flag
                                            // disable the button, and the event tells other
                                            // subscribers about the withdrawal. The optional
                                            // message is shown only when both data and message are
                                            // present.
                                            case 200:
                                                //更新Bonus
                                                refreshUI();
                                                EventBus.getDefault().post(new WithDrawSuccessEvent(""));
                                                if (response.body().data != null &&
                                                        response.body().data.message != null) {
                                                    ToastUtils2.showShortToast(WithdrawBonusActivity.this, response.body().data.message);
                                                }

                                                break;
                                            // These states map to fixed toasts: phone not bound,
                                            // balance too low, too many withdrawals, and account
                                            // banned.
                                            case 401001:
                                                ToastUtils2.showShortToast(WithdrawBonusActivity.this, "未绑定手机号");

                                                break;
                                            case 401003:
                                                ToastUtils2.showShortToast(WithdrawBonusActivity.this, "余额不足");

                                                break;
                                            case 401004:
                                                ToastUtils2.showShortToast(WithdrawBonusActivity.this, "超过最大提现次数");

                                                break;
                                            case 401005:
                                                ToastUtils2.showShortToast(WithdrawBonusActivity.this, "账号被封");

                                                break;
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<BaseResponse<WithdrawBonusResponse>> call, Throwable t) {
                                        // Transport failure, with no state code; one generic toast
                                        // covers all causes.
                                        ToastUtils2.showShortToast(WithdrawBonusActivity.this, "提现失败");
                                    }
                                });
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Carries the data part of the withdraw response; only message is read, for the success toast.
     */
    public class WithdrawBonusResponse {
        String message;
    }

    /**
     * Shared two-button dialog with a fixed cancel label; the listener passed in receives both the
     * confirm and the cancel choice.
     */
    public final void showConfirmDialog(String msg, String actionText, CommonDialog.ActionListener actionListener) {
        CommonDialog dialog = new CommonDialog(WithdrawBonusActivity.this);
        dialog.setMessage(msg);
        dialog.setCancelText("取消");
        dialog.setConfirmText(actionText);
        dialog.setListener(actionListener);
        dialog.show();
    }

    public final String ellipsize(String input, int maxLength) {
        // Input no longer than maxLength is returned unchanged; longer input is cut and "..." is
        // appended. refreshUI calls it only after its isStringNotEmpty check.
        if (input.length() <= maxLength) {
            return input;
        }
        return input.substring(0, 20) + "...";
    }

    /**
     * 展示错误的Dialog
     *
     * @param errorMsg
     */
    public final void showErrorDialog(String errorMsg) {
        // Can't be cancelled and shows only the confirm button, so the user must tap it to close
        // the dialog.
        CommonDialog dialog = new CommonDialog(WithdrawBonusActivity.this);
        dialog.setCancelable(false);
        dialog.setCancelVisible(false);
        dialog.setMessage(errorMsg);
        dialog.setConfirmText("知道了");
        dialog.show();
    }

    public final void showUnbindDialog() {
        // Asks first, then asks the server to unbind. Success goes on to SMS verification, and
        // failure shows the server's error_msg or a generic toast.
        showConfirmDialog("确定要解绑银行卡吗", "确定", new CommonDialog.ActionListener() {
            @Override
            public void onConfirm() {
                ApiClient.getInstance().getApiService().unbindBankCard()
                        .enqueue(new Callback<BaseResponse<UnbindBankCardResponse>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<UnbindBankCardResponse>> call, Response<BaseResponse<UnbindBankCardResponse>> response) {
                                if (response.body() == null) {
                                    return;
                                }
                                // Only state 200 moves on. The SMS screen receives bind set to
                                // false, plus the phone number and description from the response.
                                if (response.body().state == 200) {
                                    UnbindBankCardResponse unbindBankCardResponse = response.body().data;
                                    Intent intent = new Intent(WithdrawBonusActivity.this, VerifyBankSMSActivity.class);
                                    intent.putExtra("bind", false);
                                    intent.putExtra("phoneNumber", unbindBankCardResponse.phone_number);
                                    intent.putExtra("textPhoneDesc", unbindBankCardResponse.text_phone_desc);
                                    ActivityUtils.startActivity(intent);
                                } else {
                                    UnbindBankCardResponse unbindBankCardResponse = response.body().data;
                                    // The server's own error text is preferred when present, with
                                    // the generic unbind-failed toast as the fallback.
                                    if (unbindBankCardResponse != null && ValidationUtils.isStringNotEmpty(unbindBankCardResponse.error_msg)) {
                                        ToastUtils2.showShortToast(WithdrawBonusActivity.this, unbindBankCardResponse.error_msg);
                                    } else {
                                        ToastUtils2.showShortToast(WithdrawBonusActivity.this, "解绑失败");
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Call<BaseResponse<UnbindBankCardResponse>> call, Throwable t) {
                                // Network or conversion failure produces the same generic toast as
                                // a rejected request.
                                ToastUtils2.showShortToast(WithdrawBonusActivity.this, "解绑失败");
                            }
                        });
            }

            @Override
            public void onCancel() {

            }
        });
    }

}
