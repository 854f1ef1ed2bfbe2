/*
 * Declares an empty class with no properties, constructor parameters or methods.
 */
package cn.galvivo.modules.live_trtc.bean

class LiveHatBean
