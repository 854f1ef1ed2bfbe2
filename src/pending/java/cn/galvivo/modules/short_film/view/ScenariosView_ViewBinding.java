/*
 * Binds a ScenariosView to eight required child views, six ImageViews and two TextViews, with one
 * find-and-cast call each. No child gets a listener, so no views are kept here besides the target.
 * unbind only nulls the eight fields and throws if the bindings were already cleared.
 */
package cn.galvivo.modules.short_film.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ScenariosView_ViewBinding implements Unbinder {
    /**
     * The only state here: non-null between construction and the first unbind.
     */
    private ScenariosView target;

    public ScenariosView_ViewBinding(ScenariosView scenariosView, View view) {
        this.target = scenariosView;
        // Each call fails if the id is absent under the root view or the view is not of the
        // requested class; the string names the field in that message.
        scenariosView.ivCover = (ImageView) Utils.findRequiredViewAsType(view, 2131363418, "field 'ivCover'", ImageView.class);
        scenariosView.ivLeftTop = (ImageView) Utils.findRequiredViewAsType(view, 2131363499, "field 'ivLeftTop'", ImageView.class);
        scenariosView.ivRightTop = (ImageView) Utils.findRequiredViewAsType(view, 2131363593, "field 'ivRightTop'", ImageView.class);
        scenariosView.tvLeftBottom = (TextView) Utils.findRequiredViewAsType(view, 2131366382, "field 'tvLeftBottom'", TextView.class);
        scenariosView.ivRightBottom = (ImageView) Utils.findRequiredViewAsType(view, 2131363588, "field 'ivRightBottom'", ImageView.class);
        scenariosView.ivCenter = (ImageView) Utils.findRequiredViewAsType(view, 2131363389, "field 'ivCenter'", ImageView.class);
        scenariosView.tvTopRight = (TextView) Utils.findRequiredViewAsType(view, 2131366763, "field 'tvTopRight'", TextView.class);
        scenariosView.ivHead = (ImageView) Utils.findRequiredViewAsType(view, 2131363468, "field 'ivHead'", ImageView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        ScenariosView scenariosView = this.target;
        // A second unbind throws here rather than silently doing nothing.
        if (scenariosView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the target both marks the binding spent and drops this binding's hold on the
        // view object.
        this.target = null;
        scenariosView.ivCover = null;
        scenariosView.ivLeftTop = null;
        scenariosView.ivRightTop = null;
        scenariosView.tvLeftBottom = null;
        scenariosView.ivRightBottom = null;
        scenariosView.ivCenter = null;
        scenariosView.tvTopRight = null;
        scenariosView.ivHead = null;
    }
}
