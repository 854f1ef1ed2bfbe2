/*
 * An empty-state block showing an icon, a message and an action view. bindInfo chooses the icon
 * and message. A server error, or an available network, shows the given text, or a default
 * no-devices hint when that text is null. With no network it shows the no-network icon and message
 * and ignores the text. setInfo is bindInfo without a server error, and setActionVisible only
 * toggles the action view.
 */
package cn.galvivo.modules.main.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.galvivo.R;
import cn.galvivo.util.NetworkUtil;

public class PartBlankView extends RelativeLayout {
    public Context context;
    public TextView actionView;
    public TextView titleView;
    public ImageView iconView;

    public PartBlankView(Context context) {
        super(context);
        initView(context);
    }

    public PartBlankView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PartBlankView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.item_blank_part, this, true);
        iconView = (ImageView) layout.findViewById(R.id.iconView);
        titleView = (TextView) layout.findViewById(R.id.titleView);
        actionView = (TextView) layout.findViewById(R.id.actionView);
    }

    public void bindInfo(String infoText, boolean serverError) {
        // The icon is reset first on every call, so a view that showed the no-network icon
        // switches back when it is rebound online.
        iconView.setImageResource(R.drawable.blank_no_devives);
        // A server error skips the network check, so the given or default text is shown even while
        // offline.
        if (serverError) {
            // Only null falls back to the hint; an empty string gives an empty title.
            if (infoText != null) {
                titleView.setText(infoText);
            } else {
                titleView.setText(R.string.no_devices_hint);
            }
        } else {
            if (NetworkUtil.isNetworkAvailable()) {
                if (infoText != null) {
                    titleView.setText(infoText);
                } else {
                    titleView.setText(R.string.no_devices_hint);
                }
            } else {
                // Offline, bindInfo("x", false) shows blank_no_network and no_internet_error,
                // never "x".
                iconView.setImageResource(R.drawable.blank_no_network);
                titleView.setText(R.string.no_internet_error);
            }
        }
    }

    public void setActionVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden action takes no space in the layout.
        if (visible)
            actionView.setVisibility(VISIBLE);
        else
            actionView.setVisibility(GONE);
    }

    public void setInfo(String info) {
        bindInfo(info, false);
    }
}
