/*
 * Event fired when a sticker is added; stickerBean stays null until it is assigned.
 */
package cn.galvivo.modules.split_body.event;

import cn.galvivo.modules.split_body.bean.SplitBodyStickerBean;

/**
 * 人像静帧贴纸被添加事件
 */
public class SplitBodyStickerAddEvent {

    public SplitBodyStickerBean stickerBean;
}
