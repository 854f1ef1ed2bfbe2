package cn.galvivo.util

import android.view.LayoutInflater
import android.view.View

/** The layout inflater of a view's context. No file holds it; written from its callers (parent.inflater). */
val View.inflater: LayoutInflater
    get() = LayoutInflater.from(context)
