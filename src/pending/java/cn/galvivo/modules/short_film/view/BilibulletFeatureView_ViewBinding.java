/*
 * Binds a BilibulletFeatureView to the child views under a root view. The constructor looks up
 * each required child by resource id, casts it to the field's type and stores it on the target.
 * For four clickable children it also keeps its own reference and attaches a listener built from
 * this binding and the target. unbind() may run once after construction: it clears the target's
 * fields, detaches those four listeners and drops the kept references. A second call throws.
 */
package cn.galvivo.modules.short_film.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BilibulletFeatureView_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; its null state is the only record that
     * unbinding has already happened.
     */
    private BilibulletFeatureView target;
    /**
     * The four View fields are kept only so unbind can remove their click listeners; each points
     * to the same object as the matching field on the target.
     */
    private View colorView;
    private View duangView;
    private View refreshView;
    private View fontView;

    public BilibulletFeatureView_ViewBinding(BilibulletFeatureView bilibulletFeatureView, View view) {
        this.target = bilibulletFeatureView;
        // Each clickable child takes four steps: find, cast, keep, attach. The lookup and the cast
        // are split so the untyped View can be kept for later listener removal. The description
        // string is only used to name the field and method in the failure raised when the view is
        // absent or of the wrong type.
        View duangView = Utils.findRequiredView(view, 2131366232, "field 'tvDuang' and method 'onViewClicked'");
        bilibulletFeatureView.tvDuang = (TextView) Utils.castView(duangView, 2131366232, "field 'tvDuang'", TextView.class);
        this.duangView = duangView;
        duangView.setOnClickListener(new DuangClickListener(this, bilibulletFeatureView));
        View fontView = Utils.findRequiredView(view, 2131366265, "field 'tvFont' and method 'onViewClicked'");
        bilibulletFeatureView.tvFont = (TextView) Utils.castView(fontView, 2131366265, "field 'tvFont'", TextView.class);
        this.fontView = fontView;
        fontView.setOnClickListener(new FontClickListener(this, bilibulletFeatureView));
        View colorView = Utils.findRequiredView(view, 2131366143, "field 'tvColor' and method 'onViewClicked'");
        bilibulletFeatureView.tvColor = (TextView) Utils.castView(colorView, 2131366143, "field 'tvColor'", TextView.class);
        this.colorView = colorView;
        colorView.setOnClickListener(new ColorClickListener(this, bilibulletFeatureView));
        // Children that take no clicks are found and cast in one call and need no reference of
        // their own here.
        bilibulletFeatureView.duangRlv = (RecyclerView) Utils.findRequiredViewAsType(view, 2131362439, "field 'duangRlv'", RecyclerView.class);
        bilibulletFeatureView.fontRlv = (RecyclerView) Utils.findRequiredViewAsType(view, 2131362654, "field 'fontRlv'", RecyclerView.class);
        bilibulletFeatureView.colorRlv = (RecyclerView) Utils.findRequiredViewAsType(view, 2131362204, "field 'colorRlv'", RecyclerView.class);
        bilibulletFeatureView.rlColor = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131364967, "field 'rlColor'", RelativeLayout.class);
        View refreshView = Utils.findRequiredView(view, 2131365064, "field 'rlRefresh' and method 'onViewClicked'");
        bilibulletFeatureView.rlRefresh = (RelativeLayout) Utils.castView(refreshView, 2131365064, "field 'rlRefresh'", RelativeLayout.class);
        this.refreshView = refreshView;
        refreshView.setOnClickListener(new RefreshClickListener(this, bilibulletFeatureView));
        bilibulletFeatureView.rotateIv = (ImageView) Utils.findRequiredViewAsType(view, 2131363401, "field 'rotateIv'", ImageView.class);
        // The three hint fields are typed as plain View, so they are stored without a cast.
        bilibulletFeatureView.mColorHint = Utils.findRequiredView(view, 2131367063, "field 'mColorHint'");
        bilibulletFeatureView.mDuangHint = Utils.findRequiredView(view, 2131367070, "field 'mDuangHint'");
        bilibulletFeatureView.mFontHint = Utils.findRequiredView(view, 2131367071, "field 'mFontHint'");
        bilibulletFeatureView.mEffectRl = (RelativeLayout) Utils.findRequiredViewAsType(view, 2131364986, "field 'mEffectRl'", RelativeLayout.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        BilibulletFeatureView bilibulletFeatureView = this.target;
        // Without this guard, a second unbind would reach the already-nulled View fields below and
        // fail on setOnClickListener with a NullPointerException instead of this clear message.
        if (bilibulletFeatureView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before anything else, so the binding counts as spent even if a
        // later step fails.
        this.target = null;
        bilibulletFeatureView.tvDuang = null;
        bilibulletFeatureView.tvFont = null;
        bilibulletFeatureView.tvColor = null;
        bilibulletFeatureView.duangRlv = null;
        bilibulletFeatureView.fontRlv = null;
        bilibulletFeatureView.colorRlv = null;
        bilibulletFeatureView.rlColor = null;
        bilibulletFeatureView.rlRefresh = null;
        bilibulletFeatureView.rotateIv = null;
        bilibulletFeatureView.mColorHint = null;
        bilibulletFeatureView.mDuangHint = null;
        bilibulletFeatureView.mFontHint = null;
        bilibulletFeatureView.mEffectRl = null;
        // Nulling the target's field does not detach the listener, because the view still holds
        // it. Each listener was built with this binding and the target, so it is removed
        // explicitly before the reference is dropped.
        this.duangView.setOnClickListener(null);
        this.duangView = null;
        this.fontView.setOnClickListener(null);
        this.fontView = null;
        this.colorView.setOnClickListener(null);
        this.colorView = null;
        this.refreshView.setOnClickListener(null);
        this.refreshView = null;
    }
}
