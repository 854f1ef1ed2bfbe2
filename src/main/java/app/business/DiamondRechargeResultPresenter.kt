/*
 * Presenter for the recharge result screen: onCreate reads the success flag and both messages from
 * the intent, using keys supplied by the activity, then shows the success or failure view once. A
 * missing flag defaults to false, which shows the failure view.
 */
package app.business

import android.os.Bundle
import app.base.mvp.RxPresenter
import cn.galvivo.modules.main.ui.activity.DiamondRechargePayResultActivity

/**
 * 钻石充值支付结果的业务逻辑
 */
class DiamondRechargeResultPresenter : RxPresenter<DiamondRechargePayResultActivity>() {

    var recharged:Boolean? = null
    var failMsg:String? = null
    var successMsg:String? = null

    val logTag = DiamondRechargeResultPresenter::class.java.simpleName

    override fun onCreate(bundle:Bundle?) {
        super.onCreate(bundle)
        recharged = view?.intent?.getBooleanExtra(DiamondRechargePayResultActivity.successKey(), false)
        failMsg = view?.intent?.getStringExtra(DiamondRechargePayResultActivity.failMsgKey())
        successMsg = view?.intent?.getStringExtra(DiamondRechargePayResultActivity.successMsgKey())

        // recharged is also null when there is no view, which takes the failure branch as a no-op.
        if (recharged == true) {
            view?.showPaySuccess(successMsg)
        } else {
            view?.showPayFail(failMsg)
        }
    }

}
