/*
 * Wraps the background templates returned under the key list.
 */
package cn.galvivo.modules.split_body.bean;

import java.util.List;

/**
 * 人体剪影背景列表
 */
public class SplitBodyBgListResponse {
    public List<SplitBodyBackgroundBean> list;
}
