/*
 * Lets a user change their login password by typing the old password, the new one and a
 * confirmation. Each field's text watcher copies its text into a matching property and recomputes
 * whether submitting is allowed. The eye buttons switch a field between hidden and plain text.
 * Submit checks the inputs locally, shows a progress dialog and hands the old and new passwords to
 * the presenter. The presenter answers through onSuccess or onError, and both of these close the
 * dialog.
 */
package cn.galvivo.modules.login_register.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.galvivo.R
import cn.galvivo.application.BaseActivity
import cn.galvivo.application.MyApplication
import cn.galvivo.modules.login_register.model.UserPasswordBean
import cn.galvivo.ui.view.CustomProgressDialog
import cn.galvivo.util.AppUtil
import cn.galvivo.util.ToastUtils2

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import app.login.presenter.PasswordModifyPresenter
import app.login.presenter.PasswordModifyView


class UpdateLoginPasswordActivity : BaseActivity(), View.OnClickListener, PasswordModifyView {

    /**
     * Set only when a request is submitted and closed in both presenter callbacks, so it stays
     * null until the first valid submit.
     */
    private var progressDialog: CustomProgressDialog? = null



    private var newPasswordToggle: ImageView? = null

    private var confirmPasswordToggle: ImageView? = null

    private var submitButton: TextView? = null

    private var oldPasswordToggle: ImageView? = null

    private var oldPasswordEdit: EditText? = null

    private var newPasswordEdit: EditText? = null

    private var confirmPasswordEdit: EditText? = null

    private var errorLayout: LinearLayout? = null

    private var tipText: TextView? = null

    private var resultIcon: ImageView? = null

    /**
     * Each flag flips on every press of its eye button and picks the icon and input type applied
     * next.
     */
    private var confirmVisible: Boolean = false

    private var newVisible: Boolean = false

    private var oldVisible: Boolean = false

    /**
     * Recomputed by updateSubmitState on every text change, and checked first on submit so a
     * disabled-looking button does nothing.
     */
    private var canSubmit: Boolean = false

    private var presenter: PasswordModifyPresenter? = null

    /**
     * Mirrors of the three fields, written only by the text watchers; they start empty and become
     * null only if a watcher receives a null Editable.
     */
    private var oldPassword: String? = ""

    private var newPassword: String? = ""

    private var confirmPassword: String? = ""

    private val tag = "SetLoginPasswordActivity"

    // Submitting is enabled only when all three passwords are longer than 5 characters
    private fun updateSubmitState() {
        // A null value counts as length 0, so "abcdef" (6) passes and "abcde" (5) fails; all three
        // must pass together.
        if (oldPassword?.length ?: 0 > 5 && newPassword?.length ?: 0 > 5 && confirmPassword?.length ?: 0 > 5) {
            canSubmit = true
            submitButton?.setBackgroundResource(R.drawable.shape_ce360o2_corner_4)
            submitButton?.setTextColor(Color.parseColor("#ffffff"))
        } else {
            canSubmit = false
            submitButton?.setBackgroundResource(R.drawable.shape_c331files_corner_4)
            submitButton?.setTextColor(Color.parseColor("#a6a6a6"))
        }
    }

    // Input type 145 shows the password as plain text, 129 hides it
    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.old_password_toggle -> run {
                oldVisible = !oldVisible
                // The cursor position is saved before the input type changes and restored
                // afterwards, so toggling visibility does not move the cursor.
                val position = oldPasswordEdit?.selectionStart ?: 0
                if (oldVisible) {
                    oldPasswordToggle?.setImageResource(R.drawable.icon_eye_open)
                    oldPasswordEdit?.inputType = 145
                } else {
                    oldPasswordToggle?.setImageResource(R.drawable.icon_eye_close)
                    oldPasswordEdit?.inputType = 129
                }
                oldPasswordEdit?.setSelection(position)
            }
            R.id.new_password_toggle -> {
                newVisible = !newVisible
                val pos2 = newPasswordEdit?.selectionStart ?: 0
                if (newVisible) {
                    newPasswordToggle?.setImageResource(R.drawable.icon_eye_open)
                    newPasswordEdit?.inputType = 145
                } else {
                    newPasswordToggle?.setImageResource(R.drawable.icon_eye_close)
                    newPasswordEdit?.inputType = 129
                }
                newPasswordEdit?.setSelection(pos2)
            }
            R.id.confirm_password_toggle -> {
                confirmVisible = !confirmVisible
                val pos3 = confirmPasswordEdit?.selectionStart ?: 0
                if (confirmVisible) {
                    confirmPasswordToggle?.setImageResource(R.drawable.icon_eye_open)
                    confirmPasswordEdit?.inputType = 145
                } else {
                    confirmPasswordToggle?.setImageResource(R.drawable.icon_eye_close)
                    confirmPasswordEdit?.inputType = 129
                }
                confirmPasswordEdit?.setSelection(pos3)
            }
            // The click is tracked before each early return because returning skips the tracking
            // call at the end of onClick.
            R.id.submit_button -> {
                if (!canSubmit) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                // The old/new comparison runs before the confirmation check, so when both fail
                // only the same-as-old message is shown.
                if (TextUtils.equals(newPassword, oldPassword)) {
                    errorLayout?.visibility = View.VISIBLE
                    tipText?.text = "新旧密码不能相同"
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                if (!TextUtils.equals(newPassword, confirmPassword)) {
                    errorLayout?.visibility = View.VISIBLE
                    tipText?.text = "两次密码不一致，请检查"
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                // Clears any message left by an earlier failed check before the request starts.
                errorLayout?.visibility = View.GONE
                progressDialog = AppUtil.showProgressDialog(this, MyApplication.getToString(R.string.submitting))
                // The non-null assertions hold because canSubmit is only true when both values
                // have length greater than 5, which a null cannot have.
                presenter?.modifyPassword(oldPassword!!, newPassword!!)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.modify_password_activity)
        newPasswordToggle = findViewById(R.id.new_password_toggle)
        confirmPasswordToggle = findViewById(R.id.confirm_password_toggle)
        submitButton = findViewById(R.id.submit_button)
        oldPasswordToggle = findViewById(R.id.old_password_toggle)
        oldPasswordEdit = findViewById(R.id.old_password)
        newPasswordEdit = findViewById(R.id.new_password)
        confirmPasswordEdit = findViewById(R.id.confirm_password)
        errorLayout = findViewById(R.id.error_layout)
        tipText = findViewById(R.id.tip)
        resultIcon = findViewById(R.id.result_icon)
        // The presenter receives this activity as its view and is initialised before any listener
        // is attached, so no submit can reach it uninitialised.
        presenter = PasswordModifyPresenter(this)
        presenter?.init()
        newPasswordToggle?.setOnClickListener(this)
        confirmPasswordToggle?.setOnClickListener(this)
        submitButton?.setOnClickListener(this)
        oldPasswordToggle?.setOnClickListener(this)
        // The three watchers act only after the text has changed, each storing its field's full
        // text and re-evaluating the submit state.
        oldPasswordEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                oldPassword = s?.toString()
                updateSubmitState()
            }
        })
        newPasswordEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                newPassword = s?.toString()
                updateSubmitState()
            }
        })
        confirmPasswordEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                confirmPassword = s?.toString()
                updateSubmitState()
            }
        })
    }

    /**
     * The error path only closes the dialog and shows a toast; any message and form contents stay
     * as they were so the user can retry.
     */
    override fun onError(code: Int, msg: String) {
        AppUtil.safeDismiss(progressDialog)
        ToastUtils2.showShortToast(msg)
    }

    /**
     * The error layout also shows the result, using the tip text and colour from the response.
     */
    override fun onSuccess(data: UserPasswordBean) {
        AppUtil.safeDismiss(progressDialog)
        errorLayout?.visibility = View.VISIBLE
        tipText?.text = data.tip
        // On success the tip turns green and the activity finishes; on failure it turns red and
        // the screen stays open with the inputs untouched.
        if (data.success) {
            tipText?.setTextColor(Color.parseColor("#009042"))
            resultIcon?.setImageResource(R.drawable.icon_bind_select_green)
            finish()
        } else {
            tipText?.setTextColor(Color.parseColor("#F55A45"))
            resultIcon?.setImageResource(R.drawable.icon_error_modify_password)
        }
    }

    companion object {
        /**
         * Starts this screen with a plain intent that carries no extras, so the form always opens
         * empty.
         */
        fun start(context: Context) {
            val intent = Intent(context, UpdateLoginPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }

}
