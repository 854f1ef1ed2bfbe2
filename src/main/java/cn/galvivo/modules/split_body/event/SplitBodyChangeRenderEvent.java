package cn.galvivo.modules.split_body.event;

/**
 * 切换渲染事件
 */
public class SplitBodyChangeRenderEvent {

}
