/*
 * Subclasses the ColorOS PushService. Each of the three processMessage overloads, for AppMessage,
 * SptDataMessage and CommandMessage, hands the message straight to the superclass, so all message
 * handling is the SDK's own.
 */
package cn.galvivo.modules.push.oppo;

import android.content.Context;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class OppoPushService extends PushService {

    @Override
    public void processMessage(Context context, AppMessage message) {
        super.processMessage(context, message);
    }

    @Override
    public void processMessage(Context context, SptDataMessage message) {
        super.processMessage(context, message);
    }

    @Override
    public void processMessage(Context context, CommandMessage message) {
        super.processMessage(context, message);
    }
}
