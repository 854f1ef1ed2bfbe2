/*
 * Builds a horizontal strip of two text items on a translucent dark background and shows it as a
 * popup. Each item first closes the popup, then calls its own method on the given callback. The
 * report item's visibility is set through showReportOption or hideReportOption, and showAt
 * measures the strip when it is called, so set visibility before showing.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The menu a long press on a comment opens over it: 复制 (copy its text) and, when the comment is
 * another user's, 举报 (report it).
 */
public class CommentPopupWindow extends PopupWindow {

    public interface PopupCallback {
        void onCopy();

        void onReport();
    }

    /**
     * Kept as a field so the report item can be shown or hidden after construction.
     */
    private final TextView reportView;

    public CommentPopupWindow(Context context, final PopupCallback callback) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.parseColor("#CC000000"));
        TextView copyView = item(context, "复制");
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the callback runs, so anything the callback opens is not
                // left under it.
                dismiss();
                callback.onCopy();
            }
        });
        reportView = item(context, "举报");
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onReport();
            }
        });
        layout.addView(copyView);
        layout.addView(reportView);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus and outside touches enabled, a tap outside the menu or the back key dismisses
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private static TextView item(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // 12dp in pixels; at density 3 this is 36 px at the sides and 18 px above and below.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return view;
    }

    public void showReportOption() {
        reportView.setVisibility(View.VISIBLE);
    }

    public void hideReportOption() {
        reportView.setVisibility(View.GONE);
    }

    /** Shows the menu over the comment's view. */
    public void showAt(View anchor) {
        // Measured with no limits so its wrap-content size is known before it is placed; a GONE
        // report item adds no width.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centred over the anchor with its bottom on the anchor's top edge; an anchor at x=100,
        // 300 px wide, and a 120 px menu give x = 100 + 90 = 190.
        showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + (anchor.getWidth() - getContentView().getMeasuredWidth()) / 2,
                location[1] - getContentView().getMeasuredHeight());
    }
}
