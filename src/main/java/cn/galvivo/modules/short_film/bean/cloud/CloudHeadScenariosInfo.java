/*
 * A header scenario made of conf, head data and transition, whose constructor sets the inherited
 * type to "header".
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudHeadScenariosInfo extends CloudScenariosInfo {
    public CloudConfInfo conf;
    public CloudHeadDataInfo data;
    public CloudTransitionInfo transition;

    public CloudHeadScenariosInfo() {
        this.type = "header";
    }
}
