/*
 * Builds absolute paths to beauty-effect resource bundles under one root folder in the app's
 * external files area, and supplies fixed filter name lists. Each path method joins
 * resourceRootDir with a bundle folder and, where one is given, an entry name; nothing checks that
 * the file exists.
 */
package beauty;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.galvivo.util.SettingPreference;

import java.io.File;

public class BeautyResourcePaths {

    /**
     * Read once when the class initializes, from the stored setting under "byte_license_name",
     * falling back to the built-in bag name; a later change to that setting is only seen if this
     * field is reassigned.
     */
    public static String licenseName = SettingPreference.INSTANCE.getAttributeString("byte_license_name", "caishi_20250319_20260413_cn.galvivo_4.4.3_2646.licbag");

    public static String beautyResourcePath(@NonNull Context context, String name) {
        File file = new File(new File(resourceRootDir(context), "BeautyResource.bundle"), name);
        return file.getAbsolutePath();
    }

    public static String composeMakeupPath(@NonNull Context context, String name) {
        // The bundle segment contains a slash, so the entry lands two folders deep, e.g.
        // root/ComposeMakeup.bundle/ComposeMakeup/name.
        File parentFolder = new File(resourceRootDir(context), "ComposeMakeup.bundle/ComposeMakeup");
        return new File(parentFolder, name).getAbsolutePath();
    }

    public static String[] beautyFilterNames() {
        // Each of the four list methods builds a new eleven-entry array on every call, so callers
        // may edit the result; entry 0 is a blank or placeholder slot.
        String[] arr = {
                "无",
                "氧气", "北海道", "西雅图", "橘蓝调",
                "温柔", "soft", "冷氧", "红棕",
                "暖黄",
                "蓝调胶片",
            };
        return arr;
    }
    public static String filterResourcePath(@NonNull Context context, String name) {
        File parentFolder = new File(resourceRootDir(context), "FilterResource.bundle/Filter");
        return new File(parentFolder, name).getAbsolutePath();
    }
    public static String[] filterResourceNames() {
        String[] arr = {"",
                "Filter_03_20", "Filter_12_08", "Filter_14_15", "Filter_20_05",
                "Filter_23_Po1", "Filter_28_Po6",
                "Filter_30_Po8", "Filter_36_L4", "Filter_46_S4", "Filter_47_S5"};
        return arr;
    }

    public static String[] filterIdentifiers() {
        String[] arr = {
                "",
                "hts9", "hs_shuirun", "hts4", "hs_abaose",
                "Po1", "Po6",
                "Po8", "L4", "S4", "S5"};
        return arr;
    }

    public static String[] liveFilterIconNames() {
        return new String[] { "live_filter_no_icon", "live_filter_yangqi",
                "live_filter_beihaidao", "live_filter_xiyatu",
                "live_filter_julandiao", "live_filter_wenrou",
                "live_filter_soft", "live_filter_lengyang",
                "live_filter_hongzong", "live_filter_nuanhuang",
                "live_filter_landiaojiaopian"
        };
    }

    public static String licenseBagPath(@NonNull Context context, String name) {
        File parentFolder = new File(resourceRootDir(context), "LicenseBag.bundle");
        return new File(parentFolder, name).getAbsolutePath();
    }

    public static String modelResourcePath(@NonNull Context context) {
        // Unlike the other path methods, this one takes no entry name and returns the bundle
        // folder itself.
        return new File(resourceRootDir(context), "ModelResource.bundle").getAbsolutePath();
    }

    public static String reshapeResourcePath(@NonNull Context context, String name) {
        File parentFolder = new File(resourceRootDir(context), "ReshapeResource.bundle");
        return new File(parentFolder, name).getAbsolutePath();
    }

    public static String resourceRootDir(Context context) {
        // The root is the "assets" folder from getExternalFilesDir plus a fixed subfolder; every
        // other path in this class builds on it, so changing it moves all bundles.
        String resourceRootDir = context.getExternalFilesDir("assets").getAbsolutePath()
                + File.separator + "bytedance_beauty_resource";
        return resourceRootDir;
    }
}
