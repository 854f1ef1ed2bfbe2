package cn.galvivo.util;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Readies a code input: limits it to maxLength characters, focuses it and brings up the soft
 * keyboard; release() hides the keyboard again and lets go of the input.
 */
public class InputUtil {
    private static EditText current;

    public static void setup(Activity activity, EditText editText, int maxLength) {
        current = editText;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void release() {
        if (current != null) {
            InputMethodManager imm = (InputMethodManager) current.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(current.getWindowToken(), 0);
            }
            current = null;
        }
    }
}
