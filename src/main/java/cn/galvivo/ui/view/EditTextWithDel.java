package cn.galvivo.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import cn.galvivo.R;

/**
 * An input field with a delete mark at its right end while it holds text; tapping the mark
 * empties the field. Callers show or hide the mark from their text watcher with setDrawable(length).
 */
public class EditTextWithDel extends AppCompatEditText {
    private final Drawable deleteMark;

    public EditTextWithDel(Context context) {
        this(context, null);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        deleteMark = ContextCompat.getDrawable(context, R.drawable.main_edit_delete);
        deleteMark.setBounds(0, 0, deleteMark.getIntrinsicWidth(), deleteMark.getIntrinsicHeight());
        setDrawable(length());
    }

    /** Shows the delete mark when the field holds text (length > 0), hides it otherwise. */
    public void setDrawable(int length) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], length > 0 ? deleteMark : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == deleteMark
                && event.getX() >= getWidth() - getPaddingRight() - deleteMark.getBounds().width()) {
            setText("");
            if (onDeleteListener != null) {
                onDeleteListener.delete();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Told when the delete mark clears the field (the music searches report it). */
    public interface OnDeleteListener {
        void delete();
    }

    private OnDeleteListener onDeleteListener;

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }
}
