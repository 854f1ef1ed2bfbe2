/*
 * Builds popup windows from a layout resource id and a size. The Builder collects these settings,
 * and build inflates the layout, wraps it in a focusable popup, hands the inflated view to the
 * ViewCreatedListener before returning, and attaches the dismiss listener. It is the caller's job
 * to show the popup.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window made by its Builder: the given layout at the given size, handed to the caller once
 * inflated, told when it is dismissed.
 */
public class CommonPopupWindow extends PopupWindow {

    public interface ViewCreatedListener {
        void onViewCreated(View view);
    }

    /**
     * The popup is focusable (the last argument is true) and its background is transparent, and
     * with outside touch turned on a tap outside the popup closes it.
     */
    private CommonPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public static class Builder {
        private final Context context;
        private int width;
        private int height;
        private int layoutId;
        private ViewCreatedListener viewCreatedListener;
        private OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The sizes are passed to the popup as they are; if this is never called, both are left at
         * 0.
         */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * This must be called with a real layout before build, because build inflates whatever id
         * is stored here.
         */
        public Builder setContentView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setViewCreatedListener(ViewCreatedListener listener) {
            this.viewCreatedListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public CommonPopupWindow build() {
            // The layout is inflated with no parent, so the root's layout_width and layout_height
            // in the XML do not size the popup; setSize does that.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            CommonPopupWindow popup = new CommonPopupWindow(view, width, height);
            // The listener receives the view before the popup is returned or shown, so it can bind
            // data or clicks ahead of the first display.
            if (viewCreatedListener != null) viewCreatedListener.onViewCreated(view);
            if (dismissListener != null) popup.setOnDismissListener(dismissListener);
            return popup;
        }
    }
}
