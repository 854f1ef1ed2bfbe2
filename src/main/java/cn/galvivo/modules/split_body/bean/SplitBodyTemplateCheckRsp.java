/*
 * Result of a template check: an availability flag and message text.
 */
package cn.galvivo.modules.split_body.bean;

public class SplitBodyTemplateCheckRsp {
    public boolean available;
    public String content; // 提示文案
}
