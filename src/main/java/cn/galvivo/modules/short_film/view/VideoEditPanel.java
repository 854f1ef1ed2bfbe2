/*
 * Bottom panel of the video editor that lets the user pick an output crop (original, 1:1 or 16:9)
 * or ask for a rotation. Taps on an icon or its label go to onClick, which calls selectMode to
 * restyle the icons and notify the ModeSelectListener with the new and previous modes; rotation
 * goes straight to the listener. Picking a crop mode also shows a hint popup above its icon, which
 * closes itself after five seconds.
 */
package cn.galvivo.modules.short_film.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.richtext.RichTextHelper;
import cn.galvivo.modules.short_film.activity.VideoEditActivity;
import cn.galvivo.util.AppUtil;

import cn.galvivo.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VideoEditPanel extends RelativeLayout implements View.OnClickListener {

    public Context context;
    /**
     * 原始
     */
    public ImageView originButton;
    /**
     * 1比1
     */
    public ImageView cut11Button;
    /**
     * 16比9
     */
    public ImageView cut169Button;
    /**
     * 旋转
     */
    public ImageView rotateButton;

    public TextView originLabel, cut11Label, cut169Label, rotateLabel;

    public ModeSelectListener listener;

    /**
     * Last applied mode; selectMode passes it as the old mode before overwriting it.
     */
    public Mode mode;

    public enum Mode {
        ORIGIN, CUT_1_1, CUT_16_9;

    }


    public VideoEditPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.view_video_edit_panel, this, true);
        originButton = (ImageView) view.findViewById(R.id.id_scale_orin_img);
        originLabel = view.findViewById(R.id.id_scale_orin_lab);
        cut11Button = (ImageView) view.findViewById(R.id.id_scale_square_img);
        cut11Label = view.findViewById(R.id.id_scale_square_lab);
        cut169Button = (ImageView) view.findViewById(R.id.id_scale_169_img);
        cut169Label = view.findViewById(R.id.id_scale_169_lab);
        rotateButton = (ImageView) view.findViewById(R.id.id_rotate_img);
        rotateLabel = view.findViewById(R.id.id_rotate_lab);

        originButton.setOnClickListener(this);
        originLabel.setOnClickListener(this);
        cut11Button.setOnClickListener(this);
        cut11Label.setOnClickListener(this);
        cut169Button.setOnClickListener(this);
        cut169Label.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        rotateLabel.setOnClickListener(this);

        // Runs before any listener can be set, so it only styles ORIGIN as selected.
        mode = Mode.ORIGIN;
        selectMode(mode);
    }

    public interface ModeSelectListener {
        void onSelect(Mode newMode, Mode oldMode);

        void rotate();
    }

    /**
     * Hides only the three crop controls; rotate stays visible, and INVISIBLE keeps their layout
     * space so the rotate controls do not shift.
     */
    public void hideScaleControls() {
        setScaleVisibility(false);
    }

    public void showScaleControls() {
        setScaleVisibility(true);
    }

    private void setScaleVisibility(boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.INVISIBLE;
        originLabel.setVisibility(visibility);
        originButton.setVisibility(visibility);
        cut11Label.setVisibility(visibility);
        cut11Button.setVisibility(visibility);
        cut169Label.setVisibility(visibility);
        cut169Button.setVisibility(visibility);
    }

    /**
     * Restyles first, then reports (currentMode, previous mode), then stores the new mode; picking
     * the current mode again still calls the listener, with both arguments equal.
     */
    public final void selectMode(Mode currentMode) {

        refreshMode(currentMode);

        if (listener != null) {
            listener.onSelect(currentMode, mode);
        }

        mode = currentMode;

    }

    /**
     * Restyles and stores the mode without calling the listener.
     */
    public void applyMode(Mode currentMode) {
        refreshMode(currentMode);
        mode = currentMode;
    }

    /**
     * Resets all three crop icons and labels to their normal look, then marks only the one
     * matching currentMode; the mode field is left alone.
     */
    public final void refreshMode(Mode currentMode) {
        originButton.setImageResource(R.drawable.output_original);
        cut11Button.setImageResource(R.drawable.output_1_1_cut);
        cut169Button.setImageResource(R.drawable.output_16_9_cut);

        originLabel.setTextColor(normalColor);
        cut11Label.setTextColor(normalColor);
        cut169Label.setTextColor(normalColor);

        switch (currentMode) {
            case ORIGIN:
                originButton.setImageResource(R.drawable.output_original_0);
                originLabel.setTextColor(selectedColor);
                break;
            case CUT_1_1:
                cut11Button.setImageResource(R.drawable.output_1_1_cut_0);
                cut11Label.setTextColor(selectedColor);
                break;
            case CUT_16_9:
                cut169Button.setImageResource(R.drawable.output_16_9_cut_0);
                cut169Label.setTextColor(selectedColor);
                break;
        }
    }

    public PopupWindow popupWindow;

    /**
     * Replaces any showing hint popup with a new one placed near anchor; the popup is not
     * focusable and ignores outside touches.
     */
    public final void showPopupAt(final View anchor) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_scale_popup, null);

        // One-element array so the delayed Runnable can reach and clear the popup it belongs to,
        // since a local captured by an anonymous class must be effectively final.
        final PopupWindow[] holder = {new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false)};
        holder[0].setOutsideTouchable(false);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Uses the anchor's window coordinates: x moves left by dp2px(84) minus dp2px(19), and y
        // rises above the anchor's top edge by dp2px(10) plus dp2px(50).
        int x = location[0] + AppUtil.dp2px(19) - AppUtil.dp2px(84);
        int y = location[1] - AppUtil.dp2px(10) - AppUtil.dp2px(50);

        holder[0].showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        // 5 秒后自动关闭提示弹窗
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // context must be a VideoEditActivity or this cast throws; once that activity is
                // destroyed, only the reference is dropped and dismiss is not called.
                if (((VideoEditActivity) context).isDestroyed()) {
                    holder[0] = null;
                    return;
                }
                holder[0].dismiss();
                holder[0] = null;
            }
        }, 5000);

        popupWindow = holder[0];
    }

    public final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        RichTextHelper.disableViewTemporarily(view);
        switch (view.getId()) {
            // Label and icon share a case, so either one acts as the same control.
            case R.id.id_scale_orin_lab:
            case R.id.id_scale_orin_img:
                // The original crop and rotate close any hint, while the crop modes show a new
                // hint at their own icon.
                dismissPopup();
                selectMode(Mode.ORIGIN);
                break;
            case R.id.id_scale_square_lab:
            case R.id.id_scale_square_img:
                selectMode(Mode.CUT_1_1);
                showPopupAt(cut11Button);
                break;
            case R.id.id_scale_169_lab:
            case R.id.id_scale_169_img:
                selectMode(Mode.CUT_16_9);
                showPopupAt(cut169Button);
                break;
            case R.id.id_rotate_lab:
            case R.id.id_rotate_img:
                dismissPopup();
                if (listener != null) {
                    listener.rotate();
                }
                break;
        }
        // Reports the click to the Sensors Data auto-tracking helper after every branch, including
        // ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Field initializers run right after super returns, before the constructor body, so both
     * colors are ready when the constructor calls selectMode.
     */
    public int selectedColor = getResources().getColor(R.color.white);
    public int normalColor = getResources().getColor(R.color.c_60ffffff);

    public void setOnSelectListener(ModeSelectListener listener) {
        this.listener = listener;
    }
}
