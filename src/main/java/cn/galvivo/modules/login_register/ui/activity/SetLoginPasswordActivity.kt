/*
 * Sets a login password using a verification code, a new password and a confirmation, for a phone
 * number received through the launch intent. Three text watchers store each field and call
 * updateSubmitState, which enables the submit button only when every length rule holds. A click
 * first checks that the two passwords match. It then shows a progress dialog and sends the code,
 * phone number and password to PasswordSetPresenter, whose PasswordSetView callbacks are onSuccess
 * and onError. After success, the returned token goes to PhoneAccountManager, and its
 * AccountListener callbacks run loginSucc and close the page. The intent extras decide the
 * follow-up action and route after login.
 */
package cn.galvivo.modules.login_register.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.login.presenter.PasswordSetPresenter
import app.login.presenter.PasswordSetView
import app.login.presenter.PhoneAccountManager

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.bean.eventbus.LoginSuccessNextAction
import cn.galvivo.modules.login_register.model.UserPasswordBean
import cn.galvivo.net.ServerApi
import cn.galvivo.ormlite.model.User
import cn.galvivo.ui.handler.UnifyJumpHandler
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.LogUtil
import cn.galvivo.util.ToastUtils2
import cn.galvivo.util.ValidationUtils
import cn.galvivo.utils.event.LoginEvent

import org.greenrobot.eventbus.EventBus

import org.json.JSONException
import org.json.JSONObject

/**
 * 设置登录密码页面。
 */
class SetLoginPasswordActivity : BaseActivity(), View.OnClickListener, PasswordSetView, PhoneAccountManager.AccountListener {
    /**
     * Replaced in onCreate by the "phone_number" extra. It is null when none was passed, and then
     * submit returns without doing anything.
     */
    private var phoneNumber: String? = ""
    /**
     * JSON text handed to UnifyJumpHandler after login, used only when non-empty.
     */
    private var route: String? = null
    /**
     * lastPage and action are forwarded together in LoginSuccessNextAction, and only when both are
     * non-empty.
     */
    private var lastPage: String? = null
    private var action: String? = null
    private val TAG = "SetLoginPasswordActivity"

    // Views
    private var passwordToggleIcon: ImageView? = null
    private var confirmToggleIcon: ImageView? = null
    private var submitButton: TextView? = null
    private var codeInput: EditText? = null
    private var passwordInput: EditText? = null
    private var confirmInput: EditText? = null
    private var errorLayout: LinearLayout? = null
    private var tipView: TextView? = null
    private var statusIcon: ImageView? = null

    // State
    private var passwordVisible = false
    private var confirmVisible = false
    /**
     * Written only by updateSubmitState, so it always agrees with the button's look.
     */
    private var submitEnabled = false
    /**
     * code, password and confirmPassword hold the latest text of their fields, written by the
     * watchers before each updateSubmitState call.
     */
    private var code: String? = ""
    private var password: String? = ""
    private var confirmPassword: String? = ""

    // Presenters
    private var setPasswordPresenter: PasswordSetPresenter? = null
    /**
     * Exchanges the phone number and the token from a successful set for a logged-in user. Its
     * AccountListener callbacks arrive at loginUser or registerUser on this activity.
     */
    private var passwordResetPresenter: PhoneAccountManager? = null
    /**
     * Created on each accepted submit. It is dismissed by onError, or 200 ms after onSuccess.
     */
    private var progressDialog: CustomProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        phoneNumber = intent.getStringExtra("phone_number")
        route = intent.getStringExtra("route")
        lastPage = intent.getStringExtra("last_page")
        action = intent.getStringExtra("action")

        // The extras are read before this call. The view lookups that follow need the inflated
        // layout.
        setContentView(R.layout.activity_set_login_password)

        passwordToggleIcon = findViewById<ImageView>(R.id.iv_password_toggle)
        confirmToggleIcon = findViewById<ImageView>(R.id.iv_confirm_toggle)
        submitButton = findViewById<TextView>(R.id.b_login)
        codeInput = findViewById<EditText>(R.id.et_code)
        passwordInput = findViewById<EditText>(R.id.et_password)
        confirmInput = findViewById<EditText>(R.id.et_confirm)
        errorLayout = findViewById<LinearLayout>(R.id.ly_error)
        tipView = findViewById<TextView>(R.id.tv_tip)
        statusIcon = findViewById<ImageView>(R.id.iv_status_icon)

        // The presenter takes this activity as its PasswordSetView, which is how onSuccess and
        // onError receive results.
        setPasswordPresenter = PasswordSetPresenter(this)
        setPasswordPresenter!!.init()

        passwordResetPresenter = PhoneAccountManager()
        passwordResetPresenter!!.setAccountListener(this)

        // Click listeners
        passwordToggleIcon?.setOnClickListener(this)
        confirmToggleIcon?.setOnClickListener(this)
        submitButton?.setOnClickListener(this)

        // Text watchers
        codeInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: kotlin.Int, count: kotlin.Int, after: kotlin.Int) {}

            override fun onTextChanged(s: CharSequence?, start: kotlin.Int, before: kotlin.Int, count: kotlin.Int) {}

            override fun afterTextChanged(s: Editable?) {
                code = s?.toString()
                updateSubmitState()
            }
        })

        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: kotlin.Int, count: kotlin.Int, after: kotlin.Int) {}

            override fun onTextChanged(s: CharSequence?, start: kotlin.Int, before: kotlin.Int, count: kotlin.Int) {}

            override fun afterTextChanged(s: Editable?) {
                password = s?.toString()
                updateSubmitState()
            }
        })

        confirmInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: kotlin.Int, count: kotlin.Int, after: kotlin.Int) {}

            override fun onTextChanged(s: CharSequence?, start: kotlin.Int, before: kotlin.Int, count: kotlin.Int) {}

            override fun afterTextChanged(s: Editable?) {
                confirmPassword = s?.toString()
                updateSubmitState()
            }
        })
    }

    /**
     * 更新提交按钮启用状态：
     * code.length==4、password.length>5、confirm.length>5 时启用
     */
    private fun updateSubmitState() {
        // The code must have exactly 4 characters, and each password at least 6. For example,
        // "1234", "abc123" and "abc124" enable the button, while a code of "123" or "12345" keeps
        // it disabled. Whether the passwords match is checked only on click.
        if ((code != null) && (code!!.length == 4) && (password?.length ?: 0) > 5 && (confirmPassword?.length ?: 0) > 5) {
            submitEnabled = true
            submitButton?.setBackgroundResource(R.drawable.bg_b_dianliuedhed_c10)
            submitButton?.setTextColor(Color.parseColor("#ffffff"))
        } else {
            submitEnabled = false
            submitButton?.setBackgroundResource(R.drawable.bg_b_submit_disabled)
            submitButton?.setTextColor(Color.parseColor("#a6a6a6"))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_password_toggle -> {
                passwordVisible = !passwordVisible
                // The caret position is saved before the input type changes and restored
                // afterwards, so it stays where the user left it.
                val pos = passwordInput?.selectionStart ?: 0
                if (passwordVisible) {
                    passwordToggleIcon?.setImageResource(R.drawable.icon_20_eye)
                    passwordInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                } else {
                    passwordToggleIcon?.setImageResource(R.drawable.icon_20_closeeye)
                    passwordInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                }
                passwordInput?.setSelection(pos)
            }
            R.id.iv_confirm_toggle -> {
                confirmVisible = !confirmVisible
                // This is the same visibility toggle as for the password field, with its own flag
                // and its own icon.
                val pos2 = confirmInput?.selectionStart ?: 0
                if (confirmVisible) {
                    confirmToggleIcon?.setImageResource(R.drawable.icon_20_eye)
                    confirmInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                } else {
                    confirmToggleIcon?.setImageResource(R.drawable.icon_20_closeeye)
                    confirmInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                }
                confirmInput?.setSelection(pos2)
            }
            R.id.b_login -> {
                // Clicks are ignored until updateSubmitState has enabled the button.
                if (!submitEnabled) return
                // 密码和确认密码不一致
                if (!TextUtils.equals(password, confirmPassword)) {
                    errorLayout?.setVisibility(View.VISIBLE)
                    tipView?.setText("两次密码不一致，请检查")
                    return
                }
                // A matching pair hides any earlier mismatch message before the request starts.
                errorLayout?.setVisibility(View.GONE)
                // A missing phone number returns silently, before the progress dialog is shown.
                val phone = phoneNumber ?: return
                progressDialog = AppUtil.showProgressDialog(this@SetLoginPasswordActivity, MyApplication.getToString(R.string.loading_text))
                // The non-null assertions hold because submitEnabled is only true when code has
                // length 4 and the password has more than five characters.
                setPasswordPresenter?.setPassword(code!!, phone, password!!)
            }
        }
    }

    override fun onSuccess(data: UserPasswordBean) {
        val activity = this@SetLoginPasswordActivity
        // Dismissal is posted 200 ms later on the UI handler. dismissDialog reads progressDialog
        // when it runs.
        MyApplication.getUiHandler().postDelayed({ dismissDialog(activity) }, 200)
        // The tip area is shown for both outcomes. Only the text colour and icon mark success or
        // failure.
        errorLayout?.setVisibility(View.VISIBLE)
        tipView?.setText(data.tip)
        if (data.success) {
            // Green tint for success
            tipView?.setTextColor(Color.parseColor("#009042"))
            statusIcon?.setImageResource(R.drawable.icon_24_fangquan)
            // On success, the token from the set-password response is exchanged through
            // PhoneAccountManager. Login completes in loginUser or registerUser.
            passwordResetPresenter?.loginByAccount(phoneNumber, data.token)
        } else {
            // Red tint for error
            tipView?.setTextColor(Color.parseColor("#F55A45"))
            statusIcon?.setImageResource(R.drawable.icon_24_fangquan_d)
        }
    }

    /**
     * The dialog is dismissed at once and the message appears only as a toast. The tip area is
     * left unchanged.
     */
    override fun onError(code: kotlin.Int, msg: String) {
        AppUtil.safeDismiss(progressDialog)
        ToastUtils2.showShortToast(msg)
    }

    /**
     * A null user does nothing, so the page stays open.
     */
    override fun loginUser(user: User?) {
        if (user != null) {
            loginSucc(true)
            // finish runs after loginSucc, so the RESULT_OK set there is delivered to the caller.
            finish()
        }
    }

    /**
     * A registration result is handled the same way as a login.
     */
    override fun registerUser(user: User?) {
        loginUser(user)
    }

    /**
     * Posts the login event, starts push work, sets RESULT_OK and requests the contacts upload.
     * With goRespectiveActivity true, it also posts the follow-up action and opens the route.
     */
    fun loginSucc(goRespectiveActivity: Boolean) {
        EventBus.getDefault().post(LoginEvent("login"))
        AppUtil.startPushWork(this@SetLoginPasswordActivity)
        setResult(Activity.RESULT_OK)
        ServerApi.uploadContactsIfNeeded()

        if (goRespectiveActivity) {
            // Both values must be non-empty. For example, an empty action with any lastPage posts
            // nothing.
            if (ValidationUtils.isStringNotEmpty(lastPage) && ValidationUtils.isStringNotEmpty(action)) {
                EventBus.getDefault().post(LoginSuccessNextAction("", lastPage, action))
            }
            // The explicit null check allows route to be smart-cast for the call.
            if (ValidationUtils.isStringNotEmpty(route) && (route != null)) {
                jumpToRoute(route)
            }
        }
    }

    private fun jumpToRoute(route: String?) {
        try {
            // Malformed JSON is only logged, so no jump happens, but loginUser still finishes the
            // page.
            val obj = JSONObject(route)
            UnifyJumpHandler.INS.jump(this@SetLoginPasswordActivity, obj, false)
        } catch (e: JSONException) {
            LogUtil.e(e)
        }
    }

    companion object {

        /**
         * 启动设置密码页面
         *
         * @param context 上下文
         * @param phone 手机号
         * @param route 跳转路由
         * @param lastPage 返回页面
         * @param action 操作
         */
        fun start(context: Context, phone: String?, route: String?, lastPage: String?, action: String?) {
            // These extra keys must match the ones onCreate reads. Null arguments come back as
            // null extras.
            val intent = Intent(context, SetLoginPasswordActivity::class.java)
            intent.putExtra("phone_number", phone)
            intent.putExtra("route", route)
            intent.putExtra("last_page", lastPage)
            intent.putExtra("action", action)
            context.startActivity(intent)
        }

        /**
         * This sits in the companion, so the delayed runnable passes the activity in and the
         * dialog it holds at run time is dismissed.
         */
        private fun dismissDialog(setLoginPasswordActivity: SetLoginPasswordActivity) {
            AppUtil.safeDismiss(setLoginPasswordActivity.progressDialog)
        }
    }
}
