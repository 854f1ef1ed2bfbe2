/*
 * Shows the result of identity verification. A Boolean argument picks between the success and
 * failure layouts, and a place string changes the message and the withdraw label. onViewCreated
 * binds the views and calls initView, which applies both arguments and forwards close, withdraw
 * and skip clicks to the ResultActionListener. With no listener set, those clicks do nothing.
 */
package cn.galvivo.modules.live_trtc.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.modules.main.ui.fragment.BaseFragment
import cn.galvivo.util.LogUtil

class LiveHostAuthResultFragment : BaseFragment() {

    private var listener: ResultActionListener? = null
    private var successLayout: RelativeLayout? = null
    private var failLayout: RelativeLayout? = null
    private var contentLayout: RelativeLayout? = null
    private var closeButton: ImageView? = null
    private var withdrawButton: TextView? = null
    private var skipButton: TextView? = null
    private var messageText: TextView? = null

    private val TAG: String = LiveHostAuthResultFragment::class.java.simpleName
    /**
     * Null only when there are no arguments, because getBoolean gives false for a missing key.
     * Null and false both show the failure layout.
     */
    private var authSuccess: Boolean? = null
    private var place: String? = null

    interface ResultActionListener {
        fun onClose()
        fun onWithdraw()
        fun onSkip()
    }

    fun getListener(): ResultActionListener? = listener

    fun setListener(listener: ResultActionListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.live_trtc_fragment_auth_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        successLayout = view.findViewById(R.id.rl_success)
        failLayout = view.findViewById(R.id.rl_fail)
        closeButton = view.findViewById(R.id.iv_close)
        withdrawButton = view.findViewById(R.id.tv_withdraw)
        skipButton = view.findViewById(R.id.tv_skip)
        contentLayout = view.findViewById(R.id.rl_dialog)
        messageText = view.findViewById(R.id.tv_message)

        initView()
    }

    fun initView() {
        authSuccess = arguments?.getBoolean(TYPE_KEY)
        place = arguments?.getString(TYPE_KEY_PLACE)
        LogUtil.debug(TAG, "initView,authSuccess=$authSuccess,place=$place")
        if (authSuccess == true) {
            successLayout?.visibility = View.VISIBLE
            failLayout?.visibility = View.GONE
        } else {
            successLayout?.visibility = View.GONE
            failLayout?.visibility = View.VISIBLE
        }
        // Asks the dialog container to lay out again after the visibility change.
        contentLayout?.requestLayout()
        closeButton?.setOnClickListener {
            listener?.onClose()
        }
        withdrawButton?.setOnClickListener {
            listener?.onWithdraw()
        }
        skipButton?.setOnClickListener {
            listener?.onSkip()
        }
        // Any place other than "live", including a missing one, replaces the message and the
        // withdraw label whatever authSuccess is. For "live" the inflated text stays.
        if ("live" != place) {
            messageText?.text = "恭喜您实名认证成功,开启提现权限"
            withdrawButton?.text = "我要提现"
        }
    }

    companion object {
        /**
         * Argument keys: TYPE_KEY holds the Boolean result and TYPE_KEY_PLACE holds the place
         * string.
         */
        private const val TYPE_KEY = "TYPE_KEY"
        private const val TYPE_KEY_PLACE = "TYPE_KEY_PLACE"
    }
}
