/*
 * Lets a user pick a total amount and a count for a red bag in a live room and submit it. show()
 * fetches the room's pre-data (help image, rotating tip texts and the amount and count option
 * lists). The option pickers are child dialogs that report back through this class's listener
 * methods by writing into tvAmount and tvCount. Those two TextViews are the only record of the
 * selection: getTotalAmount and getCount parse them to enable the send button and to build the
 * create request. The prev and next buttons slide two panels sideways, and the rotating tips run
 * on a self-reposting Handler loop that dismiss() stops.
 */
package cn.galvivo.modules.live_trtc.ui.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import api.ApiClient;
import app.util2.ImageLoader;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.live_trtc.bean.LiveRedBagPreBody;
import cn.galvivo.modules.live_trtc.bean.RedBagCreateBody;
import cn.galvivo.modules.live_trtc.bean.RedBagCreateRequest;
import cn.galvivo.modules.main.ui.activity.DiamondGoodsActivity;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ui.dialog.BaseDialog;
import cn.galvivo.ui.dialog.CommonDialog;
import cn.galvivo.util.AppUtil;
import cn.galvivo.util.ToastUtils2;
import cn.galvivo.util.ValidationUtils;

import cn.galvivo.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveSendRedBagDialog extends BaseDialog implements View.OnClickListener, RedBagMoneySelectDialog.OnMoneySelectListener, RedBagCountSelectDialog.OnCountSelectListener {

    /**
     * Path parameter for both the pre-data and create requests; set it through setRoomId before
     * show(), because show() starts the pre-data request at once.
     */
    public String roomId;
    /**
     * Passed to the picker dialogs; replaced only when a response carries a non-null list, so it
     * stays null until the first successful load.
     */
    public List<LiveRedBagPreBody.ItemRedBagMoney> moneyList;
    public List<LiveRedBagPreBody.ItemRedBagCount> countList;

    /**
     * Target panel of the next slide: true keeps panelLeft and false keeps panelRight once
     * resetPanels runs.
     */
    public boolean showLeft;
    public TextView[] descViews;
    /**
     * Grows on every rotation and is never reset; rotateTips maps it into range with a modulo.
     */
    public int descIndex;
    /**
     * sending blocks a second submit until a create callback clears it; animating stops a new
     * slide from starting while one is running.
     */
    public boolean sending, animating;
    public RedBagMoneySelectDialog moneyDialog;
    public RedBagCountSelectDialog countDialog;
    public CommonDialog confirmDialog;
    // 轮播提示文案的消息
    public final int msgRotate = 0x427;
    /**
     * Each msgRotate message calls rotateTips, which posts the next one 5 s later, so the loop
     * runs until dismiss() removes the pending message.
     */
    public Handler descHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == msgRotate) {
                rotateTips();
            }
        }
    };

    public ImageView btnPrev, btnClose, btnNext, ivHelp;
    public RelativeLayout panelLeft, panelRight, layoutMoney, layoutCount;
    public TextView tvAmountLabel, tvAmount, tvCountLabel, tvCount, tvAmountEmpty, tvCountEmpty;
    public LinearLayout tipContainer;
    public ImageView btnSend;

    /**
     * 300 dp in pixels; during a slide both panels travel exactly this distance.
     */
    public int slideDistance = AppUtil.dp2px(300.0F);

    public LiveSendRedBagDialog(@NonNull Context context) {
        this(context, 0);
    }

    public LiveSendRedBagDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(2131559134);
        initViews();
        // With both TextViews still empty, both counts parse as 0, so the send button starts
        // disabled and both empty hints are shown.
        updateViews();
    }

    @Override
    public void show() {
        super.show();
        // Loading after super.show() means isShowing() is already true when applyPreBody checks
        // it, so the tip rotation can start.
        loadPreBody();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Without this the Handler would keep reposting msgRotate and swapping tip views after the
        // dialog is gone.
        descHandler.removeMessages(msgRotate);
    }

    public final void initViews() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of 0 leaves the content behind the dialog undimmed.
        lp.dimAmount = 0.0F;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        btnPrev = findViewById(2131364295);
        btnClose = findViewById(R.id.iv_close);
        btnNext = findViewById(2131364109);
        panelLeft = findViewById(2131367273);
        panelRight = findViewById(2131367151);
        layoutMoney = findViewById(2131367105);
        tvAmountLabel = findViewById(2131369395);
        tvAmount = findViewById(2131369393);
        layoutCount = findViewById(2131367056);
        tvCountLabel = findViewById(2131369189);
        tvCount = findViewById(2131369187);
        tipContainer = findViewById(2131366031);
        btnSend = findViewById(2131364508);
        ivHelp = findViewById(2131364296);
        tvAmountEmpty = findViewById(2131369396);
        tvCountEmpty = findViewById(2131369190);
        btnPrev.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        layoutMoney.setOnClickListener(this);
        layoutCount.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        getWindow().setBackgroundDrawableResource(2131235165);
        updateViews();
    }

    public final void loadPreBody() {
        // Retrofit on Android delivers these callbacks on the main thread, so the callbacks can
        // touch views directly; on failure nothing is shown and the lists keep their earlier
        // values.
        ApiClient.getInstance().getApiService().getRedBagPre(roomId).enqueue(new Callback<BaseResponse<LiveRedBagPreBody>>() {
            @Override
            public void onFailure(Call<BaseResponse<LiveRedBagPreBody>> apiCall, Throwable t) { apiCall.cancel(); }

            @Override
            public void onResponse(Call<BaseResponse<LiveRedBagPreBody>> apiCall, Response<BaseResponse<LiveRedBagPreBody>> apiResponse) {
                // Retrofit returns a null body for unsuccessful HTTP responses, so those are
                // ignored.
                if (apiResponse.body() != null)
                    applyPreBody(apiResponse.body().data);
            }
        });
    }

    /**
     * Builds one centred 13sp TextView per tip string, stores the option lists, and starts tip
     * rotation only when the dialog is visible.
     */
    public final void applyPreBody(LiveRedBagPreBody body) {
        if (body == null) return;
        ImageLoader.loadImageWithDefaults(getContext(), body.help_url, 0, ivHelp);
        if (ValidationUtils.isCollectionNotEmpty(body.desc_list)) {
            descViews = new TextView[body.desc_list.size()];
            for (int i = 0; i < descViews.length; i++) {
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(13);
                tv.setTextColor(Color.parseColor("#FFBDBE"));
                tv.setText(body.desc_list.get(i));
                descViews[i] = tv;
            }
            if (isShowing())
                descHandler.sendEmptyMessage(msgRotate);
        }
        if (body.total_list != null)
            moneyList = body.total_list;
        if (body.num_list != null)
            countList = body.num_list;
    }

    /**
     * Example: amount text "100" and count text "" give 100 and 0, so the button gets the disabled
     * image, the amount row shows its value and the count row shows its empty hint.
     */
    public final void updateViews() {
        if (getTotalAmount() > 0 && getCount() > 0) {
            btnSend.setImageResource(2131234299);
            btnSend.setEnabled(true);
        } else {
            btnSend.setImageResource(2131234300);
            btnSend.setEnabled(false);
        }
        if (getTotalAmount() > 0) {
            tvAmountEmpty.setVisibility(View.GONE);
            tvAmountLabel.setVisibility(View.VISIBLE);
            tvAmount.setVisibility(View.VISIBLE);
        } else {
            tvAmountEmpty.setVisibility(View.VISIBLE);
            tvAmountLabel.setVisibility(View.GONE);
            tvAmount.setVisibility(View.GONE);
        }
        if (getCount() > 0) {
            tvCountEmpty.setVisibility(View.GONE);
            tvCountLabel.setVisibility(View.VISIBLE);
            tvCount.setVisibility(View.VISIBLE);
        } else {
            tvCountEmpty.setVisibility(View.VISIBLE);
            tvCountLabel.setVisibility(View.GONE);
            tvCount.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the selected amount from tvAmount; empty or non-numeric text, or a value beyond int
     * range, throws NumberFormatException, which is caught so the result is 0. For example "50"
     * gives 50 and "" gives 0.
     */
    public final int getTotalAmount() {
        String text = tvAmount.getText().toString();
        if (text != null) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    public final int getCount() {
        String text = tvCount.getText().toString();
        if (text != null) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    /**
     * Example with 3 tips: descIndex 4 shows tip 4 % 3 = 1. The next rotation is scheduled for 5 s
     * later, and the index is then incremented.
     */
    public final void rotateTips() {
        tipContainer.removeAllViews();
        tipContainer.addView(descViews[descIndex % descViews.length]);
        descHandler.sendEmptyMessageDelayed(msgRotate, 5000);
        descIndex++;
    }

    /**
     * Clears the old picker's listener before dismissing it, so any late callback from that
     * instance is ignored. A fresh picker is then built with the current moneyList.
     */
    public final void showMoneyDialog() {
        if (moneyDialog != null) {
            moneyDialog.setListener(null);
            AppUtil.safeDismiss(moneyDialog);
        }
        moneyDialog = new RedBagMoneySelectDialog(getContext(), moneyList);
        moneyDialog.show();
        moneyDialog.setListener(this);
    }

    public final void showCountDialog() {
        if (countDialog != null) {
            countDialog.setListener(null);
            AppUtil.safeDismiss(countDialog);
        }
        countDialog = new RedBagCountSelectDialog(getContext(), countList);
        countDialog.show();
        countDialog.setListener(this);
    }

    @Override
    public String getTitle() {
        return "直播发红包";
    }

    /**
     * Animates from 0 to slideDistance over 240 ms. With showLeft and a distance of 300 px, a
     * value of 100 puts panelLeft at -200 as it comes in from the left and panelRight at 100 as it
     * leaves. Otherwise panelRight is at 200 and panelLeft at -100.
     */
    public final void slidePanels() {
        animating = true;
        ValueAnimator va = ValueAnimator.ofInt(0, slideDistance);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (showLeft) {
                    panelLeft.setTranslationX(value - slideDistance);
                    panelRight.setTranslationX(value);
                } else {
                    panelRight.setTranslationX(slideDistance - value);
                    panelLeft.setTranslationX(-value);
                }
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both panels must be visible during the slide, because the outgoing panel has to
                // stay on screen while it moves away.
                panelLeft.setVisibility(View.VISIBLE);
                panelRight.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetPanels();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resetPanels();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.setDuration(240);
        va.start();
    }

    /**
     * Runs on both end and cancel so animating is always cleared. Zeroing the translations lets
     * the next slide start from rest.
     */
    public final void resetPanels() {
        animating = false;
        if (showLeft) {
            panelLeft.setVisibility(View.VISIBLE);
            panelRight.setVisibility(View.GONE);
        } else {
            panelLeft.setVisibility(View.GONE);
            panelRight.setVisibility(View.VISIBLE);
        }
        panelLeft.setTranslationX(0);
        panelRight.setTranslationX(0);
    }

    /**
     * Reads the selection back from the TextViews; the send button is enabled only when both
     * values are above 0.
     */
    public final void sendRedBag() {
        RedBagCreateRequest request = new RedBagCreateRequest();
        request.total = getTotalAmount();
        request.num = getCount();
        ApiClient.getInstance()
                .getApiService()
                .createRedBag(roomId, request)
                .enqueue(new Callback<BaseResponse<RedBagCreateBody>>() {
                    @Override
                    public void onFailure(Call<BaseResponse<RedBagCreateBody>> apiCall, Throwable t) {
                        // Clearing the flag re-enables the send button so the user can retry.
                        sending = false;
                        ToastUtils2.showShortToast(getContext(), "网络异常，请稍后重试");
                    }

                    @Override
                    public void onResponse(Call<BaseResponse<RedBagCreateBody>> apiCall, Response<BaseResponse<RedBagCreateBody>> apiResponse) {
                        sending = false;
                        // The flag is already cleared, so a null body simply allows a new attempt.
                        if (apiResponse.body() == null) return;
                        int code = apiResponse.body().state;
                        if (code == 200) {
                            if (ValidationUtils.isStringNotEmpty(apiResponse.body().msg))
                                ToastUtils2.showShortToast(apiResponse.body().msg);
                            RedBagCreateBody body = apiResponse.body().data;
                            if (body != null && body.dialog != null) {
                                new LiveConsumeRemindDialog(getContext()).showDialog(body.dialog);
                                // 强制弹窗时，不关闭红包弹窗
                                if ("interrupt".equals(body.dialog.type)) return;
                            }
                            // Dismissing also stops the tip loop.
                            dismiss();
                        } else if (code == 401001) {
                            // The recharge prompt this opens says the balance is too low.
                            showRechargeDialog();
                        } else {
                            ToastUtils2.showShortToast(getContext(), apiResponse.body().msg);
                        }
                    }
                });
    }

    /**
     * Returns early when a prompt is already visible, so repeated failures don't stack dialogs.
     * The prompt can't be cancelled by back or outside taps; confirm opens the goods screen tagged
     * "sendredbag", and cancel does nothing.
     */
    public final void showRechargeDialog() {
        if (confirmDialog != null && confirmDialog.isShowing())
            return;
        confirmDialog = new CommonDialog(getContext());
        confirmDialog.setMessage("当前余额不足，是否去充值");
        confirmDialog.setTitle(MyApplication.getToString(2131888527));
        confirmDialog.setCancelText(MyApplication.getToString(2131886412));
        confirmDialog.setConfirmText(MyApplication.getToString(2131886566));
        confirmDialog.setCancelable(false);
        confirmDialog.setListener(new CommonDialog.ActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                DiamondGoodsActivity.showActivity(getContext(), "sendredbag");
            }
        });
        confirmDialog.show();
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void onSelected(String money) {
        // The chosen string goes straight into tvAmount, where getTotalAmount later parses it.
        tvAmount.setText(money);
        updateViews();
    }

    @Override
    public void onMoneyCancel() {
    }

    @Override
    public void onCountSelected(String count) {
        tvCount.setText(count);
        updateViews();
    }

    @Override
    public void onCountCancel() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131364295:
                // A press during a slide still updates showLeft, and resetPanels uses the new
                // value when the current animation ends.
                showLeft = false;
                if (!animating) slidePanels();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case 2131364109:
                showLeft = true;
                if (!animating) slidePanels();
                break;
            case 2131367105:
                showMoneyDialog();
                break;
            case 2131367056:
                showCountDialog();
                break;
            case 2131364508:
                // The Retrofit callbacks are posted to the main thread, so they run after this
                // handler returns and set sending to false only after it has been set to true
                // here.
                if (!sending) {
                    sendRedBag();
                    sending = true;
                }
                break;
        }
    }

}
