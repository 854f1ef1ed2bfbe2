/*
 * Wraps the sticker beans returned under the key list.
 */
package cn.galvivo.modules.split_body.bean;

import java.util.List;

/**
 * 人体剪影贴纸列表
 */
public class SplitBodyStickerListResponse {
    public List<SplitBodyStickerBean> list;
}
