/*
 * Lets a user sign in with a password for a phone number that arrives in the launch intent. A text
 * watcher enables the login button once the password has at least six characters. A click shows a
 * progress dialog and hands the phone number and password to PasswordLoginPresenter. onSuccess and
 * onError implement its PasswordLoginView callbacks. On a successful check, the phone number and
 * returned token go to PhoneAccountManager, whose AccountListener callbacks run loginSucc and
 * close the page. The intent extras read in onCreate use the same keys that start() writes, and
 * they decide what happens after login.
 */
package cn.galvivo.modules.login_register.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.login.presenter.PasswordLoginPresenter
import app.login.presenter.PasswordLoginView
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
 * 密码登录页面。
 */
class LoginPasswordActivity : BaseActivity(), View.OnClickListener, PasswordLoginView, PhoneAccountManager.AccountListener {
    /**
     * The empty default is always replaced in onCreate by the "phone_number" extra. That extra is
     * null when the caller passed none, and a null number makes the login click do nothing.
     */
    private var phoneNumber: String? = ""
    /**
     * JSON text for UnifyJumpHandler, used after login only when it is non-empty.
     */
    private var route: String? = null
    /**
     * lastPage and action are forwarded together in LoginSuccessNextAction, and only when both are
     * non-empty.
     */
    private var lastPage: String? = null
    private var action: String? = null
    private val TAG = "LoginPasswordActivity"

    // Views
    private var forgotPasswordView: TextView? = null
    private var passwordToggleIcon: ImageView? = null
    private var loginButton: TextView? = null
    private var passwordInput: EditText? = null
    private var errorLayout: LinearLayout? = null
    private var tipView: TextView? = null
    private var statusIcon: ImageView? = null

    // State
    private var passwordVisible = false
    /**
     * Set only by the password watcher, so it always matches the enabled or disabled look of the
     * button.
     */
    private var loginEnabled = false
    /**
     * The last text seen by the watcher. When loginEnabled is true it holds at least six
     * characters.
     */
    private var password: String? = ""

    // Presenters
    private var loginPresenter: PasswordLoginPresenter? = null
    /**
     * Receives the phone number and token after a successful password check. This activity is its
     * AccountListener, so the result comes back through loginUser or registerUser.
     */
    private var passwordResetPresenter: PhoneAccountManager? = null
    /**
     * Assigned on each login click. It is dismissed at once by onError, or 200 ms after onSuccess.
     */
    private var progressDialog: CustomProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        phoneNumber = intent.getStringExtra("phone_number")
        route = intent.getStringExtra("route")
        lastPage = intent.getStringExtra("last_page")
        action = intent.getStringExtra("action")

        // The extras are read before this call, and views are looked up after it, because
        // findViewById needs the inflated layout.
        setContentView(R.layout.activity_login_password)

        forgotPasswordView = findViewById<TextView>(R.id.tv_forgot_password)
        passwordToggleIcon = findViewById<ImageView>(R.id.iv_password_toggle)
        loginButton = findViewById<TextView>(R.id.b_login)
        passwordInput = findViewById<EditText>(R.id.et_password)
        errorLayout = findViewById<LinearLayout>(R.id.ly_error)
        tipView = findViewById<TextView>(R.id.tv_tip)
        statusIcon = findViewById<ImageView>(R.id.iv_status_icon)

        // The presenter takes this activity as its PasswordLoginView, which is how onSuccess and
        // onError receive results.
        loginPresenter = PasswordLoginPresenter(this)
        loginPresenter!!.init()

        passwordResetPresenter = PhoneAccountManager()
        passwordResetPresenter!!.setAccountListener(this)

        // Underline "忘记密码?"
        val spannableString = SpannableString("忘记密码?")
        // The range 0 to 5 covers all five characters of the label, so the whole text is
        // underlined.
        spannableString.setSpan(UnderlineSpan(), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        forgotPasswordView?.text = spannableString

        // Click listeners
        passwordToggleIcon?.setOnClickListener(this)
        loginButton?.setOnClickListener(this)
        forgotPasswordView?.setOnClickListener(this)

        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: kotlin.Int, count: kotlin.Int, after: kotlin.Int) {}

            override fun onTextChanged(s: CharSequence?, start: kotlin.Int, before: kotlin.Int, count: kotlin.Int) {}

            override fun afterTextChanged(s: Editable?) {
                password = s?.toString()
                // A null value counts as length 0. For example, "abc12" (length 5) keeps the
                // button disabled, and "abc123" (length 6) enables it.
                if ((password?.length ?: 0) > 5) {
                    loginEnabled = true
                    loginButton?.setBackgroundResource(R.drawable.bg_b_dianliuedhed_c10)
                    loginButton?.setTextColor(Color.parseColor("#ffffff"))
                } else {
                    loginEnabled = false
                    loginButton?.setBackgroundResource(R.drawable.bg_b_cef6ee_c10)
                    loginButton?.setTextColor(Color.parseColor("#a6a6a6"))
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_password_toggle -> {
                passwordVisible = !passwordVisible
                // Switching the input type can move the caret, so its position is saved first and
                // restored after the switch.
                val cursorPos = passwordInput?.selectionStart ?: 0
                if (passwordVisible) {
                    passwordToggleIcon?.setImageResource(R.drawable.icon_24_eye)
                    passwordInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                } else {
                    passwordToggleIcon?.setImageResource(R.drawable.icon_24_closeeye)
                    passwordInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                }
                passwordInput?.setSelection(cursorPos)
            }
            R.id.b_login -> {
                // Clicks are ignored until the password is long enough. A missing phone number
                // also returns, before any dialog is shown.
                if (!loginEnabled) return
                val phone = phoneNumber ?: return
                progressDialog = AppUtil.showProgressDialog(this@LoginPasswordActivity, MyApplication.getToString(R.string.loading_text))
                // The non-null assertion holds because loginEnabled is only true after the watcher
                // has stored a password longer than five characters.
                loginPresenter?.loginWithPassword(phone, password!!)
            }
            R.id.tv_forgot_password -> {
                FindPasswordActivity.start(this)
            }
        }
    }

    override fun onSuccess(data: UserPasswordBean) {
        val activity = this@LoginPasswordActivity
        // Dismissal is posted 200 ms later through the UI handler. dismissDialog reads
        // progressDialog at that moment, not now.
        MyApplication.getUiHandler().postDelayed({ dismissDialog(activity) }, 200)
        // The tip area is shown for both outcomes. Only the colour and icon differ between success
        // and failure.
        errorLayout?.setVisibility(View.VISIBLE)
        tipView?.setText(data.tip)
        if (data.success) {
            // Green tint for success
            tipView?.setTextColor(Color.parseColor("#009042"))
            statusIcon?.setImageResource(R.drawable.icon_24_fangquan)
            // This is the second step: the token from the password check is exchanged through
            // PhoneAccountManager. Completion arrives in loginUser or registerUser.
            passwordResetPresenter?.loginByAccount(phoneNumber, data.token)
        } else {
            // Red tint for error
            tipView?.setTextColor(Color.parseColor("#F55A45"))
            statusIcon?.setImageResource(R.drawable.icon_24_fangquan_d)
        }
    }

    /**
     * The dialog is dismissed right away and the message appears only as a toast. The tip area is
     * left as it was.
     */
    override fun onError(code: kotlin.Int, msg: String) {
        AppUtil.safeDismiss(progressDialog)
        ToastUtils2.showShortToast(msg)
    }

    /**
     * A null user does nothing, so the page stays open with the progress dialog already dismissed.
     */
    override fun loginUser(user: User?) {
        if (user != null) {
            loginSucc(true)
            // finish comes after loginSucc, so the RESULT_OK set there is the result the caller
            // receives.
            finish()
        }
    }

    /**
     * A newly registered user is handled exactly like a logged-in one.
     */
    override fun registerUser(user: User?) {
        loginUser(user)
    }

    /**
     * Posts the login event, starts push work, sets RESULT_OK and requests the contacts upload, in
     * that order. When goRespectiveActivity is true, it also continues to the follow-up action and
     * route.
     */
    fun loginSucc(goRespectiveActivity: Boolean) {
        EventBus.getDefault().post(LoginEvent("login"))
        AppUtil.startPushWork(this@LoginPasswordActivity)
        setResult(Activity.RESULT_OK)
        ServerApi.uploadContactsIfNeeded()

        if (goRespectiveActivity) {
            // Both values must be non-empty. For example, a lastPage with a null action posts
            // nothing.
            if (ValidationUtils.isStringNotEmpty(lastPage) && ValidationUtils.isStringNotEmpty(action)) {
                EventBus.getDefault().post(LoginSuccessNextAction("", lastPage, action))
            }
            // The explicit null check lets route be smart-cast for the call.
            if (ValidationUtils.isStringNotEmpty(route) && (route != null)) {
                jumpToRoute(route)
            }
        }
    }

    /**
     * On a touch-down outside the focused EditText's visible rectangle, the field loses focus and
     * the soft keyboard is hidden. The raw touch coordinates are compared against the view's
     * global visible rect.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = this.currentFocus
            if (view is EditText) {
                val rect = Rect()
                view.getGlobalVisibleRect(rect)
                if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    view.clearFocus()
                    val mInputManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    mInputManager.hideSoftInputFromWindow(view.getWindowToken(), 0)
                }
            }
        }
        // The event is always passed on, so the tap still reaches whatever was touched.
        return super.dispatchTouchEvent(ev)
    }

    private fun jumpToRoute(route: String?) {
        try {
            // Malformed JSON is only logged. No navigation happens, but the caller still finishes
            // the activity.
            val obj = JSONObject(route)
            UnifyJumpHandler.INS.jump(this@LoginPasswordActivity, obj, false)
        } catch (e: JSONException) {
            LogUtil.e(e)
        }
    }

    companion object {

        /**
         * 启动密码登录页面
         *
         * @param context 上下文
         * @param phone 手机号
         * @param route 跳转路由
         * @param lastPage 返回页面
         * @param action 操作
         */
        fun start(context: Context, phone: String?, route: String?, lastPage: String?, action: String?) {
            // These extra keys must match the ones read in onCreate. Null values are stored and
            // read back as null.
            val intent = Intent(context, LoginPasswordActivity::class.java)
            intent.putExtra("phone_number", phone)
            intent.putExtra("route", route)
            intent.putExtra("last_page", lastPage)
            intent.putExtra("action", action)
            context.startActivity(intent)
        }

        /**
         * This lives in the companion, so the delayed runnable receives the activity explicitly
         * and dismisses whatever dialog it holds when it runs.
         */
        private fun dismissDialog(loginPasswordActivity: LoginPasswordActivity) {
            AppUtil.safeDismiss(loginPasswordActivity.progressDialog)
        }
    }
}
