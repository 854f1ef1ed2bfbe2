/*
 * Pairs a string kind with an integer value; both are required.
 */
package cn.galvivo.modules.group.model.bean

data class ManagerSpeakerInfo(var kind: String, var value: Int) {
}
