package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens system screens for the app.
 */
public final class AppNavigator {

    private AppNavigator() {
    }

    /** The sign-in screen. */
    public static void toLogin(Context context) {
        cn.galvivo.modules.login_register.ui.activity.RegisterAndLoginActivity.showActivity(context, true, false);
    }

    /** The system's page of this app (its permissions), where the user grants or takes them back. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
