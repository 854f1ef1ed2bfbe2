/*
 * Binds a VideoEditPanel to eight clickable children: four options, each with an icon and a text
 * label. Each child is found by id, cast to ImageView or TextView, stored on the target, kept in a
 * field here, and given its own listener built from this binding and the target. unbind nulls the
 * target's eight fields, then detaches and forgets each kept view. It may run once; a second call
 * throws. Every child is required, so a layout missing any one of the eight ids makes the
 * constructor fail.
 */
package cn.galvivo.modules.short_film.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VideoEditPanel_ViewBinding implements Unbinder {
    private VideoEditPanel target;
    /**
     * The eight View fields are kept only for unbind; each is the same object as one of the
     * target's view fields.
     */
    private View ratio169IconView;
    private View ratio169TextView;
    private View rotateIconView;
    private View rotateTextView;
    private View originSizeTextView;
    private View rectangleSizeIconView;
    private View originSizeIconView;
    private View rectangleSizeTextView;

    public VideoEditPanel_ViewBinding(VideoEditPanel videoEditPanel, View view) {
        this.target = videoEditPanel;
        // The description names both the field and the click method, because this view supplies a
        // field and a click source. It appears only in the failure message when the lookup or cast
        // fails.
        View originSizeIconView = Utils.findRequiredView(view, 2131363545, "field 'mOriginSizeIv' and method 'onViewClicked'");
        videoEditPanel.mOriginSizeIv = (ImageView) Utils.castView(originSizeIconView, 2131363545, "field 'mOriginSizeIv'", ImageView.class);
        this.originSizeIconView = originSizeIconView;
        // The icon and the text for each option get separate listener classes, so a click on
        // either one is handled through its own object.
        originSizeIconView.setOnClickListener(new OriginSizeIconClickListener(this, videoEditPanel));
        View originSizeTextView = Utils.findRequiredView(view, 2131366515, "field 'mOriginSizeTv' and method 'onViewClicked'");
        videoEditPanel.mOriginSizeTv = (TextView) Utils.castView(originSizeTextView, 2131366515, "field 'mOriginSizeTv'", TextView.class);
        this.originSizeTextView = originSizeTextView;
        originSizeTextView.setOnClickListener(new OriginSizeTextClickListener(this, videoEditPanel));
        View rectangleSizeIconView = Utils.findRequiredView(view, 2131363584, "field 'mRectangleSizeIv' and method 'onViewClicked'");
        videoEditPanel.mRectangleSizeIv = (ImageView) Utils.castView(rectangleSizeIconView, 2131363584, "field 'mRectangleSizeIv'", ImageView.class);
        this.rectangleSizeIconView = rectangleSizeIconView;
        rectangleSizeIconView.setOnClickListener(new RectangleSizeIconClickListener(this, videoEditPanel));
        View rectangleSizeTextView = Utils.findRequiredView(view, 2131366600, "field 'mRectangleSizeTv' and method 'onViewClicked'");
        videoEditPanel.mRectangleSizeTv = (TextView) Utils.castView(rectangleSizeTextView, 2131366600, "field 'mRectangleSizeTv'", TextView.class);
        this.rectangleSizeTextView = rectangleSizeTextView;
        rectangleSizeTextView.setOnClickListener(new RectangleSizeTextClickListener(this, videoEditPanel));
        // The 16:9 option follows the same pattern as the other options, icon first, then text.
        View ratio169IconView = Utils.findRequiredView(view, 2131363330, "field 'm169SizeIv' and method 'onViewClicked'");
        videoEditPanel.m169SizeIv = (ImageView) Utils.castView(ratio169IconView, 2131363330, "field 'm169SizeIv'", ImageView.class);
        this.ratio169IconView = ratio169IconView;
        ratio169IconView.setOnClickListener(new Ratio169IconClickListener(this, videoEditPanel));
        View ratio169TextView = Utils.findRequiredView(view, 2131366032, "field 'm169SizeTv' and method 'onViewClicked'");
        videoEditPanel.m169SizeTv = (TextView) Utils.castView(ratio169TextView, 2131366032, "field 'm169SizeTv'", TextView.class);
        this.ratio169TextView = ratio169TextView;
        ratio169TextView.setOnClickListener(new Ratio169TextClickListener(this, videoEditPanel));
        // The rotate icon and text are bound last, the same way as the size options.
        View rotateIconView = Utils.findRequiredView(view, 2131363595, "field 'mRotateIv' and method 'onViewClicked'");
        videoEditPanel.mRotateIv = (ImageView) Utils.castView(rotateIconView, 2131363595, "field 'mRotateIv'", ImageView.class);
        this.rotateIconView = rotateIconView;
        rotateIconView.setOnClickListener(new RotateIconClickListener(this, videoEditPanel));
        View rotateTextView = Utils.findRequiredView(view, 2131366627, "field 'mRotateTv' and method 'onViewClicked'");
        videoEditPanel.mRotateTv = (TextView) Utils.castView(rotateTextView, 2131366627, "field 'mRotateTv'", TextView.class);
        this.rotateTextView = rotateTextView;
        rotateTextView.setOnClickListener(new RotateTextClickListener(this, videoEditPanel));
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        VideoEditPanel videoEditPanel = this.target;
        // After the first unbind both target and the kept views are null, so this check stops a
        // NullPointerException from the listener removals below.
        if (videoEditPanel == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first marks the binding spent before any field is touched.
        this.target = null;
        // The target's fields are nulled first, then the listeners. The order doesn't matter for
        // correctness, because the kept View fields here are separate references to the same
        // views.
        videoEditPanel.mOriginSizeIv = null;
        videoEditPanel.mOriginSizeTv = null;
        videoEditPanel.mRectangleSizeIv = null;
        videoEditPanel.mRectangleSizeTv = null;
        videoEditPanel.m169SizeIv = null;
        videoEditPanel.m169SizeTv = null;
        videoEditPanel.mRotateIv = null;
        videoEditPanel.mRotateTv = null;
        // The view keeps its listener until it is detached here; nulling only the field would
        // leave the listener in place.
        this.originSizeIconView.setOnClickListener(null);
        this.originSizeIconView = null;
        this.originSizeTextView.setOnClickListener(null);
        this.originSizeTextView = null;
        this.rectangleSizeIconView.setOnClickListener(null);
        this.rectangleSizeIconView = null;
        this.rectangleSizeTextView.setOnClickListener(null);
        this.rectangleSizeTextView = null;
        this.ratio169IconView.setOnClickListener(null);
        this.ratio169IconView = null;
        this.ratio169TextView.setOnClickListener(null);
        this.ratio169TextView = null;
        this.rotateIconView.setOnClickListener(null);
        this.rotateIconView = null;
        this.rotateTextView.setOnClickListener(null);
        this.rotateTextView = null;
    }
}
