// Stands in for Anko (org.jetbrains.anko:anko-sdk25, not served by the registries here): only the
// property the app's adapters use, a TextView's text colour as one colour value.
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("textColor is write-only")
    set(v) = setTextColor(v)

// live core: an ImageView's image as a drawable resource id (LiveJalmeTroView's fold arrow)
var android.widget.ImageView.imageResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("imageResource is write-only")
    set(v) = setImageResource(v)
