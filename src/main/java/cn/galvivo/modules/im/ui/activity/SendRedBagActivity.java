/*
 * Screen for sending a group red packet of diamonds, in either a normal mode or a keyword
 * ("diamond") mode. onCreate reads the group id, member count and starting mode from the intent,
 * then initView binds the views, attaches text watchers that rerun updateSendButton, and shows the
 * starting mode. updateSendButton checks the active mode's amount and count, and through
 * setSendEnabled stores a per-mode flag that onClick checks before calling sendNormalRedBag or
 * sendDiamondRedBag. Both send methods post to the same group endpoint and clear their in-flight
 * flag in the callback. While the screen is resumed, tipHandler rotates three tip texts every five
 * seconds.
 */
package cn.galvivo.modules.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.im.chat.ChatNoticeChecker;

import analytics2.StatUtil;

import cn.galvivo.R;
import cn.galvivo.application.BaseActivity;
import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.im.model.bean.SendRedBagBody;
import cn.galvivo.modules.main.ui.activity.BindPhoneActivity;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.network.bean.EmptyResponse;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.LogUtil;
import cn.galvivo.util.ValidationUtils;

import navigation.PushJumpHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;

public class SendRedBagActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by showActivity (writer) and onCreate (reader); the mode flag uses
     * the literal key "normal" in both places instead of a constant.
     */
    public static final String GROUPID = "groupid";
    public static final String MEMBERCOUNT = "groupmembercount";
    public TextView headerLabel;
    public EditText normalTotalInput;
    public TextView memberCountLabel;
    public EditText normalCountInput;
    public EditText normalKeywordInput;
    public TextView normalSendTab;
    public LinearLayout tipContainer;
    public TextView errorText;
    public TextView totalDiamondsHint;
    public TextView packetCountHint;
    /**
     * Holds exactly three tips built in initView; showNextTip indexes it with tipIndex % 3, so the
     * length must stay 3.
     */
    public TextView[] tipViews;
    /**
     * Used as the Handler message code for tip rotation, not as an activity request code; every
     * post and removeMessages call uses this same value.
     */
    public final int requestCode = 1043;
    /**
     * Keyword limit in characters. The input filters allow one more character, so the watchers can
     * detect the overflow, trim it back and show a toast.
     */
    public int maxKeywordLength = 18; //关键字长度
    /**
     * Counts rotations and is never reset; the modulo in showNextTip keeps it inside the tip array
     * even after many cycles.
     */
    public int tipIndex;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity (the
     * main thread), so handleMessage may touch views directly.
     */
    public Handler tipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case requestCode:
                    showNextTip();
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    public int groupMemberCount;
    public String groupId;
    public boolean isNormalRedBag;

    /**
     * Packs the group id, member count and mode into extras that onCreate reads back. When
     * isClearTop is true, launching is delegated to PushJumpHandler.launchIntent instead of a
     * plain startActivity.
     */
    public static void showActivity(Context context, String groupId, int groupMemberCount, boolean isNormalRedBag, boolean isClearTop) {
        Intent intent = new Intent(context, SendRedBagActivity.class);
        intent.putExtra(GROUPID, groupId);
        intent.putExtra(MEMBERCOUNT, groupMemberCount);
        intent.putExtra("normal", isNormalRedBag);
        if (isClearTop) {
            PushJumpHandler.launchIntent(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    public LinearLayout normalContainer;
    public LinearLayout diamondContainer;
    public EditText keywordInput;
    public EditText diamondTotalInput;
    public TextView diamondMemberLabel;
    public EditText diamondCountInput;
    public TextView normalSendButton;
    public TextView diamondTotalHint;
    public TextView diamondCountHint;

    /**
     * Must run after the intent extras are read, because both member labels print
     * groupMemberCount. It also has to finish binding every field before any watcher fires, since
     * the watchers call updateSendButton, which reads views from both modes.
     */
    public final void initView() {
        headerLabel = findViewById(R.id.title);
        normalTotalInput = findViewById(R.id.diamond_input);
        memberCountLabel = findViewById(R.id.tag);
        // Shows "this group has N members", e.g. "本群共25人" for a count of 25; the diamond panel
        // label below repeats the same text.
        memberCountLabel.setText("本群共" + groupMemberCount + "人");
        normalCountInput = findViewById(R.id.count_input);
        normalKeywordInput = findViewById(R.id.keyword_input);
        normalSendTab = findViewById(R.id.send_diamond);
        tipContainer = findViewById(R.id.tip_container);
        errorText = findViewById(R.id.error_text);
        totalDiamondsHint = findViewById(R.id.total_diamonds_hint);
        packetCountHint = findViewById(R.id.packet_count_hint);
        tipViews = new TextView[3];
        normalModeTab = findViewById(R.id.normal_mode);
        normalModePanel = findViewById(R.id.normal_panel);
        diamondModeTab = findViewById(R.id.diamond_mode);
        diamondModePanel = findViewById(R.id.diamond_panel);
        normalContainer = findViewById(R.id.normal_container);
        diamondContainer = findViewById(R.id.diamond_container);
        keywordInput = findViewById(R.id.keyword);
        diamondTotalInput = findViewById(R.id.total);
        diamondMemberLabel = findViewById(R.id.member_label);
        diamondMemberLabel.setText("本群共" + groupMemberCount + "人");
        diamondCountInput = findViewById(R.id.count);
        diamondTotalHint = findViewById(R.id.total_hint);
        diamondCountHint = findViewById(R.id.count_hint);
        normalSendButton = findViewById(R.id.send_red_bag);

        // Builds the three tip TextViews once. Because the array length is 3, pos equals i, so tip
        // k lands in slot k.
        for (int i = 0; i < tipViews.length; i++) {
            TextView tipView = new TextView(this);
            tipView.setGravity(Gravity.CENTER);
            tipView.setTextSize(14);
            tipView.setTextColor(Color.parseColor("#999999"));
            int pos = i % 3;
            if (pos == 0) {
                tipView.setText("未领取的红包将于24小时后退还");
            } else if (pos == 1) {
                tipView.setText("对方领取的红包最小为1钻石");
            } else if (pos == 2) {
                tipView.setText("可直接使用收到的钻石发红包");
            }
            tipViews[pos] = tipView;
        }

        errorText.setVisibility(View.GONE);

        // Only the first tip is shown initially; rotation starts from onResume's delayed message.
        tipContainer.addView(tipViews[0]);

        // The four amount and count watchers share one pattern: an empty field shows its
        // placeholder hint, any text hides it, and every change re-validates the send button for
        // the current mode.
        normalTotalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    totalDiamondsHint.setVisibility(View.VISIBLE);
                } else {
                    totalDiamondsHint.setVisibility(View.GONE);
                }
                updateSendButton();
            }
        });

        diamondTotalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    diamondTotalHint.setVisibility(View.VISIBLE);
                } else {
                    diamondTotalHint.setVisibility(View.GONE);
                }
                updateSendButton();
            }
        });

        normalCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    packetCountHint.setVisibility(View.VISIBLE);
                } else {
                    packetCountHint.setVisibility(View.GONE);
                }
                updateSendButton();
            }
        });

        diamondCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    diamondCountHint.setVisibility(View.VISIBLE);
                } else {
                    diamondCountHint.setVisibility(View.GONE);
                }
                updateSendButton();
            }
        });

        // LengthFilter of maxKeywordLength + 1 (19) lets one extra character through, so
        // afterTextChanged can see length 19 and react with a toast instead of blocking the key
        // silently.
        normalKeywordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxKeywordLength + 1)});
        normalKeywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSendButton();

                // Typing the 19th character cuts the text back to 18 and moves the cursor to the
                // end. The setText call re-enters this watcher with length 18, which only
                // re-validates and does not toast again.
                if (editable.length() > maxKeywordLength) {
                    String limitStr = editable.toString().substring(0, maxKeywordLength);
                    normalKeywordInput.setText(limitStr);
                    normalKeywordInput.setSelection(limitStr.length());
                    ToastUtils2.showShortToast(SendRedBagActivity.this, "最多可输入" + maxKeywordLength + "字");
                }
            }
        });

        // Same overflow handling as the normal keyword field, applied to the diamond-mode keyword
        // field.
        keywordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxKeywordLength + 1)});
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSendButton();

                if (editable.length() > maxKeywordLength) {
                    String limitStr = editable.toString().substring(0, maxKeywordLength);
                    keywordInput.setText(limitStr);
                    keywordInput.setSelection(limitStr.length());
                    ToastUtils2.showShortToast(SendRedBagActivity.this, "最多可输入" + maxKeywordLength + "字");
                }
            }
        });

        // Both send views and both mode tabs go to onClick, which tells them apart by view id; the
        // back button has its own listener below.
        normalSendTab.setOnClickListener(this);
        normalSendButton.setOnClickListener(this);
        normalModeTab.setOnClickListener(this);
        diamondModeTab.setOnClickListener(this);

        // The intent flag names the normal mode, so the diamond mode is its negation; with the
        // default of true the screen opens in normal mode.
        diamondMode = !isNormalRedBag;
        updateModeTabs();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendRedBagActivity.this.finish();
                StatUtil.onEvent(51503002);
            }
        });
    }

    /**
     * Enables sending only when total > 0, count > 0 and total >= count, because each packet needs
     * at least one diamond. Examples: total 10, count 5 enables; total 5, count 10 disables and
     * shows the error; total 0 or an empty count disables with no error. The error appears only
     * when both numbers are positive but the total is smaller.
     */
    public final void updateSendButton() {
        if (diamondMode) {
            // The inner condition is true for every case except "both positive and total < count",
            // which is the only case that gets the visible message.
            if (getTotalDiamonds() <= 0 || getPacketCount() <= 0 || getTotalDiamonds() < getPacketCount()) {
                if (getTotalDiamonds() <= 0 || getPacketCount() <= 0 || getTotalDiamonds() >= getPacketCount()) {
                    errorText.setVisibility(View.GONE);
                    setSendEnabled(false);
                } else {
                    setSendEnabled(false);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("钻石数需大于等于红包个数");
                }
            } else {
                setSendEnabled(true);
                errorText.setVisibility(View.GONE);
            }

            // the diamond red bag cannot be sent without a keyword
            if (!ValidationUtils.isStringNotEmpty(keywordInput.getText().toString().trim())) {
                setSendEnabled(false);
            }

        } else {
            // Normal mode repeats the amount rules without a keyword requirement, because
            // getKeyword supplies a default greeting there.
            if (getTotalDiamonds() <= 0 || getPacketCount() <= 0 || getTotalDiamonds() < getPacketCount()) {
                if (getTotalDiamonds() <= 0 || getPacketCount() <= 0 || getTotalDiamonds() >= getPacketCount()) {
                    errorText.setVisibility(View.GONE);
                    setSendEnabled(false);
                } else {
                    setSendEnabled(false);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("钻石数需大于等于红包个数");
                }
            } else {
                setSendEnabled(true);
                errorText.setVisibility(View.GONE);
            }
        }
    }


    public TextView normalModeTab;
    public View normalModePanel;
    public TextView diamondModeTab;
    public View diamondModePanel;
    /**
     * Chooses which inputs getTotalDiamonds, getPacketCount, getKeyword and setSendEnabled read or
     * write. It is set from the intent in initView and changed by the two mode tabs.
     */
    public boolean diamondMode = false;

    /**
     * Only switches visibility and tab colours: the active tab is coloured #F55A45 and the
     * inactive one #999999. It does not re-run validation, so each mode keeps the send flag from
     * its own last evaluation.
     */
    public final void updateModeTabs() {
        if (diamondMode) {
            diamondContainer.setVisibility(View.VISIBLE);
            normalContainer.setVisibility(View.GONE);
            diamondModePanel.setVisibility(View.VISIBLE);
            normalModePanel.setVisibility(View.GONE);
            diamondModeTab.setTextColor(Color.parseColor("#F55A45"));
            normalModeTab.setTextColor(Color.parseColor("#999999"));
        } else {
            diamondContainer.setVisibility(View.GONE);
            normalContainer.setVisibility(View.VISIBLE);
            diamondModePanel.setVisibility(View.GONE);
            normalModePanel.setVisibility(View.VISIBLE);
            diamondModeTab.setTextColor(Color.parseColor("#999999"));
            normalModeTab.setTextColor(Color.parseColor("#F55A45"));
        }
    }

    /**
     * Swaps in the tip at tipIndex % 3 and schedules itself again in 5000 ms, so it runs every
     * five seconds until the messages are removed. The first call shows tip 0, the same tip
     * initView already added, then tip 1 at 10 s and tip 2 at 15 s after resume.
     */
    public final void showNextTip() {
        tipContainer.removeAllViews();
        tipContainer.addView(tipViews[tipIndex % 3]);
        tipHandler.sendEmptyMessageDelayed(requestCode, 5000);
        tipIndex++;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_send_red_bag);

        //群成员数量
        groupMemberCount = getIntent().getIntExtra(MEMBERCOUNT, 0);
        groupId = getIntent().getStringExtra(GROUPID);
        isNormalRedBag = getIntent().getBooleanExtra("normal", true);
        // finish() only schedules closing; execution continues into initView, so the views are
        // still bound for this instance.
        if (!ValidationUtils.isStringNotEmpty(groupId)) {
            this.finish();
        }

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the pending self-reposting tip message so the handler stops posting to this
        // activity once it is destroyed.
        tipHandler.removeMessages(requestCode);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing removes the pending tip message, so rotation runs only while the screen is in
        // the foreground.
        tipHandler.removeMessages(requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume posts exactly one delayed message; pairing this with the removal in onPause
        // keeps at most one rotation chain alive.
        tipHandler.sendEmptyMessageDelayed(requestCode, 5000);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Diamond mode trims the keyword, but normal mode sends the text as typed. Any value that
     * fails the emptiness check is replaced by the default greeting "群里的朋友大家好".
     */
    public final String getKeyword() {
        String key;
        if (diamondMode) {
            key = keywordInput.getText().toString().trim();
        } else {
            key = normalKeywordInput.getText().toString();

        }
        if (!ValidationUtils.isStringNotEmpty(key)) {
            key = "群里的朋友大家好";
        }
        return key;
    }

    /**
     * Parses the active mode's total. Empty text returns 0, and text that Integer.parseInt
     * rejects, such as a value above 2147483647, is logged and also returns 0, which
     * updateSendButton then treats as invalid.
     */
    public final int getTotalDiamonds() {
        String totalDiamondStr;
        if (diamondMode) {
            totalDiamondStr = diamondTotalInput.getText().toString();
        } else {
            totalDiamondStr = normalTotalInput.getText().toString();
        }

        if (ValidationUtils.isStringNotEmpty(totalDiamondStr)) {
            try {
                return Integer.parseInt(totalDiamondStr);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        return 0;
    }

    /**
     * Same parsing rules as getTotalDiamonds, applied to the packet count of the active mode.
     */
    public final int getPacketCount() {
        String totalPacketCount;
        if (diamondMode) {
            totalPacketCount = diamondCountInput.getText().toString();
        } else {
            totalPacketCount = normalCountInput.getText().toString();
        }

        if (ValidationUtils.isStringNotEmpty(totalPacketCount)) {
            try {
                return Integer.parseInt(totalPacketCount);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        return 0;
    }

    /**
     * Set by setSendEnabled for the mode that was active at the time; onClick checks these before
     * sending.
     */
    public boolean canSendNormal;
    public boolean canSendDiamond;
    /**
     * In-flight guards: onClick sets one before its request, and only that request's callback
     * clears it, so repeated taps during a pending call are ignored.
     */
    public boolean normalSending = false;
    public boolean diamondSending = false;

    /**
     * Sends the keyword in body.keyword, while the normal variant puts the same value in
     * body.desc; the two differ in no other field.
     */
    public final void sendDiamondRedBag() {
        SendRedBagBody body = new SendRedBagBody();
        body.total = getTotalDiamonds();
        body.num = getPacketCount();
        body.keyword = getKeyword();

        StatUtil.onEvent(51503006);

        ApiClient.getInstance().getApiService().sendGroupRedBag(groupId, body).enqueue(new Callback<BaseResponse<EmptyResponse>>() {

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                // Cleared before inspecting the body, so the user can retry after any response,
                // including one with a null body, which produces no message.
                diamondSending = false;

                if (response.body() != null) {
                    // State 200 shows a success toast and closes the screen; 401001 opens the
                    // recharge prompt; any other state shows the server's msg.
                    if (response.body().state == 200) {
                        ToastUtils2.showShortToast(SendRedBagActivity.this, "发送红包成功");
                        SendRedBagActivity.this.finish();
                    } else if (response.body().state == 401001) {
                        showRechargeDialogBox();
                    } else {
                        ToastUtils2.showShortToast(SendRedBagActivity.this, response.body().msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                diamondSending = false;
            }
        });
    }

    /**
     * Same request flow as sendDiamondRedBag, but guarded by normalSending and carrying the
     * keyword as body.desc.
     */
    public final void sendNormalRedBag() {
        SendRedBagBody body = new SendRedBagBody();
        body.total = getTotalDiamonds();
        body.num = getPacketCount();
        body.desc = getKeyword();

        StatUtil.onEvent(51503004);

        ApiClient.getInstance().getApiService().sendGroupRedBag(groupId, body).enqueue(new Callback<BaseResponse<EmptyResponse>>() {

            @Override
            public void onResponse(Call<BaseResponse<EmptyResponse>> call, Response<BaseResponse<EmptyResponse>> response) {
                normalSending = false;

                if (response.body() != null) {
                    if (response.body().state == 200) {
                        ToastUtils2.showShortToast(SendRedBagActivity.this, "发送红包成功");
                        SendRedBagActivity.this.finish();
                    } else if (response.body().state == 401001) {
                        showRechargeDialogBox();
                    } else {
                        ToastUtils2.showShortToast(SendRedBagActivity.this, response.body().msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<EmptyResponse>> call, Throwable t) {
                normalSending = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_diamond:
                // The view with id send_diamond is the normal-mode send control, gated by
                // canSendNormal.
                if (canSendNormal && !normalSending) {
                    // A non-empty showMessage blocks sending and is shown as a toast; a
                    // needBindPhone value of 1 opens phone binding instead. Both checks run before
                    // the in-flight flag is set, so neither blocks a later attempt.
                    if (ValidationUtils.isStringNotEmpty(ChatNoticeChecker.showMessage)) {
                        ToastUtils2.showShortToast(mContext, ChatNoticeChecker.showMessage);
                        return;
                    }
                    if (1 == ChatNoticeChecker.needBindPhone) {
                        BindPhoneActivity.showActivity(mContext, "chat_detail", false);
                        return;
                    }
                    // Set before the asynchronous call starts, so a second tap arriving before the
                    // callback finds the flag already true and does nothing.
                    normalSending = true;
                    sendNormalRedBag();
                }
                break;

            // The view with id send_red_bag is the diamond-mode send control, gated by
            // canSendDiamond with the same pre-checks.
            case R.id.send_red_bag:
                if (canSendDiamond && !diamondSending) {
                    if (ValidationUtils.isStringNotEmpty(ChatNoticeChecker.showMessage)) {
                        ToastUtils2.showShortToast(mContext, ChatNoticeChecker.showMessage);
                        return;
                    }
                    if (1 == ChatNoticeChecker.needBindPhone) {
                        BindPhoneActivity.showActivity(mContext, "chat_detail", false);
                        return;
                    }
                    diamondSending = true;
                    sendDiamondRedBag();
                }
                break;

            case R.id.normal_mode:
                diamondMode = false;
                updateModeTabs();
                StatUtil.onEvent(51503003);
                break;

            case R.id.diamond_mode:
                diamondMode = true;
                updateModeTabs();
                StatUtil.onEvent(51503005);
                break;
        }
    }

    /**
     * Kept so that a second 401001 response while the prompt is open does not stack another
     * dialog.
     */
    public CommonDialog rechargeDialog;

    public final void showRechargeDialogBox() {
        // Skips the dialog when the activity is closing, since a dialog needs a live window.
        if (isFinishing()) return;
        // A new dialog is built only when none exists or the previous one is no longer showing.
        if (rechargeDialog == null || !rechargeDialog.isShowing()) {
            rechargeDialog = new CommonDialog(this);
            rechargeDialog.setMessage("当前余额不足，是否去充值");
            rechargeDialog.setTitle(MyApplication.getToString(R.string.message_notify));
            rechargeDialog.setCancelText(MyApplication.getToString(R.string.cancel));
            rechargeDialog.setConfirmText(MyApplication.getToString(R.string.confirm));
            // Not cancelable, so the user must pick one of the two buttons; confirm opens the
            // diamond purchase screen with source "sendredbag", and cancel does nothing here.
            rechargeDialog.setCancelable(false);

            rechargeDialog.setListener(new CommonDialog.ActionListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    DiamondGoodsActivity.showActivity(SendRedBagActivity.this, "sendredbag");
                }
            });

            rechargeDialog.show();
        }
    }

    /**
     * Writes only the active mode's flag and restyles only that mode's send view: diamond mode
     * uses normalSendButton (send_red_bag), and normal mode uses normalSendTab (send_diamond).
     */
    public final void setSendEnabled(boolean enabled) {
        if (diamondMode) {
            canSendDiamond = enabled;
            if (enabled) {
                normalSendButton.setBackgroundResource(R.drawable.red_bag_send_enabled);
            } else {
                normalSendButton.setBackgroundResource(R.drawable.red_bag_send_disabled);
            }
        } else {
            canSendNormal = enabled;
            if (enabled) {
                normalSendTab.setBackgroundResource(R.drawable.red_bag_send_enabled);
            } else {
                normalSendTab.setBackgroundResource(R.drawable.red_bag_send_disabled);
            }
        }
    }
}
