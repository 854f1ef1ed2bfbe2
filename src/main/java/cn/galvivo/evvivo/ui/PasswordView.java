/*
 * A four-slot code entry. A MyEditText with a hidden cursor takes the typed characters, and a text
 * watcher copies each character into its own TextView slot. The same watcher tells an optional
 * listener whether the entry has reached the required length. The constructor inflates the layout
 * and fills digitViews before addTextWatcher runs, because the watcher writes into those slots.
 * password mirrors the EditText contents after every change.
 */
package cn.galvivo.evvivo.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvivo.R;

public class PasswordView extends RelativeLayout {
    /**
     * Must match the four slot ids looked up in the constructor, because the watcher loops over
     * passwordLength entries of digitViews.
     */
    public static int passwordLength = 4;
    public MyEditText editText;
    public TextView[] digitViews;
    public String password;
    public PasswordInputListener inputListener;

    public interface PasswordInputListener {
        void onComplete();
        void onIncomplete();
    }


    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_password, this);
        digitViews = new TextView[passwordLength];
        digitViews[0] = (TextView) findViewById(R.id.password_0);
        digitViews[1] = (TextView) findViewById(R.id.password_1);
        digitViews[2] = (TextView) findViewById(R.id.password_2);
        digitViews[3] = (TextView) findViewById(R.id.password_3);
        editText = (MyEditText) findViewById(R.id.edit_text_view);
        editText.setCursorVisible(false);

        addTextWatcher();

        // Setting empty text after the watcher is attached runs afterTextChanged once, so password
        // starts as an empty string rather than null. No listener can be set yet at this point, so
        // none is called.
        editText.setText("");
    }

    public String getEditContent() {
        return password;
    }

    /**
     * Clears the digit views, the EditText and password.
     */
    public void clearPassword() {
        for (int i = 0; i < passwordLength; i++) {
            digitViews[i].setText("");
        }
        // Clearing the EditText also fires the watcher, which blanks the slots again, resets
        // password and reports onIncomplete to any listener.
        editText.setText("");
    }

    public void setInputCompleteListener(PasswordInputListener listener) {
        this.inputListener = listener;
    }

    public final void addTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                password = editText.getText().toString();

                    if (inputListener != null) {

                        // Uses >= rather than ==, so extra characters still count as complete. For
                        // example, five typed characters report onComplete while only the first
                        // four appear in the slots.
                        if (password.length() >= passwordLength) {
                            inputListener.onComplete();
                        } else {
                            inputListener.onIncomplete();
                        }

                    }

                for (int i = 0; i < passwordLength; i++) {
                    if (i < password.length()) {
                        digitViews[i].setText(String.valueOf(password.charAt(i)));
                    } else {
                        digitViews[i].setText("");
                    }

                }
            }
        });
    }

}
