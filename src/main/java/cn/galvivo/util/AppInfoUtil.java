/*
 * Reads app facts (version name and code, channel, manifest meta-data, package name, foreground
 * state, device contacts) and compares dotted version strings. Version name and code are cached in
 * AppConstants after the first package-manager lookup. Foreground queries and every
 * register/unregister alias go through the AppForegroundTracker singleton built on the application
 * context. Contacts are read with one query for all contacts plus one phone query per contact.
 */
package cn.galvivo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.os.BaseBundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.galvivo.application.MyApplication;
import cn.galvivo.bean.Contact;
import cn.galvivo.util.stats.AppForegroundTracker;
import cn.galvivo.utilcode.util.Utils;

import channel.ChannelHelper;
import constants.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class AppInfoUtil {

    /**
     * Returns 1, 0 or -1. Null counts as empty, and an empty version sorts below any non-empty
     * one. Text from the first '-' on is dropped, each dot-separated part is reduced to its
     * digits, and missing parts count as 0. Example: "1.2.10-beta" vs "1.2.9" compares 1,2,10 with
     * 1,2,9 and returns 1; "1.2" vs "1.2.0" returns 0.
     */
    public static int compareVersions(String version1, String version2) {
        if (version1 == null && version2 == null) {
            return 0;
        }
        if (TextUtils.isEmpty(version1) && TextUtils.isEmpty(version2)) {
            return 0;
        }
        if (TextUtils.isEmpty(version1)) {
            return -1;
        }
        if (TextUtils.isEmpty(version2)) {
            return 1;
        }

        String v1 = stripSuffix(version1);
        String v2 = stripSuffix(version2);

        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");

        int maxLength = Math.max(parts1.length, parts2.length);

        for (int i = 0; i < maxLength; i++) {
            int p1 = (i < parts1.length) ? parseVersionNumber(parts1[i]) : 0;
            int p2 = (i < parts2.length) ? parseVersionNumber(parts2[i]) : 0;
            if (p1 > p2) {
                return 1;
            }
            if (p1 < p2) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Cuts at the first hyphen only, so "2.0-rc-1" becomes "2.0". A version without a hyphen is
     * returned as is.
     */
    public static String stripSuffix(String version) {
        int index = version.indexOf('-');
        return (index != -1) ? version.substring(0, index) : version;
    }

    /**
     * Keeps every digit and drops the rest, so "3a" gives 3 and "1b2" gives 12. A part with no
     * digits gives 0. One whose digits exceed int range throws NumberFormatException and also
     * gives 0, e.g. "99999999999".
     */
    public static int parseVersionNumber(String part) {
        try {
            String numericPart = part.replaceAll("[^0-9]", "");
            return numericPart.isEmpty() ? 0 : Integer.parseInt(numericPart);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Inclusive: equal versions pass, e.g. ("2.1", "2.1.0") is true.
     */
    public static boolean isVersionAtLeast(String currentApp, String minimumVersion) {
        return compareVersions(currentApp, minimumVersion) >= 0;
    }

    /**
     * Strict: equal versions give false.
     */
    public static boolean isVersionBelow(String currentApp, String maximumVersion) {
        return compareVersions(currentApp, maximumVersion) < 0;
    }

    /** The name some callers use for isVersionBelow. */
    public static boolean isVersionLower(String currentApp, String maximumVersion) {
        return isVersionBelow(currentApp, maximumVersion);
    }

    /**
     * 获取App本地的版本号
     *
     * @return App版本号
     */
    public static String getVersionName() {
        // Returns the cached name when one is present; otherwise asks the package manager and
        // caches only a non-null name. On lookup failure it returns "" and leaves the cache unset,
        // so the next call retries.
        String version = "";
        if (ValidationUtils.isStringNotEmpty(AppConstants.cachedVersionName)) {
            version = AppConstants.cachedVersionName;
            return version;
        }
        Context context = MyApplication.getAppContext();
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if (versionName != null) {
                version = versionName;
                AppConstants.cachedVersionName = version;
            }
        } catch (NameNotFoundException ignored) {
        }
        return version;
    }

    /**
     * The version name, as getVersionName gives it.
     */
    public static String getAppVersion() {
        return getVersionName();
    }

    /**
     * 获取App本地的版本号
     *
     * @return App版本号
     */
    public static int getVersionCode() {
        // -1 marks an empty cache. A failed lookup returns 0 without caching, so later calls look
        // again.
        if (AppConstants.cachedVersionCode != -1) {
            return AppConstants.cachedVersionCode;
        }
        Context context = MyApplication.getAppContext();
        int code = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = packageInfo.versionCode;
            AppConstants.cachedVersionCode = code;
        } catch (NameNotFoundException ignored) {
        }
        return code;
    }

    /**
     * Falls back to the COLORV_CHANNEL manifest meta-data when ChannelHelper has no channel. Gives
     * "" rather than null when neither source has one.
     */
    public static String getChannel() {
        String channel = ChannelHelper.getChannel(MyApplication.getAppContext());
        if (channel == null) {
            channel = getMetaData(MyApplication.getAppContext(), "COLORV_CHANNEL");
        }
        return channel == null ? "" : channel;
    }

    /**
     * 读取 AndroidManifest 中 application 的 meta-data 字符串
     */
    public static String getMetaData(Context context, String key) {
        // Stays null when context or key is null, the app has no meta-data, the key is absent or
        // not stored as a string, or the package lookup fails.
        String value = null;
        if (context != null && key != null) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                BaseBundle metaData = applicationInfo != null ? applicationInfo.metaData : null;
                if (metaData != null) {
                    value = metaData.getString(key);
                }
            } catch (NameNotFoundException e) {
                LogUtil.e(e);
            }
        }
        return value;
    }

    /**
     * 获取包名
     *
     * @return 包名
     */
    public static String getPackageName2() {
        Context context = MyApplication.getAppContext();
        return context.getPackageName();
    }

    /**
     * True while one of the app's activities is on screen (started).
     */
    public static boolean isAppActive() {
        return AppForegroundTracker.getInstance(MyApplication.getAppContext()).isForeground();
    }

    /**
     * Tells the listener, with the activity, each time the app comes to the foreground or goes to
     * the background, until it is unregistered.
     */
    public static void registerAppStatusChangedListener(Utils.OnAppStatusChangedListener listener) {
        AppForegroundTracker.getInstance(MyApplication.getAppContext()).addStatusListener(listener);
    }

    public static void unregisterAppStatusChangedListener(Utils.OnAppStatusChangedListener listener) {
        AppForegroundTracker.getInstance(MyApplication.getAppContext()).removeStatusListener(listener);
    }

    /** The names the live room's views use for registerAppStatusChangedListener. */
    public static void register(Utils.OnAppStatusChangedListener listener) {
        registerAppStatusChangedListener(listener);
    }

    public static void addLifecycleCallback(Utils.OnAppStatusChangedListener listener) {
        registerAppStatusChangedListener(listener);
    }

    public static void registerLifecycleCallback(Utils.OnAppStatusChangedListener listener) {
        registerAppStatusChangedListener(listener);
    }

    /** The names the live room's views use for unregisterAppStatusChangedListener. */
    public static void unregister(Utils.OnAppStatusChangedListener listener) {
        unregisterAppStatusChangedListener(listener);
    }

    public static void removeLifecycleCallback(Utils.OnAppStatusChangedListener listener) {
        unregisterAppStatusChangedListener(listener);
    }

    public static void unregisterAppStatusListener(Utils.OnAppStatusChangedListener listener) {
        unregisterAppStatusChangedListener(listener);
    }

    /**
     * 获取所有的联系人
     */
    public static List<Contact> getContacts() {
        // Needs contacts read access. A failed query is logged and leaves cursor null, giving an
        // empty list.
        List<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = null;
        try {
            cursor = MyApplication.getAppContext().getContentResolver()
                    .query(ContactsContract.Contacts.CONTENT_URI, null, null,
                            null, null);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        // An exception while reading one contact is logged and only that contact is skipped.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    int idIdx = cursor.getColumnIndex(ContactsContract.Contacts._ID);

                    int nameIdx = cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                    Contact contact = new Contact();
                    String id = cursor.getString(idIdx);
                    String name = cursor.getString(nameIdx);

                    contact.setId(id);
                    contact.setName(name);

                    // Matches phones whose CONTACT_ID equals the contact's _ID. A contact is added
                    // only when this query returns a cursor, with an empty phone list when there
                    // are no rows.
                    Cursor phones = MyApplication.getAppContext().getContentResolver()
                            .query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                            + "=" + id, null, null);
                    if (phones != null) {
                        int phoneMobileIndex = 0;

                        // With zero rows the index stays 0; it is never read, because the loop
                        // below does not run.
                        if (phones.getCount() > 0) {
                            phoneMobileIndex = phones
                                    .getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER);
                        }
                        // 一个联系人可能有多个号码，需要遍历
                        List<String> phoneList = new ArrayList<String>();
                        while (phones.moveToNext()) {

                            phoneList.add(phones.getString(phoneMobileIndex));
                        }
                        contact.setPhones(phoneList);
                        contacts.add(contact);

                        phones.close();

                    }

                } catch (Exception e) {
                    LogUtil.e(e);
                }

            } while (cursor.moveToNext());
        }

        // The outer cursor is closed after the loop, whether or not any rows were read.
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return contacts;
    }


}
