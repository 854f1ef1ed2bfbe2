/*
 * A scenario made of conf, custom data and transition, whose constructor sets the inherited type
 * to "ae".
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudCustomScenariosInfo extends CloudScenariosInfo {
    public CloudConfInfo conf;
    public CloudCustomDataInfo data;
    public CloudTransitionInfo transition;

    public CloudCustomScenariosInfo() {
        this.type = "ae";
    }
}
