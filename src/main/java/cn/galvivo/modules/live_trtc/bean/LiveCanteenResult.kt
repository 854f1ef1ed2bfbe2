/*
 * Empty class with no members, so it carries no data.
 */
package cn.galvivo.modules.live_trtc.bean

class LiveCanteenResult
