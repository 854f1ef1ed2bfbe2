// Stands in for Anko (org.jetbrains.anko:anko-sdk25, not served by the registries here): only the
// properties the app uses: a TextView's text colour, a View's background colour, an ImageView's image resource.
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("textColor is write-only")
    set(v) = setTextColor(v)

// The live room's views: a view's background as one colour, an image view's image as a resource.
var android.view.View.backgroundColor: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("backgroundColor is write-only")
    set(v) = setBackgroundColor(v)

var android.widget.ImageView.imageResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("imageResource is write-only")
    set(v) = setImageResource(v)
