/*
 * Uses reflection on Activity's hidden members to turn an opaque activity translucent at runtime,
 * then gives its window a transparent background.
 */
package app.util2

import android.app.Activity
import android.app.ActivityOptions
import cn.galvivo.R

object ActivityTranslucentUtil {
    fun makeTranslucent(activity: Activity?) {
        // Does nothing for a null activity or one that is the root of its task.
        if (activity == null || activity.isTaskRoot) return
        try {
            val classes = Activity::class.java.declaredClasses
            var translucentConversionListenerClazz: Class<*>? = null
            // If several nested classes match, the last match wins, and with no match the variable
            // stays null.
            for (clazz in classes) {
                if (clazz.simpleName.contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz
                }
            }
            var options: Any? = null
            // A failure here is tolerated, so the conversion below still runs with null options.
            try {
                val getActivityOptions = Activity::class.java.getDeclaredMethod("getActivityOptions")
                getActivityOptions.isAccessible = true
                options = getActivityOptions.invoke(activity)
            } catch (e: Exception) {
                // options stay null when they cannot be read
            }
            val convertToTranslucent = Activity::class.java.getDeclaredMethod("convertToTranslucent",
                    *arrayOf(translucentConversionListenerClazz, ActivityOptions::class.java))
            convertToTranslucent.isAccessible = true
            // Passes a null listener, so no completion notice comes back. Any throwable in this
            // block is only printed.
            convertToTranslucent.invoke(activity, null, options)
            activity.window.setBackgroundDrawableResource(R.color.transparent)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
