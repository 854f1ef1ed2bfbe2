/*
 * Keeps process-wide handles to the Application, a main-thread Handler and device settings in one
 * singleton.
 */
package app.util2

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Process

object AppContext {
    var debug: Boolean = false
    val context: Context
        get() = mApplication
    /**
     * Reading context, application or density before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mApplication: Application
    var application: Application
        get() = mApplication
        set(application) {
            mApplication = application
        }
    private lateinit var mMainHandler: Handler
    val mainHandler: Handler
        get() = mMainHandler

    var environment: Int = 1;
    var mainThreadId: Int = 0
        private set
    val density: Float
        get() = mApplication.resources.displayMetrics.density
    var deviceId: String = "";


    /**
     * Records the id of whichever thread calls this, so call it on the thread the handler belongs
     * to.
     */
    fun initMainHandler(handler: Handler) {
        mMainHandler = handler
        mainThreadId = Process.myTid();
    }
}
