/*
 * Event object holding one mutable visible flag and nothing else.
 */
package cn.galvivo.modules.main.ui.event

class QuanOuterTabSelectEvent(var visible: Boolean)
