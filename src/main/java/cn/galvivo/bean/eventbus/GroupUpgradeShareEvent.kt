/*
 * Holds three read-only, nullable strings: url, kind and type, each possibly null.
 */
package cn.galvivo.bean.eventbus

class GroupUpgradeShareEvent(val url: String?, val kind: String?, val type: String?)
