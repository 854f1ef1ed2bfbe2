/*
 * Request body listing the templates to check; each entry pairs a type string with a template id,
 * and the constructor stores the list reference as given, so a null list stays null.
 */
package cn.galvivo.modules.split_body.bean;

import java.util.List;

/**
 * 人像静帧模板使用检测
 */
public class SplitBodyTemplateCheckReq {

    public List<SplitBodyTemplateUseBean> checklist;

    public SplitBodyTemplateCheckReq(List<SplitBodyTemplateUseBean> checklist) {
        this.checklist = checklist;
    }

    public static class SplitBodyTemplateUseBean {
        public String type; // 类型
        public String template_id; // 模板唯一标识

        public SplitBodyTemplateUseBean(String type, String template_id) {
            this.type = type;
            this.template_id = template_id;
        }
    }
}
