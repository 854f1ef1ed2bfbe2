/*
 * Binds a TransVideoDialog to two TextViews and a CustomCircleProgressBar under a root view, with
 * no listeners. unbind nulls those fields once and throws if called again.
 */
package cn.galvivo.modules.short_film.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TransVideoDialog_ViewBinding implements Unbinder {
    private TransVideoDialog target;

    public TransVideoDialog_ViewBinding(TransVideoDialog transVideoDialog, View view) {
        this.target = transVideoDialog;
        transVideoDialog.mContent = (TextView) Utils.findRequiredViewAsType(view, 2131362244, "field 'mContent'", TextView.class);
        transVideoDialog.mBtnCancel = (TextView) Utils.findRequiredViewAsType(view, 2131362056, "field 'mBtnCancel'", TextView.class);
        // The progress bar is cast to CustomCircleProgressBar, so the layout must hold that class
        // at this id or binding fails.
        transVideoDialog.mProgressBar = (CustomCircleProgressBar) Utils.findRequiredViewAsType(view, 2131364743, "field 'mProgressBar'", CustomCircleProgressBar.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        TransVideoDialog transVideoDialog = this.target;
        // Guards against a second unbind after target was nulled.
        if (transVideoDialog == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        transVideoDialog.mContent = null;
        transVideoDialog.mBtnCancel = null;
        transVideoDialog.mProgressBar = null;
    }
}
