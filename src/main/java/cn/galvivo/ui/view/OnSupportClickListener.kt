/*
 * Marker interface with no members; PKView.setOnSupportClickListener takes one as its argument.
 */
package cn.galvivo.ui.view

interface OnSupportClickListener
