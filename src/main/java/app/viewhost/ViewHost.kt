/*
 * Gives hosted views of type `T` access to a lifecycle and a `Context`.
 */
package app.viewhost

import android.content.Context
import androidx.lifecycle.Lifecycle

interface ViewHost<T : HostedView> {
    val lifecycle: Lifecycle

    val context: Context
}
