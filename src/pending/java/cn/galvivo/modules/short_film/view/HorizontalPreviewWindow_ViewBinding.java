/*
 * Binds a HorizontalPreviewWindow to a RecyclerView, a count TextView and one clickable done icon
 * under a root view. The icon is kept here so unbind can detach the listener attached in the
 * constructor. unbind clears all three target fields and throws if called a second time.
 */
package cn.galvivo.modules.short_film.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HorizontalPreviewWindow_ViewBinding implements Unbinder {
    private HorizontalPreviewWindow target;
    /**
     * Only the clickable view is kept locally, because it is the only one with a listener to
     * remove.
     */
    private View doneView;

    public HorizontalPreviewWindow_ViewBinding(HorizontalPreviewWindow horizontalPreviewWindow, View view) {
        this.target = horizontalPreviewWindow;
        horizontalPreviewWindow.rlvPreview = (RecyclerView) Utils.findRequiredViewAsType(view, 2131365126, "field 'rlvPreview'", RecyclerView.class);
        horizontalPreviewWindow.tvCountSize = (TextView) Utils.findRequiredViewAsType(view, 2131366174, "field 'tvCountSize'", TextView.class);
        // Lookup and cast are separate steps so the untyped View can be stored for unbind; a
        // missing view or a wrong type makes the constructor fail.
        View doneView = Utils.findRequiredView(view, 2131363430, "field 'mDoneIv' and method 'onViewClicked'");
        horizontalPreviewWindow.mDoneIv = (ImageView) Utils.castView(doneView, 2131363430, "field 'mDoneIv'", ImageView.class);
        this.doneView = doneView;
        doneView.setOnClickListener(new DoneClickListener(this, horizontalPreviewWindow));
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        HorizontalPreviewWindow horizontalPreviewWindow = this.target;
        // A null target means the bindings were already cleared, and doneView would be null too.
        if (horizontalPreviewWindow == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        horizontalPreviewWindow.rlvPreview = null;
        horizontalPreviewWindow.tvCountSize = null;
        horizontalPreviewWindow.mDoneIv = null;
        // The listener is removed, not just the field nulled, because the view keeps its listener
        // after the target lets go of it.
        this.doneView.setOnClickListener(null);
        this.doneView = null;
    }
}
