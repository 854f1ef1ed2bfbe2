package cn.galvivo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ContentProvider list taken out of the app's bind data so the providers can be
 * installed later with a chosen subset.
 */
public class AppInitializer {
    public static Object providers;
    public static Method installProvidersMethod;
    public static Object activityThread;

    /**
     * Must run before the framework installs providers, since it empties the list the framework
     * would use.
     */
    public static void prepareHook() throws Exception {
        @SuppressLint("PrivateApi") Class activityThreadClazz = Class.forName("android.app.ActivityThread");
        Method currentActivityThreadMethod = activityThreadClazz.getDeclaredMethod("currentActivityThread");
        currentActivityThreadMethod.setAccessible(true);
        activityThread = currentActivityThreadMethod.invoke(null);
        captureProviders(activityThreadClazz);
    }

    // 取出待安装的 ContentProvider 列表并清空，延后由 reinstallProviders 安装
    public static void captureProviders(Class activityThreadClazz) throws Exception {
        Field mBoundApplicationField = activityThreadClazz.getDeclaredField("mBoundApplication");
        mBoundApplicationField.setAccessible(true);
        Object mBoundApplication = mBoundApplicationField.get(activityThread);

        Field providersField = mBoundApplication.getClass().getDeclaredField("providers");
        providersField.setAccessible(true);
        providers = providersField.get(mBoundApplication);
        // Clearing the field is what stops the framework installing the providers itself;
        // reinstallProviders later installs them.
        providersField.set(mBoundApplication, null);

        installProvidersMethod = activityThreadClazz.getDeclaredMethod("installContentProviders", Context.class, List.class);
        installProvidersMethod.setAccessible(true);
    }


    /**
     * With reInstallAll false, the two listed providers are skipped and the rest are installed;
     * errors are only logged.
     */
    public static void reinstallProviders(Context context, boolean reInstallAll) {
        try {
            if (!reInstallAll) {
                List<String> excludeProviders = new ArrayList<>();
                excludeProviders.add("com.anythink.china.common.ApkFileProvider");
                excludeProviders.add("com.qq.e.comm.GDTFileProvider");

                List p = new ArrayList<>();
                List providerList = (List) providers;
                // The list is walked from the end, so providers are installed in reverse of their
                // captured order.
                for (int i = providerList.size() - 1; i >= 0; i--) {
                    LogUtil.logInfo("HooKUtil", ((ProviderInfo) providerList.get(i)).name);
                    if (!excludeProviders.contains(((ProviderInfo) providerList.get(i)).name)) {
                        // Each entry is copied into a new ProviderInfo instead of passing the
                        // captured object.
                        p.add(new ProviderInfo((ProviderInfo) providerList.get(i)));
                    }
                }
                LogUtil.logInfo("HooKUtil", "providers size: " + p.size());
                installProvidersMethod.invoke(activityThread, context, p);

            } else {
                LogUtil.logInfo("HooKUtil", "providers size: " + ((List) providers).size());
                installProvidersMethod.invoke(activityThread, context, providers);
            }


        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

}
