package cn.galvivo.util

import android.view.LayoutInflater
import android.view.View

/** The layout inflater of a view's context. */
val View.inflater: LayoutInflater
    get() = LayoutInflater.from(context)
