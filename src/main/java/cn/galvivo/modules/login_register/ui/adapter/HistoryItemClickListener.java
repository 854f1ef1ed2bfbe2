/*
 * Handles a tap on one login-history row. When the adapter's loggedIn flag is true, it starts the
 * login for the row's platform through the adapter. Otherwise it shows the privacy-agreement
 * dialog, and ItemDialogCallback runs the same dispatch once the user confirms. In both cases it
 * then logs an analytics event carrying the platform, and picks the event id by whether the row is
 * the first one.
 */
package cn.galvivo.modules.login_register.ui.adapter;

import android.app.Activity;
import android.view.View;

import analytics2.StatUtil;

import cn.galvivo.modules.login_register.model.HistoryLoginBean;
import cn.galvivo.ui.dialog.CommonDialog;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

public class HistoryItemClickListener implements View.OnClickListener {
    public final HistoryLoginAdapter adapter;
    public final HistoryLoginBean.History history;
    /**
     * The adapter position captured at bind time; it is only compared with 0 to choose the event
     * id.
     */
    public final int position;

    public HistoryItemClickListener(HistoryLoginAdapter adapter, HistoryLoginBean.History history, int position) {
        this.adapter = adapter;
        this.history = history;
        this.position = position;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if(adapter.loggedIn) {
            if ("weixin".equals(history.getPlatform())) {
                adapter.startWeChatLogin();
            } else if ("qq".equals(history.getPlatform())) {
                adapter.startQqLogin();
            } else if ("phone".equals(history.getPlatform())) {
                adapter.sendVerifyCodeTo(history.getPhone());
            }
        } else {
            // The cast requires the adapter's context to be an Activity. The callback keeps this
            // listener so it can reach the adapter and the tapped history entry after the dialog
            // closes.
            CommonDialog.showPrivacyAgreement((Activity) adapter.context, new ItemDialogCallback(this));
        }

        Map<String, String> map = new HashMap<>();
        map.put("type", history.getPlatform());
        if (position == 0) {
            StatUtil.onEvent(53909002, map);
        } else {
            StatUtil.onEvent(53909003, map);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
