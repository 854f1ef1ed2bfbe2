/*
 * Holds a nullable, reassignable ShowSilenceListener that receives the silence state.
 */
package cn.galvivo.modules.im.model.bean

class ShowSilenceEvent(var listener: ShowSilenceListener?)
