/*
 * The constructor builds the whole view: a numeric EditText whose LengthFilter caps input at
 * CODE_LENGTH digits, and a watcher that reports to the listener after every text change. With the
 * filter in place the >= test amounts to exactly CODE_LENGTH digits.
 */
package cn.galvivo.modules.login_register.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Input for the SMS verification code: one EditText (editText) for the digits, and a listener told
 * whether all CODE_LENGTH digits are in.
 */
public class VerifyPhoneCodeView extends LinearLayout {
    public static final int CODE_LENGTH = 4;
    public EditText editText;
    private InputCompleteListener inputCompleteListener;

    public VerifyPhoneCodeView(Context context) {
        this(context, null);
    }

    public VerifyPhoneCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made before a listener is set go unreported, and setting one later does
                // not replay the current text, so a code already typed stays unreported until the
                // next edit.
                if (inputCompleteListener == null) return;
                // Every edit reports again: deleting one of four digits calls onInputIncomplete,
                // and retyping it calls onInputComplete a second time.
                if (s.length() >= CODE_LENGTH) {
                    inputCompleteListener.onInputComplete();
                } else {
                    inputCompleteListener.onInputIncomplete();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public interface InputCompleteListener {
        void onInputComplete();

        void onInputIncomplete();
    }
}
