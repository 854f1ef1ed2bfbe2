/*
 * A tail scenario made of conf and tail data, whose constructor sets type to "tail".
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudTailScenariosInfo extends CloudScenariosInfo {
    public CloudConfInfo conf;
    public CloudTailInfo data;

    public CloudTailScenariosInfo() {
        this.type = "tail";
    }
}
