package cn.galvivo.modules.main.model.bean;

/**
 * The live page's item: a hot item's target. No file holds it: written from its callers (the live
 * hot item bean names NewLiveBean.HotItemsBean.TargetBean as the type of its target's target),
 * with only what the build reads.
 */
public class NewLiveBean {

    public static class HotItemsBean {

        public static class TargetBean {
        }
    }
}
