/*
 * Shows one fixed title, paid or failed, above the message it is given. The done button finishes
 * the screen. The three static key methods name the intent extras, so the opener and the presenter
 * that reads them agree on the same strings.
 */
package cn.galvivo.modules.main.ui.activity;

import android.widget.TextView;

import app.business.DiamondRechargeResultPresenter;
import cn.galvivo.R;
import cn.galvivo.mvp.base.BaseMvpActivity;

/**
 * The diamond recharge's result: paid or not, with the message the opener gives (its presenter,
 * DiamondRechargeResultPresenter, reads the extras).
 */
public class DiamondRechargePayResultActivity
        extends BaseMvpActivity<DiamondRechargePayResultActivity, DiamondRechargeResultPresenter> {
    private TextView titleText;
    private TextView messageText;

    /**
     * The extra keys are returned by methods, not constants. Whoever builds the result intent must
     * use these exact strings.
     */
    public static String successKey() {
        return "recharge_success";
    }

    public static String failMsgKey() {
        return "recharge_fail_msg";
    }

    public static String successMsgKey() {
        return "recharge_success_msg";
    }

    @Override
    public Class<DiamondRechargeResultPresenter> getPresenterClass() {
        return DiamondRechargeResultPresenter.class;
    }

    @Override
    public int layoutId() {
        return R.layout.activity_diamond_recharge_pay_result;
    }

    @Override
    public void initView() {
        titleText = findViewById(R.id.diamond_pay_result_title);
        messageText = findViewById(R.id.diamond_pay_result_msg);
        findViewById(R.id.diamond_pay_result_done).setOnClickListener(v -> finish());
    }

    /**
     * Both show methods write into views that initView looks up, so they may only be called after
     * initView has run.
     */
    public void showPaySuccess(String message) {
        titleText.setText(R.string.pay_success);
        messageText.setText(message);
    }

    public void showPayFail(String message) {
        titleText.setText(R.string.pay_fail);
        messageText.setText(message);
    }
}
