/*
 * Background templates under the key table, plus an integer selected.
 */
package cn.galvivo.modules.split_body.bean;

import java.util.List;

/**
 * 人体剪影背景列表 V3
 */
public class SplitBodyBgListV3Response {
    public List<SplitBodyBackgroundBean> table;
    public int selected;
}
