/*
 * Reports device and system facts, mostly from Build fields and from system properties read by
 * reflection into the hidden SystemProperties class. The brand, normalized by normalizeBrand,
 * chooses which property to read, both for the CPU platform and for the vendor system's name and
 * version. initRomInfo fills three shared static fields; getRomFullName triggers it while the full
 * name is blank, and getVendorOs passes that result on. isHarmonyOs repeats its reflective probe
 * on every call, twice within getOsVersionString.
 */
package app.util2;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceInfo {

    /**
     * Filled by initRomInfo and empty until then; being static, all callers share the last values
     * written.
     */
    public static String romName = "";
    public static String romVersion = "";
    public static String romFullName = "";

    /**
     * Removes every space and upper-cases with Locale.ROOT so matching doesn't depend on spacing
     * or the device language: " Ab c" becomes "ABC", and null or blank gives "".
     */
    public static String normalizeBrand(String brand) {
        if (StringUtil.isBlank(brand)) {
            return "";
        }
        brand = brand.replaceAll(" ", "");
        brand = brand.toUpperCase(Locale.ROOT);
        return brand;
    }

    public static String getCpuPlatform() {
        String brand = normalizeBrand(Build.BRAND);
        String platformKey;

        // Picks the system property that holds the chip platform for this brand; the default
        // reuses the key of one of the named cases.
        switch (brand) {
            case "XIAOMI":
            case "REDMI":
                platformKey = "ro.soc.model";
                break;
            case "HUAWEI":
            case "HONOR":
                platformKey = "ro.mediatek.platform";
                break;
            case "OPPO":
            case "REALME":
                platformKey = "ro.board.platform";
                break;
            case "VIVO":
                platformKey = "ro.vivo.product.platform";
                break;
            default:
                platformKey = "ro.mediatek.platform";
                break;
        }
        String platform = getSystemProperty(platformKey);
        // A null or empty value falls through to reading /proc/cpuinfo.
        if (platform!=null && platform.length()>0) {
            return platform;
        }

        try {
            Runtime rt = Runtime.getRuntime();
            // Runs cat as a child process and reads its output line by line; the first line
            // containing "Hardware" ends the search.
            Process process = rt.exec("cat /proc/cpuinfo");
            InputStream is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ( (line = br.readLine()) != null ) {
                if (line.contains("Hardware")) {
                    // Takes the text after the first colon and trims it, so "Hardware\t: ABC123"
                    // yields "ABC123".
                    String hardware = line.split(":")[1].trim();
                    br.close();
                    return hardware;
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when no Hardware line was found or reading the output failed.
        return Build.HARDWARE;
    }

    public static String getOsVersionString() {
        // When isHarmonyOs is true only the name comes back; otherwise the release is appended
        // without a space, so "Android" and "13" give "Android13".
        if (isHarmonyOs()) {
            return getOsName();
        }
        return getOsName() + getAndroidVersion();
    }

    public static String getOsName() {
        if (isHarmonyOs()) {
            return "HarmonyOS";
        }
        return "Android";
    }

    /** The system's name as requests send it under "os" (as StatUploader does): getOsName. */
    public static String getOs() {
        return getOsName();
    }

    /** The system's kind sent as "os_type" ("Android" unless HarmonyOS, as AppInfoEntity's default). */
    public static String getOsType() {
        return getOsName();
    }

    /** The maker's system on top of it, sent as "vendor_os" (e.g. "MIUI14"): getRomFullName. */
    public static String getVendorOs() {
        return getRomFullName();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    // The system's release number, as getAndroidVersion gives it.
    public static String getOsVersion() {
        return getAndroidVersion();
    }

    public static String getSystemVersion() {
        return getAndroidVersion();
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    // Huawei EMUI
    // ro.build.version.emui

    // Huawei HarmonyOS
    // com.huawei.system.BuildEx.getOsBrand
    // hw_sc.build.platform.version

    // Honor 荣耀
    // ro.build.version.emui
    // hw_sc.build.platform.version
    // ro.build.version.magic

    // OPPO ColorOS
    // ro.build.version.opporom
    // ro.board.platform
    // ro.mediatek.platform

    // MeiZu Flyme
    // ro.build.display.id

    // Xiaomi   MIUI
    // ro.miui.ui.version.name

    // OnePlus  HydrogenOS
    // ro.rom.version

    // Vivo
    // ro.vivo.product.platform
    // ro.vivo.os.build.display.id
    // ro.vivo.os.version


    public static String getSystemProperty(String property) {
        // SystemProperties is not in the public SDK, hence reflection; any failure is printed and
        // gives null.
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            // get is static, so reflection ignores the receiver passed here.
            return (String) get.invoke(clz, property);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getRomFullName() {
        // Lazy start: if initRomInfo leaves romFullName blank, for example because the property
        // read was empty, it runs again on the next call.
        if (StringUtil.isBlank(romFullName)) {
            initRomInfo();
        }
        return romFullName;
    }

    public static boolean isHarmonyOs() {
        try {
            // Calls the static getOsBrand of a vendor class; the result is true only for exactly
            // "harmony", and false whenever the class or method is absent.
            Class buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equals(osBrand);
        } catch (ClassNotFoundException e) {
            LogUtils2.logVerbose("isHarmonyOS", "occured ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils2.logVerbose("isHarmonyOS", "occured NoSuchMethodException");
        } catch (Exception e) {
            LogUtils2.logVerbose("isHarmonyOS", "occur other problem");
        }
        return false;
    }

    /**
     * Sets romName, romVersion and romFullName from the normalized brand; most cases join name and
     * version with no space, as the default's "Android" and "13" give "Android13".
     */
    public static void initRomInfo() {

        try {
            String brand = normalizeBrand(Build.BRAND);
            switch (brand) {
                case "XIAOMI":
                case "REDMI":
                    romName = "MIUI";
                    romVersion = getSystemProperty("ro.miui.ui.version.name");
                    romFullName = romName + romVersion;
                    break;
                case "HUAWEI":
                    // Chooses between two system names by isHarmonyOs alone; the next case adds a
                    // third choice, taken when ro.build.version.magic is non-blank.
                    if (isHarmonyOs()) {
                        // harmonyOS
                        romVersion = getSystemProperty("hw_sc.build.platform.version");
                        romName = "HarmonyOS";
                    } else {
                        // EMUI
                        romName = "EMUI";
                        romVersion = getSystemProperty("ro.build.version.emui");
                    }
                    romFullName = romName + romVersion;
                    break;
                case "HONOR":
                    if (isHarmonyOs()) {
                        // harmonyOS
                        romName = "HarmonyOS";
                        // The version is kept only when non-blank, else set to "", leaving
                        // romFullName as the bare name; the property is read twice.
                        if (StringUtil.isNotBlank(getSystemProperty("hw_sc.build.platform.version"))) {
                            romVersion = getSystemProperty("hw_sc.build.platform.version");
                        } else {
                            romVersion = "";
                        }
                    } else if (StringUtil.isNotBlank(getSystemProperty("ro.build.version.magic"))) {
                        // MagicOS 或 MagicUI
                        romName = "MagicUI";
                        romVersion =getSystemProperty("ro.build.version.magic");
                    } else {
                        // EMUI
                        romName = "EMUI";
                        romVersion = getSystemProperty("ro.build.version.emui");
                    }
                    romFullName = romName + romVersion;
                    break;
                case "OPPO":
                case "REALME":
                    romName = "ColorOS";
                    romVersion = getSystemProperty("ro.build.version.opporom");
                    romFullName = romName + romVersion;
                    break;
                case "VIVO":
                    // Here romName is the display id itself, and romFullName copies it without
                    // appending romVersion.
                    romName = getSystemProperty("ro.vivo.os.build.display.id");
                    romVersion = getSystemProperty("ro.vivo.os.version");
                    romFullName = romName;
                    break;
                case "ONEPLUS":
                    romName = "HydrogenOS";
                    romVersion = getSystemProperty("ro.rom.version");
                    romFullName = romName + romVersion;
                    break;
                case "MEIZU":
                    romName = "Flyme";
                    romVersion = getSystemProperty("ro.build.display.id");
                    romFullName = romName + romVersion;
                    break;
                case "NUBIA":
                    romName = getSystemProperty("ro.build.nubia.rom.name");
                    romVersion = getSystemProperty("ro.build.nubia.rom.code");
                    romFullName = romName + romVersion;
                    break;
                default:
                    // Unlisted brands report the plain platform name and its release.
                    romName = "Android";
                    romVersion = Build.VERSION.RELEASE;
                    romFullName = romName + romVersion;
                    break;
            }
        } catch (Exception e) {
            // An exception part way leaves the fields holding whatever had already been assigned.
            e.printStackTrace();
        }
    }

}
