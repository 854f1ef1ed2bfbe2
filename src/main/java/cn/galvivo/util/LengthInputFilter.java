/*
 * Caps an input field's content at half the configured length, trims inserted text to fit and
 * shows a toast once the field is full.
 */
package cn.galvivo.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import cn.galvivo.R;
import cn.galvivo.application.MyApplication;

/**
 * 限制输入字符数，最大字符数为传入值的一半
 *
 */
public class LengthInputFilter implements InputFilter {
    public Context context;
    public int maxLength;

    public LengthInputFilter(Context context, int maxLength) {
        this.context = context;
        // Halving uses integer division, so 21 gives a limit of 10.
        this.maxLength = maxLength / 2;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int sourceLen = source.length();
        int destLen = dest.length();
        LogUtil.d("dest",dest.toString());
        LogUtil.debug("destLen---->" + destLen);
        LogUtil.debug("source--->" + source.toString());
        LogUtil.debug("sourceLen--->" + sourceLen);

        // An empty source is a deletion and is always allowed; otherwise input is accepted only
        // while the current text is below the limit.
        if (destLen < maxLength || sourceLen == 0) {
            if (destLen + sourceLen > maxLength) {
                // Example: with limit 10, 8 chars already present and 5 typed, only the first 2
                // are kept.
                return source.subSequence(0, maxLength - destLen);
            } else {
                return source;
            }
        } else {
            ToastUtils2.showShortToast(context, MyApplication.getToString(R.string.input_max_length));
            return "";
        }
    }

}
