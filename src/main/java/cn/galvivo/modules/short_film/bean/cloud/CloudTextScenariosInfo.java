/*
 * Text shot bean whose constructor presets the inherited type to "text", and which holds
 * transition, conf and text data.
 */
package cn.galvivo.modules.short_film.bean.cloud;

public class CloudTextScenariosInfo extends CloudScenariosInfo {

    public CloudTransitionInfo transition;
    public CloudConfInfo conf;
    public CloudTextInfo data;

    public CloudTextScenariosInfo() {
        this.type = "text";
    }
}
