/*
 * Wraps a single read-only, non-null string id; no other state is kept.
 */
package cn.galvivo.bean.eventbus

class RedpointEvent(val id: String)
